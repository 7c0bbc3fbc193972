/*
 * Drives a fiscal printer through static calls on FiscalPrinter's sub-modules, each over a port
 * set up from the caller's streams. drukujParagon checks the printer's status flags and reads its
 * VAT rate table. It then sends the receipt opening, the sale lines, issued and returned
 * packaging, the end of lines, the footer and the closing, and reads back the numbers and date.
 * When a FiscalException is raised, the recovery block may send a cancel or a reprint, reads the
 * status again and picks a more specific message.
 */
package pl.veltanex.mobile.fiscal.wrapper;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalPrinter;

public class FiscalPrinterWrapper {

	/**
	 * Set wherever a failure means the receipt open on the printer must be cancelled; the recovery
	 * block in drukujParagon reads it. Being static, it is shared by every call.
	 */
	private static boolean anulujParagon;

	/**
	 * Drukuje paragon fiskalny na drukarce podłączonej przez podane strumienie.
	 *
	 * @param inputStream
	 *            Strumień wejściowy portu drukarki
	 * @param outputStream
	 *            Strumień wyjściowy portu drukarki
	 * @param paragon
	 *            Obiekt Paragon
	 * @return Obiekt ParagonWynik
	 * @throws pl.veltanex.mobile.fiscal.FiscalException
	 *             Wystąpił problem podczas drukowania paragonu.
	 */
	public static ParagonWynik drukujParagon(InputStream inputStream, OutputStream outputStream , Paragon paragon)
			throws FiscalException{
		// Cleared first so a flag left from an earlier call cannot trigger a cancel for this
		// receipt.
		anulujParagon = false;
		// Runs before any port access, so a receipt whose line totals disagree with its gross
		// value never reaches the printer.
		if(!paragon.isValid()){
			throw new FiscalException("Obiekt \"Paragon\" nie przeszedł walidacji !");
		}
		if(FiscalPrinter.isModuleLoaded()==true){
			// Must precede any printer command; the finally block closes the port on every exit
			// from the try.
			FiscalPrinter.fiscalSerialPort.initFiscalSerialPort(inputStream, outputStream);
			try{
				/**
				 * Pobieranie statusu i aktywacja komunikacji z drukarką
				 */
				FiscalPrinter.fiscalInneFunkcje.identyfikacjaDrukarki();
				boolean tablicaStatusu[] = FiscalPrinter.fiscalStatus.getStanDrukarki();
				// The flags are checked in a fixed order and the first one set decides the
				// message; index 4 is tested before index 3.
				if (tablicaStatusu[0]) {
					throw new FiscalException("Brak komunikacji z drukarka.");
				}
				if (tablicaStatusu[1]) {
					throw new FiscalException("Problem z drukarką.");
				}
				if (tablicaStatusu[2]) {
					throw new FiscalException("CMOS był kasowany.");
				}
				if (tablicaStatusu[4]) {
					throw new FiscalException("Zaległy raport dobowy.");
				}
				if (tablicaStatusu[3]) {

					throw new FiscalException("Brak papieru.");
				}
				if (tablicaStatusu[5]) {
					// Marked so the recovery block asks for the pending document to be printed
					// again; no cancel is sent because the flag stays false.
					FiscalException fisk = new FiscalException("Zaległy niewydrukowany paragon, próbuje wydrukować.");
					fisk.setZaleglyDokumentDoWydrukowania(true);
					throw fisk;
				}
				if (tablicaStatusu[6]) {
					throw new FiscalException("Niskie napięcie akumulatora.");
				}
				if (tablicaStatusu[7]) {

					throw new FiscalException("Brak papieru albo problem z głowicą.");
				}
				// The receipt already open on the printer is cancelled by the recovery block, and
				// the new receipt is not printed.
				if (tablicaStatusu[8]) {
					FiscalException fisk = new FiscalException("Paragon w trakcie wystawiania, anuluje!");
					anulujParagon  = true;

					throw fisk;
				}

				/**
				 * Pobieranie z drukarki dostepnych stawek vat w celu sprawdzenia czy stawka z drukarki pokrywa sie z
				 * ta wymagana na paragonie.
				 */

				HashMap<Double, Integer> hashStawki = FiscalPrinter.fiscalInneFunkcje.getStawki();
				boolean status[];
				/**
				 * Rozpoczęcie drukowania paragonu.
				 */
				FiscalPrinter.fiscalParagon.rozpocznijParagon(paragon.getWartoscParagonuBrutto());
				// A receipt is open on the printer from here on, so each failure below sets
				// anulujParagon before throwing.
				Iterator<ParagonPozycja> interatorKomunikat = paragon.getListaPozycji().iterator();

				/**
				 * Pętla dodająca pozycje z listy pozycji paragonu.
				 */
				while(interatorKomunikat.hasNext()) {
					ParagonPozycja pozycja = interatorKomunikat.next();
					try{
						// hashStawki.get returns null when the line's rate is not an exact Double
						// key of the printer's table. Any NullPointerException from this call
						// becomes a FiscalException and marks the receipt for cancellation.
						FiscalPrinter.fiscalParagon.dodajPozycjeSprzedazy(pozycja.getNazwaTowaru(), pozycja.getIlosc(), pozycja.getKomunikat(),
								pozycja.getJm(), pozycja.getCenaJednostkowaBrutto(), hashStawki.get(pozycja.getStawkaPodatku()));
					}catch(NullPointerException npe){anulujParagon = true; throw new FiscalException("Brak stawki w bazie drukarki - anuluje paragon.");}
/**
 * W tym miejscu wykonywane jest sprawdzenie czy nie nastapila jakas zmiana w statusie.
 * Przy niepoprawnym statusie paragon jest anulowany i wykonywanie zostaje
 * przerwane.
 */
					status = FiscalPrinter.fiscalStatus.getStatusPoPozycji();
					// Any of the first four flags aborts the receipt; flag 2 is copied into the
					// exception so recovery reports the invalidation reason code.
					if(status[0]==true || status[1]==true || status[2]==true || status[3]==true){
						anulujParagon = true;
						FiscalException fisk = new FiscalException("Niepoprawny status po pozycji. Anuluje paragon.");
						fisk.setUniewaznionoParagon(status[2]);
						throw fisk;
					}
				}
				// Issued packaging is sent before returned packaging, each entry followed by the
				// same status check as a sale line.
				Iterator<ParagonOpakowanieZwrotne> interatorDodWydaneOpWlasc = paragon.getListaWydanychOpakowan().iterator();

				/**
				 * Dodawanie wydanych lub odebranych opakowan zwrotnych.
				 */
				while(interatorDodWydaneOpWlasc.hasNext()) {
					ParagonOpakowanieZwrotne poz = interatorDodWydaneOpWlasc.next();
					FiscalPrinter.fiscalParagon.wydanieOpakowaniaZwrotnego(poz.getNumerOpak(), poz.getIlosc(), poz.getCenaJednostkowaBrutto());
					status = FiscalPrinter.fiscalStatus.getStatusPoPozycji();
					if(status[0]==true || status[1]==true || status[2]==true || status[3]==true){
						anulujParagon = true;
						FiscalException fisk = new FiscalException("Niepoprawny status po pozycji. Anuluje paragon.");
						fisk.setUniewaznionoParagon(status[2]);
						throw fisk;
					}
				}
				interatorDodWydaneOpWlasc = paragon.getListaZwroconychOpakowan().iterator();
				while(interatorDodWydaneOpWlasc.hasNext()) {
					ParagonOpakowanieZwrotne poz = interatorDodWydaneOpWlasc.next();
					FiscalPrinter.fiscalParagon.zwrotOpakowaniaZwrotnego(poz.getNumerOpak(), poz.getIlosc(), poz.getCenaJednostkowaBrutto());
					status = FiscalPrinter.fiscalStatus.getStatusPoPozycji();
					if(status[0]==true || status[1]==true || status[2]==true || status[3]==true){
						anulujParagon = true;
						FiscalException fisk = new FiscalException("Niepoprawny status po pozycji. Anuluje paragon.");
						fisk.setUniewaznionoParagon(status[2]);
						throw fisk;
					}
				}
				/**
				 * Koniec pozycji paragonu / rozpoczęcie komunikatów na stopce z parametrami.
				 */
				FiscalPrinter.fiscalParagon.koniecPozycjiParagonu(paragon.getWartoscParagonuBrutto());
				// Footer messages get no status check; Paragon limits them to five.
				Iterator<ParagonStopka> komunikatStopki = paragon.getListaKomunikatyStopki().iterator();
				while(komunikatStopki.hasNext()) {
					ParagonStopka parSto = komunikatStopki.next();
					FiscalPrinter.fiscalParagon.dodajDoStopki(parSto.getKomunikat(), parSto.getWartosc());
				}
				String numerRaportu = null , numerParagonu = null , numerUnikatowy=null;
				Date dataZDrukarki = null;
				try{
					/**
					 * Koniec paragonu.
					 */
					FiscalPrinter.fiscalParagon.zakonczParagon();

					/**
					 * Pobieranie numeru unikatowego, numeru paragonu, raportu i daty z drukarki + zwracanie obiekta "ParagonWynik".
					 */

					try {
						// Reads stop at the first failure, so a failed date read also leaves
						// numerParagonu and numerRaportu null.
						numerUnikatowy = FiscalPrinter.fiscalInneFunkcje.getNumerUnikatowy();
						dataZDrukarki = FiscalPrinter.fiscalInneFunkcje.odczytDaty();
						numerParagonu = FiscalPrinter.fiscalParagon.numerOstatniegoParagonu();
						numerRaportu = FiscalPrinter.fiscalParagon.numerObecnegoRaportu();
					} catch (Exception e) {
						// brakujące dane zostają puste, paragon jest już wydrukowany
					}

				}catch(FiscalException fisk){
					throw fisk;
				}
				return new ParagonWynik(numerParagonu, numerUnikatowy, dataZDrukarki, numerRaportu);
			}catch (FiscalException fisk){
				// Recovery order: cancel if marked, reprint if requested, then a fresh status read
				// that may replace the message.
				fisk.printStackTrace();
				try{
					if(anulujParagon==true){
						System.out.println("ANULUJE");
						FiscalPrinter.fiscalParagon.anulujParagon();
					}

					if(fisk.isZaleglyDokumentDoWydrukowania() == true){
						FiscalPrinter.fiscalInneFunkcje.drukujPonownie();
					}
					boolean statusDrukarki[] = FiscalPrinter.fiscalStatus.getStatusDrukarki();
					String msg = fisk.getMessage();
					// An invalidated receipt takes precedence over missing paper, and missing
					// paper over a printer failure; each new exception is built with the original
					// passed in.
					if(statusDrukarki[0]==true || fisk.isUniewaznionoParagon() == true){

						int kod = FiscalPrinter.fiscalStatus.getPrzyczynaUniewaznieniaOstParagonu();
						Log.i("fisk","Kod przyczyny unieważnienia paragonu: " + kod);
						throw new FiscalException("Paragon unieważniony, sprawdź komunikat na wydruku z drukarki. Kod: " + kod , fisk);
					}
					if(statusDrukarki[3] == true ){
						throw new FiscalException("Brak papieru, wydruk został anulowany. (Poprzedni wyjątek: " + msg + ")" , fisk);
					}
					if(statusDrukarki[1]==true ){
						throw new FiscalException("Awaria drukarki ! (Poprzedni wyjątek: " + msg + ")" , fisk);
					}
				}catch(IOException io){io.printStackTrace();}
				// With no specific status, or after an IOException during recovery, the original
				// exception is rethrown.
				throw fisk;

			}catch (IOException io){
				io.printStackTrace();
				// An IOException from the main sequence becomes a communication error; this path
				// sends no cancel.
				throw new FiscalException("Brak komunikacji z urządzaniem");

			}finally{
				FiscalPrinter.fiscalSerialPort.closeFiscalPort();
			}
		}else{
			throw new FiscalException("Moduł drukarki fiskalnej nie jest zainicjowany.");
		}

	}

	/**
	 * Cancels the receipt currently open, in its own port session; I/O errors reach the caller as
	 * IOException.
	 */
	public static void anulujParagon(InputStream inputStream, OutputStream outputStream)throws FiscalException , IOException {
		if(FiscalPrinter.isModuleLoaded()==true){
			FiscalPrinter.fiscalSerialPort.initFiscalSerialPort(inputStream, outputStream);
			FiscalPrinter.fiscalParagon.anulujParagon();
			FiscalPrinter.fiscalSerialPort.closeFiscalPort();
		}else{
			throw new FiscalException("Moduł drukarki fiskalnej nie jest zainicjowany.");
		}
	}

	public static void raportStanu(InputStream inputStream, OutputStream outputStream)throws FiscalException , IOException {
		if(FiscalPrinter.isModuleLoaded()==true){
			FiscalPrinter.fiscalSerialPort.initFiscalSerialPort(inputStream, outputStream);
			FiscalPrinter.fiscalRaportyNiefiskalne.drukujRaportStanuDrukarki();
			FiscalPrinter.fiscalSerialPort.closeFiscalPort();
		}else{
			throw new FiscalException("Moduł drukarki fiskalnej nie jest zainicjowany.");
		}
	}
}
