/*
 * Checks the GS1 element-string parser and the GLN and SSCC check digits with plain JUnit, with no
 * Android runtime. Each parse result is read by application identifier, and isPartial reports data
 * the parser could not take whole.
 */
package pl.veltanex.mobile;

import org.junit.Test;

import pl.veltanex.mobile.tools.tat.ApplicationIdentifier;
import pl.veltanex.mobile.tools.tat.ElementStrings;
import pl.veltanex.mobile.tools.tat.GLN;
import pl.veltanex.mobile.tools.tat.SSCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The GS1 element-string rules the scanner paths rest on. */
public class Gs1RulesTest {

	/**
	 * The ASCII group separator, which ends a variable-length element before the next one starts.
	 */
	private static final String GS = "\u001d";

	@Test
	public void variableLengthEndsAtSeparatorOrAtEndOfData() {
		// AI 01 (GTIN) is fixed at 14 digits, so AI 21 follows with no separator, and the
		// separator then ends the serial before AI 10.
		ElementStrings.ParseResult r = ElementStrings.parse("0105901234123457" + "21AB12cd34" + GS + "10LOT7");
		assertEquals("05901234123457", r.getString(ApplicationIdentifier.GTIN));
		assertEquals("AB12cd34", r.getString(ApplicationIdentifier.SERIAL_NUMBER));
		assertEquals("LOT7", r.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER));
		assertFalse(r.isPartial());

		// a fixed-length element needs no separator; the last variable one runs to the end
		r = ElementStrings.parse("10LOT7" + GS + "0105901234123457" + "21AB12cd34");
		assertEquals("LOT7", r.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER));
		assertEquals("05901234123457", r.getString(ApplicationIdentifier.GTIN));
		assertEquals("AB12cd34", r.getString(ApplicationIdentifier.SERIAL_NUMBER));
	}

	@Test
	public void variableLengthOverItsMaximumIsRefused() {
		// 21 characters of serial number, no separator: the (10) that should follow is lost in it
		ElementStrings.ParseResult r = ElementStrings.parse("0105901234123457" + "21AB12cd3410LOT78901234");
		assertTrue(r.isPartial());
		assertNull(r.getString(ApplicationIdentifier.SERIAL_NUMBER));
		assertEquals("05901234123457", r.getString(ApplicationIdentifier.GTIN));
	}

	@Test
	public void checkDigitIsCountedFromTheRight() {
		// Weights 3 and 1 from the right over 590123412345 give 83, so the check digit is 10 − 3 =
		// 7.
		assertTrue(GLN.isValid("5901234123457"));
		assertTrue(SSCC.isValid("106141411234567897"));
		assertEquals("106141411234567897", SSCC.validateFormatAndCheckDigit("106141411234567897"));
		try {
			SSCC.validateFormatAndCheckDigit("106141411234567898");
			throw new AssertionError("wrong check digit accepted");
		} catch (IllegalArgumentException expected) {
		}
		// The same SSCC with a wrong check digit under AI 00 leaves the result partial and the
		// SSCC unset.
		ElementStrings.ParseResult r = ElementStrings.parse("00106141411234567898");
		assertTrue(r.isPartial());
		assertNull(r.getString(ApplicationIdentifier.SSCC));
	}
}
