/*
 * Delivers a location to a caller through the LocationResult callback. getLocation registers
 * listeners on the enabled GPS and network providers and schedules GetLastLocation after the
 * timeout. Both listeners forward only fixes younger than two minutes, and the GPS listener stops
 * everything after its fifth fix. Otherwise the timer task removes the listeners and reports the
 * freshest last-known position, or null. The manager, timer, callback and provider flags are
 * instance state shared by all of these, and close releases them.
 */
package pl.veltanex.mobile.tools.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;

public class MyLocation {

	private Timer timer;
	private LocationManager lm;
	private LocationResult locationResult;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	private boolean gpsAllowed = false;
	/**
	 * Delay in milliseconds before GetLastLocation runs; with the default 0 it runs almost at
	 * once, so the listeners are removed quickly and the result comes from last-known positions.
	 */
	private int timeout=0;

	public MyLocation(){		
	}
	
	public MyLocation(int timeout){		
		this.timeout=timeout;
	}
	
	/**
	 * getLocation overwrites this from the manager, so the value set here survives only if that
	 * query throws.
	 */
	public void setNetworkEnabled(boolean networkEnabled) {
		this.networkEnabled = networkEnabled;
	}

	public boolean getLocation(final Context context,
			final LocationResult result) {
		try {
			DatabaseHelper dbh = DatabaseHelper.getInstance(context);
			// GPS is used only when the database allows it; if this read fails, gpsAllowed keeps
			// its previous value, which is false on first use.
			gpsAllowed = Params.czyLokalizacjaGPS(dbh.getDB());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// I use LocationResult callback class to pass location value from
			// MyLocation to user code.
			this.locationResult = result;
			if (lm == null)
				lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);

			if (context != null && result != null && lm != null) {
				// exceptions will be thrown if provider is not permitted.
				try {
					gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
							&& gpsAllowed;
				} catch (Exception ex) {
				}
				try {
					networkEnabled = lm
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception ex) {
				}

				// Without a Looper argument, updates arrive on the calling thread's looper, so
				// getLocation needs a looper thread; otherwise the exception is swallowed and
				// false is returned.
				if (gpsEnabled)
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
							locationListenerGps);
				if (networkEnabled)
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
							locationListenerNetwork);

				timer = new Timer();
				timer.schedule(new GetLastLocation(), timeout);
				// True when at least one provider is listening; the timer is scheduled either way,
				// so the callback still gets a final report.
				return gpsEnabled || networkEnabled;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private final LocationListener locationListenerGps = new LocationListener() {
		// The count lives in a listener held in a field, so it carries over between getLocation
		// calls on the same instance; after five fixes, every later fix counts as the last.
		private int gpsFixCount = 0;

		public void onLocationChanged(Location location) {
			try {
				// Stale fixes also advance the counter. With 1000*60*2 = 120000 ms, a fix stamped
				// 90 s ago is forwarded and one stamped 150 s ago is dropped.
				boolean lastfix = ++gpsFixCount >= 5;

				// Jesli wykryta lokalizacja nie jest starsza niz 2 minuty to
				// zwracamy
				if (location.getTime() > (System.currentTimeMillis() - 1000 * 60 * 2)) {

					locationResult.updateLocation(location, lastfix);
				}
				// Cancelling the timer stops GetLastLocation from sending a second final report.
				if (lastfix) {
					timer.cancel();
					lm.removeUpdates(this);
					lm.removeUpdates(locationListenerNetwork);
				}
			} catch (Exception e) {
				Log.e("LOC", "?", e);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			try {
				// Jesli wykryta lokalizacja nie jest starsza niz 2 minuty to
				// zwracamy
				if (location.getTime() > (System.currentTimeMillis() - 1000 * 60 * 2)) {
					// Network fixes are never marked final; the final report comes from the GPS
					// listener or the timer task.
					locationResult.updateLocation(location, false);
				}
			} catch (Exception e) {
				Log.e("LOC", "?", e);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Runs on the Timer's own thread, so its report reaches the caller on a different thread from
	 * the listener callbacks.
	 */
	class GetLastLocation extends TimerTask {

		@Override
		public void run() {
			try {
				if (locationListenerGps!=null)
					lm.removeUpdates(locationListenerGps);
				if (locationListenerNetwork!=null)
					lm.removeUpdates(locationListenerNetwork);

				// A fresh GPS position is preferred, and a network one is used only when GPS has
				// none younger than two minutes. Null is reported when neither qualifies, and
				// every report here is marked final.
				Location net_loc = null, gps_loc = null;
				if (gpsEnabled)
					gps_loc = lm
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (networkEnabled)
					net_loc = lm
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				// lokalizacja nie jest starsza niz 2 minuty 
				if (gps_loc != null) {
					Log.i("LOC", "gps-time:" + gps_loc.getTime());
					// Negative for a past fix: a fix taken 30 s ago logs -30000.
					Log.i("LOC","diff-time:"+(gps_loc.getTime()-System.currentTimeMillis()));
					if (gps_loc.getTime() > (System.currentTimeMillis() - 1000 * 60 * 2)
							) {
						locationResult.updateLocation(gps_loc, true);
						return;
					}
				}
				if (net_loc != null) {
					Log.i("LOC", "net-time:" + net_loc.getTime());
					Log.i("LOC","diff-time:"+(net_loc.getTime()-System.currentTimeMillis()));
					if (net_loc.getTime() > (System.currentTimeMillis() - 1000 * 60 * 2)) {
						locationResult.updateLocation(net_loc, true);
						return;
					}
				}

				locationResult.updateLocation(null, true);
			} catch (Exception e) {
				Log.e("LOC", "?", e);
			}
		}
	}

	/**
	 * Each release step has its own guard, so calling this before getLocation, with a null timer
	 * and manager, still clears the rest. Nulling lm makes a later getLocation fetch a fresh
	 * manager.
	 */
	public void close() {
		try {
			timer.cancel();
		} catch (Exception e) {
		}
		try {
			lm.removeUpdates(locationListenerGps);
		} catch (Exception e) {
		}
		try {
			lm.removeUpdates(locationListenerNetwork);
		} catch (Exception e) {

		}
		lm = null;
		locationResult = null;
		timer = null;
	}

	/**
	 * The second argument is true for the fifth and later GPS fixes and for every report from the
	 * timer task, and false otherwise.
	 */
	public static interface LocationResult {
		public void updateLocation(Location location, boolean gps_opt);
	}
}
