/*
 * Drives the client screens end to end under Robolectric: each test syncs a user's data, opens the
 * client list through the main menu, then taps rows, quick actions and menu items and checks what
 * the next screen shows, what its intent carries and what sync sends. The helpers at the bottom
 * share the steps: klienci opens the list, wpisz types and idles the main looper past the typing
 * pause, pokazuje polls the adapter's names, akcje opens a row's popup, otwartyDlaWyniku waits for
 * a started-for-result intent, and wynik hands a finished screen's result back. Lists reload after
 * posted delays, so every test moves the main looper on by hand before it reads a list. The tests
 * depend on the fixed ids and names of the synced data.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.KlientListCursorAdapter;
import pl.veltanex.mobile.maps.KlienciMapaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client jobs from the main menu's Klienci on the stand-in server's data: the list and its quick
 * actions (order, info, notes, discounts, prices, GPS), new clients offline and online, the map, and
 * the choice of a delivery point.
 */
public class KlienciTest extends AppTest {

	@Test
	public void listFiltersByTextAndGroup() {
		// Each test here starts from a synced sales rep account, and the van driver's tests go
		// through online() instead.
		synced(PH, PH_PASSWORD);
		KlienciActivity k = klienci(0);
		// With no filter the expected order is alphabetical by client, and each delivery point
		// follows its client as "client -> point".
		pokazuje(k, "Delikatesy Smakosz", "Delikatesy Smakosz -> Smakosz Kazimierz", "Delikatesy Smakosz -> Smakosz Nowa Huta",
				"Hurtownia Alfa", "Hurtownia Beta", "NOWY KLIENT", "Sklep Pod Lipą", "Sklep Pod Lipą -> Pod Lipą - filia Mokotów");

		// Plain text matches the start of the name regardless of case, so "hurt" finds both
		// wholesalers.
		wpisz(k, "hurt");
		pokazuje(k, "Hurtownia Alfa", "Hurtownia Beta");
		// a leading space searches anywhere; dashes of a NIP are dropped
		wpisz(k, " 778-123");
		pokazuje(k, "Hurtownia Alfa");
		// The box is cleared so that only the group spinner filters in the checks below.
		wpisz(k, "");

		Spinner grupy = k.findViewById(R.id.spinnerFiltr);
		// Position 2 is HURT and position 1 is DET; the selections below rely on this order.
		assertEquals(Arrays.asList("[Moi]", "DET", "HURT", "[Wszyscy]"), pozycje(grupy));
		// the spinner reports the choice at its next layout, and the list follows 100 ms later
		grupy.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Only Hurtownia Beta belongs to the HURT group.
		pokazuje(k, "Hurtownia Beta");
		grupy.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Text and group filters combine: in DET, "hurt" leaves only Hurtownia Alfa.
		wpisz(k, "hurt");
		pokazuje(k, "Hurtownia Alfa");
	}

	@Test
	public void orderActionOpensTheOrderForTheClient() {
		synced(PH, PH_PASSWORD);
		Parametry.ustaw(app, 97, "WIZYTY", "N");
		KlienciActivity k = klienci(0);
		wpisz(k, "Hurtownia Alfa");
		pokazuje(k, "Hurtownia Alfa");
		// Alfa is the only row left, so position 0 is its row.
		ViewGroup akcje = akcje(k, 0);
		// One popup child per action, in this order; there is no Upusty here, whereas the discount
		// test turns NEGOCJOWANIE_UPU on before it uses that action.
		assertEquals("Zamów\nInfo\nNotatki\nCeny\nGPS\nAnkiety\n", texts(akcje));
		// Child 0 is the Zamów action.
		akcje.getChildAt(0).performClick();
		Intent i = otwartyDlaWyniku(k, ZamowienieActivity.class);
		// 1003 is Hurtownia Alfa's id, and warehouse position 0 in the main menu gives "01".
		assertEquals(1003L, i.getLongExtra("id_kli", 0));
		assertEquals("01", i.getStringExtra("magazyn"));
	}

