/*
 * Mutable holder of nine parameters, two flags and seven doubles, each with a plain getter and
 * setter and no validation or other logic, so every value, negative or NaN included, is stored as
 * given.
 */
package pl.veltanex.mobile.abstractActivities;

public class NegocjatorParams {
	
	/**
	 * These initial values apply to any field whose setter has not been called; a new instance
	 * therefore starts with both flags false and baza at zero.
	 */
	private boolean negocjatorWylaczaAkcje5=false;
	private double maxProcent=3;
	private double mnoznik=3;
	private double cmImp=0.13;
	private double baza=0;
	private boolean nowy=false;
	private double wspRent=0.025;
	private double backMarzaPap=0.007;
	private double cashMarzaImp=0.12;

	public void setNegocjatorWylaczaAkcje5(boolean negocjatorWylaczaAkcje5) {
		this.negocjatorWylaczaAkcje5 = negocjatorWylaczaAkcje5;
	}

	public boolean isNegocjatorWylaczaAkcje5() {
		return negocjatorWylaczaAkcje5;
	}

	public void setMaxProcent(double maxProcent) {
		this.maxProcent = maxProcent;
	}

	public double getMaxProcent() {
		return maxProcent;
	}

	public void setMnoznik(double mnoznik) {
		this.mnoznik = mnoznik;
	}

	public double getMnoznik() {
		return mnoznik;
	}

	public void setCmImp(double cmImp) {
		this.cmImp = cmImp;
	}

	public double getCmImp() {
		return cmImp;
	}

	public void setBaza(double baza) {
		this.baza = baza;
	}

	public double getBaza() {
		return baza;
	}

	public void setNowy(boolean nowy) {
		this.nowy = nowy;
	}

	public boolean isNowy() {
		return nowy;
	}

	public void setWspRent(double wspRent) {
		this.wspRent = wspRent;
	}

	public double getWspRent() {
		return wspRent;
	}

	public void setBackMarzaPap(double backMarzaPap) {
		this.backMarzaPap = backMarzaPap;
	}

	public double getBackMarzaPap() {
		return backMarzaPap;
	}

	public void setCashMarzaImp(double cashMarzaImp) {
		this.cashMarzaImp = cashMarzaImp;
	}

	public double getCashMarzaImp() {
		return cashMarzaImp;
	}

}
