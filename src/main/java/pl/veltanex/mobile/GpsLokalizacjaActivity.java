/*
 * Looks up a GPS position for a client point (id_mio) or a client (id_kli), can store it, and
 * returns it through the activity result. onCreate reads the intent flags, presets
 * RESULT_NO_LOCATION and runs a background query for a saved position. If a long enough position
 * is already saved, a dialog offers exit or Google navigation; otherwise the start button is
 * enabled. The button checks that the gps provider is allowed and starts MyLocation, whose
 * callback saves the fix if zapis is set, geocodes it if adres is set, sets RESULT_FOUND_LOCATION
 * and finishes.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.GpsDatabaseHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.tools.location.MyLocation;

/**
 * Aktywnosc pobierajaca pozycje GPS dla klienta lub jego punktu
 * i opcjonalnie zapisujaca ja w bazie.
 */

public class GpsLokalizacjaActivity extends AppCompatActivity implements View.OnClickListener {
	
	public static final int RESULT_NO_LOCATION 	= 10;
	public static final int RESULT_FOUND_LOCATION 	= 11;

	private MyLocation ml;
	
	private Button btnStartGPS;
	
	/**
	 * The lookup checks the point id first, so with both ids above 0 the point's saved position is
	 * used; both default to 0, which means not given.
	 */
	private long idKli;
	private long idMio;
	
