/*
 * Numeric question screen: a digits-only EditText whose raw text is returned as one answer with
 * the default id 0, and which is refilled from the first answer it is given.
 */
package pl.veltanex.mobile.survey;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import java.util.ArrayList;

public class SurveyNumberQuestionActivity extends SurveyQuestionActivity {
	
	private EditText numberInput;
	
	public SurveyNumberQuestionActivity(){
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numberInput = new EditText(this);
		numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		linersLayoutAnswers.addView(numberInput);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public ArrayList<Answer> getAnswers() {
		ArrayList<Answer> list = new ArrayList<SurveyQuestionActivity.Answer>();
		Answer ans = new Answer();
		// A null text becomes an empty string, so the entry is always present at index 0 for
		// setAnswers to read back.
		if(numberInput.getText() != null){
			ans.setAnswer(numberInput.getText().toString());
		} else {
			ans.setAnswer("");
		}
		list.add(ans);
		list.addAll(super.getAnswers());
		return list;
	}
	
	@Override
	public void setAnswers(ArrayList<Answer> answers) {
		if(answers != null && !answers.isEmpty()) {
			numberInput.setText(answers.get(0).getAnswer());
		}
		super.setAnswers(answers);
	}
	
	
}
