/*
 * Runs a cash-payment AML check against the sync server as an Android AsyncTask. The constructor
 * starts a location request and decrypts connection settings from shared preferences. onPreExecute
 * shows a blocking dialog, and doInBackground runs sync, which posts gzipped JSON in three steps
 * on one HttpPost: auth, then aml_check with the NIP, total and per-item payments, then deauth.
 * sync records failures in the shared error and syncWarnings500 fields, and onPostExecute turns
 * them into a toast and syncResult. getSyncResult and getJsonResponse are meaningful only after
 * onPostExecute has run.
 */
package pl.veltanex.mobile.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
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

public class AmlCheckTask extends AsyncTask<Void, Void, Void> implements RemoteServerActions {
    private String server;
    private boolean ssl;
    private String login;
    private String password;
    private Activity ctx;
    private ProgressDialog progressDialog;
    /**
     * Set by sync when a step fails; read by onPostExecute and by deauth, which sends its message
     * as the finish_error header.
     */
    private Exception error;
    private String deviceId;
    /**
     * True once the auth request has returned any response; the finally block in sync sends deauth
     * only when this is set.
     */
    private boolean sessionCreated = false;
    /**
     * Written by the location callback and read by deauth; stays null if no fix arrived before
     * deauth runs.
     */
    private Location currentLocation = null;

    ArrayList<String> syncWarnings500 = null;
    /**
     * 0 until onPostExecute runs, then 1 on success or 2 on failure.
     */
    private int syncResult = 0;

    private final String nip;
    /**
     * Each pair holds an id (first, sent as nalId) and a payment amount (second, sent as wplata
     * and summed into kwota).
     */
    private List<Pair<Long, Double>> nal;

    /**
     * Body of a successful aml_check response; stays null on any failure or a 500.
     */
    private String jsonResponse;

    private MyLocation myLocation = null;

