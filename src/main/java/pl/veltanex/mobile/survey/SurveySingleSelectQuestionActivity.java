/*
 * Shows one survey question's answers as radio buttons in a single group, each button tagged with
 * its SurveyA. getAnswers puts the checked option's symbol and id first, followed by the parent's
 * answers. setAnswers checks the button whose answer id matches the list's first entry, then
 * passes the whole list up. Both need onCreate to have run, since radioGroup is null before then.
 */
package pl.veltanex.mobile.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import pl.veltanex.mobile.db.entities.SurveyA;

public class SurveySingleSelectQuestionActivity extends SurveyQuestionActivity {

	private RadioGroup radioGroup;

	@Override public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Built after super.onCreate, which supplies sq and linersLayoutAnswers used just below.
		radioGroup = new RadioGroup( this );
		for ( SurveyA a : sq.getAnswers() ) {
			RadioButton rb = new RadioButton( this );
			rb.setText( a.getAnswer() );
			// The tag carries the SurveyA so getAnswers and setAnswers can map a button back to
			// its answer.
			rb.setTag( a );
			radioGroup.addView( rb );
		}
		linersLayoutAnswers.addView( radioGroup );
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override public ArrayList<Answer> getAnswers()
	{
		final ArrayList<Answer> answers = new ArrayList<Answer>();

		// One Answer is always added at index 0, left empty when nothing is checked, so this
		// question's own answer keeps its position.
		Answer a = new Answer();
		int selectedId = radioGroup.getCheckedRadioButtonId();
		// -1 means no button is checked.
		if ( selectedId != -1 ) {
			final View radioButton = radioGroup.findViewById( selectedId );
			int radioId = radioGroup.indexOfChild( radioButton );
			RadioButton rb = (RadioButton) radioGroup.getChildAt( radioId );
			SurveyA ans = (SurveyA) rb.getTag();

			a.setAnswer( ans.getAnswerSymbol() );
			a.setAnswerId( ans.getAnswerId() );
		}
		answers.add( a );
		answers.addAll( super.getAnswers() );
		return answers;
	}

	@Override public void setAnswers( ArrayList<Answer> list )
	{
		if ( list != null && !list.isEmpty() ) {
			long answerId = list.get( 0 ).getAnswerId();
			int radioButtonCount = radioGroup.getChildCount();
			for ( int i = 0; i < radioButtonCount; i++ ) {
				RadioButton rb = (RadioButton) radioGroup.getChildAt( i );
				// Matching is by answer id, not by text; if no id matches, no button gets checked.
				if ( ( (SurveyA) rb.getTag() ).getAnswerId()==answerId ) {
					rb.setChecked( true );
					break;
				}
			}
		}

		super.setAnswers( list );
	}
}
