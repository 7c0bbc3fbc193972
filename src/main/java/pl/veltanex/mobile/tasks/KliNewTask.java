/*
 * Creates a new client record on a remote sync server in the background and reports the outcome to
 * the user. The constructor reads the login, password, server address and SSL flag from shared
 * preferences and starts a location request. sync, run by doInBackground, posts a gzipped auth
 * JSON, then a gzipped client JSON with action kli_new, and keeps the reply body. Its finally
 * block sends deauth if a session was opened, ends the helper session and closes location
 * tracking. Failures are kept in field e, and 500 replies from the client step go into
 * syncWarnings500; onPostExecute turns either into a dialog and sets syncResult.
 */
package pl.veltanex.mobile.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class KliNewTask extends AsyncTask<Void, Void, Void> implements RemoteServerActions {

    private Activity ctx;
    private ProgressDialog progressDialog;
    /**
     * Holds the failure from sync. deauth reads it to send finish_error, and onPostExecute reads
     * it to choose the error dialog over the warning dialog.
     */
    private Exception e;
    private String login, password, server, deviceId, nazwisko, ulica, miasto, telefon, mail;
    private final String nip;
    private final String pna;
    private String jsonResponse;
    private boolean ssl;
    /**
     * Set true as soon as the auth request returns, before its status is checked, so the finally
     * block in sync sends deauth even when auth was answered with an error status.
     */
    private boolean sessionCreated = false; // czy sesja utworzona (auth),
    /**
     * Written by the location callback; stays null if no fix arrives before deauth runs, and then
     * no location header is sent.
     */
    private Location currentLocation = null;
    private MyLocation myLocation = null;
    /**
     * Stays null if sync returns early on a bad server address; onPostExecute checks for null
     * before reading it.
     */
    ArrayList<String> syncWarnings500 = null;

    /**
     * 0 until onPostExecute runs, then 1 for success, or 2 when an error or any 500 warning was
     * recorded.
     */
    private int syncResult = 0;

    public KliNewTask(Activity ctx, String deviceId, String nip, String nazwisko, String ulica, String miasto, String pna, String telefon, String mail) {
        this.ctx = ctx;
        this.deviceId = deviceId;
        this.nip = nip;
        this.nazwisko = nazwisko;
        this.ulica = ulica;
        this.miasto = miasto;
        this.pna = pna;
        this.telefon = telefon;
        this.mail = mail;
        myLocation = new MyLocation();
        // The callback only stores the newest fix. A failure here, for example a null location, is
        // logged and leaves currentLocation unchanged.
        myLocation.getLocation(ctx, new MyLocation.LocationResult() {
            @Override
            public void updateLocation(Location location, boolean fromGPS) {
                try {
                    Log.i("LOC", "lat: " + location.getLatitude() + " long: " + location.getLongitude() + " " + location.getAccuracy());
                    currentLocation = location;
                } catch (Exception e) {
                    Log.e("LOC", "?", e);
                }
            }
        });
        try {
            SharedPreferences settings = ctx.getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);

            login = SimpleTextCipher.decrypt(settings.getString("jfm.login", ""));
            password = SimpleTextCipher.decrypt(settings.getString("jfm.password", ""));
            server = SimpleTextCipher.decrypt(settings.getString("jfm.server", ""));

            // A missing key defaults to "1", so SSL is on unless some other value was stored.
            ssl = settings.getString("jfm.ssl", "1").equals("1");

        } catch (IOException io) {
            Log.e("cfg", "brak pliku", io);
        } catch (Exception ex) {
            Log.e("cfg", "błąd szyfrowania", ex);
        }
    }

    @Override
    protected void onPreExecute() {
        // Not cancelable, so the user waits until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Wymiana danych z serwerem...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        sync();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // A failure to dismiss is only logged, so the result handling below still runs.
        try {
            progressDialog.dismiss();
        } catch (Exception ex) {
            Log.i("SyncTask", "zamykanie-prosze czekac", ex);
        }

        // An exception takes priority: when e is set, the 500 warnings are not shown.
        if (this.e != null) {
            new AlertDialog.Builder(ctx).setMessage(e.getMessage())
                    .setTitle("Problem podczas wymiany danych").setCancelable(false)
                    .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create().show();

            syncResult = 2;

        } else if (syncWarnings500 != null && !syncWarnings500.isEmpty()) {

            StringBuilder sb = new StringBuilder("Wystąpiły błędy podczas wymiany danych:\n\n");

            for (String str : syncWarnings500) {
                sb.append(" - " + str + "\n");
            }

            new AlertDialog.Builder(ctx).setMessage(sb.toString())
                    .setTitle("Problem podczas komunikacji").setCancelable(false)
                    .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create().show();

            syncResult = 2;

        } else {
            syncResult = 1;
        }

        super.onPostExecute(aVoid);
    }

    private void sync() {
        // Reset on every run, so a deauth is only sent for a session this run opened.
        sessionCreated = false;
        HttpRequestHelper hrh = new HttpRequestHelper();
        String protocol;

        if (ssl) {
            protocol = "https";
        } else {
            protocol = "http";
        }

        HttpPost request;

        try {
            // Returning from this catch skips the finally block below, so deauth, endSession and
            // myLocation.close do not run on a bad address.
            request = new HttpPost(protocol + "://" + server + "/JFox-Mobile-SyncService/Sync");
            // The same request object carries this header through the auth, kli_new and deauth
            // calls.
            request.setHeader("v", "11");
        } catch (Exception ex) {
            this.e = new ServerErrorException("Błędny adres serwera: " + server, ex);
            return;
        }

        try {

            syncWarnings500 = new ArrayList<String>(5);

            // POST //////////////////////////////////////////////

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Each body is gzipped in memory. Closing the GZIP stream writes its trailer, which
            // must happen before toByteArray reads the bytes.
            GZIPOutputStream gos = new GZIPOutputStream(baos);

            // BRAMA
            gos.write(Auth.createAuthJSON(ctx, login, password, deviceId).toString()
                    .getBytes("UTF-8"));
            gos.flush();
            gos.close();

            baos.flush();
            baos.close();

            // ustaw informacje dla serwera
            request.setHeader("a", "auth");
            request.setEntity(new ByteArrayEntity(baos.toByteArray()));

            // uderz do servera
            HttpResponse getResponse = hrh.runHttpRequest(request, 3);
            // Once auth has returned, the server expects a closing deauth, which the finally block
            // sends.
            sessionCreated = true; // utworzono sesję. Nie zn przerwać. Powiedz
            // serwerowi bye...

            // sprawdzenie, czy jest ok
            int status = getResponse.getStatusLine().getStatusCode();

            // Accepted codes are 200 to 204 and 206. For example, 205 or 302 is passed to
            // HandleStatus.handleStatus.
            if (status != 200 && status != 201 && status != 202 && status != 203 && status != 204
                    && status != 206) {
                HandleStatus.handleStatus(status);
            } else {
                if (getResponse.getEntity() != null) {
                    // Reading the body to its end frees the connection for the next call on the
                    // same helper.
                    getResponse.getEntity().consumeContent();
                }
            }

            try {

                // Keys are the server's field names for the new client; null values passed to the
                // constructor become absent keys in the JSON.
                JSONObject jsonobj = new JSONObject();

                jsonobj.put("nip", nip);
                jsonobj.put("nazwisko", nazwisko);
                jsonobj.put("ulica", ulica);
                jsonobj.put("pna", pna);
                jsonobj.put("miasto", miasto);
                jsonobj.put("telefon", telefon);
                jsonobj.put("mail", mail);


                // New streams are needed because the earlier ones were closed.
                baos = new ByteArrayOutputStream();
                gos = new GZIPOutputStream(baos);

                gos.write(jsonobj.toString().getBytes("UTF-8"));
                gos.flush();
                gos.close();

                baos.flush();
                baos.close();

                // Overwrites the auth action header and replaces the entity on the reused request.
                request.setHeader("a", "kli_new");

                request.setEntity(new ByteArrayEntity(baos.toByteArray()));


                HttpResponse searchResponse = hrh.runHttpRequest(request, 1);

                // sprawdzenie, czy jest ok
                status = searchResponse.getStatusLine().getStatusCode();

                if (status != 200 && status != 201 && status != 202 && status != 203
                        && status != 204 && status != 206) {

                    // A 500 is recorded as a warning instead of an exception. e stays null, so
                    // deauth sends no finish_error, and onPostExecute lists the warning.
                    if (status == 500) {
                        syncWarnings500.add("Błąd serwera podczas wyszukiwania klienta");
                    } else {
                        HandleStatus.handleStatus(status);
                    }

                } else {
                    // Only a success status stores the body, so getJsonResponse returns null after
                    // any failure.
                    jsonResponse = EntityUtils.toString(
                            searchResponse.getEntity(), "UTF-8");
                    System.out.println(jsonResponse);
                }
            } catch (IOException ioex) {
                // IOException is rethrown unchanged so the outer handlers can classify it;
                // anything else, such as a JSON error, is wrapped as a ServerErrorException.
                throw ioex;
            } catch (Exception ex) {
                throw new ServerErrorException("Błąd podczas szukania klienta: "
                        + ex.getMessage(), ex);
            }

        } catch (SyncException sex) {
            // SyncException is caught first, so a SyncException from the client step keeps its own
            // message.
            this.e = sex;

            Log.e("sync", "błąd synchronizacji", sex);

        } catch (SSLException e) {
            // Caught before IOException so SSL failures get their own message.
            this.e = new IOSyncException(
                    "Błąd bezpiecznego połączenia SSL:\n" + e.getMessage(), e);

        } catch (IOException e) {

            e.printStackTrace();
            Log.e("sync", "błąd synchronizacji", e);

            String addStatus = "";

            // Only connect and socket timeouts and refused connections add the network hint. On
            // mobile data, the hint also asks the user to check cell coverage.
            if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException
                    || e instanceof ConnectException) {
                addStatus = "\nNie można ustanowić połączenia sieciowego.";

                if (ConnectionVerifier.isMobileNetwork(ctx)) {
                    addStatus = "\nNie można ustanowić połączenia sieciowego. \nSprawdź zasięg sieci komórkowej.";
                }
            }

            // The added text starts with a newline, so the hint appears on its own line in the
            // dialog.
            this.e = new IOSyncException("Błąd podczas komunikacji z serwerem. " + addStatus, e);

        } finally {

            // // FINISH ////////////////////////////////////////////////////////
            try {
                // zasygnalizuj, że to koniec
                if (sessionCreated) {
                    // Runs after errors too. Failures here are only logged, so they never replace
                    // e.
                    deauth(request, hrh);
                }
            } catch (Exception x) {
                Log.e("deauth-try", "problem z porzegnaniem", x);
            }

            try {
                // Always attempted, whether deauth succeeded or not.
                hrh.endSession();
            } catch (Exception x) {
                Log.w("sync", x);
            }

            try {
                // Nulling the field stops a second run from closing location again.
                if (myLocation != null) {
                    myLocation.close();
                    myLocation = null;
                }
            } catch (Exception x) {
                Log.e("LOC", "close err?", x);
            }

        }

    }

    /**
     * Sends the closing call on the shared request, along with the failure text and the last known
     * location.
     */
    private void deauth(HttpPost request, HttpRequestHelper hrh) throws IOException, SyncException {
        request.setHeader("a", "deauth");
        // Tells the server the run failed, using the message of the stored exception.
        if (e != null) {
            request.setHeader("finish_error", e.getMessage());
        }

        // lokalizacja
        try {
            if (currentLocation != null) {
                // Format is latitude;longitude;accuracy;provider, for example 52.1;21.0;15.0;gps.
                request.setHeader("hasLocation",
                        currentLocation.getLatitude() + ";" + currentLocation.getLongitude()
                                + ";" + currentLocation.getAccuracy() + ";"
                                + currentLocation.getProvider());
                Log.i("LOC", "location send");
            }
        } catch (Exception ex) {
            Log.e("LOC", "?", ex);
        }

        // Clears the kli_new body left on the reused request, so deauth is sent with no entity.
        request.setEntity(null);

        HttpResponse getResponse = hrh.runHttpRequest(request, 3);

        // Uses the same accepted code set as the auth and kli_new steps.
        int status = getResponse.getStatusLine().getStatusCode();

        if (status != 200 && status != 201 && status != 202 && status != 203 && status != 204
                && status != 206) {

            HandleStatus.handleStatus(status);

        } else {
            getResponse.getEntity().consumeContent();
        }
    }

    /**
     * Read after onPostExecute: 0 means not finished, 1 success, 2 error or warnings.
     */
    public int getSyncResult() {
        return syncResult;
    }

    /**
     * Raw JSON from a successful kli_new call, otherwise null.
     */
    public String getJsonResponse() {
        return jsonResponse;
    }

}
