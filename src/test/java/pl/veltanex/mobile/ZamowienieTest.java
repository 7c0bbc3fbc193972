package pl.veltanex.mobile;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new order (job 26): built on its tabs, saved, listed, sent; the rules its line dialog and negotiator keep. */
public class ZamowienieTest extends ZamowienieTestSupport {

	@Test
	public void zamowienieZapisaneNaLiscieIWyslane() throws Exception {
		handlowiec();
		ZamowienieActivity z = zamowienie("Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		TabHost tabs = zakladki(z);
		String naglowek = texts(tabs.getCurrentView());
		assertTrue(naglowek, naglowek.contains("Klient: Sklep Pod Lipą (526-025-02-16)\nMiejsce: Pod Lipą - filia Mokotów, ul. Puławska 40, 02-512 Warszawa\n"));
		assertTrue(naglowek, naglowek.contains("Dokument:\nFaktura\nPłatność:\nTermin\nTermin (dni):\n14\n"));

		TowarySelectActivity t = wybierz(z, "Herbata");
		// the price finder: the client's term price list (cena_t C02) of product 2004
		Dialog d = dialog();
		String linia = tekst(d);
		assertTrue(linia, linia.contains("Cena:\nUpust (%):\n9.89\n0.00\n"));
		zatwierdz("10");
		assertNull(dialog());
		wroc(z, t);
		String pozycje = texts(tabs.getCurrentView());
		assertTrue(pozycje, pozycje.contains("Herbata czarna Liść 100 torebek\nHER004 / 5901234004046 /  \n10.00 szt\n98.90 zł\n"));

		tabs.setCurrentTab(3);
		String podsumowanie = texts(tabs.getCurrentView());
		assertTrue(podsumowanie, podsumowanie.contains("Liczba pozycji:\n1\n"));
		assertTrue(podsumowanie, podsumowanie.contains("Wartość netto:\n98.90\nWartość brutto:\n121.65\n"));
		z.findViewById(R.id.zamowienie_podsumowanie_id_button_zapisz).performClick();
		assertTrue(z.isFinishing());
		assertEquals(ZamowienieActivity.RESULT_ZAPISANO, shadowOf(z).getResultCode());
		long idZam = shadowOf(z).getResultIntent().getLongExtra("zam_id", 0);

		// listed unsent (*), with its value in the footer's total
		ListView lista = historia().getListView();
		String wiersz = texts(lista.getChildAt(0));
		assertTrue(wiersz, wiersz.startsWith("*" + idZam + "/01 z "));
		assertTrue(wiersz, wiersz.contains("98.90 zł\nSklep Pod Lipą \nPod Lipą - filia Mokotów"));
		assertEquals("Łącznie:\n98.90 zł\n", texts(lista.getChildAt(1)));

		int wyslanych = server().received("send_order").size();
		synchronizuj();
		List<Path> wyslane = server().received("send_order");
		assertEquals(wyslanych + 1, wyslane.size());
		String json = new String(Files.readAllBytes(wyslane.get(wyslane.size() - 1)), "UTF-8");
		assertTrue(json, json.contains("\"id\":" + idZam));
		assertTrue(json, json.contains("HER004"));

		// sent: no longer starred, and "Usuń" is not offered
		lista = historia().getListView();
		assertTrue(texts(lista.getChildAt(0)).startsWith(idZam + "/01 z "));
		wiersz(lista, 0);
		assertEquals("Podgląd\nKlonuj\n", texts(shadowOf(app).getLatestPopupWindow().getContentView()));
	}
}
