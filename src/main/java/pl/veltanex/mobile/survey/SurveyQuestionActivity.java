/*
 * Base screen for one survey question. onCreate reads the question, the first/last flags and any
 * earlier answers from the launching intent and fills the shared layout; subclasses call it first,
 * then add their widgets to linersLayoutAnswers. Subclasses override getAnswers and setAnswers,
 * put their own entries first and hand on to the base, which handles the optional comment entry.
 * Next finishes with RESULT_OK, Back with RESULT_BACK, both carrying the answer list under
 * INTENT_ANSWERS, while the system back key finishes with RESULT_CANCELED.
 */
package pl.veltanex.mobile.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.entities.SurveyQ;

public abstract class SurveyQuestionActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Kept apart from Activity.RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1) so
	 * the orchestration can tell a back step from other results.
	 */
	public static final int RESULT_BACK = -2;
	public static final String INTENT_ANSWERS = "ans";

	private Button btnNext;
	private Button btnBack;

	private TextView textViewQuestion;
	private EditText textComment;
	
	/**
	 * Answers saved earlier for this question, or null on a first visit; applied in onPostCreate.
	 */
	private ArrayList<Answer>  answers;
	
	protected SurveyQ sq;

	protected LinearLayout linersLayoutAnswers;

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * answerId is the chosen option id for choice screens, 0 for value screens and -2 for the
	 * comment entry.
	 */
	public static class Answer implements Serializable {

		private long answerId;

		private String answer;

		public void setAnswerId(long answerId) {
			this.answerId = answerId;
		}

		public long getAnswerId() {
			return answerId;
		}

		public void setAnswer(String answer) {
			this.answer = answer;
		}

		public String getAnswer() {
			return answer;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.survey_question);

		sq = (SurveyQ)getIntent().getSerializableExtra("question");

		boolean firstQuestion = getIntent().getBooleanExtra("firstQuestion", false);
		boolean lastQuestion = getIntent().getBooleanExtra("lastQuestion", false);

		// Sorts the options in place, so every subclass lists them in the same order.
		Collections.sort(sq.getAnswers());

		answers = (ArrayList<Answer> ) getIntent().getSerializableExtra(INTENT_ANSWERS);

		// ID'S
		textViewQuestion =(TextView)findViewById(R.id.survey_question_id_textViewQuestion);

		linersLayoutAnswers =(LinearLayout)findViewById(R.id.survey_question_id_LinearLayoutAnswers);

		btnNext =(Button)findViewById(R.id.survey_question_id_btnNext);
		btnNext.setOnClickListener(this);

		btnBack=(Button)findViewById(R.id.survey_question_id_btnBack);
		btnBack.setOnClickListener(this);

		if(firstQuestion)
			btnBack.setEnabled(false);
		if(lastQuestion)
			btnNext.setText("Zakończ ankietę");

		textViewQuestion.setText(sq.getQuestion() );
	}

	/**
	 * Runs after the subclass onCreate, so the comment field lands below the subclass widgets and
	 * setAnswers finds them already built.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		if(sq.getQuestionTextComment() == 1){
			textComment = new EditText(this);
			textComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			textComment.setSingleLine(false);
			textComment.setLines(4);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 30,0 ,0);
			TextView tv = new TextView(this);
			tv.setText("Uwagi do pytania:");
			linersLayoutAnswers.addView(tv, lp);
			linersLayoutAnswers.addView(textComment);
		} 
		if(answers != null){
			setAnswers(answers);
		}
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if( v == this.btnNext ){
			ArrayList<Answer> ans = getAnswers();
			
			Intent data = new Intent();
			data.putExtra(INTENT_ANSWERS, ans);
			
			setResult(Activity.RESULT_OK,data);
			finish();
		}
		// Back also sends the current answers, but SurveyOrchestration does not store them on a
		// back step.
		if( v == this.btnBack ){
			ArrayList<Answer> ans = getAnswers();
			Intent data = new Intent();
			data.putExtra(INTENT_ANSWERS, ans);

			setResult(RESULT_BACK,data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		sq = null;
		super.onDestroy();
	}

	protected void setAnswers(ArrayList<Answer> answers){
		Answer a;
		for (Iterator<Answer> iterator = answers.iterator(); iterator.hasNext();) {
			a = iterator.next();
			// answer id -2 marks the comment to the question
			if(a.getAnswerId() == -2L){
				textComment.setText(a.getAnswer());
			}
		}
	}
	
	protected ArrayList<Answer> getAnswers() {
		ArrayList<Answer> list;
		// The comment is only collected when the question enables it with flag 1; a null text is
		// sent as an empty string.
		if(sq.getQuestionTextComment() == 1 && textComment != null){
			list = new ArrayList<SurveyQuestionActivity.Answer>(0);
			Answer answer = new Answer();
			answer.setAnswerId(-2L);
			if(textComment.getText() != null){
				answer.setAnswer(textComment.getText().toString());
			} else {
				answer.setAnswer("");
			}
			list.add(answer);
		} else {
			list = new ArrayList<SurveyQuestionActivity.Answer>(0);
		}
		return list;
	}

}
