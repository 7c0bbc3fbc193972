package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Margin control, from the order's menu: each rule's margin; a tapped group opens its lines. */
public class KontrolaMarzyTest extends ZamowienieTestSupport {

	@Test
	public void grupaOtwieraSwojePozycje() {
		handlowiec();
		ZamowienieActivity z = zamowienie("Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		TowarySelectActivity t = wybierz(z, "Herbata");
		zatwierdz(dialog(), "10");
		wroc(z, t);

		Menu menu = shadowOf(z).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if ("Kontrola marży".equals(menu.getItem(i).getTitle())) z.onOptionsItemSelected(menu.getItem(i));
		// the drinks rule (20-zamowienia.xml) has no lines on this order and is left out
		AlertDialog d = (AlertDialog) dialog();
		czekaj(() -> d.getListView().getChildCount() == 1);
		assertEquals("Kontrola marży\n\nMarża min. herbata\nMarża:  29.52 %   minimum:  5.00 %\n\nZamknij\n", tekst(d));

		wiersz(d.getListView(), 0);
		ListaPozycjeKontrolaMarzyActivity l = start(ListaPozycjeKontrolaMarzyActivity.class, started(z, ListaPozycjeKontrolaMarzyActivity.class));
		ListView pozycje = l.findViewById(android.R.id.list);
		czekaj(() -> pozycje.getChildCount() == 1);
		assertEquals("Herbata czarna Liść 100 torebek\nHER004 / 5901234004046 /  \n29.52 %\n", texts(pozycje));
	}
}
