/*
 * Runs the van driver's cash register flows through the main menu. kasa() opens Narzędzia → Kasa,
 * skips the unsent-documents prompt and picks a named item, leaving the menu activity in the main
 * field for the tests. One test counts the register note by note before a payout (KW) is saved.
 * The other saves a day of documents, checks the new cash report's totals and preview, then saves
 * and prints it on a Bluetooth printer set by params 200/201.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.RaportSelectHelper;
import pl.veltanex.mobile.tools.FormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Narzędzia → Kasa of the van driver: the payout with a cash count, a new cash report, its preview and print. */
public class KasaTest extends AppTest {

	@Before
	public void asyncTasksOnTheTestThread() {
		// the app's AsyncTasks run where they are started, so none outlives the test's database
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Set by kasa(); the tests read its fragment manager and its next started activity.
	 */
	private MainActivity main;

	/**
	 * Main menu → Narzędzia → Kasa → the cash dialog's item; the unsent-documents check (param
	 * 104, at the start and before Kasa) is skipped with "Pomiń".
	 */
	private void kasa(String akcja) {
		main = menu();
		pominSync();
		main.findViewById(R.id.buttonTools).performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(1); // "Kasa"
		waitFor(() -> true);
		pominSync();
		// The unsent-documents prompt can come up again after Kasa, so the wait lasts until the
		// cash dialog actually lists the wanted item.
		waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(akcja));
		AlertDialog co = (AlertDialog) dialog();
		// Items are chosen by label, not position, so a change in the list's order does not pick
		// the wrong action.
		for (int i = 0; i < co.getListView().getCount(); i++)
			if (akcja.equals(co.getListView().getItemAtPosition(i).toString())) shadowOf(co).clickOnItem(i);
		waitFor(() -> true);
	}

