package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import pl.veltanex.mobile.db.adapters.WizytyCzynnosciListArrayAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route steps of a visit on a route point, started from the visit list. Its screen is a
 * fragment whose tabs are made before the view is attached, which Robolectric's stand-in TabHost
 * (ShadowTabHost: getTabWidget looks in the activity, tabs only kept in a list) can't do: the real
 * TabHost runs here.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class TrasaTest extends AppTest {

	@Test
	public void eachKindOfStepIsRecordedAndSent() throws Exception {
		synced(PH, PH_PASSWORD);
		MainActivity m = menu();
		WizytyActivity w = start(WizytyActivity.class, TerenTestSupport.klik(m, R.id.buttonRoutes, WizytyActivity.class));
		ListView wizyty = w.findViewById(android.R.id.list);
		waitFor(() -> wizyty.getChildCount() > 0);
		WizytyTest.kliknij(wizyty, "Smakosz Kazimierz");
		odpowiedz("Telefon");
		// the visit stands on route point 302 of today's route: its steps open instead of the order
		Intent kroki = started(w, WizytaInfoActivity.class);
		assertEquals(302, kroki.getLongExtra("id_punkt", 0));
		WizytaInfoActivity t = start(WizytaInfoActivity.class, kroki);
		l = t.findViewById(android.R.id.list);
		waitFor(() -> l.getAdapter() != null);

		krok("Rozpocznij wizytę"); // 0
		odpowiedz("Tak");
		// 1: the position from the GPS
		ShadowLocationManager slm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.0511);
		fix.setLongitude(19.9452);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		slm.simulateLocation(fix);
		krok("Pozycja");
		odpowiedz("Wizyta");
		krok("Nowy cennik"); // 2, to confirm
		odpowiedz("Tak");
		krok("Należności"); // 3: the client's receivables
		wynik(t, KlientInfoActivity.class, Activity.RESULT_CANCELED, null);
		krok("Zamówienie"); // 4
		Intent zamowienie = wynik(t, ZamowienieActivity.class, ZamowienieActivity.RESULT_ZAPISANO, new Intent().putExtra("zam_id", 77L));
		assertEquals("the order is for the route's delivery point", 7001, zamowienie.getLongExtra("id_mio", 0));
		krok("Lokalizacja"); // 5
		wynik(t, GpsLokalizacjaActivity.class, GpsLokalizacjaActivity.RESULT_FOUND_LOCATION, null);
		krok("Ankieta"); // 6: survey 1 (n1), every question passed over
		int pytania = 0;
		for (Intent i; (i = shadowOf(t).getNextStartedActivityForResult().intent).getComponent().getClassName().contains(".survey."); ) {
			Activity q = start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
			q.findViewById(R.id.survey_question_id_btnNext).performClick();
			shadowOf(t).receiveResult(i, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
			waitFor(() -> true);
			pytania++;
		}
		assertEquals(6, pytania);
		krok("Licznik"); // 7
		AlertDialog d = (AlertDialog) dialog();
		d.<EditText>findViewById(R.id.trasa_czynnosc_licznik_id_editTextRej).setText("KR 12345");
		d.<EditText>findViewById(R.id.trasa_czynnosc_licznik_id_editTextStan).setText("120450");
		odpowiedz("Zatwierdź");
		krok("Notatka"); // 9
		((AlertDialog) dialog()).<EditText>findViewById(R.id.trasa_czynnosc_notatka_id_editText).setText("Klient prosi o gazetkę");
		odpowiedz("Zatwierdź");
		krok("Zakończ wizytę"); // 99
		odpowiedz("Tak");
		waitFor(() -> zrobione("Zakończ wizytę"));
		assertTrue(zrobione("Komunikat")); // optional: counts as done, unrecorded

		// the menu's reminder: a calendar event for the client
		assertTrue(shadowOf(t).getOptionsMenu().findItem(R.id.set_reminder).isVisible());
		shadowOf(t).clickMenuItem(R.id.set_reminder); // handled, though the step list answers false
		Intent przypomnienie = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, przypomnienie.getAction());
		assertEquals("JFM: Delikatesy Smakosz - Smakosz Kazimierz", przypomnienie.getStringExtra("title"));

		// sent: one row per step done, in order, with what each kind records
		JSONArray wyslane = new JSONObject(TerenTestSupport.upload(TerenTestSupport.wyslij(), "tr_real")).getJSONArray("positions");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < wyslane.length(); i++) {
			JSONObject r = wyslane.getJSONObject(i);
			assertEquals(1002 + " " + 7001, r.getLong("id_kli") + " " + r.getLong("id_mio"));
			sb.append(r.getLong("id_czynnosc"));
			if (!r.getString("a1").matches("\\d{4} \\d\\d \\d\\d \\d\\d:\\d\\d")) sb.append(" a1=").append(r.getString("a1"));
			if (!r.getString("a2").equals(" ")) sb.append(" a2=").append(r.getString("a2"));
			if (!r.getString("a3").equals(" ")) sb.append(" a3=").append(r.getString("a3"));
			if (r.getDouble("n1") != 0) sb.append(" n1=").append(r.getLong("n1"));
			sb.append('\n');
		}
		assertEquals("3100\n" // 0 start
				+ "3109 a3=50.0511;19.9452;5.0;gps\n" // 1 position (n1 0: in person)
				+ "3110\n" // 2 message
				+ "3102\n" // 3 receivables
				+ "3103 a2=ZAM a3=77\n" // 4 order
				+ "3104\n" // 5 location
				+ "3105 a1=OK n1=1\n" // 6 survey 1
				+ "3106 a1=KR 12345 n1=120450\n" // 7 odometer
				+ "3107 a1=Klient prosi o gazetkę\n" // 9 note
				+ "3108\n", sb.toString()); // 99 end
	}

	private ListView l;
	private String poprzedni;

	/** Taps the step with this title, once the one before is shown as done. */
	private void krok(String tytul) {
		if (poprzedni != null) waitFor(() -> zrobione(poprzedni));
		poprzedni = tytul;
		WizytyCzynnosciListArrayAdapter a = (WizytyCzynnosciListArrayAdapter) l.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i).getTytul().equals(tytul)) {
				l.performItemClick(null, i, a.getItemId(i));
				waitFor(() -> true);
				return;
			}
		throw new AssertionError(tytul);
	}

	private boolean zrobione(String tytul) {
		WizytyCzynnosciListArrayAdapter a = (WizytyCzynnosciListArrayAdapter) l.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i).getTytul().equals(tytul)) return a.getItem(i).isZrealizowana();
		return false;
	}

	/** The screen a step opened hands its result back; gives the intent that opened it. */
	private static Intent wynik(Activity host, Class<?> cls, int kod, Intent dane) {
		Intent i = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		shadowOf(host).receiveResult(i, kod, dane);
		waitFor(() -> true);
		return i;
	}
}
