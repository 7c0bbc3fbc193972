/*
 * Covers the van's sales document list: each test issues an invoice with faktura, opens the
 * Sprzedaż list with sprzedaz, taps the document's row with wiersz, which returns the actions it
 * offers, and then picks and answers actions. The outcomes are read back from the database with
 * liczba and tekst queries on dokumenty, dokumenty_pozycje, stan, kp and kw. For the KP payment,
 * the test also checks what sync sent.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The van's documents list (Historia dokumentów -> Sprzedaż) and the document
 * view/edit screen it opens.
 */
public class ListaDokumentowTest extends DokumentTestSupport {

	private static final String TRAFIKA = "Trafika Pod Zegarem -> Trafika - Dworzec";
	/**
	 * A retail client, used by both correction tests.
	 */
	private static final String DETAL = "Klient detaliczny VAN";

	@Test
	public void niewyslanyDokumentJestEdytowanyAWyslanyTylkoOgladany() {
		van();
		// This is the stock of product 2001 in warehouse V1 before the sale.
		double stan = liczba("select stan_mag from stan where magazyn = 'V1' and id_tow = 2001");
		long id = faktura(TRAFIKA, 2001, 5);
		double numer = liczba("select dok_numer from dokumenty where _id = ?", id);
		ListaDokumentowFragment f = sprzedaz();
		// An unsent document offers Edycja and Usuń, which disappear after sync.
		assertEquals("Edycja\nUsuń\nKorekta\nWydruk\nWpłata\n", wiersz(f, id));
		akcja("Edycja");
		DokumentViewEditActivity e = edycja(new StartedForResult(f.getActivity(), DokumentViewEditActivity.class));
		// Row 0's quantity changes from 5 to 3.
		zmien(e, 0, "3");
		zapisz(e);

		assertEquals(DokumentViewEditActivity.RESULT_ZAPISANO, shadowOf(e).getResultCode());
		// The saved document is read by the id in docId, and its number stays the same as before
		// the edit.
		long nowy = shadowOf(e).getResultIntent().getLongExtra("docId", 0);
		assertEquals(3, liczba("select sum(ilosc) from dokumenty_pozycje where dok_id = ?", nowy), 0);
		assertEquals(numer, liczba("select dok_numer from dokumenty where _id = ?", nowy), 0);
		// The stock shows only the 3 now on the document.
		assertEquals(stan - 3, liczba("select stan_mag from stan where magazyn = 'V1' and id_tow = 2001"), 0.001);

		// once sent, the document is only shown
		synchronizuj();
		// The list is opened again so that the rows reflect the state after sync.
		f = sprzedaz();
		assertEquals("Podgląd\nKorekta\nWydruk\nWpłata\n", wiersz(f, nowy));
	}

	@Test
	public void korektaCalosciowaIWyplataKw() {
		van();
		long id = faktura(DETAL, 2001, 4);
		// The gross value is rounded to two decimals so that it can be compared with the
		// correction's value.
		double brutto = liczba("select round(wart_zl + wart_vat, 2) from dokumenty where _id = ?", id);
		ListaDokumentowFragment f = sprzedaz();
		wiersz(f, id);
		akcja("Korekta");
		odpowiedz("Całościowa");
		odpowiedz("Nie"); // print

		// The correction links back to its invoice through kor_dok_id.
		long kor = (long) liczba("select _id from dokumenty where kor_dok_id = ?", id);
		assertEquals("K", tekst("select dok from dokumenty where _id = ?", kor));
		// A full correction negates every quantity, so 4 sold gives -4.
		assertEquals(-4, liczba("select sum(ilosc) from dokumenty_pozycje where dok_id = ?", kor), 0);
		assertEquals(-brutto, liczba("select round(wart_zl + wart_vat, 2) from dokumenty where _id = ?", kor), 0.001);

		assertEquals("Podgląd\nWypłata\nWydruk\nUsuń\n", wiersz(f, kor));
		akcja("Wypłata");
		// The total in the dialog is formatted with a dot and two decimals.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Razem: " + String.format(java.util.Locale.US, "%.2f", brutto) + " zł"));
		odpowiedz("Zapisz");
		odpowiedz("Nie"); // print
		// The KW payout is tagged with "KOR:" followed by the invoice's id, not the correction's
		// id.
		assertEquals(brutto, liczba("select wartosc from kw where dodatki = ?", "KOR:" + id), 0.001);

		// a second payout for the same correction is refused
		wiersz(f, kor);
		akcja("Wypłata");
		assertEquals("Już wypłacono gotówkę.", ShadowToast.getTextOfLatestToast());
		// The refused payout adds no second KW.
		assertEquals(1, liczba("select count(*) from kw where dodatki = ?", "KOR:" + id), 0);
	}

