/*
 * Gathers the Omega driver's constants and returns the package and class-name strings through the
 * FiscalConst getters, each returning one fixed value. The byte and char constants are protocol
 * values: control bytes that frame commands and replies, numeric rate codes, and single ASCII
 * characters that select footer lines and item messages.
 */
package pl.veltanex.mobile.fiscal.Omega;

import pl.veltanex.mobile.fiscal.FiscalConst;

/**
 * wszystkie stałe sterownika/drukarki omega 
 */
public final class OmegaConst implements FiscalConst {
	
	/**
	 * The class-name strings below hold simple names only and carry no package of their own.
	 */
	public final static String PACKAGE_NAME = "pl.com.psipoznan.JFox.fiscal.Omega";
	
	public final static String FISCAL_STATUS = "OmegaStatus";
	
	public final static String FISCAL_INNE_FUNKCJE = "OmegaInne";
	
	public final static String FISCAL_SERIAL_PORT = "OmegaSerialPort";
	
	public final static String FISCAL_PARAGON = "OmegaParagon";
	
	public final static String FISCAL_RAPORTY_FISKALNE = "OmegaRaportyFiskalne";
	
	public final static String FISCAL_RAPORTY_NIEFISKALNE = "OmegaRaportyNiefiskalne";
	
	/**
	 * Codes run from 1 to 7 with G at 5, before E and F, so the letter order and the numeric order
	 * differ.
	 */
	public final static byte OMEGA_STAWKA_A = 1;
	
	public final static byte OMEGA_STAWKA_B = 2;
	
	public final static byte OMEGA_STAWKA_C = 3;
	
	public final static byte OMEGA_STAWKA_D = 4;
	
	public final static byte OMEGA_STAWKA_G = 5;
	
	public final static byte OMEGA_STAWKA_E = 6;
	
	public final static byte OMEGA_STAWKA_F = 7;
	
	/**
	 * ESC opens the commands that OmegaInne sends; ACK and NAK are compared with the first reply
	 * byte to tell acceptance from refusal.
	 */
	public final static byte BYTE_ESC = 0x1B;
	
	public final static byte BYTE_ACK = 0x06;
	
	public final static byte BYTE_NAK = 0x15;
	
	/**
	 * Alias with the same value as BYTE_NAK.
	 */
	public final static byte NAK = BYTE_NAK;
	
	/**
	 * Each footer code is an int holding the ASCII code of its character, so '0' is 48 and '>' is
	 * 62.
	 */
	public final static int OMEGA_STOPKA_ZAPLACONO = '0';
	
	public final static int OMEGA_STOPKA_SPOSOB_ZAPLATY = '2';
	
	public final static int OMEGA_STOPKA_RESZTA =  '1';
	
	public final static int OMEGA_STOPKA_OBSLUGUJACY = '5';
	
	public final static int OMEGA_STOPKA_KLIENT = '>';
	
	public final static int OMEGA_STOPKA_GOTOWKA = ':';
	
	public final static int OMEGA_STOPKA_KARTA = '?';
	
	public final static int OMEGA_STOPKA_NUMER = '<';
	
	public final static int OMEGA_STOPKA_KOMPUTEROWY = '6'; 
	
	/**
	 * Item message selectors reuse the characters '0' to '7', so several share values with the
	 * footer codes above; RABAT and RESZTA are both '1'.
	 */
	public final static int OMEGA_POZYCJA_KOMUNIKAT_PUSTY = '0';
	
	public final static int OMEGA_POZYCJA_KOMUNIKAT_RABAT = '1';
	
	public final static int OMEGA_POZYCJA_KOMUNIKAT_PRZECENA = '2';
	
	public final static int OMEGA_POZYCJA_KOMUNIKAT_PROMOCJA = '3';
	
	public final static int OMEGA_POZYCJA_KOMUNIKAT_Z_KAUCJA = '4';
	
	public final static int OMEGA_POZYCJA_KOMUNIKAT_BEZKAUCJI = '5';
	
	public final static int OMEGA_POZYCJA_KOMUNIKAT_CENA1 = '6';
	
	public final static int OMEGA_POZYCJA_KOMUNIKAT_CENA2 = '7';
	
	@Override
	public String getPackageName(){
		return PACKAGE_NAME;
	}
	
	@Override
	public String getFiscalStatus(){
		return FISCAL_STATUS;
	}
	
	@Override
	public String getFiscalInneFunkcje(){
		return FISCAL_INNE_FUNKCJE;
	}
	
	@Override
	public String getFiscalSerialPort(){
		return FISCAL_SERIAL_PORT;
	}
	
	@Override
	public String getFiscalParagon(){
		return FISCAL_PARAGON;
	}
	
	@Override
	public String getFiscalRaportyFiskalne(){
		return FISCAL_RAPORTY_FISKALNE;
	}
	
	@Override
	public String getFiscalRaportyNiefiskalne(){
		return FISCAL_RAPORTY_NIEFISKALNE;
	}
}
