/*
 * Reads and writes the app's default shared preferences under the key constants declared here.
 * Each getter falls back to the given default when reading throws, for example a
 * ClassCastException when the stored value has another type, and writers ignore errors. The filter
 * delay is stored as a string and parsed on each read.
 */
package pl.veltanex.mobile.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PreferencesHelper {

	
	public final static String FILTR_SPINNERA = "filtr_dlugiej_listy";
	public final static String POZ_LISTA_WYR_DODANYCH = "poz_lista_wyroznienie_dodanych";
	public final static String POKAZ_LISTING_WARTOSC = "pokaz_listing_wartosc";
	public final static String PAMIETAJ_FILTR = "pamietaj_filtr";
	public final static String PAMIETAJ_GRUPE = "pamietaj_grupe";
	public final static String DELAY_FILTR = "delay_filtr";
	public final static String PUSTA_LISTA_WARN = "pusta_lista_warn";
	public final static String FILTR_PROCENT_Z_PRZODU = "filtr_procent_z_przodu";
	public final static String ZAKNIJ_LIST_PO_DODANIU = "zamknij_po_dodaniu";
	public final static String EKRAN_GLOWNY_PO_ZAMOWIENIU = "ekr_gl_po_zam";
	public final static String ILOSC_KLAWIATURA = "ilosc_klawiatura";
	public final static String OST_WERYFIKACJA_DANYCH = "ost_weryfikacja_danych";
	public final static String DRUKARKA_FISK_BT = "drukarka_fisk_bt";
	public final static String DRUKARKA_FV_BT = "drukarka_fv_bt";
	public final static String STAN_FILTR = "stan_filtr";

	
	public static String getPreference(Context ctx, String name, String defaultValue) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			return settings.getString(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	//Boolean
	public static boolean getPreference(Context ctx, String name, boolean defaultValue) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
	    	return settings.getBoolean(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	public static void setPreference(Context ctx, String name, String text) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
	    	// commit is synchronous, and its boolean result is ignored.
	    	settings.edit().putString(name, text).commit();
		} catch (Exception e) {
		}
	}
	
	public static void removeAll(Context ctx) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
	    	// clear removes every key in the default preferences file, not only the constants
	    	// above.
	    	settings.edit().clear().commit();
		} catch (Exception e) {
		}
	}
	
	public static int getFiltrDelay(Context ctx) { //opoznienie filtra w ms, domyslnie 600
		// Only getPreference is guarded, so a stored value that is not an integer makes parseInt
		// throw NumberFormatException to the caller. With nothing stored, the default "600" gives
		// 600 ms.
		int delay = Integer.parseInt(PreferencesHelper.getPreference(ctx, DELAY_FILTR, "600"));
		Log.i("DELAY","odczyt: " + delay); 
		return delay;
	}
	
}
