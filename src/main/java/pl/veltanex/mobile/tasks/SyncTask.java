/*
 * Runs one two-way synchronisation with the remote sync service in the background, behind a modal
 * progress dialog. The constructor loads the encrypted login, password and server address and
 * starts a location listener. doInBackground calls sync, which authenticates, uploads each kind of
 * unsent local record and marks it sent only after the server accepts it, downloads full or delta
 * data through Sync, confirms the download, uploads GPS points and new clients, and finally
 * deauthenticates. Hard failures land in the field e and soft ones in syncWarnings500.
 * onPostExecute reads both on the UI thread to pick an error dialog, a warning dialog or the
 * success path. Every request reuses one HttpPost whose "a" header selects the server action.
 */
package pl.veltanex.mobile.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.veltanex.mobile.MessagesActivity;
import pl.veltanex.mobile.communication.HttpRequestHelper;
import pl.veltanex.mobile.communication.RemoteServerActions;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.GpsDatabaseHelper;
import pl.veltanex.mobile.db.SurveyDatabaseHelper;
import pl.veltanex.mobile.db.Sync;
import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpBloczekAnulowany;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Message;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.db.entities.WizytaRealizacja;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KpSelectHelper;
import pl.veltanex.mobile.db.helpers.KwSelectHelper;
import pl.veltanex.mobile.db.helpers.RaportSelectHelper;
import pl.veltanex.mobile.db.helpers.TrasaHelper;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.exceptions.IOSyncException;
import pl.veltanex.mobile.exceptions.ServerErrorException;
import pl.veltanex.mobile.exceptions.SyncException;
import pl.veltanex.mobile.tasks.tools.Auth;
import pl.veltanex.mobile.tasks.tools.HandleStatus;
import pl.veltanex.mobile.tasks.tools.ResponseVerifier;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.ConnectionVerifier;
import pl.veltanex.mobile.tools.LastSyncHelper;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.location.MyLocation;

/**
 * One-shot AsyncTask with no parameters, progress or result: all outcome data travels through
 * fields written in doInBackground and read in onPostExecute, and AsyncTask allows each instance
 * to be executed only once.
 */
public class SyncTask extends AsyncTask<Void, Void, Void> implements RemoteServerActions {
    /**
     * Holds the error that ended sync; non-null selects the error dialog in onPostExecute, and
     * deauth sends its message to the server in the finish_error header. Several local HttpEntity
     * variables named e shadow this field inside sync and deauth.
     */
    private Exception e;
    /**
     * Chooses sync_full or sync_delta for the download, and makes a 500 during most uploads abort
     * the run instead of becoming a warning.
     */
    private final boolean fullSync;
    /**
     * Set only once the auth request has returned, so the finally block in sync sends deauth only
     * when a session may exist on the server.
     */
    private boolean sessionCreated = false;
    private Activity ctx;
    private SyncCallback syncCallback;
    /**
     * When true, every upload section runs even if its pending-data check would skip it, and the
     * send-only blocks for notes, GPS positions, route realisation, discounts, competitor prices
     * and new clients also run.
     */
    private boolean send;
    /**
     * Written by the location callback and read in deauth; it stays null if no fix arrived before
     * deauth, in which case no hasLocation header is sent.
     */
    private Location currentLocation = null;
    /**
     * Closed and nulled in the finally block of sync, so location updates stop once the exchange
     * ends.
     */
    private MyLocation myLocation = null;
    private String login;
    private String password;
    private String deviceId;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    private String server;
    private boolean ssl;

    /**
     * Messages returned by the download step; stays null unless the download succeeded.
     * doInBackground stores them, and on full success onPostExecute passes them to
     * MessagesActivity.
     */
    ArrayList<Message> msgList = null;
    /**
     * Non-fatal problems gathered during sync, such as a 500 on a delta upload or a missing
     * acknowledgement; a non-empty list turns the outcome into a warning dialog. It stays null if
     * sync returns early on a bad server address.
     */
    ArrayList<String> syncWarnings500 = null;

    /**
     * Runs on the caller's thread before execute. It starts location tracking at once so that a
     * fix can arrive while the sync is running, then reads the connection settings. If a decrypt
     * call throws, the remaining fields keep their defaults: null strings and ssl false.
     */
    public SyncTask(final Activity ctx, final boolean fullSync, final boolean send, String deviceId) {
        this.ctx = ctx;
        this.fullSync = fullSync;
        this.send = send;
        this.deviceId = deviceId;

        myLocation = new MyLocation();
        // Each update overwrites currentLocation. If loc is null or unreadable, the exception is
        // logged and the previous fix is kept.
        myLocation.getLocation(ctx, new MyLocation.LocationResult() {
            @Override
            public void updateLocation(Location loc, boolean fromProvider) {

                try {
                    Log.i("LOC", "lat: " + loc.getLatitude() + " long: " + loc.getLongitude() + " " + loc.getAccuracy());
                    currentLocation = loc;
                } catch (Exception e) {
                    Log.e("LOC","?",e);
                }
            }
        });


        try {
            // Login, password and server are stored encrypted with SimpleTextCipher, while the ssl
            // flag is stored as plain text.
            SharedPreferences pref = ctx.getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);

            String s = SimpleTextCipher.decrypt(pref.getString("jfm.login", ""));
            login = s;

            s = SimpleTextCipher.decrypt(pref.getString("jfm.password", ""));
            password =s;

            s = SimpleTextCipher.decrypt(pref.getString("jfm.server", ""));
            server = s;

            s = pref.getString("jfm.ssl", "1");
            // Only the exact string "1" enables https. The default "1" means a missing key still
            // gives https, while any other stored value, such as "0" or "true", gives http.
            ssl = s.equals("1") ? true : false;
        } catch (IOException ioEx) {
            // Both catches only log, so the task still runs and later fails on whatever fields
            // were left unset.
            Log.e("cfg","brak pliku",ioEx);
        } catch (Exception ex) {
            Log.e("cfg","błąd szyfrowania",ex);
        }
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before doInBackground starts. It is non-cancelable and
        // indeterminate, so the user cannot leave or interact until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Wymiana danych z serwerem...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Resets the shared Cache before any data is exchanged; onPostExecute clears it again at
        // the end.
        Cache.reset();
        try {
            // A delta sync waits 2.5 seconds first, which the log message ties to waiting for a
            // location; this gives the listener time to deliver a fix before deauth reports
            // currentLocation. A full sync skips the wait.
            if(!fullSync) {
                Thread.sleep(2500);
            }

        } catch (Exception e) {
            Log.w("sync - wait for location",e);
        }
        // sync does not throw the failures it expects: it records them in e or syncWarnings500, so
        // the message storage below and onPostExecute run in every such case.
        sync(fullSync);

