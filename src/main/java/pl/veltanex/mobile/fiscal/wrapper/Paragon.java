/*
 * Holds one receipt's data: the declared gross total, sale lines, issued and returned packaging
 * and up to five footer messages, read by FiscalPrinterWrapper.drukujParagon in that order.
 */
package pl.veltanex.mobile.fiscal.wrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.fiscal.NumberUtil;

public class Paragon {
	
	private double wartoscParagonuBrutto;
	private List<ParagonPozycja> listaPozycji;
	private List<ParagonOpakowanieZwrotne> listaWydanychOpakowan;
	private List<ParagonOpakowanieZwrotne> listaZwroconychOpakowan; 
	private List<ParagonStopka> listaKomunikatyStopki;
	
	public Paragon(double wartoscParagonuBrutto){
		this.wartoscParagonuBrutto = wartoscParagonuBrutto;
		this.listaPozycji = new ArrayList<ParagonPozycja>();
		this.listaWydanychOpakowan = new ArrayList<ParagonOpakowanieZwrotne>();
		this.listaZwroconychOpakowan = new ArrayList<ParagonOpakowanieZwrotne>();
		this.listaKomunikatyStopki = new ArrayList<ParagonStopka>(5);
	}
	
	/**
	 * Sums each line's price times quantity, rounding each product and the running total to two
	 * decimals, and requires an exact match with the declared total. Example: 3 × 1.99 = 5.97 and
	 * 2 × 0.50 = 1.00 give 6.97, so only a declared 6.97 passes. Packaging is not counted, and an
	 * empty receipt passes only with a total of 0.0.
	 */
	public boolean isValid(){
		double koncowaWartParagonu = 0.0d, ilosc , cena;
		for(ParagonPozycja pozycja : listaPozycji){
			ilosc = pozycja.getIlosc();
			cena = pozycja.getCenaJednostkowaBrutto();
			// BigDecimal.valueOf uses the double's shortest decimal form, so 1.99 × 3 yields
			// exactly 5.97 before rounding.
			BigDecimal mnozona = BigDecimal.valueOf(cena);
			mnozona = mnozona.multiply(BigDecimal.valueOf(ilosc));
			cena = NumberUtil.round(mnozona.doubleValue(), 2);
			koncowaWartParagonu = koncowaWartParagonu + cena;
			koncowaWartParagonu = NumberUtil.round(koncowaWartParagonu, 2);
		}
		if(koncowaWartParagonu!=wartoscParagonuBrutto){
			return false;
		}else{
			return true;
		}
	}
	
	public void addPozycja(ParagonPozycja pozycja){
		listaPozycji.add(pozycja);
	}
	
	public void addWydaneOpakowanie(ParagonOpakowanieZwrotne opakowanie){
		listaWydanychOpakowan.add(opakowanie);
	}
	
	public void addZwroconeOpakowanie(ParagonOpakowanieZwrotne opakowanie) {
		listaZwroconychOpakowan.add(opakowanie);
	}
	/**
	 * Messages beyond the fifth are dropped without error.
	 */
	public void addKomunikatStopki(ParagonStopka parsto){
		if(this.listaKomunikatyStopki.size()>=5){
			return;
		}
		this.listaKomunikatyStopki.add(parsto);
	}

	public double getWartoscParagonuBrutto() {
		return wartoscParagonuBrutto;
	}

	/**
	 * The internal list itself is returned, so a caller's changes alter the receipt.
	 */
	public List<ParagonPozycja> getListaPozycji() {
		return listaPozycji;
	}

	public List<ParagonOpakowanieZwrotne> getListaWydanychOpakowan() {
		return listaWydanychOpakowan;
	}
	
	public List<ParagonOpakowanieZwrotne> getListaZwroconychOpakowan() {
		return listaZwroconychOpakowan;
	}

	public List<ParagonStopka> getListaKomunikatyStopki() {
		return listaKomunikatyStopki;
	}

}
