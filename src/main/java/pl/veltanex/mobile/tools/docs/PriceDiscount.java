/*
 * Holds a price with a percentage discount, a promotion key, a description and the amounts
 * toCenaMin and toCeZakWr. ZamPozHelper copies the discount, promKey and a positive toCeZakWr onto
 * a rebuilt order position.
 */
package pl.veltanex.mobile.tools.docs;

public class PriceDiscount {

	private double price;
	private double discount;
	private String desc;
	private int promKey;
	private boolean indupice = false;
	private double toCenaMin;
	private double toCeZakWr;

	public PriceDiscount() {
		super();
	}

	/**
	 * Fields this constructor does not set keep their defaults, so indupice stays false.
	 */
	public PriceDiscount(double price, double discount, String desc, int promKey, double toCenaMin, double toCeZakWr) {
		super();
		this.price = price;
		this.discount = discount;
		this.desc = desc;
		this.promKey = promKey;
		this.toCenaMin = toCenaMin;
		this.toCeZakWr = toCeZakWr;
	}
	/**
	 * Here desc stays null and promKey stays 0. promKey has no setter, so only the other
	 * constructor can give it a value.
	 */
	public PriceDiscount(double price, double discount, boolean indupice, double toCenaMin, double toCeZakWr) {
		super();
		this.price = price;
		this.discount = discount;
		this.indupice = indupice;
		this.toCenaMin = toCenaMin;
		this.toCeZakWr = toCeZakWr;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getPrice() {
		return price;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public double getDiscount() {
		return discount;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDesc() {
		return desc;
	}

	/**
	 * Not rounded: price 50 with discount 10 gives 45.0.
	 */
	public double getPriceAfterDiscount() {
		return price - (price*(discount/100));
	}

	public int getPromKey() {
		return promKey;
	}

	public boolean isIndupice() {
		return indupice;
	}

	public void setIndupice(boolean indupice) {
		this.indupice = indupice;
	}

	public double getToCenaMin() {
		return toCenaMin;
	}

	public void setToCenaMin(double toCenaMin) {
		this.toCenaMin = toCenaMin;
	}

	public double getToCeZakWr() {
		return toCeZakWr;
	}

	public void setToCeZakWr(double toCeZakWr) {
		this.toCeZakWr = toCeZakWr;
	}

}
