/*
 * Subclass of KlientMiejscaOdbioruFragment whose onListItemClick is empty, so tapping a list row
 * does nothing; onCreate only calls the superclass.
 */
package pl.veltanex.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import pl.veltanex.mobile.abstractActivities.KlientMiejscaOdbioruFragment;

public class KlientMiejscaOdbioruInfoFragment extends
		KlientMiejscaOdbioruFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

}
