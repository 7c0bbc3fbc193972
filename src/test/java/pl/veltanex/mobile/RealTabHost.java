package pl.veltanex.mobile;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's ShadowTabHost keeps the tabs in a list, never puts their content views in the
 * window and looks for the tab bar in the activity (so tabs made before the view is attached, or
 * badged, can't work); with these shadows TabHost and its TabSpec run their own code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
