/*
 * Mutable line item held in Dokument and ExtOrder lists: product identity and codes, price, VAT,
 * discount, quantity and values, plus promotion ids, TatUid entries and optional TowarJm units.
 * Beyond plain accessors, it keeps uwaga non-null, converts selectedProm to and from JSON array
 * text, derives marza whenever cezakwr is set, checks that TatUid quantities add up to ilosc, and
 * sorts lines by grupa rank then by nazwaTowaru. Because setCezakwr reads wartosc and ilosc, those
 * two must be set before it.
 */
package pl.veltanex.mobile.db.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pl.veltanex.mobile.tools.conv.NumberUtil;

public class GenericPozycja implements Serializable, Cloneable, Comparable<GenericPozycja> {

    private long id = -1;

    private long idTow;

    private String nazwaTowaru;

    private String kod;

    private String kod2;

    private String kod3;

    private String grupa;

    private String jm;

    private double cena;

    private double vat;

    private double upust;

    private double ilosc;

    private double wartosc;

    private double wartoscVat;

    private long parentId;

    private long idListing;

    private String pkwiu;

    private double upustBazowy;

    /**
     * Never null through the accessors: it defaults to a single space, and both setUwaga and
     * getUwaga replace null with " ".
     */
    private String uwaga = " ";

    private Double marza;
    
    private int promKey;

    private double cezakwr;

    private boolean blokada;

    private String kod4;

    /**
     * Starts empty. addTatUid appends with a uniqueness check, but getTatUid exposes this live
     * list, so entries added directly to it skip that check.
     */
    private ArrayList<TatUid> tatUid = new ArrayList<TatUid>();

    private List<TowarJm> jms;

    private boolean splitPayment;

    /**
     * Starts as an empty list. setSelectedProm swaps null for a new empty list, and
     * setSelectedPromDB always assigns a fresh list, so no method here leaves it null.
     */
    private List<Long> selectedProm = new ArrayList<>(2);

    /**
     * One identifier with its quantity; isTatValid adds these quantities and compares the total
     * with the line's ilosc.
     */
    public static class TatUid implements Serializable {

        private String tatUid;

        private double ilosc;

        public TatUid() {
        }

        public TatUid(String uid, double ilosc) {
            this.tatUid = uid;
            this.ilosc = ilosc;
        }

        public String getTatUid() {
            return tatUid;
        }

        public void setTatUid(String tatUid) {
            this.tatUid = tatUid;
        }

        public double getIlosc() {
            return ilosc;
        }

        public void setIlosc(double ilosc) {
            this.ilosc = ilosc;
        }
    }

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

    public String getNazwaTowaru() {
        return nazwaTowaru;
    }

    public void setNazwaTowaru(String nazwaTowaru) {
        this.nazwaTowaru = nazwaTowaru;
    }

    public String getKod() {
        return kod;
    }

    public void setKod(String kod) {
        this.kod = kod;
    }

    public String getKod2() {
        return kod2;
    }

    public void setKod2(String kod2) {
        this.kod2 = kod2;
    }

    public String getKod3() {
        return kod3;
    }

    public void setKod3(String kod3) {
        this.kod3 = kod3;
    }

    public String getGrupa() {
        return grupa;
    }

    public void setGrupa(String grupa) {
        this.grupa = grupa;
    }

    public String getJm() {
        return jm;
    }

    public void setJm(String jm) {
        this.jm = jm;
    }

    public double getCena() {
        return cena;
    }

    public void setCena(double cena) {
        this.cena = cena;
    }

    public double getVat() {
        return vat;
    }

    public void setVat(double vat) {
        this.vat = vat;
    }

    public double getUpust() {
        return upust;
    }

    public void setUpust(double upust) {
        this.upust = upust;
    }

    public double getIlosc() {
        return ilosc;
    }

    public void setIlosc(double ilosc) {
        this.ilosc = ilosc;
    }

    public double getWartosc() {
        return wartosc;
    }

    public void setWartosc(double wartosc) {
        this.wartosc = wartosc;
    }

    public double getWartoscVat() {
        return wartoscVat;
    }

