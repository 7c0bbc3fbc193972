/*
 * Searches the sync server for a client by the given nip and keeps the server's JSON answer,
 * running the network work off the UI thread as an AsyncTask. The constructor starts a location
 * lookup and reads the decrypted server settings from shared preferences. onPreExecute shows a
 * blocking progress dialog, then doInBackground runs sync, which sends three gzip-compressed POSTs
 * on one reused request object: auth, kli_search and finally deauth. Failures are stored in the
 * field e and HTTP 500 search answers in syncWarnings500, and onPostExecute turns these into a
 * dialog and a syncResult code.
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
 * Szukanie klienta KLI, protokół 11
 */
public class KliSearchTask extends AsyncTask<Void, Void, Void> implements RemoteServerActions {

	/**
	 * Set to true only once the auth request has returned; the finally block of sync uses it to
	 * decide whether a deauth request is sent.
	 */
	private boolean sessionCreated=false;
	private Activity ctx;
	private String deviceId;
	
	/**
	 * Holds the first failure of sync; deauth sends its message to the server and onPostExecute
	 * shows it to the user.
	 */
	private Exception e;

	private ProgressDialog progressDialog;
	
	/**
	 *  nip do wyszukania
	 */
	private final String nip;

	/*
	 * ustawienia serwera
	 */
	
	private String server;
	private String login, password;
	private boolean ssl;
	
	public KliSearchTask(Activity ctx, String deviceId, String nip) {
		this.ctx = ctx;
		this.deviceId = deviceId;
		this.nip = nip;
		
		//lokalizacja
		myLocation = new MyLocation();
		// The callback only stores the location, so it reaches the server only if it arrives
		// before deauth runs; a null location throws inside the try, is logged, and leaves
		// currentLocation unchanged.
		myLocation.getLocation(ctx, new MyLocation.LocationResult() {
			@Override
			public void updateLocation(Location location, boolean timeout) {
				try {
					Log.i("LOC", "lat: "+location.getLatitude()+" long: "+location.getLongitude()+" "+location.getAccuracy());
					currentLocation = location;
				}catch (Exception e) {
					Log.e("LOC", "?", e);
				}
			}
		});
		
		// If any decryption throws, the fields not yet assigned keep their defaults, e.g. a
		// failure on the login leaves password and server null and ssl false.
		try {
			SharedPreferences prefs = ctx.getSharedPreferences("jfoxmobile-props", 0);
			login = SimpleTextCipher.decrypt(prefs.getString("jfm.login", ""));
			password = SimpleTextCipher.decrypt(prefs.getString("jfm.password", ""));
			server = SimpleTextCipher.decrypt(prefs.getString("jfm.server", ""));
			// A missing jfm.ssl key defaults to "1", so https is used unless the setting says
			// otherwise.
			ssl = "1".equals(prefs.getString("jfm.ssl", "1"));
		}
		catch (IOException io) {
			Log.e("cfg", "brak pliku", io);
		}
		catch (Exception ce) {
			Log.e("cfg", "b\u0142\u0105d szyfrowania", ce);
		}
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("Wymiana danych z serwerem...");
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		sync(nip);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void r) {
		try {
			// Any exception from dismiss is only logged so the result dialogs and syncResult below
			// are still set.
			progressDialog.dismiss();
		} catch (Exception ex) {
			Log.i("SyncTask", "zamykanie-prosze czekac", ex);
		}
	
		// An exception takes priority over 500 warnings; both give syncResult 2, and only a run
		// with neither gives 1.
		if (e != null) {
			new AlertDialog.Builder(ctx)
			.setMessage(e.getMessage())
			.setTitle("Problem podczas wymiany danych")
			.setCancelable(false)
			.setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create().show();
			syncResult = 2;
		}
		else if (syncWarnings500 != null && !syncWarnings500.isEmpty()) {
			StringBuilder syncWarnings = new StringBuilder("Wyst\u0105pi\u0142y b\u0142\u0119dy podczas wymiany danych:\n\n");
			for (String message : syncWarnings500) {
				syncWarnings.append(" - "+message+"\n");
			}
			new AlertDialog.Builder(ctx)
			.setMessage(syncWarnings.toString())
			.setTitle("Problem podczas komunikacji")
			.setCancelable(false)
			.setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create().show();
			syncResult = 2;
		}
		else {
			syncResult = 1;

		}
		super.onPostExecute(r);
	}

