/*
 * Free-text survey question: onCreate adds a four-line multi-line EditText under the answers.
 * getAnswers puts its text first, followed by the parent's answers. setAnswers restores the text
 * from the list's first entry before passing the list up.
 */
package pl.veltanex.mobile.survey;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import java.util.ArrayList;

public class SurveyTextQuestionActivity extends SurveyQuestionActivity {

	private EditText editText;

	@Override public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		editText = new EditText( this );
		editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE );
		editText.setSingleLine( false );
		editText.setLines( 4 );
		linersLayoutAnswers.addView( editText );
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override public ArrayList<Answer> getAnswers()
	{
		final ArrayList<Answer> answers = new ArrayList<Answer>();

		{
			final Answer a = new Answer();

			// A null text becomes an empty string, so the first answer always has a non-null
			// value.
			if ( editText.getText() == null ) {
				a.setAnswer( "" );
			}
			else {
				a.setAnswer( editText.getText().toString() );
			}
			answers.add( a );
		}
		answers.addAll( super.getAnswers() );
		return answers;
	}

	@Override public void setAnswers( ArrayList<Answer> list )
	{
		if ( list != null && !list.isEmpty() ) {
			// Only the first entry fills the field; the full list still goes to super.
			editText.setText( list.get( 0 ).getAnswer() );
		}

		super.setAnswers( list );
	}
}
