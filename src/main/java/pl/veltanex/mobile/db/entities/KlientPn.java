/*
 * Mutable holder tying an idKli to two ints, dataod and datado, and a double procentSplaty; values
 * are stored as given, with no check that dataod does not exceed datado.
 */
package pl.veltanex.mobile.db.entities;

public class KlientPn {
	
	private long idKli;
	private int dataod;
	private int datado;
	private double procentSplaty;
	
	public long getIdKli() {
		return idKli;
	}
	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}
	public int getDataod() {
		return dataod;
	}
	public void setDataod(int dataod) {
		this.dataod = dataod;
	}
	public int getDatado() {
		return datado;
	}
	public void setDatado(int datado) {
		this.datado = datado;
	}
	public double getProcentSplaty() {
		return procentSplaty;
	}
	public void setProcentSplaty(double procentSplaty) {
		this.procentSplaty = procentSplaty;
	}
	
	
	

}