    public AmlCheckTask(Activity ctx, String deviceId, String nip, List<Pair<Long, Double>> nal) {
        this.ctx = ctx;
        this.deviceId = deviceId;

        this.nip = nip;
        this.nal = nal;

        myLocation = new MyLocation();
        // The request starts at construction so a fix may arrive before deauth; sync closes it in
        // its finally block.
        myLocation.getLocation(ctx, new MyLocation.LocationResult() {
            @Override
            public void updateLocation(Location location, boolean isGps) {

                try {
                    // A null location throws here and is only logged, leaving the previous
                    // currentLocation in place.
                    Log.i("LOC", "lat: " + location.getLatitude() + " long: " + location.getLongitude() + " " + location.getAccuracy());
                    currentLocation = location;
                } catch (Exception e) {
                    Log.e("LOC", "?", e);
                }


            }
        });


        // If a decrypt throws, that field and every later one stay at their defaults. For example,
        // a failure on login leaves password and server null and ssl false.
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("jfoxmobile-props", 0);

            login = SimpleTextCipher.decrypt(prefs.getString("jfm.login", ""));
            password = SimpleTextCipher.decrypt(prefs.getString("jfm.password", ""));

            server = SimpleTextCipher.decrypt(prefs.getString("jfm.server", ""));
            ssl = prefs.getString("jfm.ssl", "1").equals("1");
        } catch (IOException ignore) {
            Log.e("cfg", "brak pliku", ignore);
        } catch (Exception e1) {
            Log.e("cfg", "błąd szyfrowania", e1);
        }
    }

    @Override
    protected void onPreExecute() {
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Kontrola wpłat gotówkowych...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        sync(nip);
        return null;

    }

    @Override
    protected void onPostExecute(Void unused) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignore) {
            Log.i("SyncTask", "zamykanie-prosze czekac", ignore);
        }
        // error takes precedence over warnings. A 500 on aml_check with no exception still yields
        // syncResult 2, showing the collected warning text.
        if (error != null) {
            Toast.makeText(ctx, "NIE MOŻNA DOKONAĆ WPŁATY.\nProblem podczas wymiany danych\n" + error.getMessage(), Toast.LENGTH_LONG).show();
            syncResult = 2;
        } else if (syncWarnings500 != null && !syncWarnings500.isEmpty()) {
            StringBuilder msgs = new StringBuilder("Wystąpiły błędy podczas wymiany danych:\n\n");
            for (String s : syncWarnings500) {
                msgs.append(" - " + s + "\n");
            }
            Toast.makeText(ctx, "NIE MOŻNA DOKONAĆ WPŁATY.\nProblem podczas komunikacji\n" + msgs, Toast.LENGTH_LONG).show();
            syncResult = 2;
        } else {
            syncResult = 1;
        }

        super.onPostExecute(unused);
    }

    private void sync(String transactionNip) {
        sessionCreated = false;

        HttpRequestHelper helper = new HttpRequestHelper();
        String protocol = ssl ? "https" : "http";

        HttpPost post;
        try {
            // A malformed address makes HttpPost throw; sync then records a ServerErrorException
            // and returns before any request is sent.
            post = new HttpPost(protocol + "://" + server + "/JFox-Mobile-SyncService/Sync");
            post.setHeader("v", "11");
        } catch (Exception e1) {
            error = new ServerErrorException("Błędny adres serwera: " + server, e1);
            return;
        }

        try {
            {

                // Recreated on every run so warnings from an earlier run are not reported again.
                this.syncWarnings500 = new ArrayList<String>(5);

                {
                    // The gzip stream must be closed before toByteArray so the trailer is written
                    // and the server receives a complete archive.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
                    gzipOutputStream.write(Auth.createAuthJSON(ctx, login, password, deviceId).toString().getBytes("UTF-8"));
                    gzipOutputStream.flush();
                    gzipOutputStream.close();
                    bos.flush();
                    bos.close();

                    post.setHeader("a", "auth");
                    post.setEntity(new ByteArrayEntity(bos.toByteArray()));
                }

                HttpResponse resp = helper.runHttpRequest(post, 3);
                // Set as soon as a response exists, whatever its status, so deauth is still
                // attempted when HandleStatus rejects the auth status.
                sessionCreated = true;

                int statusCode = resp.getStatusLine().getStatusCode();
                // Success means 200 to 204 or 206; 205 and every other status go to HandleStatus.
                // Consuming the body releases the connection before the same post is reused.
                if (statusCode == 200 || statusCode == 201 || statusCode == 202 || statusCode == 203 || statusCode == 204 || statusCode == 206) {
                    if (resp.getEntity() != null) resp.getEntity().consumeContent();
                } else {
                    HandleStatus.handleStatus(statusCode);
                }

                // I/O errors pass through; anything else in the AML check is reported as a server error
                try {
                    {
                        JSONObject json = new JSONObject();
                        json.put("nip", transactionNip);

                        // kwota is the sum of all amounts. For example, nal [(7, 100.0), (9,
                        // 50.5)] gives kwota 150.5 and nal [{nalId:7, wplata:100.0}, {nalId:9,
                        // wplata:50.5}]. An empty list gives kwota 0 and an empty array.
                        double kwota = 0;
                        for (Pair<Long, Double> n : nal) {
                            kwota += n.second;
                        }

                        json.put("kwota", kwota);

                        JSONArray platnosci = new JSONArray();
                        for (Pair<Long, Double> n : nal) {
                            JSONObject jsonNal = new JSONObject();
                            jsonNal.put("nalId", n.first);
                            jsonNal.put("wplata", n.second);
                            platnosci.put(jsonNal);
                        }

                        json.put("nal", platnosci);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
                        gzipOutputStream.write(json.toString().getBytes("UTF-8"));
                        gzipOutputStream.flush();
                        gzipOutputStream.close();
                        bos.flush();
                        bos.close();

                        // The same post is reused, so the "a" header is overwritten and the "v"
                        // header carries over.
                        post.setHeader("a", "aml_check");
                        post.setEntity(new ByteArrayEntity(bos.toByteArray()));
                    }

                    resp = helper.runHttpRequest(post, 3);
                    statusCode = resp.getStatusLine().getStatusCode();

                    if (statusCode == 200 || statusCode == 201 || statusCode == 202 || statusCode == 203 || statusCode == 204 || statusCode == 206) {
                        jsonResponse = EntityUtils.toString(resp.getEntity(), "UTF-8");
                        System.out.println(jsonResponse);
                    } else if (statusCode == 500) {
                        syncWarnings500.add("Błąd serwera podczas kontroli AML");
                    } else {
                        HandleStatus.handleStatus(statusCode);
                    }
                } catch (IOException e) {
                    // IOExceptions are rethrown unchanged so the outer handlers can classify SSL
                    // and timeout failures. Any other exception from this block, including a JSON
                    // error or a null nal, becomes a ServerErrorException.
                    throw e;
                } catch (Exception e) {
                    throw new ServerErrorException("Błąd podczas kontroli AML: " + e.getMessage(), e);
                }

            }


        } catch (SyncException e) {
            // SSLException is a subclass of IOException, so its catch must stay ahead of the
            // IOException catch or it would be unreachable.
            error = e;
            Log.e("sync", "błąd synchronizacji", e);
        } catch (SSLException e) {
            error = new IOSyncException("Błąd bezpiecznego połączenia SSL:\n" + e.getMessage(), e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("sync", "błąd synchronizacji", e);
            String location = "";
            // Only timeouts and refused connections add the network hint. The coverage hint is
            // added only when ConnectionVerifier reports a mobile network.
            if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException || e instanceof ConnectException) {
                location = "\nNie można ustanowić połączenia sieciowego.";
                if (ConnectionVerifier.isMobileNetwork(ctx)) {
                    location += " \nSprawdź zasięg sieci komórkowej.";
                }
            }
            error = new IOSyncException("Błąd podczas komunikacji z serwerem. " + location, e);
        } finally {
            // The finally block runs after the catches have set error, so deauth can report the
            // failure. Each cleanup step has its own try so one failing step does not skip the
            // rest, and deauth must precede endSession because it still uses the helper.
            try {
                if (sessionCreated) {
                    deauth(post, helper);
                }
            } catch (Exception e) {
                Log.e("deauth-try", "problem z porzegnaniem", e);
            }

            try {
                helper.endSession();
            } catch (Exception ignore) {
                Log.w("sync", ignore);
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
     * Sends the closing request on the same post and helper, changing only headers. Non-success
     * statuses are passed to HandleStatus, and any exception reaches the caller's catch in sync.
     */
    private void deauth(HttpPost post, HttpRequestHelper helper) throws IOException, SyncException {
        post.setHeader("a", "deauth");
        if (error != null)
            post.setHeader("finish_error", error.getMessage());
        try {
            if (currentLocation != null) {
                // Sent as latitude;longitude;accuracy;provider, for example 52.2;21.0;15.0;gps.
                post.setHeader("hasLocation", currentLocation.getLatitude() + ";" + currentLocation.getLongitude() + ";" + currentLocation.getAccuracy() + ";" + currentLocation.getProvider());
                Log.i("LOC", "location send");
            }
        } catch (Exception e) {
            Log.e("LOC", "?", e);
        }

        // Clearing the entity keeps the previous aml_check body from being sent again with deauth.
        post.setEntity(null);

        HttpResponse resp = helper.runHttpRequest(post, 3);

        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode == 200 || statusCode == 201 || statusCode == 202 || statusCode == 203 || statusCode == 204 || statusCode == 206) {
            resp.getEntity().consumeContent();
        } else {
            HandleStatus.handleStatus(statusCode);
        }
    }


    /**
     * Returns 0 before onPostExecute, 1 on success and 2 when error or a 500 warning was recorded.
     */
    public int getSyncResult() {
        return syncResult;
    }

    /**
     * Returns null unless aml_check returned a success status.
     */
    public String getJsonResponse() {
        return jsonResponse;
    }
}
