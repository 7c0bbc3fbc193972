/*
 * Shows clients and their delivery points as markers on a downloaded tile map, and lets the user
 * pick one to start an order, open client info or return the client's name to the caller.
 * configureMapView builds the map, adds the tile layer and loads markers from the "klient" and
 * "kliento" tables on a worker thread, then adds them on the main thread. Tapping a marker opens a
 * summary dialog, and its confirm button leads to the action menu in pointSelected.
 * MyLocationListener receives location fixes and calls back setMyLocation and setCenter, while the
 * showMyLocation and snapToLocation flags control recentering and are saved when the activity is
 * recreated.
 */
package pl.veltanex.mobile.maps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidBitmap;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.layers.MyLocationOverlay;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.FileSystemTileCache;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;

import pl.veltanex.mobile.KlientInfoActivity;
import pl.veltanex.mobile.R;
import pl.veltanex.mobile.ZamowienieActivity;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.tools.PreferencesHelper;

public class KlienciMapaActivity extends AppCompatActivity {
    /**
     * Request code for the order screen; onActivityResult matches it to recognise a saved order
     * coming back.
     */
    private static final int ZAM_REQUEST_CODE = 734258 ;

    /**
     * Marker that carries the Klient or Kliento it was built for, so a tap handler can read its
     * record back with getTag().
     */
    class TaggedMarker<T> extends Marker {
        private T tag;

        public TaggedMarker(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
            super(latLong, bitmap, horizontalOffset, verticalOffset);
        }

        public T getTag() {
            return tag;
        }

        public void setTag(T tag) {
            this.tag = tag;
        }
    }

    private static final String BUNDLE_CENTER_AT_FIRST_FIX = "centerAtFirstFix";
    private static final String BUNDLE_SHOW_MY_LOCATION = "showMyLocation";
    private static final String BUNDLE_SNAP_TO_LOCATION = "snapToLocation";
    /**
     * Single shared database helper; the worker thread in configureMapView and the marker builders
     * query through it.
     */
    private final DatabaseHelper dbh  = DatabaseHelper.getInstance(this);
    private MyLocationListener myLocationListener;
    private LocationManager locationManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Starts true, so disableShowMyLocation has updates to remove even if no saved state switched
     * them on.
     */
    private boolean showMyLocation = true;
    private boolean snapToLocation;
    private Toast toast;
    private MapView mapView;
    private ToggleButton snapToLocationView;
    private TileDownloadLayer dlLayer;
    private Layers layers;
    private Marker myLocMarker;
    private MyLocationOverlay myLocationOverlay;
    private AndroidBitmap bitmap;
    private String magazyn;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Must run before any use of mapView, dlLayer or layers, because it sets the content view and
     * creates all three; onCreate calls it first for that reason.
     */
    private void configureMapView() {
        AndroidGraphicFactory.createInstance(this.getApplication());

        setContentView(R.layout.klienci_mapa);
        this.mapView = (MapView) findViewById(R.id.mapView);

        this.snapToLocationView = (ToggleButton) findViewById(R.id.snapToLocationView);
        // The button flips the snap mode; enable/disable keep the button's checked state and the
        // flag in step.
        this.snapToLocationView.setOnClickListener(view -> {
            if (isSnapToLocationEnabled()) {
                disableSnapToLocation();
            } else {
                enableSnapToLocation();
            }
        });
        // Zoom is held to 5–17, inside the 0–18 range PsiTileSource declares, and the view opens
        // at level 7 on a fixed centre.
        this.mapView.setZoomLevelMin((byte)5);
        this.mapView.setZoomLevelMax((byte)17);
        this.mapView.setZoomLevel((byte)7);
        this.mapView.setCenter(new LatLong(52.699, 19.48036));


        // Tiles are cached on disk in the app cache directory, up to 10000 of them, so revisited
        // areas need no new download.
        FileSystemTileCache cache = new FileSystemTileCache(10000, getCacheDir(), AndroidGraphicFactory.INSTANCE, true);

        // Tiles are fetched from PsiTileSource for the current map position; onPause and onResume
        // pause and resume this layer's downloads.
        dlLayer = new TileDownloadLayer(cache, mapView.getModel().mapViewPosition, PsiTileSource.INSTANCE, AndroidGraphicFactory.INSTANCE);

        layers = mapView.getLayerManager().getLayers();
        layers.add(dlLayer);

        myLocationListener = new MyLocationListener(this);

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());



