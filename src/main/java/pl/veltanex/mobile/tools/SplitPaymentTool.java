/*
 * isSplitFv is true only when iznp exceeds 15000 and some item is flagged for split payment.
 * isSplitKor is true when any listed item is flagged, whatever the amount.
 */
package pl.veltanex.mobile.tools;

import java.util.ArrayList;

import pl.veltanex.mobile.db.entities.GenericPozycja;

public class SplitPaymentTool {
	
	public static boolean isSplitFv(ArrayList<GenericPozycja> pozs, double iznp) {
		if (iznp > 15000) {
			for (GenericPozycja po : pozs) { 
				if (po.isSplitPayment()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static boolean isSplitKor(ArrayList<GenericPozycja> pozKor) {
		for (GenericPozycja po : pozKor) {
			if (po.isSplitPayment()) {
				return true;
			}
		}
		
		return false;
	}

}
