/*
 * Checks the main menu after a sync as the PH user across four tests: where the tiles lead and
 * which warehouse code they pass on, what the tools dialog offers and opens, how a newer version
 * on the server first warns and then, after its date, locks the tiles, and how the monthly
 * user-data dialog validates the mail and sends the data. Each test starts with synced and menu;
 * results sent to the server are counted before and after, so earlier requests do not matter.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu after a sync: the tiles, the tools dialog, the version lock and the monthly user-data check. */
public class MainMenuTest extends AppTest {

	@Test
	public void tilesLeadWhereTheCodeSays() {
		synced(PH, PH_PASSWORD);
		MainActivity m = menu();
		((Spinner) m.findViewById(R.id.spinnerMagazyn)).setSelection(1); // 02 Magazyn Kraków

		m.findViewById(R.id.buttonCustomers).performClick();
		// The customers tile starts its screen for a result, so its intent is read from the
		// for-result queue; the other tiles use plain starts.
		ShadowActivity.IntentForResult klienci = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(KlienciActivity.class.getName(), klienci.intent.getComponent().getClassName());
		// Spinner position 1 is warehouse "02", and each tile passes that code on as the "magazyn"
		// extra.
		assertEquals("02", klienci.intent.getStringExtra("magazyn"));
		// Starting the customers screen from the captured intent and seeing it still open shows
		// the extras it got were enough.
		assertFalse(start(KlienciActivity.class, klienci.intent).isFinishing());

		assertTrue(m.findViewById(R.id.buttonRoutes).isEnabled()); // param 97 and the user's visits
		m.findViewById(R.id.buttonRoutes).performClick();
		Intent trasy = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(WizytyActivity.class.getName(), trasy.getComponent().getClassName());
		assertEquals("02", trasy.getStringExtra("magazyn"));

		m.findViewById(R.id.buttonCompetitorsPrices).performClick();
		Intent ceny = shadowOf(m).getNextStartedActivity();
		assertEquals(MckListaActivity.class.getName(), ceny.getComponent().getClassName());
		assertEquals("02", ceny.getStringExtra("magazyn"));

		m.findViewById(R.id.buttonDocsHistory).performClick();
		assertEquals(HistoriaDokumentowActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void toolsDialogItems() throws Exception {
		synced(PH, PH_PASSWORD);
		MainActivity m = menu();
		// A fresh tools dialog is opened for each item click, because clicking a list item in an
		// AlertDialog closes it.
		AlertDialog narzedzia = narzedzia(m);
		// a sales rep with a cash report (param 39) has the cash item
		assertEquals(Arrays.asList("Synchronizacja", "Kasa", "Konfiguracja", "Raporty", "Preferencje", "O programie", "Pomoc"),
				pozycje(narzedzia));

		// Item indexes follow the list asserted above: 2 Konfiguracja, 4 Preferencje, 6 Pomoc,
		// then 5 O programie, 3 Raporty and 1 Kasa.
		shadowOf(narzedzia(m)).clickOnItem(2);
		assertEquals(ConfigActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		shadowOf(narzedzia(m)).clickOnItem(4);
		assertEquals(PreferencjeActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		shadowOf(narzedzia(m)).clickOnItem(6);
		assertEquals(HelpActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		shadowOf(narzedzia(m)).clickOnItem(5);
		String wersja = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The about dialog must show the versionName the package manager reports, so the test
		// follows the build's version.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Wersja programu: " + wersja));
		dialog().dismiss();

		shadowOf(narzedzia(m)).clickOnItem(3);
		assertEquals(Arrays.asList("Dzisiejsza sprzedaż", "Otwarty RK", "Lista planów", "Lista akcji i celów"),
				pozycje((AlertDialog) dialog()));
		dialog().dismiss();

		shadowOf(narzedzia(m)).clickOnItem(1);
		// The cash item's dialog is waited for by its "Co robimy ?" text rather than taken as the
		// latest dialog straight away.
		waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Co robimy ?"));
		assertEquals(Arrays.asList("Wypłata", "Utwórz raport", "Ostatni raport"),
				pozycje((AlertDialog) dialog()));
	}

	private static List<String> pozycje(AlertDialog d) {
		return Arrays.stream(shadowOf(d).getItems()).map(CharSequence::toString).collect(Collectors.toList());
	}

	private AlertDialog narzedzia(MainActivity m) {
		m.findViewById(R.id.buttonTools).performClick();
		AlertDialog d = (AlertDialog) dialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("Wybierz akcję"));
		return d;
	}

	@Test
	public void outdatedVersionLocksTheTilesAfterItsDate() throws Exception {
		synced(PH, PH_PASSWORD);
		int wersja = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// the ERP offers a newer version: the update string and the date the old one stops working
		Parametry.ustaw(app, 990, "UPDATE_STR", "APK:" + (wersja + 1) + ":http://127.0.0.1:" + server().port() + "/jfm.apk");
		SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
		// 86_400_000 ms is one day, so the lock date is seven days ahead and the app should only
		// warn.
		Parametry.ustaw(app, 992, "UPDATE_DATE", yyyyMMdd.format(new Date(System.currentTimeMillis() + 7 * 86_400_000L)));

		MainActivity m = menu();
		waitFor(() -> dialog() != null);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("zostanie zablokowana dnia"));
		// While the date is ahead, the warning can still be closed and the tiles stay enabled.
		assertEquals(View.VISIBLE, ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // "Zamknij"
		assertTrue(m.findViewById(R.id.buttonCustomers).isEnabled());
		dialog().dismiss();

		// the date has passed (as a later sync would bring it)
		DatabaseHelper.getInstance(app).getDB().delete("parametry", "_id = ?", new String[]{"992"});
		// Yesterday's date puts the lock date in the past.
		Parametry.ustaw(app, 992, "UPDATE_DATE", yyyyMMdd.format(new Date(System.currentTimeMillis() - 86_400_000L)));
		// A new menu is opened so the parameters are read again with the past date.
		MainActivity zablokowane = menu();
		waitFor(() -> dialog() != null);
		AlertDialog d = (AlertDialog) dialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("Wersja programu jest nieaktualna. Aplikacja została zablokowana."));
		assertEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility()); // "Aktualizuj"
		// Once locked, the dialog offers only the update; the close button is hidden.
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // no "Zamknij"
		assertFalse(zablokowane.findViewById(R.id.buttonCustomers).isEnabled());
		assertFalse(zablokowane.findViewById(R.id.buttonRoutes).isEnabled());
		assertFalse(zablokowane.findViewById(R.id.buttonCompetitorsPrices).isEnabled());
	}

	@Test
	public void monthlyUserDataCheckSendsTheData() throws Exception {
		synced(PH, PH_PASSWORD);
		// the user's data was last confirmed in an earlier month
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ost_weryfikacja_danych", "202001").commit();
		// The number of user-data requests the server already got; later checks compare against
		// it.
		int wyslanych = server().received("user_data_snd").size();

		MainActivity m = menu();
		// A one-element array lets the lambda below store the fragment it finds, since lambdas can
		// only capture effectively final locals.
		DialogFragment[] f = new DialogFragment[1];
		waitFor(() -> (f[0] = (DialogFragment) m.getSupportFragmentManager().findFragmentByTag("daneUsr")) != null
				&& f[0].getDialog() != null && f[0].getDialog().isShowing());
		AlertDialog d = (AlertDialog) f[0].getDialog();
		EditText imie = d.findViewById(R.id.dane_usr_editText_imnaz);
		EditText tel = d.findViewById(R.id.dane_usr_editText_nr_tel);
		EditText mail = d.findViewById(R.id.dane_usr_editText_mail);
		// filled from what the server holds for the user
		assertEquals("Jan Kowalski", imie.getText().toString());
		assertEquals("600100200", tel.getText().toString());
		assertEquals("jan.kowalski@eurocash.pl", mail.getText().toString());

		// a mail outside the company's domain is refused
		mail.setText("jan.kowalski@gmail.com");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work before the error on the mail field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wprowadź poprawny email", mail.getError().toString());
		assertTrue(d.isShowing());
		// A refused mail keeps the dialog open and sends nothing to the server.
		assertEquals(wyslanych, server().received("user_data_snd").size());

		mail.setText("jan.kowalski@eurocash.pl");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
		assertEquals(wyslanych + 1, server().received("user_data_snd").size());
		String dane = ostatni("user_data_snd");
		assertTrue(dane, dane.contains("\"imie_nazwisko\":\"Jan Kowalski\""));
		assertTrue(dane, dane.contains("\"nr_tel\":\"600100200\""));
		assertTrue(dane, dane.contains("\"mail\":\"jan.kowalski@eurocash.pl\""));
		// After sending, the stored month becomes the current yyyyMM, so the check does not show
		// again in the same month.
		assertEquals(new SimpleDateFormat("yyyyMM").format(new Date()),
				PreferenceManager.getDefaultSharedPreferences(app).getString("ost_weryfikacja_danych", null));
	}
}
