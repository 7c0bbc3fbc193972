/*
 * Stores and updates sales records in the shared SQLite database: orders, documents with their
 * lines and unit tags, cash receipts (KP) and payouts (KW), cash reports, route activity, client
 * prices, competitor prices and queued events. An instance takes the database from
 * DatabaseHelper.getInstance and, when compileStatements is true, precompiles the insert
 * statements that the save methods bind by position and run, usually as a header followed by its
 * lines inside one transaction. The numbering methods return the next number per year from the
 * stored maximum, or from a per-year offset held in a JSON parameter when nothing is stored yet.
 * Flag setters and the "to send" queries mark and detect unsent rows, and many write paths drop
 * entries from Cache or the select helpers' caches so later reads see the change. The save methods
 * that use compiled statements need an instance built with compileStatements true; release closes
 * the order, document, KP, KW, listing, route and client-price statements.
 */
package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientUpu;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpBloczek;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.MckCena;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.db.entities.TrasaRealizacja;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KpSelectHelper;
import pl.veltanex.mobile.db.helpers.ListingSelectHelper;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class DokDatabaseHelper
{
	/**
	 * Database taken from the DatabaseHelper singleton; every query and statement in this class
	 * runs against it, and subclasses reach it through this protected field.
	 */
	protected SQLiteDatabase db;
	protected final Context ctx;
	/**
	 * When true, saveZamowienie and saveDokument skip the listing action inserts, saveDokument
	 * also skips the stock change, and saveRaport skips marking documents as printed.
	 */
	private boolean sync = false;

	/**
	 * Compiled insert statements stay null unless the constructor was asked to compile them. Each
	 * one is reused across calls, so every position must be bound again before each execute or it
	 * keeps the previous row's value.
	 */
	private SQLiteStatement insertZamStmt;
	private SQLiteStatement insertZamPozStmt;
	
	private SQLiteStatement insertDokStmt;
	private SQLiteStatement insertDokPozStmt;
	private SQLiteStatement insertDokPozUidStmt;
	
	private SQLiteStatement insertKpStmt;
	private SQLiteStatement insertKpPozStmt;
	private SQLiteStatement insertKwStmt;
	private SQLiteStatement insertListingAkcjaKliStmt;
	private SQLiteStatement insertRealizacjaStmt;
	private SQLiteStatement insertKliupuStmt;
	private SQLiteStatement insertMckCenaStmt;

	
	/**
	 * Has 23 columns but 22 placeholders, because wydruk is the literal 0; so position 21 is
	 * lokalizacja and position 22 is zam_znacznik.
	 */
	private static final String ZAMOWIENIE_INSERT = "insert into zamowienia(_id, data, dats, pozycji, id_kli, id_mio, upust, termin, wart_zl, wart_vat, uwaga, czas, spos_zapl, magazyn, dok, procentd, kwotaImp, label_kli, label_mio, wyslane, lokalizacja, wydruk, zam_znacznik) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,?)";
	private static final String ZAMOWIENIE_POZYCJA_INSERT = "insert into zamowienia_pozycje(_id, zam_id, id_tow, nazwa_towaru, kod, kod2, kod3, grupa, jm, cena, vat, upust, ilosc, wartosc, wartosc_vat, id_listing, upustb, prom_key, uwaga, sprom, cezakwr, kod4) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	private static final String REALIZACJA_INSERT = "insert into trasa_realizacja(_id, id_czynnosc, id_kli, id_mio, n1, n2, n3, a1, a2, a3, czas, wyslano) values (?,?,?,?,?,?,?,?,?,?,?,?)";

	
	/**
	 * wydruk is the literal 0 here as well, which shifts the last four columns: dok_numer binds at
	 * 22, rok at 23, fiskalny at 24 and kor_dok_id at 25.
	 */
	private static final String DOKUMENT_INSERT = "insert into dokumenty(_id, data, dats, pozycji, id_kli, id_mio, upust, termin, wart_zl, wart_vat, uwaga, czas, spos_zapl, magazyn, dok, procentd, kwotaImp, label_kli, label_mio, wyslane, lokalizacja, wydruk, dok_numer, rok, fiskalny, kor_dok_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,?,?,?,?)";
	private static final String DOKUMENT_POZYCJA_INSERT = "insert into dokumenty_pozycje(_id, dok_id, id_tow, nazwa_towaru, kod, kod2, kod3, grupa, jm, cena, vat, upust, ilosc, wartosc, wartosc_vat, id_listing, pkwiu, upustb, prom_key, uwaga, cezakwr, kod4) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String DOKUMENT_POZYCJA_UID_INSERT = "insert into dokumenty_pozycje_uid(_id, dok_poz_id, tat_uid, ilosc) values (?,?,?,?)";
	
	/**
	 * KP rows have no explicit _id; numer together with rok identifies a receipt, and kp_pozycje
	 * links to it through those two columns.
	 */
	private static final String KP_INSERT = "insert into kp(numer, rok, id_kli, label_kli, czas, data, wartosc, wyslane, komentarz, anulowane, blok_id, nr_blok, nr_zblok) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String KP_POZYCJA_INSERT = "insert into kp_pozycje(_id, numer, rok, nal_id, tytul, wplata) values (?,?,?,?,?,?)";
	
	/**
	 * Besides the number, dodatki carries markers such as "KOR:<id>", which isKorKw matches
	 * exactly.
	 */
	private static final String KW_INSERT = "insert into kw(numer, rok, id_kli, label_kli, czas, data, wartosc, wyslane, dodatki, tytul) values (?,?,?,?,?,?,?,?,?,?)";
	private static final String LISTINGI_AKCJE_KLI_INSERT = "insert into listing_ak(listing_id, id_kli, id_mio) values (?,?,?)";
	
	private static final String KLIUPU_INSERT = "insert into klient_upu(id_kli, id_tow, cena, dataod, datado, wyslano) values (?,?,?,?,?,?)";
	private static final String MCK_CENA_INSERT = "insert into mck_ceny(konkurent_id, konkurent_text, zrodlo_id, plik_id, prom_id, tow_id, magazyn, cena, czas, uwagi, wyslano) values (?,?,?,?,?,?,?,?,?,?,?)";

	
	/**
	 * Compiling is optional, so an instance built only for queries or flag updates avoids
	 * preparing statements it will not use. Calling saveKp, saveKw, saveZamowienie, saveDokument,
	 * saveTrasaRealizacja, saveKliUpu or saveMckCena on such an instance fails on the null
	 * statement.
	 */
	public DokDatabaseHelper(Context context, boolean compileStatements, boolean sync)
	{
		ctx = context;
		this.sync=sync;
		DatabaseHelper help = DatabaseHelper.getInstance(context);
		db = help.getDB();
		if (compileStatements)
		{
			insertDokStmt = db.compileStatement(DOKUMENT_INSERT);
			insertDokPozStmt = db.compileStatement(DOKUMENT_POZYCJA_INSERT);
			insertDokPozUidStmt = db.compileStatement(DOKUMENT_POZYCJA_UID_INSERT);

			insertZamStmt = db.compileStatement(ZAMOWIENIE_INSERT);
			insertZamPozStmt = db.compileStatement(ZAMOWIENIE_POZYCJA_INSERT);
			insertKpStmt = db.compileStatement(KP_INSERT);
			insertKpPozStmt = db.compileStatement(KP_POZYCJA_INSERT);
			insertKwStmt = db.compileStatement(KW_INSERT);
			insertListingAkcjaKliStmt = db.compileStatement(LISTINGI_AKCJE_KLI_INSERT);
			insertRealizacjaStmt = db.compileStatement(REALIZACJA_INSERT);
			insertKliupuStmt = db.compileStatement(KLIUPU_INSERT);
			insertMckCenaStmt = db.compileStatement(MCK_CENA_INSERT);

		} 
	}


	/**
	 * max(numer) always yields one row. If the year has receipts, the result is the maximum plus
	 * one, so a maximum of 17 gives 18. An empty year gives a NULL maximum, which is read as zero,
	 * so the first number comes from the "KP" offset for that year.
	 */
	public long getKpNumer(long rok)
	{
		Cursor cur = null;
		try
		{
			cur = db.query("kp", new String[]{"max(numer)"}, "rok = ?", new String[]{Long.toString(rok)}, null, null, null);
			while (cur.moveToNext())
			{
				long r = cur.getLong(0);
				if (r > 0)
				{
					return r + 1;
				} else
				{
					return getOffset(rok, "KP");
				}
			}
			return getOffset(rok, "KP");
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
	}
	
	/**
	 * dokNumer is compared with _id, not with dok_numer. The result is that row's kor_dok_id, or
	 * -1 when no document has that _id.
	 */
	public long getKorId(long dokNumer)
	{
		Cursor cur = db.query("dokumenty", 
				new String[]{"kor_dok_id"}, 
				"_id = ?", 
				new String[]{String.valueOf(dokNumer)}, null, null, "_id desc");
		try
		{
			while (cur.moveToNext())
			{
				return cur.getLong(0);
			}
			return -1;
		} finally
		{
			cur.close();
		}
	}
	
	/**
	 * Collects the other documents that share this document's kor_dok_id and have a smaller _id,
	 * newest first. Example: if document 12 has kor_dok_id 5 and documents 7 and 10 also point at
	 * 5, the result is [10, 7]. If getKorId finds nothing, the search runs with kor_dok_id = -1.
	 */
	public Long[] getKorKorId(long dokNumer)
	{
		ArrayList <Long> ids = new ArrayList <>();
		long korId = getKorId(dokNumer);
		Cursor cur = db.query("dokumenty", 
				new String[]{"_id"}, 
				"kor_dok_id = ? and _id < ?", 
				new String[]{String.valueOf(korId), String.valueOf(dokNumer)}, null, null, "_id desc");
		try
		{
			while (cur.moveToNext())
			{
				if(cur.getLong(0)!=dokNumer)
				{
					ids.add(cur.getLong(0));
				}
			}
		} finally
		{
			cur.close();
		}
		return ids.toArray(new Long[0]);
	}
	
	/**
	 * Works like getKpNumer on the kw table, falling back to the "KW" offset for the year when it
	 * has no payouts yet.
	 */
	public long getKwNumer(long rok)
	{
		Cursor cur = null;
		try
		{
			cur = db.query("kw", new String[]{"max(numer)"}, "rok = ?", new String[]{Long.toString(rok)}, null, null, null);
			while (cur.moveToNext())
			{
				long r = cur.getLong(0);
				if (r > 0)
				{
					return r + 1;
				} else
				{
					return getOffset(rok, "KW");
				}
			}
			return getOffset(rok, "KW");
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
	}

	/**
	 * True when numer is the newest issued number for this warehouse, type and year. For example,
	 * if the next number would be 43, then 42 is the last one. With no documents stored, only the
	 * offset minus one matches.
	 */
	public boolean isOstatni(String magazyn, String dok, int rok, long numer)
	{
		return numer == getDokNumer(magazyn, dok, rok) - 1;
	}
	
	/**
	 * Z and P documents share one sequence because the query looks at both types, while any other
	 * type is paired with itself. Example: with Z at most 9 and P at most 11 in the same warehouse
	 * and year, the next Z is 12. The offset fallback uses the requested type only.
	 */
	public long getDokNumer(String magazyn, String dok, long rok)
	{
		String zalDok = "Z";
		if ("Z".equals(dok))
		{
			zalDok = "P";
		} else if ("P".equals(dok))
		{
			zalDok = "Z";
		}
		else
		{
			zalDok = dok;
		}
		Cursor cur = null;
		try
		{
			cur = db.query("dokumenty", new String[]{"max(dok_numer)"}, "magazyn = ? and dok in (?,?) and rok = ?", new String[]{magazyn, dok, zalDok, Long.toString(rok)}, null, null, null);
			while (cur.moveToNext())
			{
				long r = cur.getLong(0);
				if (r > 0)
				{
					return r + 1;
				} else
				{
					return getOffset(rok, dok);
				}
			}
			return getOffset(rok, dok);
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
	}

	/**
	 * Records a cancelled slip number from a receipt book; getKpBloczek reads the newest such row
	 * when it picks the next number. The reason is passed through StringUtil.trim with a limit of
	 * 200.
	 */
	public void saveKpBloczekAnulowany(Kp kp, String przyczyna, boolean wyslane)
	{
		db.beginTransaction();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("blok_id", kp.getBlokId());
			cv.put("nr_blok", kp.getNrBlok());
			cv.put("nr_anulowany", kp.getNrZblok());
			cv.put("przyczyna", StringUtil.trim(przyczyna, 200));
			cv.put("wyslano", wyslane ? 1L : 0L);
			db.insert("bloczki_kp_anulowane", null, cv);

			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
	}

	/**
	 * The number must already be set, normally from getKpNumer; zero or below throws before any
	 * write. The header and all its lines are written in one transaction, so an exception rolls
	 * all of them back. The Cache reset runs only after the transaction ends without throwing.
	 */
	public void saveKp(Kp kp, boolean hasPayment)
	{

		if (kp.getNumer() <= 0)
		{
			throw new IllegalStateException("Nie ma numeru ? :(");
		}
		db.beginTransaction();
		long numer = kp.getNumer();
		long rok = kp.getRok();
		try
		{

			// Bound positions do not depend on the order of these calls, which is why wyslane
			// (position 8) can be bound after the later fields.
			insertKpStmt.bindLong(1, numer);
			insertKpStmt.bindLong(2, rok);
			insertKpStmt.bindLong(3, kp.getIdKli());
			insertKpStmt.bindString(4, kp.getKlientLabel());
			insertKpStmt.bindLong(5, kp.getCzas());
			insertKpStmt.bindLong(6, kp.getData());
			insertKpStmt.bindDouble(7, kp.getWartosc());
			insertKpStmt.bindString(9, kp.getKomentarz());
			insertKpStmt.bindString(10, kp.getAnulowane());
			insertKpStmt.bindLong(11, kp.getBlokId());
			insertKpStmt.bindString(12, kp.getNrBlok());
			insertKpStmt.bindLong(13, kp.getNrZblok());
			if (kp.isWyslane())
			{
				insertKpStmt.bindLong(8, 1L);
			} else
			{
				insertKpStmt.bindLong(8, 0L);
			}
			insertKpStmt.execute();
			for (KpPozycja poz : kp.getPozycje())
			{
				if (poz.getId() > 0)
				{
					insertKpPozStmt.bindLong(1, poz.getId());
				} else
				{
					insertKpPozStmt.bindNull(1);
				}
				// Lines have no foreign key to a generated id; they repeat the receipt's numer and
				// rok.
				insertKpPozStmt.bindLong(2, numer);
				insertKpPozStmt.bindLong(3, rok);
				insertKpPozStmt.bindLong(4, poz.getNalId());
				insertKpPozStmt.bindString(5, poz.getTytul());
				insertKpPozStmt.bindDouble(6, poz.getWplata());

				// When the payment is not recorded elsewhere, each line tied to a receivable
				// (nal_id above 0) adds its amount to that receivable inside the same transaction,
				// so a failing line also undoes those updates.
				if (!hasPayment)
				{
					if (poz.getNalId() > 0)
					{
						rozliczNaleznosc(poz.getNalId(), poz.getWplata());
					}
				}

				insertKpPozStmt.execute();
			}
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		Cache.resetAfterKp();
	}

	/**
	 * Like saveKp, but with a single row and no lines, no receivable updates and no cache reset.
	 */
	public void saveKw(Kw kw, boolean hasPayment)
	{
		if (kw.getNumer() <= 0)
		{
			throw new IllegalStateException("Nie ma numeru ? :(");
		}
		db.beginTransaction();
		long numer = kw.getNumer();
		long rok = kw.getRok();
		try
		{

			insertKwStmt.bindLong(1, numer);
			insertKwStmt.bindLong(2, rok);
			insertKwStmt.bindLong(3, kw.getIdKli());
			insertKwStmt.bindString(4, kw.getKlientLabel());
			insertKwStmt.bindLong(5, kw.getCzas());
			insertKwStmt.bindLong(6, kw.getData());
			insertKwStmt.bindDouble(7, kw.getWartosc());
			if (kw.isWyslane())
			{
				insertKwStmt.bindLong(8, 1L);
			} else
			{
				insertKwStmt.bindLong(8, 0L);
			}
			insertKwStmt.bindString(9, kw.getDodatki());
			insertKwStmt.bindString(10, kw.getTytul());

			insertKwStmt.execute();
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();

		}
	}

	/**
	 * Adds x to the receivable's kasa column; for example, kasa 100 with x 40 becomes 140. The
	 * cached "fakturan-id-<id>" entry is removed first so the next read loads the new total.
	 */
	private void rozliczNaleznosc(long nalId, double x)
	{
		String key = "fakturan-id-" + nalId;
		Cache.getCache().remove(key);
		SQLiteStatement stmt = db.compileStatement("update fakturan set kasa = kasa + ? where _id = ?");
		stmt.bindDouble(1, x);
		stmt.bindLong(2, nalId);
		stmt.execute();
	}

	/**
	 * Inserts the order header and then its lines in one transaction and returns the header row
	 * id. czas is always the current clock time, not a value from the entity. A header id of zero
	 * or less lets SQLite assign one.
	 */
	public long saveZamowienie(Zamowienie zam)
	{
		db.beginTransaction();
		try
		{
		// _id, data, dats, pozycji, id_kli, id_mio, upust, termin, wart_zl, wart_vat, uwaga, czas, spos_zapl, magazyn, dok, procentd, kwotaImp, label_kli, label_mio, wyslane
		if (zam.getId() > 0)
		{
			insertZamStmt.bindLong(1, zam.getId());
		} else
		{
			insertZamStmt.bindNull(1);
		}
		insertZamStmt.bindLong(2, zam.getData());
		insertZamStmt.bindLong(3, zam.getDats());
		insertZamStmt.bindLong(4, zam.getPozycji());
		insertZamStmt.bindLong(5, zam.getIdKli());
		if (zam.getIdMio() != null)
		{
			insertZamStmt.bindLong(6, zam.getIdMio());
		} else
		{
			insertZamStmt.bindNull(6);
		}
		insertZamStmt.bindDouble(7, zam.getUpust());
		insertZamStmt.bindLong(8, zam.getTermin());
		insertZamStmt.bindDouble(9, zam.getWartZl());
		insertZamStmt.bindDouble(10, zam.getWartVat());
		insertZamStmt.bindString(11, zam.getUwaga());
		insertZamStmt.bindLong(12, System.currentTimeMillis());
		insertZamStmt.bindString(13, zam.getSposobZaplaty());
		insertZamStmt.bindString(14, zam.getMagazyn());
		insertZamStmt.bindString(15, zam.getDok());
		insertZamStmt.bindDouble(16, zam.getProcentd());
		insertZamStmt.bindDouble(17, zam.getKwotaImp());
		insertZamStmt.bindString(18, zam.getKlientLabel());
		// A null salesman label or location is stored as a single space instead of NULL.
		insertZamStmt.bindString(19, zam.getMioLabel() == null ? " " : zam.getMioLabel());
		insertZamStmt.bindLong(20, zam.isWyslane() ? 1 : 0);
		insertZamStmt.bindString(21, zam.getLokalizacja() != null ? zam.getLokalizacja() : " ");
		insertZamStmt.bindString(22, zam.getZamZnacznik());
		// The row id returned here becomes zam_id on every line, which links the lines whether the
		// header id was given or generated.
		long zId = insertZamStmt.executeInsert();

		for (GenericPozycja poz : zam.getPozycje())
		{
			// Line ids use >= 0, unlike the header's > 0 test, so a line id of 0 is bound as
			// given; only a negative id lets SQLite choose.
			if (poz.getId() >= 0)
			{
				insertZamPozStmt.bindLong(1, poz.getId());
			} else
			{
				insertZamPozStmt.bindNull(1);
			}
			insertZamPozStmt.bindLong(2, zId);
			insertZamPozStmt.bindLong(3, poz.getIdTow());
			insertZamPozStmt.bindString(4, poz.getNazwaTowaru());
			insertZamPozStmt.bindString(5, poz.getKod());
			insertZamPozStmt.bindString(6, poz.getKod2());
			insertZamPozStmt.bindString(7, poz.getKod3());
			insertZamPozStmt.bindString(8, poz.getGrupa());
			insertZamPozStmt.bindString(9, poz.getJm());
			insertZamPozStmt.bindDouble(10, poz.getCena());
			insertZamPozStmt.bindDouble(11, poz.getVat());
			insertZamPozStmt.bindDouble(12, poz.getUpust());
			insertZamPozStmt.bindDouble(13, poz.getIlosc());
			insertZamPozStmt.bindDouble(14, poz.getWartosc());
			insertZamPozStmt.bindDouble(15, poz.getWartoscVat());
			insertZamPozStmt.bindLong(16, poz.getIdListing());
			insertZamPozStmt.bindDouble(17, poz.getUpustBazowy());
			insertZamPozStmt.bindLong(18, poz.getPromKey());
			insertZamPozStmt.bindString(19, poz.getUwaga());
			insertZamPozStmt.bindString(20, poz.getSelectedPromDB());
			insertZamPozStmt.bindDouble(21, poz.getCezakwr());
			insertZamPozStmt.bindString(22, poz.getKod4());
			insertZamPozStmt.execute();
			// Outside sync mode, every line also records a listing action for this client and
			// salesman, through the method below.
			if(!sync)
			{
				akcjaKliInsert(poz.getIdListing(), zam.getIdKli(), zam.getIdMio());
			}
		}
		// The cache reset happens before commit but inside the try block, so an exception on any
		// line skips it and rolls everything back.
		Cache.resetAfterZam();
		db.setTransactionSuccessful();
		return zId;
		} finally
		{
			db.endTransaction();
		}
	}

	public long saveTrasaRealizacja(TrasaRealizacja realizacja)
	{
		db.beginTransaction();
		try
		{
		if (realizacja.getId() > 0)
		{
			insertRealizacjaStmt.bindLong(1, realizacja.getId());
		} else
		{
			insertRealizacjaStmt.bindNull(1);
		}
		insertRealizacjaStmt.bindLong(2, realizacja.getIdCzynnosc());
		insertRealizacjaStmt.bindLong(3, realizacja.getIdKli());
		insertRealizacjaStmt.bindLong(4, realizacja.getIdMio());
		insertRealizacjaStmt.bindDouble(5, realizacja.getN1());
		insertRealizacjaStmt.bindDouble(6, realizacja.getN2());
		insertRealizacjaStmt.bindDouble(7, realizacja.getN3());
		insertRealizacjaStmt.bindString(8, realizacja.getA1());
		insertRealizacjaStmt.bindString(9, realizacja.getA2());
		insertRealizacjaStmt.bindString(10, realizacja.getA3());
		insertRealizacjaStmt.bindLong(11, realizacja.getCzas());
		insertRealizacjaStmt.bindLong(12, realizacja.getWyslano());
		long zId = insertRealizacjaStmt.executeInsert();

		db.setTransactionSuccessful();
		return zId;
		} finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Same header-then-lines flow as saveZamowienie, adding document number, year, fiscal flag and
	 * corrected-document id. Each line's generated id links its unit-tag rows. Outside sync mode,
	 * each line also lowers warehouse stock. The return value is the document row id.
	 */
	public long saveDokument(Dokument dokument)
	{
		db.beginTransaction();
		try
		{
		// _id, data, dats, pozycji, id_kli, id_mio, upust, termin, wart_zl, wart_vat, uwaga, czas, spos_zapl, magazyn, dok, procentd, kwotaImp, label_kli, label_mio, wyslane
		if (dokument.getId() > 0)
		{
			insertDokStmt.bindLong(1, dokument.getId());
		} else
		{
			insertDokStmt.bindNull(1);
		}
		insertDokStmt.bindLong(2, dokument.getData());
		insertDokStmt.bindLong(3, dokument.getDats());
		insertDokStmt.bindLong(4, dokument.getPozycji());
		insertDokStmt.bindLong(5, dokument.getIdKli());
		if (dokument.getIdMio() != null)
		{
			insertDokStmt.bindLong(6, dokument.getIdMio());
		} else
		{
			insertDokStmt.bindNull(6);
		}
		insertDokStmt.bindDouble(7, dokument.getUpust());
		insertDokStmt.bindLong(8, dokument.getTermin());
		insertDokStmt.bindDouble(9, dokument.getWartZl());
		insertDokStmt.bindDouble(10, dokument.getWartVat());
		insertDokStmt.bindString(11, dokument.getUwaga());
		insertDokStmt.bindLong(12, System.currentTimeMillis());
		insertDokStmt.bindString(13, dokument.getSposobZaplaty());
		insertDokStmt.bindString(14, dokument.getMagazyn());
		insertDokStmt.bindString(15, dokument.getDok());
		insertDokStmt.bindDouble(16, dokument.getProcentd());
		insertDokStmt.bindDouble(17, dokument.getKwotaImp());
		insertDokStmt.bindString(18, dokument.getKlientLabel());
		insertDokStmt.bindString(19, dokument.getMioLabel() == null ? " " : dokument.getMioLabel());
		insertDokStmt.bindLong(20, dokument.isWyslane() ? 1 : 0);
		insertDokStmt.bindString(21, dokument.getLokalizacja() != null ? dokument.getLokalizacja() : " ");
		insertDokStmt.bindLong(22, dokument.getDokNumer());
		insertDokStmt.bindLong(23, dokument.getRok());
		insertDokStmt.bindLong(24, dokument.isFiskalny() ? 1L : 0);
		insertDokStmt.bindLong(25, dokument.getKorDokId());

		long dId = insertDokStmt.executeInsert();

		for (GenericPozycja poz : dokument.getPozycje())
		{
			if (poz.getId() >= 0)
			{
				insertDokPozStmt.bindLong(1, poz.getId());
			} else
			{
				insertDokPozStmt.bindNull(1);
			}
			insertDokPozStmt.bindLong(2, dId);
			insertDokPozStmt.bindLong(3, poz.getIdTow());
			insertDokPozStmt.bindString(4, poz.getNazwaTowaru());
			insertDokPozStmt.bindString(5, poz.getKod());
			insertDokPozStmt.bindString(6, poz.getKod2());
			insertDokPozStmt.bindString(7, poz.getKod3());
			insertDokPozStmt.bindString(8, poz.getGrupa());
			insertDokPozStmt.bindString(9, poz.getJm());
			insertDokPozStmt.bindDouble(10, poz.getCena());
			insertDokPozStmt.bindDouble(11, poz.getVat());
			insertDokPozStmt.bindDouble(12, poz.getUpust());
			insertDokPozStmt.bindDouble(13, poz.getIlosc());
			insertDokPozStmt.bindDouble(14, poz.getWartosc());
			insertDokPozStmt.bindDouble(15, poz.getWartoscVat());
			insertDokPozStmt.bindLong(16, poz.getIdListing());
			insertDokPozStmt.bindString(17, poz.getPkwiu());
			insertDokPozStmt.bindDouble(18, poz.getUpustBazowy());
			insertDokPozStmt.bindLong(19, poz.getPromKey());
			insertDokPozStmt.bindString(20, poz.getUwaga());
			insertDokPozStmt.bindDouble(21, poz.getCezakwr());
			insertDokPozStmt.bindString(22, poz.getKod4());

			// pozId is needed for dok_poz_id in the unit-tag rows inserted just below.
			long pozId = insertDokPozStmt.executeInsert();

			// A null or empty tag list writes no rows. Each tag gets its own row with an
			// SQLite-assigned id and its own quantity.
			if (poz.getTatUid() != null && (!poz.getTatUid().isEmpty()))
			{
				for (GenericPozycja.TatUid uid : poz.getTatUid())
				{

					insertDokPozUidStmt.bindNull(1);
					insertDokPozUidStmt.bindLong(2, pozId);
					insertDokPozUidStmt.bindString(3, uid.getTatUid());
					insertDokPozUidStmt.bindDouble(4, uid.getIlosc());

					insertDokPozUidStmt.executeInsert();

				}
			}
			if(!sync)
			{
				akcjaKliInsert(poz.getIdListing(), dokument.getIdKli(), dokument.getIdMio());
			}
			if(!sync)
			{
				// Stock goes down by the line quantity rounded to two places; for example, ilosc
				// 2.5 adds -2.5 to stan_mag. removeDok adds the quantity back.
				updateStan(dokument.getMagazyn(), poz.getIdTow(), NumberUtil.round(poz.getIlosc()*-1, 2));
			}
		}
		Cache.resetAfterDok();
		db.setTransactionSuccessful();
		return dId;
		} finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Inserts a row only when ListingSelectHelper.isAkcjaKli says the listing is an action
	 * listing. A null or non-positive salesman id is stored as 0. Any exception is printed and
	 * swallowed, so a failure here does not propagate into the caller's order or document save.
	 */
	public void akcjaKliInsert(long lsId, long idkli, Long idmio)
	{
		try
		{
			if (ListingSelectHelper.isAkcjaKli(db, lsId))
			{
				insertListingAkcjaKliStmt.bindLong(1, lsId);
				insertListingAkcjaKliStmt.bindLong(2, idkli);
				if (idmio != null)
				{
					if (idmio > 0)
					{
						insertListingAkcjaKliStmt.bindLong(3, idmio);
					} else
					{
						insertListingAkcjaKliStmt.bindLong(3, 0L);
					}
				} else
				{
					insertListingAkcjaKliStmt.bindLong(3, 0L);
				}
				insertListingAkcjaKliStmt.execute();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Matches all three columns exactly. Because akcjaKliInsert stores a missing salesman as 0,
	 * rows saved that way are found only with idmio 0.
	 */
	public void akcjaKliDelete(long lsId, long idkli, Long idmio)
	{
		db.delete("listing_ak", "listing_id = ? and id_kli = ? and id_mio = ?",
				new String[]{Long.toString(lsId), Long.toString(idkli), Long.toString(idmio)});
	}

	/**
	 * Deletes the lines before the header, within one transaction, then clears the order caches so
	 * the removed order is not served from memory.
	 */
	public void removeZam(long zId)
	{
		db.beginTransaction();
		db.delete("zamowienia_pozycje", "zam_id = ?", new String[]{Long.toString(zId)});
		db.delete("zamowienia", "_id = ?", new String[]{Long.toString(zId)});
		db.setTransactionSuccessful();
		db.endTransaction();
		Cache.resetAfterZam();
		ZamowienieSelectHelper.removeFromCache(zId);
	}

	/**
	 * Wipes both order tables entirely. These deleteAll methods run without a transaction or cache
	 * reset.
	 */
	public void zamowieniaDeleteAll()
	{
		db.execSQL("delete from zamowienia");
		db.execSQL("delete from zamowienia_pozycje");
	}

	public void dokumentyDeleteAll()
	{
		db.execSQL("delete from dokumenty");
		db.execSQL("delete from dokumenty_pozycje");
	}

	public void kpDeleteAll()
	{
		db.execSQL("delete from kp");
		db.execSQL("delete from kp_pozycje");
	}

	public void kwDeleteAll()
	{
		db.execSQL("delete from kw");
	}

	public void rkDeleteAll()
	{
		db.execSQL("delete from raport_kasowy");
	}

	public void trasaRealizacjaDeleteAll()
	{
		db.execSQL("delete from trasa_realizacja");
	}

	/**
	 * Returns false when no order has this id; only a stored value of 1 counts as sent.
	 */
	public boolean isZamWyslane(long zId)
	{
		boolean wyslane = false;
		Cursor cur = db.query("zamowienia", new String[]{"wyslane"}, "_id = ?", new String[]{Long.toString(zId)}, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int wysl = cur.getInt(0);
				if (wysl == 1)
				{
					wyslane = true;
				} else
				{
					wyslane = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return wyslane;
	}

	/**
	 * Drops the cached order so the next read sees wyslane = 1.
	 */
	public void setZamWyslane(long zId)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("wyslane", 1L);

		db.update("zamowienia", cv, "_id = ?", new String[]{Long.toString(zId)});
		ZamowienieSelectHelper.removeFromCache(zId);
	}
	
	/**
	 * Marks every visit row still at sent = 0, not just one row.
	 */
	public void setWrWyslane()
	{
		ContentValues cv = new ContentValues(1);

		cv.put("sent", 1L);

		db.update("wizyta_realizacja", cv, "sent=0", null);
	}
	
	/**
	 * Marks every queued event as sent; this is the counterpart of isEvDoWyslania and of the rows
	 * written by setDocWydruk and saveEvent.
	 */
	public void setEvWyslane()
	{
		ContentValues cv = new ContentValues(1);

		cv.put("sent", 1L);

		db.update("events", cv, "sent=0", null);
	}

	public void setRkWyslane(long zId)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("wyslane", 1L);

		db.update("raport_kasowy", cv, "_id = ?", new String[]{Long.toString(zId)});
	}

	/**
	 * The document's cache entry is dropped after each of these flag updates so the change is
	 * visible on the next read.
	 */
	public void setDocFiskalny(long docId)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("fiskalny", 1L);

		db.update("dokumenty", cv, "_id = ?", new String[]{Long.toString(docId)});
		DokumentSelectHelper.removeFromCache(docId);
	}

	/**
	 * The cache is cleared before the reload, so the Dokument read back already has wydruk = 1.
	 * With ignoreRodoParams, an F document whose client has k_rodo_wyd "N" switches the client to
	 * "Y", updates the loaded Klient, and queues an unsent event. Its payload is the client id, a
	 * pipe and the document key; for client 42 and F/15/M1, that is "42|F/15/M1/" followed by the
	 * year.
	 */
	public void setDocWydruk(long docId, boolean ignoreRodoParams)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("wydruk", 1L);

		db.update("dokumenty", cv, "_id = ?", new String[]{Long.toString(docId)});
		DokumentSelectHelper.removeFromCache(docId);

		Dokument dokument = DokumentSelectHelper.getDokument(db, docId, false);
		if (ignoreRodoParams && dokument != null)
		{
			Klient klient = KlientSelectHelper.getKlient(db, dokument.getIdKli());
			if ("F".equals(dokument.getDok()) && "N".equals(klient.getkRodoWyd()))
			{
				ContentValues cvk = new ContentValues(1);
				cvk.put("k_rodo_wyd", "Y");
				db.update("klient", cvk, "_id = ?", new String[]{Long.toString(dokument.getIdKli())});
				klient.setkRodoWyd("Y");

				String uwaga = dokument.getDok() + "/" + dokument.getDokNumer() + "/" + dokument.getMagazyn() + "/" + dokument.getRok();

				ContentValues cvEv = new ContentValues(3);
				cvEv.put("ev_type", "k_rodo_wyd");
				cvEv.put("ev_payload", Long.toString(dokument.getIdKli()) + "|" + uwaga);
				cvEv.put("sent", 0);

				db.insert("events", null, cvEv);
			}
		}
	}

	public void setDocWyslany(long docId)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("wyslane", 1L);

		db.update("dokumenty", cv, "_id = ?", new String[]{Long.toString(docId)});
		DokumentSelectHelper.removeFromCache(docId);
	}

	public void setTrasaRealizacjaWyslana(long zId)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("wyslano", 1L);

		db.update("trasa_realizacja", cv, "_id = ?", new String[]{Long.toString(zId)});
	}

	public void setZamWydruk(long zId)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("wydruk", 1L);

		db.update("zamowienia", cv, "_id = ?", new String[]{Long.toString(zId)});
		ZamowienieSelectHelper.removeFromCache(zId);
	}

	/**
	 * count(*) returns exactly one row, so the loop runs once; the result is true when at least
	 * one unsent order exists. The other "DoWyslania" queries below follow the same pattern.
	 */
	public boolean isZamDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("zamowienia", new String[]{"count(*)"}, "wyslane = 0", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}

	public boolean isTrasaRealizacjaDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("trasa_realizacja", new String[]{"count(*)"}, "wyslano = 0", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}

	/**
	 * True when at least one document names zId as its corrected document in kor_dok_id.
	 */
	public boolean isKor(long zId)
	{
		boolean kor = false;
		Cursor cur = db.query("dokumenty", new String[]{"count(*)"}, "kor_dok_id = ?", new String[]{String.valueOf(zId)}, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					kor = true;
				} else
				{
					kor = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return kor;
	}
	
	/**
	 * Matches payouts whose dodatki is exactly "KOR:" plus the id, for example "KOR:57"; any extra
	 * text in dodatki prevents a match.
	 */
	public boolean isKorKw(long zId)
	{
		boolean kor = false;
		Cursor cur = db.query("kw", new String[]{"count(*)"}, "dodatki = ?", new String[]{"KOR:"+String.valueOf(zId)}, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					kor = true;
				} else
				{
					kor = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return kor;
	}

	/**
	 * KP and KW rows are addressed by number and year because their inserts give no explicit _id.
	 */
	public void setKpWyslane(long numer, long rok)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("wyslane", 1L);

		db.update("kp", cv, "numer = ? and rok = ?", new String[]{Long.toString(numer), Long.toString(rok)});
	}

	/**
	 * Cancelled slips, unlike receipts, are addressed by their own _id and use the wyslano column.
	 */
	public void setKpBaWyslane(long id)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("wyslano", 1L);

		db.update("bloczki_kp_anulowane", cv, "_id = ?", new String[]{Long.toString(id)});
	}

	public void setKwWyslane(long numer, long rok)
	{
		ContentValues cv = new ContentValues(1);

		cv.put("wyslane", 1L);

		db.update("kw", cv, "numer = ? and rok = ?", new String[]{Long.toString(numer), Long.toString(rok)});
	}

	public boolean isKpDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("kp", new String[]{"count(*)"}, "wyslane = 0", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}

	public boolean isKpBaDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("bloczki_kp_anulowane", new String[]{"count(*)"}, "wyslano = 0", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}

	public boolean isKwDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("kw", new String[]{"count(*)"}, "wyslane = 0", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}

	/**
	 * Reloads the document with its lines, adds each line's quantity back to stock, and deletes
	 * each line's unit-tag rows, then deletes the lines and the header, all in one transaction.
	 * Caches are cleared only after a successful end.
	 */
	public void removeDok(long dId)
	{
		db.beginTransaction();
		try
		{
		Dokument dok = DokumentSelectHelper.getDokument(db, dId);
		for (GenericPozycja poz : dok.getPozycje())
		{
			updateStan(dok.getMagazyn(), poz.getIdTow(), poz.getIlosc());
			db.delete("dokumenty_pozycje_uid", "dok_poz_id = ?", new String[]{Long.toString(poz.getId())});
		}
		
		

		db.delete("dokumenty_pozycje", "dok_id = ?", new String[]{Long.toString(dId)});
		db.delete("dokumenty", "_id = ?", new String[]{Long.toString(dId)});
		db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		Cache.resetAfterZam();
		DokumentSelectHelper.removeFromCache(dId);
	}
	/**
	 * Adds ilosc to stan_mag for the product in the warehouse, so a negative value lowers stock.
	 * If no stan row matches, nothing changes.
	 */
	private void updateStan(String magazyn, long towar, double ilosc){
		db.execSQL("update stan set stan_mag = stan_mag + ? where id_tow = ? and magazyn = ?", new Object[]{ilosc, towar, magazyn});
	}
	public boolean isDokDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("dokumenty", new String[]{"count(*)"}, "wyslane = 0", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}

	/**
	 * Same as isDokDoWyslania but counts only unsent documents of types F and K.
	 */
	public boolean isDokFvDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("dokumenty", new String[]{"count(*)"}, "wyslane = 0 and dok in ('F','K')", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}

	public boolean isRkDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("raport_kasowy", new String[]{"count(*)"}, "wyslane = 0", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}
	public boolean isWizytyRealizacjaDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("wizyta_realizacja", new String[]{"count(*)"}, "sent = 0", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}
	public boolean isEvDoWyslania()
	{
		boolean doWyslania = false;
		Cursor cur = db.query("events", new String[]{"count(*)"}, "sent = 0", null, null, null, null);
		try
		{
			while (cur.moveToNext())
			{
				int count = cur.getInt(0);
				if (count > 0)
				{
					doWyslania = true;
				} else
				{
					doWyslania = false;
				}
			}
		} finally
		{
			cur.close();
		}
		return doWyslania;
	}

	/**
	 * Outside sync mode, every document whose _id lies between dokOd and dokDo, inclusive, is
	 * first marked as printed and the whole Cache is reset. The report row is then inserted
	 * outside any transaction. It keeps a given _id only when positive, and insertOrThrow raises
	 * on failure.
	 */
	public void saveRaport(RaportKasowy rk)
	{
		if(!sync)
		{
			// dokumenty z zakresu raportu oznaczamy jako wydrukowane
			ContentValues cv = new ContentValues(1);
			cv.put("wydruk", 1L);
			int ile = db.update("dokumenty", cv, "_id between ? and ?", new String[]
					{Long.toString(rk.getDokOd()), Long.toString(rk.getDokDo())});
			Log.i("saveRaport", "ile: " + ile);
			Cache.reset();
		}

		ContentValues cv = new ContentValues(16);
		if (rk.getId() > 0)
		{
			cv.put("_id", rk.getId());
		}
		cv.put("data", rk.getData());
		cv.put("czas", rk.getCzas());
		cv.put("dok_od", rk.getDokOd());
		cv.put("dok_do", rk.getDokDo());
		cv.put("kp_od", rk.getKpOd());
		cv.put("kp_od_rok", rk.getKpOdRok());
		cv.put("kp_do", rk.getKpDo());
		cv.put("kp_do_rok", rk.getKpDoRok());
		cv.put("kw_od", rk.getKwOd());
		cv.put("kw_od_rok", rk.getKwOdRok());
		cv.put("kw_do", rk.getKwDo());
		cv.put("kw_do_rok", rk.getKwDoRok());
		cv.put("st_pocz", rk.getStPocz());
		cv.put("st_konc", rk.getStKonc());
		if (rk.isWyslane())
		{
			cv.put("wyslane", 1L);
		} else
		{
			cv.put("wyslane", 0L);
		}
		db.insertOrThrow("raport_kasowy", null, cv);
	}
	
	/**
	 * Reads the VAN_OFFSET_JSON parameter, takes the object stored under the year as text, then
	 * the long under the type key. Example: {"R":{"KP":500}}, where R is the year, gives 500 for
	 * KP. An empty parameter, a missing year or a missing type throws JSONException, which is
	 * logged and gives 1.
	 */
	private long getOffset(long rok, String tp)
	{
		String offsets = Params.getParamValue(db, Params.VAN_OFFSET_JSON, "");
		try
		{
			JSONObject json = new JSONObject(offsets);
			json = json.getJSONObject(Long.toString(rok));

			Long v = json.getLong(tp);
			Log.i("offset", "rok: " + rok + " dok: " + tp + " off: " + v);
			return v;
		} catch (JSONException e)
		{
			Log.e("offset", "blad", e);
			long v = 1;
			return v;
		}
	}

	public SQLiteDatabase getDB()
	{
		return db;
	}

	/**
	 * These let a caller group several saves into one unit. Each save opens its own nested
	 * transaction, so if any inner one ends without success, the whole outer transaction is rolled
	 * back when it ends.
	 */
	public void beginTransaction()
	{
		db.beginTransaction();
	}

	public void setToCommit()
	{
		db.setTransactionSuccessful();
	}

	public void endTransaction()
	{
		db.endTransaction();
	}

	/**
	 * Closes each compiled statement and nulls its field, so a later save on this instance fails
	 * instead of using a closed statement.
	 */
	public void release()
	{
		rel(insertZamStmt);
		insertZamStmt = null;
	
		rel(insertZamPozStmt);
		insertZamPozStmt = null;

		rel(insertDokStmt);
		insertDokStmt = null;
		
		rel(insertDokPozStmt);
		insertDokPozStmt = null;
		
		rel(insertDokPozUidStmt);
		insertDokPozUidStmt = null;
		
		rel(insertKpStmt);
		insertKpStmt = null;
		
		rel(insertKpPozStmt);
		insertKpPozStmt = null;
		
		rel(insertKwStmt);
		insertKwStmt = null;
		
		rel(insertListingAkcjaKliStmt);
		insertListingAkcjaKliStmt = null;
		
		rel(insertRealizacjaStmt);
		insertRealizacjaStmt = null;
		
		rel(insertKliupuStmt);
		insertKliupuStmt = null;
	}

	/**
	 * Closes the statement and drops a reference. Any exception from either call is ignored, so
	 * release goes on to the remaining statements.
	 */
	protected void rel(SQLiteStatement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
				stmt.releaseReference();
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Writes one client price row with its validity range and sent flag inside its own
	 * transaction.
	 */
	public void saveKliUpu(KlientUpu upu, boolean sendToMck)
	{
		db.beginTransaction();
		try
		{
			insertKliupuStmt.bindLong(1, upu.getIdKli());
			insertKliupuStmt.bindLong(2, upu.getIdTow());
			insertKliupuStmt.bindDouble(3, upu.getCena());
			insertKliupuStmt.bindLong(4, upu.getDod());
			insertKliupuStmt.bindLong(5, upu.getDdo());
			insertKliupuStmt.bindLong(6, upu.getWyslano());
			insertKliupuStmt.execute();

			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Writes one competitor price observation, including source, file, promotion, product,
	 * warehouse and the sent flag, inside its own transaction.
	 */
	public void saveMckCena(MckCena upu)
	{
		db.beginTransaction();
		try
		{
			insertMckCenaStmt.bindLong(1, upu.getKonkurentId());
			insertMckCenaStmt.bindString(2, upu.getKonkrentText());
			insertMckCenaStmt.bindLong(3, upu.getZrodloId());
			insertMckCenaStmt.bindLong(4, upu.getPlikId());
			insertMckCenaStmt.bindLong(5, upu.getPromId());
			insertMckCenaStmt.bindLong(6, upu.getTowId());
			insertMckCenaStmt.bindString(7, upu.getMagazyn());
			insertMckCenaStmt.bindDouble(8, upu.getCena());
			insertMckCenaStmt.bindLong(9, upu.getCzas());
			insertMckCenaStmt.bindString(10, upu.getUwagi());
			insertMckCenaStmt.bindLong(11, upu.getWyslano());
			insertMckCenaStmt.execute();

			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
	}


	/**
	 * Returns the next receipt slip number paired with the book it belongs to, or null when no
	 * active book can supply one. The newest cancelled slip and the newest used slip are compared
	 * by book id and then by slip number, and the larger becomes the last position taken.
	 */
	public Pair <Long, KpBloczek> getKpBloczek()
	{
		// ostatnie anulowane
		long maxAnul = 0;
		long maxAnulZb = 0;
		// Takes only the newest cancelled slip by _id; nr_anulowany is its slip number within the
		// book.
		Cursor cur = db.query(false, "bloczki_kp_anulowane", new String[]{"blok_id", "nr_blok", "nr_anulowany"}, null, null, null, null, "_id desc", "1");
		if (cur.moveToNext())
		{
			maxAnul = cur.getLong(0);
			maxAnulZb = cur.getLong(2);
		}

		//ostatni uzyty
		long maxUz = 0;
		long maxUzNr = 0;
		// Receipts without a book (blok_id 0) are ignored; sorting by book then slip number puts
		// the highest used slip first.
		cur = db.query(false, "kp", new String[]{"blok_id", "nr_blok", "nr_zblok"}, "blok_id != 0", null, null, null, "blok_id desc, nr_zblok desc, rok desc, numer desc", "1");
		if (cur.moveToNext())
		{
			maxUz = cur.getLong(0);
			maxUzNr = cur.getLong(2);
		}

		if (maxUz > 0)
		{
			// Example: cancelled (book 3, slip 25) against used (book 3, slip 27) keeps 27; a used
			// slip in book 2 never overrides a cancelled one in book 3.
			if (maxUz > maxAnul || (maxUz == maxAnul && maxUzNr > maxAnulZb))
			{
				maxAnul = maxUz;
				maxAnulZb = maxUzNr;
			}
		}

		// jesli bloczek otwarty w tabeli bloczki_kp to zwracamy z tam danych
		KpBloczek bloczek = new KpBloczek();
		if (maxAnul > 0)
		{
			bloczek = KpSelectHelper.getKpBloczek(db, maxAnul);
		}
		// If the last book is still active and its range ends above the last slip, the next slip
		// follows in it; for example, book 3 ending at 50 after slip 27 gives 28.
		if (bloczek != null && "Y".equalsIgnoreCase(bloczek.getAkt()) && bloczek.getNrDo() > maxAnulZb)
		{
			return new Pair <>(maxAnulZb + 1, bloczek);
		}
		// jesli nie ma otwartego bloczka to jakie mamy
		cur = db.query(false, "bloczki_kp", new String[]{"_id"}, "akt = 'Y' and _id>?", new String[]{String.valueOf(maxAnul)}, null, null, "_id asc", "1");
		if (cur.moveToNext())
		{
			long blokId = cur.getLong(0);
			bloczek = KpSelectHelper.getKpBloczek(db, blokId);
			return new Pair <>(bloczek.getNrOd(), bloczek);
		} else
		{
			return null;
		}
	}
	
	/**
	 * Queues an unsent event through the singleton database without needing a helper instance;
	 * isEvDoWyslania detects it and setEvWyslane marks it sent.
	 */
	public static void saveEvent(Context ctx, String type, String payload)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getDB();
		ContentValues cv = new ContentValues(3);
		cv.put("ev_type", type);
		cv.put("ev_payload", payload);
		cv.put("sent", 0);
		db.insert("events", null, cv);
	}
}
