package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.RaportSelectHelper;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.printing.Print;
import pl.veltanex.mobile.tools.FormatUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every printout form through printing/Print on the printer model of param 201: each
 * form's bytes start with the model's start of job and carry a value of the document. Sales
 * documents print the way a saved document is printed (ListaDokumentowFragment.drukujDok), the
 * test page from the configuration's Bluetooth test, the rest through Print's own entry points.
 * Not here: Bix4's van stock (Bix4VanStan builds its table
 * with ShownBorders(""), a blanked literal the table library refuses).
 */
public class WydrukiTest extends AppTest {

	@Before
	public void asyncTasksOnTheTestThread() {
		// the app's AsyncTasks run where they are started, so none outlives the test's database
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static final byte[] ESC_POS_CP852 = {0x1B, 0x40, 0x1B, 0x74, 0x12};
	private static final byte[] ESC_P = {0x1B, 0x40};
	private static final byte[] MF4TE_CP852 = {0x1B, 0x40, 0x1B, 0x77, 'b'};
	private static final byte[] CPCL = "! U1 BEGIN-PAGE".getBytes();

	@Test
	public void bix4() throws Exception {
		drukuj("Bix4", ESC_POS_CP852, "WZ", "FV", "Kor", "KP", "KW", "RK", "Test");
	}

	@Test
	public void zebra4() throws Exception {
		drukuj("Zebra4", CPCL, "WZ", "FV", "Kor", "ZAM", "KP", "KW", "RK", "Test", "VanStan");
	}

	@Test
	public void oki3320() throws Exception {
		drukuj("OKI3320", ESC_P, "WZ", "P", "FV", "Kor", "ZAM", "KP", "KW", "RK", "Test", "VanStan");
	}

	@Test
	public void mf4te() throws Exception {
		drukuj("MF4Te", MF4TE_CP852, "WZ", "FV", "Kor", "KP", "KW", "RK", "Test", "VanStan");
	}

	@Test
	public void pd24() throws Exception {
		drukuj("PD24", ESC_P, "KP");
	}

	@Test
	public void ez320() throws Exception {
		drukuj("Ez320", CPCL, "KP", "KW");
	}

	/** The van driver's data with the printer of this model set, then each form printed and checked. */
	private void drukuj(String model, byte[] start, String... formy) throws Exception {
		synced(VAN, VAN_PASSWORD);
		Parametry.ustaw(app, 200, "DrukarkaBT", DrukarkaBt.ADRES);
		Parametry.ustaw(app, 201, "DrukarkaTyp", model);
		DrukarkaBt drukarka = new DrukarkaBt();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getDB();
		Print.PrintParams pp = new Print.PrintParams();
		pp.setAdresBt(DrukarkaBt.ADRES);
		pp.setTypDrukarki(model);
		Kp kp = KasaTestSupport.zapiszKp(app, 123.45);
		Kw kw = new Kw();
		kw.setNumer(3);
		kw.setRok(FormatUtil.dateToIntYear(new Date()));
		kw.setData(FormatUtil.dateToInt(new Date()));
		kw.setIdKli(1001);
		kw.setKlientLabel(KasaTestSupport.KLIENT);
		kw.setWartosc(77.7);
		// a cash count with an empty and two spaced fields: 50 + 20 + 5 + 2 + 0.50 + 0.20 zł
		kw.setDodatki("0;; 1;1 ;0;1;1;0;1;1;0;0;0;0");
		kw.setTytul("Zwrot kaucji");

		for (String forma : formy) {
			drukarka.wlacz();
			String wartosc = "55.26"; // the sales documents' gross value
			switch (forma) {
				case "WZ":
				case "FV":
				case "P":
				case "Kor":
					long id = KasaTestSupport.zapiszDokument(app, forma.equals("FV") ? "F" : forma.equals("P") ? "P" : "W", 14, 0);
					if (forma.equals("Kor")) id = KasaTestSupport.zapiszDokument(app, "K", 14, id);
					ListaDokumentowFragment.drukujDok(a, id);
					if (forma.equals("P")) { // a receipt asks which printers: the needle printer is checked
						waitFor(() -> true);
						((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					}
					break;
				case "ZAM":
					Print.drukujZAM(a, pp, MagazSelectHelper.getMagaz(db, "01"), KlientSelectHelper.getKlient(db, 1001), null,
							ZamowienieSelectHelper.getZamowienie(db, KasaTestSupport.zapiszZamowienie(app)), VAN, "Adam Nowak");
					wartosc = "Kawa mielona Poranna";
					break;
				case "KP":
					Print.drukujKP(a, pp, MagazSelectHelper.getMagazVan(db), KlientSelectHelper.getKlient(db, 1001), kp, VAN, "Adam Nowak");
					wartosc = "123.45";
					break;
				case "KW":
					Print.drukujKW(a, pp, MagazSelectHelper.getMagazVan(db), KlientSelectHelper.getKlient(db, 1001), kw, VAN, "Adam Nowak");
					wartosc = "77.70";
					break;
				case "RK":
					Print.drukujRK(a, pp, MagazSelectHelper.getMagazVan(db), RaportSelectHelper.nowyRk(db),
							Collections.singletonList(DokumentSelectHelper.getDokument(db, KasaTestSupport.zapiszDokument(app, "P", 0, 0), false)),
							new ArrayList<>(Collections.singletonList(kp)), new ArrayList<>(Collections.singletonList(kw)), VAN, "Adam Nowak");
					wartosc = "123.45";
					break;
				case "Test": // Konfiguracja → Bluetooth → "Test" → "D.Faktur"
					ConfigActivity c = start(ConfigActivity.class, null);
					c.findViewById(R.id.config_id_buttonBluetooth).performClick();
					((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					waitFor(() -> true);
					((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
					waitFor(() -> true);
					wartosc = "TEST TEST TEST";
					break;
				case "VanStan":
					Print.drukujRaport(a, pp, 1);
					wartosc = "WOD001";
					break;
			}
			DrukarkaBt.czekaj();
			byte[] b = drukarka.odbierz();
			String tekst = new String(b, "ISO-8859-1");
			assertArrayEquals(model + " " + forma, start, Arrays.copyOf(b, start.length));
			assertTrue(model + " " + forma + ": " + tekst, tekst.contains(wartosc));
			if (forma.equals("KW")) // the cash count's table reaches its 20 gr row
				assertTrue(model + " KW: " + tekst, tekst.contains("0.20"));
			if (forma.equals("RK") && model.equals("OKI3320")) { // the totals stand under Wpłata (receipt + KP) and Wypłata
				String strona = new String(b, "IBM852");
				List<String> naglowek = komorki(strona, "|Lp"), razem = komorki(strona, "Razem:");
				assertEquals(strona, "178.71", razem.get(naglowek.indexOf("Wpłata")));
				assertEquals(strona, "77.70", razem.get(naglowek.indexOf("Wypłata")));
			}
		}
	}

	/** The trimmed cells of the first table row that holds this text. */
	private static List<String> komorki(String tekst, String w) {
		for (String wiersz : tekst.split("\r\n"))
			if (wiersz.contains(w)) return Arrays.stream(wiersz.split("\\|")).map(String::trim).collect(Collectors.toList());
		throw new AssertionError(w + ": " + tekst);
	}
}
