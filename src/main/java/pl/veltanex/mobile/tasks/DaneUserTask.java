/*
 * Sends the user's name, phone and email to a sync server in the background while a modal progress
 * dialog is shown, then reports the outcome in a dialog. The constructor reads and decrypts the
 * login, password and server from shared preferences. doInBackground runs snd, which posts a
 * gzip-compressed JSON body and stores either the response text or an exception in fields.
 * onPostExecute reads those fields on the UI thread to choose a dialog and set syncResult. After
 * any request that got an HTTP response, a deauth request is sent on the same HttpPost, and the
 * helper's session is then ended.
 */
package pl.veltanex.mobile.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

public class DaneUserTask extends AsyncTask<Void, Void, String> implements RemoteServerActions {

	private Activity ctx;
	/**
	 * Holds the failure from ask or snd. When it is non-null, onPostExecute shows the error dialog
	 * and deauth sends its message in the finish_error header.
	 */
	private Exception e;
	private ProgressDialog progressDialog;
	
	private boolean sessionCreated = false;
	
	

	private String deviceId;
	private String[] dane;
		
	/**
	 * Reset to an empty list at the start of each request. If no exception occurred and the list
	 * is non-empty, onPostExecute lists each entry.
	 */
	private ArrayList<String> syncWarnings500;

	private String jsonResponse;
	
	private int syncResult = 0; //0 - oczekuje na wynik, 1 - zakończony pomyslnie, 2 - zakończony blędnie 
	private boolean ssl;
	private String server;
	private String login;
	private String password;

