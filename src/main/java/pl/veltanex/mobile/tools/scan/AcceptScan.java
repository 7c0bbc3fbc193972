/*
 * Receives each scanned code, plus its track-and-trace result or null.
 */
package pl.veltanex.mobile.tools.scan;

import pl.veltanex.mobile.tools.tat.TrackAndTrace;

public interface AcceptScan {
	public void acceptScan(String barcode, TrackAndTrace.TrackAndTraceResult tat);
}
