/*
 * Declares the daily fiscal report operation that each printer driver provides.
 */
package pl.veltanex.mobile.fiscal;

import java.io.IOException;

public interface FiscalRaportyFiskalne {

	public void drukujRaportDobowy() throws IOException, FiscalException;

}
