/*
 * Validates a number by checksum: the first nine digits, weighted 6,5,7,2,3,4,5,6,7, are summed,
 * and the sum mod 11 must equal the tenth digit.
 */
package pl.veltanex.mobile.tools;

import android.util.Log;

public class NIP {

	public static boolean checkNIP(String nip) {

		// Length is tested before hyphens are removed, allowing 10 characters or a 13-character
		// hyphenated form.
		if (nip.length() == 10 || nip.length() == 13) {
			boolean isF = true;
			int[] w = { 6, 5, 7, 2, 3, 4, 5, 6, 7 };
			int sum = 0;
			nip = nip.replace("-", "");

			try {
				int[] n = new int[10];
				for (int i = 0; i < 9; i++) {
					n[i] = Character.getNumericValue(nip.charAt(i));
					sum += n[i] * w[i];
				}
				n[9] = Character.getNumericValue(nip.charAt(9));
				isF = (sum % 11) == (n[9]);
			} catch (StringIndexOutOfBoundsException e) {
				Log.e("NIP", "arr", e);
				isF = false;
			}
			return isF;
		} else {
			return false;
		}

	}

}
