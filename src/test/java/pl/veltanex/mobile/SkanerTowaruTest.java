package pl.veltanex.mobile;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Product picking by scanning: a hardware scanner's GS1 code opens the product of that unit code. */
public class SkanerTowaruTest extends ZamowienieTestSupport {

	private static final String GS = "\u001d";

	@Test
	public void kodGs1OtwieraTowarJednostki() {
		handlowiec();
		ZamowienieActivity z = zamowienie("Sklep Pod Lipą -> Pod Lipą - filia Mokotów");
		TowarySelectActivity t = towary(z);

		// GTIN of the tea's carton (towar_jm.kk 15901234004043) with a batch number
		skanuj("0115901234004043" + "10" + "PARTIA7");
		assertTrue(tekst(dialog()).startsWith("Herbata czarna Liść 100 torebek\n"));
		dialog().findViewById(R.id.zamowienie_pozycja_add_id_button_anuluj).performClick();
		assertNull(dialog());

		// a T&T bundle code: its GTIN without the leading zero is the piece's EAN (5901234002028)
		skanuj("0105901234002028" + "21" + "SN004217" + GS + "10" + "L1");
		assertTrue(tekst(dialog()).startsWith("Sok pomarańczowy Słoneczny 1l\n"));
		dialog().findViewById(R.id.zamowienie_pozycja_add_id_button_anuluj).performClick();

		// a GTIN no unit has
		skanuj("0105909999999997");
		assertEquals("Nie znaleziono towaru - EAN: 05909999999997", ShadowToast.getTextOfLatestToast());
		assertNull(dialog());
	}

	/** What a Honeywell scanner broadcasts with its data intent. */
	private void skanuj(String kod) {
		app.sendBroadcast(new Intent("com.honeywell.sample.action.BARCODE_DATA").putExtra("data", kod).putExtra("codeId", "j"));
		waitFor(() -> true);
	}
}
