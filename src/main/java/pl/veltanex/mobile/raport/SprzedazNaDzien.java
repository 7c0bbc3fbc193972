/*
 * Builds an HTML summary of today's sales and opens it in PodgladHtmlActivity through the "html"
 * Intent extra. Two queries read the same union of order lines and document lines for the current
 * date. The first groups value and margin by product group and adds a grand-total row. The second
 * groups value by AD group and maps the result onto five fixed rows. Margin per line is value
 * minus quantity times cezakwr.
 */
package pl.veltanex.mobile.raport;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.veltanex.mobile.PodgladHtmlActivity;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.NumberUtil;

public class SprzedazNaDzien {
	public static void raport(Context ctx, SQLiteDatabase db) {
		String dataS = DateFormat.dateToString(true, new Date());
		// Orders for the client stored under VAN_ID_KLI_ZMM are excluded; -1 is used when the
		// parameter is missing.
		long defKlient = Params.getParamValue(db, Params.VAN_ID_KLI_ZMM, -1L);
		// The bind order is client id, order date, then document date, so dataS is passed twice.
		// Document lines with dok 'M' are left out. UNION ALL keeps identical rows from both
		// sources, so each line is counted.
		Cursor c = db.rawQuery("" +
				"select grupa, sum(wartosc) as wartosc, sum(marza) as marza " +
				"from (" +
				"	select t.grupa, zp.wartosc as wartosc, " +
				" 	zp.wartosc-(zp.ilosc*zp.cezakwr) as marza " +
				"	from zamowienia z, zamowienia_pozycje zp, towar t " +
				"	where z._id=zp.zam_Id and zp.id_tow=t._id and z.id_kli<>? and z.data=? " +
				"	union all " +
				"	select t.grupa, zp.wartosc as wartosc, " +
				"	zp.wartosc-(zp.ilosc*zp.cezakwr) as marza " +
				"	from dokumenty z, dokumenty_pozycje zp, towar t " +
				"	where z._id=zp.dok_Id and zp.id_tow=t._id " +
				"	and z.dok<>'M' " +
				"	and z.data=? " +
				") group by grupa",
				new String[] {Long.toString(defKlient), dataS, dataS});
		StringBuilder sb = new StringBuilder();
		sb.append("<h3>Podsumowanie sprzeda\u017cy w dniu: "+DateFormat.dateToString(false, new Date())+"</h3>");
		sb.append("<table width=\"100%\" border=\"1\"><tr><td><b>Grupa</b></td><td align=\"right\"><b>Warto\u015b\u0107 z\u0142</b></td><td align=\"right\"><b>Mar\u017ca z\u0142</b></td><td><b>%</b></td></tr>");
		double suma = 0;
		Double sumaAD = 0.0;
		double sumaMarza = 0;

		// Column 1 is value and column 2 is margin. marzaProc receives the value and the value
		// minus margin, which is the cost: value 100 with margin 30 passes 100 and 70.
		while (c.moveToNext()) {
			suma = suma + c.getDouble(1);
			sumaMarza = sumaMarza + c.getDouble(2);
			sb.append("<tr><td>"+c.getString(0)+"</td><td align=\"right\">"+FormatUtil.doubleToCash(c.getDouble(1))+"</td><td align=\"right\">"+
			FormatUtil.doubleToCash(c.getDouble(2))+"</td><td align=\"right\">"+FormatUtil.marzaProc(c.getDouble(1),c.getDouble(1)-c.getDouble(2))+"</td></tr>");
		}
		// The grand total uses the same marzaProc arguments, built from the running sums of all
		// groups.
		sb.append("<tr><td>\u0141\u0105cznie:</td><td align=\"right\">"+FormatUtil.doubleToCash(suma)+"</td><td align=\"right\">"+FormatUtil.doubleToCash(sumaMarza)+"</td><td align=\"right\">"+FormatUtil.marzaProc(suma,suma-sumaMarza)+"</td></tr>");
		sb.append("</table><br/><hr/><br/>");

		sb.append("<table width=\"100%\" border=\"1\"><tr><td><b>Grupa AD</b></td><td align=\"right\"><b>Warto\u015b\u0107 z\u0142</b></td></tr>");
		// The first cursor is closed before c is reassigned to the AD-group query.
		c.close();
		c = db.rawQuery("" +
				"select grupa_ad, sum(wartosc) as wartosc, sum(marza) as marza " +
				"from (" +
				"	select t.grupa_ad, zp.wartosc as wartosc, " +
				" 	zp.wartosc-(zp.ilosc*zp.cezakwr) as marza " +
				"	from zamowienia z, zamowienia_pozycje zp, towar t " +
				"	where z._id=zp.zam_Id and zp.id_tow=t._id and z.id_kli<>? and z.data=? " +
				"	union all " +
				"	select t.grupa_ad, zp.wartosc as wartosc, " +
				"	zp.wartosc-(zp.ilosc*zp.cezakwr) as marza " +
				"	from dokumenty z, dokumenty_pozycje zp, towar t " +
				"	where z._id=zp.dok_Id and zp.id_tow=t._id " +
				"	and z.dok<>'M' " +
				"	and z.data=? " +
				") group by grupa_ad",
				new String[] {Long.toString(defKlient), dataS, dataS});
		// All five AD groups are listed in this fixed order, each starting at zero, and the
		// LinkedHashMap keeps that order. Rows whose grupa_ad is not one of these keys are
		// dropped. Each sum is rounded to two decimals as it is stored.
		Map<String, Double> m = new LinkedHashMap<String, Double>();
		m.put("GRUPA I", sumaAD);
		m.put("GRUPA II", sumaAD);
		m.put("GRUPA III", sumaAD);
		m.put("GRUPA IV", sumaAD);
		m.put("GRUPA V", sumaAD);
		while (c.moveToNext()) {
			String adG = c.getString(0);
			if (m.containsKey(adG)) {
				double sumaG = m.get(adG)+c.getDouble(1);
				m.put(adG, NumberUtil.round(sumaG, 2));
			}
		}
		for (Map.Entry<String, Double> e : m.entrySet()) {
			sb.append("<tr><td>"+e.getKey()+"</td><td align=\"right\">"+FormatUtil.doubleToCash(e.getValue())+"</td>");
			sb.append("</tr>");
		}
		sb.append("</table>");

		c.close();

		// The finished HTML goes to the preview activity as a single string extra.
		Intent i = new Intent();
		i.setClass(ctx, PodgladHtmlActivity.class);
		i.putExtra("html", sb.toString());
		ctx.startActivity(i);
	}
}
