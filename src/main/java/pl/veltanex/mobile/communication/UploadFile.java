/*
 * Uploads one stream as a multipart/form-data POST to /JFox-Mobile-SyncService/Upload on the
 * configured server, behind a progress dialog that cannot be cancelled. The constructor reads
 * login, password and server from the "jfoxmobile-props" preferences through
 * SimpleTextCipher.decrypt, plus an ssl flag that selects https. doInBackground builds the URL and
 * calls uploadFile, which writes the part, publishes percentages and, on HTTP 200, reads the id
 * with ResponseVerifier. onPostExecute closes the dialog and passes status and id to
 * IUploadCallback.
 */
package pl.veltanex.mobile.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import pl.veltanex.mobile.tasks.tools.ResponseVerifier;
import pl.veltanex.mobile.tools.SimpleTextCipher;

public class UploadFile extends AsyncTask<Void,Long,Void>{
	private final String uploadedFile;
	private final String contentType;
	/**
	 * Denominator of the progress percentage, so it should equal the number of bytes the stream
	 * will deliver.
	 */
	private final int fileSize;
	private final Context ctx;
	private final pl.veltanex.mobile.communication.UploadFile.IUploadCallback callback;
	private InputStream sourceFile;
	private String login;
	private String password;
	private String server;
	private boolean ssl;
	/**
	 * Stays -1 when no HTTP response code was obtained.
	 */
	private int status = -1;
	/**
	 * Assigned only after a 200 response; otherwise it stays null.
	 */
	private String id = null;

	private ProgressDialog progressDialog;
	
	public UploadFile(Context ctx,InputStream sourceFile, String uploadedFile,int fileSize, String contentType, IUploadCallback callback ) {
		this.ctx = ctx;
		this.sourceFile = sourceFile;
		this.uploadedFile = uploadedFile;
		this.fileSize = fileSize;
		this.contentType = contentType;
		this.callback = callback;
		
		try
		{
			// If decrypt throws, every field not yet assigned keeps its default: null strings and
			// ssl false, which means plain http.
			SharedPreferences prefs = ctx.getSharedPreferences( "jfoxmobile-props", Context.MODE_PRIVATE );
	
			login = SimpleTextCipher.decrypt( prefs.getString( "jfm.login", "" ) );
			password = SimpleTextCipher.decrypt( prefs.getString( "jfm.password", "" ) );
			server = SimpleTextCipher.decrypt( prefs.getString( "jfm.server", "" ) );
			// getting ssl with default value if not set
			ssl = prefs.getString( "jfm.ssl", "1" ).equals( "1" );
	
		} catch ( IOException e ) {
			Log.e( "cfg", "brak pliku", e );
	
		} catch ( Exception e )
		{
			Log.e( "cfg", "błąd szyfrowania", e );
		}

	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setTitle("Wysyłka pliku");
		progressDialog.setMessage(uploadedFile);
		
		// The dialog cannot be cancelled, so the isCancelled check in the upload loop reacts only
		// to cancel() called from elsewhere.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			Log.i("SyncTask", "zamykanie-prosze czekac", e);
		}
		
		if ( callback != null )
			callback.uploadCompleted(status, id);
		
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		// Values are percentages, which match setMax(100).
		progressDialog.setProgress(values[0].intValue());
		super.onProgressUpdate(values);
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		String protocol = "http";
		
		if ( ssl )
		{
			protocol = "https";
		} 
		
