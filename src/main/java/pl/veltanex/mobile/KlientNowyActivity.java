/*
 * Collects a new client's name, address, NIP, phone, e-mail, remarks and optional GPS position and
 * stores them as one row in klient_nowy. When started with a nowyKliId extra, it loads the
 * existing row into the form in the background. Saving then replaces that row by deleting and
 * reinserting it, so the saved row gets a new _id. The GPS button opens GpsLokalizacjaActivity; a
 * returned location is kept in the location field, survives recreation through the saved state and
 * may offer its address for the form. The activity closes after a save or on cancel.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.tools.FormValidatorHelper;

public class KlientNowyActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Intent extra and saved-state key holding the klient_nowy _id to edit.
	 */
	public final static String NOWY_KLI_ID = "nowyKliId";
	
	private final static int GPS_REQUEST_CODE = 7295;
	
    private EditText nazwa;
    private EditText ulica;
    private EditText pna;
    private EditText miasto;
    private EditText nip;
    private EditText telefon;
    private EditText email;
    private EditText uwagi;
    
    private Button btnSave;
    private Button btnGps;
    private Button btnCancel;
    
    private ImageView imageViewGps;
    
    /**
     * Position returned by the GPS screen; null until one is found, and it takes priority over
     * locationStringForEdit on save.
     */
    private Location location;
    
    /**
     * -1 means a brand-new client; any other value is the _id of the klient_nowy row being edited.
     */
    private long nowyKliId = -1;
    
    /**
     * lokalizacja text loaded from the edited row, written back unchanged on save when no new
     * position was found.
     */
    protected String locationStringForEdit;
    
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("location", location);
		outState.putLong(NOWY_KLI_ID, nowyKliId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A restored position disables the GPS button and shows the green marker, matching the
		// state after a GPS result.
		location = savedInstanceState.getParcelable("location");
		nowyKliId = savedInstanceState.getLong(NOWY_KLI_ID);
		
		if(location != null) {
			btnGps.setEnabled(false);
    		imageViewGps.setImageResource(R.drawable.bullet_green);	
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klient_nowy);
        
        Intent intent = getIntent();
        this.nowyKliId = intent.getLongExtra(NOWY_KLI_ID, -1);

        nazwa = (EditText)findViewById(R.id.klient_nowy_id_nazwa_klienta);
        ulica = (EditText)findViewById(R.id.klient_nowy_id_ulica);
        pna = (EditText)findViewById(R.id.klient_nowy_id_pna);
        miasto = (EditText)findViewById(R.id.klient_nowy_id_miasto);
        nip = (EditText)findViewById(R.id.klient_nowy_id_nip);
        telefon = (EditText)findViewById(R.id.klient_nowy_id_telefon);
        email = (EditText)findViewById(R.id.klient_nowy_id_email);
        uwagi = (EditText)findViewById(R.id.klient_nowy_id_uwagi);

        btnSave = (Button)findViewById(R.id.klient_nowy_id_buttonSave);
        btnGps = (Button)findViewById(R.id.klient_nowy_id_buttonGps);
        btnCancel = (Button) findViewById(R.id.klient_nowy_id_buttonCancel);
        
        imageViewGps = (ImageView) findViewById(R.id.klient_nowy_id_imageViewGps);

        btnSave.setOnClickListener(this);
        btnGps.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Loading runs only for an edit; the query happens in doInBackground and the form is
        // filled in onPostExecute on the UI thread.
        if(nowyKliId != -1) {
        	
        	new AsyncTask<Void,Void,String[]>() {
        		
        		@Override
        		protected String[] doInBackground(Void... params) {
        			Cursor cursor = DatabaseHelper.getInstance(KlientNowyActivity.this).getDB().query(
        					"klient_nowy", 
        					new String[]{"nazwa","ulica","pna","miasto","nip","telefon","email","uwagi","lokalizacja"}, 
        					"_id = ?", 
        					new String[]{Long.toString(nowyKliId)}, 
        					null, null, null);
        			try {
        				// Columns come back in projection order, so result indexes 0 to 8 map to
        				// nazwa through lokalizacja.
        				if(cursor.moveToNext()){
        					
        					return new String[]{
        							cursor.getString(0),
        							cursor.getString(1),
        							cursor.getString(2),
        							cursor.getString(3),
        							cursor.getString(4),
        							cursor.getString(5),
        							cursor.getString(6),
        							cursor.getString(7),
        							cursor.getString(8)
        					};
        				}
        			} finally {
        				cursor.close();
        			}
        			return null;
        		}
        		
        		@Override
        		protected void onPostExecute(String[] result) {
        			if(result != null) {
        				nazwa.setText(result[0]);
            			ulica.setText(result[1]);
            			pna.setText(result[2]);
            			miasto.setText(result[3]);
            			nip.setText(result[4]);
            			telefon.setText(result[5]);
            			email.setText(result[6]);
            			uwagi.setText(result[7]);
            			
            			locationStringForEdit = result[8];
            			
            			// A stored location longer than six characters after trimming lights the
            			// green marker; the GPS button stays enabled so a new position can still
            			// be taken.
            			if(locationStringForEdit != null && locationStringForEdit.trim().length() > 6) {
            				imageViewGps.setImageResource(R.drawable.bullet_green);
            			} 
        			}
        		}
        		
        		
        	}.execute(new Void[]{});
        	
        	
        	
        			
        }
        
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		if(v == btnGps) {
			
			Intent intent = new Intent();
        	intent.setClass(KlientNowyActivity.this, GpsLokalizacjaActivity.class);
        	// The GPS screen is asked to return an address but not to save anything itself.
        	intent.putExtra("zapis", false);
        	intent.putExtra("adres", true);
        	startActivityForResult(intent, GPS_REQUEST_CODE);
        	
		} else if(v == btnSave) {
			
			// Saving proceeds only when isFormValid passes; otherwise an error dialog is shown and
			// the form is left as it is.
			if(isFormValid()) {
			
				new AsyncTask<Void,Void,Void>() {
					
					@Override
					protected void onPreExecute() {
						// All three buttons are disabled so a second tap cannot start another
						// write or close the screen while saving.
						btnCancel.setEnabled(false);
						btnSave.setEnabled(false);
						btnGps.setEnabled(false);
						
						super.onPreExecute();
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						DatabaseHelper dbh = DatabaseHelper.getInstance(KlientNowyActivity.this);
						SQLiteDatabase db = dbh.getDB();
						
						ContentValues values = new ContentValues(9);
						values.put("nazwa", getFieldText(nazwa));
						values.put("ulica", getFieldText(ulica));
						values.put("pna", getFieldText(pna));
						values.put("miasto", getFieldText(miasto));
						values.put("nip", getFieldText(nip));
						values.put("telefon", getFieldText(KlientNowyActivity.this.telefon));
						values.put("uwagi", getFieldText(KlientNowyActivity.this.uwagi));
						values.put("email", getFieldText(KlientNowyActivity.this.email));
						
						if(location != null) {
							// Stored as latitude;longitude;accuracy;provider, e.g.
							// 52.2;21.0;15.0;gps. A fresh position wins, then a stored string of
							// at least six characters, and otherwise an empty string.
							String lokalizacja = location.getLatitude() + ";" + location.getLongitude() + ";" + location.getAccuracy() + ";" + location.getProvider();
							values.put("lokalizacja", lokalizacja);
						} else if(locationStringForEdit != null && locationStringForEdit.trim().length() >= 6) {
							values.put("lokalizacja", locationStringForEdit);
						} else {
							values.put("lokalizacja", "");
						}
						
						dbh.beginTransaction();
						
						// Delete and insert share one transaction on the helper, so an edit
						// replaces the old row and insert gives it a new _id.
						if(nowyKliId != -1) {
							db.delete("klient_nowy", "_id = ?", new String[]{Long.toString(nowyKliId)});
						}
						long id = db.insert("klient_nowy", null, values);
						dbh.setToCommit();
						dbh.endTransaction();
						
						Log.i("kli-new", "id: " + id);
						
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						try {
							// The screen closes, and the toast says the client stays off the
							// client list until it is confirmed centrally.
							finish();
							String text = "Nowy klient został zapisany.\n" +
										"Do czasu jego zatwierdzenia w centrali nie będzie on widoczny na liście klientów.";
							
							Toast.makeText(KlientNowyActivity.this, text, Toast.LENGTH_LONG).show();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onPostExecute(result);
					}
					
				}.execute(new Void[]{});
				
			
			} else {
				new AlertDialog.Builder(this)
				.setMessage("Wprowadzono nieprawidłowe dane. Popraw błędy i spróbuj ponownie.")
				.setTitle("Błąd")
				.setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
			
		} else if(v == btnCancel) {
			finish();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_FOUND_LOCATION from the GPS screen is handled; any other code leaves the form
		// unchanged.
		if(requestCode == GPS_REQUEST_CODE && resultCode == GpsLokalizacjaActivity.RESULT_FOUND_LOCATION) {
        	btnGps.setEnabled(false);
    		imageViewGps.setImageResource(R.drawable.bullet_green);
    		
    		try {
    			// The position is stored even when no usable address comes back.
    			location = data.getParcelableExtra("location");
    			
    			Parcelable a = data.getParcelableExtra("adres");
    			
    			if(data != null && a != null && a instanceof Address) {
    				Address adres = (Address) a;
    				System.out.println(adres.getMaxAddressLineIndex());
    				if(adres.getMaxAddressLineIndex() == 2) {
        				zapytajCzyWstawic(
        						adres.getAddressLine(0), 
        						adres.getAddressLine(1).replaceFirst("\\d\\d-\\d\\d\\d\\s", ""),
        						adres.getPostalCode());
        			}
    			}
    			
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Non-cancellable dialog: only the Tak button copies the street, city and postal code into the
	 * form, while Nie leaves the fields untouched.
	 */
	private void zapytajCzyWstawic(final String ulica, final String miasto, final String pna) {
		new AlertDialog.Builder(this)
		.setMessage("Ustalono następujący adres:\nUlica: "+ulica+"\nMiasto: "+pna+" "+miasto+"\nCzy wprowadzić do formularza ?")
		.setTitle("Dane adresowe")
		.setCancelable(false)
		.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				KlientNowyActivity.this.miasto.setText(miasto);
				KlientNowyActivity.this.ulica.setText(ulica);
				KlientNowyActivity.this.pna.setText(pna);
				
				
				dialog.dismiss();
			}

		})
		.create().show();
	}
	
	private boolean isFormValid() {
		// Name, street, postal code and city must be non-empty.
		boolean nazwaValid = !FormValidatorHelper.isEmpty(nazwa, true);
		boolean ulicaValid = !FormValidatorHelper.isEmpty(ulica, true);
		boolean pnaValid = !FormValidatorHelper.isEmpty(pna, true);
		boolean miastoValid = !FormValidatorHelper.isEmpty(miasto, true);
		
		// NIP must fit three groups of two or three digits, each optionally followed by a hyphen,
		// then two or three digits; 123-456-78-90 fits.
		boolean nipValid = FormValidatorHelper.isValidRegExp(nip, "(\\d{2,3}-??){3,3}\\d{2,3}");
		
		// Non-short-circuit & runs every check even after one fails.
		return nazwaValid & ulicaValid & pnaValid & miastoValid & nipValid;
	}

	/**
	 * Returns an empty string instead of null so every ContentValues entry holds text.
	 */
	private String getFieldText(EditText field) {
		if(field != null && field.getText() != null){
			return field.getText().toString();
		} else{
			return "";
		}
	}
	
}
