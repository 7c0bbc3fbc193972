/*
 * Links a surveyId to idKli and idMio with a long time value and an int sent marker, as a plain
 * mutable bean.
 */
package pl.veltanex.mobile.db.entities;

public class SurveyR {
	private long surveyId;
	private long idKli;
	private long idMio;
	private long time;
	/**
	 * sent is an int rather than a boolean, so any integer is accepted; it starts at 0.
	 */
	private int sent;
	
	public long getSurveyId() {
		return surveyId;
	}
	public void setSurveyId(long surveyId) {
		this.surveyId = surveyId;
	}
	public long getIdKli() {
		return idKli;
	}
	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}
	public long getIdMio() {
		return idMio;
	}
	public void setIdMio(long idMio) {
		this.idMio = idMio;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getSent() {
		return sent;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
}
