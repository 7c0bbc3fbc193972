/*
 * Holds a document header's net and VAT totals along with a discount and a negocjator value. The
 * gross total is worked out on each call and not stored, so it always follows the two sums.
 */
package pl.veltanex.mobile.tools.docs;

import pl.veltanex.mobile.tools.conv.NumberUtil;

public class NaglowekWartosci {
	private double vatValueSum;
	private double wartoscSum;
	private double negocjator;
	private double upust;
	/**
	 * Net plus VAT, rounded half-up to cents: 100.004 + 23.001 gives 123.01.
	 */
	public double getBrutto() {
		return NumberUtil.round((getWartoscSum() + getVatValueSum()),2);
	}
	public double getWartoscSum() {
		return wartoscSum;
	}
	public void setWartoscSum(double wartoscNetto) {
		this.wartoscSum = wartoscNetto;
	}
	public double getVatValueSum() {
		return vatValueSum;
	}
	public void setVatValueSum(double vatValue) {
		this.vatValueSum = vatValue;
	}
	public double getUpust() {
		return upust;
	}
	public void setUpust(double upust) {
		this.upust = upust;
	}
	public void setNegocjator(double negocjator) {
		this.negocjator = negocjator;
	}
	public double getNegocjator() {
		return negocjator;
	}
}
