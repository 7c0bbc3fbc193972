/*
 * Static factory that builds a print form from a report number. Number 1 reads the van warehouse
 * and its nonzero stock lines from the local database and wraps them in a Zebra4VanStan; every
 * other number yields null, so callers must check the result.
 */
package pl.veltanex.mobile.printing.printer.zebra4;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.printing.JFoxMobilePrintForm;
import pl.veltanex.mobile.printing.printer.pojo.Linia;
import pl.veltanex.mobile.printing.printer.zebra4.rpt.Zebra4VanStan;

public class Zebra4Raport {

    private Zebra4Raport() {   }

    public static JFoxMobilePrintForm getRpt(Context ctx,int nr){
        switch(nr) {
            case 1:
                DatabaseHelper dbh = DatabaseHelper.getInstance(ctx);
                Magaz mag = MagazSelectHelper.getMagazVan(dbh.getDB());
                
                List<Linia> linie = new ArrayList<Linia>();
                
                // Only this warehouse's rows with stan_mag not equal to 0 are read, ordered by
                // code and then name; each row becomes a Linia built from code, name, quantity and
                // unit in column order 0 to 3.
                Cursor cursor = dbh.getDB().rawQuery("select t.kod, t.towar, s.stan_mag, t.jm from towar t, stan s where t._id=s.id_tow and s.magazyn=? and s.stan_mag <> 0 order by t.kod, t.towar",new String[]{mag.getMagazyn()});
                
                // z sql nic nie bedziemy przeliczac
                while (cursor.moveToNext()) {
                    linie.add(new Linia(cursor.getString(0),cursor.getString(1),cursor.getDouble(2),cursor.getString(3)));

                }
                cursor.close();
                
                return new Zebra4VanStan(mag,linie,5);
            default:
                return null;
        }
    }
}
