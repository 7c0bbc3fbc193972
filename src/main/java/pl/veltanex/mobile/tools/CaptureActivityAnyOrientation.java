/*
 * Extends the barcode-scanning CaptureActivity so that, once the base class has built its view,
 * the scanner view gets new camera settings with continuous focus and exposure enabled.
 */
package pl.veltanex.mobile.tools;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import pl.veltanex.mobile.R;

public class CaptureActivityAnyOrientation extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come after super.onCreate, which sets the layout holding this view.
        DecoratedBarcodeView barcode = findViewById(R.id.zxing_barcode_scanner);
        CameraSettings s = new CameraSettings();
        s.setContinuousFocusEnabled(true);
        s.setExposureEnabled(true);
        barcode.setCameraSettings(s);
    }
}
