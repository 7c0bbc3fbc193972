/*
 * Exposes a Dialog with the GenericPozycja it holds, a free-of-charge position, a list index
 * getter and setter, and a purchase-price setter.
 */
package pl.veltanex.mobile.gui;

import android.app.Dialog;

import pl.veltanex.mobile.db.entities.GenericPozycja;

public interface IAddDialog {
	
	public Dialog getDialog();

	public GenericPozycja getPozycja();
	
	public int getEditListIdx();
	
	public void setEditListIdx(int idx);
	
	/**
	 * Pobiera pozycję gratisową.
	 */
	public GenericPozycja getPozycjaGratis();

	/**
	 * Ustawia cenę zakupu.
	 * @param cenaZak
	 */
	public void setCeZakWr(double cenaZak);
}
