/*
 * Groups an id, a title string, two int bounds and a list of SurveyQ questions in a Serializable
 * bean with a no-argument constructor.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;
import java.util.List;

public class Survey implements Serializable {
	private long surveyId;
	private String tytul;
	private int dataOd;
	private int dataDo;
	/**
	 * Null until setQuestions is called; the setter stores the caller's list reference and the
	 * getter returns that same reference, so changes made through either show in both, and
	 * serializing the survey also requires the list and its elements to be serializable.
	 */
	private List<SurveyQ> questions;
	
	public Survey() {
		super();
	}

	public void setSurveyId(long surveyId) {
		this.surveyId = surveyId;
	}

	public long getSurveyId() {
		return surveyId;
	}

	public void setTytul(String tytul) {
		this.tytul = tytul;
	}

	public String getTytul() {
		return tytul;
	}

	public void setDataOd(int dataOd) {
		this.dataOd = dataOd;
	}

	public int getDataOd() {
		return dataOd;
	}

	public void setDataDo(int dataDo) {
		this.dataDo = dataDo;
	}

	public int getDataDo() {
		return dataDo;
	}

	public void setQuestions(List<SurveyQ> questions) {
		this.questions = questions;
	}

	public List<SurveyQ> getQuestions() {
		return questions;
	}
}
