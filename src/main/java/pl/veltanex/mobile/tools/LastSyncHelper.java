/*
 * Stores the time of the last data sync in a private preferences file and decides whether no sync
 * has happened yet today, comparing calendar days in local time. LastSyncInfo runs that check off
 * the UI thread and shows a long warning toast when it returns true.
 */
package pl.veltanex.mobile.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class LastSyncHelper {
	
	public static class LastSyncInfo extends AsyncTask<Void, Void, Boolean> {

		private Context ctx;

		public LastSyncInfo(Context ctx) {
			this.ctx = ctx;
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return LastSyncHelper.isSyncNeed(ctx);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) { //nie wykonano synchronizacji bieżącego dnia
				Toast.makeText(ctx, "Uwaga! Dziś jeszcze nie została przeprowadzona synchonizacja danych. Pewne informacje "
						+ "mogą byc nieaktualne. Zalecane jest przeprowadzenie synchronizacji przed rozpoczęciem pracy.", Toast.LENGTH_LONG).show();
			}
		}
		
		
	}
	
	private static final String PREFS_NAME = "last-sync-time";
	private static final String LAST_SYNC = "last-sync";

	public static void saveLastSyncTime(Context ctx) {
	    SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    Editor editor = preferences.edit();
	    editor.putLong(LAST_SYNC, System.currentTimeMillis());
	    // commit writes synchronously, so the time is stored before this method returns.
	    editor.commit(); 
	}
	
	public static boolean isSyncNeed(Context ctx) { 
	    SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    
	    // With no saved value the default is the current time, so a device that has never synced
	    // reports no sync needed.
	    long last_sync = preferences.getLong(LAST_SYNC, System.currentTimeMillis());
	    
	    GregorianCalendar gc = new GregorianCalendar();
	    gc.setTimeInMillis(last_sync);
	    
	    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	    
	    // yyyyMMdd values compare correctly as integers because year, month and day sit in fixed
	    // places from most to least significant.
	    Integer dayLast = Integer.parseInt(df.format(gc.getTime()));
	    
	    Integer dayCurr = Integer.parseInt(df.format(new Date()));
	    
	    if (dayLast < dayCurr) {
	    	return true;
	    } else {
	    	return false;
	    }
	}

}
