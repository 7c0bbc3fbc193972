/*
 * Shows a price calculator for one WartPoz, whose net price, gross price, discount and margin
 * fields keep each other in step. Editing the net price, gross price or discount recomputes the
 * rest against the list price from wp.getCena(). The fields exist only after showKalkulator builds
 * the view, and the recountEnabled flag stops one watcher's setText calls from setting off the
 * others. Zastosuj passes only the parsed discount back to the callback; other edits are
 * discarded.
 */
package pl.veltanex.mobile.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.pojo.WartPoz;

public class KalkulatorCenDialog {

	public KalkulatorCenDialog(Context ctx, WartPoz wp, double vat, double cenaZakupu, KalkulatorCenCallback callback, String last) {
		this.ctx = ctx;
		this.wp = wp;
		this.vat = vat;
		this.cenaZakupu = cenaZakupu;
		this.callback = callback;
		this.last = last;
	}
	
	private final Context ctx;
	private final WartPoz wp;
	private final double vat;
	private final double cenaZakupu;
	private final KalkulatorCenCallback callback;
	
	// Wartość wyświetlana w polu etLast
	private String last;
	
	private EditText etCena;
	private EditText etCenaB;
	private EditText etUpust;
	private EditText etMarza;
	private EditText etLast;
	
	public void showKalkulator() { 
		
		LayoutInflater li = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.kalkulator_cen, null);

		etCena = (EditText)view.findViewById(R.id.kalk_cen_id_editText_cena);
		etCenaB = (EditText)view.findViewById(R.id.kalk_cen_id_editText_cenab);
		etUpust = (EditText)view.findViewById(R.id.kalk_cen_id_editText_upust);
		etMarza = (EditText)view.findViewById(R.id.kalk_cen_id_editText_marza);
		etLast = (EditText)view.findViewById(R.id.kalk_cen_id_editText_last);
		
		etCena.setText(FormatUtil.doubleToCash(wp.getCenaPoUpu()));
		// Gross is net times (1 + vat/100), so with vat 23 a net price of 10.00 shows as 12.30.
		etCenaB.setText(FormatUtil.doubleToCash(wp.getCenaPoUpu() * ((this.vat / 100f) + 1f)));
		etUpust.setText(FormatUtil.doubleToCash(wp.getUpust()));
		// Margin is shown as the money difference from the purchase price and as a percentage from
		// FormatUtil.marzaProc.
		etMarza.setText(FormatUtil.doubleToCash(wp.getCenaPoUpu() - cenaZakupu) + " z\u0142 / " + FormatUtil.marzaProc(wp.getCenaPoUpu(), cenaZakupu));
		etLast.setText(this.last);
		
		// Watchers are attached only after the initial values are set, so filling the fields does
		// not trigger a recount.
		etCena.addTextChangedListener(changeN);
		etCenaB.addTextChangedListener(changeB);
		etUpust.addTextChangedListener(changeU);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
		builder.setView(view);
		builder.setTitle("Kalkulator");
		builder.setPositiveButton("Zastosuj", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != callback) {
					double upu;
					try {
						// Commas are accepted as decimal separators; an unreadable discount is
						// applied as 0.
						upu = Double.parseDouble(etUpust.getText().toString().replace(",", "."));
					} catch(Exception e) { upu = 0.0d; }
					callback.setUpu(upu);
				}
			}
		});
		// Cancel only closes the dialog and leaves the callback uncalled.
		builder.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Blokuje przeliczanie na czas aktualizacji pól; całe przeliczanie
	 * następuje w zdarzeniach afterTextChanged.
	 */
	private boolean recountEnabled = true;
	
	private TextWatcher changeN = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if (!recountEnabled) return;
			
			try {
				// The flag is cleared before any setText so the watchers of the fields updated
				// below return at once; finally restores it even when parsing fails.
				recountEnabled = false;

				// A partial or empty entry throws here, and the other fields keep their previous
				// values.
				double cenaN = Double.parseDouble(s.toString().replace(",", "."));
				// Discount is the percentage by which the net price lies below the list price, so
				// a list price of 12.50 and a net price of 10.00 give 20.
				double upust = (1d - (cenaN / wp.getCena())) * 100d;
				
				etCenaB.setText(FormatUtil.doubleToCash(cenaN * ((vat / 100f) + 1f)));
				etUpust.setText(FormatUtil.doubleToCash(upust));
				etMarza.setText(FormatUtil.doubleToCash(cenaN - cenaZakupu) + " z\u0142 / " + FormatUtil.marzaProc(cenaN, cenaZakupu));
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				recountEnabled = true;
			}
		}
	};
	
	private TextWatcher changeU = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void afterTextChanged(Editable s) {
			
			if (!recountEnabled) return;
			
			try {
				recountEnabled = false;
				
				double upu = Double.parseDouble(s.toString().replace(",", "."));
				// The discounted net price comes from NumberUtil.applyDiscount applied to the list
				// price.
				double cenaN = NumberUtil.applyDiscount(wp.getCena(), upu);
				
				etCena.setText(FormatUtil.doubleToCash(cenaN));
				etCenaB.setText(FormatUtil.doubleToCash(cenaN * ((vat / 100f) + 1f)));
				etMarza.setText(FormatUtil.doubleToCash(cenaN - cenaZakupu) + " z\u0142 / " + FormatUtil.marzaProc(cenaN, cenaZakupu));
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				recountEnabled = true;
			}
		}
	};
	
	private TextWatcher changeB = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void afterTextChanged(Editable s) {
			
			if (!recountEnabled) return;
			
			try {
				recountEnabled = false;
				
				double cenaB = Double.parseDouble(s.toString().replace(",", "."));
				// Gross is converted back to net and rounded to two decimals, so 12.30 with vat 23
				// gives 10.00, before the discount is derived as in changeN.
				double cenaN = NumberUtil.round(cenaB / ((vat / 100f) + 1f), 2);
				double upust = (1d - (cenaN / wp.getCena())) * 100d;
					
				etCena.setText(FormatUtil.doubleToCash(cenaN));
				etUpust.setText(FormatUtil.doubleToCash(upust));
				etMarza.setText(FormatUtil.doubleToCash(cenaN - cenaZakupu) + " z\u0142 / " + FormatUtil.marzaProc(cenaN, cenaZakupu));
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				recountEnabled = true;
			}
		}
	};
	
	/**
	 * Receives the discount chosen in the dialog when Zastosuj is pressed.
	 */
	public static interface KalkulatorCenCallback {
		public void setUpu(double upust);
	}

}
