/*
 * Opens the sales-of-the-day and van-stock reports from the tools menu and checks their HTML. The
 * sales test compares the report before and after saving one receipt and one order, so sums
 * already in the synced history cancel out. The stock test reads the expected quantities from the
 * stan table, opens the report page and prints it to the faked Bluetooth printer.
 */
package pl.veltanex.mobile;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.tools.FormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Narzędzia → Raporty: today's sales and the van's stock, which also prints. */
public class RaportyTest extends AppTest {

	@Before
	public void asyncTasksOnTheTestThread() {
		// the app's AsyncTasks run where they are started, so none outlives the test's database
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The value column of a group's row (0 when the report has no such row). */
	private static double wartosc(String html, String grupa) {
		// Only the first row whose first cell is grupa and whose second is a right-aligned number
		// counts; with no such row the result is 0, so a group missing before the new documents
		// counts from zero.
		Matcher m = Pattern.compile("<tr><td>" + grupa + "</td><td align=\"right\">([-0-9.]+)</td>").matcher(html);
		return m.find() ? Double.parseDouble(m.group(1)) : 0;
	}

	@Test
	public void todaysSalesShowTheirSums() {
		synced(VAN, VAN_PASSWORD);
		String przed = TerenTestSupport.raport(menu(), "Dzisiejsza sprzedaż", PodgladHtmlActivity.class).getStringExtra("html"); // what the synced history holds

		// a receipt and an order of the day: 6 × water (14.94, NAPOJE) and 2 × coffee (29.98, KAWA) each
		KasaTestSupport.zapiszDokument(app, "P", 0, 0);
		KasaTestSupport.zapiszZamowienie(app);
		String html = TerenTestSupport.raport(menu(), "Dzisiejsza sprzedaż", PodgladHtmlActivity.class).getStringExtra("html");
		assertTrue(html, html.startsWith("<h3>Podsumowanie sprzedaży w dniu: "));
		// Each of the two documents adds 14.94 to NAPOJE, so the delta is 2 × 14.94 = 29.88; KAWA
		// grows by 2 × 29.98 = 59.96, and the total by 29.88 + 59.96 = 89.84.
		assertEquals(29.88, wartosc(html, "NAPOJE") - wartosc(przed, "NAPOJE"), 0.001);
		assertEquals(59.96, wartosc(html, "KAWA") - wartosc(przed, "KAWA"), 0.001);
		assertEquals(89.84, wartosc(html, "Łącznie:") - wartosc(przed, "Łącznie:"), 0.001);
		// the margin: value less quantity × purchase price (1.72 and 10.34), here 2 × (4.62 + 9.30)
		Matcher marza = Pattern.compile("<td>Łącznie:</td><td align=\"right\">[-0-9.]+</td><td align=\"right\">([-0-9.]+)</td>").matcher(html);
		Matcher marzaPrzed = Pattern.compile("<td>Łącznie:</td><td align=\"right\">[-0-9.]+</td><td align=\"right\">([-0-9.]+)</td>").matcher(przed);
		assertTrue(marza.find());
		// 4.62 = 14.94 − 6 × 1.72 and 9.30 = 29.98 − 2 × 10.34, giving 27.84; the earlier report's
		// margin counts as 0 when it has no such row.
		assertEquals(27.84, Double.parseDouble(marza.group(1)) - (marzaPrzed.find() ? Double.parseDouble(marzaPrzed.group(1)) : 0), 0.001);
		for (String g : new String[]{"GRUPA I", "GRUPA II", "GRUPA III", "GRUPA IV", "GRUPA V"})
			assertTrue(html, html.contains("<tr><td>" + g + "</td>"));
	}

	@Test
	public void vanStockShowsItsSumsAndPrints() throws Exception {
		synced(VAN, VAN_PASSWORD);
		Parametry.ustaw(app, 200, "DrukarkaBT", DrukarkaBt.ADRES);
		Parametry.ustaw(app, 201, "DrukarkaTyp", "Zebra4");
		DrukarkaBt drukarka = new DrukarkaBt();
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getDB();
		double woda, razem;
		// Expected figures come from the database the report reads: the V1 stock of product 2001,
		// and the V1 stock summed over products whose unit is szt.
		try (Cursor c = db.rawQuery("select (select stan_mag from stan where magazyn = 'V1' and id_tow = 2001), sum(s.stan_mag)"
				+ " from stan s, towar t where s.magazyn = 'V1' and t._id = s.id_tow and t.jm = 'szt'", null)) {
			c.moveToFirst();
			woda = c.getDouble(0);
			razem = c.getDouble(1);
		}

		Intent i = TerenTestSupport.raport(menu(), "Stan magazynowy (VAN)", PodgladHtmlActivity.class);
		String html = i.getStringExtra("html");
		assertTrue(html, html.startsWith("<h3>Stan magazynowy: V1 "));
		assertTrue(html, html.contains("<tr><td>WOD001</td><td>Woda mineralna Kryształ 1,5l</td><td align=\"right\">" + FormatUtil.doubleToCash(woda) + "</td><td>szt</td></tr>"));
		assertTrue(html, html.contains("<td>Suma stan szt: </td><td align=\"right\">" + FormatUtil.doubleToCash(razem) + "</td>"));

		// the page shows it, and its menu prints it
		PodgladHtmlActivity p = start(PodgladHtmlActivity.class, i);
		// The report HTML sits inside larger page data, so it is checked with contains.
		assertTrue(shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains(html));
		shadowOf(p).clickMenuItem(R.id.menu_raport_prnt);
		DrukarkaBt.czekaj();
		// Decoding as windows-1250 lets Polish letters such as ł in Kryształ compare equal to the
		// Java strings.
		String wydruk = new String(drukarka.odbierz(), "windows-1250");
		assertTrue(wydruk, wydruk.startsWith("! U1 BEGIN-PAGE"));
		assertTrue(wydruk, wydruk.contains("STAN MAGAZYNOWY: V1"));
		// (?s) lets .* span line breaks, and the amount is quoted because its dot would otherwise
		// match any character.
		assertTrue(wydruk, wydruk.matches("(?s).*WOD001 +\\| Woda mineralna Kryształ 1,5l +\\| +" + Pattern.quote(FormatUtil.doubleToCash(woda)) + ".*"));
		assertTrue(wydruk, wydruk.matches("(?s).*Suma stan szt: +\\| +" + Pattern.quote(FormatUtil.doubleToCash(razem)) + ".*"));
	}
}
