/*
 * Pairs a symbol with a display label. toString returns the label, with " - niedostępny!" appended
 * when the item is disabled.
 */
package pl.veltanex.mobile.tools.docs;

public class SpinnerItem {
	
	private String symbol;
	private String etykieta;
	/**
	 * Items start enabled, so toString shows the bare label until setEnabled(false).
	 */
	private boolean enabled = true;
	
	/**
	 * Symbol and label stay null until set.
	 */
	public SpinnerItem() {
		
	}
	
	public SpinnerItem(String symbol, String etykieta) {
		super();
		this.symbol = symbol;
		this.etykieta = etykieta;
	}
	
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public String getEtykieta() {
		return etykieta;
	}
	public void setEtykieta(String etykieta) {
		this.etykieta = etykieta;
	}
	
	@Override
	public String toString() {
		if(!isEnabled()) {
			return etykieta+" - niedostępny!";
		}
		return etykieta;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	

}