	/**
	 * zapis defaults to true, so the fix is stored unless the caller turns it off; adres defaults
	 * to false, so geocoding happens only on request.
	 */
	private boolean zapis;
	private boolean adres;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_lokalizacja);
		Intent it = getIntent();
		idKli = it.getLongExtra("id_kli", 0);
		idMio = it.getLongExtra("id_mio", 0);
		zapis = it.getBooleanExtra("zapis", true);
		adres = it.getBooleanExtra("adres", false);
		// Preset so that leaving by back, Wyjście or Nawigacja reports no location; only the
		// location callback or a failed start sets the result again.
		setResult(RESULT_NO_LOCATION);
		btnStartGPS = (Button)this.findViewById(R.id.gps_lokalizacja_id_btnStartGPS);
		btnStartGPS.setOnClickListener(this);

		// The button stays disabled until onPostExecute has checked for a saved position.
		btnStartGPS.setEnabled(false);
		ml = (MyLocation) getLastCustomNonConfigurationInstance();
		if (ml!=null) {
			btnStartGPS.setEnabled(false);
		}

		AsyncTask<Void, Void, String> async = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				//pobieram zapisana lokalizacje punktu lub klienta z bazy
				DatabaseHelper dbh = DatabaseHelper.getInstance(GpsLokalizacjaActivity.this);
				// If neither id is above 0, null is returned and onPostExecute enables the button.
				if(idMio > 0) {
					return KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio).getLokalizacja();
				} else if(idKli > 0) {
					return KlientSelectHelper.getKlient(dbh.getDB(), idKli).getLokalizacja();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final String result) {
				// Values of six characters or fewer count as no saved position, for example an
				// empty string or "0;0"; anything longer opens the dialog.
				if(result == null || result.length() <= 6) {
					btnStartGPS.setEnabled(true);
				} else {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GpsLokalizacjaActivity.this)
									.setMessage("Ten punkt ma ju\u017c przypisan\u0105 pozycj\u0119 GPS. Co robimy ?")
									.setTitle("Pozycja GPS")
									.setCancelable(false)
									.setNegativeButton("Wyj\u015bcie", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				            	dialog.dismiss();
				            	GpsLokalizacjaActivity.this.finish();
				            }
				        });
					alertDialogBuilder.setPositiveButton("Nawigacja", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	dialog.dismiss();
		            	GpsLokalizacjaActivity.this.finish();
		            	try {
		            		// The saved value is split on ';' into latitude and longitude, so
		            		// "52.1;21.0" becomes google.navigation:q=52.1,21.0; a value without
		            		// ';' throws here and is reported in the toast below.
		            		String[] loc = result.split(";");
      			  		  	  Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
      			  					  Uri.parse("google.navigation:q="+loc[0]+","+loc[1]));
      			  		  	  startActivity(intent);
		            	} catch(Exception e) {
		            		Toast.makeText(GpsLokalizacjaActivity.this, "Nie mo\u017cna otworzy\u0107 nawigacji Google: "+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		            		Log.e("GPS","ex",e);
		            	}
		            }
		        });
					alertDialogBuilder.create().show();
				}
				super.onPostExecute(result);
			}

		};

		async.execute();

	}
	
	@Override
	public void onBackPressed() {
		try {
			// Exceptions from close are swallowed so that back navigation always goes ahead.
			if(ml!=null) ml.close();
		} catch(Exception e) {}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		//sprawdz czy uzytkownik ma wlaczona usluge GPS
		String str = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// If the provider list is missing or lacks "gps", the dialog ends the activity with
		// RESULT_NO_LOCATION still in place.
		if(str==null || !str.contains("gps")) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
									.setMessage("Us\u0142uga lokalizacyjna GPS nie jest dost\u0119pna. Je\u017celi urz\u0105dzenie jest wyposa\u017cone w odbiornik GPS w\u0142\u0105cz go w ustawieniach.")
									.setTitle("B\u0142\u0105d")
									.setCancelable(false)
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    	dialog.dismiss();
                                    	GpsLokalizacjaActivity.this.finish();
                                    }
                                });

			alertDialogBuilder.create().show();
            
			return;
		}
		btnStartGPS.setEnabled(false);
		// 30 * 1000 = 30000 is passed to MyLocation; the disabled button prevents a second press
		// from starting another request.
		ml = new MyLocation(30 * 1000);
		boolean test = ml.getLocation(this, new MyLocation.LocationResult(){
		    @Override
		    public void updateLocation(final Location location, boolean toutexpired) {
		    	// A timed-out callback returns without changing the result or finishing, so the
		    	// activity stays open.
		    	if(toutexpired) return; //sprawdz co zrobic jak uplynie czas oczekiwania
		    	if(location!=null) {
		    		// The request is closed as soon as a non-null fix arrives, before saving and
		    		// geocoding.
		    		ml.close();
		    		setResult(RESULT_FOUND_LOCATION);

		    		if(GpsLokalizacjaActivity.this.zapis) {
		    			GpsDatabaseHelper kdbh = new GpsDatabaseHelper(GpsLokalizacjaActivity.this, true);
		    			try {
			    			// release runs in finally, so the helper is freed even if the insert
			    			// throws.
			    			kdbh.insertLokalizacjaGPS(idKli, idMio, location);
		    			} finally {
		    				kdbh.release();
		    			}
		    		}

		    		if(adres) {
		    			final Geocoder geoc = new Geocoder(GpsLokalizacjaActivity.this);
		    			try {
							final List<Address> ll = geoc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							if(ll != null && !ll.isEmpty()) {
								Address ad = ll.get(0);
								Intent it = new Intent();
								it.putExtra("adres", ad);
								it.putExtra("location", location);
								// This replaces the plain RESULT_FOUND_LOCATION with one carrying
								// Address and Location extras; if there is no address or an
								// IOException, the result stays without data.
								setResult(RESULT_FOUND_LOCATION, it);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
		    		}
		    		
		    		// The toast is posted to the UI thread, whatever thread runs this callback.
		    		runOnUiThread(new Runnable() {
		    			@Override
		    			public void run() {
		    				Toast.makeText(GpsLokalizacjaActivity.this, "Pobrano pozycj\u0119: "+location.getLatitude()+" "+location.getLongitude(), Toast.LENGTH_SHORT).show();
		    			}
		    		});
		    	} else
		    		setResult(RESULT_NO_LOCATION);
		    	// Reached both for a fix and for a null location, after the result has been set.
		    	finish();
		    }
		});
		// If getLocation returns false, the activity ends at once with no location.
		if(!test) {
			setResult(RESULT_NO_LOCATION);
			finish();			
		}
	}

}
