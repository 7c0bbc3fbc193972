/*
 * Carries a product's cenaProm, promOd, promDo, purchase price, lupupro, promKey, toCenaMin and
 * toCeZakWr. There are no setters, so the values are fixed at construction. In ZamPozHelper,
 * passing a non-null instance is what makes composeZamPoz fill the position's margin.
 */
package pl.veltanex.mobile.tools.docs;

public class PriceDiscountFinderStan {
	double cenaProm;
	int promOd, promDo;
	private double cenaZakupu;
	private String lupupro;
	private double toCenaMin;
	private double toCeZakWr;
	private int promKey;

	public PriceDiscountFinderStan(double cenaProm, int promOd, int promDo, double cenaZakupu, String lupupro, int promKey, double toCenaMin, double toCeZakWr) {
		super();
		this.cenaProm = cenaProm;
		this.promOd = promOd;
		this.promDo = promDo;
		this.cenaZakupu = cenaZakupu;
		this.lupupro = lupupro;
		this.toCenaMin = toCenaMin;
		this.toCeZakWr = toCeZakWr;
		this.promKey = promKey;
	}

	public double getCenaProm() {
		return cenaProm;
	}

	public int getPromOd() {
		return promOd;
	}

	public int getPromDo() {
		return promDo;
	}

	public double getCenaZakupu() {
		return cenaZakupu;
	}

	public String getLupupro() {
		return lupupro;
	}

	public int getPromKey() {
		return promKey;
	}

	public double getToCenaMin() {
		return toCenaMin;
	}

	public double getToCeZakWr() {
		return toCeZakWr;
	}

}
