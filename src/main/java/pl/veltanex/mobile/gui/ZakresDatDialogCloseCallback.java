/*
 * Receives the from and to dates confirmed in ZakresDatDialog, as int dates.
 */
package pl.veltanex.mobile.gui;

public interface ZakresDatDialogCloseCallback {
	public void onZakresDatDialogClosed(int dataOd, int dataDo);
}
