/*
 * Unchangeable record of one returnable packaging entry: a packaging number, a whole-number count
 * and a unit gross price, sent as an issued or returned item.
 */
package pl.veltanex.mobile.fiscal.wrapper;

public class ParagonOpakowanieZwrotne {
	private int numerOpak; 
	private int ilosc;
	private double cenaJednostkowaBrutto;
	
	public ParagonOpakowanieZwrotne(int numerOpaka, int ilosc, double cenaJednostkowaBrutto){
		this.numerOpak = numerOpaka;
		this.ilosc = ilosc;
		this.cenaJednostkowaBrutto = cenaJednostkowaBrutto;
	}

	public int getNumerOpak() {
		return numerOpak;
	}

	public int getIlosc() {
		return ilosc;
	}

	public double getCenaJednostkowaBrutto() {
		return cenaJednostkowaBrutto;
	}

}