		String url = null;
		try
		{
			url = protocol + "://" + server + "/JFox-Mobile-SyncService/Upload";
			
		} catch ( Exception e ) {
			Log.e( "UPLOAD", "Błędny adres serwera: " + server, e );
			return null;
		}
		status = uploadFile(url, sourceFile, uploadedFile );
		return null;
	}

	/**
	 * metoda upload
	 * 
	 * @param serverUrl adres serwera
	 * @param sourceFile strumień z danymi pliku
	 * @param file nazwa wysyłanego pliku
	 * @return kod odpowiedzi HTTP lub -1
	 */
	private int uploadFile( String serverUrl, InputStream sourceFile, String file ) {

		final String lineEnd = "\r\n";
		final String twoHyphens = "--";
		// The body is "--*****", the Content-Disposition and Content-Type lines, a blank line, the
		// raw bytes, and then "\r\n--*****--\r\n".
		final String boundary = "*****";
		final int maxBufferSize = 16 * 1024;
		int bytesRead, bufferSize;
		byte[] buffer;
		int responseCode = -1;
		int totalSize = fileSize; 

		try {
			// open a URL connection to the Servlet
			URL url = new URL( serverUrl );
			// Open a HTTP connection to the URL
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout( 15000 /* milliseconds */);
			conn.setConnectTimeout( 10000 /* milliseconds */);
			conn.setDoInput( true );
			conn.setDoOutput( true );
			// Don't use a cached copy.
			conn.setUseCaches( false );
			conn.setRequestMethod( "POST" );

			// The credentials and the file name go as request headers, not as form fields.
			conn.addRequestProperty( "user_login", this.login );
			conn.addRequestProperty( "user_password", this.password );

			conn.setRequestProperty( "Connection", "Keep-Alive" );
			conn.setRequestProperty( "ENCTYPE", "multipart/form-data" );
			conn.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + boundary );
			conn.setRequestProperty( "uploaded_file", file );
			DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
			dos.writeBytes( twoHyphens + boundary + lineEnd );
			dos
					.writeBytes( "Content-Disposition: form-data; name=" + file + ";filename=\""
							+ file + "\"" + lineEnd );
			dos.writeBytes( "Content-Type: " + contentType + lineEnd );
			dos.writeBytes( lineEnd );
			
			// create a buffer of maximum size
			bufferSize = maxBufferSize;
			buffer = new byte[bufferSize];
			// read file and write it into form...
			bytesRead = sourceFile.read( buffer, 0, bufferSize );
			long completed = 0;
			// The loop stops when read returns -1 at end of stream or 0.
			while ( bytesRead > 0 ) {
				dos.write( buffer, 0, bytesRead );
				dos.flush();
				bufferSize = maxBufferSize;
				bytesRead = sourceFile.read( buffer, 0, bufferSize );
				completed += bytesRead;
				// The percentage is completed / fileSize × 100; for example, 32768 of 65536
				// publishes 50.
				publishProgress((long)((completed/((double)totalSize))*100));
				
				// jesli anulowano wysylanie, to przerwac petle
				if ( isCancelled() )
					break;

			}
			// send multipart form data necesssary after file data...
			dos.writeBytes( lineEnd );
			dos.writeBytes( twoHyphens + boundary + twoHyphens + lineEnd );

			// This call sends the request and waits for the reply, with the 15 s read timeout
			// applied.
			responseCode = conn.getResponseCode();
			String serverResponseMessage = conn.getResponseMessage();
			// For 4xx and 5xx statuses getInputStream throws, so control jumps to the catch with
			// responseCode already set.
			InputStream in = conn.getInputStream();

			Log.i( "uploadFile", "HTTP Response is : " + serverResponseMessage + ": "
					+ responseCode );

			if ( responseCode == 200 ) {
				ResponseVerifier rv = new ResponseVerifier();

				// ResponseVerifier receives the names upload, status and id and the key id. The id
				// is read whether or not isValid is true.
				boolean isValid = rv.isResponseValid( ctx, in, list( "upload", "status", "id" ), "id"  );
				id = rv.getIdValue();
				
				Log.i("uploadFile", "valid:" + isValid + ", id: " + id);
			}
			// close the streams
			sourceFile.close();
			dos.flush();
			dos.close();

		} catch ( MalformedURLException ex ) {
			Log.e( "Upload file to server", "error: " + ex.getMessage(), ex );
		} catch ( Exception e ) {
			Log.e( "Upload file to server", "Exception : " + e.getMessage(), e );
		}

		// Returns the code received even if a later step failed; it is -1 only when the failure
		// happened before a response arrived.
		return responseCode;
	}
	
	private static List<String> list(String ... items)
	{
		return Arrays.asList( items );
	}
	
	/**
	 * Interface do zwracania callbackow po zakonczeniu uploadu
	 * 
	 */
	public interface IUploadCallback
	{
		
		/**
		 * metoda wywolywana po zakonczeniu wysylki
		 * 
		 * @param status http status
		 * @param id wartosc zwrocona przez serwer jako id pliku
		 */
		void uploadCompleted(int status, String id);
	}

}
