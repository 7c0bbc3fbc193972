package pl.veltanex.mobile.db.entities;

/**
 * Plain data holder with no checks: every setter stores its argument unchanged, and each field
 * keeps its Java default (0, or null for the strings) until it is set.
 */
public class Ad {

	private long id;

	private String nazwa;

	/**
	 * target, realizacja and estymacja are kept as raw doubles; nothing here rounds them or
	 * relates one to another.
	 */
	private double target;

	private double realizacja;

	private double estymacja;
	
	private int kolor;

	private String detailCol;
	
	private int warunek;
	
	private int zbTyp;
	
	private int zbId;

	/**
	 * @return the zbTyp
	 */
	public int getZbTyp() {
		return zbTyp;
	}

	/**
	 * @param zbTyp the zbTyp to set
	 */
	public void setZbTyp(int zbTyp) {
		this.zbTyp = zbTyp;
	}

	/**
	 * @return the zbId
	 */
	public int getZbId() {
		return zbId;
	}

	/**
	 * @param zbId the zbId to set
	 */
	public void setZbId(int zbId) {
		this.zbId = zbId;
	}

	/**
	 * @return the warunek
	 */
	public int getWarunek() {
		return warunek;
	}

	/**
	 * @param warunek the warunek to set
	 */
	public void setWarunek(int warunek) {
		this.warunek = warunek;
	}

	/**
	 * @return the detailCol
	 */
	public String getDetailCol() {
		return detailCol;
	}

	/**
	 * @param detailCol the detailCol to set
	 */
	public void setDetailCol(String detailCol) {
		this.detailCol = detailCol;
	}

	/**
	 * @return the kolor
	 */
	public int getKolor() {
		return kolor;
	}

	/**
	 * @param kolor the kolor to set
	 */
	public void setKolor(int kolor) {
		this.kolor = kolor;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	public double getTarget() {
		return target;
	}

	public void setTarget(double target) {
		this.target = target;
	}

	public double getRealizacja() {
		return realizacja;
	}

	public void setRealizacja(double realizacja) {
		this.realizacja = realizacja;
	}

	public double getEstymacja() {
		return estymacja;
	}

	public void setEstymacja(double estymacja) {
		this.estymacja = estymacja;
	}

}
