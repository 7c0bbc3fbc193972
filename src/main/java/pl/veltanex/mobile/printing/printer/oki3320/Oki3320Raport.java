/*
 * Picks a print form by report id. Id 1 reads the van warehouse's non-zero stock from the local
 * database into Linia rows and wraps them in an Oki3320VanStan form, and any other id yields null.
 */
package pl.veltanex.mobile.printing.printer.oki3320;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.printing.printer.oki3320.rpt.Oki3320VanStan;
import pl.veltanex.mobile.printing.printer.pojo.Linia;

public class Oki3320Raport {

	private Oki3320Raport() {

	}

	public static JFoxMobilePrintForm getRpt(final Context ctx,
			final int reportId) {
		switch (reportId) {
		case 1:
			DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
			Magaz mag = MagazSelectHelper.getMagazVan(dh.getDB());

			List<Linia> lnis = new ArrayList<Linia>();

			// Only this warehouse's items with non-zero stock are kept, sorted by code then name.
			// The column order kod, towar, stan_mag, jm matches the Linia constructor arguments by
			// index.
			Cursor c = dh
					.getDB()
					.rawQuery(
							"select t.kod, t.towar, s.stan_mag, t.jm from towar t, stan s where t._id=s.id_tow and s.magazyn=? and s.stan_mag <> 0 order by t.kod, t.towar",
							new String[] { mag.getMagazyn() });

			while (c.moveToNext()) {
				Linia l = new Linia(c.getString(0), c.getString(1),
						c.getDouble(2), c.getString(3));
				lnis.add(l);
			}

			// The cursor is closed once all rows are copied, before the form is built, so the form
			// holds no database resource.
			c.close();

			Oki3320VanStan s = new Oki3320VanStan(mag, lnis, 5);

			return s;

		default:
			return null;
		}
	}
}
