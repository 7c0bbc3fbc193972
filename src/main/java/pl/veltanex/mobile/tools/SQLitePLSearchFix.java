/*
 * Replaces each of the 18 listed Polish letters with '_', the single-character LIKE wildcard; null
 * passes through unchanged.
 */
package pl.veltanex.mobile.tools;

public class SQLitePLSearchFix {

	private static final int tryb = 0;

	public static	  char[] pl = {'ą','ć','ę','ł','ń','ó','ś','ź','ż',
								   'Ą','Ć','Ę','Ł','Ń','Ó','Ś','Ź','Ż'};

	public static String fixSearch (String str) {
		if (str == null) {
			return null;
		}
		for (int j = 0; j < pl.length;j++) {
			str = str.replace(pl[j], '_');
		}
		return str;
	}
	
};