	/**
	 * snd reads dane[0], dane[1] and dane[2] as name, phone and email.
	 */
	public DaneUserTask(Activity activity, String DeviceId, String[] dane) {
		this.ctx = activity;
		this.deviceId = DeviceId;
		this.dane = dane;

		// The assignments stop at the line that throws, so later fields keep their defaults (null,
		// or ssl false); the error is only logged.
		try {
			SharedPreferences jfmProps = activity.getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);
			login = SimpleTextCipher.decrypt(jfmProps.getString("jfm.login", ""));
			password = SimpleTextCipher.decrypt(jfmProps.getString("jfm.password", ""));
			server = SimpleTextCipher.decrypt(jfmProps.getString("jfm.server", ""));
			// A missing preference defaults to "1", so https is used unless a different value is
			// stored.
			String sslProp = jfmProps.getString("jfm.ssl", "1");
			ssl = sslProp.equals("1");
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
		// Not cancelable, so the user cannot dismiss it while the request runs.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... aa) {
		// The result is always null; the outcome is passed through the fields e, jsonResponse and
		// syncWarnings500.
		snd();
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The failure is only logged, so the result dialog and syncResult are still handled.
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
			Log.i("SyncTask", "zamykanie-prosze czekac", e);
		}
		// An exception takes precedence over warnings. Both give syncResult 2, and 1 is set only
		// when neither is present.
		if (e != null) {
			new AlertDialog.Builder(ctx)
				.setMessage(e.getMessage())
				.setTitle("Problem podczas wymiany danych")
				.setCancelable(false)
				.setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					};
				}).create().show();
			syncResult = 2;
		} else if (syncWarnings500 != null && !syncWarnings500.isEmpty()) {
			StringBuilder s = new StringBuilder();
			s.append("Wystąpiły błędy podczas wymiany danych:\n\n");
			for (String s1 : syncWarnings500) {
				s.append(" - " + s1 + "\n");
			}
			new AlertDialog.Builder(ctx)
			.setMessage(s.toString())
			.setTitle("Problem podczas komunikacji")
			.setCancelable(false)
			.setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				};
			}).create().show();
			syncResult = 2;
		} else {
			syncResult = 1;
		}
		super.onPostExecute(result);
	}

	/**
	 * Works like snd but sends only the auth JSON, with action header "user_data_ask".
	 */
	public void ask() {
		sessionCreated = false;
		int syncTry = 3;
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper();
		String psLink = ssl ? "https" : "http";
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(psLink + "://" + server + "/JFox-Mobile-SyncService/Sync");
			httpPost.setHeader("v", "11");
		} catch (Exception e1) {
			this.e = new ServerErrorException("Błędny adres serwera: " + server, e1);
			return;
		}
		try {
			syncWarnings500 = new ArrayList<String>(5);
			ByteArrayOutputStream bb = new ByteArrayOutputStream();
			// The gzip trailer is written only by close, so gout must be closed before
			// bb.toByteArray() or the body would be incomplete.
			GZIPOutputStream gout = new GZIPOutputStream(bb);
			JSONObject authJSON = Auth.createAuthJSON(ctx, login, password, deviceId);
			gout.write(authJSON.toString().getBytes("UTF-8"));
			gout.flush();
			gout.close();
			bb.flush();
			bb.close();
			httpPost.setHeader("a", "user_data_ask");
			httpPost.setEntity(new ByteArrayEntity(bb.toByteArray()));
			
			HttpResponse httpResponse = httpRequestHelper.runHttpRequest(httpPost, syncTry);
			// Set only after runHttpRequest returns. If it throws, the finally block skips deauth.
			sessionCreated = true;
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Statuses 200–204 and 206 count as success. Any other status, including 205, goes to
			// HandleStatus.handleStatus, and a SyncException from it is stored by the catch below.
			if (statusCode == 200 || statusCode == 201 || statusCode == 202 || statusCode == 203 || statusCode == 204
					|| statusCode == 206) {
				// A response with no entity leaves jsonResponse null.
				jsonResponse = httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity(), "UTF-8") : null;
				System.out.println(jsonResponse);
			} else {
				HandleStatus.handleStatus(statusCode);
			}
		} catch (SyncException se) {
			this.e = se;
			Log.e("sync", "błąd synchronizacji", se);
		} catch (SSLException e1) {
			this.e = new IOSyncException("Błąd bezpiecznego połączenia SSL:\n" + e1.getMessage(), e1);
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e("sync", "błąd synchronizacji", e1);
			String komunikat = "";
			// Only timeouts and refused connections get the network hint, and the mobile-network
			// check adds a coverage hint.
			if (e1 instanceof SocketTimeoutException
				||
				e1 instanceof ConnectTimeoutException
				||
				e1 instanceof ConnectException
				) {
				komunikat = "\nNie można ustanowić połączenia sieciowego.";
				if (ConnectionVerifier.isMobileNetwork(ctx)) {
					komunikat = "\nNie można ustanowić połączenia sieciowego. \nSprawdź zasięg sieci komórkowej.";
				}
			}
			this.e = new IOSyncException("Błąd podczas komunikacji z serwerem. " + komunikat, e1);
		} finally {
			try {
				if (sessionCreated) {
					deauth(httpPost, httpRequestHelper);
				}
			} catch (Exception e2) {
				Log.e("deauth-try", "problem z porzegnaniem", e2);
			}
			// This is guarded separately so that a failed deauth cannot skip ending the session.
			try {
				httpRequestHelper.endSession();
			} catch (Exception e2) {
				Log.w("sync", e2);
			}
		}
	}

	/**
	 * Called by doInBackground. It sends the auth JSON plus the three trimmed user fields with
	 * action header "user_data_snd".
	 */
	public void snd() {
		sessionCreated = false;
		int syncTry = 3;
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper();
		String psLink = ssl ? "https" : "http";
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(psLink + "://" + server + "/JFox-Mobile-SyncService/Sync");
			httpPost.setHeader("v", "11");
		} catch (Exception e1) {
			this.e = new ServerErrorException("Błędny adres serwera: " + server, e1);
			return;
		}
		try {
			syncWarnings500 = new ArrayList<String>(5);
			ByteArrayOutputStream bb = new ByteArrayOutputStream();
			GZIPOutputStream gout = new GZIPOutputStream(bb);
			JSONObject authJSON = Auth.createAuthJSON(ctx, login, password, deviceId);
			// If dane is null, has fewer than three entries, or has a null entry, the exception is
			// printed, the remaining puts are skipped, and the request is still sent with whatever
			// fields were added.
			try {
				authJSON.put("imie_nazwisko", dane[0].trim());
				authJSON.put("nr_tel", dane[1].trim());
				authJSON.put("mail", dane[2].trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			gout.write(authJSON.toString().getBytes("UTF-8"));
			gout.flush();
			gout.close();
			bb.flush();
			bb.close();
			httpPost.setHeader("a", "user_data_snd");
			httpPost.setEntity(new ByteArrayEntity(bb.toByteArray()));
			
			HttpResponse httpResponse = httpRequestHelper.runHttpRequest(httpPost, syncTry);
			sessionCreated = true;
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200 || statusCode == 201 || statusCode == 202 || statusCode == 203 || statusCode == 204
					|| statusCode == 206) {
				jsonResponse = httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity(), "UTF-8") : null;
				System.out.println(jsonResponse);
			} else {
				HandleStatus.handleStatus(statusCode);
			}
		} catch (SyncException se) {
			this.e = se;
			Log.e("sync", "błąd synchronizacji", se);
		} catch (SSLException e1) {
			this.e = new IOSyncException("Błąd bezpiecznego połączenia SSL:\n" + e1.getMessage(), e1);
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e("sync", "błąd synchronizacji", e1);
			String komunikat = "";
			if (e1 instanceof SocketTimeoutException
				||
				e1 instanceof ConnectTimeoutException
				||
				e1 instanceof ConnectException
				) {
				komunikat = "\nNie można ustanowić połączenia sieciowego.";
				if (ConnectionVerifier.isMobileNetwork(ctx)) {
					komunikat = "\nNie można ustanowić połączenia sieciowego. \nSprawdź zasięg sieci komórkowej.";
				}
			}
			this.e = new IOSyncException("Błąd podczas komunikacji z serwerem. " + komunikat, e1);
		} finally {
			try {
				if (sessionCreated) {
					deauth(httpPost, httpRequestHelper);
				}
			} catch (Exception e2) {
				Log.e("deauth-try", "problem z porzegnaniem", e2);
			}
			try {
				httpRequestHelper.endSession();
			} catch (Exception e2) {
				Log.w("sync", e2);
			}
		}
	}
	
	/**
	 * Reuses the post, so the URL and the "v" header carry over. The action header is overwritten
	 * and the entity is cleared, so the body is empty.
	 */
	private void deauth(HttpPost httpPost, HttpRequestHelper httpClientHelper) throws IOException, SyncException {
		httpPost.setHeader("a", "deauth");
		if (e != null) {
			httpPost.setHeader("finish_error", e.getMessage());
		}

		httpPost.setEntity(null);
		HttpResponse httpResponse = httpClientHelper.runHttpRequest(httpPost, 3);

		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200 || statusCode == 201 || statusCode == 202 || statusCode == 203 || statusCode == 204
				|| statusCode == 206) {
			// On success the response body is read and discarded. Any other status is passed to
			// HandleStatus.
			httpResponse.getEntity().consumeContent();
			return;
		}
		HandleStatus.handleStatus(statusCode);
	}

	/**
	 * Returns 0 until onPostExecute has run, then 1 for success or 2 for failure.
	 */
	public int getSyncResult() {
		return syncResult;
	}

	/**
	 * Written on the background thread by a successful request. It stays null on failure or when
	 * the response has no entity.
	 */
	public String getJsonResponse() {
		return jsonResponse;
	}
}
