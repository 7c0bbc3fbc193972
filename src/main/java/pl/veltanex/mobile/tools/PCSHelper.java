/*
 * Works on PodpowiedzCS hints against document items. getWybranePodpowiedzi picks unshown hints
 * whose predecessor pattern matches an item group. przetwarzajPCS flags those whose successor
 * pattern already matches an item code, and pokazPodpowiedz shows the rest in one dialog and marks
 * them shown. The flags isJuzBylKomunikat and isJestNaDok are state shared across these calls.
 * Because selection clears jestNaDok, przetwarzajPCS must run after it and before showing; reset
 * clears both flags.
 */
package pl.veltanex.mobile.tools;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class PCSHelper {

	private static final String TABLE_PCS_FILTER = "pcs_filter";

	public static void prepareFilterTable(SQLiteDatabase db, List<String> list) {
		// Dropping and recreating the table inside one transaction replaces it with exactly the
		// given codes; duplicates in the list become duplicate rows.
		db.beginTransaction();
			    	
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PCS_FILTER);
		
		db.execSQL("CREATE TABLE " + TABLE_PCS_FILTER + "(kod TEXT)");
		
		for (String kod : list) {
			ContentValues initialValues = new ContentValues(1);
			initialValues.put("kod", kod);
			
	    	db.insert(TABLE_PCS_FILTER, "", initialValues);
		}
		
		db.setTransactionSuccessful();
    	db.endTransaction();
		
	} 
	
	public static List<PodpowiedzCS> getWybranePodpowiedzi(ArrayList<PodpowiedzCS> list, GenericPozycja poz) {
		List<PodpowiedzCS> result = new ArrayList<PodpowiedzCS>();
		
		for (PodpowiedzCS pcs : list) {
			// jestNaDok is cleared on every hint, whether it is selected or not, so a later
			// przetwarzajPCS pass starts fresh.
			pcs.setJestNaDok(false);
			
			if (!(pcs.isJuzBylKomunikat())) { //jeszcze nie wyświetlone
				boolean isLike = StringUtil.like(poz.getGrupa(), pcs.getPoprzednik());
				
				if (isLike) {
					result.add(pcs);
				}
			}
		}
		
		return result;
	}
	
	public static List<PodpowiedzCS> getWybranePodpowiedzi(ArrayList<PodpowiedzCS> list, List<? extends GenericPozycja> pozList) {
		// Results are keyed by id, so a hint matching several items is returned once; output order
		// follows HashMap iteration, not input order.
		Map<Long, PodpowiedzCS> result = new HashMap<Long, PodpowiedzCS>();
		
		for (PodpowiedzCS pcs : list) {
			pcs.setJestNaDok(false);
			
			for (GenericPozycja poz : pozList) {
				if (!(pcs.isJuzBylKomunikat())) { //jeszcze nie wyświetlone
					boolean isLike = StringUtil.like(poz.getGrupa(), pcs.getPoprzednik());
					
					if (isLike) {
						result.put(pcs.getId(), pcs); 
					}
				}
			}
		}
		
		List<PodpowiedzCS> resultArr = new ArrayList<PodpowiedzCS>();
		
		for (PodpowiedzCS pcs : result.values()) {
			resultArr.add(pcs);
		}
		
		return resultArr;
	}
	
	public static void przetwarzajPCS(List<PodpowiedzCS> pcs, ArrayList<? extends GenericPozycja> poz, ArrayList<? extends GenericPozycja> pozDodatkowe) {
		for (PodpowiedzCS podpowiedz : pcs) {
			if (!(podpowiedz.isJuzBylKomunikat())) { //jeszcze nie wyświetlone
				for (GenericPozycja pozycja : poz) {
					boolean isLike = StringUtil.like(pozycja.getKod(), podpowiedz.getNastepnik());
					// The flag is OR-ed in, so a match found earlier or already set is kept, and
					// each loop stops at the first match.
					podpowiedz.setJestNaDok(isLike || podpowiedz.isJestNaDok());
					if (podpowiedz.isJestNaDok()) {
						break;
					}
				}
				if (pozDodatkowe != null) {
					for (GenericPozycja pozycja : pozDodatkowe) {
						boolean isLike = StringUtil.like(pozycja.getKod(), podpowiedz.getNastepnik());
						podpowiedz.setJestNaDok(isLike || podpowiedz.isJestNaDok());
						if (podpowiedz.isJestNaDok()) {
							break;
						}
					}
					
				}
			}
		}
	}
	
	public static void reset(List<PodpowiedzCS> pcs) {
		for (PodpowiedzCS podpowiedz : pcs) {
			podpowiedz.setJuzBylKomunikat(false);
			podpowiedz.setJestNaDok(false);
		}
	}

	public static void pokazPodpowiedz(final Context ctx, List<PodpowiedzCS> list, Toast toast) {
		if (list.size() > 0) {
			List<String> komunikaty = new ArrayList<String>(list.size());
			for (final PodpowiedzCS podpowiedz : list) {
				// Each hint is marked shown as soon as its text is collected, so it appears at
				// most once until reset.
				if (!(podpowiedz.isJuzBylKomunikat()) && !(podpowiedz.isJestNaDok())) { //jeszcze nie wyświetlone
					komunikaty.add(podpowiedz.getKomunikat());
					podpowiedz.setJuzBylKomunikat(true);
				}
			}
			
			//stworz komunikat do wyswietlenia
			if (komunikaty.size() > 0) {
				StringBuilder sb = new StringBuilder();
				
				if (komunikaty.size() == 1) {
					sb.append(komunikaty.get(0));
				} else {
					// Two or more messages are numbered: two give "1. " before the first text and
					// "2. " before the second, each ending in a newline. A single message is shown
					// bare.
					for (int j = 0; j < komunikaty.size(); j++) {
						sb.append((j+1) + ". ");
						sb.append(komunikaty.get(j));
						sb.append("\n");
					}
				}
				
				String tytul = "Wskazówka";
				
				if (komunikaty.size() > 1) {
					tytul = "Wskazówki";
				}

				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
			        .setMessage(sb.toString())
		            .setTitle(tytul)
		            .setCancelable(true)
		            .setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                     dialog.dismiss();
		                }});
				AlertDialog alert = builder.create();
				
				if (toast != null) {
					// Any pending toast is cancelled so it does not sit over the dialog.
					toast.cancel();
				}
				alert.show();
				
			}
		}
	}
	
}
