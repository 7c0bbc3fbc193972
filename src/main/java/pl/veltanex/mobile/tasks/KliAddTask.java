/*
 * Runs, on a background thread, a three-request exchange with a sync service that fetches one
 * client record: an auth request, a kli_add request carrying idKli, idMio and refresh, and a
 * closing deauth request. The constructor starts a location lookup and reads login, password and
 * server from shared preferences, decrypting them with SimpleTextCipher. sync() builds gzipped
 * JSON bodies and reuses a single HttpPost, changing only the "a" header between steps. Failures
 * are kept in the field e, and an HTTP 500 on the client request goes to a warning list;
 * onPostExecute turns either into a dialog and sets syncResult, which callers read with
 * getJsonResponse after the task finishes.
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
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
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

public class KliAddTask extends AsyncTask<Void, Void, Void> implements RemoteServerActions {

    private boolean sessionCreated = false;
    /**
     * Holds the failure caught in sync(); onPostExecute shows its message, and deauth forwards it
     * to the server as the finish_error header.
     */
    private Exception e;
    private ProgressDialog progressDialog;
    private Activity ctx;
    private final String idKli, idMio, refresh;
    private String deviceId;
    private String login;
    private String password;
    private String server;
    private boolean ssl;
    /**
     * Written by the location callback started in the constructor; it stays null until a fix
     * arrives, and while null deauth sends no location header.
     */
    private Location currentLocation = null;
    private MyLocation myLocation = null;
    private String jsonResponse;
    /**
     * 0 until onPostExecute runs, then 1 for success, or 2 when an exception or any HTTP 500
     * warning was recorded.
     */
    private int syncResult = 0;

    /**
     * Recreated at the start of each sync attempt; it collects messages for HTTP 500 replies,
     * which do not abort the exchange.
     */
    ArrayList<String> syncWarnings500 = null;

    public KliAddTask(Activity ctx, String deviceId, String idKli, String idMio, String refresh) {
        this.ctx = ctx;
        this.deviceId = deviceId;
        this.idKli = idKli;
        this.idMio = idMio;
        this.refresh = refresh;

        //LOKALIZACJA
        myLocation = new MyLocation();
        // The location lookup begins at construction, before execute, so a fix may already be
        // available when deauth reads currentLocation; a location that cannot be read is only
        // logged.
        myLocation.getLocation(ctx, new MyLocation.LocationResult() {
            @Override
            public void updateLocation(Location location, boolean gps) {
                try {
                    Log.i("LOC", "lat: " + location.getLatitude() + " long: " + location.getLongitude() + " " + location.getAccuracy());
                    currentLocation = location;
                } catch (Exception e) {
                    Log.e("LOC", "?", e);
                }
            }
        });

        try {
            //LOGOWANIE I SERWER
            SharedPreferences sf = ctx.getSharedPreferences("jfoxmobile-props", 0);
            // Each value is stored encrypted under its own key; if a decryption throws, the fields
            // after it keep their defaults (null strings, ssl false) and the error is only logged.
            login = SimpleTextCipher.decrypt(sf.getString("jfm.login", ""));
            password = SimpleTextCipher.decrypt(sf.getString("jfm.password", ""));
            server = SimpleTextCipher.decrypt(sf.getString("jfm.server", ""));
            // A missing ssl key defaults to "1", so https is used unless another value is stored.
            ssl = sf.getString("jfm.ssl", "1").equals("1");


        } catch (IOException ex) {
            Log.e("cfg", "brak pliku", ex);
        } catch (Exception e) {
            Log.e("cfg", "błąd szyfrowania", e);
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Wymiana danych z serwerem...");
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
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
        try {
            // A failure to dismiss is only logged, so the result dialogs below are still shown.
            progressDialog.dismiss();
        } catch (Exception ei) {
            Log.i("SyncTask", "zamykanie-prosze czekac", ei);
        }

        // An exception takes priority over warnings: only one dialog is shown, and either case
        // gives syncResult 2.
        if (e != null) {
            new AlertDialog.Builder(ctx)
                    .setMessage(e.getMessage())
                    .setTitle("Problem podczas wymiany danych")
                    .setCancelable(false)
                    .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
            syncResult = 2;
        } else {
            if (syncWarnings500 != null && !syncWarnings500.isEmpty()) {
                StringBuilder errorMessage = new StringBuilder("Wystąpiły błędy podczas wymiany danych:\n\n");
                for (String warn : syncWarnings500) {
                    errorMessage.append(" - " + warn + "\n");
                }
                new AlertDialog.Builder(ctx)
                        .setMessage(errorMessage.toString())
                        .setTitle("Problem podczas komunikacji")
                        .setCancelable(false)
                        .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                syncResult = 2;
            } else {
                syncResult = 1;
            }
        }
        super.onPostExecute(aVoid);
    }

    /**
     * Performs the auth, kli_add and deauth sequence on one HttpPost and one HttpRequestHelper;
     * errors caught here are stored in e rather than rethrown.
     */
    private void sync() {

        sessionCreated = false;
        HttpRequestHelper httpHelper = new HttpRequestHelper();
        String head = "http";
        // The ssl flag only switches the scheme between http and https; host and path come from
        // server and the fixed service path.
        if (ssl) head += 's';
        HttpPost post = null;
        // A malformed server string makes the HttpPost constructor throw; this is stored as a
        // ServerErrorException, and the method returns before any session exists, so no deauth is
        // attempted.
        try {
            post = new HttpPost(head + "://" + server + "/JFox-Mobile-SyncService/Sync");
            // The v header set here stays on the reused post for all three requests.
            post.setHeader("v", "11");
        } catch (Exception e1) {
            this.e = new ServerErrorException("Błędny adres serwera: " + server, e1);
            return;
        }
        try {
            syncWarnings500 = new ArrayList<String>(5);

            //AUTORYZACJA
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // The auth JSON is gzipped in memory; out must be closed before b.toByteArray() so
            // that the gzip trailer is included in the bytes sent.
            GZIPOutputStream out = new GZIPOutputStream(b);
            out.write(Auth.createAuthJSON(ctx, login, password, deviceId).toString().getBytes("UTF-8"));
            out.flush();
            out.close();
            b.flush();
            b.close();
            
            post.setHeader("a", "auth");
            post.setEntity(new ByteArrayEntity(b.toByteArray()));            

            //ZAPYTANIE O AUTORYZACJE
            HttpResponse response = httpHelper.runHttpRequest(post, 3);
            // Set as soon as any response arrives, before the status check, so the finally block
            // sends deauth even when the auth status is rejected; if runHttpRequest throws, no
            // deauth is sent.
            sessionCreated = true;
            int status = response.getStatusLine().getStatusCode();
            // Accepted statuses are 200, 201, 202, 203, 204 and 206; any other code is passed to
            // HandleStatus.
            if (status == HttpStatus.SC_OK || status == HttpStatus.SC_CREATED || status == HttpStatus.SC_ACCEPTED
                    || status == HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION || status == HttpStatus.SC_NO_CONTENT
                    || status == HttpStatus.SC_PARTIAL_CONTENT) {
                HttpEntity entity = response.getEntity();
                // The auth reply body is read and discarded, which releases the connection before
                // the next request on the same helper.
                if (entity != null) entity.consumeContent();
            } else {
                HandleStatus.handleStatus(status);
            }

            //KLIENT
            try {
                // The request body is a JSON object with the keys id_kli, id_mio and refresh,
                // gzipped the same way as the auth body.
                JSONObject j1 = new JSONObject();
                j1.put("id_kli", idKli);
                j1.put("id_mio", idMio);
                j1.put("refresh", refresh);

                ByteArrayOutputStream b2 = new ByteArrayOutputStream();
                GZIPOutputStream out2 = new GZIPOutputStream(b2);
                out2.write(j1.toString().getBytes("UTF-8"));
                out2.flush();
                out2.close();
                b2.flush();
                b2.close();       

                // Only the a header changes on the shared post; the auth entity is replaced by the
                // client request body.
                post.setHeader("a", "kli_add");
                post.setEntity(new ByteArrayEntity(b2.toByteArray()));
                response = httpHelper.runHttpRequest(post, 1);
                int status1 = response.getStatusLine().getStatusCode();
                if (status1 == HttpStatus.SC_OK || status1 == HttpStatus.SC_CREATED || status1 == HttpStatus.SC_ACCEPTED
                        || status1 == HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION || status1 == HttpStatus.SC_NO_CONTENT
                        || status1 == HttpStatus.SC_PARTIAL_CONTENT) {

                    // The response body is kept as a UTF-8 string for getJsonResponse; on any
                    // other outcome jsonResponse stays null.
                    this.jsonResponse = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    System.out.println(jsonResponse);

                } else if (status1 == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    // HTTP 500 is recorded as a warning instead of stopping the exchange, so
                    // deauth still runs and onPostExecute lists it with syncResult 2.
                    syncWarnings500.add("Błąd serwera podczas pobierania klienta");
                } else {
                    HandleStatus.handleStatus(status1);
                }
            } catch (IOException ioex) {
                // IOExceptions pass through unchanged, so the outer handlers can still tell SSL
                // and timeout errors apart; any other exception, JSON errors included, is wrapped
                // with the client-fetch message prefix.
                throw ioex;
            } catch (Exception ex) {
                throw new ServerErrorException("Błąd podczas pobierania klienta: " + ex.getMessage(), ex);
            }          

        } catch (SyncException se) {
            this.e = se;
            Log.e("sync", "błąd synchronizacji", se);
        } catch (SSLException ssle) {
            // SSLException is an IOException, so it must be caught before the general IOException
            // handler to get its own message.
            this.e = new IOSyncException("Błąd bezpiecznego połączenia SSL:\n" + ssle.getMessage(), ssle);
        } catch (IOException te) {
            te.printStackTrace();
            Log.e("sync", "błąd synchronizacji", te);
            String add = "";
            // Only timeouts and refused connections get the extra hint, and on a mobile network
            // the longer hint is used.
            if (te instanceof SocketTimeoutException || te instanceof ConnectTimeoutException || te instanceof ConnectException) {
                add = "\nNie można ustanowić połączenia sieciowego.";
                if (ConnectionVerifier.isMobileNetwork(ctx)) {
                    add = "\nNie można ustanowić połączenia sieciowego. \nSprawdź zasięg sieci komórkowej.";
                }
            }

            this.e = new IOSyncException("Błąd podczas komunikacji z serwerem. " + add, te);
        } finally {
            // Each cleanup step has its own try, so a failure in deauth cannot skip endSession or
            // closing the location lookup; because finally runs after the catch blocks, e is
            // already set when deauth reports it.
            try {
                if (sessionCreated) deauth(post, httpHelper);
            } catch (Exception e) {
                Log.e("deauth-try", "problem z porzegnaniem", e);
            }
            try {
                httpHelper.endSession();
            } catch (Exception ex) {
                Log.w("sync", ex);
            }
            try {
                if (myLocation != null) {
                    // Nulling myLocation ensures that close is called only once.
                    myLocation.close();
                    myLocation = null;
                }
            } catch (Exception elc) {
                Log.e("LOC", "close err?", elc);
            }
        }
    }

    /**
     * Sends the closing request on the same post that sync used; sync calls it only from its
     * finally block, once the auth request has received a response.
     */
    private void deauth(HttpPost post, HttpRequestHelper httpHelper) throws IOException, SyncException {
        post.setHeader("a", "deauth");

        if (e != null) {
            // The stored failure's message is reported to the server in the finish_error header.
            post.setHeader("finish_error", e.getMessage());
        }

        try {
            if (currentLocation != null) {
                // The location goes in one header as latitude;longitude;accuracy;provider, e.g.
                // 52.2;21.0;15.0;gps.
                post.setHeader("hasLocation", currentLocation.getLatitude() + ";" + currentLocation.getLongitude() + ";" + currentLocation.getAccuracy() + ";" + currentLocation.getProvider());
                Log.i("LOC", "location send");
            }
        } catch (Exception e) {
            Log.e("LOC", "?", e);
        }
        // Clearing the entity sends deauth with headers only, so the kli_add body is not sent
        // again.
        post.setEntity(null);

        HttpResponse response;
        response = httpHelper.runHttpRequest(post, 3);


        int status = response.getStatusLine().getStatusCode();
        if (status == HttpStatus.SC_OK || status == HttpStatus.SC_CREATED || status == HttpStatus.SC_ACCEPTED
                || status == HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION || status == HttpStatus.SC_NO_CONTENT
                || status == HttpStatus.SC_PARTIAL_CONTENT) {
            HttpEntity entity = response.getEntity();
            entity.consumeContent();
        } else {
            HandleStatus.handleStatus(status);
        }
    }

    /**
     * Meaningful only after onPostExecute has run; see syncResult for the values.
     */
    public int getSyncResult() {
        return syncResult;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }
}
