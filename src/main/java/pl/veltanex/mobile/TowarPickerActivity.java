/*
 * Product list used to pick one product for a client. It hides the filter panel and adds a menu
 * that switches between all products and monitored products only, with monitored only as the
 * default. The choice is turned into an extra SQL condition through getAdditionalFilter, and
 * refreshList reloads the list. Tapping a product first checks that the client may buy it, then
 * returns its id as "id_tow" with RESULT_OK.
 */
package pl.veltanex.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import pl.veltanex.mobile.abstractActivities.TowaryListActivity;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;

public class TowarPickerActivity extends TowaryListActivity {

	private Toast toast;

	private MenuItem menuWszystkie;
	private MenuItem menuMonitoring;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout underFilter = (LinearLayout) findViewById(R.id.towary_id_underFilter);
		underFilter.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The two items are told apart later by their titles, so these strings must match the ones
		// compared in onOptionsItemSelected.
		menuMonitoring = menu.add("Tylko monitorowane");
		menuWszystkie = menu.add("Wszystkie");
		
		menuWszystkie.setCheckable(true);
		menuMonitoring.setCheckable(true);
		
		menuWszystkie.setChecked(false);
		menuMonitoring.setChecked(true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item whose title is not "Wszystkie" switches back to monitored only, including items
		// the base class adds to the menu.
		if ("Wszystkie".equals(item.getTitle())) {
			menuWszystkie.setChecked(true);
			menuMonitoring.setChecked(false);
		} else {
			menuWszystkie.setChecked(false);
			menuMonitoring.setChecked(true);
		}
		refreshList();
		
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Products reserved for particular clients are rejected here with a toast, and the picker
		// stays open.
		if (!TowarSelectHelper.isTowarDedykOk(dbh.getDB(), magazyn, id, idKli)) {
			Toast.makeText(this, Html.fromHtml("To jest towar dedykowany dla wybranych klientów.<br/><big>Ten klient nie może go kupić.</big>"), Toast.LENGTH_LONG).show();
			return;
		}

		Intent data = new Intent();
		data.putExtra("id_tow", id);

		setResult(RESULT_OK, data);
		finish();
	}

	
	@Override
	public boolean isTylkoDostepneTowary() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reuses a single Toast. Cancelling it before showing new text replaces the message on screen
	 * instead of queueing another.
	 */
	private void showToast(String msg) {
		if (toast != null) {
			toast.cancel();
			toast.setText(msg);
		} else {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		}
		toast.show();
	}

	@Override
	protected void onPostTowarListLoad() {
		// jeżeli nic nie zostało zaladowane i lista ograniczona do tylko dostepnych w ilościach >0
		if (getTowarAdapterCount() == 0 && isTylkoDostepneTowary()) {
			showToast("Uwaga! Włączony jest filtr \"tylko dostępne\"");
		}
		
		super.onPostTowarListLoad();
	}

	@Override
	public String getAdditionalFilter() {
		// The fragment begins with "and" so it can be added after existing conditions. It limits
		// rows to those whose t.to_kontrce is 'Y'. A null return adds no condition.
		if  (menuMonitoring.isChecked()) {
			return " and t.to_kontrce='Y' ";
		} else {
			return null;
		}
			
	}
	
	
}
