/*
 * Builds a printable report from its number; only report 1 exists, and it lists the van
 * warehouse's stock.
 */
package pl.veltanex.mobile.printing.printer.bix4;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.printing.printer.bix4.rpt.Bix4VanStan;
import pl.veltanex.mobile.printing.printer.pojo.Linia;

public class Bix4Raport {

    private Bix4Raport() {
    }

    /**
     * For rptNr 1 it reads every product whose stock in that warehouse is not zero, sorted by code
     * and then name, and passes the rows to Bix4VanStan with the argument 5. Any other number
     * returns null, so callers must check for it.
     */
    public static JFoxMobilePrintForm getRpt(final Context context, final int rptNr) {

        switch (rptNr) {
            case 1:

                final DatabaseHelper dao = DatabaseHelper.getInstance(context);

                final Magaz mag = MagazSelectHelper.getMagazVan(dao.getDB());

                final List<Linia> lines = new ArrayList<>();
                Linia line;

                String query =
                "select t.kod, t.towar, s.stan_mag, t.jm from towar t, stan s where t._id=s.id_tow and s.magazyn=? and s.stan_mag <> 0 order by t.kod, t.towar";

                final Cursor c = dao.getDB().rawQuery(query, new String[]{mag.getMagazyn()});
                while (c.moveToNext()) {
                    line = new Linia(c.getString(0), c.getString(1), c.getDouble(2), c.getString(3));

                    lines.add(line);
                }
                c.close();

                return new Bix4VanStan(mag, lines, 5);

            default:
                return null;
        }
    }

}
