/*
 * One sale line of a receipt; when the line is printed, its stawkaPodatku is looked up in the
 * printer's rate table, so it must match a printer rate exactly.
 */
package pl.veltanex.mobile.fiscal.wrapper;

public class ParagonPozycja {
	
	private String nazwaTowaru;
	private double ilosc;
	private int komunikat;
	private String jm;
	private double cenaJednostkowaBrutto;
	private double stawkaPodatku;
	
	public ParagonPozycja(String nazwaTowaru, double ilosc,
			int komunikat, String jm, double cenaJednostkowaBrutto,
			double stawkaPodatku) {
		super();
		// A komunikat outside 10 to 17 is replaced by 10 rather than rejected, so 9 and 18 both
		// become 10.
		if(komunikat < 10 || komunikat > 17){
			komunikat = 10;
		}
		this.nazwaTowaru = nazwaTowaru;
		this.ilosc = ilosc;
		this.komunikat = komunikat;
		this.jm = jm;
		this.cenaJednostkowaBrutto = cenaJednostkowaBrutto;
		this.stawkaPodatku = stawkaPodatku;
	}

	public String getNazwaTowaru() {
		return nazwaTowaru;
	}

	public double getIlosc() {
		return ilosc;
	}

	public int getKomunikat() {
		return komunikat;
	}

	public String getJm() {
		return jm;
	}

	public double getCenaJednostkowaBrutto() {
		return cenaJednostkowaBrutto;
	}

	public double getStawkaPodatku() {
		return stawkaPodatku;
	}
	
}
