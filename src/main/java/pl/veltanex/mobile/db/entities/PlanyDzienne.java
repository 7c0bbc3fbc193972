/*
 * Holds one PlanyDzienne row through plain getters and setters. It has a long
 * planPrzedstawicielid, the ints dzienData, dzienWolny and tydzien, and the doubles plan and
 * realizacja.
 */
package pl.veltanex.mobile.db.entities;

public class PlanyDzienne{
	private long planPrzedstawicielid;
	private int dzienData;
	private int dzienWolny;
	private int tydzien;
	/**
	 * plan and realizacja are stored separately, and nothing here derives one from the other. Any
	 * comparison must be done by the caller, for example realizacja 80.0 against plan 100.0 giving
	 * 0.8.
	 */
	private double plan;
	private double realizacja;
	
	public long getPlanPrzedstawicielid() {
		return planPrzedstawicielid;
	}
	public void setPlanPrzedstawicielid(long planPrzedstawicielid) {
		this.planPrzedstawicielid = planPrzedstawicielid;
	}
	
	
	
	public int getDzienData() {
		return dzienData;
	}
	public void setDzienData(int dzienData) {
		this.dzienData = dzienData;
	}
	public int getDzienWolny() {
		return dzienWolny;
	}
	public void setDzienWolny(int dzienWolny) {
		this.dzienWolny = dzienWolny;
	}
	public int getTydzien() {
		return tydzien;
	}
	public void setTydzien(int tydzien) {
		this.tydzien = tydzien;
	}	
	public double getPlan() {
		return plan;
	}
	public void setPlan(double plan) {
		this.plan = plan;
	}
	public void setRealizacja(double realizacja) {
		this.realizacja = realizacja;
	}
	public double getRealizacja() {
		return realizacja;
	}




	
	
}