    public void setWartoscVat(double wartoscVat) {
        this.wartoscVat = wartoscVat;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getIdListing() {
        return idListing;
    }

    public void setIdListing(long idListing) {
        this.idListing = idListing;
    }

    /**
     * Object.clone copies fields one to one, so the clone shares the tatUid, jms and selectedProm
     * lists with the source; null is returned only if clone throws.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPkwiu(String pkwiu) {
        this.pkwiu = pkwiu;
    }

    public String getPkwiu() {
        return pkwiu;
    }

    /**
     * Ranks grupa "01PAP" first, then "02TYT", then all other groups, and orders lines of equal
     * rank by nazwaTowaru. For example, a "02TYT" line compared with a "01PAP" line fails the
     * first test, passes the second and returns 1. A null grupa or nazwaTowaru on either side
     * throws NullPointerException, which is caught, giving 0.
     */
    public int compareTo(GenericPozycja pozycja) {
        try {
            if (getGrupa().equals("01PAP") && !pozycja.getGrupa().equals("01PAP")) {
                return -1;
            } else if (!getGrupa().equals("01PAP") && pozycja.getGrupa().equals("01PAP")) {
                return 1;
            } else if (getGrupa().equals("02TYT") && !pozycja.getGrupa().equals("02TYT")) {
                return -1;
            } else if (!getGrupa().equals("02TYT") && pozycja.getGrupa().equals("02TYT")) {
                return 1;
            }
            return getNazwaTowaru().compareTo(pozycja.getNazwaTowaru());
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    public double getUpustBazowy() {
        return upustBazowy;
    }

    public void setUpustBazowy(double upustBazowy) {
        this.upustBazowy = upustBazowy;
    }

    public void setPromKey(int promKey) {
        this.promKey = promKey;
    }

    public int getPromKey() {
        return promKey;
    }

    public void setUwaga(String uwaga) {
        this.uwaga = uwaga;
        if (uwaga == null) {
            this.uwaga = " ";
        }
    }

    public String getUwaga() {
        if (uwaga == null) {
            uwaga = " ";
        }
        return uwaga;
    }

    public Double getMarza() {
        return marza;
    }

    public void setMarza(Double val) {
        this.marza = val;
    }

    public List<Long> getSelectedProm() {
        return selectedProm;
    }

    public void setSelectedProm(List<Long> selectedProm) {
        this.selectedProm = selectedProm;
        if (selectedProm == null) {
            this.selectedProm = new ArrayList<>(1);
        }
    }

    /**
     * Parses JSON array text such as "[5,-3]" into a fresh list of longs. The list is replaced
     * before parsing, so on a JSONException the stack trace is printed and any entries read before
     * the error stay in the list.
     */
    public void setSelectedPromDB(String val) {
        try {
            selectedProm = new ArrayList<>();
            JSONArray json = new JSONArray(val);
            for (int i = 0; i < json.length(); i++) {
                selectedProm.add(json.getLong(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of setSelectedPromDB: the list [5, -3] becomes "[5,-3]", and an empty list gives
     * "[]".
     */
    public String getSelectedPromDB() {
        JSONArray json = new JSONArray();
        if (selectedProm != null) {
            for (Long prom : selectedProm) {
                json.put(prom.longValue());
            }
        }
        return json.toString();
    }

    /**
     * Returns the first selected id only when it is negative: [-7, 12] gives -7, while [12, -7]
     * and an empty list give -1.
     */
    public long getGratis() {
        if (getSelectedProm() != null && getSelectedProm().size() > 0 && getSelectedProm().get(0) < 0) {
            return getSelectedProm().get(0);
        }
        return -1;
    }

    public boolean isBlokada() {
        return blokada;
    }

    public void setBlokada(boolean blokada) {
        this.blokada = blokada;
    }

    public double getCezakwr() {
        return cezakwr;
    }

    /**
     * Recomputes marza as (wartosc / ilosc - cezakwr) * ilosc; for example, wartosc 50, ilosc 10
     * and cezakwr 3.5 give (5 - 3.5) * 10 = 15. With ilosc 0 the division is skipped and marza
     * keeps its previous value.
     */
    public void setCezakwr(double cezakwr) {
        this.cezakwr = cezakwr;
        if (getIlosc() != 0) {
            setMarza((getWartosc() / getIlosc() - cezakwr) * getIlosc());
        }
    }

    public String getKod4() {
        return kod4;
    }

    public void setKod4(String kod4) {
        this.kod4 = kod4;
    }

    public boolean isTatValid() {
        // Compares the absolute ilosc rounded with 2 against the TatUid total, which is rounded
        // with 3 after each addition. So an ilosc of -2 matches entries 1.5 and 0.5, and with no
        // entries the check holds only when ilosc rounds to 0.
        double suma = Math.abs(NumberUtil.round(ilosc, 2));
        double tatSum = 0;
        for (TatUid tatUid : tatUid) {
            tatSum = NumberUtil.round(tatSum + tatUid.getIlosc(), 3);
        }
        return suma == NumberUtil.round(tatSum, 3);
    }

    /**
     * Same check as isTatValid, under another name.
     */
    public boolean isSnValid() {
        return isTatValid();
    } 

    /**
     * Rejects a uid already present, as matched by equals, by throwing IllegalArgumentException
     * before anything is added.
     */
    public void addTatUid(String tatUid, double ilosc) {
        if (uidExists(tatUid)) {
            throw new IllegalArgumentException("nieunikalne !");
        }
        this.tatUid.add(new TatUid(tatUid, ilosc));
    }

    public boolean uidExists(String tatUid) {
        for (TatUid uid : this.tatUid) {
            if (uid.getTatUid().equals(tatUid)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<TatUid> getTatUid() {
        return tatUid;
    }

	/**
	 * @return the jms
	 */
	public List<TowarJm> getJms() {
		return jms;
	}

	/**
	 * @param jms the jms to set
	 */
	public void setJms(List<TowarJm> jms) {
		this.jms = jms;
	}

	/**
	 * False for a null or blank code, or when jms is unset. Otherwise it is true if any unit's
	 * getKk equals the code exactly, so leading or trailing spaces in someKk prevent a match even
	 * though the blank check trims.
	 */
	public boolean isKK(String someKk) {
		if (someKk == null || someKk.trim().length()==0 || jms == null) {
			return false;
		}
		for (TowarJm jm : jms) {
			if (someKk.equals(jm.getKk())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the splitPayment
	 */
	public boolean isSplitPayment() {
		return splitPayment;
	}

	/**
	 * @param splitPayment the splitPayment to set
	 */
	public void setSplitPayment(boolean splitPayment) {
		this.splitPayment = splitPayment;
	}

}
