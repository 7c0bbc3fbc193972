/*
 * Stores survey results in two tables on the shared database from DatabaseHelper. survey_r holds
 * one header row per survey, id_kli and id_mio key, with a timestamp and a sent flag, and
 * survey_ra holds the answers under the same key. Inserts go through two precompiled statements,
 * so the constructor must have run with compile true before saveSurveyR or saveSurveyRA is called.
 * The queries report which headers are sent, whether any are still pending and which surveys are
 * open today. The transaction methods let a caller wrap several saves in one unit.
 */
package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.veltanex.mobile.tools.pojo.KeyValuePair;

public class SurveyDatabaseHelper {

	/**
	 * Parameters are positional, so the bind indices in saveSurveyR and saveSurveyRA must follow
	 * this column order.
	 */
	private static final String SURVEY_R_INSERT =	"insert into survey_r( survey_id, id_kli, id_mio, time, sent ) values (?,?,?,?,?)";
	private static final String SURVEY_RA_INSERT =	"insert into survey_ra(survey_id, id_kli, id_mio, question_id, answer_id, answer_text ) values (?,?,?,?,?,?)";
	
	private SQLiteStatement insertSurveyRStmt;
	private SQLiteStatement insertSurveyRAStmt;
	
	private SQLiteDatabase db;
	
	
	public SurveyDatabaseHelper(Context ctx){
		this(ctx, true);
	}

	public SurveyDatabaseHelper(Context ctx, boolean compile){
		// The helper uses the one connection held by the DatabaseHelper instance and does not open
		// its own.
		db= DatabaseHelper.getInstance(ctx).getDB();
		if(compile){
			insertSurveyRStmt = db.compileStatement(SURVEY_R_INSERT);
			insertSurveyRAStmt  = db.compileStatement(SURVEY_RA_INSERT);
		}
	}
	/**
	 * Each call rebinds all five parameters, because a compiled statement keeps its previous
	 * bindings between executions. time is the current epoch milliseconds, and sent starts at 0
	 * until setWyslane sets it.
	 */
	public void saveSurveyR(long surveyId, long idKli, long idMio){
		insertSurveyRStmt.bindLong(1, surveyId);
		insertSurveyRStmt.bindLong(2, idKli);
		insertSurveyRStmt.bindLong(3, idMio);
		insertSurveyRStmt.bindLong(4, System.currentTimeMillis());
		insertSurveyRStmt.bindLong(5, 0);
		insertSurveyRStmt.execute();
	}
	
	public void saveSurveyRA(long surveyId, long idKli, long idMio, long questionId, long answerId, String answerText){
		insertSurveyRAStmt.bindLong(1, surveyId);
		insertSurveyRAStmt.bindLong(2, idKli);
		insertSurveyRAStmt.bindLong(3, idMio);
		insertSurveyRAStmt.bindLong(4, questionId);
		insertSurveyRAStmt.bindLong(5, answerId);
		// A null answer is stored as an empty string, so readers get "" rather than NULL.
		if(answerText == null){
			insertSurveyRAStmt.bindString(6, "");
		}
		else
			insertSurveyRAStmt.bindString(6, answerText);
		insertSurveyRAStmt.execute();
	}
	

	/**
	 * Both tables are emptied, answers included, regardless of sent state.
	 */
	public void surveyResultsDeleteAll(){
		db.execSQL("delete from survey_r");
		db.execSQL("delete from survey_ra");
	}
	
	public boolean isWyslane(long surveyId, long idKli, long idMio){
		boolean isWyslane= false;
		Cursor cursor= db.query("survey_r", new String[]{"sent"}, "survey_id = ? and id_kli = ? and id_mio = ?", new String[]{Long.toString(surveyId), Long.toString(idKli), Long.toString(idMio)}, null, null, null);
		try{
			// Only the first matching header is read; with no header the result stays false.
			if(cursor.moveToNext()){
				isWyslane= cursor.getInt(0)==1;
			}
		}
		finally{
			cursor.close();
		}
		
		return isWyslane;
	}
	
	public void setWyslane(long surveyId, long idKli, long idMio){
		ContentValues values= new ContentValues(1);
		// Sets sent to 1 on every header with this key, which is the value that isWyslane and
		// isDoWyslania test.
		values.put("sent", 1l);
		db.update("survey_r", values, "survey_id = ? and id_kli = ? and id_mio = ?", new String[]{Long.toString(surveyId), Long.toString(idKli), Long.toString(idMio)});
	}
	
	
	public List<KeyValuePair<Long,String>> getAnkiety(){
		// Today is rendered as an eight-digit yyyyMMdd string and matched inclusively against
		// data_od and data_do, so a survey is listed on both its first and its last day.
		Cursor cursor= db.query("survey", new String[]{"survey_id", "tytul"}, "? between data_od and data_do", new String[]{new SimpleDateFormat("yyyyMMdd").format(new Date())}, null, null, null);
		List<KeyValuePair<Long,String>> kv= new ArrayList<KeyValuePair<Long,String>>();
		try{
			while(cursor.moveToNext()){
				KeyValuePair<Long,String> p= new KeyValuePair<Long,String>();
				p.setKey(cursor.getLong(0));
				p.setValue(cursor.getString(1));
				kv.add(p);
			}
		}
		finally{
			cursor.close();
		}
		return kv;
	}
	
	/**
	 * True when at least one header still has sent = 0.
	 */
	public boolean isDoWyslania(){
		boolean res= false;
		Cursor cursor= db.query("survey_r", new String[]{"count(*)"}, "sent = 0", null, null, null, null);
		try{
			if(cursor.moveToNext()){
				res= cursor.getInt(0)>0;
			}
		}
		finally{
			cursor.close();
		}
		return res;
	}
	
	public boolean isAnkietaWypelniona(long surveyId, long idKli, long idMio){
		boolean res= false;
		Cursor cursor= db.query("survey_r", new String[]{"count(*)"}, "survey_id = ? and id_kli = ? and id_mio = ?", new String[]{Long.toString(surveyId), Long.toString(idKli), Long.toString(idMio)}, null, null, null);
		try{
			if(cursor.moveToNext()){
				res= cursor.getInt(0)>0;
			}
		}
		finally{
			cursor.close();
		}
		return res;
	}
	
	public SQLiteDatabase getDB(){
		return db;
	}
	
	public void release(){
		insertSurveyRStmt= null;
		insertSurveyRAStmt= null;
	}
	
	/**
	 * Standard Android sequence: beginTransaction, then setToCommit once the work has succeeded,
	 * then endTransaction in a finally block. Without setToCommit, endTransaction rolls the work
	 * back.
	 */
	public void beginTransaction(){
		db.beginTransaction();
	}
	
	public void setToCommit(){
		db.setTransactionSuccessful();
	}
	
	public void endTransaction(){
		db.endTransaction();
	}
	
}
