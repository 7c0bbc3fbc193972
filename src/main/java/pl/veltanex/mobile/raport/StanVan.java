/*
 * Shows the current stock of the van warehouse as an HTML table in PodgladHtmlActivity. If
 * MagazSelectHelper finds no van warehouse, it shows a configuration message instead.
 */
package pl.veltanex.mobile.raport;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.PodgladHtmlActivity;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.tools.FormatUtil;

public class StanVan {

	public static void raport(Context ctx, SQLiteDatabase db) {
		Magaz magazVan = MagazSelectHelper.getMagazVan(db);
		// magS is used in queries only inside the branch where the van warehouse exists.
		String magS = magazVan != null ? magazVan.getMagazyn() : "X";
		StringBuilder sb = new StringBuilder();
		if (magazVan != null) {
			// Only rows with non-zero stock are listed, ordered by code and then by name.
			Cursor c = db.rawQuery("select t.kod, t.towar, s.stan_mag, t.jm from towar t, stan s where t._id=s.id_tow and s.magazyn=? and s.stan_mag <> 0 order by t.kod, t.towar", new String[] {magS});
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sb.append("<h3>Stan magazynowy: "+magS+" "+sdf.format(new Date())+"</h3>");
			sb.append("<table width=\"100%\" border=\"1\"><tr><td><b>Kod</b></td><td><b>Towar</b></td><td><b>Stan</b></td><td><b>JM</b></td></tr>");
			while (c.moveToNext()) {
				sb.append("<tr><td>"+c.getString(0)+"</td><td>"+c.getString(1)+"</td><td align=\"right\">"+FormatUtil.doubleToCash(c.getDouble(2))+"</td><td>"+c.getString(3)+"</td></tr>");
			}
			c.close();
			sb.append("<tr><td align=\"center\">===</td><td align=\"center\">===</td><td align=\"center\">===</td><td align=\"center\">===</td></tr>");
			// Totals are grouped by unit, so quantities in different units are never added
			// together. For example, 12 szt and 3.5 kg give two "Suma stan" rows.
			c = db.rawQuery("select sum(s.stan_mag), t.jm from towar t, stan s where t._id=s.id_tow and s.magazyn=? and s.stan_mag <> 0 group by t.jm order by t.jm", new String[] {magS});
			while (c.moveToNext()) {
				sb.append("<tr><td> </td><td>Suma stan "+c.getString(1)+": </td><td align=\"right\">"+FormatUtil.doubleToCash(c.getDouble(0))+"</td><td></td></tr>");
			}
			c.close();
			sb.append("</table>");
		} else {
			sb.append("<h3>Brak magazynu VAN.</h3><p>To urz\u0105dzenie prawdopodobnie zosta\u0142o niepoprawnie skonfigurowane.</p>");
		}

		Intent i = new Intent();
		i.setClass(ctx, PodgladHtmlActivity.class);
		i.putExtra("html", sb.toString());
		// Unlike the sales summary, this report also passes prnt=1 to the preview activity.
		i.putExtra("prnt", 1L);
		ctx.startActivity(i);
	}

}
