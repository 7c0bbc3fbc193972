/*
 * Builds a filter dialog with a from/to date range, an only-mine checkbox and a source spinner,
 * all preset from the constructor's arguments. Confirming closes the dialog and hands the chosen
 * values to the callback; cancelling just closes it. Dates travel as ints, converted by
 * DatePickerHelper in both directions.
 */
package pl.veltanex.mobile.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.conv.DatePickerHelper;
import pl.veltanex.mobile.tools.docs.SpinnerItem;

public class ExtOrderFilterDialog implements View.OnClickListener {
	
	private AlertDialog zakresDatDialog;
	
	private Context ctx;
	
	private ExtOrderFilterDialogCloseCallback callback;
	
	private DatePicker dpOd;
	
	private DatePicker dpDo;
	
	private CheckBox chkTylkoMoje;
	
	private Spinner spinnerZrodlo;
	
	private Button btnZatwierdz;
	
	private Button btnAnuluj;

	public ExtOrderFilterDialog(Context ctx, ExtOrderFilterDialogCloseCallback callback, int dateOd, int dateDo, boolean tylkoMoje, String zrodlo) {

		this.ctx = ctx;
		this.callback = callback;
		
		LayoutInflater layInf = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View zakresDatView = layInf.inflate(R.layout.extorder_filter, null);
		
		AlertDialog.Builder zakresDatBuilder = new AlertDialog.Builder(ctx);
		zakresDatBuilder.setView(zakresDatView);
		
		this.dpOd = (DatePicker)zakresDatView.findViewById(R.id.zakres_dat_id_datePicker_od);
		this.dpDo = (DatePicker)zakresDatView.findViewById(R.id.zakres_dat_id_datePicker_do);
		this.chkTylkoMoje = (CheckBox)zakresDatView.findViewById(R.id.zakres_dat_id_tylko_moje);
		this.spinnerZrodlo = (Spinner)zakresDatView.findViewById(R.id.zakres_dat_id_spinner_zrodlo);

		// Each item pairs the symbol passed back to the callback with the label shown in the
		// spinner; the first item, %, is the default.
		List<SpinnerItem> list = new ArrayList<SpinnerItem>();
		list.add(new SpinnerItem("%", "Wszystkie"));
		list.add(new SpinnerItem("R", "Wypisane r\u0119cznie"));
		list.add(new SpinnerItem("S", "EDI"));
		list.add(new SpinnerItem("SP%", "Fabryczne (producenta)"));
		list.add(new SpinnerItem("SEP", "eurocash.pl"));
		list.add(new SpinnerItem("P", "JFox-Mobile"));
		
		// Picks the first item whose symbol equals zrodlo, so for example S selects index 2; a
		// null or unknown value keeps index 0.
		int selectedIdx = 0;
		for (int i = 0; i < list.size(); i++) {
			SpinnerItem si = list.get(i);
			if (null != zrodlo && zrodlo.equals(si.getSymbol())) {
				selectedIdx = i;
				break;
			}
		}
		
		ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(ctx, R.layout.spinner_row, R.id.spinner_row_id_text, list);
		spinnerZrodlo.setAdapter(adapter);
		spinnerZrodlo.setSelection(selectedIdx);
		
		DatePickerHelper.setIntDate(dpOd, dateOd, null);
		DatePickerHelper.setIntDate(dpDo, dateDo, null);
		chkTylkoMoje.setChecked(tylkoMoje);
		
		// Keeps the pickers' inner views from taking focus.
		dpOd.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		dpDo.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		
		btnZatwierdz = (Button)zakresDatView.findViewById(R.id.zakres_dat_id_button_zatwierdz);
		btnAnuluj = (Button)zakresDatView.findViewById(R.id.zakres_dat_id_button_anuluj);
		
		btnZatwierdz.setOnClickListener(this);
		btnAnuluj.setOnClickListener(this);
		
		zakresDatDialog = zakresDatBuilder.create();
	}
	
	public Dialog getDialog() {
		return this.zakresDatDialog;
	}

	@Override
	public void onClick(View view) {

		// Cancel closes the dialog without calling the callback, so the caller's filter stays as
		// it was.
		if (view == btnAnuluj) {
			zakresDatDialog.dismiss();
		}
		
		if (view == btnZatwierdz) {
			zakresDatDialog.dismiss();
			
			// Without a callback, confirming only closes the dialog.
			if (null != this.callback) {
				SpinnerItem si = (SpinnerItem)this.spinnerZrodlo.getSelectedItem();
				// The callback takes the source symbol before the checkbox state, the reverse of
				// the constructor's parameter order.
				callback.onDialogClosed(DatePickerHelper.datepickerToIntDate(this.dpOd), DatePickerHelper.datepickerToIntDate(this.dpDo), si.getSymbol(), this.chkTylkoMoje.isChecked());
			}
		}
	}
	
	/**
	 * Receives the confirmed filter; it is called only from the confirm button.
	 */
	public static interface ExtOrderFilterDialogCloseCallback {
		
		public void onDialogClosed(int dateOd, int dateDo, String zrodlo, boolean tylkoMoje);
		
	}
}
