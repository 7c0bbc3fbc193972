/*
 * Unbinds one device from the user's account on the sync server as an Android background task,
 * showing a blocking progress dialog while it works and an alert afterwards when something went
 * wrong. The constructor starts a location lookup and loads login, password and server address
 * from encrypted shared preferences. sync then sends three posts over one reused HttpPost: an
 * authentication call, an "unbound_dev" call and, once authentication has answered, a "deauth"
 * call. Failures are stored in the field e and server 500 answers to the unbind step in
 * syncWarnings500; onPostExecute reads both on the UI thread to set syncResult, which callers read
 * together with getJsonResponse.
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import pl.veltanex.mobile.communication.HttpRequestHelper;
import pl.veltanex.mobile.communication.RemoteServerActions;
import pl.veltanex.mobile.exceptions.IOSyncException;
import pl.veltanex.mobile.exceptions.ServerErrorException;
import pl.veltanex.mobile.exceptions.SyncException;
import pl.veltanex.mobile.tasks.tools.Auth;
import pl.veltanex.mobile.tasks.tools.HandleStatus;
import pl.veltanex.mobile.tools.ConnectionVerifier;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.location.MyLocation;

/**
 * Unbinds the device from the user account on the sync server.
 */
public class UnboundDevTask extends AsyncTask<Void, Void, Void>
        implements RemoteServerActions {
    /**
     * Set only after the auth request has returned a response, whatever its status, and tells the
     * finally block in sync whether deauth must be sent.
     */
    private boolean sessionCreated = false;

    private Activity ctx;
    private ProgressDialog progressDialog;
    /**
     * The single failure captured by sync. When it is non-null, onPostExecute shows the error
     * dialog, and deauth sends its message in the finish_error header.
     */
    private Exception e;

    /**
     * Body of a successful unbind response. It stays null when the unbind step fails or returns
     * 500.
     */
    private String jsonResponse;
    private String deviceId;
    private String login;
    private String password;
    private String server;
    /**
     * Chooses https over http. It is true when the preference is missing, because the default read
     * is "1".
     */
    private boolean ssl;

    /**
     * Written by the location callback and read by deauth. It stays null if no fix has arrived by
     * then, and then no location header is sent.
     */
    private Location currentLocation = null;
    private MyLocation myLocation = null;

    /**
     * Replaced with a new list at the start of each sync. It holds non-fatal messages for server
     * 500 answers and is null until sync runs.
     */
    ArrayList<String> syncWarnings500 = null;

    public UnboundDevTask(Activity acc, String deviceId) {
        this.ctx = acc;
        this.deviceId = deviceId;
        myLocation = new MyLocation();
        // The callback keeps only the latest location. Any exception inside it is logged so that a
        // bad location update never reaches the caller.
        myLocation.getLocation(acc, new MyLocation.LocationResult() {

            @Override
            public void updateLocation(Location location, boolean success) {
                try {
                    Log.i("LOC", "lat: " + location.getLatitude() + " long: " + location.getLongitude() + " " + location.getAccuracy());
                    currentLocation = location;
                } catch (Exception e) {
                    Log.e("LOC", "?", e);
                }
            }
        });

        try {
            // If reading or decrypting fails, the error is only logged, and the fields not yet
            // assigned keep their defaults (null for the strings, false for ssl).
            SharedPreferences prop = acc.getSharedPreferences("jfoxmobile-props",
                    Activity.MODE_PRIVATE);
            login = SimpleTextCipher.decrypt(prop.getString("jfm.login",
                    ""));
            password = SimpleTextCipher.decrypt(prop.getString("jfm.password",
                    ""));
            server = SimpleTextCipher.decrypt(prop.getString("jfm.server", ""));
            // The SSL flag is stored unencrypted; https is used only when it is exactly "1".
            ssl = prop.getString("jfm.ssl", "1").equals("1");
        } catch (IOException e) {
            Log.e("cfg", "brak pliku", e);
        } catch (Exception e) {
            Log.e("cfg", "błąd szyfrowania", e);
        }
    }

    /**
     * 0 until onPostExecute runs, then 1 on success, or 2 when an error or warning dialog was
     * shown.
     */
    private int syncResult = 0;

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Wymiana danych z serwerem...");
        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... p) {
        sync();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A failed dismiss is only logged, so the result handling below still runs.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Log.i("SyncTask", "zamykanie-prosze czekac", e);
        }

        // An error takes precedence over warnings, so at most one dialog is shown.
        if (e != null) {
            AlertDialog.Builder diag = new AlertDialog.Builder(ctx).setMessage(e.getMessage()).setTitle(
                    "Problem podczas wymiany danych").setCancelable(false).setNeutralButton(
                    "Zamknij", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            diag.create().show();
            syncResult = 2;
        } else if (syncWarnings500 != null && !syncWarnings500.isEmpty()) {
            // Each collected warning becomes its own line prefixed with a dash, below a heading
            // line and a blank line.
            StringBuilder sb = new StringBuilder();
            sb.append("Wystąpiły błędy podczas wymiany danych:\n");
            sb.append("\n");
            for (Iterator<String> iterator = syncWarnings500.iterator(); iterator.hasNext(); ) {
                String sw = iterator.next();
                sb.append(" - " + sw + "\n");
            }
            AlertDialog.Builder diag = new AlertDialog.Builder(ctx).setMessage(sb.toString()).setTitle(
                    "Problem podczas komunikacji").setCancelable(false).setNeutralButton(
                    "Zamknij", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            diag.create().show();
            syncResult = 2;
        } else {
            syncResult = 1;
        }

        super.onPostExecute(result);
    }

    private void sync() {
        sessionCreated = false;
        HttpRequestHelper rh = new HttpRequestHelper();
        String protocol = (ssl) ? ("https") : ("http");
        HttpPost postRequest;

        // If building the request throws, the error is stored and sync returns before the try
        // below, so no deauth, endSession or location close happens.
        try {
            postRequest = new HttpPost(
                    protocol + "://" + server + "/JFox-Mobile-SyncService/Sync");
            // Set once, this header travels on all three posts because the same request object is
            // reused.
            postRequest.setHeader("v", "11");
        } catch (Exception e1) {
            e = new ServerErrorException("Błędny adres serwera: " + server, e1);
            return;
        }

        try {
            syncWarnings500 = new ArrayList<String>(5);
            // auth
            {
                // budowanie zadania
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The JSON is sent as gzip-compressed UTF-8. The gzip stream must be closed before
                // toByteArray so that its trailer is written; otherwise the body would be
                // incomplete.
                GZIPOutputStream gos = new GZIPOutputStream(baos);

                gos.write(Auth.createAuthJSON(ctx, login, password, deviceId).toString().getBytes(
                        "UTF-8"));
                gos.flush();
                gos.close();
                baos.flush();
                baos.close();
                // Header "a" names the action. It is overwritten for each step on the shared
                // request.
                postRequest.setHeader("a", "auth");
                postRequest.setEntity(new ByteArrayEntity(baos.toByteArray()));

                HttpResponse serverResponse = rh.runHttpRequest(postRequest, 3);
                // Set before the status check, so deauth is still sent when authentication returns
                // an error status.
                sessionCreated = true;
                int statusCode = serverResponse.getStatusLine().getStatusCode();
                // Statuses 200 to 204 and 206 count as success; any other status is passed to
                // HandleStatus.handleStatus. On success the body is consumed so that the
                // connection is released.
                if (statusCode != 200 && statusCode != 201 && statusCode != 202 && statusCode != 203 && statusCode != 204
                        && statusCode != 206) {
                    HandleStatus.handleStatus(statusCode);
                } else {
                    if (serverResponse.getEntity() != null) {
                        serverResponse.getEntity().consumeContent();
                    }
                }

                try {
                    // The unbind body carries only the login and the device id.
                    JSONObject request = new JSONObject();
                    request.put("user_login", login);
                    request.put("device_id", deviceId);
                    ByteArrayOutputStream boas = new ByteArrayOutputStream();
                    GZIPOutputStream goss = new GZIPOutputStream(boas);
                    goss.write(request.toString().getBytes("UTF-8"));
                    goss.flush();
                    goss.close();
                    boas.flush();
                    boas.close();
                    postRequest.setHeader("a", "unbound_dev");
                    postRequest.setEntity(new ByteArrayEntity(boas.toByteArray()));

                    HttpResponse serverResponse2 = rh.runHttpRequest(postRequest, 1);
                    int statusCode2 = serverResponse2.getStatusLine().getStatusCode();
                    if (statusCode2 != 200 && statusCode2 != 201 && statusCode2 != 202 && statusCode2 != 203 && statusCode2 != 204
                            && statusCode2 != 206) {
                        // A 500 is recorded as a warning instead of an exception, so sync goes on
                        // to deauth and onPostExecute later shows the warning dialog with result
                        // 2.
                        if (statusCode2 == 500) {
                            syncWarnings500.add("Błąd serwera podczas operacji odpinania urządzenia");
                        } else {
                            HandleStatus.handleStatus(statusCode2);
                        }
                    } else {
                        // The response is decoded as UTF-8 and kept for getJsonResponse.
                        String response = EntityUtils.toString(serverResponse2.getEntity(), "UTF-8");
                        jsonResponse = response;
                        System.out.println(response);
                    }

                } catch (IOException e) {
                    // IOExceptions are rethrown unchanged so that the outer handlers can classify
                    // them. Any other failure, such as a JSON error, is wrapped with its message.
                    throw e;
                } catch (Exception e) {
                    throw new ServerErrorException(
                            "Błąd podczas operacji odpinania urządzenia: " + e.getMessage(),
                            e);
                }
            } // auth-koniec
        } catch (SyncException e) {
            this.e = e;
            Log.e("sync", "błąd synchronizacji", e);
        } catch (SSLException e) {
            this.e = new IOSyncException(
                    "Błąd bezpiecznego połączenia SSL:\n" + e.getMessage(), e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("sync", "błąd synchronizacji", e);
            String ins = "";
            // Timeouts and refused connections add a hint about network reach, with an extra
            // coverage hint when the device is on a mobile network.
            if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException || e instanceof ConnectException) {
                ins = "\nNie można ustanowić połączenia sieciowego.";
                if (ConnectionVerifier.isMobileNetwork(ctx)) {
                    ins = "\nNie można ustanowić połączenia sieciowego. \nSprawdź zasięg sieci komórkowej.";
                }
            }
            this.e = new IOSyncException(
                    "Błąd podczas komunikacji z serwerem. " + ins, e);
        } finally {
            try {
                // Deauth runs only after a session was opened. Its failures are logged and do not
                // replace the error already stored in e.
                if (sessionCreated) {
                    deauth(postRequest, rh);
                }
            } catch (Exception e) {
                Log.e("deauth-try", "problem z porzegnaniem", e);
            }
            try {
                // Runs whether or not deauth succeeded.
                rh.endSession();
            } catch (Exception e) {
                Log.w("sync", e);
            }
            try {
                // The location listener is closed and the reference cleared, so a second close is
                // skipped.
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
     * Sends the end-of-session call on the same request object, so headers set earlier, such as
     * "v", are sent again. Only the stored error is reported; warnings in syncWarnings500 are not.
     */
    private void deauth(HttpPost postRequest, HttpRequestHelper rh) throws java.io.IOException, SyncException {
        // Koniec auth/deauth
        {
            postRequest.setHeader("a", "deauth");
            if (e != null) {
                postRequest.setHeader("finish_error", e.getMessage());
            }

            // dodanie gpsa
            try {
                if (currentLocation != null) {
                    // The header value has the form latitude;longitude;accuracy;provider.
                    postRequest.setHeader("hasLocation", currentLocation.getLatitude() + ";" + currentLocation.getLongitude() + ";" + currentLocation.getAccuracy() + ";" + currentLocation.getProvider());
                    Log.i("LOC", "location send");
                }
            } catch (Exception e) {
                Log.e("LOC", "?", e);
            }

            // Clearing the entity makes deauth a post without a body; otherwise the unbind payload
            // would be sent again.
            postRequest.setEntity(null);
            // A non-success status here goes to HandleStatus.handleStatus, and anything thrown
            // propagates to the caller in sync, which only logs it.
            HttpResponse res = rh.runHttpRequest(postRequest, 3);
            int statusCode = res.getStatusLine().getStatusCode();
            if (statusCode != 200 && statusCode != 201 && statusCode != 202 && statusCode != 203 && statusCode != 204
                    && statusCode != 206) {
                HandleStatus.handleStatus(statusCode);
            } else {
                res.getEntity().consumeContent();
            }
        }
    }

    /**
     * Meaningful only after onPostExecute: 1 means success, 2 means an error or warning dialog was
     * shown.
     */
    public int getSyncResult() {
        return syncResult;
    }

    /**
     * Returns null unless the unbind step returned a success status.
     */
    public String getJsonResponse() {
        return jsonResponse;
    }
}
