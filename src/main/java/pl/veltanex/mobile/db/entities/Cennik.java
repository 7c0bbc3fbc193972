/*
 * A plain data holder for one row of prices: a row id, a product id, two String fields and a set
 * of double values. Most doubles come in numbered series: c01 to c24, then o, f, po and pf, each
 * running from 01 to 06. Every field has its own get/set pair with no checks or derived values. A
 * value that is never set reads as 0.0, or null for the Strings.
 */
package pl.veltanex.mobile.db.entities;

public class Cennik {
	/**
	 * The row's own id, kept apart from idTow, which refers to the product.
	 */
	private long id;
	/**
	 * Holds a product id as a long; nothing in this class checks that the product exists.
	 */
	private long idTow;
	/**
	 * The String fields keep their underscore names in the accessors as well, for example
	 * getC_dlakogo and setC_dlakogo.
	 */
	private String c_dlakogo;
	private String c_cmingl;
	/**
	 * These three doubles stand outside the numbered series and are not computed from it here.
	 */
	private double cena_podst;
	private double cena_min;
	private double c_proc_min;
	/**
	 * Start of the 24-value c series, c01 to c24. Each value has its own getter and setter, so
	 * code that needs one by number must pick the accessor by name.
	 */
	private double c01;
	private double c02;
	private double c03;
	private double c04;
	private double c05;
	private double c06;
	private double c07;
	private double c08;
	private double c09;
	private double c10;
	private double c11;
	private double c12;
	private double c13;
	private double c14;
	private double c15;
	private double c16;
	private double c17;
	private double c18;
	private double c19;
	private double c20;
	private double c21;
	private double c22;
	private double c23;
	private double c24;
	/**
	 * The o series has six values, o01 to o06, and is independent of the c series.
	 */
	private double o01;
	private double o02;
	private double o03;
	private double o04;
	private double o05;
	private double o06;
	/**
	 * The f series also runs from 01 to 06, in parallel with o by number only; nothing here ties
	 * o01 to f01.
	 */
	private double f01;
	private double f02;
	private double f03;
	private double f04;
	private double f05;
	private double f06;
	/**
	 * The po series, po01 to po06, mirrors the o series in length.
	 */
	private double po01;
	private double po02;
	private double po03;
	private double po04;
	private double po05;
	private double po06;
	/**
	 * The pf series, pf01 to pf06, mirrors the f series in length; it is the last group of fields.
	 */
	private double pf01;
	private double pf02;
	private double pf03;
	private double pf04;
	private double pf05;
	private double pf06;
	
