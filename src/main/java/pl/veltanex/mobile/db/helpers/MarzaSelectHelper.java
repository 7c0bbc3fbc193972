/*
 * Checks minimum-margin rules from kontrola_marzy against a set of order positions for one client.
 * getReguly loads and caches the client's rules, leaving out any rule that kontrola_marzy_kli
 * links to that client. The isMarzaOk variants and isMarzaPreview pass each rule to isRegulaOk,
 * which sums the values and costs of the matching positions and stores the computed margin and
 * those positions on the rule object. The allPoz methods build the position list such checks
 * receive: the new positions replace gratis positions of the same item.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.MarzaNaGrupachTow;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class MarzaSelectHelper
{
	/**
	 * Result of the group-specific check: OK when every applicable rule passes, ZLE at the first
	 * failing rule, and BRAK_KONTROLI when control is off or no rule covers the group.
	 */
	public static enum KontrolaMarzy
	{
		OK, ZLE, BRAK_KONTROLI
	}
	
	public static List<MarzaNaGrupachTow> getReguly(SQLiteDatabase db, long idKli)
	{
		String cacheKey = "km-reguly-" + idKli;
		Cache cache = Cache.getCache();
		if (cache.containsKey(cacheKey))
			return ((List<MarzaNaGrupachTow>)cache.get(cacheKey));
		
		List<MarzaNaGrupachTow> regulyList = new ArrayList<MarzaNaGrupachTow>();
		Cursor c = null;

		try
		{
			c = db.query("kontrola_marzy a ", new String[] { "_id", "nazwa", "grupy", "min_marza", "cena" }, " not exists (select * from kontrola_marzy_kli x where x._id = a._id and x.id_kli = ?) ", new String[] { String.valueOf(idKli) }, null, null, null);
			MarzaNaGrupachTow mg;
			while (c.moveToNext())
			{
				mg = new MarzaNaGrupachTow();
				mg.setId(c.getLong(0));
				mg.setNazwa(c.getString(1));
				mg.setGrupy(c.getString(2));
				mg.setMinMarza(c.getDouble(3));
				mg.setCena(c.getLong(4));
				regulyList.add(mg);
			}
		}
		finally
		{	
			if (c != null)
				c.close();	
		}
		
		// Cached per client even when the list is empty; the callers below reset currMarza on each
		// rule before evaluating it.
		cache.put(cacheKey, regulyList);
		return regulyList;
	}

	public static boolean isMarzaOk(SQLiteDatabase db, long idKli, List<GenericPozycja> allPoz)
	{
		// When Params.isParamValue reports margin control as off, every order passes without any
		// rule being evaluated.
		if (!Params.isParamValue(db, Params.KONTROLA_MARZY, true))
			return true;
		
		Klient k = KlientSelectHelper.getKlient(db, idKli);

		for (MarzaNaGrupachTow m : getReguly(db, idKli))
		{
			// The stored margin is reset first because isRegulaOk overwrites it only when the
			// matched net value is non-zero.
			m.setCurrMarza(-99.9d);
			if (!isRegulaOk(db, m, k, allPoz))
				return false;
		}
		
		return true;
	}
	
	public static KontrolaMarzy isMarzaOk(SQLiteDatabase db, long idKli, List<GenericPozycja> allPoz, String grupa)
	{
		if (!Params.isParamValue(db, Params.KONTROLA_MARZY, true))
			return KontrolaMarzy.BRAK_KONTROLI;
		
		Klient k = KlientSelectHelper.getKlient(db, idKli);
		
		int count = 0;
		for (MarzaNaGrupachTow m : getReguly(db, idKli))
		{
			m.setCurrMarza(-99.9d);
			// Only rules whose grupy list contains the given group are evaluated and counted.
			if (StringUtil.isOnList(m.getGrupy(), grupa))
			{
				count = count + 1;
				if (!isRegulaOk(db, m, k, allPoz))
				{
					return KontrolaMarzy.ZLE;
				}
			}
		}
		
		if (count == 0)
		{
			return KontrolaMarzy.BRAK_KONTROLI;
		}
		
		return KontrolaMarzy.OK;
	}
	
	public static List<MarzaNaGrupachTow> isMarzaPreview(SQLiteDatabase db, long idKli, List<GenericPozycja> allPoz)
	{
		Klient k = KlientSelectHelper.getKlient(db, idKli);
		List<MarzaNaGrupachTow> reguly = getReguly(db, idKli);
		
		for (MarzaNaGrupachTow m : reguly)
		{
			// Clears positions matched by earlier calls so the preview shows only this call's
			// positions; every rule is evaluated and no failure stops the loop.
			m.getPozycje().clear();
			m.setCurrMarza(-99.9d);
			isRegulaOk(db, m, k, allPoz);
		}
		
		return reguly;
	}

	/**
	 * A position counts toward the rule only when its group is on the rule's list, it has no
	 * promotion (promKey 0 and an empty selected promotion), its item is found, and k.isOdbloMin
	 * is false for that item's group and producer.
	 */
	private static boolean isRegulaOk(SQLiteDatabase db, MarzaNaGrupachTow mg, Klient k, List<GenericPozycja> allPoz)
	{
		double wartNetto = 0d;
		double kosztWlasn = 0d;
		int czyGrupaTow = 0;
		Towar towPoz;
		Towar t;
		for (GenericPozycja poz : allPoz)
		{
			t = TowarSelectHelper.getTowar(db, poz.getIdTow());
			if (StringUtil.isOnList(mg.getGrupy(), poz.getGrupa()) && poz.getPromKey() == 0 && poz.getSelectedProm().isEmpty() && t != null && !k.isOdbloMin(t.getGrupa(), t.getToProduc()))
			{
				czyGrupaTow += 1;
				wartNetto += poz.getWartosc();
				
				// The rule's cena field picks the cost basis: 1 uses the position's cezakwr, 0 the
				// item's cenewid, 2 the item's toCeMinc; any other value adds no cost. Each
				// quantity-times-price product is rounded to 2 places before it is summed.
				if (mg.getCena() == 1)
				{
					kosztWlasn += (NumberUtil.round(poz.getIlosc() * poz.getCezakwr(), 2));
				}
				else
				{
					towPoz = TowarSelectHelper.getTowar(db, poz.getIdTow());
					
					if (mg.getCena() == 0 )
					{
						kosztWlasn += (NumberUtil.round(poz.getIlosc() * towPoz.getCenewid(), 2));
					}
					else if (mg.getCena() == 2)
					{
						kosztWlasn += (NumberUtil.round(poz.getIlosc() * towPoz.getToCeMinc(), 2));
					}
				}
				mg.addPozycja(poz);
			}
		}
		
		double marza = -99.9d;
		if (wartNetto != 0)
		{
			// Margin as a percentage of net value; for example, value 200.00 and cost 150.00 give
			// (200 - 150) / 200 * 100 = 25.00.
			marza = NumberUtil.round(((wartNetto - kosztWlasn) / wartNetto * 100d), 2);
			mg.setCurrMarza(marza);
		}
		
		System.out.println("M: " + marza);
		
		// No matching position means the rule does not apply and passes. If positions matched but
		// their value sums to 0, the margin stays -99.9 and is compared with the minimum as it
		// stands.
		if (czyGrupaTow == 0)
			return true;
		
		return (marza >= mg.getMinMarza());
	}
	
	public static List<GenericPozycja> allPoz(List<GenericPozycja> others, GenericPozycja poz)
	{
		// Works on a copy, so the caller's list is untouched. Only the first position with the
		// same item id and a non-zero gratis is dropped, and breaking right after the removal
		// keeps the for-each iterator from failing.
		List<GenericPozycja> po = new ArrayList<GenericPozycja>(others);
		for (GenericPozycja p : po)
		{
			if (p.getIdTow() == poz.getIdTow() && p.getGratis() != 0)
			{
				po.remove(p);
				break;
			}
		}

		po.add(poz);
		return po;
	}
	
	public static List<GenericPozycja> allPoz(List<GenericPozycja> others, List<GenericPozycja> add)
	{
		// Matches are collected first and removed afterwards, because removing from po while
		// iterating over it would throw ConcurrentModificationException; every gratis position
		// that shares an item id with any added position is removed.
		List<GenericPozycja> usun = new ArrayList<GenericPozycja>();
		List<GenericPozycja> po = new ArrayList<GenericPozycja>(others);
		for (GenericPozycja p : po)
		{
			for (GenericPozycja pa : add)
			{
				if (p.getIdTow() == pa.getIdTow() && p.getGratis() != 0)
				{
					usun.add(p);
				}
			}
		}

		po.removeAll(usun);
		po.addAll(add);
		return po;
	}
}