	@Test
	public void korektaCzesciowaOtwieraZerowaKorekteDoEdycji() {
		van();
		double stan = liczba("select stan_mag from stan where magazyn = 'V1' and id_tow = 2001");
		long id = faktura(DETAL, 2001, 4);
		ListaDokumentowFragment f = sprzedaz();
		wiersz(f, id);
		akcja("Korekta");
		odpowiedz("Częściowa");

		long kor = (long) liczba("select _id from dokumenty where kor_dok_id = ?", id);
		// A partial correction is created with zero quantities and opened for editing.
		assertEquals(0, liczba("select sum(ilosc) from dokumenty_pozycje where dok_id = ?", kor), 0);
		StartedForResult edycja = new StartedForResult(f.getActivity(), DokumentViewEditActivity.class);
		assertEquals(kor, edycja.intent.getLongExtra("id_dok", 0));
		DokumentViewEditActivity e = edycja(edycja);
		zmien(e, 0, "-1");
		zapisz(e);
		assertEquals(DokumentViewEditActivity.RESULT_ZAPISANO, shadowOf(e).getResultCode());
		// Handing the result back to the list lets it act on the save.
		edycja.oddaj(DokumentViewEditActivity.RESULT_ZAPISANO, shadowOf(e).getResultIntent());

		long nowa = shadowOf(e).getResultIntent().getLongExtra("docId", 0);
		assertEquals("K", tekst("select dok from dokumenty where _id = ?", nowa));
		assertEquals(id, liczba("select kor_dok_id from dokumenty where _id = ?", nowa), 0);
		assertEquals(-1, liczba("select sum(ilosc) from dokumenty_pozycje where dok_id = ?", nowa), 0);
		// With 4 sold and 1 returned, the stock ends 3 lower than before the sale.
		assertEquals(stan - 3, liczba("select stan_mag from stan where magazyn = 'V1' and id_tow = 2001"), 0.001);
	}

	@Test
	public void wplataKpDoFakturyTerminowej() throws Exception {
		van();
		long id = faktura(TRAFIKA, 2001, 5);
		double brutto = liczba("select round(wart_zl + wart_vat, 2) from dokumenty where _id = ?", id);
		ListaDokumentowFragment f = sprzedaz();

		// more than the invoice is refused
		wiersz(f, id);
		akcja("Wpłata");
		// An amount of brutto + 1 is one złoty over the invoice's value.
		kwota(String.valueOf(brutto + 1));
		assertEquals("Wpłata nie może przekroczyć wartości dokumentu.", ShadowToast.getTextOfLatestToast());

		wiersz(f, id);
		akcja("Wpłata");
		kwota("10");
		String kp = texts(dialog().getWindow().getDecorView());
		// The KP text names the invoice as F/number/V1.
		assertTrue(kp, kp.contains("F/" + (long) liczba("select dok_numer from dokumenty where _id = ?", id) + "/V1  = 10.00 zł"));
		odpowiedz("Zapisz");
		// The KP is linked to its invoice by "FVuID:" followed by the invoice id.
		assertEquals(10, liczba("select wartosc from kp where komentarz = ?", "FVuID:" + id), 0.001);
		assertEquals(1, liczba("select wydruk from dokumenty where _id = ?", id), 0);

		synchronizuj();
		boolean wyslane = false;
		// Every send_kp body received is searched, since more than one may arrive.
		for (Path p : server().received("send_kp"))
			wyslane |= new String(Files.readAllBytes(p), StandardCharsets.UTF_8).contains("\"komentarz\":\"FVuID:" + id + "\"");
		assertTrue(wyslane);
	}

	/** Types the amount in the "Wystawianie KP" dialog and confirms. */
	private void kwota(String kwota) {
		AlertDialog d = (AlertDialog) dialog();
		findEdit(d.getWindow().getDecorView()).setText(kwota);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private static EditText findEdit(android.view.View v) {
		// This is a depth-first search for the first EditText among the dialog's views, and it
		// returns null when there is none.
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}
}