	/**
	 * Recreated at the start of each sync; only a 500 from the search request is added here, other
	 * failing codes go to HandleStatus.
	 */
	ArrayList<String> syncWarnings500 = null;
		
	private void sync(final String nip) {
		sessionCreated = false;
		HttpRequestHelper httpHelper = new HttpRequestHelper(); 
		HttpPost request;
		HttpResponse response;
		String httpProtocol = ssl?"https":"http";
		try {
			request = new HttpPost(httpProtocol+"://"+server+"/JFox-Mobile-SyncService/Sync");
			request.setHeader("v", "11");
		}
		catch (Exception se) {
			//błąd dekodowania URL 
			e = new ServerErrorException("B\u0142\u0119dny adres serwera: "+server, se);
			// This return happens before the try with the finally block, so neither deauth nor
			// endSession runs for a bad address.
			return;
		}
		
		try {
			syncWarnings500 = new ArrayList<String>(5);
			//***	AUTORYZACJA
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			// The gzip stream must be closed before toByteArray so the compressed trailer is in
			// the body.
			GZIPOutputStream gzipOut = new GZIPOutputStream(bytesOut);
			JSONObject authJson = Auth.createAuthJSON(ctx, login, password, deviceId);
			gzipOut.write(authJson.toString().getBytes("UTF-8"));
			
			gzipOut.flush();
			gzipOut.close();
			bytesOut.flush();
			bytesOut.close();
			
			request.setHeader("a", "auth");
			request.setEntity( new ByteArrayEntity( bytesOut.toByteArray() ) );
			
			response = httpHelper.runHttpRequest(request, 3);
			// Set before the status check, so even a rejected auth status still leads to a deauth
			// attempt.
			sessionCreated = true;
			
			int httpCode = response.getStatusLine().getStatusCode();
			// Only 200–204 and 206 count as success; any other code, including 205 and redirects,
			// goes to HandleStatus.
			if (httpCode != 200 && httpCode != 201 && httpCode != 202 && httpCode != 203 && httpCode != 204 && httpCode != 206) {
				HandleStatus.handleStatus(httpCode);
			}
			else {
				// Reading the body releases the connection so the same helper can send the search
				// request.
				if (response.getEntity() != null) response.getEntity().consumeContent(); //zwalnia połączenie
			}
			
			//koniec AUTORYZACJI
			//***
			try {
				JSONObject searchJSON = new JSONObject();
				searchJSON.put("nip", nip);
				searchJSON.put("v2", "v2");
				bytesOut = new ByteArrayOutputStream();
				gzipOut = new GZIPOutputStream(bytesOut);
				gzipOut.write(searchJSON.toString().getBytes("UTF-8"));
				
				gzipOut.flush();
				gzipOut.close();
				bytesOut.flush();
				bytesOut.close();
				
				// The same request object carries the v header and the saved headers; only the a
				// header and the entity change per step.
				request.setHeader("a", "kli_search");
				request.setEntity( new ByteArrayEntity( bytesOut.toByteArray() ) );
				response = httpHelper.runHttpRequest(request, 3);
				httpCode = response.getStatusLine().getStatusCode();
				if (httpCode != 200 && httpCode != 201 && httpCode != 202 && httpCode != 203 && httpCode != 204 && httpCode != 206) {
					
					// A 500 here is recorded as a warning instead of failing the run, and
					// jsonResponse stays null.
					if (httpCode == 500) {
						syncWarnings500.add("B\u0142\u0105d serwera podczas wyszukiwania klienta");
					} else {
						HandleStatus.handleStatus(httpCode);
					}
				}
				else {
					//response json
					jsonResponse = EntityUtils.toString(response.getEntity(),"UTF-8");
					System.out.println(jsonResponse);
				}
				// szukanie klienta
			}
			catch (IOException eio) {
				// IOExceptions pass through unchanged so the outer handlers can classify them;
				// everything else, including JSON errors and anything HandleStatus throws in this
				// block, is wrapped with the message prefixed.
				throw eio;
			}
			catch (Exception e) {
				throw new ServerErrorException("B\u0142\u0105d podczas szukania klienta: "+e.getMessage(), e);
			}
			
		}
		catch(SyncException syncEx) {
			this.e = syncEx;
			Log.e("sync", "b\u0142\u0105d synchronizacji", syncEx);
		} 
		catch(SSLException sslE) {
			this.e = new IOSyncException("B\u0142\u0105d bezpiecznego po\u0142\u0105czenia SSL:\n"+sslE.getMessage(), sslE);
		} 
		catch(IOException e1) {
			e1.printStackTrace();
			Log.e("sync", "b\u0142\u0105d synchronizacji", e1);
			String ioInfo = "";
			// Timeouts and refused connections get a network hint, and on a mobile network a hint
			// to check signal coverage.
			if (e1 instanceof SocketTimeoutException || e1 instanceof ConnectTimeoutException || e1 instanceof ConnectException) {
				ioInfo =  "\nNie mo\u017cna ustanowi\u0107 po\u0142\u0105czenia sieciowego.";
				if (ConnectionVerifier.isMobileNetwork(ctx)) {
					ioInfo =  "\nNie mo\u017cna ustanowi\u0107 po\u0142\u0105czenia sieciowego. \nSprawd\u017a zasi\u0119g sieci kom\u00f3rkowej.";
				}
				//ani jeden z bloków catch nie propaguje tego wyjątku dalej 
			}
			this.e = new IOSyncException("B\u0142\u0105d podczas komunikacji z serwerem. "+ioInfo, e1);
		}
		finally {
			try {
				// Runs after e is set, so the server receives the failure message in the
				// finish_error header.
				if (sessionCreated) {deauth(request, httpHelper);}
			} catch (Exception ex) {
				Log.e("deauth-try", "problem z porzegnaniem", ex);
			}
			
			try {
				// Attempted even when deauth failed, since its exceptions are caught separately.
				httpHelper.endSession();
			} catch (Exception exx) {
				Log.w("sync", exx);
			}
			finally {
				//lokalizacja koniec
			
				try {
					if (myLocation != null) {
						// Stops the location lookup and clears the reference so the close happens
						// once.
						myLocation.close();
						myLocation = null;
					}
				} catch (Exception exx) {
					Log.e("LOC", "close err?", exx);
				}
				
			}
		}
	}
	
