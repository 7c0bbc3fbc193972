package pl.veltanex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.annotation.Config;

import java.time.Duration;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the van document tests share: the van driver's way from the start screen to a new sales
 * document (V1 -> Klienci -> a client -> "Zakup"), adding lines through the product picker and
 * saving.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
abstract class DokumentTestSupport extends AppTest {

	protected KlienciActivity klienci;
	/** The intent KlienciActivity built for the document screen. */
	protected Intent dokIntent;

	/** The van driver after his first sync, visits off (a visit would have to be open before a sale). */
	protected void van() {
		synced(VAN, VAN_PASSWORD);
		Parametry.ustaw(app, 97, "WIZYTY", "N");
	}

	/** Forgets the screens opened so far (Robolectric keeps them in two queues). */
	protected static void zapomnijOtwarte(Activity a) {
		while (shadowOf(a).getNextStartedActivityForResult() != null) ;
		while (shadowOf(a).getNextStartedActivity() != null) ;
	}

	protected static android.database.sqlite.SQLiteDatabase db() {
		return DatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getDB();
	}

	/** The start screen on the van warehouse, then its clients. */
	protected KlienciActivity klienciVana() {
		MainActivity m = menu();
		// the sync opened the messages screen (server messages); the user has read them
		zapomnijOtwarte(m);
		Spinner magazyny = m.findViewById(R.id.spinnerMagazyn);
		assertEquals("V1", ((Cursor) magazyny.getSelectedItem()).getString(1));
		m.findViewById(R.id.buttonCustomers).performClick();
		klienci = start(KlienciActivity.class, shadowOf(m).getNextStartedActivityForResult().intent);
		return klienci;
	}

