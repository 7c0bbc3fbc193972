/*
 * Holds a line item's quantity, discount, price, net value and gross value as independent doubles,
 * with no checks between them.
 */
package pl.veltanex.mobile.tools.pojo;

public class WartPoz {
	private double ilosc;
	private double upust;
	private double cena;
	private double wartosc;
	private double wartoscBrutto;

	public double getIlosc() {
		return ilosc;
	}

	public void setIlosc(double ilosc) {
		this.ilosc = ilosc;
	}

	public double getUpust() {
		return upust;
	}

	public void setUpust(double upust) {
		this.upust = upust;
	}

	public double getCena() {
		return cena;
	}

	public void setCena(double cena) {
		this.cena = cena;
	}

	public double getWartosc() {
		return wartosc;
	}

	public void setWartosc(double wartosc) {
		this.wartosc = wartosc;
	}

	public double getWartoscBrutto() {
		return wartoscBrutto;
	}

	public void setWartoscBrutto(double wartoscBrutto) {
		this.wartoscBrutto = wartoscBrutto;
	}

	/**
	 * Derived from value over quantity, not from cena and upust: value 50 and quantity 4 give
	 * 12.5. Quantity 0 returns 0 instead of the Infinity or NaN that double division would yield.
	 */
	public double getCenaPoUpu() {
		if (ilosc == 0)
			return 0;
		else
			return wartosc / ilosc;
	}
}
