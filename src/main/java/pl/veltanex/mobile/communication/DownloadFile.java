/*
 * Downloads one URL into a temporary file under the app's external "download" directory while a
 * horizontal progress dialog shows. onPreExecute shows the dialog. doInBackground streams the
 * bytes through a counting stream, and optionally GZIP, into a FileProvider URI while publishing
 * byte counts. onPostExecute then either shows an error dialog that finishes the activity or
 * passes the URI to the Callback. Cancelling the dialog cancels the task, which ends the copy loop
 * and leads to onCancelled. Failures are stored in field e instead of being thrown, and the String
 * result is always null.
 */
package pl.veltanex.mobile.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

/**
 * Klasa służąca do pobierania plików z serwera za pomocą HTTP z wyświetleniem okna postępu
 * 
 */
public class DownloadFile
	extends AsyncTask<String, Integer, String>
	implements DialogInterface.OnCancelListener {
	private ProgressDialog mProgressDialog;
	private Context ctx;
	private final String prefix;
	private final String suffix;
	private boolean gzip;
	private Callback callback;
	/**
	 * Written on the background thread and read in onPostExecute on the UI thread; non-null
	 * selects the error dialog.
	 */
	private Exception e;
	private Uri fileUri;

	/**
	 * @param myCtx - aktywność
	 * @param prefix - prefix pliku
	 * @param suffix - suffix pliku
	 * @param gzip - czy dane są skompresowane standardem GZIP
	 */
	public DownloadFile( Context myCtx, String prefix, String suffix,
			boolean gzip ) {
		ctx = myCtx;
		this.prefix = prefix;
		this.suffix = suffix;
		this.gzip = gzip;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog( ctx );
		mProgressDialog.setMessage( "Nawiązywanie połączenia..." );
		mProgressDialog.setIndeterminate( false );
		mProgressDialog.setMax( 100 );
		// Dismissing the dialog with back or an outside touch calls onCancel, which cancels the
		// task.
		mProgressDialog.setOnCancelListener( this );
		mProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
		mProgressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground( String... arg ) {
		try {
			URL url = new URL( arg[0] );
			// This connection supplies only the content length, which is -1 when the server does
			// not send one; the data comes from url.openStream() below, which opens a new
			// connection.
			URLConnection connection = url.openConnection();
			connection.connect();
			final int lenghtOfFile = connection.getContentLength();

			// liczy bajty pobrane z sieci, przed ewentualną dekompresją
			CountingInputStream cis = new CountingInputStream( url.openStream() );

			BufferedInputStream input;
			if ( gzip )
				input = new BufferedInputStream( new GZIPInputStream( cis ), 128 * 1024 );
			else
				input = new BufferedInputStream( cis, 32 * 1024 );

			File dict = new File( ctx.getExternalFilesDir( null ) + "/download" );
			dict.mkdirs();

			File file = null;
			try {
				// createTempFile puts random characters between prefix and suffix, and it throws
				// IllegalArgumentException if the prefix has fewer than three characters.
				file = File.createTempFile( prefix, suffix, dict );
			} catch ( Exception e ) {
				e.printStackTrace();
			}

			// The authority is the package name plus ".fileprovider", and it has to match a
			// provider declared for the app.
			fileUri =
					FileProvider.getUriForFile( ctx,
							ctx.getApplicationContext().getPackageName() + ".fileprovider", file );

			System.out.println( "APP URI: " + fileUri.toString() );

			OutputStream output = null;
			try {
				output = ctx.getContentResolver().openOutputStream( fileUri );
			} catch ( IOException e ) {
				e.printStackTrace();
			}

			byte data[] = new byte[32 * 1024];

			int count;
			while ( ( count = input.read( data ) ) != -1 ) {
				// Cancellation is checked after each read and before the write, so the chunk read
				// last is discarded.
				if ( isCancelled() ) break;
				publishProgress( (int)cis.getBytesRead(), lenghtOfFile );

				//plik
				output.write( data, 0, count );
				output.flush();
			}

			output.flush();
			output.close();
			input.close();
			// The exception is only logged and stored. Because the task is cancelled, AsyncTask
			// calls onCancelled instead of onPostExecute, so no error dialog appears.
			if ( isCancelled() ) {
				throw new Exception( "Anulowano pobieranie" );
			}

		} catch ( Exception e ) {
			// komunikat o bledzie, potwierdzenie, zamykanie aktywnosci.
			Log.e( "DOWNLOAD", "Exception", e );
			this.e = e;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate( Integer... values ) {
		// Both values are shown in KiB. Example: 524288 of 2097152 bytes gives progress 512 of max
		// 2048. An unknown length of -1 gives max 0.
		mProgressDialog.setMax( values[1] / 1024 );
		mProgressDialog.setProgress( values[0] / 1024 );
		// The message changes once the counted bytes reach the reported length, and it also
		// changes when the length is unknown (-1).
		if ( values[0] < values[1] )
			mProgressDialog.setMessage( "Pobieranie pliku..." );
		else
			mProgressDialog.setMessage( "Przetwarzanie danych..." );
		super.onProgressUpdate( values );
	}

	@Override
	protected void onPostExecute( String result ) {
		try {
			mProgressDialog.dismiss();
		} catch ( Exception e ) {
			Log.w( "DOWNLOAD", "closing-pd", e );
		}
		if ( e != null ) {
			new AlertDialog.Builder( ctx ).setMessage( "Wystąpił błąd podczas pobierania:\n"
					+ this.e.getMessage() ).setTitle( "Błąd" ).setCancelable( false )
					.setPositiveButton( "Zamknij", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int id ) {
							dialog.dismiss();

							// Only an Activity context can be finished; with any other context the
							// dialog just closes.
							if ( ctx instanceof Activity ) ( (Activity)ctx ).finish();
						}
					} ).create().show();

		} else {
			if ( callback != null ) {
				callback.downloadCompleted( fileUri );
			}
		}
		super.onPostExecute( result );
	}

	@Override
	protected void onCancelled() {
		// The toast and downloadCanceled are both skipped when ctx is not an Activity.
		if ( ctx instanceof Activity ) {
			Toast.makeText( ctx, "Anulowano pobieranie pliku...", Toast.LENGTH_LONG ).show();

			if ( callback != null ) callback.downloadCanceled();
		}
		super.onCancelled();
	}

	@Override
	public void onCancel( DialogInterface dialog ) {
		// cancel(true) also interrupts the background thread if it is running.
		cancel( true );
	}

	/**
	 * Ustawienie klasy callback po zakończeniu pobierania pliku.
	 * 
	 * @param callback - klasa obsługująca callback
	 */
	public void setCallback( Callback callback ) {
		this.callback = callback;
	}

	/**
	 * Interface definiujący metodę zwrotną używaną po zakończeniu pobierania pliku.
	 * 
	 */
	public interface Callback {
		void downloadCompleted( Uri fileUri );

		void downloadCanceled();
	}
	
	/**
	 * Class do liczenia ilości pobranych bajtów
	 * 
	 */
	private class CountingInputStream
			extends FilterInputStream {

		/**
		 * End-of-stream results (-1) add nothing, so the count equals the bytes actually
		 * delivered.
		 */
		private long bytesRead = 0;

		public CountingInputStream( InputStream in ) {
			super( in );
		}

		@Override
		public int read() throws IOException {
			int b = in.read();
			bytesRead += b >= 0 ? 1 : 0;
			return b;
		}

		@Override
		public int read( byte[] bytes, int off, int len ) throws IOException {
			int n = in.read( bytes, off, len );
			bytesRead += n >= 0 ? n : 0;
			return n;
		}

		@Override
		public int read( byte[] bytes ) throws IOException {
			int n = in.read( bytes );
			bytesRead += n >= 0 ? n : 0;
			return n;
		}

		@Override
		public long skip( long n ) throws IOException {
			// Adds the number of bytes actually skipped, which can be less than the number
			// requested.
			n = in.skip( n );
			bytesRead += n;
			return n;
		}

		public long getBytesRead() {
			return bytesRead;
		}
	}
}
