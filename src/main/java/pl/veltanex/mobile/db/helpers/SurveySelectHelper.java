/*
 * Loads a survey from the survey, survey_q and survey_a tables and nests its questions and each
 * question's answers into one object. getSurvey reads the header row, getQuestion runs one query
 * for the questions, and getAnswers runs one more query per question. The finished Survey is
 * cached by id, so repeat calls skip all of these queries. An unknown survey id returns null and
 * is not cached.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.entities.Survey;
import pl.veltanex.mobile.db.entities.SurveyA;
import pl.veltanex.mobile.db.entities.SurveyQ;
import pl.veltanex.mobile.tools.Cache;

public class SurveySelectHelper {

    public static Survey getSurvey(SQLiteDatabase db, long surveyId) {

        final String CACHE_KEY = "survey-entity-id-" + surveyId;
        Cache cache = Cache.getCache();
        if (cache.containsKey(CACHE_KEY)) {
            // A cached survey is returned as it is, so its question and answer lists reflect the
            // database as it was at the first load.
            return (Survey) cache.get(CACHE_KEY);
        }

        Cursor c = null;
        try {
            c = db.query("survey", new String[]{
                    "tytul",
                    "data_od",
                    "data_do"}, "survey_id = ?", new String[]{String.valueOf(surveyId)}, null, null, null);
            if (c.moveToFirst()) {
                Survey s = new Survey();
                s.setSurveyId(surveyId);
                s.setTytul(c.getString(0));
                s.setDataOd(c.getInt(1));
                s.setDataDo(c.getInt(2));
                // Questions and answers are loaded before the put, so a cached Survey is always
                // complete. The header cursor stays open while those nested queries run.
                s.setQuestions(getQuestion(db, surveyId));
                cache.put(CACHE_KEY, s);
                return s;
            }
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    private static List<SurveyQ> getQuestion(SQLiteDatabase db, long surveyId) {
        Cursor c = null;
        try {
            List<SurveyQ> list = new ArrayList<SurveyQ>();
            c = db.query("survey_q", new String[]{
                    "question_id",
                    "question",
                    "question_order",
                    "question_text_comment",
                    "question_type",
                    "survey_id"}, "survey_id = ?", new String[]{String.valueOf(surveyId)}, null, null, null);
            // No ORDER BY is given, so questions arrive in whatever order SQLite returns them.
            // question_order is only stored on each item, and any sorting by it is left to the
            // code that uses the list.
            while (c.moveToNext()) {
                SurveyQ surveyQ = new SurveyQ();
                surveyQ.setSurveyId(surveyId);
                surveyQ.setQuestionId(c.getLong(0));
                surveyQ.setQuestion(c.getString(1));
                surveyQ.setQuestionOrder(c.getInt(2));
                surveyQ.setQuestionTextComment(c.getInt(3));
                surveyQ.setQuestionType(c.getInt(4));
                // Column 0 is question_id, reused here to fetch this question's answers; this
                // opens a second cursor while the current one is still being iterated.
                surveyQ.setAnswers(getAnswers(db, c.getLong(0)));
                list.add(surveyQ);
            }
            return list;
        } finally {
            if (c != null) c.close();
        }
    }

    private static ArrayList<SurveyA> getAnswers(SQLiteDatabase db, long questionId) {
        Cursor c = null;
        try {
            ArrayList<SurveyA> list = new ArrayList<SurveyA>();
            c = db.query("survey_a", new String[]{
                    "answer_id",
                    "answer",
                    "answer_order",
                    "answer_symbol",
                    "jump_question_id"}, "question_id = ?", new String[]{String.valueOf(questionId)}, null, null, null);
            // Answers are not ordered by the query either. answer_order and jump_question_id are
            // copied as read, and a question without answers gets an empty list.
            while (c.moveToNext()) {
                SurveyA surveyA = new SurveyA();
                surveyA.setQuestionId(questionId);
                surveyA.setAnswerId(c.getLong(0));
                surveyA.setAnswer(c.getString(1));
                surveyA.setAnswerOrder(c.getInt(2));
                surveyA.setAnswerSymbol(c.getString(3));
                surveyA.setJumpQuestionId(c.getLong(4));
                list.add(surveyA);
            }
            return list;
        } finally {
            if (c != null) c.close();
        }
    }

}
