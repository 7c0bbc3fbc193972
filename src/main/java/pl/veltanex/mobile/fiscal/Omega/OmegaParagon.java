/*
 * Drives one fiscal receipt on a serial printer. Each method writes a command frame of fixed
 * prefix bytes and fields to OmegaSerialPort's static output stream, and several then read one
 * reply byte and throw OmegaException if it equals NAK. A receipt is opened with
 * rozpocznijParagon, filled with sale, correction or returnable-package lines, totalled with
 * koniecPozycjiParagonu and closed with zakonczParagon, or dropped with anulujParagon. Money is
 * sent in hundredths as BytesConversion groups, and text is padded to fixed widths and encoded as
 * CP852. OmegaSerialPort must be initialised first, since its streams are used directly.
 */
package pl.veltanex.mobile.fiscal.Omega;

import android.util.Log;

import java.io.IOException;

import pl.veltanex.mobile.printing.CharEncoding;
import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalParagon;
import pl.veltanex.mobile.fiscal.NumberUtil;
import static pl.veltanex.mobile.fiscal.Omega.OmegaConst.NAK;

public class OmegaParagon implements FiscalParagon {

	@Override
	public void rozpocznijParagon(double kwota) throws IOException, FiscalException {
		// The amount argument is not sent; only the two-byte open command goes out, and a reply
		// byte equal to NAK means the printer refused.
		OmegaSerialPort.outputStream.write( new byte[] { 27, '!' } );
		
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "" );
	}
	
	@Override
	public void dodajPodsume() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] {} );
	}

	@Override
	public void koniecPozycjiParagonu(double kwota) throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] {} );
		
		// The total is sent in hundredths: 12.34 is scaled to 1234.0, passed through
		// NumberUtil.round with 0 places and cast to int.
		int wartosc = (int)NumberUtil.round( kwota * 100, 0 );
		
		System.out.println( "wartość paragonu: " + wartosc );
		
		// Each element goes through OutputStream.write(int), which sends only its low eight bits,
		// so the array order from convertIntToInts is the byte order on the wire.
		int[] tab = BytesConversion.convertIntToInts( wartosc );
		for ( int i = 0; i < tab.length; i++ )
			OmegaSerialPort.outputStream.write( tab[ i ] );
	}

	@Override
	public void koniecPozycjiParagonu(double kwota, int stawkaVat)
			throws IOException, FiscalException {
		// Only rates 1 to 99 get the 27, 27 pair and the rate byte; 0, negative values and 100 or
		// more go straight to the plain total.
		if ( stawkaVat > 0 && stawkaVat < 100 ) { 
			OmegaSerialPort.outputStream.write( new byte[] { 27, 27 } );
			OmegaSerialPort.outputStream.write( stawkaVat );
		}
		
		koniecPozycjiParagonu( kwota );
	}
	
	@Override
	public void zakonczParagon() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] { 27, '$' } );
		
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "" );
	}

	@Override
	public void anulujParagon() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] { 27, '#' } );
		
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie unieważnienia paragonu." );
	}

	@Override
	public void dodajPozycjeSprzedazy(String nazwa, double ilosc, int stawkaVAT,
			String jm, double cena_jednostkowa, int rabat)
			throws IOException, FiscalException {
		// A space in the flag byte marks a normal sale line; the correction variant passes '-'
		// instead.
		dodajPozycje( (byte)' ', nazwa, ilosc, stawkaVAT, jm, cena_jednostkowa, rabat );
	}
	
	@Override
	public void dodajPozycjeKorygujaca(String nazwa, double ilosc,
			int stawkaVAT, String jm, double cena_jednostkowa, int rabat)
					throws IOException, FiscalException {
		dodajPozycje( (byte)'-', nazwa, ilosc, stawkaVAT, jm, cena_jednostkowa, rabat );
	}
	
	/**
	 * Writes one item line and reads no reply. The frame runs: header, 28-character name, rate
	 * character, quantity bytes, 4-character unit, unit price, discount pair, line value. Zero
	 * quantity or price is rejected before anything is sent, so a refused item leaves the stream
	 * untouched.
	 */
	private void dodajPozycje(byte pko, String nazwa, double ilosc, int stawkaVAT, String jm, double cena_jednostkowa, int rabat) throws IOException, FiscalException {
		// Exact double comparison, so only a true zero is refused; 0.001 passes.
		if ( ilosc == 0 )
			throw new OmegaException( "ilosc '0' niedozwolona" );
		
		if ( cena_jednostkowa == 0 )
			throw new OmegaException( "Cena '0' niedozwolona" );
		
		int rab = 0;
		// Discount codes 31 to 37 map to 1, 2, 3, 4, 6, 7, 5 (37 gives 5); any other code,
		// including 0, throws before any byte is written.
		switch( rabat ) {
			case 31: 
				rab = 1;
				break;
			case 32: 
				rab = 2;
				break;
			case 33: 
				rab = 3;
				break;
			case 34: 
				rab = 4;
				break;
			case 35: 
				rab = 6;
				break;
			case 36: 
				rab = 7;
				break;
			case 37: 
				rab = 5;
				break;
	
			default:
				throw new OmegaException( "" );
		}
		
		int st = 0;
		// VAT codes 11 to 17 become the characters '1' to '7'; every other value falls back to '0'
		// instead of failing.
		switch( stawkaVAT ) {
			case 11:
				st = '1';
				break;
			
			case 12:
				st = '2';
				break;
	
			case 13:
				st = '3';
				break;
			
			case 14:
				st = '4';
				break;
			
			case 15:
				st = '5';
				break;
			
			case 16:
				st = '6';
				break;
			
			case 17:
				st = '7';
				break;
	
			default:
				st = '0';
				break;
		}
		
		byte[] tekst = new byte[ 3 ];
		tekst[ 0 ] = 27;
		tekst[ 1 ] = 6;
		tekst[ 2 ] = pko;
		
		int cena_jedn = (int)NumberUtil.round( cena_jednostkowa * 100, 0 );
		// The line value uses the already rounded unit price: 2.499 becomes 250, and 3 pieces give
		// 750, which matches price times quantity as the printer sees it.
		int wartosc = (int)NumberUtil.round( cena_jedn * ilosc, 0 );
		
		Log.i( "fisk", "Cena jedn ->" + cena_jedn );
		Log.i( "fisk", "Ilosc     ->" + ilosc );
		Log.i( "fisk", "Wartosc   ->" + wartosc );
		
		OmegaSerialPort.outputStream.write( tekst );
		// The name is cut or space-padded on the right to exactly 28 characters before encoding.
		OmegaSerialPort.outputStream.write( CharEncoding.stringToCp852( Utils.rpad( nazwa, ' ', 28 ) ) ); // wydrukowana na paragonie pozycja
		OmegaSerialPort.outputStream.write( st );	// stawka
	
		int[] wart = Conversion.getIloscFromDouble( ilosc );
		for ( int i = 0; i < wart.length; i++ )
			OmegaSerialPort.outputStream.write( wart[ i ] );
		
		// The unit is padded on the left to 4 characters, so "kg" goes out as two spaces then
		// "kg"; longer units are cut to their first 4.
		OmegaSerialPort.outputStream.write( CharEncoding.stringToCp852( Utils.lpad( jm, ' ', 4 ) ) );
		
		int[] icj = BytesConversion.convertIntToInts( cena_jedn );
		for ( int i = 0; i < icj.length; i++ )
			OmegaSerialPort.outputStream.write( icj[ i ] );
		
		OmegaSerialPort.outputStream.write( 27 );
		OmegaSerialPort.outputStream.write( rab );
		
		int[] icw = BytesConversion.convertIntToInts( wartosc );
		for ( int i = 0; i < icw.length; i++ )
			OmegaSerialPort.outputStream.write( icw[ i ] );
	}

	@Override
	public boolean dodajDoStopki(int linia, String tekst) throws IOException {
		byte b;
		int dlugosc = 26;
	
		switch( linia ) { 		  
			case 21: b = '0'; dlugosc = 28; break;
			case 22: b = '1'; dlugosc = 31; break;
			case 23: b = '2'; dlugosc = 22; break;
			case 24: b = '6';        ; break;
			case 25: b = ':'; dlugosc = 30; break;
			case 26: b = '?'; dlugosc = 22; break;
			case 27: b = '>'; dlugosc = 31; break;
			case 28: b = '<'; dlugosc = 32; break;
			case 29: b = '5';        ; break;
	
			// Any other line number sends nothing and returns false.
			default: return false;
		}
		
		OmegaSerialPort.outputStream.write( new byte[] { 27, 9 } );
		OmegaSerialPort.outputStream.write( b );
		// The text is padded or cut to the chosen width and followed by byte 10.
		OmegaSerialPort.outputStream.write( CharEncoding.stringToCp852( Utils.rpad( tekst, ' ', dlugosc ) ) );
		OmegaSerialPort.outputStream.write( 10 );
		
		return true;
	}

	@Override
	public void wydanieOpakowaniaZwrotnego(int numerOpakowania, int ilosc,
			double cena_jednostkowa) throws IOException, FiscalException {
		// All four package operations share one frame: the flag byte is ' ' for an entry or '-'
		// for cancelling one, and the type is 'S' for issuing or 'Z' for taking back.
		dodajOpakowanieZwrotne( (byte)' ', 'S', numerOpakowania, ilosc, cena_jednostkowa );
	}


	@Override
	public void zwrotOpakowaniaZwrotnego(int numerOpakowania, int ilosc,
			double cena_jednostkowa) throws IOException, FiscalException {
		dodajOpakowanieZwrotne( (byte)' ', 'Z', numerOpakowania, ilosc, cena_jednostkowa );
	}


	@Override
	public void anulowanieWydaniaOpakowaniaZwrotnego(int numerOpakowania,
			int ilosc, double cena_jednostkowa) throws IOException,
			FiscalException {
		dodajOpakowanieZwrotne( (byte)'-', 'S', numerOpakowania, ilosc, cena_jednostkowa );
	}


	@Override
	public void anulowanieZwrotuOpakowaniaZwrotnego(int numerOpakowania,
			int ilosc, double cena_jednostkowa) throws IOException,
			FiscalException {
		dodajOpakowanieZwrotne( (byte)'-', 'Z', numerOpakowania, ilosc, cena_jednostkowa );
	}
	
	/**
	 * Unlike item lines, this frame is answered by one reply byte, and a NAK throws only after the
	 * whole frame has been sent.
	 */
	private void dodajOpakowanieZwrotne(byte pko, char typ, int numerOpakowania, int ilosc, double cena_jednostkowa) throws IOException, FiscalException {
		if ( ilosc == 0 )
			throw new OmegaException( "ilosc '0' niedozwolona" );
		
		if ( cena_jednostkowa == 0 )
			throw new OmegaException( "Cena '0' niedozwolona" );
		
		final byte[] tekst = new byte[ 4 ];
		tekst[ 0 ] = 27;
		tekst[ 1 ] = 23;
		tekst[ 2 ] = pko;
		tekst[ 3 ] = (byte)typ;
		
		int cena_jedn = (int)NumberUtil.round( cena_jednostkowa * 100, 0 );
		
		System.out.println( "Cena jedn       ->" + cena_jedn );
		System.out.println( "Ilosc           ->" + ilosc );
		System.out.println( "numerOpakowania ->" + numerOpakowania );
		
		OmegaSerialPort.outputStream.write( tekst );

		int[] num = BytesConversion.convertIntToTwoInts( numerOpakowania );
		for ( int i = 0; i < num.length; i++ )
			OmegaSerialPort.outputStream.write( num[ i ] );
		
		int[] ilo = BytesConversion.convertIntToTwoInts( ilosc );
		for ( int i = 0; i < ilo.length; i++ )
			OmegaSerialPort.outputStream.write( ilo[ i ] );
		
		int[] cen = BytesConversion.convertIntToInts( cena_jedn );
		for ( int i = 0; i < cen.length; i++ )
			OmegaSerialPort.outputStream.write( cen[ i ] );
		
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie." );
	}

	@Override
	public String numerOstatniegoParagonu() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] { 27, 'f' } );
		
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie podania numeru paragonu" );
		
		// The number arrives low byte first, and masking with 0xFF keeps bytes above 127 from
		// going negative, so 0x34 then 0x12 gives 0x1234, returned as "4660".
		byte pierwszy_bajt = (byte)OmegaSerialPort.inputStream.read();
		byte drugi_bajt = (byte)OmegaSerialPort.inputStream.read();
		return String.valueOf(((drugi_bajt & 0xFF) << 8) + (pierwszy_bajt & 0xFF));
	}

	@Override
	public String numerObecnegoRaportu() throws IOException, FiscalException {
		OmegaSerialPort.outputStream.write( new byte[] {  } );
		
		if ( NAK == (byte)OmegaSerialPort.inputStream.read() )
			throw new OmegaException( "Drukarka odrzuciła żądanie podania numeru raportu" );
		
		byte pierwszy_bajt = (byte)OmegaSerialPort.inputStream.read();
		byte drugi_bajt = (byte)OmegaSerialPort.inputStream.read();
		// The counter is read the same way and incremented, so a reply of 5, 0 yields "6".
		return String.valueOf(((drugi_bajt & 0xFF) << 8) + (pierwszy_bajt & 0xFF) + 1);
	}

}
