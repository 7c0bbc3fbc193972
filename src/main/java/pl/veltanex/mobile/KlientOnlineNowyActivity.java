/*
 * Creates a new client on the server for a NIP handed in by the caller, then stores the server's
 * copy on the device. The GPS button opens GpsLokalizacjaActivity, and a returned address of the
 * expected shape can be copied into the street, postal code and city fields. Save checks the form
 * and runs KliNewTask with the field texts and the device UUID. On success it parses the response
 * into Klient, Klimag and Kliento, inserts them in one transaction and returns the client name
 * with RESULT_OK. The GPS location is kept across recreation through the saved instance state.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.tasks.KliHelper;
import pl.veltanex.mobile.tasks.KliNewTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormValidatorHelper;

public class KlientOnlineNowyActivity extends AppCompatActivity implements
        View.OnClickListener {

	
	public static final String NOWY_KLI_ID = "nowyKliId";
	
	private EditText nazwa, nip, ulica, pna, miasto, telefon, email, uwagi;

	private Button btnSave, btnGps, btnCancel;
	
	private ImageView imageViewGps;

	/**
	 * Set from the GPS result and saved under "location"; a non-null value means GPS is done, so
	 * the button is disabled and the bullet shown green.
	 */
	private Location location;

	/**
	 * Taken from the "magazyn" extra (null if absent) and used on save to look up the warehouse
	 * whose getMagKlimag value goes into the Klimag record.
	 */
	private String magazyn;
	
	private static final int GPS_REQUEST_CODE = 7295;

	protected String locationStringForEdit;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("location", location);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onRestoreInstanceState runs after onCreate, so the views are already bound here;
        // repeating the disabled button and green bullet keeps the screen in step with a restored
        // location.
        location = savedInstanceState.getParcelable("location");
        if (location!=null){
            btnGps.setEnabled(false);
            imageViewGps.setImageResource(R.drawable.bullet_green);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.klient_nowy);

        magazyn = getIntent().getStringExtra("magazyn");

		nazwa = (EditText) findViewById(R.id.klient_nowy_id_nazwa_klienta);
		nazwa.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		ulica = (EditText) findViewById(R.id.klient_nowy_id_ulica);
		pna = (EditText) findViewById(R.id.klient_nowy_id_pna);
		miasto = (EditText) findViewById(R.id.klient_nowy_id_miasto);
		nip = (EditText) findViewById(R.id.klient_nowy_id_nip);
        // The NIP comes from the caller and is made read-only (no key listener, not focusable or
        // clickable), so the create request always uses the NIP the caller supplied.
        nip.setText(getIntent().getStringExtra("nip"));
        nip.setKeyListener(null);
        nip.setFocusable(false);
        nip.setClickable(false);
        telefon = (EditText) findViewById(R.id.klient_nowy_id_telefon);
		email = (EditText) findViewById(R.id.klient_nowy_id_email);
		uwagi = (EditText) findViewById(R.id.klient_nowy_id_uwagi);

		btnSave = (Button) findViewById(R.id.klient_nowy_id_buttonSave);
		btnGps = (Button) findViewById(R.id.klient_nowy_id_buttonGps);
		btnCancel = (Button) findViewById(R.id.klient_nowy_id_buttonCancel);

		imageViewGps = (ImageView) findViewById(R.id.klient_nowy_id_imageViewGps);

		btnSave.setOnClickListener(this);
		btnGps.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnGps) {

				Intent intent = new Intent();
				intent.setClass(this, GpsLokalizacjaActivity.class);
				intent.putExtra("zapis", false);
				intent.putExtra("adres", true);
				startActivityForResult(intent, GPS_REQUEST_CODE);

		} else if (v == btnSave) {

			if (isFormValid()) {
				// The device UUID string is sent with the request along with the form fields.
				String urzadzenie = new DeviceUuidFactory(KlientOnlineNowyActivity.this).getDeviceUuid().toString();

				new KliNewTask(KlientOnlineNowyActivity.this, urzadzenie, getFieldText(nip), getFieldText(nazwa),
						getFieldText(ulica), getFieldText(miasto), getFieldText(pna), getFieldText(telefon),
						getFieldText(email)) {
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

						// Only sync result 1 goes on. Any other result leaves the form open with
						// nothing shown beyond the log; an exception below shows an error and
						// disables saving, since the client already exists on the server.
						if (this.getSyncResult() == 1) {// ok
							try {
								JSONObject json = new JSONObject(getJsonResponse());

								Klient klient = KliHelper.jsonToKlient(json);
								Klimag klimag = KliHelper.jsonToKlimag(json);
								Kliento kliento = KliHelper.jsonToKliento(json);

								SyncDatabaseHelper db = new SyncDatabaseHelper(KlientOnlineNowyActivity.this, true);
								// The warehouse lookup runs before the transaction opens; a
								// failure here lands in the catch below like any insert failure.
								klimag.setMagazyn(MagazSelectHelper.getMagaz(db.getDB(),magazyn).getMagKlimag());
								// All three inserts sit in one transaction, and setToCommit is
								// called after them and before endTransaction.
								db.beginTransaction();
								db.klientInsert(klient);
								db.klimagInsert(klimag);
								db.klientoInsert(kliento);
								db.setToCommit();
								db.endTransaction();

								Intent intent = new Intent();
								// The name goes back under "nazwisko"; the search screen forwards
								// this intent to its own caller.
								intent.putExtra("nazwisko", klient.getNazwisko());
								setResult(RESULT_OK, intent);
								finish();

							} catch (Exception e) {
								Log.e("KLI-new", "e", e);
								btnSave.setEnabled(false);
								new AlertDialog.Builder(KlientOnlineNowyActivity.this)
										.setMessage("Klient został utworzony na serwerze, ale nie udało się zapisać go w urządzeniu. Nie zapisuj go ponownie.")
										.setTitle("Błąd")
										.setPositiveButton("Zamknij", null)
										.create().show();
							}
						}
					}
				}.execute();
			} else {
				new AlertDialog.Builder(KlientOnlineNowyActivity.this)
						.setMessage(
								"Wprowadzono nieprawidłowe dane. Popraw błędy i spróbuj ponownie.")
						.setTitle("Błąd")
						.setPositiveButton("Zamknij",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}

		} else if (v == btnCancel) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only RESULT_FOUND_LOCATION from the GPS screen is handled. Any other result leaves the GPS
		// button enabled and location unchanged.
		if (requestCode == GPS_REQUEST_CODE && resultCode == GpsLokalizacjaActivity.RESULT_FOUND_LOCATION) {
			// The screen is marked as located before the extras are read, so if reading the
			// address throws, the GPS button still stays disabled.
			btnGps.setEnabled(false);
			imageViewGps.setImageResource(R.drawable.bullet_green);


			try {
				location = (Location) intent.getParcelableExtra("location");

				Parcelable adres = intent.getParcelableExtra("adres");

				if (intent != null && adres != null && adres instanceof Address) {
					Address address = (Address) adres;
					System.out.println(address.getMaxAddressLineIndex());
					if (address.getMaxAddressLineIndex() == 2) {
						zapytajCzyWstawic(address.getAddressLine(0), address.getAddressLine(1).replaceFirst("\\d\\d-\\d\\d\\d\\s", ""),
								address.getPostalCode());

					}


				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}


	/**
	 * Asks whether to copy street u, city m and postal code p into the form; the dialog can't be
	 * cancelled, "Tak" overwrites the three fields and "Nie" leaves the form as it is.
	 */
	private void zapytajCzyWstawic(final String u, final String m, final String p) {
		new AlertDialog.Builder(KlientOnlineNowyActivity.this)
				.setMessage("Ustalono następujący adres:\nUlica: " + u + "\nMiasto: " + p + " " + m + "\nCzy wprowadzić do formularza ?")
				.setTitle("Dane adresowe")
				.setCancelable(false)
				.setNegativeButton("Nie",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("Tak",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								miasto.setText(m);
								ulica.setText(u);
								pna.setText(p);
								dialog.dismiss();
							}
						}).create().show();
	}
	
	/**
	 * Using &= instead of && makes every check run even after one fails. The name, street, postal
	 * code and city must be non-empty, and the postal code must match dd-ddd, e.g. "12-345" passes
	 * and "12345" fails. NIP, phone, e-mail and notes are not checked.
	 */
	private boolean isFormValid() {
		boolean isValid = true;

		isValid &= !FormValidatorHelper.isEmpty(nazwa, true);
		isValid &= !FormValidatorHelper.isEmpty(ulica, true);
		isValid &= !FormValidatorHelper.isEmpty(pna, true);
		isValid &= !FormValidatorHelper.isEmpty(miasto, true);
		isValid &= FormValidatorHelper.isValidRegExp(pna, "(\\d{2}-){1}\\d{3}");
	
		return isValid;
	}

	/**
	 * Returns "" for a null view or null text, so callers never get null.
	 */
	private String getFieldText(EditText editText) {
		return editText != null && editText.getText() != null ? editText
				.getText().toString() : "";
	}

}