	@Test
	public void infoShowsDetailsReceivablesAndFridges() {
		synced(PH, PH_PASSWORD);
		KlienciActivity k = klienci(0);
		wpisz(k, "Sklep");
		pokazuje(k, "Sklep Pod Lipą", "Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		// Row 0 is Sklep Pod Lipą itself, not its delivery point.
		akcje(k, 0);
		akcja("Info");
		KlientInfoActivity info = start(KlientInfoActivity.class, started(k, KlientInfoActivity.class));
		// the history tab is left out: leaving its RecyclerView needs androidx.core:core-ktx
		String dane = zakladka(info, "Tab 1");
		assertTrue(dane, dane.contains("Sklep Pod Lipą\nNIP:\n526-025-02-16\nUlica:\nul. Lipowa 5\n"));
		assertTrue(dane, dane.contains("Limit:\n20000.00 zł\n"));
		String naleznosci = zakladka(info, "Tab 2");
		assertTrue(naleznosci, naleznosci.contains("Dok: FV/0412/01\n"));
		assertTrue(naleznosci, naleznosci.contains("Do rozliczenia (wszystkie): 1630.40 zł\n"));
		String miejsca = zakladka(info, "Tab 4");
		assertTrue(miejsca, miejsca.contains("Pod Lipą - filia Mokotów\nul. Puławska 40, Warszawa 02-512\n"));
		String lodowki = zakladka(info, "Tab 5");
		// The install date is relative to today, so the expected text is built from
		// LocalDate.now().
		assertEquals("Typ: Lodówka 2-drzwiowa\nNr seryjny: LD-2020-0001\nData wstawienia: " + LocalDate.now().minusDays(400)
				+ "\nWłaściciel: Producent napojów\n", lodowki);
	}

	@Test
	public void noteReachesTheServerBySync() throws Exception {
		synced(PH, PH_PASSWORD);
		KlienciActivity k = klienci(0);
		wpisz(k, "Sklep");
		pokazuje(k, "Sklep Pod Lipą", "Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		akcje(k, 0);
		akcja("Notatki");
		KlientNotatkiActivity n = start(KlientNotatkiActivity.class, started(k, KlientNotatkiActivity.class));
		ListView lista = n.findViewById(android.R.id.list);
		// The notes load in the background, and the synced data holds one note for this client.
		waitFor(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
		assertTrue(texts(lista), texts(lista).contains("Klient prosi o dostawę przed 10:00."));

		EditText tekst = n.findViewById(R.id.lista_msg_id_text);
		// "ok" is refused with a toast, and the list stays at one note.
		tekst.setText("ok");
		n.findViewById(R.id.lista_msg_id_button_send).performClick();
		assertEquals("Wprowadź treść wiadomości", ShadowToast.getTextOfLatestToast());
		tekst.setText("Dostawa jutro o 9:00");
		n.findViewById(R.id.lista_msg_id_button_send).performClick();
		// The accepted note shows in the list at once, before any sync.
		waitFor(() -> lista.getAdapter().getCount() == 2);
		assertTrue(texts(lista), texts(lista).contains("Dostawa jutro o 9:00"));

		synchronizuj();
		String wyslane = ostatni("send_msg_kli");
		// 1001 is Sklep Pod Lipą, and the sender is the synced rep's name with the rep's code.
		assertTrue(wyslane, wyslane.contains("\"id_kli\":\"1001\",\"nadawca\":\"Jan Kowalski (PH01)\",\"tresc\":\"Dostawa jutro o 9:00\""));
	}

	@Test
	public void discountReachesTheServerBySync() throws Exception {
		synced(PH, PH_PASSWORD);
		// NEGOCJOWANIE_UPU is set before the list opens, so that the popup built for the row
		// offers Upusty.
		Parametry.ustaw(app, 70, "NEGOCJOWANIE_UPU", "Y");
		KlienciActivity k = klienci(0);
		wpisz(k, "Delikatesy");
		akcje(k, 0);
		akcja("Upusty");
		KlientUpuListaActivity upusty = start(KlientUpuListaActivity.class, started(k, KlientUpuListaActivity.class));
		ListView lista = upusty.findViewById(android.R.id.list);
		// The client starts with no discounts.
		assertEquals(0, lista.getAdapter().getCount());

		shadowOf(upusty).clickMenuItem(R.id.menu_klient_upu_dodaj);
		Intent dodaj = otwartyDlaWyniku(upusty, KlientUpuAddActivity.class);
		KlientUpuAddActivity nowy = start(KlientUpuAddActivity.class, dodaj);
		assertTrue(texts(nowy.getWindow().getDecorView()).contains("Delikatesy Smakosz"));
		// Saving with no product picked is refused first, before the price and dates are checked.
		nowy.findViewById(R.id.klient_upu_id_buttonSave).performClick();
		assertEquals("Wybierz towar !", ShadowToast.getTextOfLatestToast());

		nowy.findViewById(R.id.klient_upu_id_btnTow).performClick();
		Intent towar = otwartyDlaWyniku(nowy, TowarPickerActivity.class);
		// The product picker's answer is simulated with id 2003, and the form then shows that
		// product's name and unit.
		shadowOf(nowy).receiveResult(towar, Activity.RESULT_OK, new Intent().putExtra("id_tow", 2003L));
		assertEquals("Kawa mielona Poranna 250g  (szt)", ((EditText) nowy.findViewById(R.id.klient_upu_id_nazwa_towaru)).getText().toString());
		EditText cena = nowy.findViewById(R.id.klient_upu_id_cena);
		// A price with three decimals is refused, while "12,50" below passes with a comma as the
		// decimal mark.
		cena.setText("12,345");
		nowy.findViewById(R.id.klient_upu_id_buttonSave).performClick();
		assertEquals("Popraw cenę !", ShadowToast.getTextOfLatestToast());
		cena.setText("12,50");
		// the period as the user sets it: till before from is refused
		LocalDate od = LocalDate.now(), doDnia = od.plusDays(30);
		((DatePicker) nowy.findViewById(R.id.klient_upu_id_datePicker_od)).updateDate(doDnia.getYear(), doDnia.getMonthValue() - 1, doDnia.getDayOfMonth());
		((DatePicker) nowy.findViewById(R.id.klient_upu_id_datePicker_do)).updateDate(od.getYear(), od.getMonthValue() - 1, od.getDayOfMonth());
		// Here "from" is 30 days after "till", which gives the date error.
		nowy.findViewById(R.id.klient_upu_id_buttonSave).performClick();
		assertEquals("Popraw daty !", ShadowToast.getTextOfLatestToast());
		((DatePicker) nowy.findViewById(R.id.klient_upu_id_datePicker_od)).updateDate(od.getYear(), od.getMonthValue() - 1, od.getDayOfMonth());
		((DatePicker) nowy.findViewById(R.id.klient_upu_id_datePicker_do)).updateDate(doDnia.getYear(), doDnia.getMonthValue() - 1, doDnia.getDayOfMonth());
		nowy.findViewById(R.id.klient_upu_id_buttonSave).performClick();
		// A valid save finishes the form with RESULT_OK.
		assertTrue(nowy.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(nowy).getResultCode());

		// The list reloads once the add screen's result is handed back.
		shadowOf(upusty).receiveResult(dodaj, Activity.RESULT_OK, null);
		waitFor(() -> lista.getChildCount() == 1);
		// Each date is shown as yyyy-MM-dd, and the two are joined by two spaces, a dash and two
		// spaces.
		String dni = od.format(DateTimeFormatter.ISO_LOCAL_DATE) + "  -  " + doDnia.format(DateTimeFormatter.ISO_LOCAL_DATE);
		// "* " = not sent yet
		assertEquals("* Kawa mielona Poranna 250g\n" + dni + "\n12.50 zł\n", texts(lista));

		synchronizuj();
		String wyslane = ostatni("send_ku");
		// The body holds numbers, not strings: price 12.5, client 1002 (Delikatesy Smakosz), and
		// dates as yyyyMMdd digits.
		assertTrue(wyslane, wyslane.contains("{\"id_tow\":2003,\"id_kli\":1002,\"cena\":12.5,\"data_od\":"
				+ od.format(DateTimeFormatter.BASIC_ISO_DATE) + ",\"data_do\":" + doDnia.format(DateTimeFormatter.BASIC_ISO_DATE) + "}"));
	}

	@Test
	public void pricesAreTheClients() {
		synced(PH, PH_PASSWORD);
		KlienciActivity k = klienci(0);
		wpisz(k, "Delikatesy");
		akcje(k, 0);
		akcja("Ceny");
		TowaryCenyActivity ceny = start(TowaryCenyActivity.class, started(k, TowaryCenyActivity.class));
		ListView lista = ceny.findViewById(android.R.id.list);
		// the first load follows the group spinner's selection, 100 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> lista.getChildCount() > 0);
		wpisz(ceny, "Sok");
		// It waits first for the filtered count and then for the laid-out row, because
		// performItemClick needs the row's view.
		waitFor(() -> lista.getAdapter().getCount() == 1);
		waitFor(() -> lista.getChildCount() == 1);
		lista.performItemClick(lista.getChildAt(0), 0, lista.getItemIdAtPosition(0));
		waitFor(() -> dialog() != null);
		// the term price (cena_t C02) less the client's 5% on the NAPOJE group
		String cena = texts(dialog().getWindow().getDecorView());
		assertTrue(cena, cena.startsWith("Sok pomarańczowy Słoneczny 1l\n"));
		// A 5% discount off 4.94 gives 4.693, shown as 4.69 net, and 5.77 is the gross value
		// derived from that net.
		assertTrue(cena, cena.contains("Cena:\nUpust (%):\n4.94\n5.00\nWartość netto:\nWartość brutto:\n4.69\n5.77\n"));
	}

	@Test
	public void offlineClientIsSavedListedAndSent() throws Exception {
		synced(PH, PH_PASSWORD);
		// With NOWY_KLI_ONLINE set to N, the menu item opens KlientNowyActivity, the offline form.
		Parametry.ustaw(app, 55, "NOWY_KLI_ONLINE", "N");
		KlienciActivity k = klienci(0);
		shadowOf(k).clickMenuItem(R.id.menu_klienci_nowy);
		KlientNowyActivity nowy = start(KlientNowyActivity.class, started(k, KlientNowyActivity.class));
		pole(nowy, R.id.klient_nowy_id_nazwa_klienta, "Sklep Nowy Świat");
		pole(nowy, R.id.klient_nowy_id_ulica, "ul. Nowy Świat 10");
		pole(nowy, R.id.klient_nowy_id_pna, "00-497");
		pole(nowy, R.id.klient_nowy_id_miasto, "Warszawa");
		// A shortened NIP fails validation, and its error dialog is dismissed with the positive
		// button, leaving the form open.
		pole(nowy, R.id.klient_nowy_id_nip, "525-000");
		nowy.findViewById(R.id.klient_nowy_id_buttonSave).performClick();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Wprowadzono nieprawidłowe dane."));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pole(nowy, R.id.klient_nowy_id_nip, "525-000-10-09");
		nowy.findViewById(R.id.klient_nowy_id_buttonSave).performClick();
		// The form finishes once the client is stored.
		waitFor(nowy::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nowy klient został zapisany."));

		shadowOf(k).clickMenuItem(R.id.menu_lista_nowych);
		KlienciNowiActivity nowi = start(KlienciNowiActivity.class, started(k, KlienciNowiActivity.class));
		ListView lista = nowi.getListView();
		waitFor(() -> lista.getChildCount() == 1);
		// Each row shows the name, the NIP and the street.
		assertEquals("Sklep Nowy Świat\n525-000-10-09\nul. Nowy Świat 10\n", texts(lista.getChildAt(0)));
		// an order for a client entered on the device goes to the client of param 19, noting who it is for
		lista.performItemClick(lista.getChildAt(0), 0, lista.getItemIdAtPosition(0));
		akcja("Zamów");
		Intent zam = started(nowi, ZamowienieActivity.class);
		assertEquals(1008L, zam.getLongExtra("id_kli", 0));
		assertEquals("Klient: Sklep Nowy Świat (525-000-10-09)", zam.getStringExtra("komentarz"));

		synchronizuj();
		String wyslane = ostatni("send_new_kli");
		assertTrue(wyslane, wyslane.contains("{\"nazwa\":\"Sklep Nowy Świat\",\"ulica\":\"ul. Nowy Świat 10\",\"pna\":\"00-497\",\"miasto\":\"Warszawa\",\"nip\":\"525-000-10-09\","));
		// After a successful send, the local table of new clients is left empty.
		try (Cursor c = DatabaseHelper.getInstance(app).getDB().rawQuery("select count(*) from klient_nowy", null)) {
			c.moveToNext();
			assertEquals(0, c.getInt(0));
		}
	}

	@Test
	public void onlineSearchRefusesEmptyNipAndFillsTheForm() {
		// The van driver's new-client menu item opens the online search rather than the offline
		// form.
		KlienciActivity k = online();
		shadowOf(k).clickMenuItem(R.id.menu_klienci_nowy);
		Intent doSzukania = otwartyDlaWyniku(k, KlientOnlineSearchActivity.class);
		KlientOnlineSearchActivity szukaj = start(KlientOnlineSearchActivity.class, doSzukania);
		// An empty NIP is flagged as an error on the field itself.
		szukaj.findViewById(R.id.klient_online_search_id_buttonSearch).performClick();
		assertEquals("Błędny NIP", ((EditText) szukaj.findViewById(R.id.klient_online_search_id_nip)).getError().toString());

		pole(szukaj, R.id.klient_online_search_id_nip, "555-666-77-01");
		szukaj.findViewById(R.id.klient_online_search_id_buttonSearch).performClick();
		// The search runs in the background, and Save is enabled once the server's data has filled
		// the form.
		waitFor(() -> szukaj.findViewById(R.id.klient_online_search_id_buttonSave).isEnabled());
		assertEquals("Piekarnia Kłos", tekst(szukaj, R.id.klient_online_search_id_nazwa_klienta));
		assertEquals("ul. Młyńska 7", tekst(szukaj, R.id.klient_online_search_id_ulica));
		assertEquals("05-500", tekst(szukaj, R.id.klient_online_search_id_pna));
		assertEquals("Piaseczno", tekst(szukaj, R.id.klient_online_search_id_miasto));
		szukaj.findViewById(R.id.klient_online_search_id_buttonSave).performClick();
		assertTrue(szukaj.isFinishing());

		// back on the list, the client (with the delivery point the app makes of it) is looked up by its name
		wynik(k, doSzukania, szukaj);
		pokazuje(k, "Piekarnia Kłos", "Piekarnia Kłos -> Piekarnia Kłos");
	}

	@Test
	public void unknownNipMakesTheClientOnline() throws Exception {
		KlienciActivity k = online();
		shadowOf(k).clickMenuItem(R.id.menu_klienci_nowy);
		Intent doSzukania = otwartyDlaWyniku(k, KlientOnlineSearchActivity.class);
		KlientOnlineSearchActivity szukaj = start(KlientOnlineSearchActivity.class, doSzukania);
		// This NIP is not known to the server.
		pole(szukaj, R.id.klient_online_search_id_nip, "123-456-32-18");
		szukaj.findViewById(R.id.klient_online_search_id_buttonSearch).performClick();
		// An unknown NIP shows a toast and starts the new-client form for a result, with the NIP
		// already filled in.
		Intent doZalozenia = otwartyDlaWyniku(szukaj, KlientOnlineNowyActivity.class);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Klient nie istnieje w systemie."));
		KlientOnlineNowyActivity nowy = start(KlientOnlineNowyActivity.class, doZalozenia);
		assertEquals("123-456-32-18", tekst(nowy, R.id.klient_nowy_id_nip));
		pole(nowy, R.id.klient_nowy_id_nazwa_klienta, "SKLEP ZIELONY");
		pole(nowy, R.id.klient_nowy_id_ulica, "ul. Zielona 3");
		// A postcode with four digits after the dash is refused, and "05-500" then passes.
		pole(nowy, R.id.klient_nowy_id_pna, "05-5000");
		pole(nowy, R.id.klient_nowy_id_miasto, "Piaseczno");
		nowy.findViewById(R.id.klient_nowy_id_buttonSave).performClick();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Wprowadzono nieprawidłowe dane."));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pole(nowy, R.id.klient_nowy_id_pna, "05-500");
		nowy.findViewById(R.id.klient_nowy_id_buttonSave).performClick();
		waitFor(nowy::isFinishing);

		// kli_new carries the form's fields, with the name sent under nazwisko.
		String wyslane = ostatni("kli_new");
		assertTrue(wyslane, wyslane.contains("\"nip\":\"123-456-32-18\",\"nazwisko\":\"SKLEP ZIELONY\",\"ulica\":\"ul. Zielona 3\",\"pna\":\"05-500\",\"miasto\":\"Piaseczno\""));
		// Results are handed back up the chain: the form's result to the search, which then
		// finishes, and the search's result to the list.
		wynik(szukaj, doZalozenia, nowy);
		assertTrue(szukaj.isFinishing());
		wynik(k, doSzukania, szukaj);
		pokazuje(k, "SKLEP ZIELONY", "SKLEP ZIELONY -> SKLEP ZIELONY");
	}

	@Test
	public void knownClientGetsTheChosenPointOnline() throws Exception {
		KlienciActivity k = online();
		shadowOf(k).clickMenuItem(R.id.menu_klienci_nowy);
		Intent doSzukania = otwartyDlaWyniku(k, KlientOnlineSearchActivity.class);
		KlientOnlineSearchActivity szukaj = start(KlientOnlineSearchActivity.class, doSzukania);
		// a client the van driver has, with a delivery point nobody has yet
		pole(szukaj, R.id.klient_online_search_id_nip, "526-025-02-16");
		szukaj.findViewById(R.id.klient_online_search_id_buttonSearch).performClick();
		// The wait is for an AlertDialog that has a ListView, which is the point-choice dialog.
		waitFor(() -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getListView() != null);
		AlertDialog miejsca = (AlertDialog) dialog();
		assertEquals("\nPod Lipą - filia Wola\n01-258 Warszawa, ul. Wolska 12\n", miejsca.getListView().getAdapter().getItem(0));
		// Wola is the only point offered.
		assertEquals(1, miejsca.getListView().getAdapter().getCount());
		shadowOf(miejsca).clickOnItem(0);
		waitFor(szukaj::isFinishing);

		String wyslane = ostatni("kli_add");
		// The whole body is compared, so any added or reordered field fails the test.
		assertEquals("{\"id_kli\":\"1001\",\"id_mio\":\"7006\",\"refresh\":\"N\"}", wyslane);
		wynik(k, doSzukania, szukaj);
		pokazuje(k, "Sklep Pod Lipą", "Sklep Pod Lipą -> Pod Lipą - filia Mokotów", "Sklep Pod Lipą -> Pod Lipą - filia Wola");
	}

	@Test
	public void mapShowsTheClientAndReturnsItsName() {
		synced(PH, PH_PASSWORD);
		// a location that does not read "lat;lon" gives no marker
		DatabaseHelper.getInstance(app).getDB().execSQL("update klient set lokalizacja = '50.2649,19.0238' where _id = 1003");
		KlienciActivity k = klienci(0);
		shadowOf(k).clickMenuItem(R.id.menu_klienci_mapa);
		Intent doMapy = otwartyDlaWyniku(k, KlienciMapaActivity.class);
		// not resumed: onResume starts the downloads from the map's tile server, out of the tests' reach
		KlienciMapaActivity mapa = Robolectric.buildActivity(KlienciMapaActivity.class, doMapy).create().start().postCreate(null).visible().get();
		MapView mapView = mapa.findViewById(R.id.mapView);
		// a marker for each client and delivery point with a location: Sklep Pod Lipą and Smakosz Kazimierz
		List<LatLong> markery = new ArrayList<>();
		waitFor(() -> {
			markery.clear();
			for (Layer l : mapView.getLayerManager().getLayers()) if (l instanceof Marker) markery.add(l.getPosition());
			return !markery.isEmpty();
		});
		// The marker order follows the order of the layers: Sklep Pod Lipą first, then Smakosz
		// Kazimierz.
		assertEquals(Arrays.asList(new LatLong(52.2297, 21.0122), new LatLong(50.0510, 19.9450)), markery);

		// Tapping Sklep Pod Lipą's marker opens a dialog with the client's data.
		stuknij(mapView, new LatLong(52.2297, 21.0122));
		assertEquals("Klient: Sklep Pod Lipą\nNIP: 526-025-02-16\nAdres: ul. Lipowa 5, 00-123 Warszawa\n",
				texts(dialog().findViewById(android.R.id.message)));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the follow-up dialog show before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog coRobimy = (AlertDialog) dialog();
		// Entry 2 of the follow-up dialog returns the client to the list.
		assertEquals("Na liście...", coRobimy.getListView().getAdapter().getItem(2));
		shadowOf(coRobimy).clickOnItem(2);
		assertTrue(mapa.isFinishing());

		wynik(k, doMapy, mapa);
		// The map's result puts the client's name into the search box, which then filters the
		// list.
		assertEquals("Sklep Pod Lipą", tekst(k, R.id.search_box));
		pokazuje(k, "Sklep Pod Lipą", "Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
	}

	@Test
	public void clientWithSeveralPointsAsksWhichOne() {
		synced(PH, PH_PASSWORD);
		Parametry.ustaw(app, 97, "WIZYTY", "N");
		KlienciActivity k = klienci(0);
		wpisz(k, "Delikatesy");
		pokazuje(k, "Delikatesy Smakosz", "Delikatesy Smakosz -> Smakosz Kazimierz", "Delikatesy Smakosz -> Smakosz Nowa Huta");
		akcje(k, 0);
		akcja("Zamów");
		Intent doWyboru = otwartyDlaWyniku(k, KlientMiejscaOdbioruSelectActivity.class);
		KlientMiejscaOdbioruSelectActivity wybor = start(KlientMiejscaOdbioruSelectActivity.class, doWyboru);
		ListView miejsca = wybor.findViewById(android.R.id.list);
		// There are three rows: a header and the client's two points.
		waitFor(() -> miejsca.getChildCount() == 3);
		assertEquals("Wybierz miejsce odbioru:\nSmakosz Kazimierz\nul. Józefa 4, Kraków 31-056\n12 400 00 01\n"
				+ "Smakosz Nowa Huta\nos. Centrum A 1, Kraków 31-923\n12 400 00 02\n", texts(miejsca));
		// Row 2 is Smakosz Nowa Huta, point 7002, because row 0 is the header.
		miejsca.performItemClick(miejsca.getChildAt(2), 2, miejsca.getItemIdAtPosition(2));
		Intent zam = otwartyDlaWyniku(wybor, ZamowienieActivity.class);
		assertEquals(1002L, zam.getLongExtra("id_kli", 0));
		assertEquals(7002L, zam.getLongExtra("id_mio", 0));

		// the GPS action asks the same way, then records the chosen point
		akcje(k, 0);
		akcja("GPS");
		Intent doWyboruGps = otwartyDlaWyniku(k, KlientMiejscaOdbioruSelectSurveyActivity.class);
		KlientMiejscaOdbioruSelectSurveyActivity wyborGps = start(KlientMiejscaOdbioruSelectSurveyActivity.class, doWyboruGps);
		ListView miejscaGps = wyborGps.findViewById(android.R.id.list);
		waitFor(() -> miejscaGps.getChildCount() == 3);
		// Row 1 is Smakosz Kazimierz, so id_mio is 7001.
		miejscaGps.performItemClick(miejscaGps.getChildAt(1), 1, miejscaGps.getItemIdAtPosition(1));
		assertTrue(wyborGps.isFinishing());
		wynik(k, doWyboruGps, wyborGps);
		// GpsLokalizacjaActivity is started by the list once the choice comes back, not by the
		// picker.
		Intent gps = started(k, GpsLokalizacjaActivity.class);
		assertEquals(1002L, gps.getLongExtra("id_kli", 0));
		assertEquals(7001L, gps.getLongExtra("id_mio", 0));
	}

	/** A tap on the map view where it shows this point (on the middle of a marker's icon), once the view has drawn a frame. */
	private static void stuknij(MapView mapView, LatLong punkt) {
		// The view is drawn into an offscreen bitmap of its own size, so a frame is produced
		// without a real screen.
		Canvas ekran = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			mapView.draw(ekran);
			// Drawing repeats until the frame buffer has a map position, which toPixels below
			// needs to place the point.
			return mapView.getModel().frameBufferModel.getMapPosition() != null;
		});
		Point p = mapView.getMapViewProjection().toPixels(punkt);
		// Half the matching marker's icon height is taken off y, so the tap lands on the icon's
		// middle; with no marker at that spot, the tap stays on the point.
		int wysokosc = 0;
		for (Layer l : mapView.getLayerManager().getLayers())
			if (l instanceof Marker && punkt.equals(l.getPosition())) wysokosc = ((Marker) l).getBitmap().getHeight();
		float x = (float) p.x, y = (float) p.y - wysokosc / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same place and time make a tap, and the idle afterwards lets the
		// tap's handling and its dialog run.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The van driver's client list. */
	private KlienciActivity online() {
		synced(VAN, VAN_PASSWORD);
		return klienci(0);
	}

	/** Hands a finished screen's result back to the screen that started it, and lets the typing pause pass. */
	private static void wynik(Activity k, Intent zadanie, Activity a) {
		// The request intent must be the very object that otwartyDlaWyniku returned, so that the
		// shadow can match the result to its request.
		shadowOf(k).receiveResult(zadanie, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String tekst(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void pole(Activity a, int id, String tekst) {
		((EditText) a.findViewById(id)).setText(tekst);
	}

	/** What the tab with this tag shows. */
	private static String zakladka(KlientInfoActivity info, String tag) {
		((FragmentTabHost) info.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		waitFor(() -> true);
		return texts(info.findViewById(android.R.id.tabcontent));
	}

	/** The quick action with this title. */
	/** The client list as the main menu opens it for the warehouse at position mag. */
	private KlienciActivity klienci(int mag) {
		MainActivity m = menu();
		((Spinner) m.findViewById(R.id.spinnerMagazyn)).setSelection(mag);
		m.findViewById(R.id.buttonCustomers).performClick();
		// The main menu starts the list for a result, and the intent it fired is what gets run.
		KlienciActivity k = start(KlienciActivity.class, otwartyDlaWyniku(m, KlienciActivity.class));
		RecyclerView lista = k.findViewById(android.R.id.list);
		// Tests read the list through its adapter, so they must wait until one is set.
		waitFor(() -> lista.getAdapter() != null);
		return k;
	}

	/** The same for a screen started for a result: the intent its result is handed back for. */
	private static Intent otwartyDlaWyniku(Activity a, Class<? extends Activity> cls) {
		waitFor(() -> {
			// Peeking leaves the queue as it is, so polling is harmless, and the intent is taken
			// only once the head of the queue names this screen.
			ShadowActivity.IntentForResult i = shadowOf(a).peekNextStartedActivityForResult();
			return i != null && cls.getName().equals(i.intent.getComponent().getClassName());
		});
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Types into the search box and lets the typing pause pass. */
	private static void wpisz(Activity k, String tekst) {
		((EditText) k.findViewById(R.id.search_box)).setText(tekst);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for the list to show these names (column 2 of the rows the adapter binds). */
	private static void pokazuje(KlienciActivity k, String... nazwy) {
		List<String> oczekiwane = Arrays.asList(nazwy);
		try {
			// If the wait fails, its error is replaced by assertEquals, so the failure shows both
			// the expected and the actual names.
			waitFor(() -> nazwy(k).equals(oczekiwane));
		} catch (AssertionError e) {
			assertEquals(oczekiwane, nazwy(k));
		}
	}

	private static List<String> nazwy(KlienciActivity k) {
		KlientListCursorAdapter a = (KlientListCursorAdapter) ((RecyclerView) k.findViewById(android.R.id.list)).getAdapter();
		List<String> res = new ArrayList<>();
		// Column 2 of each bound row is the shown name, and a null adapter gives an empty list.
		for (int i = 0; a != null && i < a.getItemCount(); i++) res.add(a.getItem(i).getString(2));
		return res;
	}

	private static List<String> pozycje(Spinner s) {
		List<String> res = new ArrayList<>();
		for (int i = 0; i < s.getCount(); i++) res.add((String) s.getItemAtPosition(i));
		return res;
	}

	/** Taps the row at this position and returns the quick actions it opens. */
	private ViewGroup akcje(KlienciActivity k, int pozycja) {
		RecyclerView lista = k.findViewById(android.R.id.list);
		// Scrolling makes the row bound and laid out, so that findViewHolderForAdapterPosition
		// does not return null after the idle.
		lista.scrollToPosition(pozycja);
		shadowOf(Looper.getMainLooper()).idle();
		lista.findViewHolderForAdapterPosition(pozycja).itemView.performClick();
		// The row click shows a popup, and its content view holds one child per action, in display
		// order.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) popup.getContentView();
	}
}
