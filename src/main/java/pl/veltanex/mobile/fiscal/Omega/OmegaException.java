/*
 * Builds a FiscalException whose flags are copied at construction from the Omega printer's status
 * bytes. Three bytes, zero, first and second, are split into bits with index 0 as the lowest, and
 * chosen bits go to named setters; two flags combine a pair of bits with OR.
 */
package pl.veltanex.mobile.fiscal.Omega;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.FiscalException;

public class OmegaException extends FiscalException {
		
	private static final long serialVersionUID = -2258663322142910353L;

	public OmegaException(String msg) {
		super(msg);
		// An IOException or NullPointerException while reading status is printed and swallowed, so
		// the exception is still created with its message and with the flags set before the
		// failure.
		try {
			boolean[] zeroStatusBooleans = BytesConversion.convertIntToBits(OmegaStatus.getZeroStatusByte());
			super.setModulTylkoDoOdczytu(zeroStatusBooleans[2]);
			super.setModulTrybFisklany(zeroStatusBooleans[3]);
			boolean[] firstStatusBooleans = BytesConversion.convertIntToBits(OmegaStatus.getFirstStatusByte());
			super.setPamiecBrakMiejscaNaTowarStawki(firstStatusBooleans[0]);
			super.setZaleglyDokumentDoWydrukowania(firstStatusBooleans[1]);
			super.setPamiecMaloWolnejPamieci(firstStatusBooleans[2]);
			super.setZaleglyRaportDobowy(firstStatusBooleans[3]);
			super.setZablokowanoTowarNaParagonie(firstStatusBooleans[5]);
			super.setBrakWyswietlaczaKlienta(firstStatusBooleans[6]);
			boolean[] secondStatusBooleans = BytesConversion.convertIntToBits(OmegaStatus.getSecondStatusByte());
			super.setAwariaDrukarki(firstStatusBooleans[7] || secondStatusBooleans[2]);
			// Bit 6 of the second byte sets both the paper flag and the stopped-printing flag.
			super.setBrakPapieru(secondStatusBooleans[1] || secondStatusBooleans[6]);
			super.setZatrzymanoWydruk(secondStatusBooleans[6]);			
			super.setUniewaznionoParagon(secondStatusBooleans[4]);			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}		
	}

	 
}