	/**
	 * Each accessor reads or writes its own field directly, with no rounding, so values come back
	 * exactly as they were set.
	 */
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdTow() {
		return idTow;
	}
	public void setIdTow(long idTow) {
		this.idTow = idTow;
	}
	public String getC_dlakogo() {
		return c_dlakogo;
	}
	public void setC_dlakogo(String c_dlakogo) {
		this.c_dlakogo = c_dlakogo;
	}
	public String getC_cmingl() {
		return c_cmingl;
	}
	public void setC_cmingl(String c_cmingl) {
		this.c_cmingl = c_cmingl;
	}
	public double getCena_podst() {
		return cena_podst;
	}
	public void setCena_podst(double cena_podst) {
		this.cena_podst = cena_podst;
	}
	public double getCena_min() {
		return cena_min;
	}
	public void setCena_min(double cena_min) {
		this.cena_min = cena_min;
	}
	public double getC_proc_min() {
		return c_proc_min;
	}
	public void setC_proc_min(double c_proc_min) {
		this.c_proc_min = c_proc_min;
	}
	/**
	 * Getters and setters follow the same order as the field list, one pair per numbered value.
	 */
	public double getC01() {
		return c01;
	}
	public void setC01(double c01) {
		this.c01 = c01;
	}
	public double getC02() {
		return c02;
	}
	public void setC02(double c02) {
		this.c02 = c02;
	}
	public double getC03() {
		return c03;
	}
	public void setC03(double c03) {
		this.c03 = c03;
	}
	public double getC04() {
		return c04;
	}
	public void setC04(double c04) {
		this.c04 = c04;
	}
	public double getC05() {
		return c05;
	}
	public void setC05(double c05) {
		this.c05 = c05;
	}
	public double getC06() {
		return c06;
	}
	public void setC06(double c06) {
		this.c06 = c06;
	}
	public double getC07() {
		return c07;
	}
	public void setC07(double c07) {
		this.c07 = c07;
	}
	public double getC08() {
		return c08;
	}
	public void setC08(double c08) {
		this.c08 = c08;
	}
	public double getC09() {
		return c09;
	}
	public void setC09(double c09) {
		this.c09 = c09;
	}
	public double getC10() {
		return c10;
	}
	public void setC10(double c10) {
		this.c10 = c10;
	}
	public double getC11() {
		return c11;
	}
	public void setC11(double c11) {
		this.c11 = c11;
	}
	public double getC12() {
		return c12;
	}
	public void setC12(double c12) {
		this.c12 = c12;
	}
	public double getC13() {
		return c13;
	}
	public void setC13(double c13) {
		this.c13 = c13;
	}
	public double getC14() {
		return c14;
	}
	public void setC14(double c14) {
		this.c14 = c14;
	}
	public double getC15() {
		return c15;
	}
	public void setC15(double c15) {
		this.c15 = c15;
	}
	public double getC16() {
		return c16;
	}
	public void setC16(double c16) {
		this.c16 = c16;
	}
	public double getC17() {
		return c17;
	}
	public void setC17(double c17) {
		this.c17 = c17;
	}
	public double getC18() {
		return c18;
	}
	public void setC18(double c18) {
		this.c18 = c18;
	}
	public double getC19() {
		return c19;
	}
	public void setC19(double c19) {
		this.c19 = c19;
	}
	public double getC20() {
		return c20;
	}
	public void setC20(double c20) {
		this.c20 = c20;
	}
	public double getC21() {
		return c21;
	}
	public void setC21(double c21) {
		this.c21 = c21;
	}
	public double getC22() {
		return c22;
	}
	public void setC22(double c22) {
		this.c22 = c22;
	}
	public double getC23() {
		return c23;
	}
	public void setC23(double c23) {
		this.c23 = c23;
	}
	public double getC24() {
		return c24;
	}
	public void setC24(double c24) {
		this.c24 = c24;
	}
	public double getO01() {
		return o01;
	}
	public void setO01(double o01) {
		this.o01 = o01;
	}
	public double getO02() {
		return o02;
	}
	public void setO02(double o02) {
		this.o02 = o02;
	}
	public double getO03() {
		return o03;
	}
	public void setO03(double o03) {
		this.o03 = o03;
	}
	public double getO04() {
		return o04;
	}
	public void setO04(double o04) {
		this.o04 = o04;
	}
	public double getO05() {
		return o05;
	}
	public void setO05(double o05) {
		this.o05 = o05;
	}
	public double getO06() {
		return o06;
	}
	public void setO06(double o06) {
		this.o06 = o06;
	}
	public double getF01() {
		return f01;
	}
	public void setF01(double f01) {
		this.f01 = f01;
	}
	public double getF02() {
		return f02;
	}
	public void setF02(double f02) {
		this.f02 = f02;
	}
	public double getF03() {
		return f03;
	}
	public void setF03(double f03) {
		this.f03 = f03;
	}
	public double getF04() {
		return f04;
	}
	public void setF04(double f04) {
		this.f04 = f04;
	}
	public double getF05() {
		return f05;
	}
	public void setF05(double f05) {
		this.f05 = f05;
	}
	public double getF06() {
		return f06;
	}
	public void setF06(double f06) {
		this.f06 = f06;
	}
	public double getPo01() {
		return po01;
	}
	public void setPo01(double po01) {
		this.po01 = po01;
	}
	public double getPo02() {
		return po02;
	}
	public void setPo02(double po02) {
		this.po02 = po02;
	}
	public double getPo03() {
		return po03;
	}
	public void setPo03(double po03) {
		this.po03 = po03;
	}
	public double getPo04() {
		return po04;
	}
	public void setPo04(double po04) {
		this.po04 = po04;
	}
	public double getPo05() {
		return po05;
	}
	public void setPo05(double po05) {
		this.po05 = po05;
	}
	public double getPo06() {
		return po06;
	}
	public void setPo06(double po06) {
		this.po06 = po06;
	}
	public double getPf01() {
		return pf01;
	}
	public void setPf01(double pf01) {
		this.pf01 = pf01;
	}
	public double getPf02() {
		return pf02;
	}
	public void setPf02(double pf02) {
		this.pf02 = pf02;
	}
	public double getPf03() {
		return pf03;
	}
	public void setPf03(double pf03) {
		this.pf03 = pf03;
	}
	public double getPf04() {
		return pf04;
	}
	public void setPf04(double pf04) {
		this.pf04 = pf04;
	}
	public double getPf05() {
		return pf05;
	}
	public void setPf05(double pf05) {
		this.pf05 = pf05;
	}
	public double getPf06() {
		return pf06;
	}
	public void setPf06(double pf06) {
		this.pf06 = pf06;
	}
}
