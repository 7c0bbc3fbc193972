/*
 * Mutable holder for an id, an idKli, opis and grupy strings, and a termin whose first value
 * setTermin also copies into terminStd; terminMod is stored separately and setTermin never changes
 * it.
 */
package pl.veltanex.mobile.db.entities;

public class KlientTerm {
	private long id;
	private long idKli;
	private String opis;
	private String grupy;
	private int termin;
    private int terminStd;
    private boolean terminMod;

	public long getIdKli() {
		return idKli;
	}

	public void setIdKli(long idKli) {
		this.idKli = idKli;
	}

	public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTermin() {
		return termin;
	}
	public void setTermin(int termin) {
		this.termin = termin;
        // terminStd is only filled while still zero: setTermin(14) then setTermin(30) leaves
        // termin 30 and terminStd 14, and calling setTerminStd first keeps its value.
        if (terminStd == 0) terminStd = termin;
	}
	public String getOpis() {
		return opis;
	}
	public void setOpis(String opis) {
		this.opis = opis;
	}
	public String getGrupy() {
		return grupy;
	}
	public void setGrupy(String grupy) {
		this.grupy = grupy;
	}

    public int getTerminStd() {
        return terminStd;
    }

    public void setTerminStd(int terminStd) {
        this.terminStd = terminStd;
    }

    public boolean isTerminMod() {
        return terminMod;
    }

    public void setTerminMod(boolean terminMod) {
        this.terminMod = terminMod;
    }
}
