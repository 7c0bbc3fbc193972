package pl.veltanex.mobile;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders list of the document history and an order's view/edit screen. */
public class ListaZamowienTest extends ZamowienieTestSupport {

	@Test
	public void edycjaKlonowanieIUsuniecie() {
		handlowiec();
		long id = zapisane("Sklep Pod Lipą -> Pod Lipą - filia Mokotów", "Herbata", "10");

		// Edycja: the line's quantity changed on the view/edit screen, saved under the same number
		ListaZamowienFragment f = historia();
		String numer = "*" + id + "/01 z ";
		wiersz(f.getListView(), znajdz(f.getListView(), numer));
		assertEquals("Edycja\nUsuń\nKlonuj\n", texts(shadowOf(app).getLatestPopupWindow().getContentView()));
		akcja("Edycja");
		ZamowienieViewEditActivity e = start(ZamowienieViewEditActivity.class, started(f.getActivity(), ZamowienieViewEditActivity.class));
		zakladki(e).setCurrentTab(1);
		wiersz(e.findViewById(R.id.list), 0);
		akcja("Zmień");
		assertTrue(tekst(dialog()).contains("Ilość:\n-\n10.00\n+\n"));
		zatwierdz(dialog(), "12");
		zakladki(e).setCurrentTab(3);
		e.findViewById(R.id.zamowienie_podsumowanie_id_button_zapisz).performClick();
		assertTrue(e.isFinishing());
		f = historia();
		ListView lista = f.getListView();
		int n = znajdz(lista, numer);
		assertTrue(texts(widoczny(lista, n)).contains("118.68 zł\n"));

		// Klonuj: a new order for the same client and place with the same lines
		wiersz(lista, n);
		akcja("Klonuj");
		ZamowienieActivity klon = start(ZamowienieActivity.class, started(f.getActivity(), ZamowienieActivity.class));
		assertTrue(texts(klon.getWindow().getDecorView()).contains("Miejsce: Pod Lipą - filia Mokotów"));
		bezWindykacji();
		zakladki(klon).setCurrentTab(1);
		ListView pozycje = klon.findViewById(R.id.list);
		czekaj(() -> pozycje.getChildCount() == 1);
		assertTrue(texts(pozycje).contains("Herbata czarna Liść 100 torebek\nHER004 / 5901234004046 /  \n12.00 szt\n118.68 zł\n"));

		// Usuń: asked, then gone from the list and its total
		double razem = razem(lista);
		int wierszy = lista.getCount();
		wiersz(lista, n);
		akcja("Usuń");
		assertTrue(tekst(dialog()).contains("Czy na pewno usunać zamówienie nr: " + id + " ?"));
		odpowiedz("Tak");
		czekaj(() -> lista.getCount() == wierszy - 1);
		assertEquals(-1, znajdz(lista, numer));
		assertEquals(razem - 118.68, razem(lista), 0.001);
	}

	/** The footer's total of the listed orders. */
	private static double razem(ListView lista) {
		String stopka = texts(widoczny(lista, lista.getCount() - 1));
		assertTrue(stopka, stopka.startsWith("Łącznie:\n"));
		return Double.parseDouble(stopka.replaceAll("[^0-9.]", ""));
	}
}
