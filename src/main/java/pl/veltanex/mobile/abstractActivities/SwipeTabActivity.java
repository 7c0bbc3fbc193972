/*
 * Turns horizontal flings into tab changes on the activity's TabHost. onCreate looks up the view
 * with android.R.id.tabhost and calls setup, so the content view must already hold that view when
 * this onCreate runs; otherwise setup is called on null. onCreate then builds a GestureDetector
 * around MyGestureDetector, which captures that host. Touches reach the detector through
 * onTouchEvent, or through gestureListener, which subclasses can attach to their own views;
 * onDestroy drops both.
 */
package pl.veltanex.mobile.abstractActivities;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity umożliwiająca przesuwanie "palcem" pomiędzy TAB-ami (zakładkami). Implementuje detektor gestów.
 *
 */
@SuppressWarnings("deprecation")
public abstract class SwipeTabActivity
		extends AppCompatActivity {
	/**
	 * Set once in onCreate; MyGestureDetector copies this reference when it is constructed.
	 */
	private TabHost mTabHost;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// tworzenie tabhosta
		mTabHost = (TabHost)findViewById( android.R.id.tabhost );
		mTabHost.setup();


		// create gesture detector
		gestureDetector = new GestureDetector( new MyGestureDetector() );
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch( View v, MotionEvent event ) {
				// Touches that arrive after onDestroy has cleared the detector are reported as not
				// handled.
				if (gestureDetector == null) return false;
				return gestureDetector.onTouchEvent( event );
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gestureDetector = null;
		gestureListener = null;
	}

	private TabHost getTabHost() {
		return mTabHost;
	}

	/**
	 * A fling counts only if vertical drift is at most 250 px, horizontal travel exceeds 120 px
	 * and horizontal speed exceeds 200 px/s. Example: from x=400,y=100 to x=250,y=130 gives drift
	 * 30 and travel 150 right-to-left, so the next tab is selected.
	 */
	class MyGestureDetector
			extends GestureDetector.SimpleOnGestureListener {
		TabHost tabHost;

		MyGestureDetector() {
			this.tabHost = getTabHost();
		}

		@Override
		public boolean onFling( MotionEvent e1,
				MotionEvent e2, float velocityX, float velocityY ) {
			try {
				if ( Math.abs( e1.getY() - e2.getY() ) > SWIPE_MAX_OFF_PATH ) {
					return false;
				}
				// right to left swipe
				if ( e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY ) {
					Log.i( "figner", "<----" );
					tabHost.setCurrentTab( SwipeTabActivity.this.getTabHost().getCurrentTab() + 1 );
					return true;
				}
				// left to right swipe
				else if ( e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY ) {
					Log.i( "finger", "---->" );
					tabHost.setCurrentTab( SwipeTabActivity.this.getTabHost().getCurrentTab() - 1 );
					return true;
				}
			} catch ( Exception e ) {
				Log.e( "wtf", e.toString() );
			}
			return false;
		}
	}

	private GestureDetector gestureDetector;
	protected View.OnTouchListener gestureListener;
	/**
	 * Distances are in pixels and the velocity is in pixels per second, the units GestureDetector
	 * passes to onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	public boolean onTouchEvent( MotionEvent me ) {
		if ( gestureDetector.onTouchEvent( me ) ) return true;
		return false;
	}
}
