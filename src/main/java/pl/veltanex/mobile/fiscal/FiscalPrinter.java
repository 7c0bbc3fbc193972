/*
 * Holds one process-wide set of fiscal-printer drivers in public static fields, and loadOmega or
 * loadPosnet fills them with the matching vendor implementation of each interface. Callers reach
 * the printer through these fields, so one of the two load methods must run before any field is
 * used; until then every field is null. A later load call replaces all six drivers, and
 * moduleLoaded records that a load reached its end.
 */
package pl.veltanex.mobile.fiscal;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.Omega.OmegaInne;
import pl.veltanex.mobile.fiscal.Omega.OmegaParagon;
import pl.veltanex.mobile.fiscal.Omega.OmegaRaportyFiskalne;
import pl.veltanex.mobile.fiscal.Omega.OmegaRaportyNiefiskalne;
import pl.veltanex.mobile.fiscal.Omega.OmegaSerialPort;
import pl.veltanex.mobile.fiscal.Omega.OmegaStatus;
import pl.veltanex.mobile.fiscal.Posnet.PosnetInne;
import pl.veltanex.mobile.fiscal.Posnet.PosnetParagon;
import pl.veltanex.mobile.fiscal.Posnet.PosnetRaportyFiskalne;
import pl.veltanex.mobile.fiscal.Posnet.PosnetRaportyNiefiskalne;
import pl.veltanex.mobile.fiscal.Posnet.PosnetSerialPort;
import pl.veltanex.mobile.fiscal.Posnet.PosnetStatus;

public class FiscalPrinter {

	public static FiscalInneFunkcje fiscalInneFunkcje;
	
	public static FiscalParagon fiscalParagon;
	
	public static FiscalRaportyFiskalne fiscalRaportyFiskalne;
	
	public static FiscalRaportyNiefiskalne fiscalRaportyNiefiskalne;
	
	public static FiscalSerialPort fiscalSerialPort;
	
	public static FiscalStatus fiscalStatus;
	
	/**
	 * Set only after all six fields are assigned; nothing here ever resets it to false.
	 */
	private static boolean moduleLoaded;
	
	/**
	 * Constructs the Omega drivers in a fixed order, status first; if a constructor throws, the
	 * fields assigned before it keep their new Omega objects while moduleLoaded keeps its previous
	 * value.
	 */
	public static void loadOmega() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
		fiscalStatus = new OmegaStatus();

		fiscalInneFunkcje = new OmegaInne();
		
		fiscalSerialPort = new OmegaSerialPort();
		
		fiscalParagon = new OmegaParagon(); 
		
		fiscalRaportyFiskalne = new OmegaRaportyFiskalne(); 
		
		fiscalRaportyNiefiskalne = new OmegaRaportyNiefiskalne();
		
		moduleLoaded = true;
	}
	
	/**
	 * Same sequence as loadOmega with the Posnet classes; calling it after loadOmega swaps every
	 * driver.
	 */
	public static void loadPosnet() throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
		fiscalStatus = new PosnetStatus();

		fiscalInneFunkcje = new PosnetInne();
		
		fiscalSerialPort = new PosnetSerialPort();
		
		fiscalParagon = new PosnetParagon(); 
		
		fiscalRaportyFiskalne = new PosnetRaportyFiskalne(); 
		
		fiscalRaportyNiefiskalne = new PosnetRaportyNiefiskalne();
		
		moduleLoaded = true;
	}
	
	public static boolean isModuleLoaded() {
		return moduleLoaded;
	}

}
