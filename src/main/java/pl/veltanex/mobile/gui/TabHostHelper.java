package pl.veltanex.mobile.gui;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

public class TabHostHelper {

	public static void styleTab(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // getChildTabViewAt(i) is the view for the tab label
            View v = tabHost.getTabWidget().getChildTabViewAt(i);
            v.setPadding(2, 2, 2, 2);
            // Each tab view is expected to contain a TextView with the id android.R.id.title, as
            // the default indicator layout does.
            TextView textview =(TextView)(v.findViewById(android.R.id.title));
            textview.setSingleLine();
            textview.setTextSize(14);
        }
	}
}
