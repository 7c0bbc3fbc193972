/*
 * Drives the plans report from the main menu through the list of plans into one plan's daily
 * breakdown. It checks the totals row against the month's day count and then a selected week's day
 * count. It relies on the synced representative data holding one plan of 60000.00 zł whose day
 * totals come to 2500 zł per day.
 */
package pl.veltanex.mobile;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import pl.veltanex.mobile.db.DatabaseHelper;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Narzędzia -> Raporty -> "Lista planów", a plan's days. */
public class PlanyTest extends AppTest {

	@Test
	public void planListOpensThePlansDays() {
		synced(PH, PH_PASSWORD);
		MainActivity m = menu();
		ListaPlanowActivity lista = start(ListaPlanowActivity.class, TerenTestSupport.raport(m, "Lista planów", ListaPlanowActivity.class));
		ListView l = lista.getListView();
		// Exactly one row is expected, since the synced data holds a single plan.
		waitFor(() -> l.getChildCount() == 1);
		assertTrue(texts(l), texts(l).contains("Plan sprzedaży\n60000.00 zł\nPlan miesięczny przedstawiciela\n"));

		l.performItemClick(l.getChildAt(0), 0, l.getItemIdAtPosition(0));
		Intent dni = started(lista, PlanSzczegolowoActivity.class);
		// Both extras default to 0 here, so a missing extra fails the check instead of passing as
		// id 1.
		assertEquals(1, dni.getLongExtra(PlanSzczegolowoActivity.INTENT_PLAN_PRZEDSTAWICIEL_PARAM, 0));
		assertEquals(1, dni.getLongExtra(PlanSzczegolowoActivity.INTENT_SZABLON_PLANU_PARAM, 0));
		PlanSzczegolowoActivity p = start(PlanSzczegolowoActivity.class, dni);
		ListView d = p.getListView();
		int dniMiesiaca = LocalDate.now().lengthOfMonth();
		// One row per day of the current month plus the totals row: in a 31-day month that is 32
		// rows and a total of 2500 × 31 = 77500.00 zł.
		waitFor(() -> d.getAdapter() != null && d.getAdapter().getCount() == dniMiesiaca + 1); // + the totals
		assertTrue(texts(stopka(d)), texts(stopka(d)).contains(String.format("%d.00 zł", 2500 * dniMiesiaca)));

		// the week filter
		Spinner tydzien = p.findViewById(R.id.lista_planow_dzien_id_spinnerOkres);
		tydzien.setSelection(2);
		czekaj(() -> d.getAdapter().getCount() < dniMiesiaca);
		// The week's day count is read back from the adapter, less the totals row, so the check
		// holds however many days week 2 has this month.
		int dniTygodnia = d.getAdapter().getCount() - 1;
		assertTrue(texts(stopka(d)), texts(stopka(d)).contains(String.format("%d.00 zł", 2500 * dniTygodnia)));
		assertEquals(dniTygodnia, DatabaseHelper.getInstance(app).getDB().rawQuery(
				"select * from plany_dzienne where plan_przedstawiciel_id=1 and tydzien=2", null).getCount());
	}

	/** The totals row under the days. */
	private static View stopka(ListView d) {
		return d.getAdapter().getView(d.getAdapter().getCount() - 1, null, d);
	}
}
