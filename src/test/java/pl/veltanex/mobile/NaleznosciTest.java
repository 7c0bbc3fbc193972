/*
 * Walks from the main menu to client "Sklep Pod Lipą" and its receivables tab, then runs three
 * tests as the VAN user: a KP spread over selected invoices, printed and sent by sync; a KW over
 * the cash register refused and one within it saved; and a receipt-book number skipped with a
 * reason and sent. naleznosci() must run first, since it sets the klient and lista fields that
 * kp() and termin() use. AsyncTasks run inline (see the @Before) so each click's saving and
 * reloading is done before the next check. Amounts are read back from row texts, dialogs, toasts,
 * printer output and the JSON the test server received.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.helpers.RaportSelectHelper;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.FormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receivables tab of the client info: the list, the selection, a KP spread over it, a KW. */
public class NaleznosciTest extends AppTest {

	@Before
	public void asyncTasksOnTheTestThread() {
		// the app's AsyncTasks run where they are started, so none outlives the test's database
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Set by naleznosci(); the menu items are clicked on this activity.
	 */
	private KlientInfoActivity klient;
	private ListView lista;

	/** Main menu → Klienci (van V1) → Sklep Pod Lipą → "Info" → the "Należności" tab. */
	private void naleznosci() {
		MainActivity m = menu();
		m.findViewById(R.id.buttonCustomers).performClick();
		KlienciActivity k = start(KlienciActivity.class, shadowOf(m).getNextStartedActivityForResult().intent);
		RecyclerView klienci = k.findViewById(android.R.id.list);
		waitFor(() -> klienci.getChildCount() > 0);
		// Scrolls one position at a time and clicks the client's row whenever it is visible, until
		// the row's popup of actions appears.
		for (int p = 0; shadowOf(app).getLatestPopupWindow() == null; p++) {
			klienci.scrollToPosition(p);
			waitFor(() -> true);
			for (int i = 0; i < klienci.getChildCount(); i++)
				if (texts(klienci.getChildAt(i)).startsWith("Sklep Pod Lipą\n")) klienci.getChildAt(i).performClick();
		}
		ViewGroup akcje = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < akcje.getChildCount(); i++)
			if ("Info\n".equals(texts(akcje.getChildAt(i)))) akcje.getChildAt(i).performClick();
		// A condition that already holds, used as a pause for the checks that run before the
		// client info opens.
		waitFor(() -> true); // the unsent-documents check, then the client info
		klient = start(KlientInfoActivity.class, shadowOf(k).getNextStartedActivity());
		((TabHost) klient.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		waitFor(() -> klient.getSupportFragmentManager().findFragmentByTag("Tab 2") != null);
		NaleznosciFragment f = (NaleznosciFragment) klient.getSupportFragmentManager().findFragmentByTag("Tab 2");
		waitFor(() -> f.getListAdapter() != null);
		lista = f.getListView();
	}

	@Test
	public void kpSpreadOverSelectedInvoices() throws Exception {
		synced(VAN, VAN_PASSWORD);
		Parametry.ustaw(app, 200, "DrukarkaBT", DrukarkaBt.ADRES);
		Parametry.ustaw(app, 201, "DrukarkaTyp", "Zebra4");
		DrukarkaBt drukarka = new DrukarkaBt();
		naleznosci();

		String wiersze = texts(lista);
		assertTrue(wiersze, wiersze.contains("Dok: FV/0412/01"));
		// The second invoice was 100.00 of 480.00 settled before the test, which leaves 380.00
		// due.
		assertTrue(wiersze, wiersze.contains("Rozliczono:\n100.00 z 480.00 zł"));
		assertTrue(wiersze, wiersze.contains("Do rozliczenia (przeterm.): 1250.40 zł\nDo rozliczenia (przyszłe): 380.00 zł"));
		// the overdue invoice's due date in red, the other's not
		assertEquals(app.getColor(R.color.delikatny_czerwony), termin(0).getCurrentTextColor());
		assertTrue(app.getColor(R.color.delikatny_czerwony) != termin(1).getCurrentTextColor());

		// the overdue ones selected, then all, and their sum
		shadowOf(klient).clickMenuItem(R.id.menu_naleznosci_zaznacz_przeterminowane);
		assertTrue(lista.isItemChecked(0));
		assertFalse(lista.isItemChecked(1));
		shadowOf(klient).clickMenuItem(R.id.menu_naleznosci_zaznacz_wszystkie);
		shadowOf(klient).clickMenuItem(R.id.menu_naleznosci_podlicz_zaznaczone);
		// The two open amounts add up: 1250.40 + 380.00 = 1630.40.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Do rozliczenia: 1630.40 zł"));
		dialog().dismiss();

		// a KP of 1400 zł: the older invoice paid in full, the rest to the next
		long numer = new DokDatabaseHelper(app, false, false).getKpNumer(FormatUtil.dateToIntYear(new Date()));
		shadowOf(klient).clickMenuItem(R.id.menu_naleznosci_kp);
		AlertDialog kwota = (AlertDialog) dialog();
		EditText pole = KasaTestSupport.pole(kwota);
		// The amount field starts at the sum of the selected invoices.
		assertEquals("1630.40", pole.getText().toString());
		pole.setText("1400");
		kwota.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		AlertDialog kp = (AlertDialog) dialog();
		String tresc = texts(kp.getWindow().getDecorView());
		assertTrue(tresc, tresc.contains("Dok. KP: " + numer + " / "));
		// The 1400 is spread oldest first: 1250.40 pays the first invoice in full and 1400 -
		// 1250.40 = 149.60 goes to the next.
		assertTrue(tresc, tresc.contains("FV/0412/01 = 1250.40 zł\nFV/0588/01 = 149.60 zł"));
		assertTrue(tresc, tresc.contains("Razem: 1400.00 zł"));
		kp.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Zapisz"
		waitFor(() -> true);
		assertEquals("Zapisano KP: " + numer, ShadowToast.getTextOfLatestToast());
		wiersze = texts(lista);
		assertTrue(wiersze, wiersze.contains("Rozliczono:\n1250.40 z 1250.40 zł"));
		// The second invoice now shows 100.00 + 149.60 = 249.60 of 480.00, and 1630.40 - 1400 =
		// 230.40 stays due.
		assertTrue(wiersze, wiersze.contains("Rozliczono:\n249.60 z 480.00 zł"));
		assertTrue(wiersze, wiersze.contains("Do rozliczenia (wszystkie): 230.40 zł"));

		// offered for print: the KP reaches the printer
		AlertDialog wydruk = (AlertDialog) dialog();
		assertTrue(texts(wydruk.getWindow().getDecorView()).contains("Czy chcesz wydrukować ten dokument ?"));
		wydruk.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DrukarkaBt.czekaj();
		// The printer type set by param 201 prints in windows-1250, so the output is decoded that
		// way.
		String wydrukowane = drukarka.tekst("windows-1250");
		assertTrue(wydrukowane, wydrukowane.startsWith("! U1 BEGIN-PAGE"));
		assertTrue(wydrukowane, wydrukowane.contains(numer + " / "));
		assertTrue(wydrukowane, wydrukowane.contains("FV/0588/01"));
		assertTrue(wydrukowane, wydrukowane.contains("Słownie: tysiąc czterysta zł 00/100"));

		// sent by the sync
		int wyslanych = server().received("send_kp").size();
		// Only the sync sends the KP, so the count of send_kp requests goes up by exactly one.
		synchronizuj();
		assertEquals(wyslanych + 1, server().received("send_kp").size());
		String json = ostatni("send_kp");
		assertTrue(json, json.contains("\"numer\":" + numer + ","));
		assertTrue(json, json.contains("\"wartosc\":1400,"));
		// Each payment is sent against its receivable id: 1250.4 to id 1 and 149.6 to id 2.
		assertTrue(json, json.contains("\"nal_id\":1,\"wplata\":1250.4"));
		assertTrue(json, json.contains("\"nal_id\":2,\"wplata\":149.6"));
	}

	@Test
	public void kwOverTheRegisterIsRefused() throws Exception {
		synced(VAN, VAN_PASSWORD);
		new DrukarkaBt(); // Bluetooth on, but no printer address set (params 200/201, pref drukarka_fv_bt)
		// A stored KP of 200 puts cash in the register, so there is an amount a KW can stay
		// within.
		KasaTestSupport.zapiszKp(app, 200);
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getDB();
		double kasa = RaportSelectHelper.ilewKasie(db);
		naleznosci();

		// a cent more than the register holds
		shadowOf(klient).clickMenuItem(R.id.menu_naleznosci_kw);
		AlertDialog kwota = (AlertDialog) dialog();
		// One cent over the register's amount is enough to be refused.
		KasaTestSupport.pole(kwota).setText(FormatUtil.doubleToCash(kasa + 0.01));
		kwota.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("Nie masz tylu pieniędzy w kasie !", ShadowToast.getTextOfLatestToast());
		// After the refusal no KW dialog is open.
		assertFalse(dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Dok. KW"));

		// within it: saved, and its print, with no printer address, ends in the app's message
		long kwPrzed = DatabaseUtils.queryNumEntries(db, "kw");
		shadowOf(klient).clickMenuItem(R.id.menu_naleznosci_kw);
		kwota = (AlertDialog) dialog();
		KasaTestSupport.pole(kwota).setText("50");
		kwota.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		AlertDialog kw = (AlertDialog) dialog();
		assertTrue(texts(kw.getWindow().getDecorView()).contains("Razem: 50.00 zł"));
		kw.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Zapisz"
		waitFor(() -> true);
		assertEquals(kwPrzed + 1, DatabaseUtils.queryNumEntries(db, "kw"));
		// Saving the KW takes its 50 out of the register.
		assertEquals(kasa - 50, RaportSelectHelper.ilewKasie(db), 0.001);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Wydruk": "Tak"
		waitFor(() -> true);
		// With no printer address set, the print ends in this toast.
		assertEquals("Nie ustawiono adresu BT", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skippedReceiptBookNumberNeedsAReasonAndIsSent() throws Exception {
		synced(VAN, VAN_PASSWORD);
		// param 80: KP numbers from the receipt books (bloczki_kp: KP/A, 1-50)
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getDB();
		// Param 80 is switched on in the database directly; the cache is cleared next so the app
		// reads the new value.
		db.execSQL("update parametry set wartosc = 'Y' where _id = 80");
		Cache.getCache().clear();
		naleznosci();

		// "Pomiń nr" without a reason is refused
		AlertDialog kp = kp("100");
		// With receipt books on, the first KP takes number 1 from book KP/A.
		assertTrue(texts(kp.getWindow().getDecorView()).contains("Bloczek:  KP/A  nr:  1"));
		kp.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Pomiń nr"
		waitFor(() -> true);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("Musisz podać przyczynę !", ShadowToast.getTextOfLatestToast());
		// The refused skip leaves the table of skipped numbers empty.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "bloczki_kp_anulowane"));

		// with one, the number is skipped: the next KP takes the next one
		kp("100").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> true);
		AlertDialog przyczyna = (AlertDialog) dialog();
		KasaTestSupport.pole(przyczyna).setText("Zniszczony blankiet");
		przyczyna.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("Pominięto nr: 1 z bloczka: KP/A", ShadowToast.getTextOfLatestToast());
		kp = kp("100");
		// After number 1 is skipped, the next KP takes number 2 from the same book.
		assertTrue(texts(kp.getWindow().getDecorView()).contains("Bloczek:  KP/A  nr:  2"));
		// The KP is closed without saving, so only the skipped number is left to send.
		kp.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Zamknij"

		// the sync sends the skipped number
		int wyslanych = server().received("send_kp_ba").size();
		synchronizuj();
		assertEquals(wyslanych + 1, server().received("send_kp_ba").size());
		String json = ostatni("send_kp_ba");
		// The JSON names the skipped number and the reason given.
		assertTrue(json, json.contains("\"nr_anulowany\":1"));
		assertTrue(json, json.contains("\"przyczyna\":\"Zniszczony blankiet\""));
	}

	/** Menu "Wpłata (KP)" with this amount: the KP dialog it leads to. */
	private AlertDialog kp(String kwota) {
		shadowOf(klient).clickMenuItem(R.id.menu_naleznosci_kp);
		AlertDialog d = (AlertDialog) dialog();
		KasaTestSupport.pole(d).setText(kwota);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		return (AlertDialog) dialog();
	}

	/**
	 * The due-date view of visible row i; row indexes count only the rows on screen.
	 */
	private TextView termin(int i) {
		return lista.getChildAt(i).findViewById(R.id.naleznosci_row_id_termin);
	}
}
