/*
 * Wraps an AlertDialog holding two date pickers for a from–to range. Both pickers are filled from
 * int dates in the constructor. The caller gets the dialog from getDialog() and shows it. Confirm
 * closes the dialog and passes both picked dates, converted back to ints, to the optional
 * callback. Cancel only closes it.
 */
package pl.veltanex.mobile.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.conv.DatePickerHelper;

public class ZakresDatDialog implements View.OnClickListener{
	private AlertDialog zakresDatDialog;
	private DatePicker dpOd,dpDo;
	private Button btnZatwierdz,btnAnuluj;
	private Context ctx;
	private ZakresDatDialogCloseCallback callback;
	
	public ZakresDatDialog(Context ctx,ZakresDatDialogCloseCallback callback, int dataOd, int dataDo){
		this.ctx=ctx;
		this.callback=callback;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.zakres_dat, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
		dialogBuilder.setView(view);
		zakresDatDialog = dialogBuilder.create();
		dpOd = (DatePicker) view.findViewById(R.id.zakres_dat_id_datePicker_od);
		dpDo = (DatePicker) view.findViewById(R.id.zakres_dat_id_datePicker_do);
		DatePickerHelper.setIntDate(dpOd, dataOd, null);
		DatePickerHelper.setIntDate(dpDo, dataDo, null);
		// Blocking descendant focus keeps the pickers' inner fields from taking focus, so values
		// change through the picker controls rather than by typing.
		dpOd.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		dpDo.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		btnZatwierdz = (Button) view.findViewById(R.id.zakres_dat_id_button_zatwierdz);
		btnAnuluj = (Button) view.findViewById(R.id.zakres_dat_id_button_anuluj);
		btnZatwierdz.setOnClickListener(this);
		btnAnuluj.setOnClickListener(this);
		
		
	}
	
	public Dialog getDialog(){
		return this.zakresDatDialog;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by identity against the two buttons that this instance
		// listens to.
		if(v==btnAnuluj){
			this.zakresDatDialog.dismiss();
		}
		if(v==btnZatwierdz){
			
			this.zakresDatDialog.dismiss();
			// The callback is optional. Both dates are passed exactly as picked.
			if(this.callback!=null){
				this.callback.onZakresDatDialogClosed(DatePickerHelper.datepickerToIntDate(dpOd),DatePickerHelper.datepickerToIntDate(dpDo));
			}
		}
		
	}
	
	

}
