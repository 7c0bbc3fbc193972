/*
 * Rating question screen: a five-star RatingBar with half-star steps whose value is returned as
 * its float text, for example 3.5 as "3.5", with id 0, and restored from the first answer it is
 * given.
 */
package pl.veltanex.mobile.survey;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RatingBar;

import java.util.ArrayList;

public class SurveyRankQuestionActivity extends SurveyQuestionActivity {

	private RatingBar ratingBar;



	public SurveyRankQuestionActivity(){
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ratingBar = new RatingBar(this);
		ratingBar.setMax(5);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(0.5f);
		linersLayoutAnswers.addView(ratingBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public ArrayList<Answer> getAnswers() {
		ArrayList<Answer> list = new ArrayList<SurveyQuestionActivity.Answer>();
		Answer ans = new Answer();
		float rating = ratingBar.getRating();
		ans.setAnswer(Float.toString(rating));
		ans.setAnswerId(0);
		list.add(ans);
		list.addAll(super.getAnswers());
		return list;
	}

	@Override
	public void setAnswers(ArrayList<Answer> answers) {
		if(answers != null && !answers.isEmpty()) {
			// Text that does not parse as a float is ignored and the bar keeps its current rating;
			// the comment is still restored afterwards.
			try {
				ratingBar.setRating(Float.parseFloat(answers.get(0).getAnswer()));
			}catch (Exception  e){
				/* nothing to do*/
			}
		}
		super.setAnswers(answers);
	}
}
