/*
 * Runs a server exchange in the background while a modal progress dialog blocks the screen, then
 * reports the outcome on the UI thread. The constructor reads stored, encrypted connection
 * settings and starts a location listener; doInBackground calls sync, which posts a gzipped auth
 * payload, then requests external-order data and passes the gunzipped stream to GetExtOrder. One
 * HttpPost is reused for every request, and its "a" header picks the action. Failures go into the
 * e field and an HTTP 500 on the data request goes into a warning list; onPostExecute reads both
 * to choose an error dialog, a warning dialog or success handling, and an opened session is closed
 * with a deauth request.
 */
package pl.veltanex.mobile.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;

import pl.veltanex.mobile.communication.HttpRequestHelper;
import pl.veltanex.mobile.communication.RemoteServerActions;
import pl.veltanex.mobile.db.GetExtOrder;
import pl.veltanex.mobile.exceptions.IOSyncException;
import pl.veltanex.mobile.exceptions.ServerErrorException;
import pl.veltanex.mobile.exceptions.SyncException;
import pl.veltanex.mobile.tasks.tools.Auth;
import pl.veltanex.mobile.tasks.tools.HandleStatus;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.ConnectionVerifier;
import pl.veltanex.mobile.tools.LastSyncHelper;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.location.MyLocation;

/**
 * Runs as a one-shot AsyncTask, so each sync needs a new instance, which also reloads the settings
 * and starts a fresh location listener.
 */
public class GetExtOrderTask extends AsyncTask<Void, Void, Void> implements RemoteServerActions {
    private ProgressDialog progressDialog;
    /**
     * The fatal failure from sync, or null if there was none; onPostExecute checks it first, and
     * deauth sends its message to the server.
     */
    private Exception e;
    private Activity ctx;
    private SyncCallback syncCallback;

    private String login;
    private String password;
    private String server;
    private boolean ssl;
    private String deviceId;
    private String idKli;

    /**
     * Set only after the auth request returns a response, whatever its status, so deauth is tried
     * even after a rejected login, but not when the auth request itself threw.
     */
    private boolean sessionCreated = false;
    /**
     * Written from the location callback; stays null when no fix arrives before deauth, and then
     * no location header is sent.
     */
    private Location currentLocation = null;
    private MyLocation myLocation = null;

