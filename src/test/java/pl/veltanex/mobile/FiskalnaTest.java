package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Posnet fiscal printer (params 205/206) on Robolectric's Bluetooth socket: the frames
 * the app sends, each checked against its CRC, and the printer's replies fed to the socket.
 */
public class FiskalnaTest extends AppTest {

	@Before
	public void asyncTasksOnTheTestThread() {
		// the app's AsyncTasks run where they are started, so none outlives the test's database
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** CRC-16, polynomial 0x1021, start 0, as four hex digits: the Posnet frame check. */
	private static String crc(byte[] b) {
		int crc = 0;
		for (byte x : b) {
			crc ^= (x & 0xff) << 8;
			for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			crc &= 0xffff;
		}
		return String.format("%04x", crc);
	}

	/** The printer's replies, framed STX payload # CRC ETX, queued on the socket's input. */
	private static void odpowiedzi(OutputStream wejscie, String... odp) throws IOException {
		for (String o : odp) {
			wejscie.write(2);
			wejscie.write(o.getBytes("cp1250"));
			wejscie.write('#');
			wejscie.write(crc(o.getBytes("cp1250")).getBytes());
			wejscie.write(3);
		}
		wejscie.flush();
	}

	/** The frames the app sent, each with a valid CRC, as their payloads. */
	private static List<String> ramki(byte[] b) throws IOException {
		List<String> r = new ArrayList<>();
		String s = new String(b, "cp1250");
		int i = 0;
		while (i < s.length()) {
			assertEquals(2, s.charAt(i));
			int koniec = s.indexOf(3, i);
			String ramka = s.substring(i + 1, koniec);
			String tresc = ramka.substring(0, ramka.lastIndexOf('#'));
			assertEquals(ramka, crc(tresc.getBytes("cp1250")), ramka.substring(ramka.lastIndexOf('#') + 1));
			r.add(tresc);
			i = koniec + 1;
		}
		return r;
	}

	private static CheckBox pole(View v, String tekst) {
		if (v instanceof CheckBox && tekst.contentEquals(((CheckBox) v).getText())) return (CheckBox) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CheckBox c = pole(((ViewGroup) v).getChildAt(i), tekst);
				if (c != null) return c;
			}
		return null;
	}

	/** The van driver's data with a fiscal printer of this type (params 205/206) on the socket. */
	private DrukarkaBt fiskalna(String typ) throws IOException {
		synced(VAN, VAN_PASSWORD);
		Parametry.ustaw(app, 205, "DrukarkaFiskBT", DrukarkaBt.ADRES);
		Parametry.ustaw(app, 206, "DrukarkaFiskTyp", typ);
		return new DrukarkaBt();
	}

	@Test
	public void posnetReceiptMarksTheDocumentFiscal() throws Exception {
		DrukarkaBt drukarka = fiskalna("posnet-posnet");
		// a receipt of 1 × water (3.06) and 2 × coffee (2 × 18.44): 39.94 zł
		long paragon = KasaTestSupport.zapiszDokument(app, "P", 0, 0, 1);
		odpowiedzi(shadowOf(drukarka.socket).getInputStreamFeeder(),
				"scomm\tnu" + "ABC123456789" + "\t", // identyfikacja
				"strns\tto0\t", // no receipt open
				"!sprn\tpr0\t", // printer ready
				"vatget\tva23,00\tvb8,00\tvc5,00\tvd0,00\tve101,00\tvf101,00\tvg100,00\t",
				"trinit\t", "trline\t", "trline\t", "trend\t",
				"scomm\tnuABC123456789\t", "rtcget\tda2026-12-15;10:30\t", "stot\tpn17\tno3\t", "stot\tpn17\tno3\t");

		// the document just saved (from the client list, back in the main menu) is offered for print
		MainActivity m = menu();
		m.findViewById(R.id.buttonCustomers).performClick();
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, ZamowienieActivity.RESULT_ZAPISANO,
				new Intent().putExtra("docId", paragon));
		waitFor(() -> true);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Wydruk": "Tak"
		waitFor(() -> true);
		AlertDialog wybor = (AlertDialog) dialog();
		View widok = wybor.getWindow().getDecorView();
		assertTrue(pole(widok, "Drukarka fiskalna").isChecked());
		pole(widok, "Drukarka igłowa").setChecked(false);
		wybor.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Drukuj"
		DrukarkaBt.czekaj();

		List<String> r = ramki(drukarka.odbierz());
		assertEquals("scomm\t", r.get(0));
		assertEquals("strns\t", r.get(1));
		assertEquals("!sprn\t", r.get(2));
		assertEquals("vatget\t", r.get(3));
		assertEquals("trinit\tbm1\t", r.get(4));
		assertTrue(r.toString(), r.contains("trline\tnaWoda mineralna Kryształ 1,5l\tvt0\tpr306\til1.0\t"));
		assertTrue(r.toString(), r.contains("trline\tnaKawa mielona Poranna 250g\tvt0\tpr1844\til2.0\t"));
		assertEquals("trend\tto3994\t", r.get(7));
		assertEquals(12, r.size());
		assertTrue(DokumentSelectHelper.getDokument(DatabaseHelper.getInstance(app).getDB(), paragon).isFiskalny());

		// once fiscal, the receipt's print no longer offers the fiscal printer
		ListaDokumentowFragment.drukujDok(m, paragon);
		waitFor(() -> true);
		assertFalse(pole(dialog().getWindow().getDecorView(), "Drukarka fiskalna").isEnabled());
	}

	@Test
	public void omegaThatRejectsIdentificationPrintsNoReceipt() throws Exception {
		DrukarkaBt drukarka = fiskalna("elzab-omega");
		long paragon = KasaTestSupport.zapiszDokument(app, "P", 0, 0, 1);

		ListaDokumentowFragment.drukujDok(menu(), paragon);
		waitFor(() -> true);
		AlertDialog wybor = (AlertDialog) dialog();
		pole(wybor.getWindow().getDecorView(), "Drukarka igłowa").setChecked(false);
		wybor.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Drukuj"
		// the driver drops what came before its request: NAK to the identification, then the
		// status bytes (all clear) read for the error and when the receipt is given up
		waitFor(() -> drukarka.odbierz().length > 0);
		OutputStream wejscie = shadowOf(drukarka.socket).getInputStreamFeeder();
		wejscie.write(new byte[] {0x15, 0, 0, 0, 0, 0});
		wejscie.flush();
		DrukarkaBt.czekaj();

		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Drukarka odrzuciła żądanie."));
		assertFalse(DokumentSelectHelper.getDokument(DatabaseHelper.getInstance(app).getDB(), paragon).isFiskalny());
	}

	@Test
	public void fiscalPrinterTestRunsTheStateReport() throws Exception {
		DrukarkaBt drukarka = fiskalna("posnet-posnet");
		odpowiedzi(shadowOf(drukarka.socket).getInputStreamFeeder(), "formstart\t", "formline\t", "formend\t");

		// Konfiguracja → Bluetooth → "Test" → "D.Fiskalna"
		ConfigActivity c = start(ConfigActivity.class, null);
		c.findViewById(R.id.config_id_buttonBluetooth).performClick();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DrukarkaBt.czekaj();
		List<String> r = ramki(drukarka.odbierz());
		assertEquals("[formstart\tfn7\t, formline\tfn7\tfl4\t, formend\tfn7\t]", r.toString());
	}
}
