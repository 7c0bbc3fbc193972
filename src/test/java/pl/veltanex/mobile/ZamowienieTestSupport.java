package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the order tests share: the way from the main menu to a client's new order, a product added
 * through the picker and its line dialog, the document history, and the rows' quick actions.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
abstract class ZamowienieTestSupport extends AppTest {

	/**
	 * Robolectric's ShadowAbsSpinner calls the listener on every setSelection, even of the item
	 * already selected; the order screens' payment listeners select cash again from inside the
	 * listener, which a spinner of Android ignores and the shadow turns into endless recursion.
	 */
	@Before
	public void prawdziweSpinnery() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void spinneryRobolectrica() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * The sales rep after the first sync, ordering without visits (with them "Zamów" waits for an
	 * open visit) and from the whole product list (the default "Impulsy" list takes groups 03/04,
	 * which the stand-in's products don't have).
	 */
	protected void handlowiec() {
		synced(PH, PH_PASSWORD);
		Parametry.ustaw(app, 97, "WIZYTY", "N");
		Parametry.ustaw(app, 86, "LISTING_WSZYSTKIE_TOWARY", "Y");
	}

	protected static String tekst(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	/**
	 * Klienci → the row (a client, or "client -> delivery point") → "Zamów": the order screen the
	 * client list opens, past its notice of the client's overdue invoice.
	 */
	protected ZamowienieActivity zamowienie(String wiersz) {
		MainActivity m = menu();
		m.findViewById(R.id.buttonCustomers).performClick();
		KlienciActivity k = start(KlienciActivity.class, shadowOf(m).getNextStartedActivityForResult().intent);
		RecyclerView lista = k.findViewById(android.R.id.list);
		((EditText) k.findViewById(R.id.search_box)).setText(wiersz.split(" -> ")[0]);
		View[] row = new View[1];
		czekaj(() -> {
			for (int i = 0; i < lista.getChildCount(); i++)
				if (texts(lista.getChildAt(i)).startsWith(wiersz + "\n")) row[0] = lista.getChildAt(i);
			return row[0] != null;
		});
		row[0].performClick();
		akcja("Zamów");
		ZamowienieActivity z = start(ZamowienieActivity.class, started(k, ZamowienieActivity.class));
		bezWindykacji();
		return z;
	}

	/** The new order's notice of the client's overdue invoice: no collection done, for the dictionary's first reason. */
	protected static void bezWindykacji() {
		AlertDialog naleznosci = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && tekst(d).contains("przeterminowanych należności")) naleznosci = (AlertDialog) d;
		naleznosci.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
		waitFor(() -> dialog() == null);
	}

	/** A new order of one product for the row's client, built and saved on the order screen; its id. */
	protected long zapisane(String wiersz, String towar, String ilosc) {
		ZamowienieActivity z = zamowienie(wiersz);
		TowarySelectActivity t = wybierz(z, towar);
		zatwierdz(dialog(), ilosc);
		wroc(z, t);
		zakladki(z).setCurrentTab(3);
		z.findViewById(R.id.zamowienie_podsumowanie_id_button_zapisz).performClick();
		assertEquals(ZamowienieActivity.RESULT_ZAPISANO, shadowOf(z).getResultCode());
		return shadowOf(z).getResultIntent().getLongExtra("zam_id", 0);
	}

	protected static TabHost zakladki(Activity a) {
		return a.findViewById(android.R.id.tabhost);
	}

	/** Pozycje → the product picker (it opens by itself on an empty order). */
	protected static TowarySelectActivity towary(Activity z) {
		TabHost tabs = zakladki(z);
		if (tabs.getCurrentTab() != 1) tabs.setCurrentTab(1);
		else z.findViewById(R.id.zamowienie_pozycje_id_button_dodaj_pozycje).performClick();
		return start(TowarySelectActivity.class, started(z, TowarySelectActivity.class));
	}

	/** The product found in the picker by its name, tapped: its line dialog. */
	protected static TowarySelectActivity wybierz(Activity z, String towar) {
		TowarySelectActivity t = towary(z);
		ListView lista = t.findViewById(android.R.id.list);
		((EditText) t.findViewById(R.id.search_box)).setText(towar);
		czekaj(() -> lista.getCount() == 1 && lista.getChildCount() == 1);
		lista.performItemClick(lista.getChildAt(0), 0, lista.getItemIdAtPosition(0));
		assertNotNull(dialog());
		return t;
	}

	/** In the line dialog: the quantity typed, then Zatwierdź. */
	protected static void zatwierdz(Dialog d, String ilosc) {
		((EditText) d.findViewById(R.id.zamowienie_pozycja_add_id_editText_ilosc)).setText(ilosc);
		d.findViewById(R.id.zamowienie_pozycja_add_id_button_zatwierdz).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Back from the picker: the order gets the lines picked there. */
	protected static void wroc(Activity z, TowarySelectActivity t) {
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		shadowOf(z).receiveResult(t.getIntent(), Activity.RESULT_OK, shadowOf(t).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Main menu → Historia dokumentów, on its orders list (the first tab). */
	protected ListaZamowienFragment historia() {
		ListaZamowienFragment f = fragment(historiaDokumentow(), ListaZamowienFragment.class);
		czekaj(() -> f.getListView().getChildCount() > 1);
		return f;
	}

	protected static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
		Fragment[] f = new Fragment[1];
		waitFor(() -> {
			for (Fragment x : a.getSupportFragmentManager().getFragments())
				if (cls.isInstance(x) && x.getView() != null) f[0] = x;
			return f[0] != null;
		});
		return cls.cast(f[0]);
	}

	/** Row n of a list, scrolled into view. */
	protected static View widoczny(ListView lista, int n) {
		lista.setSelection(n);
		czekaj(() -> lista.getFirstVisiblePosition() <= n && n < lista.getFirstVisiblePosition() + lista.getChildCount());
		return lista.getChildAt(n - lista.getFirstVisiblePosition());
	}

	/** The position of the list's row whose texts start so (-1 when none does). */
	protected static int znajdz(ListView lista, String poczatek) {
		for (int n = 0; n < lista.getCount(); n++)
			if (texts(widoczny(lista, n)).startsWith(poczatek)) return n;
		return -1;
	}

	/** Taps row n of a list (scrolled to it), opening its quick actions. */
	protected static void wiersz(ListView lista, int n) {
		lista.performItemClick(widoczny(lista, n), n, lista.getItemIdAtPosition(n));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