        // Markers are built off the main thread and added to the map on the main thread
        executor.execute(() -> {
            // The marker bitmap has to be decoded before either processCursor method runs, because
            // every marker is built with it and offset by its height.
            bitmap = new AndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker));
            List<TaggedMarker> markers = new ArrayList<>();
            // Column order matters: the builders read index 0 as the "lat;lon" text and index 1 as
            // the row id.
            Cursor cursor = dbh.getDB().query("klient", new String[]{"lokalizacja", "_id"}, null, null, null, null, null);
                    processCursorKlient(markers, cursor);
            cursor.close();

            cursor = dbh.getDB().query("kliento", new String[]{"lokalizacja", "id_mio"}, null, null, null, null, null);
            processCursorKliento(markers, cursor);
            cursor.close();

            // Layers are changed only on the main thread; the list is finished before it is
            // posted, so the map never sees a partly built set.
            handler.post(() -> {
                for(Marker marker: markers){
                    layers.add(marker);
                };
            });
        });



    }

    /**
     * The point of a location stored as "lat;lon", or null for a null value, one of 6 characters
     * or fewer, or one that cannot be parsed so.
     */
    private static LatLong polozenie(String lok) {
        // A value of 6 characters or fewer is treated as empty; for example "1;2" gives null,
        // while "52.2;21.0" gives LatLong(52.2, 21.0).
        if(lok == null || lok.length() <= 6) return null;

        String[] latlon = lok.split(";");
        try {
            // Text without a ';' yields a one-element array, so latlon[1] throws
            // ArrayIndexOutOfBoundsException, which is caught below along with non-numeric parts.
            return new LatLong(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Builds one Klient marker for each row whose location reads "lat;lon". Null values and values
     * of 6 characters or fewer are skipped. Values that cannot be parsed as "lat;lon" are skipped
     * too.
     */
    private void processCursorKlient(List<TaggedMarker> markers, Cursor cursor) {
        while (cursor.moveToNext()) {

            LatLong polozenie = polozenie(cursor.getString(0));
            if (polozenie == null) continue;
            // One extra query per row loads the full client by the _id from column 1.
            Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), cursor.getLong(1));

            // A marker bitmap is drawn centred on its point; shifting it up by half its height
            // puts the bitmap's lower edge on the client's location.
            TaggedMarker<Klient> marker = new TaggedMarker<Klient>(polozenie, bitmap, 0, -bitmap.getHeight() / 2) {

                @Override
                public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {

                    // contains checks that the tap fell on this marker's bitmap; returning true
                    // consumes the tap so no other layer handles it, and false lets it pass on.
                    if (contains(layerXY, tapXY)) {
                        System.out.println("TAP! " + tapLatLong);
                        markerDialog(getTag());
                        return true;
                    }
                    return false;
                }
            };

            marker.setTag(klient);

            markers.add(marker);
        }
    }

    /**
     * Builds one marker per delivery point, skipping locations by the same rules as polozenie;
     * each tag is the point with its parent client attached.
     */
    private void processCursorKliento(List<TaggedMarker> markers, Cursor cursor) {
        while (cursor.moveToNext()) {

            LatLong polozenie = polozenie(cursor.getString(0));
            if (polozenie == null) continue;
            Kliento klientoIdMio = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), cursor.getLong(1));
            // The parent client is attached here because markerDialog and pointSelected read name,
            // NIP and id through getKlient().
            klientoIdMio.setKlient(KlientSelectHelper.getKlient(dbh.getDB(), klientoIdMio.getIdKli()));

            TaggedMarker<Kliento> marker = new TaggedMarker<Kliento>(polozenie, bitmap, 0, -bitmap.getHeight() / 2) {

                @Override
                public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {

                    if (contains(layerXY, tapXY)) {
                        System.out.println("TAP! " + tapLatLong);
                        markerDialog(getTag());
                        return true;
                    }
                    return false;
                }
            };

            marker.setTag(klientoIdMio);

            markers.add(marker);
        }
    }

    /**
     * Chooses the dialog by the tag's runtime type; a tag that is neither Klient nor Kliento shows
     * nothing.
     */
    private void markerDialog(Object tag) {
        if (tag instanceof Klient) {
            final Klient k = (Klient) tag;
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(null);
            alert.setMessage("Klient: " + k.getNazwisko() + "\n"
                    + "NIP: " + k.getNip() + "\n"
                    + "Adres: " + k.getUlica() + ", " + k.getPna() + " " + k.getMiasto()
            );
            alert.setPositiveButton("Wybierz", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int m_which) {
                    // A plain client is passed with no point, so pointSelected sends only id_kli.
                    pointSelected(k, null);
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("Anuluj", null);
            alert.show();

        } else if (tag instanceof Kliento) {
            final Kliento ko = (Kliento) tag;
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(null);
            alert.setMessage("Klient: " + ko.getKlient().getNazwisko() + "\n"
                    + "NIP: " + ko.getKlient().getNip() + "\n"
                    + "Punkt: " + ko.getNazwisko() + "\n"
                    + "Adres: " + ko.getUlica() + ", " + ko.getPna() + " " + ko.getMiasto()
            );
            alert.setPositiveButton("Wybierz", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int m_which) {
                    // For a delivery point both the parent client and the point are passed, so the
                    // order and info screens also get id_mio.
                    pointSelected(ko.getKlient(), ko);
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("Anuluj", null);
            alert.show();
        }
    }

    /**
     * The flag is set before listening starts, so the first fix that arrives already sees it.
     */
    private void enableShowMyLocation(boolean centerAtFirstFix) {
        this.myLocationListener.setCenterAtFirstFix(centerAtFirstFix);
        // Each provider is registered only if its permission is granted; with zero time and
        // distance limits every update is delivered, and errors from the location manager are
        // ignored.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.myLocationListener);
            } catch (Exception e) {
            }
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.myLocationListener);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureMapView();

        // The warehouse code is forwarded to the order and info screens in pointSelected.
        magazyn = getIntent().getStringExtra("magazyn");

        if (magazyn == null) {
            // finish() only schedules the close, so the setup below still runs and the lifecycle
            // methods still find locationManager and wakeLock set.
            finish();
        }


        // create a location manager
        this.locationManager = ((LocationManager) getSystemService(LOCATION_SERVICE));
        this.myLocationListener = new MyLocationListener(this);
        // create a wake lock
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A screen-dim lock keeps the screen on while the map is visible; onResume acquires it and
        // onPause releases it.
        this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "jfm:AMV");

        // Restores location and snap settings saved by onSaveInstanceState after the activity was
        // recreated.
        if ((savedInstanceState != null) && savedInstanceState.getBoolean(BUNDLE_SHOW_MY_LOCATION)) {
            enableShowMyLocation(savedInstanceState.getBoolean(BUNDLE_CENTER_AT_FIRST_FIX));
            if (savedInstanceState.getBoolean(BUNDLE_SNAP_TO_LOCATION)) {
                enableSnapToLocation();
            }
        }
        enableShowMyLocation(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops location updates so the listener is no longer called on a destroyed activity.
        disableShowMyLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.dlLayer.onPause();
        // The isHeld checks keep acquire and release paired, even when pause and resume run more
        // than once.
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
            Log.i("WL", "release");
        }
        // cancel any pending toasts
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }
    }

    @Override
    protected void onResume() {
        this.dlLayer.onResume();
        if (!this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
            Log.i("WL", "acquire");
        }
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The order screen's saved result is passed up and the map closed only when the
        // "ekr_gl_po_zam" preference is on; any other result goes to the default handling.
        if (Boolean.valueOf(PreferencesHelper.getPreference(this,"ekr_gl_po_zam", false)) && requestCode==ZAM_REQUEST_CODE && resultCode == ZamowienieActivity.RESULT_ZAPISANO) {
            setResult(ZamowienieActivity.RESULT_ZAPISANO);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are read back in onCreate when savedInstanceState is not null.
        outState.putBoolean(BUNDLE_SHOW_MY_LOCATION, isShowMyLocationEnabled());
        outState.putBoolean(BUNDLE_CENTER_AT_FIRST_FIX, this.myLocationListener.isCenterAtFirstFix());
        outState.putBoolean(BUNDLE_SNAP_TO_LOCATION, this.snapToLocation);
    }

    void disableShowMyLocation() {
        // The flag makes repeated calls no-ops; snapping is turned off too, since it needs
        // location fixes to act on.
        if (this.showMyLocation) {
            this.locationManager.removeUpdates(this.myLocationListener);
            this.showMyLocation = false;
            disableSnapToLocation();
        }
    }

    void disableSnapToLocation() {
        if (this.snapToLocation) {
            this.snapToLocationView.setChecked(false);
            this.snapToLocation = false;
        }
    }

    void enableSnapToLocation() {
        // On switching on, the map jumps to the last accepted fix if there is one; later fixes are
        // followed by MyLocationListener while the flag stays set.
        if (!this.snapToLocation) {
            this.snapToLocationView.setChecked(true);
            this.snapToLocation = true;

            Location location = this.myLocationListener.getLastLocation();
            if (location != null) {
                setCenter(new LatLong(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    boolean isShowMyLocationEnabled() {
        return this.showMyLocation;
    }

    boolean isSnapToLocationEnabled() {
        return this.snapToLocation;
    }


    /**
     * Action menu for a chosen marker; k is always the client, and ko is the delivery point or
     * null.
     */
    private void pointSelected(final Klient k, final Kliento ko){
        CharSequence[] choiceList = {
                "Wprowadź zamówienie",
                "Pokaż informacje",
                "Na liście..."
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Co robimy ?");
        builder.setItems(choiceList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Items map by index: 0 opens a new order and waits for its result, 1 opens client
                // info, and 2 returns the client's surname to the caller with RESULT_OK and closes
                // the map.
                switch (item) {
                    case 0:
                        Intent intent1 = new Intent();
                        intent1.setClass(KlienciMapaActivity.this, ZamowienieActivity.class);
                        intent1.putExtra("magazyn", magazyn);
                        intent1.putExtra("id_kli", k.getIdKli());
                        if(ko != null){
                            intent1.putExtra("id_mio", ko.getIdMio());
                        }
                        // The result comes back through onActivityResult under ZAM_REQUEST_CODE.
                        startActivityForResult(intent1,ZAM_REQUEST_CODE);
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(KlienciMapaActivity.this, KlientInfoActivity.class);
                        intent.putExtra("magazyn", magazyn);
                        intent.putExtra("id_kli", k.getIdKli());
                        if(ko != null){
                            intent.putExtra("id_mio", ko.getIdMio());
                        }
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intentResp = new Intent();

                        intentResp.putExtra("kli_nazwisko", k.getNazwisko());
                        setResult(RESULT_OK, intentResp);
                        finish();
                    default:
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    void showToast(String text) {
        // One Toast is reused; cancelling the shown one before changing its text replaces the
        // message instead of queuing another.
        if (this.toast == null) {
            this.toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        } else {
            this.toast.cancel();
            this.toast.setText(text);
        }
        this.toast.show();
    }

    /**
     * Called by MyLocationListener for each accepted fix.
     */
    public void setMyLocation(LatLong latLong, float accuracy) {
        // On the first call the overlay is only built around a marker placed at latLong and added
        // to the map; the accuracy value is applied from the next call on.
        if (this.myLocMarker == null) {
            Paint paintFill = AndroidGraphicFactory.INSTANCE.createPaint();
            paintFill.setColor(Color.GREEN);
            paintFill.setStrokeWidth(12);
            paintFill.setStyle(Style.FILL);
            AndroidBitmap drawable = new AndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_location));
            this.myLocMarker = new Marker(latLong, drawable, 0, 0);
            // Accuracy circle with a translucent blue fill (alpha 48) and a stronger blue 2-pixel
            // outline (alpha 160); its centre and radius are set later through setPosition.
            Circle circle = new Circle(null, 0, getPaint(AndroidGraphicFactory.INSTANCE.createColor(48, 0, 0, 255), 0, Style.FILL), getPaint(AndroidGraphicFactory.INSTANCE.createColor(160, 0, 0, 255), 2, Style.STROKE));
            this.myLocationOverlay = new MyLocationOverlay(this.myLocMarker, circle);
            this.layers.add(this.myLocationOverlay);
            return;
        }
        MyLocationOverlay myLocationOverlay = this.myLocationOverlay;
        double d = latLong.getLatitude();
        // setPosition moves both the marker and the accuracy circle, using accuracy as the
        // circle's radius.
        myLocationOverlay.setPosition(d, latLong.getLongitude(), accuracy);
    }

    /**
     * Builds a paint with the given colour, stroke width and style.
     */
    private static Paint getPaint(int color, int strokeWidth, Style style) {
        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setColor(color);
        paint.setStrokeWidth((float) strokeWidth);
        paint.setStyle(style);
        return paint;
    }

    public void setCenter(LatLong latLong) {
        this.mapView.setCenter(latLong);
    }

}