	/** Taps the client's row (its first line, e.g. "Klient detaliczny VAN") and its action "Zakup". */
	protected DokumentActivity nowyDokument(String klient) {
		if (klienci == null) klienciVana();
		RecyclerView lista = klienci.findViewById(android.R.id.list);
		waitFor(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
		lista.measure(0, 0);
		lista.layout(0, 0, 480, 8000);
		View wiersz = null;
		for (int i = 0; i < lista.getChildCount(); i++)
			if (texts(lista.getChildAt(i)).startsWith(klient + "\n")) wiersz = lista.getChildAt(i);
		assertNotNull(klient, wiersz);
		wiersz.performClick();
		ViewGroup akcje = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("Zakup", ((android.widget.TextView) akcje.getChildAt(0)).getText().toString());
		akcje.getChildAt(0).performClick();
		dokIntent = new StartedForResult(klienci, DokumentActivity.class).intent;
		DokumentActivity a = start(DokumentActivity.class, dokIntent);
		return a;
	}

	/**
	 * Pozycje: the empty tab opens the picker on its first listing (Impulsy, nothing here), which
	 * the user leaves; then "Wszystkie towary" and "Dodaj".
	 */
	protected TowarySelectActivity dodaj(DokumentActivity a) {
		TabHost th = a.findViewById(android.R.id.tabhost);
		if (th.getCurrentTab() != 1) {
			th.setCurrentTab(1);
			new StartedForResult(a, TowarySelectActivity.class).oddaj(Activity.RESULT_CANCELED, null);
			Spinner listingi = a.findViewById(R.id.dokument_pozycje_id_spinnerListingi);
			waitFor(() -> listingi.getCount() > 0);
			listingi.setSelection(listingi.getCount() - 1);
			waitFor(() -> true);
		}
		a.findViewById(R.id.dokument_pozycje_id_button_dodaj_pozycje).performClick();
		StartedForResult r = new StartedForResult(a, TowarySelectActivity.class);
		TowarySelectActivity t = start(TowarySelectActivity.class, r.intent);
		picker = r;
		ListView lv = t.findViewById(android.R.id.list);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
		});
		return t;
	}

	private StartedForResult picker;

	/** Taps the product in the picker; in its line dialog types the quantity and confirms. */
	protected void towar(TowarySelectActivity t, long idTow, String ilosc) {
		ListView lv = t.findViewById(android.R.id.list);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 8000);
		int poz = -1;
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemIdAtPosition(i) == idTow) poz = i;
		lv.performItemClick(lv.getChildAt(poz), poz, idTow);
		waitFor(() -> true);
		android.app.Dialog d = dialog();
		assertNotNull("line dialog", d);
		((EditText) d.findViewById(R.id.zamowienie_pozycja_add_id_editText_ilosc)).setText(ilosc);
		d.findViewById(R.id.zamowienie_pozycja_add_id_button_zatwierdz).performClick();
		waitFor(() -> true);
	}

	/** Leaves the picker (Back) and hands what it chose to the document. */
	protected void wroc(DokumentActivity a, TowarySelectActivity t) {
		if (!t.isFinishing()) t.onBackPressed();
		picker.oddaj(shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
	}

	/** Podsumowanie -> Zapisz. */
	protected void zapisz(Activity a) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		a.findViewById(R.id.dokument_podsumowanie_id_button_zapisz).performClick();
		waitFor(() -> true);
	}

	/** A whole sale: a new document with one line, saved; the print the client list then offers is declined. */
	protected long faktura(String klient, long idTow, int ilosc) {
		DokumentActivity a = nowyDokument(klient);
		TowarySelectActivity t = dodaj(a);
		towar(t, idTow, String.valueOf(ilosc));
		wroc(a, t);
		zapisz(a);
		assertEquals(DokumentActivity.RESULT_ZAPISANO, shadowOf(a).getResultCode());
		shadowOf(klienci).receiveResult(dokIntent, DokumentActivity.RESULT_ZAPISANO, shadowOf(a).getResultIntent());
		waitFor(() -> true);
		odpowiedz("Nie");
		return shadowOf(a).getResultIntent().getLongExtra("docId", 0);
	}

	/** The van's first history tab, "Sprzedaż", with its documents loaded. */
	protected ListaDokumentowFragment sprzedaz() {
		HistoriaDokumentowActivity h = historiaDokumentow();
		ListaDokumentowFragment f = (ListaDokumentowFragment) h.getSupportFragmentManager().getFragments().get(0);
		waitFor(() -> f.getListView().getAdapter() != null && f.getListView().getAdapter().getCount() > 1);
		return f;
	}

	/** Taps the document's row; returns the quick actions it offers, one per line. */
	protected String wiersz(ListaDokumentowFragment f, long docId) {
		waitFor(() -> true);
		ListView lv = f.getListView();
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 8000);
		int poz = -1;
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemIdAtPosition(i) == docId) poz = i;
		lv.performItemClick(lv.getChildAt(poz), poz, docId);
		return texts(shadowOf(app).getLatestPopupWindow().getContentView());
	}

	/**
	 * Opens the document view/edit screen the list asked for. Robolectric's spinners call their
	 * listener at once on setSelection (a device waits for the layout, when fillData is done), so
	 * fillData's own selections of a term document ask whether to reprice: the user says "Nie".
	 */
	protected DokumentViewEditActivity edycja(StartedForResult r) {
		DokumentViewEditActivity e = start(DokumentViewEditActivity.class, r.intent);
		if (dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Czy ponownie przeliczyć ceny ?")) odpowiedz("Nie");
		return e;
	}

	/** Pozycje: taps the line, "Zmień" (a correction's line opens at once), types the quantity and confirms. */
	protected void zmien(Activity a, int linia, String ilosc) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView lv = a.findViewById(R.id.list);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 4000);
		lv.performItemClick(lv.getChildAt(linia), linia, lv.getItemIdAtPosition(linia));
		waitFor(() -> true);
		if (dialog() == null) akcja("Zmień");
		android.app.Dialog d = dialog();
		((EditText) d.findViewById(R.id.zamowienie_pozycja_add_id_editText_ilosc)).setText(ilosc);
		d.findViewById(R.id.zamowienie_pozycja_add_id_button_zatwierdz).performClick();
		waitFor(() -> true);
	}

	/** One number of the database. */
	protected static double liczba(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
		try (Cursor c = db().rawQuery(sql, a)) {
			return c.moveToFirst() ? c.getDouble(0) : 0;
		}
	}

	protected static String tekst(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
		try (Cursor c = db().rawQuery(sql, a)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * The screen the app opened for a result (other screens opened meanwhile are passed by), and
	 * the way to answer it. Intents go through a Parcel both ways, as between activities on a
	 * device (Robolectric would hand over the very objects, so two screens would share a line).
	 */
	static final class StartedForResult {
		final Activity from;
		final Intent intent;

		StartedForResult(Activity from, Class<? extends Activity> cls) {
			this.from = from;
			Intent[] found = new Intent[1];
			waitFor(() -> {
				for (org.robolectric.shadows.ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
					if (cls.getName().equals(i.intent.getComponent().getClassName())) found[0] = i.intent;
				}
				return found[0] != null;
			});
			this.intent = przezParcel(found[0]);
		}

		void oddaj(int code, Intent data) {
			shadowOf(from).receiveResult(intent, code, data == null ? null : przezParcel(data));
			waitFor(() -> true);
		}
	}

	static Intent przezParcel(Intent i) {
		android.os.Parcel p = android.os.Parcel.obtain();
		try {
			i.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}
}