	private void deauth(HttpPost request, HttpRequestHelper httpHelper) throws IOException, SyncException {
		HttpResponse response;
		request.setHeader("a", "deauth");
		// Only set when sync already failed.
		if (e != null) {
			request.setHeader("finish_error", e.getMessage());
		}
		try {
			//lokalizacja
			if (currentLocation != null) {
				// Header format is latitude;longitude;accuracy;provider, e.g.
				// "52.2;21.0;15.0;gps".
				request.setHeader("hasLocation", ""+currentLocation.getLatitude()+";"+currentLocation.getLongitude()+";"+currentLocation.getAccuracy()+";"+currentLocation.getProvider());
				Log.i("LOC", "location send");
			}
		}
		catch (Exception e) {
			Log.e("LOC", "?", e);
		}
		// Clears the search body left on the reused request, so deauth is sent with no entity.
		request.setEntity(null);
		response = httpHelper.runHttpRequest(request, 3);
		int httpCode = response.getStatusLine().getStatusCode();
		if (httpCode != 200 && httpCode != 201 && httpCode != 202 && httpCode != 203 && httpCode != 204 && httpCode != 206) {
			HandleStatus.handleStatus(httpCode);
		}
		else {
			// Reading the body releases the connection before endSession.
			response.getEntity().consumeContent(); //zwalnia połączenie
		}
	}
		
	private MyLocation myLocation=null;
	private Location currentLocation=null;
	
	/**
	 * 0 until onPostExecute runs, then 1 for success or 2 for an error or warnings.
	 */
	private int syncResult = 0;
	public int getSyncResult() {
		return syncResult;
	}
	
	private String jsonResponse;
	/**
	 * Returns the raw search answer, or null when the search failed or returned a non-success
	 * status.
	 */
	public String getJsonResponse() {
		return jsonResponse;
	}
}
