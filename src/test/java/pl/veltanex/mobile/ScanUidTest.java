package pl.veltanex.mobile;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.GenericPozycja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A hardware scanner's GS1 code reaches the T&T scan screen of a document line
 * (ScanBroadcastReceiver -> TrackAndTrace -> ElementStrings) and is counted against the line's
 * product by its GTIN.
 */
public class ScanUidTest extends AppTest {

	private static final String GS = "\u001d";

	@Test
	public void bundleCodeIsCountedByItsGtin() {
		ListaPozycjeUidScanActivity a = ekranSkanowania();
		skanuj("01059012341234572112345678" + GS + "10LOT7");
		// GTIN 05901234123457 is the product's 10-pack; the serial number makes the code unique
		String ekran = texts(a.getWindow().getDecorView());
		assertTrue(ekran, ekran.contains("01059012341234572112345678<FNC1>10LOT7"));
		assertTrue(ekran, ekran.contains("ZESKANOWANO: 10"));
	}

	@Test
	public void wrongCheckDigitIsRefused() {
		ListaPozycjeUidScanActivity a = ekranSkanowania();
		skanuj("01059012341234582112345678");
		assertEquals("Zeskanuj unikalny identyfikator T&T !", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(a.getWindow().getDecorView()).contains("ZESKANOWANO: 0"));
	}

	/** One product with a piece and a 10-pack (EAN 5901234123457), as the sync stores it; its line of 20 pieces. */
	private ListaPozycjeUidScanActivity ekranSkanowania() {
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getDB();
		db.execSQL("insert into towar(_id, towar, jm, kod_2, to_ewid_sn, to_nouidz) values (?,?,?,?,?,?)",
				new Object[]{5, "Papierosy", "szt", "P1", "N", "N"});
		db.execSQL("insert into towar_jm(_id, id_tow, jm, opa, kk, sort_order) values (?,?,?,?,?,?)",
				new Object[]{1, 5, "szt", 1, "5901234123440", 1});
		db.execSQL("insert into towar_jm(_id, id_tow, jm, opa, kk, sort_order) values (?,?,?,?,?,?)",
				new Object[]{2, 5, "op10", 10, "5901234123457", 2});
		GenericPozycja poz = new GenericPozycja();
		poz.setIdTow(5);
		poz.setNazwaTowaru("Papierosy");
		poz.setKod2("P1");
		poz.setJm("szt");
		poz.setIlosc(20);
		Intent i = new Intent(app, ListaPozycjeUidScanActivity.class)
				.putExtra("poz", poz)
				.putExtra("allOtherUids", new ArrayList<String>());
		return start(ListaPozycjeUidScanActivity.class, i);
	}

	/** What the scanner service broadcasts after a decode. */
	private void skanuj(String kod) {
		byte[] b = kod.getBytes();
		app.sendBroadcast(new Intent("device.scanner.EVENT")
				.putExtra("EXTRA_EVENT_DECODE_RESULT", true)
				.putExtra("EXTRA_EVENT_DECODE_LENGTH", b.length)
				.putExtra("EXTRA_EVENT_DECODE_VALUE", b));
		waitFor(() -> true);
	}
}
