/*
 * Holds one document line (code, item, quantity, unit) and can collapse a list of such lines into
 * quantity totals per unit.
 */
package pl.veltanex.mobile.printing.printer.pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Linia {
	private String kod;
	private String towar;
	private double ilosc;
	private String jm;
	
	public Linia(String kod, String towar, double ilosc, String jm){
		this.setKod(kod);
		this.setTowar(towar);
		this.setIlosc(ilosc);
		this.setJm(jm);
	}

	public String getKod() {
		return kod;
	}

	public void setKod(String kod) {
		this.kod = kod;
	}

	public String getTowar() {
		return towar;
	}

	public void setTowar(String towar) {
		this.towar = towar;
	}

	public double getIlosc() {
		return ilosc;
	}

	public void setIlosc(double ilosc) {
		this.ilosc = ilosc;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}
	
	
	/**
	 * Adds up ilosc per jm value in a HashMap and returns one new line per unit, with empty kod
	 * and towar, sorted by jm. For example, szt 2, kg 1.5 and szt 3 give [kg 1.5, szt 5]. An empty
	 * input gives an empty list.
	 */
	public static List<Linia> createSums(List<Linia> linie){
		List<Linia> wynik = new ArrayList<Linia>();
		HashMap<String, Double> m = new HashMap<String, Double>();
		for (Linia linia : linie){
			
			// The first line of a unit starts its total, and later lines of that unit add to it.
			if (m.containsKey(linia.getJm())){
				m.put(linia.getJm(), m.get(linia.getJm()) + linia.getIlosc());
			}else{
				m.put(linia.getJm(), linia.getIlosc());
			}
		}
		for (String jm : m.keySet()){
			wynik.add(new Linia("", "", m.get(jm), jm));
			
		}
		// HashMap iteration order is not defined, so the sort is what makes the printed order of
		// units stable.
		Collections.sort(wynik, new Comparator<Linia>(){

			@Override
			public int compare(Linia left, Linia right) {
				return left.getJm().compareTo(right.getJm());
			}});
		return wynik;
	}
}
