package pl.veltanex.mobile;

import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * External orders: fetched from the server (get_extorder) on the history's "Zamówienia
 * inne" tab, previewed; the user's own sent order comes back among them and leads to it ("Moje").
 */
public class ExtOrderTest extends ZamowienieTestSupport {

	@Test
	public void pobraneIPodgladniete() {
		handlowiec();
		long id = zapisane("Sklep Pod Lipą -> Pod Lipą - filia Mokotów", "Herbata", "10");
		synchronizuj();

		HistoriaDokumentowActivity h = historiaDokumentow();
		((ViewPager2) h.findViewById(R.id.pager)).setCurrentItem(1);
		ListaExtOrderFragment f = fragment(h, ListaExtOrderFragment.class);
		ListView lista = f.getListView();
		assertEquals(1, lista.getCount()); // just the total
		f.getView().findViewById(R.id.lista_zamowien_id_button_refresh).performClick();
		czekaj(() -> lista.getCount() > 3);
		int wlasne = znajdz(lista, "ZAM/" + id + " z ");
		String wiersz = texts(widoczny(lista, wlasne));
		assertTrue(wiersz, wiersz.contains("Źródło: JFox-Mobile, zam. źródłowe: " + id + "/01\n"));

		// Podgląd of the shop's order of another client: read-only tabs, no negotiator
		wiersz(lista, znajdz(lista, "B2B/601 z "));
		assertEquals("Podgląd\n", texts(shadowOf(app).getLatestPopupWindow().getContentView()));
		akcja("Podgląd");
		ExtOrderViewActivity e = start(ExtOrderViewActivity.class, started(h, ExtOrderViewActivity.class));
		String naglowek = texts(e.getWindow().getDecorView());
		assertTrue(naglowek, naglowek.startsWith("Nagłówek\nPozycje\nPodsumowanie\nDelikatesy Smakosz\nSmakosz Kazimierz\nŹródło: eurocash.pl\n"));
		zakladki(e).setCurrentTab(1);
		ListView linie = e.findViewById(R.id.list);
		czekaj(() -> linie.getChildCount() == 2);
		String pozycje = texts(zakladki(e).getCurrentView());
		assertTrue(pozycje, pozycje.contains("Herbata czarna Liść 100 torebek\nHER004 / 5901234004046 /  \n6.00 szt\n59.94 zł\n"));
		assertTrue(pozycje, pozycje.contains("Kawa mielona Poranna 250g\nKAW003 / 5901234003032 /  \n6.00 szt\n89.94 zł\n"));
		zakladki(e).setCurrentTab(2);
		String suma = texts(zakladki(e).getCurrentView());
		assertTrue(suma, suma.contains("Wartość netto:\n149.88\nWartość brutto:\n184.35\n"));

		// Moje: the local order the external one was made from
		wiersz(lista, wlasne);
		akcja("Moje");
		ZamowienieViewEditActivity moje = start(ZamowienieViewEditActivity.class, started(h, ZamowienieViewEditActivity.class));
		assertEquals(id, moje.getIntent().getLongExtra("id_zam", 0));
		assertTrue(texts(moje.getWindow().getDecorView()).contains("Miejsce: Pod Lipą - filia Mokotów"));
	}
}
