package pl.veltanex.mobile;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The start screen's "Historia dokumentów" shows the tabs of the user's role. */
public class HistoriaDokumentowTest extends DokumentTestSupport {

	@Test
	public void przedstawicielMaZamowieniaIKp() {
		synced(PH, PH_PASSWORD);
		assertEquals("Zamówienia\nZamówienia inne\nKP\n", zakladkiHistorii(ListaZamowienFragment.class, ListaKpFragment.class));
	}

	@Test
	public void kierowcaVanaMaSprzedazZamowieniaIKase() {
		synced(VAN, VAN_PASSWORD);
		assertEquals("Sprzedaż\nZamówienia\nZamówienia inne\nKasa\n", zakladkiHistorii(ListaDokumentowFragment.class, ListaKpFragment.class));
	}

	@Test
	public void kierownikMaTylkoKase() {
		synced("mzielinska", "kier2024");
		assertEquals("Kasa\n", zakladkiHistorii(ListaKpFragment.class, ListaKpFragment.class));
	}

	/** The history's tab titles; checks what the first and the last tab hold. */
	private String zakladkiHistorii(Class<? extends Fragment> pierwsza, Class<? extends Fragment> ostatnia) {
		HistoriaDokumentowActivity h = historiaDokumentow();
		ViewPager2 pager = h.findViewById(R.id.pager);
		assertEquals(pierwsza, fragment(h, 0).getClass());
		pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
		waitFor(() -> true);
		assertEquals(ostatnia, fragment(h, pager.getAdapter().getItemCount() - 1).getClass());
		return texts(h.findViewById(R.id.tab_layout));
	}

	/** FragmentStateAdapter tags its fragments "f" + item id (the position). */
	private static Fragment fragment(HistoriaDokumentowActivity h, int poz) {
		Fragment[] f = new Fragment[1];
		waitFor(() -> (f[0] = h.getSupportFragmentManager().findFragmentByTag("f" + poz)) != null);
		return f[0];
	}
}
