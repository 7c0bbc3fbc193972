/*
 * Reads warehouse rows from the magaz table of a local SQLite database and keeps the answers in
 * the shared Cache, keyed by a per-method prefix plus the warehouse code. Lookups by code check
 * the cache first and query only on a miss. They store only a found result, so a code with no row
 * is queried again on each call. getMagazVan and getMagazGl first pick a code by a filter and then
 * hand it to getMagaz, so their result lands under that code's full-entity key, which isMagazVan
 * also reuses.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.tools.Cache;

public class MagazSelectHelper
{

	/**
	 * Returns true when the warehouse's mag_lfarm column equals "Y" in any letter case; any other
	 * value, including null, gives false.
	 */
	public static boolean isMagFarm(SQLiteDatabase db, String magazyn)
	{
		String cacheKey = "magaz-is-farm-" + magazyn;
		Cache cache = Cache.getCache();
		if (cache.containsKey(cacheKey))
		{
			return ((Boolean) cache.get(cacheKey));
		}
		Cursor c = null;
		try
		{
			c = db.query("magaz", new String[] { "mag_lfarm" }, "magazyn = ?", new String[] { magazyn }, null, null, null);
			// Only the first matching row is read; the method returns from inside the loop, so the
			// loop body never repeats.
			while (c.moveToFirst())
			{
				boolean isMagFarm = "Y".equalsIgnoreCase(c.getString(0));
				cache.put(cacheKey, isMagFarm);
				return isMagFarm;
			}

			// Reached when no row matches the code; this false is not put into the cache.
			return false;

		}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	/**
	 * Same cache-then-query pattern as isMagFarm, applied to mag_proc_upu; an unknown warehouse
	 * yields 0.0 without being cached.
	 */
	public static double getMagProcUpu(SQLiteDatabase db, String magazyn)
	{
		String cacheKey = "magaz-mag_proc_upu-" + magazyn;
		Cache cache = Cache.getCache();
		if (cache.containsKey(cacheKey))
		{
			return ((Double) cache.get(cacheKey));
		}
		Cursor c = null;
		try
		{
			c = db.query("magaz", new String[] { "mag_proc_upu" }, "magazyn = ?", new String[] { magazyn }, null, null, null);
			while (c.moveToFirst())
			{
				double procUpu = c.getDouble(0);
				cache.put(cacheKey, procUpu);
				return procUpu;
			}

			return 0.0d;

		}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	public static Magaz getMagaz(SQLiteDatabase db, String magazyn)
	{
		String cacheKey = "magaz-full-entity-" + magazyn;
		Cache cache = Cache.getCache();
		if (cache.containsKey(cacheKey))
			return ((Magaz) cache.get(cacheKey));
		Cursor c = null;
		try
		{
			// Column positions in this projection are the indexes read below, so adding or
			// reordering a column means shifting every later getX index as well.
			c = db.query("magaz", new String[] { "_id", "magazyn", "nazmag", "nrmag", "doodrazem", "mag_upu_c", "mag_upu_o", "mag_upu_f", "mag_lfarm", 
				"mag_lusl", "mag_cen_f", "mag_rodzaj", "mag_mpk", "mag_dg", "mag_typkat", "mag_proc_upu", "van", "a1", "a2", "a3", "b0", 
				"c1", "c2" , "c3", "d1", "d2", "d3", "m", "mag_klimag", "ukryty", "mag_towded", "mag_upu_do", "mag_minlog", "sort", 
				"mag_idcen"	}, "magazyn = ?", new String[] { magazyn }, null, null, null);

			while (c.moveToFirst())
			{
				// Built from the first matching row and cached under the full-entity key; when the
				// code has no row, null is returned and nothing is cached.
				Magaz magaz = new Magaz();
				magaz.setId(c.getLong(0));
				magaz.setMagazyn(c.getString(1));
				magaz.setNazmag(c.getString(2));
				magaz.setNrmag(c.getInt(3));
				magaz.setDoodrazem(c.getString(4));
				magaz.setMagUpuC(c.getString(5));
				magaz.setMagUpuO(c.getString(6));
				magaz.setMagUpuF(c.getString(7));
				magaz.setMagLFarm(c.getString(8));
				magaz.setMagLUsl(c.getString(9));
				magaz.setMagCenF(c.getString(10));
				magaz.setMagRodzaj(c.getString(11));
				magaz.setMagMpk(c.getString(12));
				magaz.setMagDg(c.getString(13));
				magaz.setMagTypkat(c.getInt(14));
				magaz.setMagProcUpu(c.getDouble(15));
				magaz.setVan(c.getInt(16));
				magaz.setA1(c.getString(17));
				magaz.setA2(c.getString(18));
				magaz.setA3(c.getString(19));
				magaz.setB0(c.getString(20));
				magaz.setC1(c.getString(21));
				magaz.setC2(c.getString(22));
				magaz.setC3(c.getString(23));
				magaz.setD1(c.getString(24));
				magaz.setD2(c.getString(25));
				magaz.setD3(c.getString(26));
				magaz.setM(c.getString(27));
				magaz.setMagKlimag(c.getString(28));
				magaz.setUkryty(c.getInt(29));
				magaz.setTowded(c.getInt(30));
				magaz.setUpudo(c.getString(31));
				magaz.setMinlog(c.getDouble(32));
				magaz.setSort(c.getInt(33));
				magaz.setMagIdCen(c.getInt(34));
				cache.put(cacheKey, magaz);
				return magaz;

			}

			return null;

		}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	/**
	 * Picks a warehouse flagged van = 1 and loads it through getMagaz; if several rows match,
	 * whichever the query returns first wins, and null comes back when none match.
	 */
	public static Magaz getMagazVan(SQLiteDatabase db)
	{
		Cursor c = null;
		try
		{
			c = db.query("magaz", new String[] { "magazyn" }, "van = 1", null, null, null, null);
			while (c.moveToFirst())
				return getMagaz(db, c.getString(0));
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return null;
	}
	
	public static Magaz getMagazGl(SQLiteDatabase db)
	{
		Cursor c = null;
		try
		{
			// The first row that is neither a van nor has mag_lfarm "Y"; a null mag_lfarm fails
			// the SQL <> test, so such rows are skipped too.
			c = db.query("magaz", new String[] { "magazyn" }, "van = 0 and mag_lfarm <> 'Y'", null, null, null, null);
			while (c.moveToFirst())
				return getMagaz(db, c.getString(0));
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return null;
	}

	public static boolean isMagazVan(SQLiteDatabase db, String magazyn)
	{
		// Goes through getMagaz and so reuses its cached entity; an unknown code gives false.
		Magaz m = getMagaz(db, magazyn);
		return m != null && m.getVan() == 1;
	}
}
