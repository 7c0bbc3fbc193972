/*
 * On each broadcast it reads the current user's name from the local database and sends it with the
 * current time as a silent ACRA report, also printing it to standard output. Exceptions, such as
 * missing user data, are printed and kept inside onReceive.
 */
package pl.veltanex.mobile.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.acra.ACRA;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;

public class TimeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getDB();
			String msg = UserSelectHelper.getUserData(db).getUserName() + " - zmiana czasu systemowego: " + new Date();
			System.out.println(msg);
			ACRA.getErrorReporter().handleSilentException(new Exception(msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
