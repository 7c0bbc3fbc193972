package pl.veltanex.mobile;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tapping a row of the new-clients list opens its quick actions; tapping one runs it. */
public class QuickActionTest extends AppTest {

	@Test
	public void deleteActionRemovesTheClient() {
		// a client entered on the device, stored as KlientNowyActivity stores it
		DatabaseHelper.getInstance(app).getDB().execSQL(
				"insert into klient_nowy(nazwa, ulica, pna, miasto, nip) values (?,?,?,?,?)",
				new Object[]{"Sklep Pod Lipą", "Polna 1", "00-001", "Warszawa", "5250001009"});
		KlienciNowiActivity a = start(KlienciNowiActivity.class, null);
		ListView lista = a.getListView();
		waitFor(() -> lista.getChildCount() == 1);

		lista.performItemClick(lista.getChildAt(0), 0, lista.getItemIdAtPosition(0));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup akcje = (ViewGroup) popup.getContentView();
		assertEquals("Edycja\nUsuń\n", texts(akcje));
		akcje.getChildAt(1).performClick();

		assertFalse(popup.isShowing());
		waitFor(() -> lista.getAdapter().getCount() == 0);
	}
}
