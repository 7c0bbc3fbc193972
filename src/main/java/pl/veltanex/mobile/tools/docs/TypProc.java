package pl.veltanex.mobile.tools.docs;

/**
 * Klasa wewnętrzna używana do szukania ceny i rabatu
 */
class TypProc {
	/**
	 * Fields are package-visible with no accessors and are read directly.
	 */
	long typ;
	double proc;
	
	public TypProc(long typ, double proc) {
		super();
		this.typ = typ;
		this.proc = proc;
	}
}
