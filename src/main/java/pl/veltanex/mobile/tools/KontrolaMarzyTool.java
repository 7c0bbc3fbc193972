/*
 * Shows two dialogs over a list of document items. The first lists per-group totals built by
 * ZamPozHelper. The second checks margins from MarzaSelectHelper rows for a contractor: it lists
 * each group's current and minimum margin, prepends a warning when any group falls short, and
 * opens ListaPozycjeKontrolaMarzyActivity with that group's items when its line is tapped.
 */
package pl.veltanex.mobile.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import pl.veltanex.mobile.ListaPozycjeKontrolaMarzyActivity;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.PodsumowanieArrayAdapter;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.MarzaNaGrupachTow;
import pl.veltanex.mobile.db.helpers.MarzaSelectHelper;
import pl.veltanex.mobile.tools.docs.ZamPozHelper;

public class KontrolaMarzyTool {
	
	public static void showPodsumowanie(final Context ctx, List<GenericPozycja> lista) {
		Map<String, Double> map = ZamPozHelper.podsumowanieGrupAd(ctx, lista);
		List<Entry<String, Double>> entrys = new ArrayList<Map.Entry<String,Double>>();
		
		for (Entry<String, Double> entry : map.entrySet()) {
			entrys.add(entry);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setTitle("Podsumowanie wg grup");

		// Item taps do nothing; the dialog only displays totals and closes through the Zamknij
		// button.
		builder.setAdapter(new PodsumowanieArrayAdapter(ctx, entrys),  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setNegativeButton("Zamknij",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	public static void showKontrolaMarzy(final Context ctx, List<GenericPozycja> poz, long contractorId) {
		boolean ok = true;
		SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getDB();

		List<MarzaNaGrupachTow> list = MarzaSelectHelper.isMarzaPreview(db, contractorId, poz);

		final List<MarzaNaGrupachTow> marzaList = new ArrayList<MarzaNaGrupachTow>();

		List<String> values = new ArrayList<String>();
		
		int fix = 1;

		for (MarzaNaGrupachTow m : list) {
			// Rows whose current margin equals -99.9 are left out of both the display lines and
			// marzaList, so the two stay index-aligned.
			if (m.getCurrMarza() != -99.9) {
				marzaList.add(m);
				// Margins are divided by 100 before formatting, so a stored 12.5 reaches the
				// percent formatter as 0.125.
				values.add("\n" + m.getNazwa() + "\n" + "Marża:  " + FormatUtil.doubleToProc2dec(m.getCurrMarza() / 100d) + "   minimum:  " + FormatUtil.doubleToProc2dec(m.getMinMarza() / 100d) + "\n");
				if (m.getCurrMarza()  < m.getMinMarza()) {
					ok = false;
				}
			}
		}

		if (!ok) {
			// The warning goes in at index 0 and pushes every group line down by one, so fix stays
			// 1 to map tap positions back to marzaList.
			values.add(0, "\n" + "Nie osiągnięto wymaganej minimalnej marży !" + "\n");
		} else {
			fix = 0;
		}

		if (values.isEmpty()) {
			values.add("\n" + "Brak reguł kontroli marży dla tego zamówienia" + "\n");
		}

		final int fixIdx = fix;

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Kontrola marży");
		builder.setItems(values.toArray(new String[]{}),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.out.println((which - fixIdx));
						//wyświetl pozycje z grupy!!!
						try {
							Intent i = new Intent();
							i.setClass(ctx, ListaPozycjeKontrolaMarzyActivity.class);
							// Tapping the warning or placeholder line gives an index outside
							// marzaList; the exception is caught below and nothing opens.
							i.putExtra("poz", (Serializable) marzaList.get(which - fixIdx).getPozycje());
							ctx.startActivity(i);
						} catch (Exception e) {
						}
					}
				}
				)
			.setNegativeButton("Zamknij", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		Dialog dialog = builder.create();
		dialog.show();
	}

}
