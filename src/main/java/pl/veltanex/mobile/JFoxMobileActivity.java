/*
 * Runs the welcome screen that gates entry to the main app. On a fresh start it refuses to run
 * with too little internal storage, then checks for a saved login. Without one it walks the user
 * through permissions, first configuration and a first sync, chained through
 * startActivityForResult and onActivityResult. With a login it fills the screen from the local
 * user table and, in the background, disables the start button if stored records are dated later
 * than today. A self-reposting runnable keeps a clock label current until onDestroy removes it,
 * and the start button opens MainActivity only when all required permissions are held.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.master.permissionhelper.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.FreeStorageChecker;
import pl.veltanex.mobile.tools.SimpleTextCipher;

public class JFoxMobileActivity extends AppCompatActivity {

	/**
	 * Set when the activity is recreated from saved state, for example after a rotation; it skips
	 * the storage check and the empty-database dialog so they are not shown a second time.
	 */
	private boolean restoredState = false;

	/**
	 * Request codes that tell config and sync results apart in onActivityResult; the sync code is
	 * used both from fillData and after a config save.
	 */
	private static final int REQUEST_CODE_FIRST_CFG = 1;
	private static final int REQUEST_CODE_SYNC = 2;

	/**
	 * Created lazily, in the start button handler or in startup, and kept in a field so
	 * onRequestPermissionsResult can forward results to whichever instance issued the request.
	 */
	private PermissionHelper permissionHelper;

	/**
	 * Updates the label with the current time, then reposts itself on the same handler every 6
	 * seconds, so a single post starts an endless loop that only removeCallbacks stops.
	 */
	class DateRefresher implements Runnable {
		private TextView dateTimeTV;
		private Handler handler;

		/**
		 * Minute precision, so with the 6-second period the shown time lags a minute change by at
		 * most 6 seconds.
		 */
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public DateRefresher(TextView dateTimeTV, Handler handler) {
			super();
			this.dateTimeTV = dateTimeTV;
			this.handler = handler;
		}

		public void run() {
			dateTimeTV.setText(sdf.format(new Date()));
			handler.postDelayed(this, 6 * 1000);
		}
	}

	private TextView textViewDataGodzina;
	private DateRefresher dateRefresher;
	private Handler handler;

	@Override
	protected void onDestroy() {
		// Stops the clock loop; without this the handler would keep rerunning the refresher and
		// holding the label after the activity is gone. The null checks cover onCreate returning
		// early on low storage, before the refresher exists.
		if (dateRefresher != null && handler != null)
			handler.removeCallbacks(dateRefresher);
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) restoredState = true;
		super.onCreate(savedInstanceState);

		// The threshold is 25 * 1000 * 1000 = 25,000,000, the decimal form of the 25MB named in
		// the message, and it is checked only on a fresh start.
		if (!restoredState)
			if (FreeStorageChecker.getFreeInternaleStorage() < (25 * 1000 * 1000)) {
				new AlertDialog.Builder(this)
						.setMessage("Aplikacja nie można zostać uruchomiona. Wymagane jest co najmniej 25MB wolnej pamięci wewnętrznej.")
						.setTitle("Brak dostępnej pamięci")
						.setCancelable(false)
						.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								JFoxMobileActivity.this.finish();
							}
						}).create().show();
				// Returning here skips the layout, the clock and startup, so the only way on is
				// the dialog's button, which finishes the activity.
				return;
			}

		setContentView(R.layout.welcome);

		btnStart = (Button) findViewById(R.id.welcome_id_buttonStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Permissions are checked again on every tap, since the user may have revoked them
				// in settings after startup.
				permissionHelper = new PermissionHelper(JFoxMobileActivity.this,
						AppConstants.getPermisions(), 100);
				if (permissionHelper.checkSelfPermission(AppConstants.getPermisions())) {
					Intent intent = new Intent();
					intent.setClass(JFoxMobileActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes the welcome screen, so Back from MainActivity does not
					// return here.
					finish();
				} else {
					// alert
					AlertDialog alertDialog = new AlertDialog.Builder(JFoxMobileActivity.this)
							.setMessage("Brak wymaganych uprawnień.\n" +
									"Nadaj wymagane uprawnienia systmowe dla aplikacji aby móc rozpocząć prace.")
							.setTitle("JFox-Mobile")
							.setCancelable(false)
							.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Sends the user to the system app details page to grant
									// permissions by hand; the welcome screen stays open behind
									// it.
									permissionHelper.openAppDetailsActivity();
								}
							}).create();
					alertDialog.show();
				}
			}
		});

		// uruchom refresh daty i godziny
		textViewDataGodzina = (TextView) findViewById(R.id.welcome_id_textViewDataGodzina);
		handler = new Handler();
		dateRefresher = new DateRefresher(textViewDataGodzina, handler);
		// The first post runs right away, filling the label before the first 6-second repost.
		handler.post(dateRefresher);

		// fillData runs only when a login is saved; otherwise startup has already shown a dialog
		// leading to permissions or configuration.
		if (!startup()) return;

		fillData();
	}

	/**
	 * Returns true only when the decrypted saved login is non-blank. A missing preference yields
	 * an empty string, and a blank login or any decrypt exception falls into the catch, which
	 * treats the run as a first start: it asks for missing permissions first, retrying startup
	 * once they are granted, and otherwise offers the first configuration. Both dialogs return
	 * false at once, since the user's choice arrives later through callbacks.
	 */
	private boolean startup() {
		boolean result = false;

		try {
			String login;
			login = SimpleTextCipher.decrypt(getSharedPreferences("jfoxmobile-props", MODE_PRIVATE).getString("jfm.login", ""));

			// Thrown only to reach the same first-run path as a decrypt failure.
			if (login == null || login.trim().length() == 0) throw new Exception();

			result = true;
		} catch (Exception e) {
			permissionHelper = new PermissionHelper(JFoxMobileActivity.this,
					AppConstants.getPermisions(), 100);
			if (!permissionHelper.hasPermission()) {
				// alert
				AlertDialog alertDialog = new AlertDialog.Builder(JFoxMobileActivity.this)
						.setMessage("Korzystanie z aplikacji możliwe jest dopiero po nadaniu uprawnień wymaganych do pracy.\n\n" +
								"Nadaj wymagane uprawnienia systmowe dla aplikacji aby móc rozpocząć prace.")
						.setTitle("JFox-Mobile - uprawnienia")
						.setCancelable(false)
						.setPositiveButton("Kontynuuj", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								permissionHelper.request(new PermissionHelper.PermissionCallback() {
									@Override
									public void onPermissionGranted() {
										// The retry's return value is ignored; with the login
										// still missing and permissions now held, it shows the
										// first-run dialog.
										startup();
									}

									@Override
									public void onPermissionDenied() {
										Toast.makeText(JFoxMobileActivity.this, "Odmówiono uprawnień...", Toast.LENGTH_SHORT).show();
										// Denial closes the app, which cannot work without these
										// permissions.
										finish();
									}

									@Override
									public void onPermissionDeniedBySystem() {
										Toast.makeText(JFoxMobileActivity.this, "Odmówiono uprawnień... [S]", Toast.LENGTH_SHORT).show();
										finish();
									}

									@Override
									public void onIndividualPermissionGranted(String[] permission) {

									}
								});
							}
						}).create();
				alertDialog.show();
				return result;
			}

			new AlertDialog.Builder(JFoxMobileActivity.this)
					.setMessage("To jest pierwsze uruchomienie programu.\nMusisz przygotować program do pracy wprowadzając login i hasło. "
							+ "Do uruchomienia programu potrzebne jest skonfigurowane i aktywne połączenie sieciowe, gdyż przed rozpoczęciem pracy "
							+ "aplikacja musi pobrać dane z serwera.\n" + "Jesteś gotów ?")
					.setTitle("Witamy w JFox-Mobile")
					.setCancelable(false)
					.setNegativeButton("Rezygnuje", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							JFoxMobileActivity.this.finish();
						}
					})
					.setPositiveButton("Zaczynamy !", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// Leads to ConfigActivity; its answer arrives in onActivityResult
							// under the first-config request code.
							JFoxMobileActivity.this.runFirstConfig();
						}
					}).create().show();
			return result;
		}


		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper exists only after the start button or startup created it; earlier results go
		// to the framework alone.
		if (permissionHelper == null) return;
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private Button btnStart;

	/**
	 * Shows the first user row and decides whether the start button is enabled. With a row, the
	 * button is enabled at once and a background check may then disable it; with no row the user
	 * is offered a sync and the button stays disabled. The cursor is closed in finally on both
	 * paths, even when the query throws.
	 */
	private void fillData() {
		final DatabaseHelper dbh = DatabaseHelper.getInstance(JFoxMobileActivity.this);
		Cursor cursor = null;
		try {
			cursor = dbh.getDB().query("user", new String[] { "user_id", "fox_id", "imie_nazwisko",
					"nr_tel", "device_id" }, null, null, null, null, null);

			if (cursor.moveToNext()) {
				TextView textViewUserName = (TextView) findViewById(R.id.welcome_id_textViewUserName);
				TextView textViewUserId = (TextView) findViewById(R.id.welcome_id_textViewUserId);
				TextView textViewDeviceId = (TextView) findViewById(R.id.welcome_id_textViewDeviceId);

				// Column indexes follow the projection order: 0 user_id, 1 fox_id, 2
				// imie_nazwisko, 4 device_id; nr_tel at 3 is fetched but not shown.
				String deviceId = cursor.getString(4);
				textViewDeviceId.setText(deviceId);

				String userName = cursor.getString(2);
				textViewUserName.setText(userName);

				// Shows fox_id followed by user_id in parentheses, so fox_id 12 and user_id 3 give
				// "12 (3)".
				String userId = cursor.getString(1) + " (" + cursor.getString(0) + ")" ;
				textViewUserId.setText(userId);

				btnStart.setEnabled(true);

				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						boolean result = true;
						try {
							// The union of the three per-table maxima is reduced to a single
							// latest date across kp, kw and dokumenty.
							String sql = "select max(data) from (select max(data) as data " +
									"from kp union select max(data) as data from kw union select max(data) as data from dokumenty) ";
							SQLiteStatement statement = dbh.getDB().compileStatement(sql);
							long resultLong = statement.simpleQueryForLong();
							statement.close();

							long currentDate = FormatUtil.dateToInt(new Date());
							// A stored date later than today means the device clock is behind the
							// data: if today converts to 100 and the latest record holds 105,
							// result becomes false.
							if (currentDate < resultLong)
								result = false;
						} catch (Exception e) {
							// nothing to do - result = true
						}

						return Boolean.valueOf(result);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// Red on the clock label marks the date problem, and the button state
						// below follows the same result.
						if (!result.booleanValue()) {
							textViewDataGodzina.setTextColor(JFoxMobileActivity.this.getResources().getColor(R.color.delikatny_czerwony));
						}
						btnStart.setEnabled(result.booleanValue());
						super.onPostExecute(result);
					}
				}.execute();
			} else {
				AlertDialog ad = new AlertDialog.Builder(
						JFoxMobileActivity.this)
						.setMessage("W bazie danych nie ma jeszcze informacji. Konieczne jest przeprowadzenie synchronizacji danych.\nCzy wykonać synchronizacje ?")
						.setTitle("Brak danych").setCancelable(false)
						.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Toast.makeText(
										JFoxMobileActivity.this,
										"Rezygnacja uniemożliwia działanie programu... ",
										Toast.LENGTH_LONG).show();
								dialog.dismiss();
								JFoxMobileActivity.this.finish();
							}
						})
						.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(JFoxMobileActivity.this, SyncActivity.class);
								// The firstCfg extra tells SyncActivity this is a first sync; its
								// outcome comes back under the sync request code.
								intent.putExtra("firstCfg", true);
								startActivityForResult(intent, REQUEST_CODE_SYNC);
							}
						}).create();
				// After a restore the dialog is not shown again, but the button is still disabled.
				if (!restoredState) ad.show();
				btnStart.setEnabled(false);
			}
		} finally {
			if (cursor != null) cursor.close();
		}

	}

	/**
	 * Also reached from the sync-failure dialog, so a failed sync loops back through config and
	 * then another sync.
	 */
	protected void runFirstConfig() {
		Intent intent = new Intent();
		intent.setClass(JFoxMobileActivity.this, ConfigActivity.class);
		intent.putExtra("firstCfg", true);
		startActivityForResult(intent, REQUEST_CODE_FIRST_CFG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// From config, both save results start a sync. From sync, success refills the screen, while
		// failure or cancel offer a retry through config. Other result codes are ignored.
		switch (requestCode) {
		case REQUEST_CODE_FIRST_CFG:
			switch (resultCode) {
			// Leaving the first configuration ends the app, since there is no login to work with.
			case RESULT_CANCELED:
				Toast.makeText(JFoxMobileActivity.this,
						"Rezygnacja uniemożliwia uruchomienie programu... ", Toast.LENGTH_LONG).show();
				JFoxMobileActivity.this.finish();
				break;
			case ConfigActivity.RESULT_SAVE:
			case ConfigActivity.RESULT_SAVE_LOGIN_CHANGE:
				// Uruchom synchronizacje
				Intent syncIntent = new Intent();
				syncIntent.setClass(JFoxMobileActivity.this, SyncActivity.class);
				syncIntent.putExtra("firstCfg", true);
				startActivityForResult(syncIntent, REQUEST_CODE_SYNC);
				break;
			}
			break;

		case REQUEST_CODE_SYNC:
			switch (resultCode) {
			case SyncActivity.RESULT_SYNC_FAIL:
			case RESULT_CANCELED:
				// Pokaz ponownie dialog z pytaniem co zrobic
				new AlertDialog.Builder(JFoxMobileActivity.this)
						.setMessage("Synchronizacja nie została zakończona pomyślnie.\n" +
								"Żeby uruchomić aplikację musisz wykonać synchronizację.\n" +
								"Co teraz ?")
						.setTitle("Niepowodzenie synchronizacji !")
						.setCancelable(false)
						.setNegativeButton("Rezygnacja", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(JFoxMobileActivity.this, "Rezygnacja uniemożliwia uruchomienie programu... ", Toast.LENGTH_LONG).show();
								dialog.dismiss();
								JFoxMobileActivity.this.finish();
							}
						})
						.setPositiveButton("Zmiana konfiguracji", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								JFoxMobileActivity.this.runFirstConfig();
							}
						}).create().show();
				break;
			case SyncActivity.RESULT_SYNC_SUCCESS:
				// Reloads the screen from the freshly synced database, enabling the start button
				// if a user row now exists.
				fillData();
				break;
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
