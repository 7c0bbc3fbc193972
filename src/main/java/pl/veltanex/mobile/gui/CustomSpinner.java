/*
 * Spinner whose tap can be taken over by an override callback instead of opening the usual
 * drop-down.
 */
package pl.veltanex.mobile.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {

	private SpinnerClickOverride sco;
	
	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSpinner(Context context) {
		super(context);
	}
	
	/**
	 * With an override set, the click is reported as handled and the selection popup never opens;
	 * setting it back to null restores the default behavior.
	 */
	@Override
	public boolean performClick() {
		if (null != this.sco) {
			this.sco.spinnerClicked();
			return true;
		} else {
			return super.performClick();
		}
	}
	
	public void setSco(SpinnerClickOverride sco) {
		this.sco = sco;
	}
	
	public static interface SpinnerClickOverride {
		public void spinnerClicked();
	}
}
