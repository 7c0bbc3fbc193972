/*
 * Holds a price and a discount side by side; neither changes after construction.
 */
package pl.veltanex.mobile.gui;

public class CenaUpust {

	private double cena;
	
	private double upust;
	
	public CenaUpust(double cena, double upust) {
		this.cena = cena;
		this.upust = upust;
	}

	public double getCena() {
		return cena;
	}
	
	public double getUpust() {
		return upust;
	}
}
