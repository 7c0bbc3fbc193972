package pl.veltanex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.KlientListCursorAdapter;
import pl.veltanex.mobile.survey.SurveyDateQuestionActivity;
import pl.veltanex.mobile.survey.SurveyMultiSelectQuestionActivity;
import pl.veltanex.mobile.survey.SurveyNumberQuestionActivity;
import pl.veltanex.mobile.survey.SurveyRankQuestionActivity;
import pl.veltanex.mobile.survey.SurveySingleSelectQuestionActivity;
import pl.veltanex.mobile.survey.SurveyTextQuestionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A survey filled in from the client list's quick action "Ankiety". */
public class AnkietaTest extends AppTest {

	@Test
	public void surveyFromTheClientListIsSavedAndSent() throws Exception {
		KlienciActivity k = ankieta("Hurtownia Alfa");
		Activity q = pytanie(k, SurveySingleSelectQuestionActivity.class);
		zaznacz(q, "Tak");
		dalej(k, q);
		q = pytanie(k, SurveyMultiSelectQuestionActivity.class);
		zaznacz(q, "Słodycze");
		dalej(k, q);
		q = pytanie(k, SurveyTextQuestionActivity.class);
		((EditText) ((ViewGroup) q.findViewById(R.id.survey_question_id_LinearLayoutAnswers)).getChildAt(0)).setText("Chce gazetki");
		dalej(k, q);
		q = pytanie(k, SurveyDateQuestionActivity.class);
		((DatePicker) ((ViewGroup) q.findViewById(R.id.survey_question_id_LinearLayoutAnswers)).getChildAt(0)).updateDate(2025, 2, 14);
		dalej(k, q);
		q = pytanie(k, SurveyNumberQuestionActivity.class);
		((EditText) ((ViewGroup) q.findViewById(R.id.survey_question_id_LinearLayoutAnswers)).getChildAt(0)).setText("12");
		dalej(k, q);
		q = pytanie(k, SurveyRankQuestionActivity.class);
		assertEquals("Zakończ ankietę", q.<Button>findViewById(R.id.survey_question_id_btnNext).getText().toString());
		((RatingBar) ((ViewGroup) q.findViewById(R.id.survey_question_id_LinearLayoutAnswers)).getChildAt(0)).setRating(4.5f);
		dalej(k, q);

		Cursor c = DatabaseHelper.getInstance(app).getDB().rawQuery(
				"select question_id, answer_id, answer_text from survey_ra where survey_id=1 and id_kli=1003 order by question_id, answer_id", null);
		StringBuilder odp = new StringBuilder();
		while (c.moveToNext()) odp.append(c.getLong(0)).append(' ').append(c.getLong(1)).append(' ').append(c.getString(2)).append('\n');
		c.close();
		assertEquals("11 111 T\n12 -2 \n12 123 SL\n13 0 Chce gazetki\n14 0 20250314\n15 0 12\n16 0 4.5\n", odp.toString());

		JSONObject json = new JSONObject(TerenTestSupport.upload(TerenTestSupport.wyslij(), "send_survey"));
		assertEquals(1003, json.getLong("id_kli"));
		JSONArray ra = json.getJSONArray("odpowiedzi");
		StringBuilder wyslane = new StringBuilder();
		for (int i = 0; i < ra.length(); i++)
			wyslane.append(ra.getJSONObject(i).getLong("question_id")).append(' ').append(ra.getJSONObject(i).getLong("answer_id"))
					.append(' ').append(ra.getJSONObject(i).getString("answer_text")).append('\n');
		assertEquals(odp.toString(), wyslane.toString());
	}

	@Test
	public void jumpAnswerSkipsToItsQuestionAndBackUndoesIt() {
		KlienciActivity k = ankieta("Hurtownia Alfa");
		Activity q = pytanie(k, SurveySingleSelectQuestionActivity.class);
		zaznacz(q, "Nie (pomiń pytanie o grupy)");
		dalej(k, q);
		// question 12 (groups) is skipped
		q = pytanie(k, SurveyTextQuestionActivity.class);
		assertEquals("Uwagi klienta", q.<TextView>findViewById(R.id.survey_question_id_textViewQuestion).getText().toString());

		// "Wstecz" goes back to the question that jumped, its answer kept
		q.findViewById(R.id.survey_question_id_btnBack).performClick();
		shadowOf(k).receiveResult(shadowOf(k).getNextStartedActivityForResult().intent,
				shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		q = pytanie(k, SurveySingleSelectQuestionActivity.class);
		RadioGroup g = (RadioGroup) ((ViewGroup) q.findViewById(R.id.survey_question_id_LinearLayoutAnswers)).getChildAt(0);
		assertEquals("Nie (pomiń pytanie o grupy)", q.<RadioButton>findViewById(g.getCheckedRadioButtonId()).getText().toString());

		// the system back cancels the survey: nothing is saved
		q.onBackPressed();
		shadowOf(k).receiveResult(shadowOf(k).getNextStartedActivityForResult().intent, shadowOf(q).getResultCode(), null);
		waitFor(() -> true);
		assertEquals(0, DatabaseHelper.getInstance(app).getDB().rawQuery("select * from survey_r", null).getCount());
	}

	/** Main screen -> Klienci -> tap the client -> Ankiety -> the survey: the first question's intent is pending. */
	private KlienciActivity ankieta(String klient) {
		synced(PH, PH_PASSWORD);
		MainActivity m = menu();
		KlienciActivity k = start(KlienciActivity.class, TerenTestSupport.klik(m, R.id.buttonCustomers, KlienciActivity.class));
		RecyclerView lista = k.findViewById(android.R.id.list);
		KlientListCursorAdapter[] a = new KlientListCursorAdapter[1];
		waitFor(() -> (a[0] = (KlientListCursorAdapter) lista.getAdapter()) != null && a[0].getItemCount() > 0);
		int poz = -1;
		for (int i = 0; i < a[0].getItemCount(); i++)
			if (a[0].getItem(i).getString(2).equals(klient)) poz = i;
		lista.scrollToPosition(poz);
		waitFor(() -> true);
		lista.findViewHolderForAdapterPosition(poz).itemView.performClick();
		ViewGroup akcje = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < akcje.getChildCount(); i++)
			if (((TextView) akcje.getChildAt(i)).getText().toString().equals("Ankiety")) akcje.getChildAt(i).performClick();
		TerenTestSupport.wybierz("Ankieta: ekspozycja i zadowolenie");
		return k;
	}

	private <T extends Activity> T pytanie(Activity host, Class<T> cls) {
		Intent i = shadowOf(host).peekNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	private static void zaznacz(Activity q, String odpowiedz) {
		ViewGroup g = q.findViewById(R.id.survey_question_id_LinearLayoutAnswers);
		for (android.view.View v : g.getTouchables())
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(odpowiedz)) v.performClick();
	}

	/** Next on the question screen; its result goes back to the host. */
	private static void dalej(Activity host, Activity q) {
		q.findViewById(R.id.survey_question_id_btnNext).performClick();
		assertTrue(q.isFinishing());
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
				shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		waitFor(() -> true);
	}
}
