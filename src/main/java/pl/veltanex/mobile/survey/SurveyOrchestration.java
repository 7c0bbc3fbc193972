/*
 * Drives a survey as a chain of question screens. fillSurvey resets state, stops if the database
 * reports the survey already filled, loads and sorts the questions and opens the first. Each
 * screen starts for result with request code 666, and the host must forward results to
 * onActivityResult, which stores answers by question index, pushes the index on a history stack
 * and opens the jump target or the next question. Back pops the stack and drops answers past the
 * restored question; finishing the last question saves everything in one transaction and reports
 * through the callback. getData and setData carry this progress across a recreated host.
 */
package pl.veltanex.mobile.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import pl.veltanex.mobile.db.SurveyDatabaseHelper;
import pl.veltanex.mobile.db.entities.Survey;
import pl.veltanex.mobile.db.entities.SurveyA;
import pl.veltanex.mobile.db.entities.SurveyQ;
import pl.veltanex.mobile.db.helpers.SurveySelectHelper;
import pl.veltanex.mobile.survey.SurveyQuestionActivity.Answer;

public class SurveyOrchestration implements Serializable{

	private Activity activity;
	/**
	 * When set, screens are started from the fragment, so results arrive at the fragment rather
	 * than the activity.
	 */
	private Fragment fragment;

	private final SurveyResultCallback resultCallback;

	private long idKli;
	private long idMio;
	private long surveyId;

	private Survey s;
	/**
	 * Index in the sorted question list of the screen now shown; onActivityResult files the
	 * returned answers under it.
	 */
	private int questionIdx = 0;
	/**
	 * Indices of answered questions in the order visited, jumps included, so Back retraces the
	 * path actually taken.
	 */
	private Stack<Integer> questionIdxStack = new Stack<Integer>();

	/**
	 * Keyed by question index, not question id; saveResults maps the index to the id.
	 */
	private Map<Integer, ArrayList<Answer>> answers = new HashMap<Integer, ArrayList<Answer>>();

	public SurveyOrchestration(Activity activity, SurveyResultCallback cb){
		super();
		this.activity = activity;
		this.resultCallback = cb;
	}

	public SurveyOrchestration(Fragment f, SurveyResultCallback cb){
		super();
		this.fragment = f;
		this.activity = f.getActivity();
		this.resultCallback = cb;
	}

	public void setSurvey(long surveyId){
		this.surveyId = surveyId;
	}


	public void setKli(long  idKli) {
		this.idKli = idKli;
	}


	public long getIdKli() {
		return idKli;
	}


	public void setMio(long  idMio) {
		this.idMio = idMio;
	}


	public long getIdMio() {
		return this.idMio;
	}

	/**
	 * Both shortcuts use the surveyId from setSurvey and the stored idKli; this one passes 0 as
	 * idMio.
	 */
	public void fillSurveyKli(){
		fillSurvey(this.surveyId,this.idKli, 0);
	}

	public void fillSurveyMio(long idMio){
		fillSurvey(this.surveyId,this.idKli, idMio);
	}

	public void fillSurvey(long surveyId, long idKli, long idMio){
		this.idKli = idKli;
		this.idMio = idMio;

		// State is reset before the database check, so the early returns below leave nothing from
		// an earlier run.
		questionIdx = 0;
		questionIdxStack.clear();

		s = null;
		answers.clear();

		SurveyDatabaseHelper dbHelper = null;
		try{
			dbHelper = new SurveyDatabaseHelper(activity, false);
			if(dbHelper.isAnkietaWypelniona(surveyId, idKli, idMio)){
				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity);
				dlgAlert.setMessage("Ankieta została już wypełniona.");
				dlgAlert.setTitle("Błąd");
				dlgAlert.setCancelable(false);
				dlgAlert.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dlgAlert.create().show();
				if(resultCallback != null){
					resultCallback.surveyResult(SurveyResultCallback.RESULT_ALREADY_FILLED);
				}
				return;
			}
			// pobierz ankiete z bazy
			s = SurveySelectHelper.getSurvey(dbHelper.getDB(), surveyId);
			if(s == null){
				Toast.makeText(activity,"Brak ankiety w  bazie danych.",Toast.LENGTH_SHORT).show();
				if(resultCallback != null){
					resultCallback.surveyResult(SurveyResultCallback.RESULT_ERROR);
				}
				return;
			}
		}finally{
			if(dbHelper != null){
				dbHelper.release();
			}
		}

		// Sorted in place; every index held in questionIdx, the stack and the answers map refers
		// to this order.
		Collections.sort( s.getQuestions());
		// ankieta bez pytan
		if(s.getQuestions().isEmpty()){
			if(resultCallback != null){
				resultCallback.surveyResult(SurveyResultCallback.RESULT_ERROR);
			}
			return;
		}

