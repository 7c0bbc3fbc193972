package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Kp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The KP/KW tab of the document history: a KP cancelled, and a reprint. */
public class ListaKpTest extends AppTest {

	@Before
	public void asyncTasksOnTheTestThread() {
		// the app's AsyncTasks run where they are started, so none outlives the test's database
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void kpIsCancelledFromHistory() throws Exception {
		synced(VAN, VAN_PASSWORD);
		// Param 200 points the app at the address the DrukarkaBt test printer listens on, and
		// param 201 picks the printer type that decides the print encoding read back at the end.
		Parametry.ustaw(app, 200, "DrukarkaBT", DrukarkaBt.ADRES);
		Parametry.ustaw(app, 201, "DrukarkaTyp", "OKI3320");
		DrukarkaBt drukarka = new DrukarkaBt();
		Kp kp = KasaTestSupport.zapiszKp(app, 150);

		// main menu -> Historia dokumentów -> the "Kasa" tab
		MainActivity m = menu();
		m.findViewById(R.id.buttonDocsHistory).performClick();
		HistoriaDokumentowActivity h = start(HistoriaDokumentowActivity.class, shadowOf(m).getNextStartedActivity());
		TabLayout zakladki = h.findViewById(R.id.tab_layout);
		// The tab's label is checked before it is selected, so a reordering of the tabs fails here
		// rather than later with a wrong fragment.
		assertEquals("Kasa", zakladki.getTabAt(3).getText().toString());
		zakladki.getTabAt(3).select();
		// The fragment is looked up by tag "f3" and the test waits for both the fragment and its
		// list adapter, because the rows are read from the adapter straight after.
		waitFor(() -> h.getSupportFragmentManager().findFragmentByTag("f3") != null
				&& ((ListaKpFragment) h.getSupportFragmentManager().findFragmentByTag("f3")).getListAdapter() != null);
		ListaKpFragment f = (ListaKpFragment) h.getSupportFragmentManager().findFragmentByTag("f3");
		ListView lista = f.getListView();
		// The day's total is a view inside the list; its text ends in " zł", which is stripped
		// before parsing so the value can be compared after the cancellation.
		TextView lacznie = lista.findViewById(R.id.plan_row_id_wartosc);
		double przed = Double.parseDouble(lacznie.getText().toString().replace(" zł", ""));
		int wiersz = wiersz(lista, kp.getNumer());
		// The row count before cancelling; the reversal shows up as exactly one extra row (wierszy
		// + 1).
		int wierszy = lista.getAdapter().getCount();

		// the KP's dialog: "Anuluj KP", with a reason
		lista.performItemClick(lista.getChildAt(wiersz), wiersz, lista.getItemIdAtPosition(wiersz));
		// A condition that already holds, used as a pause between the click and reading the dialog
		// it opens.
		waitFor(() -> true);
		AlertDialog d = (AlertDialog) dialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("FV/0412/01 = 150.00 zł"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		AlertDialog przyczyna = (AlertDialog) dialog();
		KasaTestSupport.pole(przyczyna).setText("Pomyłka w kwocie");
		przyczyna.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lista.getAdapter().getCount() == wierszy + 1);
		// The reversal takes the number right after the cancelled KP, so for a KP numbered 5 the
		// toast must name 6.
		long numer = kp.getNumer() + 1;
		assertEquals("Zapisano KP-: " + numer, ShadowToast.getTextOfLatestToast());

		// a new KP reverses it: numbered, negative, naming the one it cancels; the day's total drops
		try (Cursor c = DatabaseHelper.getInstance(app).getDB().rawQuery(
				"select wartosc, anulowane, komentarz from kp where numer = ? and rok = ?", new String[]{"" + numer, "" + kp.getRok()})) {
			assertTrue(c.moveToFirst());
			assertEquals(-150, c.getDouble(0), 0.001);
			// The anulowane column of the new row holds text naming the cancelled document, for
			// example "KP 5/2024", rather than a flag.
			assertEquals("KP " + kp.getNumer() + "/" + kp.getRok(), c.getString(1));
			assertEquals("Pomyłka w kwocie", c.getString(2));
		}
		// The total must drop by exactly the cancelled 150, within 0.001.
		assertEquals(przed - 150, Double.parseDouble(lacznie.getText().toString().replace(" zł", "")), 0.001);

		// cancelled once only
		lista.performItemClick(lista.getChildAt(wiersz(lista, kp.getNumer())), wiersz(lista, kp.getNumer()), 0);
		waitFor(() -> true);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// Going through the same two dialogs on an already cancelled KP ends in this toast instead
		// of a second reversal.
		assertEquals("To KP już zostało anulowane !", ShadowToast.getTextOfLatestToast());

		// reprint of the reversal
		int w = wiersz(lista, numer);
		lista.performItemClick(lista.getChildAt(w), w, lista.getItemIdAtPosition(w));
		waitFor(() -> true);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Drukuj"
		DrukarkaBt.czekaj();
		String wydruk = new String(drukarka.odbierz(), "IBM852");
		assertTrue(wydruk, wydruk.contains(numer + " / " + kp.getRok()));
		assertTrue(wydruk, wydruk.contains("-150.00"));
	}

	/** The list position of the KP with this number. */
	private static int wiersz(ListView lista, long numer) {
		// Scans every adapter item; only Cursor items whose column 6 is "KP" and whose column 2
		// equals the number match, so KW rows and other items are skipped.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			Object o = lista.getAdapter().getItem(i);
			if (o instanceof Cursor && "KP".equals(((Cursor) o).getString(6)) && ((Cursor) o).getLong(2) == numer) return i;
		}
		// No matching row fails the test with the number that was looked for.
		throw new AssertionError("no KP " + numer);
	}
}
