/*
 * Runs the van driver's sales document end to end with the DokumentTestSupport steps. Each test
 * calls van(), opens a document for a client from the client list, adds lines through the picker
 * and saves, then checks the database and the dialogs shown. The cases cover a saved invoice that
 * gets the next number, lowers van stock and is sent by the next sync, and a cash sale that clears
 * the client's payment term. They also cover a quantity above van stock refused in the picker, an
 * AML cash limit refusal logged as an event, and Track&Trace UIDs scanned before a save can pass.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new sales document of the van (DokumentActivity), from the start screen. */
public class DokumentVanTest extends DokumentTestSupport {

	@Test
	public void fakturaZeStanuVanaDostajeNumerZdejmujeStanIIdzieSynchronizacja() throws Exception {
		van();
		// Invoice numbers are counted per warehouse V1, type F and the current year; the next one
		// is the max plus one, and with no rows the null max reads as 0, giving 1.
		int rok = Calendar.getInstance().get(Calendar.YEAR);
		double numer = liczba("select max(dok_numer) from dokumenty where magazyn = 'V1' and dok = 'F' and rok = ?", rok) + 1;
		// Stock of product 2001 before the sale, compared with the stock after saving.
		double stan = liczba("select stan_mag from stan where magazyn = 'V1' and id_tow = 2001");

		DokumentActivity a = nowyDokument("Klient detaliczny VAN");
		TowarySelectActivity t = dodaj(a);
		towar(t, 2001, "5");
		wroc(a, t);
		zapisz(a);

		assertTrue(a.isFinishing());
		assertEquals(DokumentActivity.RESULT_ZAPISANO, shadowOf(a).getResultCode());
		// The saved row's id comes back in the result intent's docId extra.
		long docId = shadowOf(a).getResultIntent().getLongExtra("docId", 0);
		assertEquals("F", tekst("select dok from dokumenty where _id = ?", docId));
		assertEquals(numer, liczba("select dok_numer from dokumenty where _id = ?", docId), 0);
		// The 0.001 tolerance covers stock kept as a floating value.
		assertEquals(stan - 5, liczba("select stan_mag from stan where magazyn = 'V1' and id_tow = 2001"), 0.001);

		// back on the client list the app offers to print it
		shadowOf(klienci).receiveResult(dokIntent, DokumentActivity.RESULT_ZAPISANO, shadowOf(a).getResultIntent());
		waitFor(() -> true);
		// Declines the print, so the sync runs with no print dialog open.
		odpowiedz("Nie");

		synchronizuj();
		// The document's czas value identifies it in the uploaded JSON, where it is matched as an
		// unquoted number after "czas":.
		String czas = tekst("select czas from dokumenty where _id = ?", docId);
		boolean wyslany = false;
		// Each send_doc request body the test server received is kept as a file and scanned here.
		for (Path p : server().received("send_doc")) {
			String json = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
			if (json.contains("\"czas\":" + czas)) wyslany = true;
		}
		assertTrue(wyslany);
		// The sync marks the document as sent by setting wyslane to 1.
		assertEquals(1, liczba("select wyslane from dokumenty where _id = ?", docId), 0);
	}

