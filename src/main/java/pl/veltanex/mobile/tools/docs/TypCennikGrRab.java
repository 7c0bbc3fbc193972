/*
 * Groups a discount-group id with a type and a price-list symbol.
 */
package pl.veltanex.mobile.tools.docs;

/**
 * Klasa wewnętrzna używana do szukania ceny i rabatu
 */
class TypCennikGrRab {
	long grrab;
	String typ, cennik;
	
	public TypCennikGrRab(long grRab, String typ, String cennik) {
		super();
		this.grrab = grRab;
		this.typ = typ;
		this.cennik = cennik;
	}

	public String getTyp() {
		return typ;
	}

	public String getCennik() {
		return cennik;
	}

	public long getGrrab() {
		return grrab;
	}
	
	/**
	 * Subtracts 10000000000 and tests the digits left: 10000004123 leaves "4123", even and
	 * starting "41", so true; 10000000412 leaves "412", odd length, so false.
	 */
	public boolean isGrupaGlobalna() {
    	String s = Long.toString(grrab-10000000000L);
    	return (s.length()%2) == 0 &&  s.startsWith("41");
    }
}
