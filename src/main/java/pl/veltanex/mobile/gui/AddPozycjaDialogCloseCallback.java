package pl.veltanex.mobile.gui;

/**
 * Implemented by whoever opens a position dialog and must react when it closes.
 */
public interface AddPozycjaDialogCloseCallback {

	/**
	 * Wywoływana po zamknięciu dialogu pozycji.
	 */
	void onPozycjaDialogClosed();
}