	@Test
	public void gotowkaKlientaZTerminemBezTerminu() {
		van();
		// Sklep Pod Lipą, its invoices paid, pays by transfer in 14 days; this sale at its branch is for cash
		db().execSQL("delete from fakturan where id_kli = 1001");
		DokumentActivity a = nowyDokument("Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		a.<Spinner>findViewById(R.id.dokument_naglowek_id_spinner_platnosc).setSelection(0); // "Gotówka"
		// Lets the payment spinner's listener run before lines are added.
		waitFor(() -> true);
		TowarySelectActivity t = dodaj(a);
		towar(t, 2001, "1");
		wroc(a, t);
		zapisz(a);
		long docId = shadowOf(a).getResultIntent().getLongExtra("docId", 0);
		// Payment code G with term 0; concatenating them checks both columns in one query.
		assertEquals("G 0", tekst("select spos_zapl || ' ' || termin from dokumenty where _id = ?", docId));
	}

	@Test
	public void iloscPonadStanVanaOdrzucona() {
		van();
		double stan = liczba("select stan_mag from stan where magazyn = 'V1' and id_tow = 2002");
		DokumentActivity a = nowyDokument("Klient detaliczny VAN");
		TowarySelectActivity t = dodaj(a);
		// One above stock; the int cast truncates, so stock 12.5 gives 13, which is still above
		// stock.
		towar(t, 2002, String.valueOf((int) stan + 1));

		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Nie masz takiej ilości towaru w magazynie."));
		odpowiedz("Zamknij");
		// The refused line never reaches the picker's chosen lines.
		assertTrue(t.getPzList().isEmpty());
	}

	@Test
	public void gotowkaKlientaAmlPytaSerwerIPonadLimitJestOdrzucona() throws Exception {
		van();
		// Hurtownia Alfa (k_aml=Y, cash, AML limit 15000 zł) has an overdue receivable: the user
		// gives the reason for not collecting it
		DokumentActivity a = nowyDokument("Hurtownia Alfa");
		// Answers the overdue-receivable prompt, then takes the first reason from the list that
		// follows.
		odpowiedz("Działania windykacyjne\nnie zostały zrealizowane");
		ListView powody = ((AlertDialog) dialog()).getListView();
		powody.performItemClick(powody.getChildAt(0), 0, 0);
		waitFor(() -> true);

		TowarySelectActivity t = dodaj(a);
		towar(t, 2101, "6"); // 6 x 2999 zł net
		wroc(a, t);
		zapisz(a);
		// The lock dialog appears only after the save has gone through its checks, so the test
		// waits for it.
		waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Blokada wpłaty"));

		String ekran = texts(dialog().getWindow().getDecorView());
		assertTrue(ekran, ekran.contains("Przekroczono wartość maksymalnej wpłaty w kwocie: 15000.00 zł"));
		odpowiedz("Zamknij");
		assertFalse(a.isFinishing());
		// Nothing unsent is saved for client 1003, so the refused sale leaves no document behind.
		assertEquals(0, liczba("select count(*) from dokumenty where id_kli = 1003 and wyslane = 0"), 0);
		// the refusal is kept as an event: -time|amount|used today|1 (refused)|time|NIP|client|point
		String zdarzenie = tekst("select ev_payload from events where ev_type = 'aml_lock'");
		// The amount is the gross value: 6 × 2999 = 17994 net, times 1.23 = 22132.62, which is
		// over the 15000 limit.
		assertTrue(zdarzenie, zdarzenie.matches("-\\d+\\|22132\\.6\\d*\\|[\\d.]+\\|1\\|\\d+\\|7781239804\\|1003\\|-1"));
	}

	@Test
	public void liniaTatDostajeUidyZeSkaneraPrzedZapisem() {
		van();
		// the tobacconist (EOID) at its point with FID buys a 10-pack of cigarettes under T&T
		DokumentActivity a = nowyDokument("Trafika Pod Zegarem -> Trafika - Dworzec");
		TowarySelectActivity t = dodaj(a);
		towar(t, 2102, "10");
		wroc(a, t);
		zapisz(a);
		// The first save fails because the T&T line has no UIDs yet.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Błąd walidacji dokumentu Track&Trace."));
		odpowiedz("Zamknij");

		// The T&T button opens the document's line list; its first line opens the scanner screen.
		a.findViewById(R.id.buttonTaT).performClick();
		StartedForResult tat = new StartedForResult(a, ListaPozycjeUidActivity.class);
		ListaPozycjeUidActivity lista = start(ListaPozycjeUidActivity.class, tat.intent);
		ListView pozycje = lista.findViewById(android.R.id.list);
		pozycje.performItemClick(pozycje.getChildAt(0), 0, 0);
		StartedForResult skan = new StartedForResult(lista, ListaPozycjeUidScanActivity.class);
		ListaPozycjeUidScanActivity s = start(ListaPozycjeUidScanActivity.class, skan.intent);
		// the scanner reads the 10-pack's GS1 code: GTIN 05901234210027, serial SN000001
		byte[] kod = "010590123421002721SN000001".getBytes();
		// Imitates the device scanner's broadcast, carrying the decode flag, the length and the
		// code bytes.
		app.sendBroadcast(new Intent("device.scanner.EVENT")
				.putExtra("EXTRA_EVENT_DECODE_RESULT", true)
				.putExtra("EXTRA_EVENT_DECODE_LENGTH", kod.length)
				.putExtra("EXTRA_EVENT_DECODE_VALUE", kod));
		waitFor(() -> true);
		// A single scan of the 10-pack code counts as 10 pieces.
		assertTrue(texts(s.getWindow().getDecorView()).contains("ZESKANOWANO: 10"));
		s.onBackPressed();
		// Results go back innermost first, scanner to list and then list to document, each passed
		// through a Parcel.
		skan.oddaj(shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		lista.onBackPressed();
		tat.oddaj(shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());

		// The second save passes now that the line has its UIDs.
		zapisz(a);
		assertEquals(DokumentActivity.RESULT_ZAPISANO, shadowOf(a).getResultCode());
		long docId = shadowOf(a).getResultIntent().getLongExtra("docId", 0);
		// One UID row is stored for the line, with quantity 10.0.
		assertEquals("010590123421002721SN000001 x 10.0", tekst("select u.tat_uid || ' x ' || u.ilosc from dokumenty_pozycje_uid u, dokumenty_pozycje p where u.dok_poz_id = p._id and p.dok_id = ?", docId));
	}
}
