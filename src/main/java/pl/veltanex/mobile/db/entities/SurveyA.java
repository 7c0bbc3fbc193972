/*
 * Serializable row linked to a question through questionId. It carries answer text, a symbol and
 * an order. Its natural ordering is answerOrder, so sorting a list of these puts lower answerOrder
 * values first.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;

public class SurveyA implements Serializable, Comparable<SurveyA> {
	private long questionId;
	private long answerId;
	private String answer;
	private String answerSymbol;
	private int answerOrder;
	/**
	 * A boxed Long, unlike the primitive ids, so it can hold null. Callers must check for null
	 * before unboxing it into a long.
	 */
	private Long jumpQuestionId;
	
	public long getQuestionId() {
		return questionId;
	}
	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}
	public long getAnswerId() {
		return answerId;
	}
	public void setAnswerId(long answerId) {
		this.answerId = answerId;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getAnswerSymbol() {
		return answerSymbol;
	}
	public void setAnswerSymbol(String answerSymbol) {
		this.answerSymbol = answerSymbol;
	}
	public int getAnswerOrder() {
		return answerOrder;
	}
	public void setAnswerOrder(int answerOrder) {
		this.answerOrder = answerOrder;
	}
	public Long getJumpQuestionId() {
		return jumpQuestionId;
	}
	public void setJumpQuestionId(Long jumpQuestionId) {
		this.jumpQuestionId = jumpQuestionId;
	}
	/**
	 * Integer.compare returns the sign with no subtraction, so it can't overflow. For example,
	 * answerOrder 2 against 5 gives a negative result. Equal orders give 0.
	 */
	public int compareTo(SurveyA another) {
		return Integer.compare(answerOrder, another.getAnswerOrder());
	}
}
