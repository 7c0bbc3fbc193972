package pl.veltanex.mobile.fiscal.Posnet;

import pl.veltanex.mobile.fiscal.FiscalException;

/**
 * Błędna lub błędowa odpowiedź drukarki Posnet (kod błędu ramki i jego opis).
 */
public class PosnetProtocolException extends FiscalException {

	private static final long serialVersionUID = 1L;

	public PosnetProtocolException(int kodBledu, String msg) {
		super(msg);
	}
}
