/*
 * Shows a non-cancelable dialog listing promotion discounts as a table of group, producer and
 * remaining amount, with one row per AkProd entry. The refresh button closes the dialog and runs a
 * SyncTask keyed by the device UUID. Once the sync succeeds, it reads the list for the same idMio
 * back from the database and opens a fresh dialog with refresh hidden, so each chain allows only
 * one refresh. The constructor only creates the dialog, so callers must call getDialog().show()
 * themselves.
 */
package pl.veltanex.mobile.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.AkProd;
import pl.veltanex.mobile.db.helpers.AkProdSelectHelper;
import pl.veltanex.mobile.tasks.SyncTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormatUtil;

public class AkProdDialog implements OnClickListener {

	private AlertDialog akProdDialog;
	
	private Activity ctx;
	
	private TableLayout tab;
	
	private Button btnOdswiez;
	
	private Button btnZamknij;
	
	/**
	 * Kept so that a refresh can reload the entries for the same key after the sync.
	 */
	private final long idMio;
	
	public AkProdDialog(Activity ctx, List<AkProd> akProdList, long idMio, boolean visibleBtnOdswiez) {
		
		this.ctx = ctx;
		this.idMio = idMio;
		
		LayoutInflater layInf = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View akProdView = layInf.inflate(R.layout.akprod, null);
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ctx);
		// With cancel disabled, back presses and outside taps do not close the dialog; only the
		// two buttons do.
		dlgBuilder.setCancelable(false);
		dlgBuilder.setView(akProdView);
		dlgBuilder.setTitle("Dost\u0119pne rabaty z akcji:");
		
		this.tab = (TableLayout)akProdView.findViewById(R.id.akprod_id_tab);
		
		for (AkProd ak : akProdList) {
			TableRow row = new TableRow(ctx);
			
			String grupa = ak.getGrupa();
			TextView col1 = new TextView(ctx);
			col1.setPadding(8,0,8,8);
			col1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			col1.setText(grupa);
			row.addView(col1);
			
			String producent = ak.getProducent();
			TextView col2 = new TextView(ctx);
			col2.setPadding(8,0,8,8);
			col2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			col2.setText(producent);
			row.addView(col2);
			
			// The remaining amount is formatted as money, suffixed with the currency sign and
			// right-aligned so amounts line up in the column.
			String pozostalo = FormatUtil.doubleToCash(ak.getPozostalo());
			pozostalo += " z\u0142";
			TextView col3 = new TextView(ctx);
			col3.setPadding(8,0,8,8);
			col3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			col3.setText(pozostalo);
			col3.setGravity(Gravity.RIGHT);
			row.addView(col3);
			
			tab.addView(row);
		}
		
		this.btnOdswiez = (Button)akProdView.findViewById(R.id.akprod_id_button_odswiez);
		btnOdswiez.setOnClickListener(this);
		
		this.btnZamknij = (Button)akProdView.findViewById(R.id.akprod_id_button_zamknij);
		btnZamknij.setOnClickListener(this);
		
		// When refresh is not allowed, the button is both disabled and removed from the layout, so
		// no click from it can reach onClick.
		this.btnOdswiez.setEnabled(visibleBtnOdswiez);
		if (!visibleBtnOdswiez) btnOdswiez.setVisibility(View.GONE);
		
		this.akProdDialog = dlgBuilder.create();

	}
	
	public Dialog getDialog() {
		return this.akProdDialog;
	}

	@Override
	public void onClick(View v) {
		if (v == this.btnZamknij) {
			this.akProdDialog.dismiss();
		} else if (v == this.btnOdswiez) {
			// The old dialog is closed before syncing; a failed sync leaves no dialog open,
			// because syncFailed does nothing.
			this.akProdDialog.dismiss();
			DeviceUuidFactory dfUuid = new DeviceUuidFactory(this.ctx);
			SyncTask st = new SyncTask(ctx, false, false, dfUuid.getDeviceUuid().toString());
			st.setSyncCallback(new SyncTask.SyncCallback() {
				
				@Override
				public void syncSucceeded() {
					List<AkProd> akProdList = AkProdSelectHelper.getAkProd(DatabaseHelper.getInstance(ctx).getDB(), idMio);
					AkProdDialog akd = new AkProdDialog(ctx, akProdList, idMio, false);
					akd.getDialog().show();
				}

				@Override
				public void syncFailed() { }
				
			});
			st.execute();
		}
	}
}
