/*
 * Loads every mck_zrodlo row, ordered by opis, into a list of MckZrodlo objects holding id, symbol
 * and opis.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.veltanex.mobile.db.entities.MckZrodlo;

public class MckSelectHelper
{
	public static ArrayList<MckZrodlo> getMckZrodla(SQLiteDatabase db)
	{
		ArrayList<MckZrodlo> zrodlaRet = new ArrayList<MckZrodlo>();
		
		Cursor zrodla = db.query("mck_zrodlo", new String[] {"_id", "symbol", "opis"}, null, null, null, null, "opis");
		try
		{
			MckZrodlo z;
			while (zrodla.moveToNext())
			{
				z = new MckZrodlo();
				z.setId(zrodla.getLong(0));
				z.setSymbol(zrodla.getString(1));
				z.setOpis(zrodla.getString(2));
				
				zrodlaRet.add(z);
			}
		}
		finally
		{
			// The cursor is closed even when reading a row throws; an empty table gives an empty
			// list.
			zrodla.close();
		}
		
		return zrodlaRet;
	}
}
