/*
 * Shows the available promotions in a dialog with two tabs: one for entries whose getRodz() is 0
 * and one for entries whose getRodz() is 1, both built from the same list. A single gesture
 * detector is fed by the dialog and by each tab's list, so a horizontal fling moves to the
 * neighbouring tab. Tapping a promotion closes the dialog and asks the owning activity to open its
 * item list with an id derived from the promotion id.
 */
package pl.veltanex.mobile.gui;

import android.app.Dialog;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.abstractActivities.ZamowienieAbstractActivity;
import pl.veltanex.mobile.db.entities.pr.PrPromo;

public class PromoListDialog extends Dialog {
	private TabHost tabHost;
	private ZamowienieAbstractActivity context;
	private GestureDetector gestureDetector;
	/**
	 * The list is shared by both tab factories, and each factory keeps only the entries of its own
	 * type.
	 */
	private List<PrPromo> lista;


	public PromoListDialog(ZamowienieAbstractActivity context, List<PrPromo> lista) {
		super(context);
		this.context = context;
		this.lista = lista;
		this.setTitle("Dostępne promocje");
        this.setContentView(R.layout.promo_crm_list);
        Button zamknij = (Button) this.findViewById(R.id.btnZamnij);
        zamknij.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        

		tabHost = (TabHost) this.findViewById(R.id.TabHost01);
		tabHost.setup();
		// The dialog's own touch handling and every tab's ListView share this detector, so swipes
		// work over the list too.
		gestureDetector = new GestureDetector(new MyGestureDetector());

		TabHost.TabSpec spec1=tabHost.newTabSpec("tab1");
		spec1.setIndicator("CRM");
		// The number given to the factory is the getRodz() value that this tab shows.
		spec1.setContent(new MyTabContentFactory(0));
		tabHost.addTab(spec1);

		TabHost.TabSpec spec3=tabHost.newTabSpec("tab2");
		spec3.setIndicator("PAK");
		spec3.setContent(new MyTabContentFactory(1));
		tabHost.addTab(spec3);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the dialog outside the lists go only to the gesture detector. Anything it
		// does not consume is reported as unhandled.
		if (gestureDetector.onTouchEvent(event))
			return true;
		else
			return false;
	}

	/**
	 * The thresholds are compared with raw MotionEvent coordinate differences and fling velocity.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A vertical drift of more than 250 means the gesture is not a horizontal swipe.
				// For example, e1.x=400 and e2.x=250 give a distance of 150, which is more than
				// 120, so with enough speed the fling opens the next tab.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.i("figner", "<----");
					int currTab = tabHost.getCurrentTab();
					tabHost.setCurrentTab(currTab + 1);
					return true;
					
				}else  if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.i("finger", "---->");
					int currTab = tabHost.getCurrentTab();
					tabHost.setCurrentTab(currTab - 1);
					return true;
				}
			} catch (Exception e) {
				// Any exception while reading the events is logged, and the fling is treated as
				// not handled.
				Log.e("wtf",e.toString());
			}
			return false;
		}
	}
	
	class MyTabContentFactory implements TabHost.TabContentFactory {
	    /**
	     * items and promo are filled in step, so a row position in the adapter indexes the
	     * matching PrPromo.
	     */
	    private final List<String> items = new ArrayList<String>();
	    private final List<PrPromo> promo = new ArrayList<PrPromo>();
	    
	    private int promoType=0;
	    
	    public MyTabContentFactory(int rodz){
	    	this.promoType=rodz;
	    }

		@Override
		public View createTabContent(String tag) {
			// The anonymous ListView gives touches to the gesture detector first and falls back to
			// normal list handling, so scrolling and clicks still work.
			View v = new ListView(context){
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					if (gestureDetector.onTouchEvent(event))
						return true;
					else
						return super.onTouchEvent(event);
				}
			};
			
			PrPromo [] plist = lista.toArray(new PrPromo[0]);
			for (int i = 0; i < plist.length; i++) {
				if(plist[i].getRodz()==this.promoType){
					promo.add(plist[i]);
					// The title and description are wrapped in newlines to give each row blank
					// padding above and below.
					items.add("\n"+plist[i].getTytul()+"\n"+plist[i].getOpis()+"\n");
				}
			}
			
			
			ListView window = (ListView) v;
			window.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1, items));
			window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,	int position, long rowId) {
					// The dialog is closed before the activity opens the list. An id of 7 gives
					// 7*-1-100 = -107, so any id of 0 or more maps to -100 or lower.
					dismiss();
					// negative ids identify promotions in the item list
					context.openListaPoz(promo.get(position).getId()*-1-100);
				}
			});
			// When this tab has no promotions, a plain text label replaces the list as the tab
			// content.
			if(items.size()==0){
				TextView noLine = new TextView(context);
				noLine.setText("Brak promocji ... ");
				noLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1));
				v = noLine;
			}
			
			return v;
		}
	}

}
