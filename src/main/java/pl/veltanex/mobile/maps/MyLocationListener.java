/*
 * Receives platform location updates for KlienciMapaActivity, keeps the last accepted fix and
 * pushes each accepted fix to the map's location overlay. A network fix that comes after a GPS fix
 * is ignored. The map is recentred on the first fix when centerAtFirstFix is set, and on every fix
 * while snapping is on. Exceptions during handling are logged and do not reach the caller.
 */
package pl.veltanex.mobile.maps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import org.mapsforge.core.model.LatLong;

class MyLocationListener implements LocationListener {

    private final KlienciMapaActivity mapViewer;
    private boolean centerAtFirstFix;
    private Location lastLocation;

    MyLocationListener(KlienciMapaActivity mapViewer) {
        this.mapViewer = mapViewer;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // a network fix does not replace a previous GPS fix
            if ((this.lastLocation == null) || (location == null) || !this.lastLocation.getProvider().equals(LocationManager.GPS_PROVIDER) || !location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                this.lastLocation = location;
                LatLong latLong = new LatLong(location.getLatitude(), location.getLongitude());
                this.mapViewer.setMyLocation(latLong, location.getAccuracy());
                if (this.centerAtFirstFix || this.mapViewer.isSnapToLocationEnabled()) {
                    // The flag is cleared after the first centring, so later fixes recentre only
                    // while snapping is enabled.
                    this.centerAtFirstFix = false;
                    this.mapViewer.setCenter(latLong);
                }
            }
        } catch (Exception e) {
            Log.d("MLL", "?", e);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    boolean isCenterAtFirstFix() {
        return this.centerAtFirstFix;
    }

    void setCenterAtFirstFix(boolean centerAtFirstFix) {
        this.centerAtFirstFix = centerAtFirstFix;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