	@Test
	public void cashCountMustMatchTheRegisterBeforeItsKw() {
		synced(VAN, VAN_PASSWORD); // param 49: the payout asks for a cash count
		KasaTestSupport.zapiszKp(app, 123.45);
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getDB();
		// The register's balance after the synced history and the KP above; the dialog and the KW
		// must match it.
		double wKasie = RaportSelectHelper.ilewKasie(db);

		kasa("Wypłata");
		DialogFragment got = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("got");
		AlertDialog d = (AlertDialog) got.getDialog();
		assertEquals("Kasa:  " + FormatUtil.doubleToCash(wKasie) + " zł", ((TextView) d.findViewById(R.id.zest_got_kasa)).getText().toString());

		// a count short of the register is refused, the dialog stays
		((EditText) d.findViewById(R.id.zest_got_editText_100zl)).setText("1");
		// Lets the dialog's pending main-looper work run so the Suma line reflects the one 100 zł
		// note.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Suma: 100.00 zł", ((TextView) d.findViewById(R.id.zest_got_suma)).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Wprowadzona kwota nie jest zgodna ze stanem kasy. Przelicz pieniądze ponownie!", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		// the register counted note by note: the KW of all of it, with the count attached
		int[] sztuk = rozmien(wKasie);
		// Same order as rozmien's denominations, so sztuk[i] goes into pola[i].
		int[] pola = {R.id.zest_got_editText_500zl, R.id.zest_got_editText_200zl, R.id.zest_got_editText_100zl, R.id.zest_got_editText_50zl,
				R.id.zest_got_editText_20zl, R.id.zest_got_editText_10zl, R.id.zest_got_editText_5zl, R.id.zest_got_editText_2zl,
				R.id.zest_got_editText_1zl, R.id.zest_got_editText_50gr, R.id.zest_got_editText_20gr, R.id.zest_got_editText_10gr,
				R.id.zest_got_editText_5gr, R.id.zest_got_editText_2gr, R.id.zest_got_editText_1gr};
		for (int i = 0; i < pola.length; i++)
			((EditText) d.findViewById(pola[i])).setText(sztuk[i] == 0 ? "" : "" + sztuk[i]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// a count changed right before the tap is checked as it stands, not as last summed
		EditText grosze = d.findViewById(R.id.zest_got_editText_1gr);
		// One grosz too many, typed with no idle after it, so the check has to read the field as
		// it stands.
		grosze.setText("" + (sztuk[14] + 1));
		// Cleared so the asserted toast comes from this tap and not the earlier refusal.
		ShadowToast.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Wprowadzona kwota nie jest zgodna ze stanem kasy. Przelicz pieniądze ponownie!", ShadowToast.getTextOfLatestToast());
		// Restored and idled so the count equals the register again.
		grosze.setText(sztuk[14] == 0 ? "" : "" + sztuk[14]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		AlertDialog kw = (AlertDialog) dialog();
		String tresc = texts(kw.getWindow().getDecorView());
		assertTrue(tresc, tresc.contains("Dok. KW: "));
		assertTrue(tresc, tresc.contains("Klient: Klient detaliczny VAN"));
		assertTrue(tresc, tresc.contains("Razem: " + FormatUtil.doubleToCash(wKasie) + " zł"));
		kw.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Zapisz"
		waitFor(() -> true);
		// Paying out the whole count leaves the register at zero.
		assertEquals(0, RaportSelectHelper.ilewKasie(db), 0.001);
		try (Cursor c = db.rawQuery("select dodatki, id_kli from kw order by czas desc", null)) {
			assertTrue(c.moveToFirst());
			// in the order of the dialog's fields: 200 zł ... 1 gr, then 500 zł
			StringBuilder dodatki = new StringBuilder();
			// i % 15 runs over indices 1 to 14, then 0, so 500 zł comes last; for 123.45 this
			// yields 0;1;0;1;0;0;1;1;0;2;0;1;0;0;0;.
			for (int i = 1; i <= 15; i++) dodatki.append(sztuk[i % 15]).append(';');
			assertEquals(dodatki.toString(), c.getString(0));
			assertEquals(1005, c.getLong(1)); // param 216
		}
	}

	/**
	 * The document's number, used to build its label in the report preview.
	 */
	private static long numer(SQLiteDatabase db, long idDok) {
		return DokumentSelectHelper.getDokument(db, idDok).getDokNumer();
	}

	/**
	 * Presses the negative button only if the unsent-documents prompt is the dialog showing; any
	 * other dialog is left alone.
	 */
	private static void pominSync() {
		if (dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Niewysłane dokumenty !")) {
			((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(() -> true);
		}
	}

	/** The fewest notes and coins for the amount, 500 zł first. */
	private static int[] rozmien(double kwota) {
		// Denominations in grosze, from 500 zł down to 1 gr.
		int[] nominaly = {50000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1};
		int[] sztuk = new int[15];
		// Rounding rather than truncating, so a double just below a whole number of grosze still
		// counts it. For 123.45 the loop gives 1 × 100 zł, 1 × 20, 1 × 2, 1 × 1, 2 × 20 gr and 1 ×
		// 5 gr.
		long gr = Math.round(kwota * 100);
		for (int i = 0; i < 15; i++) {
			sztuk[i] = (int) (gr / nominaly[i]);
			gr %= nominaly[i];
		}
		return sztuk;
	}

	@Test
	public void newCashReportCoversTheDayAndPrints() throws Exception {
		synced(VAN, VAN_PASSWORD);
		// Points the regular Bluetooth printer at the shadow socket, so what the report print
		// sends can be read back.
		Parametry.ustaw(app, 200, "DrukarkaBT", DrukarkaBt.ADRES);
		Parametry.ustaw(app, 201, "DrukarkaTyp", "MF4Te");
		DrukarkaBt drukarka = new DrukarkaBt();
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getDB();
		double przed = RaportSelectHelper.ilewKasie(db); // what the synced history holds
		// the day: a cash receipt (55.26), a KP (123.45), a KW (20.00), and an invoice on credit, which is no cash
		long paragon = KasaTestSupport.zapiszDokument(app, "P", 0, 0);
		// A 14-day term sets payment P rather than cash G, so this invoice stays out of the
		// register.
		long faktura = KasaTestSupport.zapiszDokument(app, "F", 14, 0);
		Kp kp = KasaTestSupport.zapiszKp(app, 123.45);
		DokDatabaseHelper dbh = new DokDatabaseHelper(app, true, false);
		Kw kw = new Kw();
		// The KW is numbered and dated in the KP's year, as the app numbers them per year.
		kw.setNumer(dbh.getKwNumer(kp.getRok()));
		kw.setRok(kp.getRok());
		kw.setData(kp.getData());
		kw.setCzas(System.currentTimeMillis());
		kw.setIdKli(1001);
		kw.setKlientLabel(KasaTestSupport.KLIENT);
		kw.setWartosc(20);
		kw.setDodatki(" ");
		kw.setTytul("Zwrot kaucji");
		dbh.saveKw(kw, false);
		dbh.release();
		// The new report starts from where the last saved report ended.
		double stPocz = RaportSelectHelper.getLastRaport(db).getStKonc();
		double wKasie = RaportSelectHelper.ilewKasie(db);

		kasa("Utwórz raport");
		AlertDialog rk = (AlertDialog) dialog();
		String tresc = texts(rk.getWindow().getDecorView());
		assertTrue(tresc, tresc.contains("Stan początkowy: " + FormatUtil.doubleToCash(stPocz) + " zł"));
		assertTrue(tresc, tresc.contains("Wartość wypłat: 20.00 zł"));
		assertTrue(tresc, tresc.contains("Stan końcowy: " + FormatUtil.doubleToCash(wKasie) + " zł"));
		// The cash receipt and the KP add to the synced balance and the KW subtracts; the credit
		// invoice adds nothing.
		assertEquals(przed + 55.26 + 123.45 - 20, wKasie, 0.001);
		// Payments in equal the end state minus the start state, plus the 20.00 paid out.
		assertTrue(tresc, tresc.contains("Wartość wpłat: " + FormatUtil.doubleToCash(wKasie - stPocz + 20) + " zł"));

		// its preview lists the receipt, the KP and the KW, not the invoice
		rk.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Podgląd"
		waitFor(() -> true);
		// The preview is started for the result, so it is built here from the captured intent.
		Intent podglad = shadowOf(main).getNextStartedActivity();
		PodgladRkActivity p = start(PodgladRkActivity.class, podglad);
		String html = shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<td>P/" + numer(db, paragon) + "/V1</td><td style=\"text-align: right;\">55.26</td>"));
		assertFalse(html, html.contains("F/" + numer(db, faktura) + "/V1"));
		assertTrue(html, html.contains("123.45"));
		assertTrue(html, html.contains("20.00"));

		// saved, then printed as the last report
		kasa("Utwórz raport");
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Zapisz"
		waitFor(() -> true);
		// The newest report row holds the start and end states the dialog showed.
		try (Cursor c = db.rawQuery("select st_pocz, st_konc from raport_kasowy order by _id desc", null)) {
			assertTrue(c.moveToFirst());
			assertEquals(stPocz, c.getDouble(0), 0.001);
			assertEquals(wKasie, c.getDouble(1), 0.001);
		}
		AlertDialog wydruk = (AlertDialog) dialog();
		assertTrue(texts(wydruk.getWindow().getDecorView()).contains("Czy wydrukować raport ?"));
		wydruk.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		AlertDialog ostatni = (AlertDialog) dialog();
		assertTrue(texts(ostatni.getWindow().getDecorView()).contains("Stan końcowy: " + FormatUtil.doubleToCash(wKasie) + " zł"));
		ostatni.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Drukuj"
		DrukarkaBt.czekaj();
		// The printer's bytes are read as code page 852, in which the app sends Polish text to it.
		String tekst = new String(drukarka.odbierz(), "IBM852");
		assertTrue(tekst, tekst.contains("123.45"));
		assertTrue(tekst, tekst.contains("55.26"));
	}
}
