/*
 * Serializable record with survey and question ids, text, two int settings, and an ArrayList of
 * SurveyA. SurveyA is also Serializable, so the question serializes together with its answers.
 * Instances order by questionOrder through compareTo.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyQ implements Serializable, Comparable<SurveyQ> {
	private long surveyId;
	private long questionId;
	private String question;
	private int questionOrder;
	private int questionTextComment;
	private int questionType;
	/**
	 * setAnswers stores the list passed in as it is, with no copy, and nothing in this class sorts
	 * it. The field stays null until set, so getAnswers can return null.
	 */
	private ArrayList<SurveyA> answers;
	
	public long getSurveyId() {
		return surveyId;
	}
	public void setSurveyId(long surveyId) {
		this.surveyId = surveyId;
	}
	public long getQuestionId() {
		return questionId;
	}
	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public int getQuestionOrder() {
		return questionOrder;
	}
	public void setQuestionOrder(int questionOrder) {
		this.questionOrder = questionOrder;
	}
	public int getQuestionTextComment() {
		return questionTextComment;
	}
	public void setQuestionTextComment(int questionTextComment) {
		this.questionTextComment = questionTextComment;
	}
	public int getQuestionType() {
		return questionType;
	}
	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}
	public ArrayList<SurveyA> getAnswers() {
		return answers;
	}
	public void setAnswers(ArrayList<SurveyA> answers) {
		this.answers = answers;
	}
	/**
	 * Integer.compare avoids overflow. For example, questionOrder 3 against 1 returns a positive
	 * value, so sorting puts the 1 first.
	 */
	public int compareTo(SurveyQ another) {
		return Integer.compare(questionOrder, another.getQuestionOrder());
	}
}
