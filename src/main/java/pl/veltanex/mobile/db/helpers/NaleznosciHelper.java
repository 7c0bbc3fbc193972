/*
 * Answers receivables questions for one client from the fakturan table: the full list of
 * documents, a summary of overdue amounts with days overdue, threshold checks for overdue invoices
 * and for notes, and whether an order already appears among today's documents. Overdue amounts are
 * computed as sum(wart_zl - kasa) over rows whose termin is before a cutoff date. The
 * NALEZNOSCI_TYLKO_MAG_ROZL parameter limits the summary and the 8-day check to rows whose
 * magazyn_rozl exists in magaz. The boolean threshold checks store found results in the shared
 * Cache under per-client keys.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.DateFormat;

public class NaleznosciHelper
{
	public static List<Fakturan> getNaleznosci(SQLiteDatabase databse, long idKli)
	{
		List<Fakturan> nalList = new ArrayList<Fakturan>();
		// Rows come ordered by data, then nr_dok; data and termin are read as integers.
		final Cursor nalCursor = databse.rawQuery(
				"select _id, id_kli, id_mio, data, termin, kasa, wart_zl, nr_dok, magazyn, magazyn_rozl, typ, splitpay from fakturan fn " +
						"where fn.id_kli = ? order by data, nr_dok", new String[]{String.valueOf(idKli)});
		try
		{
			Fakturan fn;
			while (nalCursor.moveToNext())
			{
				fn = new Fakturan();
				fn.setId(nalCursor.getLong(0));
				fn.setIdKli(nalCursor.getLong(1));
				fn.setIdMio(nalCursor.getLong(2));
				fn.setData(nalCursor.getInt(3));
				fn.setTermin(nalCursor.getInt(4));
				fn.setKasa(nalCursor.getDouble(5));
				fn.setWartZl(nalCursor.getDouble(6));
				fn.setNrDok(nalCursor.getString(7));
				fn.setMagazyn(nalCursor.getString(8));
				fn.setMagazynRozl(nalCursor.getString(9));
				fn.setTyp(nalCursor.getString(10));
				fn.setSplitpay(nalCursor.getString(11));
				nalList.add(fn);
			}
		}
		finally
		{
			nalCursor.close();
		}
		return nalList;
	}

	/**
	 * Compares termin with today formatted as yyyyMMdd, so a document due today is not yet
	 * overdue. The count and sum cover every row past its termin, while the days figure uses only
	 * rows still unpaid (wart_zl > kasa).
	 */
	public static NaleznosciInfo isPrzeterminowaneNal(SQLiteDatabase database, long idKli, long idMio)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		NaleznosciInfo ni = null;
		final Cursor nalCursor;

		String strMagNFarm = "";
		if (Params.isParamValue(database, Params.NALEZNOSCI_TYLKO_MAG_ROZL, false))
		{
			strMagNFarm = " and exists (select * from magaz m where m.magazyn = fn.magazyn_rozl)";
		}
		
		nalCursor = database.rawQuery("select count(*), sum(fn.wart_zl-fn.kasa) from fakturan fn " +
				"where fn.id_kli = ? and fn.termin < ?" + strMagNFarm +" order by data, nr_dok",
				new String[]{String.valueOf(idKli), sdf.format(new Date())});

		try
		{
			// An aggregate without GROUP BY returns one row, so ni is normally created; null is
			// returned only if the cursor yields no row.
			if (nalCursor.moveToNext())
			{
				ni = new NaleznosciInfo();
				ni.setIlePrzeterminowanych(nalCursor.getInt(0));
				ni.setWartoscPrzeterminowanych(nalCursor.getDouble(1));
				final Cursor przeterCursor = database.rawQuery("select min(fn.termin) from fakturan fn " +
						"where fn.id_kli = ? and fn.wart_zl>fn.kasa and fn.termin < ?"+ strMagNFarm +" ", new String[]{String.valueOf(idKli), sdf.format(new Date())});
				try
				{
					if (przeterCursor.moveToNext())
					{
						// Earliest due date among unpaid overdue documents; days overdue is the
						// difference from that date to now, as computed by FormatUtil.getDateDiff.
						int minData = przeterCursor.getInt(0);
						// Set to 0 first so the figure stays 0 when the date conversion or the
						// difference throws.
						ni.setDniPrzeterminowania(0);
						try
						{
							ni.setDniPrzeterminowania(FormatUtil.getDateDiff(FormatUtil.intToDate(minData), new Date()));
						}
						catch (Exception e)
						{
							/*default 0*/
						}
					}
				}
				finally
				{
					przeterCursor.close();
				}

				// The per-idMio breakdown is built only when the client has overdue documents and
				// a positive idMio is given; otherwise nalInfoMio stays null.
				if (ni.getIlePrzeterminowanych() > 0)
				{
					if (idMio > 0)
					{
						final Cursor nalMioCursor = database.rawQuery("select count(*), sum(fn.wart_zl-fn.kasa) from fakturan fn " +
								"where fn.id_kli = ? and fn.id_mio = ? and fn.termin < ?" + strMagNFarm + " order by data, nr_dok",
								new String[]{String.valueOf(idKli), String.valueOf(idMio), sdf.format(new Date())});
						try
						{
							// The aggregate yields a single row, so nalInfoMio is set once.
							while (nalMioCursor.moveToNext())
							{
								NaleznosciInfo niMio = new NaleznosciInfo();
								niMio.setIlePrzeterminowanych(nalMioCursor.getInt(0));
								niMio.setWartoscPrzeterminowanych(nalMioCursor.getDouble(1));
								ni.setNalInfoMio(niMio);
							}
						}
						finally
						{
							nalMioCursor.close();
						}
					}
				}
			}
		}
		finally
		{
			nalCursor.close();
		}
		return ni;
	}

	/**
	 * Overdue summary: the count and open amount of overdue documents, the days since the earliest
	 * unpaid due date, and in nalInfoMio the same count and amount limited to one idMio, whose
	 * days field is left at 0.
	 */
	public static class NaleznosciInfo
	{
		private int ilePrzeterminowanych;
		private double wartoscPrzeterminowanych;
		private NaleznosciInfo nalInfoMio;
		private int dniPrzeterminowania;

		public void setIlePrzeterminowanych(int ilePrzeterminowanych)
		{
			this.ilePrzeterminowanych = ilePrzeterminowanych;
		}

		public int getIlePrzeterminowanych()
		{
			return ilePrzeterminowanych;
		}

		public void setWartoscPrzeterminowanych(double wartoscPrzeterminowanych)
		{
			this.wartoscPrzeterminowanych = wartoscPrzeterminowanych;
		}

		public double getWartoscPrzeterminowanych()
		{
			return wartoscPrzeterminowanych;
		}

		public void setNalInfoMio(NaleznosciInfo nalInfoMio)
		{
			this.nalInfoMio = nalInfoMio;
		}

		public NaleznosciInfo getNalInfoMio()
		{
			return nalInfoMio;
		}

		public int getDniPrzeterminowania()
		{
			return dniPrzeterminowania;
		}

		public void setDniPrzeterminowania(int dniPrzeterminowania)
		{
			this.dniPrzeterminowania = dniPrzeterminowania;
		}
	}
	
	/**
	 * True when the client has type ' ' documents due more than 8 days ago whose open amounts
	 * together exceed the client's wartpote. For example, with wartpote 100, an open total of 150
	 * gives true and 80 gives false. The cutoff is today minus 8 days, converted by
	 * FormatUtil.dateToInt.
	 */
	public static boolean isPrzeterminowanePow8dni(SQLiteDatabase db, long kliId)
	{
		String cacheKey = "kli-isPrzeterminowanePow8dni-" + kliId;
		Cache cache = Cache.getCache();
		if (cache.containsKey(cacheKey))
			return ((Boolean)cache.get(cacheKey));
		
		GregorianCalendar gc = new GregorianCalendar();
		gc.add(Calendar.DATE, -8);
		Klient k = KlientSelectHelper.getKlient(db, kliId);
		final Cursor przeterCursor = db.rawQuery("select count(*), sum(fn.wart_zl-fn.kasa) from fakturan fn where fn.id_kli = ? and fn.termin < ? and fn.typ=' '" + (Params.isParamValue(db, Params.NALEZNOSCI_TYLKO_MAG_ROZL, false) ? " and exists (select * from magaz m where m.magazyn = fn.magazyn_rozl)" : "") + " order by data, nr_dok", new String[] {String.valueOf(kliId), String.valueOf(FormatUtil.dateToInt(gc.getTime()))});
        try
        {
            if (przeterCursor.moveToNext())
            {
            	// Both conditions must hold: a count above 0 is not enough while the total stays
            	// within wartpote.
            	boolean ret = (przeterCursor.getInt(0) > 0 && przeterCursor.getDouble(1) > k.getWartpote());
            	// The key holds only the client id, so the first computed answer is what later
            	// calls for that client receive.
            	cache.put(cacheKey, ret);
            	return ret;
            }
            else
            	return false;
        }
        finally
        {
            przeterCursor.close();
        }
	}

	/**
	 * Same check for type 'N' documents with the cutoff termin days before today; it passes when
	 * any open amount above 0 remains. termin is part of the cache key, so each day distance is
	 * cached separately.
	 */
	public static boolean isPrzeterminowaneNoty(SQLiteDatabase db, long kliId, int termin)
	{
		String cacheKey = "kli-isPrzeterminowaneNoty-" + kliId + "/" + termin;
		Cache cache = Cache.getCache();
		if (cache.containsKey(cacheKey))
			return ((Boolean)cache.get(cacheKey));
		
		GregorianCalendar gc = new GregorianCalendar();
		// termin is negated so a positive count of days moves the cutoff into the past; for
		// example, 30 gives today minus 30 days.
		gc.add(Calendar.DATE, termin * (-1));
		KlientSelectHelper.getKlient(db, kliId);
		final Cursor przeterCursor = db.rawQuery("select count(*), sum(fn.wart_zl-fn.kasa) from fakturan fn where fn.id_kli = ? and fn.termin < ? and fn.typ='N' order by data, nr_dok", new String[] {String.valueOf(kliId), String.valueOf(FormatUtil.dateToInt(gc.getTime()))});
        try
        {
            if (przeterCursor.moveToNext())
            {
            	boolean ret = (przeterCursor.getInt(0) > 0 && przeterCursor.getDouble(1) > 0);
            	cache.put(cacheKey, ret);
            	return ret;
            }
            else
            	return false;
        }
        finally
        {
            przeterCursor.close();
        }
	}
	
	/**
	 * Looks for a document of the order's client and warehouse, dated today, whose nr_dok contains
	 * <dok>, then the number, then the warehouse code, in that order. For example, dok ZAM, number
	 * 12 and warehouse M1 give the pattern %<ZAM>%12%M1%.
	 */
	public static boolean isInNal(SQLiteDatabase db, Dokument zam)
	{
		String date = DateFormat.dateToString(true, new Date());
		Cursor c = db.rawQuery("select _id from fakturan fn where fn.id_kli = ? and fn.magazyn = ? and fn.data = ? and fn.nr_dok like ?", new String[] {String.valueOf(zam.getIdKli()), zam.getMagazyn(), date, "%<" + zam.getDok() + ">%" + zam.getDokNumer() + "%" + zam.getMagazyn() + "%"});
		try
		{
			// Any matching row answers true; the loop body returns at once.
			while (c.moveToNext())
				return true;
		}
		finally
		{
			c.close();
		}
		
		return false;
	}
}
