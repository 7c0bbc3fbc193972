/*
 * Screen for starting a data sync with the server and for offering an app upgrade. The sync button
 * checks the network, then hands the full/delta choice, the send-data flag and the device id to a
 * SyncTask. In the background it reads an update descriptor and message from the params table; if
 * the descriptor's version beats the installed version code, an update button appears. doUpdate
 * later downloads the package and installs it. A dim-screen wake lock is held only between
 * onResume and onPause, and the menu opens the stored message history.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import pl.veltanex.mobile.communication.DownloadFile;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.Message;
import pl.veltanex.mobile.tasks.SyncTask;
import pl.veltanex.mobile.tools.ConnectionVerifier;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.InstallApkHelper;

public class SyncActivity extends AppCompatActivity {

    /**
     * Intent extra flag; when true, the screen is locked into a full sync with no data upload.
     */
    public static final String INTENT_PROPERTY_FIRST_CFG = "firstCfg";

    /**
     * Result codes for the caller. onCreate sets RESULT_SYNC_NO_TRY up front, so leaving without
     * syncing reports it; the success and fail codes are not set in this class.
     */
    public static final int RESULT_SYNC_NO_TRY = 0;
    public static final int RESULT_SYNC_SUCCESS = 1;
    public static final int RESULT_SYNC_FAIL = 2;

    private RadioButton radioSyncDelta;
    private RadioButton radioSyncFull;
    private CheckBox checkboxSendData;
    private Button buttonSync;

    private Button buttonUpdate;
    private TextView tvUpdate;

    private String deviceId;

    /**
     * Filled by the background read in onCreate and read by onPostExecute and doUpdate. The
     * descriptor is split on ':' into at most three parts: index 1 is a version code and index 2
     * is the download location.
     */
    protected String updateStr;
    protected String updateMsg;

    /**
     * Created in onCreate, acquired in onResume and released in onPause, so it is only held while
     * the screen is in front.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync);

        setResult(RESULT_SYNC_NO_TRY);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "jfm:AMV");

        deviceId = new DeviceUuidFactory(this).getDeviceUuid().toString();

        radioSyncDelta = (RadioButton) findViewById(R.id.sync_id_radioSyncDelta);
        radioSyncFull = (RadioButton) findViewById(R.id.sync_id_radioSyncFull);
        checkboxSendData = (CheckBox) findViewById(R.id.sync_id_checkboxSendData);
        buttonSync = (Button) findViewById(R.id.sync_id_buttonSync);
        buttonUpdate = (Button) findViewById(R.id.sync_id_buttonUpdate);
        tvUpdate = (TextView)findViewById(R.id.sync_id_textView_update);

        // On a first configuration there is no local data to send or update incrementally. Delta
        // sync and the send checkbox are therefore disabled and a full sync is forced.
        boolean firstCfg = getIntent().getBooleanExtra(INTENT_PROPERTY_FIRST_CFG, false);
        if (firstCfg) {
            radioSyncDelta.setEnabled(false);
            radioSyncDelta.setChecked(false);
            radioSyncFull.setChecked(true);
            checkboxSendData.setEnabled(false);
            checkboxSendData.setChecked(false);
        } else {
            // Outside first configuration, a warning icon on the sync button marks a full sync
            // while it is selected and is removed again when delta is chosen.
            radioSyncFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        buttonSync.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warn, 0);
                    } else {
                        buttonSync.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            });
        }

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdate();
            }
        });

        buttonSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button at once, then re-enabling it 250 ms later, means a quick
                // double tap cannot start two SyncTasks. The button is re-enabled on both the
                // no-network path and the sync path.
                v.setEnabled(false);

                // check connection
                if (!ConnectionVerifier.isConnectedToNet(SyncActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
                    builder
                            .setMessage("Nie ma aktywnego połączenia z siecią.\nAby przeprowadzić synchronizację włącz połączenie sieciowe i ponów próbę.")
                            .setTitle("Brak połączenia")
                            .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // The options are read at click time, so the task uses whatever is checked
                    // when the button is pressed.
                    boolean fullSync = radioSyncFull.isChecked();
                    boolean sendData = checkboxSendData.isChecked();

                    SyncTask synctask = new SyncTask(SyncActivity.this, fullSync, sendData, deviceId);
                    synctask.execute();
                }
                // odblokowanie przycisku
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonSync.setEnabled(true);
                    }
                }, 250);
            }
        });


        // The params table is read off the main thread. onPostExecute then runs on the UI thread,
        // where it may touch the views.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DatabaseHelper dbh = DatabaseHelper.getInstance(SyncActivity.this);
                SQLiteDatabase sqldb = dbh.getDB();
                updateStr = Params.getParamValue(sqldb, Params.UPDATE_STR, "");
                updateMsg = Params.getParamValue(sqldb, Params.UPDATE_MSG, "");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    // With limit 3, anything after the second ':' stays in index 2. For example
                    // "a:42:x:y" gives ["a", "42", "x:y"]. An empty descriptor splits to [""], and
                    // reading index 1 then throws. That exception, like a non-numeric version, is
                    // caught below, and the update button stays hidden.
                    String[] updateStrs = updateStr.split(":", 3);

                    int myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    if (Integer.parseInt(updateStrs[1]) > myVersion) {
                        buttonUpdate.setVisibility(View.VISIBLE);
                        tvUpdate.setVisibility(View.VISIBLE);

                        // tvUpdate keeps its layout text unless a non-blank message was stored.
                        if(updateMsg != null && updateMsg.trim().length() > 0){
                            tvUpdate.setText(updateMsg);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }


    @Override
    protected void onPause() {
        // Checking isHeld before release and before acquire keeps the lock from being released
        // twice or acquired twice if the lifecycle calls repeat.
        if (wakeLock.isHeld()) {
            wakeLock.release();
            Log.i("WL", "release");
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.i("WL", "acquire");
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.sync, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sync_historia_msg:
                // The history query runs in the background. The resulting list, newest first by
                // _id desc, is passed as the "messages" extra to MessagesActivity once the task
                // finishes.
                new AsyncTask<Void, Void, ArrayList<Message>>() {
                    @Override
                    protected ArrayList<Message> doInBackground(Void... objects) {
                        ArrayList<Message> msgs = new ArrayList<>();

                        DatabaseHelper dbh = DatabaseHelper.getInstance(SyncActivity.this);
                        SQLiteDatabase db = dbh.getDB();

                        Cursor crs = db.query("komunikaty", new String[]{"od", "tresc", "czas", "url"}, null, null, null, null, "_id desc");
                        while (crs.moveToNext()) {
                            Message m = new Message();
                            m.setOd(crs.getString(0));
                            m.setTxt(crs.getString(1));
                            m.setMsgTime(crs.getString(2));
                            // The url column may be NULL. Only non-null values are copied, so a
                            // Message without a url keeps its default.
                            if(!crs.isNull(3)) {
                                m.setMsgUrl(crs.getString(3));
                            }
                            msgs.add(m);
                        }
                        crs.close();
                        return msgs;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Message> messages) {
                        Intent i = new Intent();
                        i.putExtra("messages", messages);
                        i.setClass(SyncActivity.this, MessagesActivity.class);
                        startActivity(i);

                        super.onPostExecute(messages);
                    }
                }.execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses the same descriptor again instead of trusting the button's visibility. For example,
     * version part "42" with installed code 41 starts the download; with installed code 42 or
     * higher, a toast shows both numbers instead. Any parse or lookup failure is reported in a
     * toast.
     */
    private void doUpdate() {
        try {
            String[] updateStrs = updateStr.split(":", 3);

            int myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (Integer.parseInt(updateStrs[1]) > myVersion) {
                // The downloaded file is handed to InstallApkHelper through the completion
                // callback. Cancelling the download only shows a toast.
                DownloadFile df = new DownloadFile(this, "upgrade", ".apk", false);
                df.setCallback(new DownloadFile.Callback() {
                    @Override
                    public void downloadCompleted(Uri contentUri) {
                        InstallApkHelper.installApk(SyncActivity.this, contentUri);
                    }

                    @Override
                    public void downloadCanceled() {
                        Toast.makeText(SyncActivity.this, "Anulowano pobieranie pliku...", Toast.LENGTH_SHORT).show();
                    }
                });
                df.execute(new String[]{updateStrs[2]});
            } else {
                Toast.makeText(SyncActivity.this, "Nie można zainstalować wersji: " + updateStrs[1] + ".\nWersja zainstalowana:  " + myVersion, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(SyncActivity.this, "Wystąpił błąd: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
