/*
 * Background task that asks the sync server for a report on one ad and keeps the returned body.
 * The constructor reads and decrypts the login, password and server from shared preferences.
 * onPreExecute shows a blocking progress dialog. doInBackground posts gzip-compressed auth JSON
 * with action "ad_rpt", and once a response arrives it sends a "deauth" request on the same post
 * and ends the session. Failures are kept in error and shown as an alert in onPostExecute, which
 * also sets syncResult for callers.
 */
package pl.veltanex.mobile.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

import pl.veltanex.mobile.communication.HttpRequestHelper;
import pl.veltanex.mobile.communication.RemoteServerActions;
import pl.veltanex.mobile.exceptions.IOSyncException;
import pl.veltanex.mobile.exceptions.ServerErrorException;
import pl.veltanex.mobile.exceptions.SyncException;
import pl.veltanex.mobile.tasks.tools.Auth;
import pl.veltanex.mobile.tasks.tools.HandleStatus;
import pl.veltanex.mobile.tools.ConnectionVerifier;
import pl.veltanex.mobile.tools.SimpleTextCipher;

public class AdRptTask
		extends AsyncTask<Void, Void, String>
		implements RemoteServerActions
{

	private Activity ctx;
	private String deviceId;
	private long adId;
	private long idMio;
	private ProgressDialog spd;
	/**
	 * Set in the background by requestAdReport, then read by deauth and onPostExecute.
	 */
	private Exception error;
	/**
	 * True once the server has answered, so the finally block knows a deauth is due.
	 */
	private boolean sessionCreated = false;
	private String login;
	private String password;
	private String server;
	private boolean ssl;
	/**
	 * 0 until onPostExecute runs, then 1 on success or 2 when an alert was shown.
	 */
	private int syncResult = 0;
	/**
	 * Created empty per request; if non-empty, onPostExecute lists each entry in an alert.
	 */
	private ArrayList<String> syncWarnings500;
	/**
	 * Body of a successful response; stays null on failure or when the response has no entity.
	 */
	private String htmlResponse;

	public AdRptTask( Activity ctx, String deviceId, long adId, long idMio )
	{
		this.ctx = ctx;
		this.deviceId = deviceId;
		this.adId = adId;
		this.idMio = idMio;
		// If reading or decryption throws, the failure is only logged and later fields keep their
		// defaults: null strings and ssl false.
		try {
			SharedPreferences prefs =
					ctx.getSharedPreferences( "jfoxmobile-props", 0 );
			login = SimpleTextCipher.decrypt( prefs.getString( "jfm.login", "" ) );
			password =
					SimpleTextCipher.decrypt( prefs.getString( "jfm.password", "" ) );
			server =
					SimpleTextCipher.decrypt( prefs.getString( "jfm.server", "" ) );
			// A missing flag defaults to "1", meaning https.
			ssl = prefs.getString( "jfm.ssl", "1" ).equals( "1" );
		}
		catch ( IOException e ) {
			Log.e( "cfg", "brak pliku", e );
		}
		catch ( Exception e ) {
			Log.e( "cfg", "błąd szyfrowania", e );
		}
	}

	@Override protected void onPreExecute()
	{
		spd = new ProgressDialog( ctx );
		spd.setMessage( "Wymiana danych z serwerem..." );
		// Not cancelable, so the user cannot leave while the request runs; onPostExecute dismisses
		// it.
		spd.setCancelable( false );
		spd.setIndeterminate( true );
		spd.show();
		super.onPreExecute();
	}

	@Override protected String doInBackground( Void... params )
	{
		requestAdReport( adId );
		return getHtmlResponse();
	}

	@Override protected void onPostExecute( String s )
	{
		// A failure while dismissing is only logged, so the result is still reported.
		try {
			if ( spd != null ) {
				spd.dismiss();
			}
		}
		catch ( Exception e ) {
			Log.i( "SyncTask", "zamykanie-prosze czekac", e );
		}

		// A recorded error takes precedence over warnings; both paths set syncResult to 2.
		if ( error != null ) {

			AlertDialog.Builder builder = new AlertDialog.Builder( this.ctx );
			builder.setMessage( error.getMessage() )
					.setTitle( "Problem podczas wymiany danych" )
					.setCancelable( false )
					.setNeutralButton( "Zamknij", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int id )
						{
							dialog.dismiss();
						}
					} );
			AlertDialog alert = builder.create();
			alert.show();
			syncResult = 2;
		}
		else if ( syncWarnings500 != null && !syncWarnings500.isEmpty() ) {
			StringBuilder sb;
			AlertDialog.Builder builder = new AlertDialog.Builder( this.ctx );
			sb = new StringBuilder( "Wystąpiły błędy podczas wymiany danych:\n\n" );

			for ( String w : syncWarnings500 ) {
				sb.append( " - " + w + "\n" );
			}

			builder.setMessage( sb.toString() )
					.setTitle( "Problem podczas komunikacji" )
					.setCancelable( false )
					.setNeutralButton( "Zamknij",
							new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id )
								{
									dialog.dismiss();
								}
							} );
			AlertDialog alert = builder.create();
			alert.show();
			syncResult = 2;
		}
		else {
			syncResult = 1;
		}
		super.onPostExecute( s );
	}

	public void requestAdReport( long adId )
	{
		// Reset per call so the finally block deauths only if this call got a response.
		sessionCreated = false;
		HttpRequestHelper httpHelper = new HttpRequestHelper();
		String sslPrefix = ssl ? "https" : "http";

		HttpPost httpPost;
		try {
			httpPost =
					new HttpPost( sslPrefix + "://" + this.server + "/JFox-Mobile-SyncService/Sync" );
			httpPost.setHeader( "v", "11" );
		}
		catch ( Exception ex ) {
			this.error = new ServerErrorException( "Błędny adres serwera: " + server, ex );
			return;
		}

		try {
			this.syncWarnings500 = new ArrayList<String>( 5 );

			// gzip-compressed authentication JSON as request body
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream os = new GZIPOutputStream( baos );
			os.write( Auth.createAuthJSON( this.ctx, login, password, deviceId ).toString()
					.getBytes( "UTF-8" ) );
			os.flush();
			// The gzip stream must be closed before toByteArray so its trailer is in the body.
			os.close();
			baos.flush();
			baos.close();

			httpPost.setHeader( "a", "ad_rpt" );
			httpPost.setHeader( "ad_id", String.valueOf( adId ) );
			// -2 means no id_mio header is sent.
			if ( this.idMio != -2 ) {
				httpPost.setHeader( "id_mio", String.valueOf( this.idMio ) );
			}

			httpPost.setEntity( new ByteArrayEntity( baos.toByteArray() ) );
			HttpResponse httpResponse = httpHelper.runHttpRequest( httpPost, 3 );
			// Set on any response, whatever its status, since the server then holds a session to
			// end.
			sessionCreated = true;

			StatusLine sl = httpResponse.getStatusLine();
			int status = sl.getStatusCode();
			// Statuses 200–204 and 206 count as success; any other status, including 205, goes to
			// HandleStatus.handleStatus.
			if ( status == 200 || status == 201 || status == 202 || status == 203 || status == 204
					|| status == 206 ) {
				HttpEntity entity = httpResponse.getEntity();
				// The body is decoded as UTF-8.
				final String htmlResponse = entity != null ? EntityUtils.toString( entity, "UTF-8" ) : null;
				System.out.println( htmlResponse );
				this.htmlResponse = htmlResponse;
			}
			else {
				HandleStatus.handleStatus( status );
			}
		}
		catch ( SyncException ex ) {
			this.error = ex;
			Log.e( "sync", "błąd synchronizacji", ex );
		}
		catch ( SSLException ex ) {
			this.error = new IOSyncException( "Błąd bezpiecznego połączenia SSL:\n" + ex.getMessage(), ex );
		}
		catch ( IOException ex ) {
			ex.printStackTrace();
			Log.e( "sync", "błąd synchronizacji", ex );
			String moreMsg = "";

			// Timeouts and refused connections add a network hint, plus a coverage hint when on a
			// mobile network.
			if ( ex instanceof SocketTimeoutException || ex instanceof ConnectTimeoutException
					|| ex instanceof ConnectException ) {
				moreMsg = "\nNie można ustanowić połączenia sieciowego.";
				if ( ConnectionVerifier.isMobileNetwork( ctx ) ) {
					moreMsg = "\nNie można ustanowić połączenia sieciowego. \nSprawdź zasięg sieci komórkowej.";
				}
			}

			this.error = new IOSyncException(
					"Błąd podczas komunikacji z serwerem. " + moreMsg, ex );

		}
		finally {
			// A deauth failure is only logged, so endSession still runs, and nothing here escapes
			// the finally block.
			try {
				try {
					if ( sessionCreated ) {
						deauth( httpPost, httpHelper );
					}
				}
				catch ( Exception w ) {
					Log.e( "deauth-try", "problem z porzegnaniem", w );
				}
				httpHelper.endSession();
			}
			catch ( Exception w ) {
				Log.w( "sync", w );
			}
		}
	}

	private void deauth( HttpPost httpPost, HttpRequestHelper httpHelper )
			throws IOException, SyncException
	{
		httpPost.setHeader( "a", "deauth" );
		// Runs after the catch blocks, so any error from the request is reported to the server in
		// this header.
		if ( error != null ) {
			httpPost.setHeader( "finish_error", error.getMessage() );
		}
		// The reused post keeps its other headers but drops the auth body.
		httpPost.setEntity( null );
		HttpResponse httpResponse = httpHelper.runHttpRequest( httpPost, 3 );
		StatusLine sl = httpResponse.getStatusLine();
		int status = sl.getStatusCode();
		if ( status == 200 || status == 201 || status == 202 || status == 203 || status == 204
				|| status == 206 ) {
			httpResponse.getEntity().consumeContent();
		}
		else {
			HandleStatus.handleStatus( status );
		}

	}

	public int getSyncResult()
	{
		return syncResult;
	}

	public String getHtmlResponse()
	{
		return htmlResponse;
	}
}
