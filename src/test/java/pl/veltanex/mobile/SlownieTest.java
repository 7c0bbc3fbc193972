/*
 * Pins the words procKwotaSlownie gives for amounts. The noun for thousands and millions follows
 * the last digits of the group, grosze are written as a two-digit fraction over 100, and negatives
 * start with minus.
 */
package pl.veltanex.mobile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static pl.veltanex.mobile.tools.print.Slownie.procKwotaSlownie;

/** The Polish number grammar the "Słownie" line of the KP/KW/FV/WZ forms rests on. */
public class SlownieTest {

	@Test
	public void formsOfThousandsAndMillionsFollowTheLastDigits() {
		assertEquals("tysiąc jeden zł 00/100", procKwotaSlownie(1001));
		assertEquals("dwa tysiące zł 00/100", procKwotaSlownie(2000));
		assertEquals("pięć tysięcy zł 00/100", procKwotaSlownie(5000));
		assertEquals("dwanaście tysięcy zł 00/100", procKwotaSlownie(12000));
		assertEquals("dwadzieścia dwa tysiące zł 00/100", procKwotaSlownie(22000));
		// 101 thousand takes tysięcy because its last digit 1 does not take the tysiące form,
		// whereas a plain 1000 is tysiąc, as in 1001.
		assertEquals("sto jeden tysięcy zł 00/100", procKwotaSlownie(101000));
		assertEquals("dwa miliony trzysta tysięcy zł 00/100", procKwotaSlownie(2300000));
	}

	@Test
	public void groszeAreHundredths() {
		assertEquals("zero zł 05/100", procKwotaSlownie(0.05));
		assertEquals("dziewiętnaście zł 99/100", procKwotaSlownie(19.99));
		assertEquals("minus jedenaście zł 10/100", procKwotaSlownie(-11.1));
	}
}