        try {
            // msgList is non-null only when the download step succeeded, so messages are stored
            // only from a successful download, even if a later step set e.
            if (msgList != null) {
                // Wrzuc nowe
                SyncDatabaseHelper helperSync = new SyncDatabaseHelper(ctx, true);
                try {
                    // All received messages are inserted in one transaction, so they are committed
                    // together.
                    helperSync.getDB().beginTransaction();
                    for (Message m : msgList) {
                        helperSync.komunikatInsert(m);
                    }
                    helperSync.getDB().setTransactionSuccessful();
                    helperSync.getDB().endTransaction();
                } finally {
                    // The helper is released even if an insert throws; the outer catch only prints
                    // the stack trace, so a storage failure does not change the sync outcome shown
                    // to the user.
                    helperSync.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            // Dismissing can throw if the window is already gone, for example after the activity
            // was destroyed; the exception is logged so the outcome handling still runs.
            progressDialog.dismiss();
        } catch (Exception ex) {
            Log.i("SyncTask", "zamykanie-prosze czekac", ex);
        }

        // Hard error: shows e's message in a non-cancelable dialog and sets activity result 2. The
        // callback's syncFailed runs only when the user presses the close button, not when the
        // dialog appears.
        if (e != null) {

            AlertDialog.Builder b = new AlertDialog.Builder(ctx).setMessage(e.getMessage())
                    .setTitle("Problem podczas synchronizacji")
                    .setCancelable(false)
                    .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (syncCallback != null) {
                                syncCallback.syncFailed();
                            }
                        }
                    });
            b.create().show();
            ctx.setResult(2);
        } else {
            // Warnings only: builds one dialog listing every warning. For example, two warnings
            // give the heading, two lines starting with " - " and the retry note. The result code
            // and callback behaviour match the error branch, and the last sync time is not saved.
            if (syncWarnings500 != null && !syncWarnings500.isEmpty()) {
                StringBuilder sb = new StringBuilder("Wystąpiły błędy podczas transmisji danych:\n\n");
                for (String warn : syncWarnings500) {
                    sb.append(" - " + warn + "\n");
                }
                sb.append("\nPrzy kolejnej próbie synchronizacji, próba wysyłki zostanie ponowiona.");

                AlertDialog.Builder b = new AlertDialog.Builder(ctx).setMessage(sb.toString())
                        .setTitle("Problem podczas synchronizacji")
                        .setCancelable(false)
                        .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (syncCallback != null) {
                                    syncCallback.syncFailed();
                                }
                            }
                        });
                b.create().show();
                ctx.setResult(2);
            } else {
                // Full success: if the download returned messages, MessagesActivity is opened with
                // them under the "messages" extra before the toast is shown.
                if (msgList != null) {
                    Intent i = new Intent();
                    i.putExtra("messages", msgList);
                    i.setClass(ctx, MessagesActivity.class);
                    ctx.startActivity(i);
                }
                Toast.makeText(ctx, "Synchronizacja zakończona powodzeniem !", Toast.LENGTH_SHORT).show();
                // The last sync time is recorded only on this branch, so runs that end with
                // warnings or errors do not update it.
                LastSyncHelper.saveLastSyncTime(ctx);
                // With a callback, the activity stays open and the callback decides what to do
                // next; without one, the activity finishes with result 1.
                if (syncCallback != null) {
                    syncCallback.syncSucceeded();
                } else {
                    ctx.setResult(1);
                    ctx.finish();
                }
            }
        }

        Cache.getCache().clear();
        super.onPostExecute(aVoid);
    }

    /**
     * Performs the whole exchange in a fixed order: auth, uploads from DokDatabaseHelper, surveys,
     * send-only blocks, download, confirm, GPS locations, new clients and, in finally, deauth.
     * Each step reuses p, replacing the "a" header and the entity. Records are flagged sent inside
     * a per-step transaction only after an accepted status, and for most types only after
     * ResponseVerifier validates the reply. Expected failures are stored in e instead of being
     * thrown.
     */
    private void sync(boolean full) {
        // Reset so a failure before auth skips deauth in the finally block.
        sessionCreated = false;
        HttpRequestHelper httpHelper = new HttpRequestHelper();
        HttpPost p;
        String scheme = ssl ? "https" : "http";
        try {
            // The HttpPost constructor throws IllegalArgumentException for a malformed URI, for
            // example when the server string contains spaces. The error is stored in e and sync
            // returns before any request is sent.
            p = new HttpPost(scheme + "://" + server + "/JFox-Mobile-SyncService/Sync");
            // The "v" header is set once and stays on p for every later request, including deauth,
            // because setHeader replaces only headers with the same name.
            p.setHeader("v", "11");
        } catch (Exception ex) {
            e = new ServerErrorException("Błędny adres serwera: " + server,ex);
            return;
        }

        try {
            // A new list for each run; five is only the initial capacity, and the list grows with
            // each warning.
            syncWarnings500 = new ArrayList<String>(5);
            HttpResponse response;
            DokDatabaseHelper helper;
            p.setHeader("a", "auth");
            // Auth is the first action sent; its body is the gzipped JSON from Auth.createAuthJSON
            // built from the stored login, password and deviceId.
            HttpEntity authEntity = createFromJSONGZIPEntity(Auth.createAuthJSON(ctx, login, password, deviceId));
            p.setEntity(authEntity);
            response = httpHelper.runHttpRequest(p, 3);
            // Set right after the request returns and before its status is checked, so deauth is
            // still attempted if the status is then passed to HandleStatus.
            sessionCreated = true;
            int status = response.getStatusLine().getStatusCode();
            // The accepted set is every 2xx code except 205; the same six codes are checked after
            // every request in this class. The body is consumed so the connection can be reused
            // for the next request.
            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                HttpEntity e = response.getEntity();
                if (e != null) e.consumeContent();
            } else {
                // Any status outside the accepted set is passed to HandleStatus; here that
                // includes 500.
                HandleStatus.handleStatus(status);
            }

            // This one helper serves all sections up to the surveys and is released in the finally
            // block further down, whether the uploads succeed or throw.
            helper = new DokDatabaseHelper(ctx, true, true);

            try {

                if (send || full) {
                    // With send true, pending orders are queried unconditionally; with only full
                    // true, isZamDoWyslania must report pending data first. If the query finds no
                    // rows, no request is sent.
                    if ((send == true) || (full == true && helper.isZamDoWyslania())) {
                        // Only ids are read here. Each order is loaded in full inside its own
                        // iteration, so orders are uploaded one request at a time.
                        Cursor c = helper.getDB().query("zamowienia", new String[]{"_id"}, "wyslane = 0", null, null, null, null);
                        while (c.moveToNext()) {
                            // One transaction per order: the sent flag for one order is committed
                            // on its own and does not depend on the orders after it. Every branch
                            // below calls endTransaction before moving on or throwing.
                            helper.beginTransaction();
                            long zamowienieId = c.getLong(0);
                            Zamowienie z = ZamowienieSelectHelper.getZamowienie(helper.getDB(), zamowienieId);
                            JSONObject zamowienieJSON = zamToJSON(z);
                            HttpEntity zamEntity = createFromJSONGZIPEntity(zamowienieJSON);
                            // Both the action header and the body are replaced for each order,
                            // because p carries whatever the previous request left on it.
                            p.setHeader("a", "send_order");
                            p.setEntity(zamEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                BufferedInputStream responseContent = new BufferedInputStream(response.getEntity().getContent());
                                ResponseVerifier rv = new ResponseVerifier();
                                // The reply is checked against the expected keys "order", "status"
                                // and "id", with "id" as the identifier key; a valid reply is the
                                // only case in which the order is marked sent.
                                boolean isValid = rv.isResponseValid(ctx, responseContent, list("order", "status", "id"), "id");
                                if (isValid) {
                                    helper.setZamWyslane(zamowienieId);
                                    helper.setToCommit();
                                } else {
                                    syncWarnings500.add("Brak potwierdzenia odbioru zamówienia: " + zamowienieId);
                                }
                                helper.endTransaction();
                            } else if (status == 500) {
                                helper.endTransaction();
                                if (full) {
                                    throw new ServerErrorException("Wystąpił błąd po stronie serwera.");
                                } else {
                                    syncWarnings500.add("Błąd serwera podczas transmisji zamówienia: " + zamowienieId);
                                    // kontynuuj
                                }
                            } else {
                                helper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                        c.close();
                    }
                }


                if (send || full) {
                    // Documents use the same flow as orders with two differences: a reply that
                    // fails validation throws instead of warning, and a 500 throws whatever the
                    // value of full. For example, a 500 for one document during a send-only sync
                    // stops every later upload section.
                    if ((send == true) || (full && helper.isDokDoWyslania())) {
                        Cursor c = helper.getDB().query("dokumenty", new String[]{"_id"}, "wyslane = 0", null, null, null, null);
                        while (c.moveToNext()) {
                            helper.beginTransaction();
                            long dokumentId = c.getLong(0);
                            Dokument z = DokumentSelectHelper.getDokument(helper.getDB(), dokumentId);
                            JSONObject dokumentJSON = docToJSON(z);
                            HttpEntity dokEntity = createFromJSONGZIPEntity(dokumentJSON);
                            p.setHeader("a", "send_doc");
                            p.setEntity(dokEntity);

                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                BufferedInputStream responseContent = new BufferedInputStream(response.getEntity().getContent());
                                ResponseVerifier rv = new ResponseVerifier();
                                boolean isValid = rv.isResponseValid(ctx, responseContent, list("doc", "status", "id"), "id");
                                if (isValid) {
                                    helper.setDocWyslany(dokumentId);
                                    helper.setToCommit();
                                    // endTransaction runs only on the valid branch; the invalid
                                    // branch throws directly.
                                    helper.endTransaction();
                                } else {
                                    throw new ServerErrorException("Brak potwierdzenia odbioru dokumentu: " + dokumentId);
                                }
                            } else if (status == 500) {
                                helper.endTransaction();
                                throw new ServerErrorException("Wystąpił błąd po stronie serwera.");
                            } else {
                                helper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                        c.close();
                    }
                }

                if (send || full) {
                    // KP records are keyed by the pair numer and rok rather than by _id, so both
                    // columns are read and passed to the loader and to setKpWyslane. The warnings
                    // show them as number/year.
                    if ((send == true) || (full && helper.isKpDoWyslania())) {
                        Cursor c = helper.getDB().query("kp", new String[]{"numer", "rok"}, "wyslane = 0", null, null, null, null);
                        while (c.moveToNext()) {
                            helper.beginTransaction();
                            long numer = c.getLong(0);
                            long rok = c.getLong(1);
                            Kp z = KpSelectHelper.getKp(helper.getDB(), numer, rok);
                            JSONObject kpJSON = kpToJSON(z);
                            HttpEntity kpEntity = createFromJSONGZIPEntity(kpJSON);
                            p.setHeader("a", "send_kp");
                            p.setEntity(kpEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                BufferedInputStream responseContent = new BufferedInputStream(response.getEntity().getContent());
                                ResponseVerifier rv = new ResponseVerifier();
                                boolean isValid = rv.isResponseValid(ctx, responseContent, list("kp", "status", "id"), "id");
                                if (isValid) {
                                    helper.setKpWyslane(numer, rok);
                                    helper.setToCommit();
                                } else {
                                    syncWarnings500.add("Brak potwierdzenia odbioru KP: " + numer + "/" + rok);
                                }
                                helper.endTransaction();
                            } else if (status == 500) {
                                helper.endTransaction();
                                if (full) {
                                    throw new ServerErrorException("Wystąpił błąd po stronie serwera.");
                                } else {
                                    syncWarnings500.add("Błąd serwera podczas transmisji KP: " + numer + "/" + rok);
                                    // continue
                                }
                            } else {
                                helper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                        c.close();
                    }
                }


                if (send || full) {
                    if ((send == true) || (full && helper.isKpBaDoWyslania())) {
                        // Cancelled KP blocks use the column wyslano instead of wyslane and are
                        // ordered by _id, so cancellations are sent in id order.
                        Cursor c = helper.getDB().query("bloczki_kp_anulowane", new String[]{"_id"}, "wyslano = 0", null, null, null, "_id");
                        while (c.moveToNext()) {
                            helper.beginTransaction();
                            long bloczekId = c.getLong(0);
                            KpBloczekAnulowany kba = KpSelectHelper.getKpBloczekAnulowany(helper.getDB(), bloczekId);
                            JSONObject blokJSON = kpbaToJSON(kba);
                            HttpEntity blokEntity = createFromJSONGZIPEntity(blokJSON);
                            p.setHeader("a", "send_kp_ba");
                            p.setEntity(blokEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                BufferedInputStream responseContent = new BufferedInputStream(response.getEntity().getContent());
                                ResponseVerifier rv = new ResponseVerifier();
                                boolean isValid = rv.isResponseValid(ctx, responseContent, list("kpba", "status", "id"), "id");
                                if (isValid) {
                                    helper.setKpBaWyslane(bloczekId);
                                    helper.setToCommit();
                                } else {
                                    // The warning names the cancellation by block number and
                                    // cancelled number, as returned by the loaded entity.
                                    syncWarnings500.add("Brak potwierdzenia odbioru anulacji: " + kba.getNrBlok() + "/" + kba.getNrAnulowany());
                                }
                                helper.endTransaction();
                            } else if (status == 500) {
                                helper.endTransaction();
                                if (full) {
                                    throw new ServerErrorException("Wystąpił błąd po stronie serwera.");
                                } else {
                                    syncWarnings500.add("Błąd serwera podczas transmisji anulacji: " + kba.getNrBlok() + "/" + kba.getNrAnulowany());
                                    //continue
                                }
                            } else {
                                helper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                        c.close();
                    }
                }


                if (send || full) {
                    // KW records follow the KP flow: keyed by numer and rok, with "kw" as the
                    // expected reply key.
                    if ((send == true) || (full && helper.isKwDoWyslania())) {
                        Cursor c = helper.getDB().query("kw", new String[]{"numer", "rok"}, "wyslane = 0", null, null, null, null);
                        while (c.moveToNext()) {
                            helper.beginTransaction();
                            long numer = c.getLong(0);
                            long rok = c.getLong(1);
                            Kw z = KwSelectHelper.getKw(helper.getDB(), numer, rok);
                            JSONObject kwJSON = kwToJSON(z);
                            HttpEntity kwEntity = createFromJSONGZIPEntity(kwJSON);
                            p.setHeader("a", "send_kw");
                            p.setEntity(kwEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                BufferedInputStream responseContent = new BufferedInputStream(response.getEntity().getContent());
                                ResponseVerifier rv = new ResponseVerifier();
                                boolean isValid = rv.isResponseValid(ctx, responseContent, list("kw", "status", "id"), "id");
                                if (isValid) {
                                    helper.setKwWyslane(numer, rok);
                                    helper.setToCommit();
                                } else {
                                    syncWarnings500.add("Brak potwierdzenia odbioru KW: " + numer + "/" + rok);
                                }
                                helper.endTransaction();
                            } else if (status == 500) {
                                helper.endTransaction();
                                if (full) {
                                    throw new ServerErrorException("Wystąpił błąd po stronie serwera.");
                                } else {
                                    syncWarnings500.add("Błąd serwera podczas transmisji KW: " + numer + "/" + rok);
                                    // continue
                                }
                            } else {
                                helper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                        c.close();
                    }
                }

                if (send || full) {
                    // Cash reports are keyed by _id and serialised by rkToJSON; otherwise the flow
                    // matches orders.
                    if ((send == true) || (full && helper.isRkDoWyslania())) {
                        Cursor c = helper.getDB().query("raport_kasowy", new String[]{"_id"}, "wyslane = 0", null, null, null, null);
                        while (c.moveToNext()) {
                            helper.beginTransaction();
                            long raportId = c.getLong(0);
                            RaportKasowy rk = RaportSelectHelper.getRaport(helper.getDB(), raportId);
                            JSONObject kwJSON = rkToJSON(rk);
                            HttpEntity kwEntity = createFromJSONGZIPEntity(kwJSON);
                            p.setHeader("a", "send_rk");
                            p.setEntity(kwEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                BufferedInputStream responseContent = new BufferedInputStream(response.getEntity().getContent());
                                ResponseVerifier rv = new ResponseVerifier();
                                boolean isValid = rv.isResponseValid(ctx, responseContent, list("rk", "status", "id"), "id");
                                if (isValid) {
                                    helper.setRkWyslane(raportId);
                                    helper.setToCommit();
                                } else {
                                    syncWarnings500.add("Brak potwierdzenia odbioru RK: " + raportId);
                                }
                                helper.endTransaction();
                            } else if (status == 500) {
                                helper.endTransaction();
                                if (full) {
                                    throw new ServerErrorException("Wystąpił błąd po stronie serwera.");
                                } else {
                                    syncWarnings500.add("Błąd serwera podczas transmisji RK: " + raportId);
                                    // continue
                                }
                            } else {
                                helper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                        c.close();
                    }
                }

                // realizacja wizyt
                if ((send == true) || (full)) {
                    // Unlike the sections above, this one runs only when
                    // isWizytyRealizacjaDoWyslania reports pending rows, even if send is true. All
                    // unsent rows are sent together as one JSONArray in a single request.
                    if (helper.isWizytyRealizacjaDoWyslania()) {
                        Cursor c = helper.getDB().query("wizyta_realizacja", new String[]{"_id"}, "sent = 0", null, null, null, null);
                        JSONArray arr = new JSONArray();
                        while (c.moveToNext()) {

                            long recordID = c.getLong(0);
                            WizytaRealizacja z = TrasaHelper.getWizytaRealizacja(helper.getDB(), recordID);
                            JSONObject wrJSON = wrToJSON(z);
                            arr.put(wrJSON);
                        }
                        c.close();

                        // The transaction starts after the cursor is closed, so only the flag
                        // update after a valid reply happens inside it. setWrWyslane is called
                        // without ids.
                        helper.beginTransaction();
                        HttpEntity wrEntity = createFromJSONGZIPEntity(arr);
                        p.setHeader("a", "send_wr");
                        p.setEntity(wrEntity);
                        response = httpHelper.runHttpRequest(p, 3);
                        status = response.getStatusLine().getStatusCode();
                        if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                            BufferedInputStream responseContent = new BufferedInputStream(response.getEntity().getContent());
                            ResponseVerifier rv = new ResponseVerifier();
                            boolean isValid = rv.isResponseValid(ctx, responseContent, list("wr", "status", "id"), "id");
                            if (isValid) {
                                helper.setWrWyslane();
                                helper.setToCommit();
                            } else {
                                syncWarnings500.add("Brak potwierdzenia odbioru WR");
                            }
                            helper.endTransaction();
                        } else if (status == 500) {
                            helper.endTransaction();
                            if (full) {
                                throw new ServerErrorException("Wystąpił błąd po stronie serwera.");
                            } else {
                                syncWarnings500.add("Błąd serwera podczas transmisji WR");
                                // continue
                            }
                        } else {
                            helper.endTransaction();
                            HandleStatus.handleStatus(status);
                        }
                    }

                    // eventy
                    if ((send == true) || (full)) {
                        // Nested inside the visit block, so the repeated send/full test already
                        // holds here. Only ev_type and ev_payload go into each element: the _id
                        // column is selected but not sent.
                        if (helper.isEvDoWyslania()) {
                            Cursor c = helper.getDB().query("events", new String[]{"_id", "ev_type", "ev_payload"}, "sent = 0", null, null, null, null);
                            JSONArray arr = new JSONArray();
                            while (c.moveToNext()) {
                                JSONObject e = new JSONObject();
                                e.put("ev_type", c.getString(1));
                                e.put("ev_payload", c.getString(2));

                                arr.put(e);
                            }
                            c.close();

                            helper.beginTransaction();
                            HttpEntity wrEntity = createFromJSONGZIPEntity(arr);
                            p.setHeader("a", "send_ev");
                            p.setEntity(wrEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                BufferedInputStream responseContent = new BufferedInputStream(response.getEntity().getContent());
                                ResponseVerifier rv = new ResponseVerifier();
                                boolean isValid = rv.isResponseValid(ctx, responseContent, list("ev", "status", "id"), "id");
                                if (isValid) {
                                    // setEvWyslane is also called without ids, after one valid
                                    // reply covering the whole batch.
                                    helper.setEvWyslane();
                                    helper.setToCommit();
                                } else {
                                    syncWarnings500.add("Brak potwierdzenia odbioru EV");
                                }
                                helper.endTransaction();
                            } else if (status == 500) {
                                helper.endTransaction();
                                if (full) {
                                    throw new ServerErrorException("Wystąpił błąd po stronie serwera.");
                                } else {
                                    syncWarnings500.add("Błąd serwera podczas transmisji WR");
                                    // continue
                                }
                            } else {
                                helper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                    }

                }

            } catch (Exception ex) {
                // Any exception from the upload sections, including a network IOException, is
                // rewrapped as ServerErrorException with the "Błąd podczas wysyłki" prefix. Such
                // failures therefore never reach the IOException handler at the end, with its
                // connection hints.
                throw new ServerErrorException("Błąd podczas wysyłki: " + ex.getMessage(), ex);
            } finally {
                // Released on every exit path from the upload sections.
                helper.release();
            }


            // zawsze:
            SurveyDatabaseHelper temp2 = new SurveyDatabaseHelper(ctx, true);
            // ankiety
            try {
                // Surveys use their own helper and the same send or pending rule. A survey
                // response is identified by the triple survey_id, id_kli and id_mio; its answers
                // are gathered by surveyToJSON.
                if ((send == true) || (full && temp2.isDoWyslania())) {
                    Cursor c = temp2.getDB().query("survey_r", new String[]{"survey_id", "id_kli", "id_mio", "time"}, "sent = 0", null, null, null, null);
                    while (c.moveToNext()) {

                        temp2.beginTransaction();
                        long surveyId = c.getLong(0);
                        long id_kli = c.getLong(1);
                        long id_mio = c.getLong(2);
                        long time = c.getLong(3);
                        JSONObject surv = surveyToJSON(temp2, surveyId, id_kli, id_mio, time);
                        HttpEntity surveyEntity = createFromJSONGZIPEntity(surv);
                        p.setHeader("a", "send_survey");
                        p.setEntity(surveyEntity);
                        response = httpHelper.runHttpRequest(p, 3);
                        status = response.getStatusLine().getStatusCode();
                        // No ResponseVerifier is used here: any accepted status alone marks the
                        // survey sent.
                        if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                            HttpEntity e = response.getEntity();
                            e.consumeContent();
                            temp2.setWyslane(surveyId, id_kli, id_mio);
                            temp2.setToCommit();
                            temp2.endTransaction();
                        } else if (status == 500) {
                            temp2.endTransaction();
                            if (full) {
                                throw new ServerErrorException("Wystąpił błąd po stronie serwera.");
                            } else {
                                syncWarnings500.add("Błąd serwera podczas transmisji ankiety: " + surveyId);
                                // continue
                            }
                        } else {
                            temp2.endTransaction();
                            HandleStatus.handleStatus(status);
                        }
                    }
                    c.close();
                }
            } catch (Exception ex) {
                // Wrapped the same way as the upload sections, so a network failure here also
                // reports as ServerErrorException.
                throw new ServerErrorException("Błąd podczas wysyłki: " + ex.getMessage(), ex);
            } finally {
                temp2.release();
            }


            if (send) {
                // The send-only blocks below share the DatabaseHelper instance from getInstance,
                // which is not released here. Each block skips its request when the built array is
                // empty. An IOException is rethrown unchanged so the connection hints still apply;
                // any other exception is wrapped with a block-specific message.
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);

                // komunikaty klienci
                {
                    try {
                        JSONArray msgArr = newKliMsgJSON(dbHelper);
                        // On success, every client note with wyslano = 0 is deleted rather than
                        // flagged, so sent notes do not stay on the device.
                        if (msgArr.length() > 0) {

                            JSONObject k = new JSONObject();
                            k.put("klienci-msg", msgArr);


                            HttpEntity clientsEntity = createFromJSONGZIPEntity(k);
                            p.setHeader("a", "send_msg_kli");
                            p.setEntity(clientsEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();

                            // The transaction opens only after the response arrives, so it covers
                            // just the local delete or update, not the network call.
                            dbHelper.beginTransaction();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                HttpEntity e = response.getEntity();
                                e.consumeContent();
                                dbHelper.getDB().delete("klient_msg", "wyslano = 0", null);
                                dbHelper.setToCommit();
                                dbHelper.endTransaction();
                            } else if (status == 500) {
                                dbHelper.endTransaction();
                                syncWarnings500.add("Błąd serwera podczas transmisji notatek na klientach");
                                // continue
                            } else {
                                dbHelper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                    } catch (IOException ioEx) {
                        throw ioEx;
                    } catch (Exception ex) {
                        throw new ServerErrorException("Błąd podczas wysyłki notatek na klientach: " + ex.getMessage(), ex);
                    }

                }

                // GPS
                {
                    try {
                        // GPS positions: on success the whole pozycje_gps table is deleted. On 500
                        // the rows are kept for the next run and, unlike the other blocks, no
                        // warning is recorded.
                        JSONArray kliArr = gpsPosJSON(dbHelper);
                        if (kliArr.length() > 0) {

                            JSONObject k = new JSONObject();
                            k.put("positions", kliArr);


                            HttpEntity clientsEntity = createFromJSONGZIPEntity(k);
                            p.setHeader("a", "send_gps_positions");
                            p.setEntity(clientsEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();

                            dbHelper.beginTransaction();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                HttpEntity e = response.getEntity();
                                e.consumeContent();
                                dbHelper.getDB().delete("pozycje_gps", null, null);
                                dbHelper.setToCommit();
                                dbHelper.endTransaction();
                            } else if (status == 500) {
                                dbHelper.endTransaction();
                                // continue
                            } else {
                                dbHelper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                    } catch (IOException ioEx) {
                        throw ioEx;
                    } catch (Exception ex) {
                        throw new ServerErrorException("Błąd podczas wysyłki pozycji GPS: " + ex.getMessage(), ex);
                    }

                }

                // Trasa - realizacja
                {
                    try {
                        // Route realisation rows are sent under the key "positions" and, on
                        // success, flagged with wyslano = 1 instead of being deleted.
                        JSONArray kliArr = trRealJSON(dbHelper);
                        if (kliArr.length() > 0) {

                            JSONObject k = new JSONObject();
                            k.put("positions", kliArr);


                            HttpEntity clientsEntity = createFromJSONGZIPEntity(k);
                            p.setHeader("a", "tr_real");
                            p.setEntity(clientsEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();

                            dbHelper.beginTransaction();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                HttpEntity e = response.getEntity();
                                e.consumeContent();
                                ContentValues vals = new ContentValues();
                                vals.put("wyslano", 1L);
                                dbHelper.getDB().update("trasa_realizacja", vals, "wyslano=0", null);
                                dbHelper.setToCommit();
                                dbHelper.endTransaction();
                            } else if (status == 500) {
                                dbHelper.endTransaction();
                                syncWarnings500.add("Błąd serwera podczas transmisji realizacji wizyt.");
                                // continue
                            } else {
                                dbHelper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                    } catch (IOException ioEx) {
                        throw ioEx;
                    } catch (Exception ex) {
                        throw new ServerErrorException("Błąd podczas wysyłki pozycji GPS: " + ex.getMessage(), ex);
                    }

                }

                // ceny proponowane
                {
                    try {
                        // Proposed discounts: the success update has no where clause, so every
                        // klient_upu row gets wyslano = 1, not only the rows that were just sent.
                        JSONArray kuArr = kuPosJSON(dbHelper);
                        if (kuArr.length() > 0) {

                            JSONObject k = new JSONObject();
                            k.put("positions", kuArr);


                            HttpEntity clientsEntity = createFromJSONGZIPEntity(k);
                            p.setHeader("a", "send_ku");
                            p.setEntity(clientsEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();

                            dbHelper.beginTransaction();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                HttpEntity e = response.getEntity();
                                e.consumeContent();
                                ContentValues updVal = new ContentValues(1);
                                updVal.put("wyslano", 1);
                                dbHelper.getDB().update("klient_upu", updVal, null, null);
                                dbHelper.setToCommit();
                                dbHelper.endTransaction();
                            } else if (status == 500) {
                                dbHelper.endTransaction();
                                syncWarnings500.add("Błąd serwera podczas transmisji proponowanych upustów");
                                // continue
                            } else {
                                dbHelper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                    } catch (IOException ioEx) {
                        throw ioEx;
                    } catch (Exception ex) {
                        throw new ServerErrorException("Błąd podczas wysyłki pozycji GPS: " + ex.getMessage(), ex);
                    }

                }

                // ceny konkurencji
                {
                    try {
                        // Competitor prices are sent under the key "ceny"; on success only the
                        // rows still marked wyslano = 0 are flagged.
                        JSONArray kuArr = cenyPosJSON(dbHelper);
                        if (kuArr.length() > 0) {

                            JSONObject k = new JSONObject();
                            k.put("ceny", kuArr);


                            HttpEntity clientsEntity = createFromJSONGZIPEntity(k);
                            p.setHeader("a", "send_mck_ceny");
                            p.setEntity(clientsEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();

                            dbHelper.beginTransaction();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                HttpEntity e = response.getEntity();
                                e.consumeContent();
                                ContentValues updVal = new ContentValues(1);
                                updVal.put("wyslano", 1);
                                dbHelper.getDB().update("mck_ceny", updVal, "wyslano=0", null);
                                dbHelper.setToCommit();
                                dbHelper.endTransaction();
                            } else if (status == 500) {
                                dbHelper.endTransaction();
                                syncWarnings500.add("Błąd serwera podczas transmisji cen konkurencji");
                                // continue
                            } else {
                                dbHelper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                    } catch (IOException ioEx) {
                        throw ioEx;
                    } catch (Exception ex) {
                        throw new ServerErrorException("Błąd podczas wysyłki cen konkurencji: " + ex.getMessage(), ex);
                    }

                }
            }


            // The download action depends only on full; send does not change it.
            if (full) {
                p.setHeader("a", "sync_full");
            } else {
                p.setHeader("a", "sync_delta");
            }

            // The time header carries the device clock in milliseconds. It stays on p for the
            // confirm and every later request, including deauth.
            p.setHeader("time", Long.toString(System.currentTimeMillis()));
            // The download request carries no body, so the entity left by the previous upload is
            // cleared.
            p.setEntity(null);
            response = httpHelper.runHttpRequest(p, 2);
            status = response.getStatusLine().getStatusCode();
            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {

                // A missing body is turned into EOFException, an IOException, so it is reported
                // through the communication-error handler below.
                if (response.getEntity() == null) throw new java.io.EOFException(); // as an empty body
                // The reply body is gzip-compressed. Sync.sync reads it with the full and send
                // flags and returns the message list kept in msgList.
                GZIPInputStream input = new GZIPInputStream(new BufferedInputStream(response.getEntity().getContent()));
                Sync sync = new Sync();
                msgList = sync.sync(ctx, input, full, send);
            } else if (status == 500) {
                // A 500 on download records a warning and leaves msgList null, so no messages are
                // stored or shown.
                syncWarnings500.add("Błąd serwera podczas pobierania danych");
                // continue
            } else {
                HandleStatus.handleStatus(status);
            }

            // data not delivered because of a server error is not confirmed
            if (status != 500) {
                p.setHeader("a", "sync_confirm");
                p.setEntity(null);
                response = httpHelper.runHttpRequest(p, 2);
                status = response.getStatusLine().getStatusCode();
                if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                    HttpEntity e = response.getEntity();
                    if (e != null) e.consumeContent();
                } else {
                    HandleStatus.handleStatus(status);
                }
            }

            // gps
            {
                // Saved locations live in a separate database and are uploaded after the confirm,
                // under the key "lokalizacje". They are cleared with clearLokalizacjaGPS only
                // after an accepted status, and the helper is released in finally.
                GpsDatabaseHelper gpsHelper = new GpsDatabaseHelper(ctx, true);

                try {
                    if ((send == true) || (full && gpsHelper.isDoWyslania())) {
                        JSONArray waypts = locationsToJSON(gpsHelper);
                        if (waypts.length() > 0) {
                            JSONObject o = new JSONObject();
                            o.put("lokalizacje", waypts);
                            HttpEntity entityWaypoints = createFromJSONGZIPEntity(o);

                            p.setHeader("a", "send_locations");
                            p.setEntity(entityWaypoints);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();
                            gpsHelper.beginTransaction();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                HttpEntity e = response.getEntity();
                                e.consumeContent();
                                gpsHelper.clearLokalizacjaGPS();
                                gpsHelper.setToCommit();
                                gpsHelper.endTransaction();
                            } else if (status == 500) {
                                gpsHelper.endTransaction();
                                syncWarnings500.add("Błąd serwera podczas transmisji pozycji GPS");
                                // continue
                            } else {
                                gpsHelper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                    }
                } catch (IOException ioEx) {
                    throw ioEx;
                } catch (Exception ex) {
                    throw new ServerErrorException("Błąd podczas wysyłki pozycji GPS: " + ex.getMessage(), ex);
                } finally {
                    gpsHelper.release();
                }

            }

            // nowi-klienci
            {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);

                // New clients are sent only on send; on success every row of klient_nowy is
                // deleted, because newKliToJSON sends the whole table without a filter.
                if (send) {
                    try {
                        JSONArray newKliArr = newKliToJSON(dbHelper);
                        if (newKliArr.length() > 0) {

                            JSONObject k = new JSONObject();
                            k.put("nowi-klienci", newKliArr);


                            HttpEntity clientsEntity = createFromJSONGZIPEntity(k);
                            p.setHeader("a", "send_new_kli");
                            p.setEntity(clientsEntity);
                            response = httpHelper.runHttpRequest(p, 3);
                            status = response.getStatusLine().getStatusCode();

                            dbHelper.beginTransaction();
                            if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
                                HttpEntity e = response.getEntity();
                                e.consumeContent();
                                dbHelper.getDB().delete("klient_nowy", null, null);
                                dbHelper.setToCommit();
                                dbHelper.endTransaction();
                            } else if (status == 500) {
                                dbHelper.endTransaction();
                                syncWarnings500.add("Błąd serwera podczas transmisji nowych klientów");
                                // continue
                            } else {
                                dbHelper.endTransaction();
                                HandleStatus.handleStatus(status);
                            }
                        }
                    } catch (IOException ioEx) {
                        throw ioEx;
                    } catch (Exception ex) {
                        throw new ServerErrorException("Błąd podczas wysyłki nowych klientów: " + ex.getMessage(), ex);
                    }
                }
            }
        } catch (SyncException ex) {
            e = ex;
            Log.e("sync", "błąd synchronizacji", ex);
        } catch (SSLException sslEx) {
            this.e = new IOSyncException("Błąd bezpiecznego połączenia SSL:\n" + sslEx.getMessage(), sslEx);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("sync", "błąd synchronizacji", ex);
            String additionalMsg = "";
            // Timeouts and refused connections add a network hint, and a coverage hint on a mobile
            // network. For example, a SocketTimeoutException on a mobile network gives the base
            // message followed by both lines.
            if ((ex instanceof SocketTimeoutException) || (ex instanceof ConnectTimeoutException || ex instanceof ConnectException)) {
                additionalMsg = "\nNie można ustanowić połączenia sieciowego.";
                if (ConnectionVerifier.isMobileNetwork(ctx)) {
                    additionalMsg += " \nSprawdź zasięg sieci komórkowej.";
                }
            }
            this.e = new IOSyncException("Błąd podczas komunikacji z serwerem. " + additionalMsg, ex);
        } finally {

            try {
                // Deauth runs after e may have been set, so the server receives the error message.
                // Its own failures are only logged and never replace e.
                if (sessionCreated) {
                    deauth(p, httpHelper);
                }
            } catch (Exception ex) {
                Log.e("deauth-try", "problem z porzegnaniem", ex);
            }

            try {
                // endSession runs whether or not deauth succeeded or was skipped.
                httpHelper.endSession();
            } catch (Exception ex) {
                Log.w("sync", ex);
            }
            try {
                // Stops location updates and nulls the field, so a second close is skipped.
                if (myLocation != null) {
                    myLocation.close();
                    myLocation = null;
                }
            } catch (Exception ex) {
                Log.e("LOC", "close err?", ex);
            }
        }
    }

    // Serializes the JSON value to UTF-8 text and wraps it gzipped into a request entity
    private static HttpEntity createFromJSONGZIPEntity(Object json) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = new GZIPOutputStream(stream);
        gzipStream.write(json.toString().getBytes("UTF-8"));
        gzipStream.flush();
        // The gzip stream must be closed before toByteArray, because closing writes the gzip
        // trailer; without it the server would receive a truncated stream.
        gzipStream.close();
        stream.flush();
        stream.close();
        return new ByteArrayEntity(stream.toByteArray());
    }

    /**
     * Ends the server session with action "deauth" and no body. p still carries the headers left
     * by earlier steps, such as v and time.
     */
    private void deauth(HttpPost p, HttpRequestHelper httpHelper) throws IOException, SyncException {
        HttpResponse response;
        int status;
        p.setHeader("a", "deauth");

        if (e != null) {
            // Sends the stored error message so the server can see how the run ended.
            p.setHeader("finish_error", e.getMessage());
        }
        try {
            if (currentLocation != null) {
                // Sent as "lat;lon;accuracy;provider", for example "52.1;21.0;15.0;gps". Failures
                // reading the location are logged and the request is still sent.
                p.setHeader("hasLocation", currentLocation.getLatitude() + ";" + currentLocation.getLongitude() + ";" + currentLocation.getAccuracy() + ";" + currentLocation.getProvider());
                Log.i("LOC", "location send");
            }
        } catch (Exception ex) {
            Log.e("LOC", "?", ex);
        }

        p.setEntity(null);
        response = httpHelper.runHttpRequest(p, 3);
        status = response.getStatusLine().getStatusCode();
        // Uses the same accepted status set as every other request; the local e here is the
        // response entity and shadows the field.
        if (status == 200 || status == 201 || status == 202 || status == 203 || status == 204 || status == 206) {
            HttpEntity e = response.getEntity();
            e.consumeContent();
        } else {
            HandleStatus.handleStatus(status);
        }
    }


    /**
     * Serialises a document and its positions. The empty "pozycje" array is put into the object
     * before it is filled, and the positions appear in the output because org.json keeps a
     * reference to the same JSONArray.
     */
    private JSONObject docToJSON(Dokument dok) throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray pozcyjePar = new JSONArray();


        o.put("czas", dok.getCzas());
        o.put("data", dok.getData());
        o.put("dats", dok.getDats());
        o.put("id", dok.getId());
        o.put("kor_dok_id", dok.getKorDokId());
        o.put("id_kli", dok.getIdKli());
        o.put("kwota_imp", dok.getKwotaImp());
        o.put("pozycji", dok.getPozycji());
        o.put("procent_d", dok.getProcentd());
        o.put("termin", dok.getTermin());
        o.put("upust", dok.getUpust());
        o.put("wart_vat", dok.getWartVat());
        o.put("wart_zl", dok.getWartZl());
        o.put("dok", dok.getDok());
        o.put("dok_numer", dok.getDokNumer());
        o.put("dok_rok", dok.getRok());
        o.put("id_mio", dok.getIdMio());
        o.put("klient_label", dok.getKlientLabel());
        o.put("magazyn", dok.getMagazyn());
        o.put("mio_label", dok.getMioLabel());
        o.put("spos_zapl", dok.getSposobZaplaty());
        o.put("uwaga", dok.getUwaga());
        // The fiscal flag is sent as the number 1 or 0, not as a JSON boolean.
        if (dok.isFiskalny()) {
            o.put("fisk", 1l);
        } else {
            o.put("fisk", 0l);
        }

        o.put("pozycje", pozcyjePar);
        try {
            // A null location is replaced by a single space on the entity itself as well as in the
            // JSON; any exception while reading it also yields a single space.
            if (dok.getLokalizacja() == null)
                dok.setLokalizacja(" ");
            o.put("lokalizacja", dok.getLokalizacja());
        } catch (Exception ex) {
            o.put("lokalizacja", " ");
        }
        List<GenericPozycja> wynikiPozycji = dok.getPozycje();
        for (GenericPozycja wp : wynikiPozycji) {

            JSONObject wpObj = new JSONObject();

            wpObj.put("cena", wp.getCena());
            wpObj.put("id", wp.getId());
            wpObj.put("id_tow", wp.getIdTow());
            wpObj.put("ilosc", wp.getIlosc());
            wpObj.put("upust", wp.getUpust());
            wpObj.put("vat", wp.getVat());
            wpObj.put("wartosc", wp.getWartosc());
            wpObj.put("wartosc_vat", wp.getWartoscVat());
            // Each position carries its parent id under "doc_id"; zamToJSON uses "zam_id" for the
            // same value.
            wpObj.put("doc_id", wp.getParentId());
            wpObj.put("grupa", wp.getGrupa());
            wpObj.put("jm", wp.getJm());
            wpObj.put("kod", wp.getKod());
            wpObj.put("kod2", wp.getKod2());
            wpObj.put("kod3", wp.getKod3());
            wpObj.put("kod4", wp.getKod4());
            wpObj.put("nazwa_towaru", wp.getNazwaTowaru());
            wpObj.put("id_listing", wp.getIdListing());
            wpObj.put("pkwiu", wp.getPkwiu());
            wpObj.put("upustb", wp.getUpustBazowy());
            wpObj.put("prom_key", wp.getPromKey());
            wpObj.put("uwaga", wp.getUwaga());
            wpObj.put("sprom", wp.getSelectedPromDB());
            wpObj.put("cezakwr", wp.getCezakwr());

            // tat_uids is added only when the position has a non-empty list; each element holds
            // one tat_uid and its quantity.
            if (wp.getTatUid() != null && !wp.getTatUid().isEmpty()) {
                JSONArray tatUidArray = new JSONArray();
                wpObj.put("tat_uids",tatUidArray);

                for(GenericPozycja.TatUid tatUid : wp.getTatUid()) {
                    JSONObject o2 = new JSONObject();
                    o2.put("tat_uid",tatUid.getTatUid());
                    o2.put("ilosc",tatUid.getIlosc());
                    tatUidArray.put(o2);
                }
            }
            pozcyjePar.put(wpObj);
        }


        return o;
    }
    /**
     * Builds the order JSON along the lines of docToJSON, but adds zam_znacznik and has no
     * correction id, document number, year or fiscal flag. Positions use "zam_id" and carry no
     * pkwiu or tat_uids.
     */
    private JSONObject zamToJSON(Zamowienie zam) throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray pozycjePar = new JSONArray();

        o.put("czas", zam.getCzas());
        o.put("data", zam.getData());
        o.put("dats", zam.getDats());
        o.put("id", zam.getId());
        o.put("id_kli", zam.getIdKli());
        o.put("kwota_imp", zam.getKwotaImp());
        o.put("pozycji", zam.getPozycji());
        o.put("procent_d", zam.getProcentd());
        o.put("termin", zam.getTermin());
        o.put("upust", zam.getUpust());
        o.put("wart_vat", zam.getWartVat());
        o.put("wart_zl", zam.getWartZl());
        o.put("dok", zam.getDok());
        o.put("id_mio", zam.getIdMio());
        o.put("klient_label", zam.getKlientLabel());
        o.put("magazyn", zam.getMagazyn());
        o.put("mio_label", zam.getMioLabel());
        o.put("spos_zapl", zam.getSposobZaplaty());
        o.put("uwaga", zam.getUwaga());
        o.put("zam_znacznik", zam.getZamZnacznik());
        o.put("pozycje", pozycjePar);
        try {
            // Same single-space rule for a missing location as in docToJSON, including the write
            // back to the entity.
            if (zam.getLokalizacja() == null)
                zam.setLokalizacja(" ");
            o.put("lokalizacja", zam.getLokalizacja());
        } catch (Exception ex) {
            o.put("lokalizacja", " ");
        }

        List<GenericPozycja> wynikiPozycji = zam.getPozycje();
        for (GenericPozycja wp : wynikiPozycji) {

            JSONObject wpObj = new JSONObject();

            wpObj.put("cena", wp.getCena());
            wpObj.put("id", wp.getId());
            wpObj.put("id_tow", wp.getIdTow());
            wpObj.put("ilosc", wp.getIlosc());
            wpObj.put("upust", wp.getUpust());
            wpObj.put("vat", wp.getVat());
            wpObj.put("wartosc", wp.getWartosc());
            wpObj.put("wartosc_vat", wp.getWartoscVat());
            wpObj.put("zam_id", wp.getParentId());
            wpObj.put("grupa", wp.getGrupa());
            wpObj.put("jm", wp.getJm());
            wpObj.put("kod", wp.getKod());
            wpObj.put("kod2", wp.getKod2());
            wpObj.put("kod3", wp.getKod3());
            wpObj.put("kod4", wp.getKod4());
            wpObj.put("nazwa_towaru", wp.getNazwaTowaru());
            wpObj.put("id_listing", wp.getIdListing());
            wpObj.put("upustb", wp.getUpustBazowy());
            wpObj.put("prom_key", wp.getPromKey());
            wpObj.put("uwaga", wp.getUwaga());
            wpObj.put("sprom", wp.getSelectedPromDB());
            wpObj.put("cezakwr", wp.getCezakwr());
            pozycjePar.put(wpObj);
        }


        return o;
    }

    /**
     * Builds one survey response: header fields from the caller plus an "odpowiedzi" array of
     * answers. The answers are read from survey_ra by matching all three key parts, passed as
     * string arguments.
     */
    private JSONObject surveyToJSON(SurveyDatabaseHelper helper, long surveyId, long id_kli, long id_mio, long time) throws JSONException {

        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();

        obj.put("survey_id", surveyId);
        obj.put("id_kli", id_kli);
        obj.put("id_mio", id_mio);
        obj.put("time", time);
        obj.put("odpowiedzi", arr);

        Cursor ra = helper.getDB().query("survey_ra", new String[]{"question_id", "answer_id", "answer_text"}, "survey_id = ? and id_kli = ? and id_mio = ?",
                new String[]{Long.toString(surveyId), Long.toString(id_kli), Long.toString(id_mio)}, null, null, null);
        try {
            while (ra.moveToNext()) {
                JSONObject ra_obj = new JSONObject();
                ra_obj.put("question_id", ra.getLong(0));
                ra_obj.put("answer_id", ra.getLong(1));
                ra_obj.put("answer_text", ra.getString(2));
                arr.put(ra_obj);
            }
        } finally {
            // The answer cursor is closed in finally, so it is closed even if a JSON put throws.
            ra.close();
        }

        return obj;
    }


    /**
     * Reads every row of lokalizacja_gps without a filter; this matches the caller clearing the
     * whole store after an accepted upload.
     */
    private JSONArray locationsToJSON(GpsDatabaseHelper helper) throws JSONException {

        JSONArray waypts = new JSONArray();
        {
            Cursor c = helper.getDB().query("lokalizacja_gps", new String[]{"id_kli", "id_mio", "lokalizacja"}, null, null, null, null, null);
            while (c.moveToNext()) {
                JSONObject pt = new JSONObject();
                pt.put("id_kli", c.getLong(0));
                pt.put("id_mio", c.getLong(1));
                pt.put("lokalizacja", c.getString(2));
                waypts.put(pt);
            }
            c.close();
        }
        return waypts;
    }

    /**
     * Reads every row of klient_nowy without a filter, which matches the caller deleting the whole
     * table on success.
     */
    private JSONArray newKliToJSON(DatabaseHelper helper) throws JSONException {

        JSONArray newiKli = new JSONArray();
        {
            Cursor c = helper.getDB().query("klient_nowy", new String[]{"nazwa", "ulica", "pna", "miasto", "nip", "telefon", "email", "uwagi", "lokalizacja"}, null, null, null, null, null);
            while (c.moveToNext()) {
                JSONObject pt = new JSONObject();
                pt.put("nazwa", c.getString(0));
                pt.put("ulica", c.getString(1));
                pt.put("pna", c.getString(2));
                pt.put("miasto", c.getString(3));
                pt.put("nip", c.getString(4));
                pt.put("telefon", c.getString(5));
                pt.put("email", c.getString(6));
                pt.put("uwagi", c.getString(7));
                pt.put("lokalizacja", c.getString(8));

                newiKli.put(pt);
            }
            c.close();
        }
        return newiKli;
    }

    /**
     * Only notes with wyslano = 0 are read, and every column is read as a string, including
     * id_kli. The czas column is sent under the name "ts_create".
     */
    private JSONArray newKliMsgJSON(DatabaseHelper helper) throws JSONException {

        JSONArray msgKli = new JSONArray();
        {
            Cursor c = helper.getDB().query("klient_msg", new String[]{"id_kli", "nadawca", "tresc", "czas"}, "wyslano = 0", null, null, null, null);
            while (c.moveToNext()) {
                JSONObject pt = new JSONObject();
                pt.put("id_kli", c.getString(0));
                pt.put("nadawca", c.getString(1));
                pt.put("tresc", c.getString(2));
                pt.put("ts_create", c.getString(3));

                msgKli.put(pt);
            }
            c.close();
        }
        return msgKli;
    }

    /**
     * The row _id is sent as "fix_time". Longitude and latitude are read as doubles, while
     * accuracy and provider are read as strings.
     */
    private JSONArray gpsPosJSON(DatabaseHelper helper) throws JSONException {

        JSONArray waypts = new JSONArray();
        {
            Cursor c = helper.getDB().query("pozycje_gps", new String[]{"_id", "lon", "lat", "acc", "provider"}, null, null, null, null, null);
            while (c.moveToNext()) {
                JSONObject pt = new JSONObject();
                pt.put("fix_time", c.getLong(0));
                pt.put("lon", c.getDouble(1));
                pt.put("lat", c.getDouble(2));
                pt.put("acc", c.getString(3));
                pt.put("provider", c.getString(4));

                waypts.put(pt);
            }
            c.close();
        }
        return waypts;
    }


    /**
     * Reads only discount rows with wyslano = 0. The dataod and datado columns are sent as the
     * longs data_od and data_do.
     */
    private JSONArray kuPosJSON(DatabaseHelper helper) throws JSONException {

        JSONArray positions = new JSONArray();
        {
            Cursor c = helper.getDB().query("klient_upu", new String[]{"id_tow", "id_kli", "cena", "dataod", "datado"}, "wyslano=0", null, null, null, null);
            while (c.moveToNext()) {
                JSONObject pt = new JSONObject();
                pt.put("id_tow", c.getLong(0));
                pt.put("id_kli", c.getLong(1));
                pt.put("cena", c.getDouble(2));
                pt.put("data_od", c.getLong(3));
                pt.put("data_do", c.getLong(4));
                positions.put(pt);
            }
            c.close();
        }
        return positions;
    }

    /**
     * Reads only unsent competitor price rows: ids, source, file and time as longs, the price as a
     * double, and text fields as strings.
     */
    private JSONArray cenyPosJSON(DatabaseHelper helper) throws JSONException {

        JSONArray positions = new JSONArray();
        {
            Cursor c = helper.getDB().query("mck_ceny", new String[]{"konkurent_id", "konkurent_text", "zrodlo_id", "plik_id", "cena", "prom_id", "tow_id", "magazyn", "czas", "uwagi"}, "wyslano=0", null, null, null, null);
            while (c.moveToNext()) {
                JSONObject pt = new JSONObject();
                pt.put("konkurent_id", c.getLong(0));
                pt.put("konkurent_text", c.getString(1));
                pt.put("zrodlo_id", c.getLong(2));
                pt.put("plik_id", c.getLong(3));
                pt.put("cena", c.getDouble(4));
                pt.put("prom_id", c.getLong(5));
                pt.put("tow_id", c.getLong(6));
                pt.put("magazyn", c.getString(7));
                pt.put("czas", c.getLong(8));
                pt.put("uwagi", c.getString(9));

                positions.put(pt);
            }
            c.close();
        }
        return positions;
    }
    /**
     * Reads only route realisation rows with wyslano = 0: three text attributes a1 to a3, three
     * numeric attributes n1 to n3 as doubles, and the time as a long.
     */
    private JSONArray trRealJSON(DatabaseHelper helper) throws JSONException {

        JSONArray positions = new JSONArray();
        {
            Cursor c = helper.getDB().query("trasa_realizacja"
                    , new String[]{"id_czynnosc", "id_kli", "id_mio", "a1", "a2", "a3", "n1", "n2", "n3", "czas"},
                    "wyslano=0", null, null, null, null);
            while (c.moveToNext()) {
                JSONObject pt = new JSONObject();
                pt.put("id_czynnosc", c.getLong(0));
                pt.put("id_kli", c.getLong(1));
                pt.put("id_mio", c.getLong(2));
                pt.put("a1", c.getString(3));
                pt.put("a2", c.getString(4));
                pt.put("a3", c.getString(5));
                pt.put("n1", c.getDouble(6));
                pt.put("n2", c.getDouble(7));
                pt.put("n3", c.getDouble(8));
                pt.put("czas", c.getLong(9));

                positions.put(pt);
            }
            c.close();
        }
        return positions;
    }


    /**
     * Serialises a KP with its payment lines; as in docToJSON, the positions array is put first
     * and filled afterwards through the same reference.
     */
    private JSONObject kpToJSON(Kp kp) throws JSONException {
        JSONObject kpObj = new JSONObject();
        JSONArray pozcyjePar = new JSONArray();


        kpObj.put("czas", kp.getCzas());
        kpObj.put("data", kp.getData());
        kpObj.put("id_kli", kp.getIdKli());
        kpObj.put("numer", kp.getNumer());
        kpObj.put("rok", kp.getRok());
        kpObj.put("wartosc", kp.getWartosc());
        kpObj.put("klient_label", kp.getKlientLabel());
        kpObj.put("komentarz", kp.getKomentarz());
        kpObj.put("anulowane", kp.getAnulowane());
        kpObj.put("blok_id", kp.getBlokId());
        kpObj.put("nr_blok", kp.getNrBlok());
        kpObj.put("nr_zblok", kp.getNrZblok());
        kpObj.put("pozycje", pozcyjePar);

        List<KpPozycja> wynikiPozycji = kp.getPozycje();
        for (KpPozycja wp : wynikiPozycji) {

            JSONObject wpObj = new JSONObject();

            wpObj.put("id", wp.getId());
            wpObj.put("nal_id", wp.getNalId());
            wpObj.put("wplata", wp.getWplata());
            wpObj.put("tytul", wp.getTytul());
            pozcyjePar.put(wpObj);
        }


        return kpObj;
    }

    /**
     * Serialises one cancelled KP block entry: its id, block id and number, the cancelled number
     * and the reason.
     */
    private JSONObject kpbaToJSON(KpBloczekAnulowany kp) throws JSONException {
        JSONObject kpObj = new JSONObject();
        kpObj.put("id", kp.getId());
        kpObj.put("blok_id", kp.getBlokId());
        kpObj.put("nr_blok", kp.getNrBlok());
        kpObj.put("nr_anulowany", kp.getNrAnulowany());
        kpObj.put("przyczyna", kp.getPrzyczyna());
        return kpObj;
    }

    /**
     * Serialises a KW as a flat object with no positions.
     */
    private JSONObject kwToJSON(Kw kw) throws JSONException {
        JSONObject kwObj = new JSONObject();


        kwObj.put("czas", kw.getCzas());
        kwObj.put("data", kw.getData());
        kwObj.put("id_kli", kw.getIdKli());
        kwObj.put("numer", kw.getNumer());
        kwObj.put("rok", kw.getRok());
        kwObj.put("wartosc", kw.getWartosc());
        kwObj.put("klient_label", kw.getKlientLabel());
        kwObj.put("dodatki", kw.getDodatki());
        kwObj.put("tytul", kw.getTytul());
        return kwObj;
    }

    /**
     * Serialises a cash report: the KP, KW and document number ranges it covers, together with the
     * opening and closing balances.
     */
    private JSONObject rkToJSON(RaportKasowy rk) throws JSONException {
        JSONObject rkObj = new JSONObject();


        rkObj.put("id", rk.getId());
        rkObj.put("czas", rk.getCzas());
        rkObj.put("data", rk.getData());
        rkObj.put("kp_od", rk.getKpOd());
        rkObj.put("kw_od", rk.getKwOd());
        rkObj.put("kp_od_rok", rk.getKpOdRok());
        rkObj.put("kw_od_rok", rk.getKwOdRok());
        rkObj.put("kp_do", rk.getKpDo());
        rkObj.put("kw_do", rk.getKwDo());
        rkObj.put("kp_do_rok", rk.getKpDoRok());
        rkObj.put("kw_do_rok", rk.getKwDoRok());
        rkObj.put("dok_od", rk.getDokOd());
        rkObj.put("dok_do", rk.getDokDo());
        rkObj.put("st_pocz", rk.getStPocz());
        rkObj.put("st_konc", rk.getStKonc());
        return rkObj;
    }

    /**
     * Serialises one visit realisation record; sync puts these into one array for a single send_wr
     * request.
     */
    private JSONObject wrToJSON(WizytaRealizacja wr) throws JSONException {
        JSONObject kpObj = new JSONObject();


        kpObj.put("id", wr.getId());
        kpObj.put("data", wr.getData());
        kpObj.put("do_weryfikacji", wr.getDoWeryfikacji());
        kpObj.put("dt_start", wr.getDtStart());
        kpObj.put("dt_koniec", wr.getDtKoniec());
        kpObj.put("dystans", wr.getDystans());
        kpObj.put("koordynaty", wr.getKoordynaty());
        kpObj.put("id_kli", wr.getIdKli());
        kpObj.put("id_mio", wr.getIdMio());
        kpObj.put("powod_id", wr.getPowodId());
        kpObj.put("zam_id", wr.getZamId());
        kpObj.put("typ", wr.getTyp());
        return kpObj;
    }


    /**
     * Returns a fixed-size list backed by the given array; it is used only to pass the expected
     * reply keys to ResponseVerifier.
     */
    private static List<String> list(String... string) {
        return Arrays.asList(string);
    }

    public SyncCallback getSyncCallback() {
        return syncCallback;
    }

    /**
     * Set before execute so that onPostExecute sees it. With no callback, a successful run
     * finishes the activity instead.
     */
    public void setSyncCallback(SyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    /**
     * Receives the outcome on the UI thread: syncSucceeded right after the success toast, and
     * syncFailed only after the user closes the error or warning dialog.
     */
    public static interface SyncCallback {
        public void syncSucceeded();

        public void syncFailed();
    }
}
