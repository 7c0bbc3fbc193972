/*
 * Product list used to preview prices without adding anything to an order. A menu chooses the
 * payment mode: T, G or P. The mode is stored both as a letter in tgp and as an index in
 * checkedTgp, and the index restores the checkmarks whenever the menu is rebuilt. Tapping a
 * product checks that the client may buy it, then opens AddPozycjaDialog in preview-only mode with
 * the current letter and today's date. Any exception is shown in a dialog.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.Date;

import pl.veltanex.mobile.abstractActivities.TowaryListActivity;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.gui.AddPozycjaDialog;
import pl.veltanex.mobile.tools.FormatUtil;

public class TowaryCenyActivity extends TowaryListActivity {

	private MenuItem menuT;
	private MenuItem menuG;
	private MenuItem menuP;
	
	/**
	 * Must stay in step with tgp: 0 is "T", 1 is "G", 2 is "P". Both start on the first option.
	 */
	private int checkedTgp = 0;
	private String tgp = "T";
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
	}
	
	
	@Override
	public boolean isTylkoDostepneTowary() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (!TowarSelectHelper.isTowarDedykOk(dbh.getDB(), magazyn, id, idKli)) {
				Toast.makeText(this, Html.fromHtml("To jest towar dedykowany dla wybranych klientów.<br/><big>Ten klient nie może go kupić.</big>"), Toast.LENGTH_LONG).show();
				return;
			}

			// Today's date, converted to an int by FormatUtil, is passed to the dialog, so the
			// previewed price is computed for the current day.
			int dataInt = FormatUtil.dateToInt(new Date());

			AddPozycjaDialog apd = new AddPozycjaDialog(this, id, idKli, idMio, magazyn, tgp, dataInt, 1, 0.0d, idListing, null, null, null, null);
			apd.setPreviewOnly();
			Dialog dlg = apd.getDialog();
			Log.d("AddPozycjaDialog", "Czas: " + System.currentTimeMillis());
			dlg.show();

		} catch (Exception e) {
			AlertDialog.Builder bld = new AlertDialog.Builder(TowaryCenyActivity.this);
			// Not cancelable, so the error stays until "Zamknij" is pressed.
			bld.setMessage("Problem: " + e.getMessage()).setTitle("Błąd ustalania ceny").setCancelable(false).setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dlg = bld.create();
			dlg.show();
		}
	}

	@Override
	public String getAdditionalFilter() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuT = menu.add("Termin");
		menuG = menu.add("Gotówka");
		menuP = menu.add("Paragon");

		menuT.setCheckable(true);
		menuG.setCheckable(true);
		menuP.setCheckable(true);

		menuT.setChecked(checkedTgp == 0);
		menuG.setChecked(checkedTgp == 1);
		menuP.setChecked(checkedTgp == 2);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An item whose title matches none of the three, such as one from the base class, leaves
		// the mode unchanged. The checkmarks are still reapplied from checkedTgp.
		if ("Termin".equals(item.getTitle())) {
			tgp = "T";
			checkedTgp = 0;
		} else if ("Gotówka".equals(item.getTitle())) {
			tgp = "G";
			checkedTgp = 1;
		} else if ("Paragon".equals(item.getTitle())) {
			tgp = "P";
			checkedTgp = 2;
		}

		menuT.setChecked(checkedTgp == 0);
		menuG.setChecked(checkedTgp == 1);
		menuP.setChecked(checkedTgp == 2);

		return super.onOptionsItemSelected(item);
	}

}
