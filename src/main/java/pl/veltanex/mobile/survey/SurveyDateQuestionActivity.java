/*
 * Date question screen: adds a DatePicker under the shared question layout, reports the picked
 * date as one answer whose text is the integer from DatePickerHelper and whose id is 0, and
 * restores the picker from the first answer it is given.
 */
package pl.veltanex.mobile.survey;

import android.os.Bundle;
import android.widget.DatePicker;

import java.util.ArrayList;

import pl.veltanex.mobile.tools.conv.DatePickerHelper;

public class SurveyDateQuestionActivity extends SurveyQuestionActivity {
	
	private DatePicker datePicker;
	
	public SurveyDateQuestionActivity(){
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datePicker = new DatePicker(this);
		linersLayoutAnswers.addView(datePicker);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public ArrayList<Answer> getAnswers() {
		ArrayList<Answer> list = new ArrayList<SurveyQuestionActivity.Answer>();
		Answer ans = new Answer();
		int iDate = DatePickerHelper.datepickerToIntDate(datePicker);
		ans.setAnswer(Integer.toString(iDate));
		ans.setAnswerId(0L);
		list.add(ans);
		// The date stays at index 0, where setAnswers reads it back; the base comment entry, if
		// any, follows it.
		list.addAll(super.getAnswers());
		return list;
	}
	
	@Override
	public void setAnswers(ArrayList<Answer> answers) {
		if(answers != null && !answers.isEmpty()) {
			DatePickerHelper.setIntDate(datePicker, Integer.parseInt(answers.get(0).getAnswer()), null);
		}
		super.setAnswers(answers);
	}
}