    public GetExtOrderTask(Activity ctx, String deviceId, String idKli) {
        this.ctx = ctx;
        this.deviceId = deviceId;
        this.idKli = idKli;

        myLocation = new MyLocation();
        // Each update overwrites currentLocation with the newest fix; the listener is closed in
        // the finally block of sync.
        myLocation.getLocation(ctx, new MyLocation.LocationResult() {

            @Override
            public void updateLocation(Location location, boolean isLastLocation) {
                // A null location throws inside the log call, and the catch only logs it, so
                // currentLocation keeps its previous value.
                try {
                    Log.i("LOC", "lat: " + location.getLatitude() + " long: " + location.getLongitude() + " " + location.getAccuracy());
                    currentLocation = location;
                } catch (Exception e) {
                    Log.e("LOC","?",e);
                }

            }
        });

        // If decryption throws, the fields not yet assigned keep their Java defaults: null strings
        // and ssl false.
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("jfoxmobile-props", Activity.MODE_PRIVATE);
            login = SimpleTextCipher.decrypt(prefs.getString("jfm.login", ""));
            password = SimpleTextCipher.decrypt(prefs.getString("jfm.password", ""));
            server = SimpleTextCipher.decrypt(prefs.getString("jfm.server", ""));
            // A missing setting defaults to "1", so https is used unless the stored value is
            // something else.
            ssl = prefs.getString("jfm.ssl", "1").equals("1");
        } catch (IOException e) {
            Log.e("cfg", "brak pliku", e);
        } catch (Exception e) {
            Log.e("cfg", "błąd szyfrowania", e);
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Wymiana danych z serwerem...");
        // Not cancelable, so the user cannot dismiss the dialog while the background work runs.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        progressDialog.show();

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The cache is reset before syncing, and onPostExecute clears it again once the result has
        // been shown.
        Cache.reset();
        sync();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A failed dismiss is only logged, so the result handling below still runs.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Log.i("SyncTask", "zamykanie-prosze czekac", e);
        }
        // Priority is fatal error first, then 500 warnings, then success; both failure paths set
        // result 2 and call syncFailed only after the user closes the dialog.
        if (e != null) {
            new AlertDialog.Builder(ctx)
                    .setMessage(e.getMessage())
                    .setTitle("Problem podczas synchronizacji")
                    .setCancelable(false)
                    .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (syncCallback != null)
                                syncCallback.syncFailed();
                        }
                    }).create().show();
            ctx.setResult(2);
        } else if (syncWarnings500 != null && !syncWarnings500.isEmpty()) {
            StringBuilder msg = new StringBuilder("Wystąpiły błędy podczas transmisji danych:\n\n");
            for (String s : syncWarnings500)
                msg.append(" - ").append(s).append("\n");
            msg.append("\n").append("Przy kolejnej próbie synchronizacji, próba wysyłki zostanie ponowiona.");

            new AlertDialog.Builder(ctx)
                    .setMessage(msg.toString())
                    .setTitle("Problem podczas synchronizacji")
                    .setCancelable(false)
                    .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (syncCallback != null)
                                syncCallback.syncFailed();
                        }
                    }).create().show();
            ctx.setResult(2);
        } else {
            Toast.makeText(ctx, "Synchronizacja zakończona powodzeniem !", Toast.LENGTH_SHORT).show();
            LastSyncHelper.saveLastSyncTime(ctx);
            if (syncCallback != null) {
                syncCallback.syncSucceeded();
            } else {
                // Without a callback, success closes the activity with result 1.
                ctx.setResult(1);
                ctx.finish();
            }
        }
        Cache.getCache().clear();
        super.onPostExecute(aVoid);
    }

    /**
     * Recreated at the start of each sync; it stays null when sync returns early on a bad address,
     * and in that case e is set, so the first branch handles it.
     */
    ArrayList<String> syncWarnings500 = null;

    private void sync() {
        sessionCreated = false;
        HttpRequestHelper requestHelper = new HttpRequestHelper();

        String protocol = ssl ? "https" : "http";
        HttpPost post;
        try {
            // If the server string makes the URL invalid, the constructor throws and sync returns
            // before any request. The "v" header is set once and goes with every later request
            // because the post object is reused.
            post = new HttpPost(protocol + "://" + server + "/JFox-Mobile-SyncService/Sync");
            post.setHeader("v", "11");
        } catch (Exception e1) {
            e = new ServerErrorException("Błędny adres serwera: " + server, e1);
            return;
        }

        try {
            syncWarnings500 = new ArrayList<String>(5);

            // auth
            {
                // The auth JSON is gzipped in memory; zip.close() must run before toByteArray()
                // because it writes the gzip trailer.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream zip = new GZIPOutputStream(out);
                zip.write(Auth.createAuthJSON(ctx, login, password, deviceId).toString().getBytes("UTF-8"));
                zip.flush();
                zip.close();
                out.flush();
                out.close();
                post.setHeader("a", "auth");

                post.setEntity(new ByteArrayEntity(out.toByteArray()));

                HttpResponse httpRes = requestHelper.runHttpRequest(post, 3);
                sessionCreated = true;

                int status = httpRes.getStatusLine().getStatusCode();
                // Codes 200 to 206 count as success, and the body is consumed so the connection
                // can be reused; any other code goes to HandleStatus.handleStatus.
                if (status >= 200 && status <= 206) {
                    if (httpRes.getEntity() != null) httpRes.getEntity().consumeContent();
                } else {
                    HandleStatus.handleStatus(status);
                }
            }

            // setHeader replaces the earlier "a" value, so the same request now asks for the
            // external orders.
            post.setHeader("a", "get_extorder");
            post.setHeader("time", Long.toString(System.currentTimeMillis()));
            // Null, blank or "%" sends no filter: "%" omits id_kli, while "123" sends id_kli: 123.
            if (idKli != null && !idKli.equals("%") && idKli.trim().length() > 0)
                post.setHeader("id_kli", idKli);

            // Clears the auth body so the data request goes out without one.
            post.setEntity(null);

            HttpResponse httpRes = requestHelper.runHttpRequest(post, 2);

            int status = httpRes.getStatusLine().getStatusCode();
            if (status >= 200 && status <= 206) {
                // A missing body ends in the IOException branch; EOFException is not a timeout, so
                // the user gets the generic communication message with no network hint.
                if (httpRes.getEntity() == null) throw new java.io.EOFException(); // as an empty body
                GZIPInputStream gis = new GZIPInputStream(new BufferedInputStream(httpRes.getEntity().getContent()));
                new GetExtOrder().sync(ctx, idKli, gis);
            } else if (status == 500) {
                syncWarnings500.add("Błąd serwera podczas pobierania danych");
            } else {
                HandleStatus.handleStatus(status);
            }

        } catch (SyncException e) {
            this.e = e;
            Log.e("sync", "błąd synchronizacji", e);
        } catch (SSLException e) {
            this.e = new IOSyncException("Błąd bezpiecznego połączenia SSL:\n" + e.getMessage(), e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("sync", "błąd synchronizacji", e);
            String msg = "";
            // Only connection and timeout failures add the network text, with a mobile-coverage
            // hint when the device is on a mobile network.
            if (e instanceof ConnectTimeoutException ||
                    e instanceof SocketTimeoutException ||
                    e instanceof ConnectException) {
                msg = "\nNie można ustanowić połączenia sieciowego.";
                if (ConnectionVerifier.isMobileNetwork(ctx))
                    msg = "\nNie można ustanowić połączenia sieciowego. \nSprawdź zasięg sieci komórkowej.";
            }
            this.e = new IOSyncException("Błąd podczas komunikacji z serwerem. " + msg, e);
        } finally {
            // Deauth runs before endSession because it uses the same helper; each cleanup step has
            // its own try so that one failure does not skip the others.
            try {
                if (sessionCreated)
                    deauth(post, requestHelper);
            } catch (Exception e1) {
                Log.e("deauth-try", "problem z porzegnaniem", e1);
            }
            try {
                requestHelper.endSession();
            } catch (Exception e1) {
                Log.w("sync", e1);
            }
            try {
                if (myLocation != null) {
                    myLocation.close();
                    myLocation = null;
                }
            } catch (Exception e) {
                Log.e("LOC", "close err?", e);
            }
        }
    }

    /**
     * Reuses the auth request with action "deauth" and no body, reporting the sync result and
     * location to the server.
     */
    private void deauth(HttpPost post, HttpRequestHelper requestHelper) throws IOException, SyncException {
        post.setHeader("a", "deauth");
        // Only a fatal error is sent; 500 warnings are not reported here.
        if (e != null)
            post.setHeader("finish_error", e.getMessage());
        try {
            if (currentLocation != null) {
                // Format is latitude;longitude;accuracy;provider, for example
                // "52.1;21.0;15.0;gps".
                post.setHeader("hasLocation", currentLocation.getLatitude() + ";" + currentLocation.getLongitude() + ";" + currentLocation.getAccuracy() + ";" + currentLocation.getProvider());
                Log.i("LOC", "location send");
            }
        } catch (Exception e) {
            Log.e("LOC","?",e);
        }
        post.setEntity(null);
        HttpResponse httpRes = requestHelper.runHttpRequest(post, 3);

        int status = httpRes.getStatusLine().getStatusCode();
        if (status >= 200 && status <= 206) {
            httpRes.getEntity().consumeContent();
        } else {
            HandleStatus.handleStatus(status);
        }
    }

    private static List<String> list(String... a) {
        return Arrays.asList(a);
    }

    public SyncCallback getSyncCallback() {
        return syncCallback;
    }

    /**
     * Must be set before onPostExecute runs; if it is null, success closes the activity and
     * failure only sets result 2.
     */
    public void setSyncCallback(SyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    /**
     * syncFailed runs when the user closes either problem dialog; syncSucceeded runs right after
     * the success toast.
     */
    public static interface SyncCallback {
        void syncFailed();

        void syncSucceeded();
    }

}
