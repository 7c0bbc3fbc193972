/*
 * Padding helpers fix text fields to exact widths for printer frames, and the printTab overloads
 * dump arrays to standard output.
 */
package pl.veltanex.mobile.fiscal.Omega;

public class Utils {
	protected static <T> void printTab(final T[] arg) {
		for (int i = 0; i < arg.length; i++)
			System.out.println( arg[i] );
	}
	
	protected static void printTab(final byte arg[]) {
		// Any exception ends the dump at that element and is not reported.
		try {
			for (int i = 0; i < arg.length; i++)
				System.out.println( arg[i]
						+ " - hex: " + Integer.toHexString(arg[i])
						+ " - char: " + new String(new byte[] { arg[i] }, "") );
		} catch (Exception e) {
			// do nothing
		}
	}

	protected static void printTab(final int arg[]) {
		try {
			for (int i = 0; i < arg.length; i++)
				System.out.println( arg[i] + " - hex: " + Integer.toHexString(arg[i]) );
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Null becomes an empty string, text of at least length characters is cut to its first length,
	 * and shorter text gets padChar on the left, e.g. lpad("7", '0', 3) gives "007".
	 */
	protected static String lpad(String str, char padChar, int length) {
		if (str == null)
			str = new String();
		if (str.length() >= length)
			return str.substring(0, length);
		final StringBuffer result = new StringBuffer();
		final int left = length - str.length();
		for (int i = 0; i < left; i++)
			result.append(padChar);
		result.append(str);
		return result.toString();
	}

	/**
	 * Same rules as lpad, but the padding goes on the right, e.g. rpad("Chleb", ' ', 8) gives
	 * "Chleb" and three spaces.
	 */
	protected static String rpad(String str, char padChar, int length) {
		if (str == null)
			str = new String();
		if (str.length() >= length)
			return str.substring(0, length);
		final StringBuffer result = new StringBuffer(str);
		final int left = length - str.length();
		for (int i = 0; i < left; i++)
			result.append(padChar);
		return result.toString();
	}

}
