package pl.veltanex.mobile;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The actions and goals (AD) list from Narzędzia -> Raporty, its report and the server's details. */
public class AkcjeCeleTest extends AppTest {

	@Test
	public void adListOpensItsReportAndTheServersDetails() {
		synced(PH, PH_PASSWORD);
		MainActivity m = menu();
		ListaAdCsActivity lista = start(ListaAdCsActivity.class, TerenTestSupport.raport(m, "Lista akcji i celów", ListaAdCsActivity.class));
		ListView l = lista.findViewById(android.R.id.list);
		waitFor(() -> l.getAdapter() != null && l.getChildCount() == 2);
		assertTrue(texts(l), texts(l).contains("Nazwa: Cel: sprzedaż kawy Poranna\nCel:\n20000.00\nRealizacja:\n12500.00\n62.5 %\n"));

		// the goal's table, made on the device from ad_details
		l.performItemClick(l.getChildAt(1), 1, l.getItemIdAtPosition(1));
		Intent raport = started(lista, PodgladHtmlActivity.class);
		assertEquals(1, raport.getLongExtra("ad_id", 0));
		String html = raport.getStringExtra("html");
		assertTrue(html, html.contains("<h3>Cel: sprzedaż kawy Poranna   (#1)</h3>"));
		assertTrue(html, html.contains("<td>Smakosz Kazimierz</td><td align=\"right\">8"));
		PodgladHtmlActivity p = start(PodgladHtmlActivity.class, raport);
		WebView w = p.findViewById(R.id.webview);
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Cel: sprzedaż kawy Poranna"));

		// "Szczegóły": the server's report (ad_rpt)
		assertTrue(shadowOf(p).clickMenuItem(R.id.menu_szczegoly_details));
		waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL().data.startsWith("<!DOCTYPE html>"));
		String szczegoly = shadowOf(w).getLastLoadDataWithBaseURL().data;
		assertTrue(szczegoly, szczegoly.contains("<td>Smakosz Kazimierz</td><td class=\"n\">8 300,00 zł</td>"));
		assertTrue(szczegoly, szczegoly.contains("Razem</th><th>12 500,00 zł"));
	}
}
