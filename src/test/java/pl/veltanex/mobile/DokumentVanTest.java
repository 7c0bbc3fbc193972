package pl.veltanex.mobile;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: a new sales document of the van (DokumentActivity), from the start screen. */
public class DokumentVanTest extends DokumentTestSupport {

	@Test
	public void fakturaZeStanuVanaDostajeNumerZdejmujeStanIIdzieSynchronizacja() throws Exception {
		van();
		int rok = Calendar.getInstance().get(Calendar.YEAR);
		double numer = liczba("select max(dok_numer) from dokumenty where magazyn = 'V1' and dok = 'F' and rok = ?", rok) + 1;
		double stan = liczba("select stan_mag from stan where magazyn = 'V1' and id_tow = 2001");

		DokumentActivity a = nowyDokument("Klient detaliczny VAN");
		TowarySelectActivity t = dodaj(a);
		towar(t, 2001, "5");
		wroc(a, t);
		zapisz(a);

		assertTrue(a.isFinishing());
		assertEquals(DokumentActivity.RESULT_ZAPISANO, shadowOf(a).getResultCode());
		long docId = shadowOf(a).getResultIntent().getLongExtra("docId", 0);
		assertEquals("F", tekst("select dok from dokumenty where _id = ?", docId));
		assertEquals(numer, liczba("select dok_numer from dokumenty where _id = ?", docId), 0);
		assertEquals(stan - 5, liczba("select stan_mag from stan where magazyn = 'V1' and id_tow = 2001"), 0.001);

		// back on the client list the app offers to print it
		shadowOf(klienci).receiveResult(dokIntent, DokumentActivity.RESULT_ZAPISANO, shadowOf(a).getResultIntent());
		waitFor(() -> true);
		odpowiedz("Nie");

		wyslij();
		String czas = tekst("select czas from dokumenty where _id = ?", docId);
		boolean wyslany = false;
		for (Path p : server().received("send_doc")) {
			String json = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
			System.out.println(json);
			if (json.contains("\"czas\":" + czas)) wyslany = true;
		}
		assertTrue(wyslany);
		assertEquals(1, liczba("select wyslane from dokumenty where _id = ?", docId), 0);
	}
}