		showSurveyQuestion(0);
	}

	private void showSurveyQuestion(int idx) {
		Intent intent = new Intent();
		switch (s.getQuestions().get(idx).getQuestionType()) {
		case 3:
			intent.setClass(activity, SurveyDateQuestionActivity.class);
			break;
		case 1:
			intent.setClass(activity, SurveyMultiSelectQuestionActivity.class);
			break;
		case 5:
			intent.setClass(activity, SurveyRankQuestionActivity.class);
			break;
		case 4:
			intent.setClass(activity, SurveyNumberQuestionActivity.class);
			break;
		case 0:
			intent.setClass(activity, SurveySingleSelectQuestionActivity.class);
			break;
		case 2:
			intent.setClass(activity, SurveyTextQuestionActivity.class);
			break;
		}

		intent.putExtra("question", s.getQuestions().get(idx) );
		intent.putExtra("lastQuestion",  idx + 1 ==  s.getQuestions().size());
		intent.putExtra("firstQuestion", idx == 0);
		// Saved answers exist for an index revisited by Back: on path 0, 2, 3, Back from 3 pops 2,
		// drops keys above 2 and reopens 2 with its answers.
		if(this.answers.containsKey(idx)){
			intent.putExtra(SurveyQuestionActivity.INTENT_ANSWERS, this.answers.get(idx));
		}

		// Set before launching so the result coming back is filed under this index.
		this.questionIdx = idx;

		if(fragment != null){
			this.fragment.startActivityForResult(intent, 666);
		} else {
			this.activity.startActivityForResult(intent, 666);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, so the host can forward every result here.
		if(requestCode != 666 ){
			return;
		}
		if(resultCode == SurveyQuestionActivity.RESULT_BACK){
			if(! questionIdxStack.isEmpty()){
				// cofnij klucz ankiete
				int previousQuestionIndex = questionIdxStack.pop().intValue();
				// wybierz klucze pytan
				ArrayList<Integer> indexesToRemove = new ArrayList<Integer>();
				// Keys are gathered first and removed in a second loop, because removing from the
				// map while iterating its keySet would fail.
				for (Iterator<Integer> iter = answers.keySet().iterator(); iter.hasNext();) {
					Integer questionIdxCandidate = iter.next();
					if(questionIdxCandidate.intValue() > previousQuestionIndex){
						indexesToRemove.add(questionIdxCandidate);
					}
				}
				// usun odpowiedzi do pytan za cofnietym pytaniem
				for (Iterator<Integer> iter = indexesToRemove.iterator(); iter.hasNext();) {
					Integer  questionIdxToRemove = iter.next();
					answers.remove(questionIdxToRemove);
				}
				// wyswietl pytanie
				showSurveyQuestion(previousQuestionIndex);
			}
		}
		else if( resultCode == Activity.RESULT_OK  && (questionIdx + 1) < s.getQuestions().size())	{
			ArrayList<Answer> answer = getAnswerFromIntent(data);
			int jumpTo = -1;
			if(answer != null){
				this.answers.put(questionIdx, answer);
				// sprawdz nastep + zapamietaj ostatnie pytanie
				jumpTo = lookForJump(answer);
			}
			this.questionIdxStack.push(questionIdx);
			if(jumpTo == -1){
				showSurveyQuestion(questionIdx + 1);
			} else {
				showSurveyQuestion(jumpTo);
			}
		} 
		else if( resultCode == Activity.RESULT_OK  && (questionIdx + 1) == s.getQuestions().size()) {
			// zakonczono ankiete
			ArrayList<Answer> answer = getAnswerFromIntent(data);
			if(answer != null){
				this.answers.put(questionIdx, answer);
			}
			this.questionIdxStack.clear();
			Log.d("ankieta", "KONIEC PYTAŃ !!!!");
			saveResults();
			if(this.resultCallback != null){
				this.resultCallback.surveyResult(SurveyResultCallback.RESULT_OK);
			}
		} 
		else if(resultCode == Activity.RESULT_CANCELED){
			questionIdxStack.clear();
			if(this.resultCallback != null){
				this.resultCallback.surveyResult(SurveyResultCallback.RESULT_CANCEL);
			}
		} 
		else {
			if(this.resultCallback != null){
				this.resultCallback.surveyResult(SurveyResultCallback.RESULT_ERROR);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Answer> getAnswerFromIntent(Intent data) {
		// Null when the screen sent no answer list; callers then store nothing for the question.
		Object o  = data.getSerializableExtra(SurveyQuestionActivity.INTENT_ANSWERS);
		if(o != null){
			return (ArrayList<Answer>) o;
		}
		return null;
	}

	/**
	 * Returns the index to jump to, or -1. Answers with id 0 or below, such as value and comment
	 * entries, are skipped; the first answer whose option has a jumpQuestionId above 0 decides.
	 * Example: ids 7 and 9, option 9 jumps to question id 42 at index 5, so 5 is returned. An id
	 * not found among the questions gives -1.
	 */
	private int lookForJump(ArrayList<Answer> aList){
		long skok = -1;
		for (Iterator<Answer> iter = aList.iterator(); iter.hasNext();) {
			Answer udzielona = iter.next();
			if(udzielona.getAnswerId() > 0){

				SurveyQ q = s.getQuestions().get(questionIdx);
				ArrayList<SurveyA> listaOdp = q.getAnswers();
				Collections.sort(listaOdp);
				for (Iterator<SurveyA> iterator = listaOdp.iterator(); iterator.hasNext();) {
					SurveyA opcja = iterator.next();
					if(opcja.getAnswerId() == udzielona.getAnswerId()){
						if(opcja.getJumpQuestionId() > 0){
							skok = opcja.getJumpQuestionId();
							break;
						}
					}
				}
			}
			if(skok != -1) break;
		}
		
		// brak skoku
		if(skok == -1) return -1;
		// wybierz klucz pytania
		for (Iterator<SurveyQ> iter = s.getQuestions().iterator(); iter.hasNext();) {
			SurveyQ q= iter.next();
			if(q.getQuestionId() == skok){
				return s.getQuestions().indexOf(q);
			}
		}
		return -1;
	}

	/**
	 * Writes one survey record, then one row per stored answer with its question id, in a single
	 * transaction marked successful only after every write, so an exception rolls all of it back
	 * and propagates to onActivityResult.
	 */
	private final void saveResults(){
		SurveyDatabaseHelper dbHelper = new SurveyDatabaseHelper(activity, true);
		try{
			dbHelper.getDB().beginTransaction ();
			try{
				dbHelper.saveSurveyR(s.getSurveyId(), idKli, idMio);
				List<SurveyQ> questions = s.getQuestions();
				for (Iterator<Integer> iter = answers.keySet().iterator(); iter.hasNext();) {
					Integer qindex = iter.next();
					SurveyQ q = questions.get(qindex);
					List<Answer> aList = answers.get(qindex);
					for (Iterator<Answer> it = aList.iterator(); it.hasNext();) {
						SurveyQuestionActivity.Answer aDane = it.next();
						dbHelper.saveSurveyRA(s.getSurveyId(), idKli, idMio, q.getQuestionId(), aDane.getAnswerId(), aDane.getAnswer());
					}
				}
				dbHelper.getDB().setTransactionSuccessful();
			}finally{
				dbHelper.getDB().endTransaction();
			}
		}finally{
			dbHelper.release();
		}
	}


	/**
	 * The Data shares this object's stack and map rather than copies, so later changes show
	 * through it until it is serialized.
	 */
	public Data getData() {
		Data d = new Data();

		d.setS(s);
		d.setQuestionIdx(questionIdx);
		d.setQuestionIdxStack(questionIdxStack);
		d.setAnswers(answers);
		d.setIdKli(idKli);
		d.setIdMio(idMio);
		d.setSurveyId(surveyId);

		return d;
	}


	/**
	 * Activity, fragment and callback are not part of Data and stay as set by the constructor.
	 */
	public void setData(Data d) {
		s	= d.getS();
		questionIdx = d.getQuestionIdx();
		questionIdxStack = d.getQuestionIdxStack();
		answers = d.getAnswers();
		idKli = d.getIdKli();
		idMio = d.getIdMio();
		surveyId = d.getSurveyId();
	}

	public static class Data implements Serializable{

		private Survey s;
		private int questionIdx = 0;
		private Stack<Integer> questionIdxStack;

		private Map<Integer, ArrayList<Answer>> answers;

		private long idKli;
		private long idMio;

		private long surveyId;

		public void setS(Survey s) {
			this.s = s;
		}

		public Survey getS() {
			return s;
		}

		public void setQuestionIdx(int questionIdx) {
			this.questionIdx = questionIdx;
		}

		public int getQuestionIdx() {
			return questionIdx;
		}

		public void setQuestionIdxStack(Stack<Integer> questionIdxStack) {
			this.questionIdxStack = questionIdxStack;
		}

		public Stack<Integer> getQuestionIdxStack() {
			return questionIdxStack;
		}

		public void setAnswers(Map<Integer, ArrayList<Answer>> answers) {
			this.answers = answers;
		}

		public Map<Integer, ArrayList<Answer>> getAnswers() {
			return answers;
		}

		public void setIdKli(long idKli) {
			this.idKli = idKli;
		}

		public long getIdKli() {
			return idKli;
		}

		public void setIdMio(long idMio) {
			this.idMio = idMio;
		}

		public long getIdMio() {
			return idMio;
		}

		public void setSurveyId(long surveyId) {
			this.surveyId = surveyId;
		}

		public long getSurveyId() {
			return surveyId;
		}	
	}


	/**
	 * These codes are the callback's own: RESULT_OK here is 1, unlike Activity.RESULT_OK, which is
	 * -1.
	 */
	public static interface SurveyResultCallback {
		public static final int RESULT_CANCEL = 0; 
		public static final int RESULT_OK = 1;
		public static final int RESULT_ERROR = -1;
		public static final int RESULT_ALREADY_FILLED = 2;
		void surveyResult(int result);
	}

}
