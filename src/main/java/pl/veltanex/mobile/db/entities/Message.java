/*
 * Holds a Message as four strings and is Serializable.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;

public class Message implements Serializable {
	
	private String od;
	private String txt;
	private String msgTime;
	private String msgUrl;
	
	
	public Message(){}
	/**
	 * Assigns kim to od, wiadomosc to txt and czas to msgTime directly, and passes url through
	 * setMsgUrl. The no-arg constructor above leaves all four null.
	 */
	public Message(String kim, String wiadomosc, String czas, String url) {
		this.od = kim;
		this.txt = wiadomosc;
		this.msgTime = czas;
		this.setMsgUrl(url);
	}
	
	public void setOd(String od) {
		this.od = od;
	}
	public String getOd() {
		return od;
	}	
	public void setTxt(String txt) {
		this.txt = txt;
	}
	public String getTxt() {
		return txt;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}
	public String getMsgUrl() {
		return msgUrl;
	}
	
}
