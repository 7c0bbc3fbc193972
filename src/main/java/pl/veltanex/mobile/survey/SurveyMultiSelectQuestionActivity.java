/*
 * Multiple-choice screen: one CheckBox per option of the question, in the option order the base
 * class sorted, each tagged with its SurveyA. Checked boxes become answers carrying the option
 * symbol and id, and restoring checks boxes by matching those ids.
 */
package pl.veltanex.mobile.survey;

import android.os.Bundle;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.veltanex.mobile.db.entities.SurveyA;

public class SurveyMultiSelectQuestionActivity extends SurveyQuestionActivity {
	
	private List<CheckBox> checkboxes;
	
	public SurveyMultiSelectQuestionActivity(){
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		checkboxes = new ArrayList<CheckBox>(sq.getAnswers().size());
		for (Iterator<SurveyA> iter = sq.getAnswers().iterator(); iter.hasNext();) {
			SurveyA  a = iter.next();

			CheckBox c = new CheckBox(this);
			c.setText(a.getAnswer());
			// The tag is how getAnswers and setAnswers map a box back to its option.
			c.setTag(a);
			checkboxes.add(c);
			linersLayoutAnswers.addView(c);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public ArrayList<Answer> getAnswers() {
		ArrayList<Answer> list = new ArrayList<SurveyQuestionActivity.Answer>();
		for (Iterator<CheckBox> iter = checkboxes.iterator(); iter.hasNext();) {
			CheckBox c = iter.next();
			if(c.isChecked()){
				Answer ans = new Answer();
				SurveyA ansa = (SurveyA) c.getTag();
				ans.setAnswer(ansa.getAnswerSymbol());
				ans.setAnswerId(ansa.getAnswerId());
				list.add(ans);
			}
		}
		// Unchecked options produce no entry, so with nothing checked the list holds at most the
		// comment entry.
		list.addAll(super.getAnswers());
		return list;
	}
	
	
	@Override
	public void setAnswers(ArrayList<Answer> answers) {
		if(answers != null && answers.size() > 0 ){

			Answer a;
			for (Iterator<Answer> iterator = answers.iterator(); iterator.hasNext();) {
				a = iterator.next();
				long id = a.getAnswerId();
				// Stops at the first box with the stored id; stored entries matching no option
				// leave the boxes as they are, and boxes are only ever checked here, never
				// cleared.
				for (Iterator<CheckBox> iter = this.checkboxes.iterator(); iter.hasNext();) {
					CheckBox c = iter.next();
					if(((SurveyA)c.getTag()).getAnswerId() == id ){
						c.setChecked(true);
						break;
					}
				}
			}
		}
		
		super.setAnswers(answers);
	}
}
