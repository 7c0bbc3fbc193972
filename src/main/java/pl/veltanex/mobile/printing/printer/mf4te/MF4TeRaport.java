/*
 * Builds printable reports for the MF-4TE printer from a type number; only type 1 is handled, and
 * any other value returns null. For type 1 it looks up the van warehouse and reads its non-zero
 * stock joined with product code, name and unit, ordered by code and name. It then wraps those
 * lines in an MF4TeVanStan.
 */
package pl.veltanex.mobile.printing.printer.mf4te;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.printing.printer.mf4te.rpt.MF4TeVanStan;
import pl.veltanex.mobile.printing.printer.pojo.Linia;

public class MF4TeRaport {

    /**
     * Only the static factory is meant to be used, so no instances can be created.
     */
    private MF4TeRaport() {}

    /**
     * Fabryka raportów na drukarkę MF-4TE
     *
     * @param act         kontekst
     * @param raportTyp   typ raportu
     * @return JFoxMobilePrintForm
     */
    public static JFoxMobilePrintForm getRpt(Context act, int raportTyp) {
        switch (raportTyp) {
            case 1: // stan magazynu vana
                DatabaseHelper dh = DatabaseHelper.getInstance(act);
                Magaz van = MagazSelectHelper.getMagazVan(dh.getDB());
                List<Linia> lin = new ArrayList<Linia>();

                Cursor c = dh.getDB().rawQuery("select t.kod, t.towar, s.stan_mag, t.jm from towar t, stan s where t._id=s.id_tow and s.magazyn=? and s.stan_mag <> 0 order by t.kod, t.towar", new String[] {van.getMagazyn()});

                // Cursor columns follow the query order, which matches the Linia constructor:
                // code, name, stock quantity, unit.
                while (c.moveToNext())
                    lin.add(new Linia(c.getString(0), c.getString(1), c.getDouble(2), c.getString(3)));

                c.close();

                MF4TeVanStan vst = new MF4TeVanStan(van, lin, 5);
                return vst;

        }

        return null;
    }
}
