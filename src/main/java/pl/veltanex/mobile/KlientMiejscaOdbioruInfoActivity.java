/*
 * When it runs inside a KlientInfoActivity parent, hands that parent's gesture listener to the
 * list so the list's touches reach it; onItemClick is empty, so tapping a row does nothing.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import pl.veltanex.mobile.abstractActivities.KlientMiejscaOdbioruActivity;

public class KlientMiejscaOdbioruInfoActivity extends
		KlientMiejscaOdbioruActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Activity parentActivity = getParent();
		if (parentActivity != null && parentActivity instanceof KlientInfoActivity)
		{

			View.OnTouchListener touchListener = ((KlientInfoActivity)parentActivity).getGestureListener();
			getListView().setOnTouchListener(touchListener);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
	}

}
