/*
 * Checks off the UI thread whether the SYNC_MONIT parameter is on and unsent invoice documents
 * exist. If so, it shows a non-cancelable prompt offering a synchronisation that also sends data.
 * The optional callback runs when nothing is pending, when the user skips, or when the sync
 * reports success or failure, so the caller can go on in every case.
 */
package pl.veltanex.mobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.tasks.SyncTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;

public class VanSyncDialog{

	/**
	 * The class is only used through its static methods.
	 */
	private VanSyncDialog(){
	}
	
	private static void showSyncDialog (final Activity ctx, final AfterDialog callback){

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
    	dialogBuilder.setTitle("Niewysłane dokumenty !");
    	dialogBuilder.setCancelable(false);
    	dialogBuilder.setMessage("Na urządzeniu znajdują się niewysłane dokumenty sprzedaży. Czy wykonać synchronizacje z wysyłką danych ?");
    	dialogBuilder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface di, int which) {
    			di.dismiss();
    			
    			DeviceUuidFactory uu;
    			uu = new DeviceUuidFactory(ctx);
    			// The sync is identified by this device's UUID string.
    			SyncTask s = new SyncTask(ctx, false, true, uu.getDeviceUuid().toString());
    			s.setSyncCallback(new SyncTask.SyncCallback() {
    				// Success and failure are handled the same way, so the caller continues
    				// whatever the sync outcome.
    				@Override
    				public void syncSucceeded() {
    					if(callback!=null){
    						callback.afterDialog();
    					}
    				}
    				@Override
    				public void syncFailed() {
    					if(callback!=null){
    						callback.afterDialog();
    					}
    				}
    			});
    			s.execute();
    		}
    	});
    	dialogBuilder.setNegativeButton("Pomiń", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface di, int which) {
    			di.dismiss();
    			if(callback!=null){
    				callback.afterDialog();
    			}
    		}
    	});
    	AlertDialog dialog = dialogBuilder.create();
    	dialog.show();
	
	}

	
	/**
	 * This is the entry point. AsyncTask.execute must be called from the UI thread, and
	 * onPostExecute then shows the dialog or calls the callback on that thread.
	 */
	public static void sprawdzSyncVan(final Activity ctx, final AfterDialog callback){
		(new AsyncTask<Void, Void, Boolean>(){
	
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
	 				showSyncDialog(ctx, callback);
	 			}else{
	 				if(callback!=null){
	 					callback.afterDialog();
	 				}
	 			}
				super.onPostExecute(result);
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					DokDatabaseHelper dbh = new DokDatabaseHelper(ctx, false, false);
					// Because of the && short-circuit, the unsent-document query is skipped when
					// the monitoring parameter is off.
					return pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.SYNC_MONIT, false) && dbh.isDokFvDoWyslania();
				}catch (Exception e) {
					// Any database error is treated as nothing to send, so the caller goes
					// straight on.
					return false;
				}
			}
		}).execute();

	}
	
	public interface AfterDialog{
		public void afterDialog();
	}
}
