/*
 * Shows and stores the sync account login, password, server address and SSL flag, kept in the
 * private "jfoxmobile-props" preferences with the three text values passed through
 * SimpleTextCipher.encrypt. onCreate loads the stored values into the form, then either applies a
 * configuration link from the launching intent's URI or wires up the buttons; a QR scan result
 * arriving in onActivityResult fills the same fields. Every save goes through saveProperties,
 * which runs isFormValid first; a changed login or a link goes on through saveAndGo, which wipes
 * the local sync tables and restarts JFoxMobileActivity. The unbind button runs an UnboundTask
 * whose success clears some tables and the stored credentials, and the Bluetooth dialog either
 * lists paired devices or tests an invoice or fiscal printer.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalPrinter;
import pl.veltanex.mobile.printing.BluetoothFiscalTestConnectionThread;
import pl.veltanex.mobile.printing.Print;
import pl.veltanex.mobile.tasks.UnboundDevTask;
import pl.veltanex.mobile.tools.CaptureActivityAnyOrientation;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.conv.Base64;

public class ConfigActivity extends AppCompatActivity
{
	/**
	 * Result codes for the caller: RESULT_CANCELED when leaving without saving, RESULT_SAVE after
	 * a save with the same login or on first configuration, and RESULT_SAVE_LOGIN_CHANGE after
	 * local data was wiped by saveAndGo or unboundSuccess.
	 */
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_SAVE = 1;
	public static final int RESULT_SAVE_LOGIN_CHANGE = 2;

	/**
	 * Boolean intent extra; when true, the save button skips the login-change confirmation and
	 * saves directly.
	 */
	public static final String INTENT_PROPERTY_FIRST_CFG = "firstCfg";
	
	/**
	 * Preference keys; login, password and server are stored encrypted by SimpleTextCipher, while
	 * SSL is stored plain as "1" or "0".
	 */
	public final static String PROPERTY_LOGIN = "jfm.login";
	public final static String PROPERTY_PASSWORD = "jfm.password";
	public final static String PROPERTY_SERVER = "jfm.server";
	public final static String PROPERTY_SSL = "jfm.ssl";

	private EditText editTextLogin;
	private EditText editTextPassword;
	private EditText editTextServer;
	private CheckBox checkBoxSsl;

	/**
	 * Login as loaded from preferences; on save it decides whether the login changed, and when
	 * non-empty it makes a configuration link refuse to run.
	 */
	private String prevLogin = "";
	private boolean firstConfig = false;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);

		// Default result, so the back key or any early finish reports a cancel; the save paths
		// overwrite it.
		setResult(RESULT_CANCELED);

		firstConfig = getIntent().getBooleanExtra(INTENT_PROPERTY_FIRST_CFG, false);

		editTextLogin =  (EditText) findViewById(R.id.config_id_editTextLogin);
		editTextPassword =  (EditText) findViewById(R.id.config_id_editTextPassword);
		editTextServer =  (EditText) findViewById(R.id.config_id_editTextServer);
		checkBoxSsl =  (CheckBox) findViewById(R.id.config_id_checkBoxSsl);

		try
		{
			// Missing server, login and password read as an empty string before decrypting, and a
			// missing SSL value reads "1", so the checkbox starts checked on a fresh install.
			SharedPreferences prop = getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);
			
			String server = SimpleTextCipher.decrypt(prop.getString(PROPERTY_SERVER, ""));
			editTextServer.setText(server);

			String ssl = prop.getString(PROPERTY_SSL, "1");
			checkBoxSsl.setChecked(ssl.equals("1"));
			
			// Any exception stops loading at that point, so when the server or login cannot be
			// decrypted, prevLogin stays empty and later fields remain blank.
			String login = SimpleTextCipher.decrypt(
					prop.getString(PROPERTY_LOGIN, ""));
			editTextLogin.setText(login);
			prevLogin = login;
			
			String password = SimpleTextCipher.decrypt(prop.getString(PROPERTY_PASSWORD, ""));
			editTextPassword.setText(password);

		} catch (IOException ignore)
		{
			Log.e("cfg", "brak pliku", ignore);
		} catch (Exception e)
		{
			Log.e("cfg", "błąd szyfrowania ? brak danych ?", e);
		}
		
		//sprawdź czy nie wywołano aktywności przez uri z parametrami
		try
		{
			// Automatic setup only runs when the URI path contains "/cfg/"; its last segment is
			// Base64 text that, after SimpleTextCipher.rotate, holds login|password|server|ssl.
			Uri aUri = getIntent().getData();
			if (aUri != null && aUri.getPath().contains("/cfg/"))
			{
				//więc wykonujemy konfigurację automatycznie

				//powinien to wykonywać tylko raz
				if (!"".equals(prevLogin))
				{
					// A login is already stored, so the link is ignored and the activity closes
					// with the RESULT_CANCELED set earlier.
					Toast.makeText(ConfigActivity.this, "APLIKACJA JFOX-MOBILE\nJEST JUŻ SKONFIGUROWANA ...", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				
				String lpath = aUri.getLastPathSegment();

				String cfgStr = SimpleTextCipher.rotate(new String(Base64.decode(lpath)));

				// split takes a regex, hence the escaped pipe. For example
				// "jan|secret1|host:8080|true" fills login "jan", password "secret1", server
				// "host:8080" and checks SSL; anything but exactly "true" unchecks it. Fewer than
				// four fields throws, the catch below swallows it and onCreate goes on to the
				// normal form.
				String[] splitedUrl = cfgStr.split("\\|");
				editTextLogin.setText(splitedUrl[0]);
				editTextPassword.setText(splitedUrl[1]);
				editTextServer.setText(splitedUrl[2]);
				checkBoxSsl.setChecked(splitedUrl[3].equals("true"));

				//wyłaczamy możliwość edycji poal tekstowych
				editTextLogin.setEnabled(false);
				editTextPassword.setEnabled(false);
				editTextServer.setEnabled(false);
				checkBoxSsl.setEnabled(false);
				Toast.makeText(ConfigActivity.this, "Odczytano link konfiguracyjny", Toast.LENGTH_SHORT).show();
				
				// saveAndGo validates and saves, and only on success wipes the tables and restarts
				// the main activity; the return skips the button wiring below.
				saveAndGo();
				return;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Button buttonKier = (Button) findViewById(R.id.config_id_buttonZmianaKier);
		Button buttonSave = (Button) findViewById(R.id.config_id_buttonSave);
		Button buttonCancel = (Button) findViewById(R.id.config_id_buttonCancel);
		Button buttonGPS = (Button) findViewById(R.id.config_id_buttonGPS);
		Button buttonBt = (Button) findViewById(R.id.config_id_buttonBluetooth);
		Button buttonBarcode = (Button) findViewById(R.id.config_id_buttonBarcode);

		// Starts the ZXing scanner limited to QR_CODE with an orientation-free capture activity;
		// the scanned text comes back through onActivityResult.
		buttonBarcode.setOnClickListener( v -> {
			IntentIntegrator integrator = new IntentIntegrator(ConfigActivity.this);
			integrator.setPrompt("Zeskanuj konfiguracyjny kod QR");
			integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
			integrator.setOrientationLocked(false);
			integrator.initiateScan(Collections.singletonList("QR_CODE"));
		});


		// Opens the system location settings screen.
		buttonGPS.setOnClickListener( v -> {
			startActivity(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		});

		// "Pokaż MAC" lists paired devices, first asking to enable Bluetooth with request code
		// 1125 when it is off, and onActivityResult shows the list once the user agrees; without
		// an adapter nothing happens. "Test" opens the printer test choice.
		buttonBt.setOnClickListener( v -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
			builder.setMessage("Co robimy ?")
					.setTitle("Bluetooth")
					.setCancelable(false)
					.setNegativeButton("Pokaż MAC",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
									if( null != bt ) {
										if (!bt.isEnabled()) {
											Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
											startActivityForResult(enableBtIntent, 1125);
										}
										else {
											showBtList();
										}
									}
								}
							})
					.setPositiveButton("Test",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									chooseTest();

								}
							});
			AlertDialog alert = builder.create();
			alert.show();


		});
		
		//zapis i wyjście
		buttonSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//sprawdzamy czy nie zmienia się nam login
				if( firstConfig || prevLogin.equals(editTextLogin.getText().toString()))
				{
					if (saveProperties())
					{
						setResult(RESULT_SAVE);
						finish();
					}
				} 
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
					builder.setMessage("Zmiana użytkownika korzystającego z urządzenia wymaga usunięcia wszystkich danych i ponownej pełnej synchronizacji.\n" +
							"Po zapisaniu zmian aplikacja zostanie uruchomiona ponownie.\n" +
							"Czy na pewno chcesz zmienić login ?")
							.setTitle("Uwaga !")
							.setCancelable(false)
							.setNegativeButton("Rezygnuje",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											setResult(RESULT_CANCELED);
											dialog.dismiss();
											finish();
										}
									})
							.setPositiveButton("Zaczynamy !",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											//sprawdź czy nie ma niewysłanych zamówień...
											SyncDatabaseHelper dh = new SyncDatabaseHelper(ConfigActivity.this, true);
											try
											{
												if( dh.isZamDoWyslania())
												{
													dialog.dismiss();
													AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
													builder.setMessage("Na urządzeniu istnieją niewysłane zamówienia.\n" +
													"Kontynuacja spowoduje utratę danych !\n" +
													"Co robimy?")
													.setTitle("Uwaga !")
													.setCancelable(false)
													.setNegativeButton("Rezygnuje",
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																dialog.dismiss();
															}
														})
													.setPositiveButton("Kontynuuje",
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																saveAndGo();
																dialog.dismiss();
															}
														});
													AlertDialog alert = builder.create();
													alert.show();
												}
												else
												{
													dialog.dismiss();
													saveAndGo();
												}
											}
											finally
											{
												// release runs as soon as this handler returns,
												// before any button of the nested warning is
												// pressed; that nested handler does not use dh.
												dh.release(); 
											}
											
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		//wyjście bez zmian
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		//odpinamy login od urządzenia
		buttonKier.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// AlertDialog buttons dismiss the dialog on their own, so "Wróc" needs no code and
				// "OK" only starts unboundAction.
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setMessage("Czy na pewno chcesz zakończyć pracę na tym urządzeniu mobilnym ?\n" +
						"Potwierdzenie spowoduje odłączenie Twojego loginu od urządenia i usunięcie wszystkich danych.")
						.setTitle("Zakończenie pracy")
						.setCancelable(false)
						.setNegativeButton("Wróc",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								})
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										unboundAction();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// For role 2 the login is locked while any of the five kinds of unsent data remain; with
		// none left, the unbind button appears, but only when a login is filled in.
		SyncDatabaseHelper dbh = new SyncDatabaseHelper(this, true);
		long rola = Params.getRola(dbh.getDB());
		if( rola == 2L)
		{
			boolean zlinkowac = false;
			if (!dbh.isZamDoWyslania() && !dbh.isDokDoWyslania() && !dbh.isKpDoWyslania() && !dbh.isKwDoWyslania() && !dbh.isRkDoWyslania() )
			{
				zlinkowac = true;
			}

			if( zlinkowac)
			{
				//można użytkownikowi pozwolić, tylko wtedy kiedy nie ma niewysłanych danych i login jest wpisany
				if (editTextLogin != null && editTextLogin.getText() != null
						&& editTextLogin.getText().toString().trim().length() != 0)
				{
					buttonKier.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				//nie mozna, musi najpierw wysłać
				buttonBarcode.setEnabled(false);
				// Turning off focus and setting TYPE_NULL input stops keyboard entry, so the login
				// cannot change until the data is sent.
				editTextLogin.setFocusable(false);
				editTextLogin.setInputType(InputType.TYPE_NULL);
			}
		}

	}

	/**
	 * Abstract, so unboundAction creates an anonymous subclass; the result is handled only when
	 * getSyncResult() is 1, and a JSON "status" of "ok" leads to unboundSuccess, while any other
	 * status shows a failure toast.
	 */
	abstract class UnboundTask extends UnboundDevTask
	{
		public UnboundTask(android.app.Activity aContext, String aUUID)
		{
			super(aContext, aUUID);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if (getSyncResult() == 1)
			{
				boolean syncOk = false;
				try
				{
					// Invalid JSON or a missing "status" key throws JSONException, and the method
					// returns without any toast.
					JSONObject obj = new JSONObject(getJsonResponse());
					String status = obj.getString("status");
					if( "ok".equals(status))
					{
						syncOk = true;
						unboundSuccess();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					return;
				}

				if (!syncOk)
				{
					String komunikat = "Niepowodzenie odpinania na serwerze!";
					Toast.makeText(ConfigActivity.this, komunikat, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void unboundAction()
	{
		// The device UUID from DeviceUuidFactory is what the task sends to have this device
		// unbound.
		String uuid = new DeviceUuidFactory(ConfigActivity.this).getDeviceUuid().toString();
		UnboundTask uTask = new UnboundTask(ConfigActivity.this, uuid){};
		uTask.execute();
	}

	/**
	 * Clears only the tables behind magazDeleteAll and userDeleteAll and removes login and
	 * password, keeping server and SSL; orders and documents survive, unlike in saveAndGo.
	 */
	private void unboundSuccess()
	{
		//czyścimy tabele
		SyncDatabaseHelper dbh = new SyncDatabaseHelper(ConfigActivity.this, true);
		// Both deletes are committed together because setTransactionSuccessful is called before
		// endTransaction.
		dbh.getDB().beginTransaction();
		dbh.magazDeleteAll();
		dbh.userDeleteAll();
		dbh.getDB().setTransactionSuccessful();
		dbh.getDB().endTransaction();

		SharedPreferences prop = getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prop.edit();
		edit.remove(PROPERTY_LOGIN);
		edit.remove(PROPERTY_PASSWORD);
		edit.commit();

		setResult(RESULT_SAVE_LOGIN_CHANGE);

		Intent i = new Intent();
		i.setClass(ConfigActivity.this, JFoxMobileActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing JFoxMobileActivity in the task gets the
		// intent through onNewIntent and every activity above it, this one included, is closed.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);

		finish();
	}

	private void saveAndGo()
	{
		// When saveProperties returns false it has already shown an error dialog, so nothing else
		// happens; on success seven tables are cleared in one transaction and the app restarts at
		// JFoxMobileActivity.
		if (saveProperties())
		{
			//czyścimy tabele
			SyncDatabaseHelper dbh = new SyncDatabaseHelper(ConfigActivity.this, true);
			dbh.getDB().beginTransaction();
			dbh.magazDeleteAll();			
			dbh.userDeleteAll();
			dbh.zamowieniaDeleteAll();
			dbh.kpDeleteAll();
			dbh.kwDeleteAll();
			dbh.rkDeleteAll();
			dbh.dokumentyDeleteAll();
			
			dbh.getDB().setTransactionSuccessful();
			dbh.getDB().endTransaction();

			setResult(RESULT_SAVE_LOGIN_CHANGE);

			Intent i = new Intent();
			i.setClass(ConfigActivity.this, JFoxMobileActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);

			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    { 
		//integracja z BarcodeScanner
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) 
		{
			try 
			{
				// The QR text, once rotated, is JSON with keys l, p, s and c, e.g.
				// {"l":"jan","p":"secret1","s":"host","c":true}. All values are read before any
				// field is set, so a parse failure leaves the form unchanged; unlike the link, a
				// scan only fills the fields and the user still has to save.
				String json = SimpleTextCipher.rotate(scanResult.getContents());
				JSONObject obj = new JSONObject(json);

				String login = obj.getString("l");
				String pass = obj.getString("p");
				String server = obj.getString("s");
				boolean ssl = obj.getBoolean("c");
				
				editTextLogin.setText(login);
				editTextPassword.setText(pass);
				editTextServer.setText(server);
				checkBoxSsl.setChecked(ssl);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
        }
		if( requestCode == 1125)
		{
			// -1 is Activity.RESULT_OK, meaning the user turned Bluetooth on.
			if( resultCode == -1 )
			{
				showBtList();
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Pokazuje sparowane urządzenia bluetooth i kopiuje ich listę do schowka.
	 */
	protected void showBtList()
	{
		
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		if( null == bt ) return;
		Set<BluetoothDevice> btList = bt.getBondedDevices();
		// The array is sized to the bonded set; each entry shows name and address on two lines,
		// and the clipboard gets one "name address" line per device.
		CharSequence[] items = new CharSequence[btList.size()];
		int counter = 0;
		StringBuilder clip = new StringBuilder();

		Iterator<BluetoothDevice> iter = btList.iterator();
		while(iter.hasNext())
		{
			BluetoothDevice dev = iter.next();
			System.out.println(dev.getAddress() + ": " + dev.getName());
			items[counter++] = dev.getName() + "\n" + dev.getAddress();
			clip.append(dev.getName()).append(" ").append(dev.getAddress()).append("\n");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Urządzenia Bluetooth");
		// A null item listener means tapping an entry only closes the list.
		builder.setItems(items, null);
		AlertDialog alert = builder.create();
		alert.show();

		try
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(clip.toString());
		}
		catch(Exception any)
		{
			// Clipboard failure is only logged, since the dialog is already shown.
			Log.e("Confiug", "clip-error", any);
		}
	}
	
	/**
	 * Jeżeli jest po wszystkim to zwracam true, jesli przerwałem zapis, czyli np popup error to false !
	 * @return
	 */
	protected boolean saveProperties()
	{
		// Both failure paths show a dialog and return false, and callers rely on that to do
		// nothing more; true comes only after commit and the toast.
		if (!isFormValid())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
			builder.setMessage("Wprowadzono nieprawidłowe dane. Popraw błędy i spróbuj ponownie.")
					.setTitle("Błąd")
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		}

		try
		{
			SharedPreferences prop = getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = prop.edit();
			editor.putString(PROPERTY_LOGIN, SimpleTextCipher.encrypt(
					editTextLogin.getText().toString()));
			editor.putString(PROPERTY_PASSWORD, SimpleTextCipher.encrypt(
					editTextPassword.getText().toString()));
			editor.putString(PROPERTY_SERVER, SimpleTextCipher.encrypt(
					editTextServer.getText().toString()));
			// Stored as "1"/"0" to match the equals("1") check in onCreate.
			editor.putString(PROPERTY_SSL, checkBoxSsl.isChecked() ?"1":"0");

			// commit writes synchronously, so the values are on disk before saveAndGo wipes tables
			// and restarts the app.
			editor.commit();
		} 
		catch (Exception e)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
			builder.setMessage("Pojawił się problam podczas zapisu ustawień\n"+e.getMessage())
			.setTitle("Błąd")
			.setPositiveButton("Zamknij", 
					new DialogInterface.OnClickListener() 
			{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		}
		Toast.makeText(this, "Zapisano dane konfiguracyjne", Toast.LENGTH_SHORT).show();
		return true;
	}

	private boolean isFormValid() 
	{
		// Every field is checked rather than stopping at the first error, so each one shows its
		// own message. Login must be non-blank without spaces, and the password must trim to 6..20
		// characters, so "  abc  " (3) fails while "abcdef" passes.
		boolean result = true;

		//poprawnosc loginu
		if (editTextLogin != null && editTextLogin.getText() != null
				&& editTextLogin.getText().toString().trim().length() != 0) 
		{
			if (!editTextLogin.getText().toString().contains(" ")) 
			{
				editTextLogin.setError(null);
			} 
			else 
			{
				editTextLogin.setError("Login nie może zawierać spacji!");
				result = false;
			}
		} 
		else 
		{
			editTextLogin.setError("Wprowadź login");
			result = false;
		}
		
		//poprawność hasła
		if (editTextPassword != null && editTextPassword.getText() != null
				&& editTextPassword.getText().toString().trim().length() >= 6
				&& editTextPassword.getText().toString().trim().length() <= 20) 
		{
			editTextPassword.setError(null);
		} 
		else 
		{
			editTextPassword.setError("Hasło musi zawierać od 6 do 20 znaków");
			result = false;
		}
		
		//poprawność serwera
		if (editTextServer != null && editTextServer.getText() != null
				&& editTextServer.getText().toString().trim().length() != 0) 
		{
			editTextServer.setError(null);
		} 
		else 
		{
			editTextServer.setError("Wpisz adres serwera");
			result = false;
		}

		try
		{
			// The server text is placed into a fixed URL: "host:8080" gives host "host", text with
			// a space makes the constructor throw, and a URI without a host is rejected
			// explicitly. A blank server thus gets two setError calls, and "Błędny adres" is the
			// one shown.
			URI uri = new URI("http://"+editTextServer.getText().toString()+"/JFox-Mobile-SyncService/Sync");
			if( uri.getHost() == null ) throw new IllegalArgumentException("host==null? wtf?");
		}
		catch (Exception e)
		{
			Log.e("V", "Adres:", e);
			editTextServer.setError("Błędny adres");
			result = false;
		}
		
		return result;
	}

	/**
	 * Wybór testu drukarki bluetooth (podłączonej do telefonu)
	 */
	public void chooseTest()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
		builder.setMessage("Test komunikacji BT.\bWybierz urządzenie.")
				.setTitle("Bluetooth")
				.setCancelable(false)
				.setNegativeButton("D.Faktur",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								testFakturowej(ConfigActivity.this);
							}
						})
				.setPositiveButton("D.Fiskalna",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								testFiskalnej(ConfigActivity.this);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Test drukarki bluetooth (podłączonej do telefonu)
	 */
	public static void testFakturowej(Context ctx)
	{
		//warunki wstępne
		DatabaseHelper dbh = DatabaseHelper.getInstance(ctx);
		
		// Address and type come from Params; an address that is missing or trims to under 15
		// characters is replaced by the "drukarka_fv_bt" preference, while the type has no
		// fallback. Print.drukujTest does the actual test.
		String adresBt = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_BT, null);
		String typDrukarki = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_TYP, null);

		if( adresBt == null || adresBt.trim().length() < 15)
			adresBt = PreferencesHelper.getPreference(ctx,
					"drukarka_fv_bt", null);
		
		Print.PrintParams params = new Print.PrintParams();
		params.setAdresBt(adresBt);
		params.setTypDrukarki(typDrukarki);
		
		Print.drukujTest(ctx, params);
	}
	
	/**
	 * Test drukarki bluetooth (podłączonej do telefonu)
	 */
	public static void testFiskalnej(final Context ctx)
	{
		//reagujemy na komunikaty wątku testowego
		Handler uiMessageHandler = new Handler() {

			// The no-arg Handler binds to the calling thread's Looper, so testFiskalnej must run
			// on the UI thread for these dialogs to show. arg1 values 1, 2, 3 and 5 become an
			// error dialog, with 5 adding a FiscalException message from obj; any other value is
			// only logged.
			public void handleMessage(Message msg)
			{
				Log.i("bt", "Msg (1): " + msg.arg1);
				Log.i("bt", "Msg (2): " + msg.arg2);
				
				String komunikat = null;
				
				try
				{
					switch (msg.arg1)
					{
					case 3:
						komunikat = "Błąd podczas transmisji danych.";
						break;
					case 2:
						komunikat = "Nie można nawiązać połączenia z urządzeniem.";
						break;
					case 1:
						komunikat = "Nie odnaleziono urządzenia bluetooth.";
						break;
					case 5:
						komunikat = "Błąd komunikacji z drukarką fiskalną.";
						if( msg.obj != null)
						{
							//moze wyjątek
							if( msg.obj instanceof FiscalException)
							{
								komunikat += "\n" + ((FiscalException)msg.obj).getMessage();
							}
						}
						break;
					}

					if( komunikat != null)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setMessage(komunikat)
								.setTitle("Błąd wydruku")
								.setCancelable(false)
								.setPositiveButton("Zamknij",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.create(); 
						alert.show();


					}
				}
				catch(Exception any)
				{ 
					Log.e("bt", "handler", any);
				}
				
				super.handleMessage(msg);
			}				
		};
		
		//warunki wstępne
		DatabaseHelper dbh = DatabaseHelper.getInstance(ctx);
		
		String adresBt = Params.getParamValue(dbh.getDB(), Params.PRINTER_FISCAL_BT, null);
		String typDrukarki = Params.getParamValue(dbh.getDB(), Params.PRINTER_FISCAL_TYP, null);
		// Same fallback as the invoice test, here from the "drukarka_fisk_bt" preference.
		if( adresBt == null || adresBt.trim().length() < 15)
			adresBt = PreferencesHelper.getPreference(ctx, 
					"drukarka_fisk_bt", null);
		
		Print.PrintParams params = new Print.PrintParams();
		params.setAdresBt(adresBt);
		params.setTypDrukarki(typDrukarki);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Checks run in order: adapter present, enabled, address set, address well formed; each
		// failure shows a toast and no connection thread starts.
		if( adapter == null)
		{
			Toast.makeText(ctx, "Brak bluetooth !", Toast.LENGTH_LONG).show();
			return;
		}

		if (!adapter.isEnabled()) 
		{
			Toast.makeText(ctx, "Włącz bluetooth !", Toast.LENGTH_LONG).show();
			return;
		}
		
		if( params.getAdresBt() == null)
		{
			Toast.makeText(ctx, "Nie ustawiono adresu BT", Toast.LENGTH_LONG).show();
			return; 
		}
		
		// checkBluetoothAddress accepts only upper-case hex in "XX:XX:XX:XX:XX:XX" form, so the
		// address is upper-cased first; "aa:bb:cc:dd:ee:ff" passes.
		if( !BluetoothAdapter.checkBluetoothAddress(params.getAdresBt().toUpperCase()) )
		{
			Toast.makeText(ctx, "Ustawiono błędny adres BT", Toast.LENGTH_LONG).show();
			return; 
		}
		
		try
		{
			BluetoothDevice printerBtDevice = adapter.getRemoteDevice(params.getAdresBt().toUpperCase());
			
			// The type must match "elzab-omega" or "posnet-posnet" ignoring case, selecting the
			// FiscalPrinter driver before the thread starts; a null or other type gets a toast,
			// since equalsIgnoreCase(null) is false.
			if( "elzab-omega".equalsIgnoreCase(params.getTypDrukarki()))
			{
				FiscalPrinter.loadOmega();
			}
			else if( "posnet-posnet".equalsIgnoreCase(params.getTypDrukarki()))
			{
				FiscalPrinter.loadPosnet();
			}
			else
			{
				Toast.makeText(ctx, "Niepoprawny typ drukarki !", Toast.LENGTH_LONG).show();
				return;
			}
			
			final String sppUUID = "00001101-0000-1000-8000-00805F9B34FB";

	    	// The thread connects to the device with this UUID and reports back through
	    	// uiMessageHandler; exceptions raised before it starts are only printed.
	    	BluetoothFiscalTestConnectionThread ctc = new BluetoothFiscalTestConnectionThread(adapter, printerBtDevice, sppUUID, uiMessageHandler);
	    	ctc.start();
		
		}
		catch(Exception any)
		{
			any.printStackTrace();
		}
		
	}
	
}
