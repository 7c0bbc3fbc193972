/*
 * Tests a new order for the sales rep, built with the helpers of ZamowienieTestSupport.
 * zamowienie() opens the order for a client and delivery place named as "client -> place",
 * wybierz() picks a product and opens its line dialog, zatwierdz() enters a quantity, and wroc()
 * returns to the order. The tests cover the header, lines, negotiator (tab 2) and summary (tab 3)
 * tabs, then saving, the history list, sending, and the popup offered for a sent order. Other
 * tests cover refusing to save an order with no lines, the negotiator's cap on extra discount, and
 * promotion badges on the order and on a line.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new order: built on its tabs, saved, listed, sent; the rules its line dialog and negotiator keep. */
public class ZamowienieTest extends ZamowienieTestSupport {

	@Test
	public void zamowienieZapisaneNaLiscieIWyslane() throws Exception {
		handlowiec();
		ZamowienieActivity z = zamowienie("Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		TabHost tabs = zakladki(z);
		// The header tab is the one shown first; its texts carry the client with tax id, the
		// delivery address, and the default document and payment terms.
		String naglowek = texts(tabs.getCurrentView());
		assertTrue(naglowek, naglowek.contains("Klient: Sklep Pod Lipą (526-025-02-16)\nMiejsce: Pod Lipą - filia Mokotów, ul. Puławska 40, 02-512 Warszawa\n"));
		assertTrue(naglowek, naglowek.contains("Dokument:\nFaktura\nPłatność:\nTermin\nTermin (dni):\n14\n"));

		TowarySelectActivity t = wybierz(z, "Herbata");
		// the price finder: the client's term price list (cena_t C02) of product 2004
		Dialog d = dialog();
		String linia = tekst(d);
		// The line dialog is filled with a price of 9.89 and a 0.00 discount before any quantity
		// is typed.
		assertTrue(linia, linia.contains("Cena:\nUpust (%):\n9.89\n0.00\n"));
		zatwierdz(d, "10");
		assertNull(dialog());
		wroc(z, t);
		String pozycje = texts(tabs.getCurrentView());
		// Quantity 10 at 9.89 gives the line value 98.90 zł.
		assertTrue(pozycje, pozycje.contains("Herbata czarna Liść 100 torebek\nHER004 / 5901234004046 /  \n10.00 szt\n98.90 zł\n"));

		tabs.setCurrentTab(3);
		String podsumowanie = texts(tabs.getCurrentView());
		assertTrue(podsumowanie, podsumowanie.contains("Liczba pozycji:\n1\n"));
		// The net value repeats the one line's 98.90.
		assertTrue(podsumowanie, podsumowanie.contains("Wartość netto:\n98.90\nWartość brutto:\n121.65\n"));
		z.findViewById(R.id.zamowienie_podsumowanie_id_button_zapisz).performClick();
		assertTrue(z.isFinishing());
		// Saving finishes the activity with RESULT_ZAPISANO and hands back the new order's id as
		// zam_id.
		assertEquals(ZamowienieActivity.RESULT_ZAPISANO, shadowOf(z).getResultCode());
		long idZam = shadowOf(z).getResultIntent().getLongExtra("zam_id", 0);

		// listed unsent (*)
		ListView lista = historia().getListView();
		// An unsent order is listed with a leading "*" before its number ("*id/01 z ").
		String wiersz = texts(widoczny(lista, znajdz(lista, "*" + idZam + "/01 z ")));
		assertTrue(wiersz, wiersz.contains("98.90 zł\nSklep Pod Lipą \nPod Lipą - filia Mokotów"));

		// The count is taken before the sync, so exactly one new send_order upload is expected.
		int wyslanych = server().received("send_order").size();
		synchronizuj();
		assertEquals(wyslanych + 1, server().received("send_order").size());
		String json = ostatni("send_order");
		assertTrue(json, json.contains("\"id\":" + idZam));
		assertTrue(json, json.contains("HER004"));

		// sent: no longer starred, and "Usuń" is not offered
		lista = historia().getListView();
		// The row is found without the star once sent; in the popup that opens, "Usuń" is absent.
		wiersz(lista, znajdz(lista, idZam + "/01 z "));
		assertEquals("Podgląd\nKlonuj\n", texts(shadowOf(app).getLatestPopupWindow().getContentView()));
	}

	@Test
	public void iloscZeroNieDajeZamowienia() {
		handlowiec();
		ZamowienieActivity z = zamowienie("Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		TowarySelectActivity t = wybierz(z, "Herbata");
		// Quantity 0 leaves the order with no lines, so saving it must be refused.
		zatwierdz(dialog(), "0");
		wroc(z, t);
		TabHost tabs = zakladki(z);
		assertEquals(0, ((ListView) z.findViewById(R.id.list)).getCount());
		tabs.setCurrentTab(3);
		z.findViewById(R.id.zamowienie_podsumowanie_id_button_zapisz).performClick();
		assertTrue(tekst(dialog()), tekst(dialog()).contains("To zamówienie nie ma pozycji, więc nie można go zapisać."));
		// Choosing "Poprawiam zamówienie" keeps the order screen open for editing.
		odpowiedz("Poprawiam zamówienie");
		assertFalse(z.isFinishing());
	}

	@Test
	public void upustNegocjatoraPonadLimitObciety() {
		handlowiec();
		ZamowienieActivity z = zamowienie("Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		zakladki(z).setCurrentTab(2);
		EditText upust = z.findViewById(R.id.zamowienie_negocjator_id_editText_dodatkowy_upust);
		// the cap is param 10 (3 %)
		upust.setText("5");
		z.findViewById(R.id.zamowienie_negocjator_id_btnPrzelicz).performClick();
		// Param 10 caps the extra discount at 3 %, so "5" becomes 3.00 after recalculation.
		assertEquals("3.00", upust.getText().toString());
		z.findViewById(R.id.zamowienie_negocjator_id_button_plus).performClick();
		// The plus button does not raise the discount past the cap either.
		assertEquals("3.00", upust.getText().toString());
	}

	@Test
	public void odznakaPromocjiIPromocjaNaLinii() {
		handlowiec();
		ZamowienieActivity z = zamowienie("Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		// the order's badge counts the client's active promotions (06-promocje.xml: both are his)
		BadgeView odznaka = odznaka(zakladki(z).getTabContentView());
		assertEquals(View.VISIBLE, odznaka.getVisibility());
		// The order's badge shows the count of the client's active promotions, 2, padded with
		// spaces.
		assertEquals(" 2 ", odznaka.getText().toString());
		zakladki(z).setCurrentTab(2);
		// Moving to tab 2 hides the badge.
		assertEquals(View.GONE, odznaka.getVisibility());

		// the line's badge: the one of them for this product, 2 bottles free with 24
		TowarySelectActivity t = wybierz(z, "Woda");
		Dialog d = dialog();
		BadgeView naLinii = odznaka(d.getWindow().getDecorView());
		assertEquals(" 1 ", naLinii.getText().toString());
		((EditText) d.findViewById(R.id.zamowienie_pozycja_add_id_editText_ilosc)).setText("24");
		naLinii.performClick();
		AlertDialog promocje = (AlertDialog) dialog();
		// The main looper is idled so the promotions dialog's list is laid out before its text is
		// read and its first child is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tekst(promocje).contains("Woda: 24 szt. + 2 gratis\n"));
		// The first row is the product's promotion; "Zastosuj" applies it to the line.
		promocje.getListView().performItemClick(promocje.getListView().getChildAt(0), 0, 0);
		odpowiedz("Zastosuj");
		zatwierdz(d, "24");
		wroc(z, t);
		String pozycje = texts(zakladki(z).getCurrentView());
		// 24 bottles at 2.47 each give 59.28 zł.
		assertTrue(pozycje, pozycje.contains("Woda mineralna Kryształ 1,5l\nWOD001 / 5901234001014 /  \n24.00 szt\n59.28 zł\n"));
		// The promotion adds a second line of the same product: 2 bottles at 0.00 zł.
		assertTrue(pozycje, pozycje.contains("Woda mineralna Kryształ 1,5l\nWOD001 / 5901234001014 /  \n2.00 szt\n0.00 zł\n"));
	}

	/** The badge drawn over a view of this tree. */
	private static BadgeView odznaka(View v) {
		// Depth-first search of the view tree; the first BadgeView met in pre-order is returned,
		// or null if the tree has none.
		if (v instanceof BadgeView) return (BadgeView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				BadgeView b = odznaka(((ViewGroup) v).getChildAt(i));
				if (b != null) return b;
			}
		return null;
	}
}
