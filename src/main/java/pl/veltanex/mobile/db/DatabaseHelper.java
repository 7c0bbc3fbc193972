/*
 * Keeps one local SQLite database for the whole process: getInstance builds a single
 * DatabaseHelper, whose private constructor opens the file for writing through the nested
 * OpenHelper. On that first open, SQLiteOpenHelper runs either onCreate, which builds the full
 * current schema, or onUpgrade, which migrates an older file step by step or drops and rebuilds
 * it. Either callback runs inside one transaction, and the new version is stored only if the
 * callback returns without throwing. Table names are exposed as public constants, and the rebuild
 * path in onUpgrade drops tables by those constants. After getInstance, callers share the one
 * handle from getDB and group writes with beginTransaction, setToCommit and endTransaction, in
 * that order.
 */
package pl.veltanex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper {

	/**
	 * File name SQLiteOpenHelper opens in the app's private databases directory; a different name
	 * would open a separate, empty database instead of this one.
	 */
	private static final String DATABASE_NAME = "jfox-mobile.db";
	/**
	 * Stored in the database file as its schema version. When the stored value is lower, onUpgrade
	 * runs with the stored value as oldVersion. Raising it to 185 would need the same change in
	 * onCreate plus a new if (oldVersion <= 184) step in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 184;
	
	// tabela DOKUMENTY
	public static final String TABLE_DOKUMENTY = "dokumenty";
	// tabela POZYCJE DOKUMENTU
	public static final String TABLE_DOKUMENTY_POZYCJE = "dokumenty_pozycje";
    /**
     * Rows refer to a dokumenty_pozycje row through dok_poz_id and carry a tat_uid text with an
     * ilosc amount.
     */
    public static final String TABLE_DOKUMENTY_POZYCJE_UID = "dokumenty_pozycje_uid";
	// tabela ZAMOWIENIA
	public static final String TABLE_ZAMOWIENIA = "zamowienia";
	// tabela POZYCJE ZAMOWIENIA
	public static final String TABLE_ZAMOWIENIA_POZYCJE = "zamowienia_pozycje";
	// tabela PODPOWIEDZI CS
	public static final String TABLE_PODPOWIEDZI_CS = "podpowiedzi_cs";
	// tabela KLIENT_NOWY
	public static final String TABLE_KLIENT_NOWY = "klient_nowy";
	// tabela LOKALIZACJA GPS
	public static final String TABLE_LOKALIZACJA_GPS = "lokalizacja_gps";
	// tabela KLIENTO
	public static final String TABLE_KLIENTO = "kliento";
	/**
	 * harm holds a magazyn, a data_od to data_do range and a dni text per id_mio, and is indexed
	 * on id_mio.
	 */
	public static final String TABLE_HARM = "harm";
	// tabela KLIENT
	public static final String TABLE_KLIENT = "klient";
	// tabela KLIENT_MSG
	public static final String TABLE_KLIENT_MSG = "klient_msg";
	// tabela KLIENT_KON
	public static final String TABLE_KLIENT_KON = "klient_kon";
    // tabela KLIENT_TERM
    public static final String TABLE_KLIENT_TERM = "klient_term";
    // tabela KLIENT_PN
    public static final String TABLE_KLIENT_PN = "klient_pn";
    /**
     * klient_upu rows carry id_kli, id_tow, a dataod to datado range, a cena and a wyslano flag;
     * only id_kli is indexed.
     */
    public static final String TABLE_KLIENT_UPU = "klient_upu";
	/**
	 * klimag is keyed by the pair (id_kli, magazyn), so a client has at most one row per magazyn,
	 * and a second insert for the same pair fails unless the caller picks a conflict strategy.
	 */
	public static final String TABLE_KLIMAG = "klimag";
	// tabela UPUST
	public static final String TABLE_UPUST = "upust";
	// tabela MAGAZ
	public static final String TABLE_MAGAZ = "magaz";
	// tabela TOWARY
	public static final String TABLE_TOWAR = "towar";
	// tabela TOWAR_JM
	public static final String TABLE_TOWAR_JM = "towar_jm";
    // tabela TOWAR_AKCJA
    public static final String TABLE_TOWAR_AKCJA = "towar_akcja";
    // tabela TOWAR_EWID
    public static final String TABLE_TOWAR_EWID = "towar_ewid";
    /**
     * towar_dedyk pairs id_tow with id_kli; its index is not unique, so the schema allows the same
     * pair twice.
     */
    public static final String TABLE_TOWAR_DEDYK = "towar_dedyk";
	// tabela CENNIK
	public static final String TABLE_CENNIK = "cennik";
	// tabela FAKTURAN
	public static final String TABLE_FAKTURAN = "fakturan";
	// tabela STAN
	public static final String TABLE_STAN = "stan";
	// tabela towtab (dane produktu dla klienta)
	public static final String TABLE_TOWTAB = "towtab";
	/**
	 * Holds to_cena_min and siec per id_tow and id_kli; no index is created on this table.
	 */
	public static final String TABLE_KLIENT_CENA_MIN = "klient_cena_min";
	// tabela PARAMETRY
	public static final String TABLE_PARAMETRY = "parametry";
	/**
	 * Keyed by user_id rather than _id; mob_cen reaches upgraded databases through the second
	 * <=109 step, with 0 for existing rows.
	 */
	public static final String TABLE_USER = "user";
	/**
	 * Keyed by the pair (szablon_planu_id, grupa_id).
	 */
	public static final String TABLE_PLANY_GRUPY = "plany_grupy";
	/**
	 * Here _id is a plain INTEGER column, not a primary key, so plany_lista accepts repeated _id
	 * values.
	 */
	public static final String TABLE_PLANY_LISTA = "plany_lista";
	/**
	 * A unique index on (plan_przedstawiciel_id, dzien_data) limits this table to one row per id
	 * and day.
	 */
	public static final String TABLE_PLANY_DZIENNE = "plany_dzienne";
	public static final String TABLE_AKPROD = "akprod";
	/**
	 * Keyed by listing_id; listing_tow and listing_ak refer to it through the same column.
	 */
	public static final String TABLE_LISTING = "listing";
	public static final String TABLE_LISTING_TOW = "listing_tow";
	/**
	 * The constant name and table name differ: TABLE_LISTING_AKCJA_KLI is the table listing_ak.
	 */
	public static final String TABLE_LISTING_AKCJA_KLI = "listing_ak";
	/**
	 * Parent of survey_q, survey_r and survey_ra, all of which carry survey_id.
	 */
	public static final String TABLE_SURVEY = "survey";
	public static final String TABLE_SURVEY_Q = "survey_q";
	/**
	 * Answers point at their question through question_id.
	 */
	public static final String TABLE_SURVEY_A = "survey_a";
	public static final String TABLE_SURVEY_R = "survey_r";
	public static final String TABLE_SURVEY_RA = "survey_ra";
	/**
	 * kp is keyed by the pair (numer, rok): a numer may repeat across rok values but not within
	 * one rok.
	 */
	public static final String TABLE_KP = "kp";
	public static final String TABLE_KP_POZYCJE = "kp_pozycje";
	/**
	 * kw uses the same (numer, rok) key as kp.
	 */
	public static final String TABLE_KW = "kw";
	public static final String TABLE_KOMUNIKATY = "komunikaty";
    public static final String TABLE_POZYCJE_GPS = "pozycje_gps";
    /**
     * The constant name differs from the table name: TABLE_RAPORT is raport_kasowy.
     */
    public static final String TABLE_RAPORT = "raport_kasowy";
    /**
     * trasa, trasa_punkt, trasa_czynnosc and trasa_realizacja form a chain. Points carry id_trasa,
     * activities carry id_punkt and results carry id_czynnosc, and onCreate indexes each of these
     * link columns.
     */
    public static final String TABLE_TRASA = "trasa";
    public static final String TABLE_TRASA_PUNKT = "trasa_punkt";
    public static final String TABLE_TRASA_CZYNNOSC = "trasa_czynnosc";
    public static final String TABLE_TRASA_REALIZACJA = "trasa_realizacja";
    /**
     * Created by the second <=109 upgrade step for older databases.
     */
    public static final String TABLE_UPUST_MU = "upust_mu";

    /**
     * wizyta is indexed on data, and wizyta_realizacja on sent.
     */
    public static final String TABLE_WIZYTA = "wizyta";
    public static final String TABLE_WIZYTA_REALIZACJA = "wizyta_realizacja";

	/**
	 * mck_ceny has konkurent_id and zrodlo_id columns next to the mck_konkurent and mck_zrodlo
	 * tables below; the schema declares no foreign keys between them.
	 */
	public static final String TABLE_MCK_CENY = "mck_ceny";
	public static final String TABLE_MCK_KONKURENT = "mck_konkurent";
	public static final String TABLE_MCK_ZRODLO = "mck_zrodlo";
    /**
     * Each row holds a nr_blok with an nr_od to nr_do number range and an akt text.
     */
    public static final String TABLE_BLOCZKI_KP = "bloczki_kp";
    /**
     * Rows carry the blok_id and nr_blok of a bloczki_kp row, the nr_anulowany number, a przyczyna
     * text and a wyslano flag.
     */
    public static final String TABLE_BLOCZKI_KP_ANULOWANE = "bloczki_kp_anulowane";

	/**
	 * pr_promo is the parent row; pr_tow, pr_kli, pr_nas and pr_ww each carry its promo_id.
	 */
	public static final String TABLE_PR_PROMO = "pr_promo";
	public static final String TABLE_PR_TOW = "pr_tow";
	public static final String TABLE_PR_KLI = "pr_kli";
	public static final String TABLE_PR_NAS = "pr_nas";
    /**
     * Pairs one promo_id with another through promo_ww_id.
     */
    public static final String TABLE_PR_WW = "pr_ww";
    /**
     * One row per message with an lp value, looked up by (id_kli, id_mio) through pd_kom_ukpidx.
     */
    public static final String TABLE_PD_KOM = "pd_kom";

    /**
     * ad rows are the parents of ad_details through ad_id; ad and ad_zbmo_ids share the zb_id
     * column.
     */
    public static final String TABLE_AD = "ad";
    public static final String TABLE_AD_DETAILS = "ad_details";
    public static final String TABLE_AD_ZBMO_IDS = "ad_zbmo_ids";

    /**
     * Pairs id_kli with id_tow and is indexed on both; the index is not unique.
     */
    public static final String TABLE_BLOK_KLI_TOW = "blok_kli_tow";

    public static final String TABLE_KONTROLA_MARZY = "kontrola_marzy";
    /**
     * Its _id is a plain column indexed together with id_kli, so one _id value can appear with
     * many id_kli.
     */
    public static final String TABLE_KONTROLA_MARZY_KLI = "kontrola_marzy_kli";

    /**
     * Each row has ev_type, ev_payload and a sent flag; the sent flag is indexed.
     */
    public static final String TABLE_EVENTS = "events";

    /**
     * Keyed by (slownik, kod), so each kod is unique within one slownik.
     */
    public static final String TABLE_SLOWNIK = "slownik";

    /**
     * extorder shares many header columns with zamowienia and adds wuzet, ref_ext and zam_zrod;
     * its lines in extorder_pozycje are indexed on zam_id.
     */
    public static final String TABLE_EXTORDER = "extorder";
    public static final String TABLE_EXTORDER_POZYCJE = "extorder_pozycje";

    /**
     * Indexed on id_kli; created by onCreate or by the <=182 upgrade step.
     */
    public static final String TABLE_LODOWKI = "lodowki";
	
	/**
	 * The one shared instance. getInstance sets it once, and nothing here resets it, close()
	 * included.
	 */
	private static DatabaseHelper mInstance = null;

	/**
	 * Owns the file: opening and upgrading go through it, and close() releases it.
	 */
	protected OpenHelper openHelper;
	/**
	 * Writable handle opened once in the private constructor; getDB and the transaction methods
	 * all act on it.
	 */
	protected SQLiteDatabase db;
	
	/**
	 * Holds the application context passed in by getInstance.
	 */
	protected Context context;
	
	/**
	 * Synchronized on the class so two threads racing on first use cannot build two helpers over
	 * one file. Later calls return the cached object and ignore ctx. The first call does any
	 * schema creation or migration on the calling thread.
	 */
	public static synchronized DatabaseHelper getInstance(Context ctx) {

	    if (mInstance == null) {
	      // Takes the application context so the process-long singleton keeps no reference to the
	      // Activity or Service that was passed in.
	      mInstance = new DatabaseHelper(ctx.getApplicationContext());
	    }
	    return mInstance;
	}
	
	/**
	 * Private, so instances come from getInstance; construction opens the database at once.
	 */
	private DatabaseHelper(Context context){
		this.context = context;
		openHelper = new OpenHelper(this.context);
		// At this call SQLiteOpenHelper creates the file or compares versions and calls onCreate
		// or onUpgrade. If one of them throws, the exception leaves the constructor before
		// mInstance is assigned, so the next getInstance call tries again.
		db = openHelper.getWritableDatabase();
	}
	
	/**
	 * Leaves openHelper, db and context null: getDB returns null on such an object, and the
	 * transaction methods throw NullPointerException.
	 */
	public DatabaseHelper() {
	}
	
	/**
	 * Closes the helper and its database; db keeps pointing at the closed handle, and mInstance is
	 * not cleared.
	 */
	private void close(){
		openHelper.close();
	}
	
	/**
	 * Starts an exclusive transaction on the shared handle. Each call must be matched by
	 * endTransaction, normally in a finally block. Calls may nest, and the whole nest commits only
	 * if every level called setToCommit.
	 */
	public void beginTransaction(){
		db.beginTransaction();
	}
	
	/**
	 * Ends the innermost transaction. Work since the matching beginTransaction is committed only
	 * if setToCommit was called. An unmarked inner level makes the outermost end roll back
	 * everything.
	 */
	public void endTransaction(){
		db.endTransaction();
	}
	
	/**
	 * Marks the current transaction successful. Call it after the last write and just before
	 * endTransaction; no database work should follow it before endTransaction.
	 */
	public void setToCommit(){
		db.setTransactionSuccessful();
	}
	
	/**
	 * Returns the shared handle for queries and writes; closing it would break every other user of
	 * the singleton.
	 */
	public SQLiteDatabase getDB(){
		return db;
	}
	

	/**
	 * Static nested class, so it holds no reference to a DatabaseHelper; it reads the name,
	 * version and TABLE_ constants statically.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {
		
		OpenHelper(Context context){
			// A null CursorFactory means queries return the default cursor type; the version
			// passed here is compared with the one stored in the file.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Runs only for a database with no schema yet (stored version 0), inside one transaction
		 * opened by SQLiteOpenHelper; on success the file is stamped with DATABASE_VERSION. It
		 * builds the complete current schema directly. Any table, column or index added here must
		 * also be added by a new step in onUpgrade, and the other way round, or fresh and upgraded
		 * installs diverge. Each CREATE INDEX must come after the CREATE TABLE it indexes.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			//raport_kasowy
			db.execSQL("CREATE TABLE raport_kasowy(_id INTEGER PRIMARY KEY, data INTEGER, czas INTEGER, dok_od INTEGER, dok_do INTEGER, kp_od INTEGER, kp_od_rok INTEGER, kp_do INTEGER, kp_do_rok INTEGER, kw_od INTEGER, kw_od_rok INTEGER, kw_do INTEGER, kw_do_rok INTEGER, st_pocz REAL, st_konc REAL, wyslane INTEGER)");
			//dokumenty
			db.execSQL("CREATE TABLE dokumenty(_id INTEGER PRIMARY KEY, data INTEGER, dats INTEGER, pozycji INTEGER, id_kli INTEGER, id_mio INTEGER, upust REAL, termin INTEGER, wart_zl REAL, wart_vat REAL, uwaga TEXT, czas INTEGER, spos_zapl TEXT, magazyn TEXT, dok TEXT, dok_numer INTEGER, procentd REAL, kwotaImp REAL, label_kli TEXT, label_mio TEXT, wyslane INTEGER, lokalizacja TEXT, wydruk INTEGER, rok INTEGER, fiskalny INTEGER, kor_dok_id INTEGER)");
			//dokumenty pozycje
			db.execSQL("CREATE TABLE dokumenty_pozycje(_id INTEGER PRIMARY KEY, dok_id INTEGER, id_tow INTEGER, nazwa_towaru TEXT, kod TEXT, kod2 TEXT, kod3 TEXT, grupa TEXT, jm TEXT, cena REAL, vat REAL, upust REAL, ilosc REAL, wartosc REAL, wartosc_vat REAL, id_listing INTEGER, pkwiu TEXT, upustb REAL, prom_key INTEGER, uwaga TEXT, sprom TEXT, cezakwr REAL, kod4 TEXT)");
            //dokumenty pozycje uid
            db.execSQL("CREATE TABLE dokumenty_pozycje_uid(_id INTEGER PRIMARY KEY, dok_poz_id INTEGER, tat_uid TEXT, ilosc REAL)");
			//podpowiedzi cs
			db.execSQL("CREATE TABLE podpowiedzi_cs(_id INTEGER PRIMARY KEY, poprzednik TEXT, nastepnik TEXT, komunikat TEXT)");
			//klient_nowy
			db.execSQL("CREATE TABLE klient_nowy(_id INTEGER PRIMARY KEY, nazwa TEXT, ulica TEXT, pna TEXT, miasto TEXT, nip TEXT, telefon TEXT, email TEXT, uwagi TEXT, lokalizacja TEXT)");
			//lokalizacja gps
			db.execSQL("CREATE TABLE lokalizacja_gps(id_kli INTEGER, id_mio INTEGER, lokalizacja TEXT, PRIMARY KEY(id_kli, id_mio))");
			//zamowienia
			db.execSQL("CREATE TABLE zamowienia(_id INTEGER PRIMARY KEY, data INTEGER, dats INTEGER, pozycji INTEGER, id_kli INTEGER, id_mio INTEGER, upust REAL, termin INTEGER, wart_zl REAL, wart_vat REAL, uwaga TEXT, czas INTEGER, spos_zapl TEXT, magazyn TEXT, dok TEXT, procentd REAL, kwotaImp REAL, label_kli TEXT, label_mio TEXT, wyslane INTEGER, lokalizacja TEXT, wydruk INTEGER, zam_znacznik TEXT)");
			//zamowienia pozycje
			db.execSQL("CREATE TABLE zamowienia_pozycje(_id INTEGER PRIMARY KEY, zam_id INTEGER, id_tow INTEGER, nazwa_towaru TEXT, kod TEXT, kod2 TEXT, kod3 TEXT, grupa TEXT, jm TEXT, cena REAL, vat REAL, upust REAL, ilosc REAL, wartosc REAL, wartosc_vat REAL, id_listing INTEGER, upustb REAL, prom_key INTEGER, uwaga TEXT, sprom TEXT, cezakwr REAL, kod4 TEXT)");
			//kliento
			db.execSQL("CREATE TABLE kliento(_id INTEGER PRIMARY KEY, id_mio INTEGER, id_kli INTEGER, nazwisko TEXT, ulica TEXT, pna TEXT, miasto TEXT, telefon TEXT, baza_d4g REAL, lokalizacja TEXT, neg_cmi REAL, neg_mn REAL, neg_nowy TEXT, k_siec TEXT, kolor TEXT, cdpmp INTEGER, fid TEXT, k_idsap TEXT)");
			//harmonogram magazynow
			db.execSQL("CREATE TABLE harm(_id INTEGER PRIMARY KEY, id_mio INTEGER, magazyn TEXT, data_od INTEGER, data_do INTEGER, dni TEXT)");
			//klient
			db.execSQL("CREATE TABLE klient(_id INTEGER PRIMARY KEY, nazwisko TEXT, pelna_nazwa TEXT, ulica TEXT, pna TEXT, miasto TEXT, nip TEXT, gr_rab INTEGER, telefon TEXT, symbol_o TEXT, wz TEXT, spos_zap TEXT, termin INTEGER, saldo_od REAL, cena_p TEXT, upu_p REAL, cena_g TEXT, upu_g REAL, cena_t TEXT, upu_t0 REAL, upu_t1 REAL, upu_t2 REAL, upu_t3 REAL, ter_t1 INTEGER, ter_t2 INTEGER, ter_t3 INTEGER, blokada TEXT, blokadat TEXT, blokadad TEXT, cena_f TEXT, towtab TEXT, centab TEXT, bezprom TEXT, cena_spec_2 TEXT, cena_spec_3 TEXT, cena_spec_4 TEXT, cena_spec_6 TEXT, akcja_5, bezspec TEXT, baza_d4g REAL, odblomin TEXT, lokalizacja TEXT, k_bank_k TEXT, k_limit REAL, k_limit_ch REAL, k_limit_dt INTEGER, k_upu_topr REAL, k_dat_topr INTEGER, k_new_msg INTEGER, neg_cmi REAL, neg_mn REAL, neg_nowy TEXT, k_bproprod TEXT, k_bproprod_w TEXT, k_noweban TEXT, k_mobbezfa TEXT, k_akcja_na TEXT, k_akcja_nr INTEGER, k_cenglob TEXT, k_siec TEXT, kolor TEXT, k_grupa3 TEXT, cdpmp INTEGER, k_bminlog TEXT, k_wartpote REAL, k_narz_pro REAL, k_u1 TEXT, k_u2 TEXT, k_u3 TEXT, k_u4 TEXT, k_u5 TEXT, k_bez_cest TEXT, k_bezterm TEXT, k_noweopa TEXT, k_limit_oddt INTEGER, eoid TEXT, k_rodo_wyd TEXT, k_got2prz TEXT, k_aml TEXT, k_towmix TEXT, k_idsap TEXT, k_blomingr TEXT, k_blominpr TEXT)");
			//klient_pn
			db.execSQL("CREATE TABLE klient_pn(id_kli INTEGER PRIMARY KEY, dataod INTEGER, datado INTEGER, procent_splaty REAL)");
			//klient_upu
			db.execSQL("CREATE TABLE klient_upu(_id INTEGER PRIMARY KEY, id_kli INTEGER, id_tow INTEGER, dataod INTEGER, datado INTEGER, cena REAL, wyslano INTEGER)");
			//klim mag
			db.execSQL("CREATE TABLE klimag(id_kli INTEGER, magazyn TEXT, gr_rab INTEGER, cena_p TEXT, upu_p REAL, cena_g TEXT, upu_g REAL, cena_t TEXT, upu_t0 REAL, upu_t1 REAL, upu_t2 REAL, upu_t3 REAL, ter_t1 INTEGER, ter_t2 INTEGER, ter_t3 INTEGER, cena_f TEXT, akwi1 TEXT, akwi2 TEXT, kolor TEXT, km_upupapdo REAL, PRIMARY KEY(id_kli, magazyn))");
			//upusty
			db.execSQL("CREATE TABLE upust(_id INTEGER PRIMARY KEY, id_kli INTEGER, naz_ngk TEXT, ngk TEXT, naz_szabl TEXT, nazwa TEXT, cena REAL, upust REAL, bezopu TEXT, rodzaj_upu TEXT, upust_c REAL, data_pocz INTEGER, data_konc INTEGER)");
			//magazyny
			db.execSQL("CREATE TABLE magaz(_id INTEGER PRIMARY KEY, magazyn TEXT, nazmag TEXT, nrmag INTEGER, doodrazem TEXT, mag_upu_c TEXT, mag_upu_o TEXT, mag_upu_f TEXT, mag_lfarm TEXT, mag_lusl TEXT, mag_cen_f TEXT, mag_rodzaj TEXT, mag_mpk TEXT, mag_dg TEXT, mag_typkat INTEGER, mag_proc_upu REAL, van INTEGER, a1 TEXT, a2 TEXT, a3 TEXT, b0 TEXT, c1 TEXT, c2 TEXT, c3 TEXT, d1 TEXT, d2 TEXT, d3 TEXT, m TEXT, mag_klimag TEXT, ukryty INTEGER, mag_towded INTEGER, mag_upu_do TEXT, mag_minlog REAL, sort INTEGER, mag_idcen INTEGER)");
			// parametry
			db.execSQL("CREATE TABLE parametry(_id INTEGER PRIMARY KEY, parametr TEXT, wartosc TEXT)");
			//towary
			db.execSQL("CREATE TABLE towar(_id INTEGER PRIMARY KEY, towar TEXT, jm TEXT, kod TEXT, kod_2 TEXT, kod_3 TEXT, grupa TEXT, vat REAL, to_produc TEXT, cena_centr1 REAL, cena_centr2 REAL, cena_prom REAL, prom_od INTEGER, prom_do INTEGER, to_status TEXT, pkwiu TEXT, to_cemax REAL, to_ceminc REAL, to_papmax REAL, lupupro TEXT, prom_key INTEGER, to_kolor TEXT, alk_kon TEXT, cezakwr REAL, cenglob REAL, dedyk TEXT, to_kontrce TEXT, to_kg REAL, to_l REAL, to_cenewid REAL, cena_stala REAL, kod_4 TEXT, jm_nm TEXT, to_notandt TEXT, to_nouidz TEXT, splitpay TEXT, to_eurokod TEXT, grupa_ad TEXT, link TEXT, to_ewid_sn TEXT, w_kaucja REAL)");
			//towarjm
			db.execSQL("CREATE TABLE towar_jm(_id INTEGER PRIMARY KEY, id_tow INTEGER, jm TEXT, opa REAL, kk TEXT, sort_order INTEGER)");
			//towar ewid
			db.execSQL("CREATE TABLE towar_ewid(_id INTEGER PRIMARY KEY, id_tow INTEGER, magazyn TEXT, e1 TEXT, e2 TEXT, e3 TEXT, c1 TEXT, c2 TEXT, c3 TEXT, kolor TEXT, ilosc REAL, ktw_cebaz NUMBER, ktw_wyprz NUMBER, ktw_min NUMBER)");
			//towar akcja
			db.execSQL("CREATE TABLE towar_akcja(_id INTEGER PRIMARY KEY, id_tow INTEGER, id_akcja INTEGER, data_od INTEGER, data_do INTEGER, procent REAL)");
			//towar dedyk
			db.execSQL("CREATE TABLE towar_dedyk(_id INTEGER PRIMARY KEY, id_tow INTEGER, id_kli INTEGER)");
			//cennik
			db.execSQL("CREATE TABLE cennik(_id INTEGER PRIMARY KEY, id_tow INTEGER, c_dlakogo TEXT, c_cmingl TEXT, cena_podst REAL, cena_min REAL, c_proc_min REAL, c01 REAL, c02 REAL, c03 REAL, c04 REAL, c05 REAL, c06 REAL, c07 REAL, c08 REAL, c09 REAL, c10 REAL, c11 REAL, c12 REAL, c13 REAL, c14 REAL, c15 REAL, c16 REAL, c17 REAL, c18 REAL, c19 REAL, c20 REAL, c21 REAL, c22 REAL, c23 REAL, c24 REAL, o01 REAL, o02 REAL, o03 REAL, o04 REAL, o05 REAL, o06 REAL, f01 REAL, f02 REAL, f03 REAL, f04 REAL, f05 REAL, f06 REAL, po01 REAL, po02 REAL, po03 REAL, po04 REAL, po05 REAL, po06 REAL, pf01 REAL, pf02 REAL, pf03 REAL, pf04 REAL, pf05 REAL, pf06 REAL)");
			//faktury
			db.execSQL("CREATE TABLE fakturan(_id INTEGER PRIMARY KEY, id_kli INTEGER, id_mio INTEGER, data INTEGER, termin INTEGER, kasa REAL, wart_zl REAL, nr_dok TEXT, magazyn TEXT, magazyn_rozl TEXT, typ TEXT, splitpay TEXT)");
			//stan
			db.execSQL("CREATE TABLE stan(id_tow INTEGER, magazyn TEXT, stan_mag REAL, st_cenamin REAL, zamow REAL, rezerw REAL, cena_prom REAL, dataod INTEGER, datado INTEGER, lupupro TEXT, prom_key INTEGER, rl_status INTEGER, stc_treshold NUMBER, stc_on_way NUMBER, stc_next_deliv TEXT, stc_status_es TEXT, to_cenamin NUMBER, to_cezakwr NUMBER, PRIMARY KEY(id_tow, magazyn))");
			//towtab
			db.execSQL("CREATE TABLE towtab(_id INTEGER PRIMARY KEY, id_tow INTEGER, id_kli INTEGER, cenat REAL, siec TEXT)");
			//klient_cena_min
			db.execSQL("CREATE TABLE klient_cena_min(_id INTEGER PRIMARY KEY, id_tow INTEGER, id_kli INTEGER, to_cena_min REAL, siec TEXT)");
			// user
			db.execSQL("CREATE TABLE user(user_id INTEGER PRIMARY KEY, fox_id TEXT, imie_nazwisko TEXT, nr_tel TEXT, device_id INTEGER, rola INTEGER, mob_cen INTEGER)");
			//plany_grupy
			db.execSQL("CREATE TABLE plany_grupy(szablon_planu_id INTEGER, grupa_id INTEGER, symbol TEXT, PRIMARY KEY(szablon_planu_id, grupa_id))");
			//plany_lista
			db.execSQL("CREATE TABLE plany_lista(_id INTEGER, miesiac_rok INTEGER, miesiac_miesiac INTEGER, nazwa_planu TEXT, opis_planu TEXT, planowana_sprzedaz_mc REAL, szablon_planu_id INTEGER)");
			// plany_dzienne
			db.execSQL("CREATE TABLE plany_dzienne(_id INTEGER PRIMARY KEY, plan_przedstawiciel_id INTEGER, dzien_data INTEGER, dzien_wolny INTEGER, tydzien INTEGER, planowana_sprzedaz_na_dzien REAL, realizacja REAL)");
			// akcje produktowe
			db.execSQL("CREATE TABLE akprod(_id INTEGER PRIMARY KEY, id_mio INTEGER, grupa TEXT, producent TEXT, symbol_ak TEXT, pozostalo REAL)");
			// Index on id_mio; the <=180 upgrade step issues the same table and index statements.
			db.execSQL("CREATE INDEX akprod_mo_idx on akprod(id_mio)");
			// listingi klienta
			db.execSQL("CREATE TABLE listing(listing_id INTEGER PRIMARY KEY, nazwa TEXT, data_od INTEGER, data_do INTEGER, akcja_kli INTEGER)");
			// Composite primary key: inserting a (listing_id, id_tow) pair that already exists
			// fails with a constraint error unless the insert names a conflict strategy.
			db.execSQL("CREATE TABLE listing_tow(listing_id INTEGER, id_tow INTEGER, PRIMARY KEY(listing_id, id_tow))");
			// The key spans listing_id, id_kli and id_mio, so one listing holds each client pair
			// only once.
			db.execSQL("CREATE TABLE listing_ak(listing_id INTEGER, id_kli INTEGER, id_mio INTEGER, PRIMARY KEY(listing_id, id_kli, id_mio))");
			// ankieta
			db.execSQL("CREATE TABLE survey(survey_id INTEGER PRIMARY KEY, tytul TEXT, data_od INTEGER, data_do INTEGER)");
			// No index is created on survey_id, so fetching the questions of one survey scans
			// survey_q.
			db.execSQL("CREATE TABLE survey_q(question_id INTEGER PRIMARY KEY, question TEXT, question_order INTEGER, question_text_comment INTEGER, question_type INTEGER, survey_id INTEGER)");
			// jump_question_id holds another question_id; the schema does not check that it
			// exists.
			db.execSQL("CREATE TABLE survey_a(answer_id INTEGER PRIMARY KEY, answer TEXT, answer_order INTEGER, answer_symbol TEXT, jump_question_id INTEGER, question_id INTEGER)");
			// One row per (survey_id, id_kli, id_mio), with a time and a sent flag.
			db.execSQL("CREATE TABLE survey_r(survey_id INTEGER, id_kli INTEGER, id_mio INTEGER, time INTEGER, sent INTEGER, PRIMARY KEY(survey_id, id_kli, id_mio))");
			// The key covers all five of survey_id, id_kli, id_mio, question_id and answer_id.
			// Several answers to one question can be stored, but each answer only once per
			// response.
			db.execSQL("CREATE TABLE survey_ra(survey_id INTEGER, id_kli INTEGER, id_mio INTEGER, question_id INTEGER, answer_id INTEGER, answer_text TEXT, PRIMARY KEY(survey_id, id_kli, id_mio, question_id, answer_id))");
			//kp
			db.execSQL("CREATE TABLE kp(numer INTEGER, rok INTEGER, id_kli INTEGER, label_kli TEXT, czas INTEGER, data INTEGER, wartosc REAL, wyslane INTEGER, komentarz TEXT, anulowane TEXT, blok_id INTEGER, nr_blok TEXT, nr_zblok INTEGER, PRIMARY KEY(numer, rok))");
			// Lines link to kp through the (numer, rok) pair, which kp_pozycje_nrrok_idx below
			// indexes in that column order.
			db.execSQL("CREATE TABLE kp_pozycje(_id INTEGER PRIMARY KEY, numer INTEGER, rok INTEGER, nal_id INTEGER, tytul TEXT, wplata REAL)");
			//kw
			db.execSQL("CREATE TABLE kw(numer INTEGER, rok INTEGER, id_kli INTEGER, label_kli TEXT, czas INTEGER, data INTEGER, wartosc REAL, wyslane INTEGER, dodatki TEXT, tytul TEXT, PRIMARY KEY(numer, rok))");
			
			// czas is TEXT here, while the other tables that have a czas column store it as
			// INTEGER.
			db.execSQL("CREATE TABLE komunikaty(_id INTEGER PRIMARY KEY, od TEXT, tresc TEXT, czas TEXT, url TEXT)");
			
			// Only the rowid key; no index on any column.
			db.execSQL("CREATE TABLE pozycje_gps(_id INTEGER PRIMARY KEY, lon REAL, lat REAL, acc REAL, provider TEXT)");
			//klient_msg
			db.execSQL("CREATE TABLE klient_msg(_id INTEGER PRIMARY KEY, id_kli INTEGER, nadawca TEXT, tresc TEXT, czas INTEGER, wyslano INTEGER)");
			// Lets rows for one id_kli be found without scanning klient_msg.
			db.execSQL("CREATE INDEX klient_msg_idx on klient_msg(id_kli)");
			//klient_kon
			db.execSQL("CREATE TABLE klient_kon(id_KLI INTEGER, id_mio INTEGER, k_a_nr TEXT, k_a_ter INTEGER, k_a_opl INTEGER, k_b_nr TEXT, k_b_ter INTEGER, k_b_opl INTEGER, k_c_nr TEXT, k_c_ter INTEGER, k_c_opl INTEGER, PRIMARY KEY(id_kli, id_mio))");
			//klient_term
			db.execSQL("CREATE TABLE klient_term(id INTEGER PRIMARY KEY, id_kli INTEGER, termin INTEGER, opis TEXT, grupy TEXT, mod INTEGER)");
			//wizyty
			db.execSQL("CREATE TABLE wizyta(_id INTEGER PRIMARY KEY, data INTEGER, id_kli INTEGER, id_mio INTEGER, typ TEXT, lp INTEGER)");
			// Lets queries filtered on data avoid a full scan of wizyta.
			db.execSQL("CREATE INDEX wiz_dt_idx on wizyta(data)");
			db.execSQL("CREATE TABLE wizyta_realizacja(_id INTEGER PRIMARY KEY, data INTEGER, id_kli INTEGER, id_mio INTEGER, typ TEXT, koordynaty TEXT, dystans REAL, do_weryfikacji INTEGER, dt_start INTEGER, dt_koniec INTEGER, zam_id INTEGER, powod_id INTEGER, sent INTEGER)");
			// Index on the sent flag, so queries filtered on sent avoid a full scan.
			db.execSQL("CREATE INDEX wiz_real_sent_idx on wizyta_realizacja(sent)");
			//trasy
			db.execSQL("CREATE TABLE trasa(_id INTEGER PRIMARY KEY, data_od INTEGER, data_do INTEGER, cadd INTEGER, cdel INTEGER, cmove INTEGER, opis TEXT)");
			db.execSQL("CREATE TABLE trasa_punkt(_id INTEGER PRIMARY KEY, id_trasa INTEGER, id_kli INTEGER, id_mio INTEGER, sort_order INTEGER)");
			db.execSQL("CREATE TABLE trasa_czynnosc(_id INTEGER PRIMARY KEY, id_punkt INTEGER, obo INTEGER, typ INTEGER, n1 INTEGER, n2 INTEGER, n3 INTEGER, a1 TEXT, a2 TEXT, a3 TEXT, tytul TEXT, opis TEXT, sort_order INTEGER)");
			// Indexes for the point and activity link columns, created after both tables exist.
			db.execSQL("CREATE INDEX tr_pkt_idx on trasa_punkt(id_trasa)");
			db.execSQL("CREATE INDEX tr_czy_idx on trasa_czynnosc(id_punkt)");
			// trasa_realizacja stores n1 to n3 as REAL, while trasa_czynnosc stores them as
			// INTEGER.
			db.execSQL("CREATE TABLE trasa_realizacja(_id INTEGER PRIMARY KEY, id_czynnosc INTEGER, id_kli INTEGER, id_mio INTEGER, n1 REAL, n2 REAL, n3 REAL, a1 TEXT, a2 TEXT, a3 TEXT, czas INTEGER, wyslano INTEGER)");
			db.execSQL("CREATE INDEX tr_czy_real_idx on trasa_realizacja(id_czynnosc)");
            // upust_mu holds regula, wzorzec, typ and proc.
            db.execSQL("CREATE TABLE upust_mu(_id INTEGER PRIMARY KEY, regula TEXT, wzorzec TEXT, typ INTEGER, proc REAL)");

            // Full shape including uwagi, which the upgrade path adds separately in the <=125
            // step.
            db.execSQL("CREATE TABLE mck_ceny(_id INTEGER PRIMARY KEY, konkurent_id INTEGER, konkurent_text TEXT, zrodlo_id INTEGER, plik_id INTEGER, prom_id INTEGER, magazyn TEXT, tow_id INTEGER, cena REAL, czas INTEGER, uwagi TEXT, wyslano INTEGER)");
            db.execSQL("CREATE TABLE mck_konkurent(_id INTEGER PRIMARY KEY, symbol TEXT, opis TEXT)");
            db.execSQL("CREATE TABLE mck_zrodlo(_id INTEGER PRIMARY KEY, symbol TEXT, opis TEXT)");
            db.execSQL("CREATE TABLE bloczki_kp(_id INTEGER PRIMARY KEY, nr_blok TEXT, nr_od INTEGER, nr_do INTEGER, akt TEXT)");
            // Includes wyslano from the start; the upgrade path creates the table without it and
            // adds wyslano in the <=123 step.
            db.execSQL("CREATE TABLE bloczki_kp_anulowane(_id INTEGER PRIMARY KEY, blok_id INTEGER, nr_blok TEXT, nr_anulowany INTEGER, przyczyna TEXT, wyslano INTEGER)");
            // Includes ilosc2 and rodz, which upgraded databases get from the <=133 and <=148
            // steps.
            db.execSQL("CREATE TABLE pr_promo(_id INTEGER PRIMARY KEY, tytul TEXT, opis INTEGER, typ INTEGER, jm INTEGER, ilosc REAL, ilosc2 REAL, dod INTEGER, ddo INTEGER, rodz INTEGER)");
            // Includes jm, ilosc, ilosc2, grp and mlt, added on the upgrade path by the <=132 and
            // <=134 steps.
            db.execSQL("CREATE TABLE pr_tow(_id INTEGER PRIMARY KEY, promo_id INTEGER, typ INTEGER, wartosc TEXT, jm INTEGER, ilosc REAL, ilosc2 REAL, grp INTEGER, mlt INTEGER)");
            db.execSQL("CREATE TABLE pr_kli(_id INTEGER PRIMARY KEY, promo_id INTEGER, typ INTEGER, wartosc TEXT)");
            // Includes liczba3, which the upgrade path adds in the <=171 step with 0 for existing
            // rows.
            db.execSQL("CREATE TABLE pr_nas(_id INTEGER PRIMARY KEY, promo_id INTEGER, typ INTEGER, wartosc TEXT, liczba REAL, liczba2 REAL, liczba3 REAL)");

            db.execSQL("CREATE TABLE pr_ww(_id INTEGER PRIMARY KEY, promo_id INTEGER, promo_ww_id INTEGER)");

            db.execSQL("CREATE TABLE pd_kom(_id INTEGER PRIMARY KEY, id_kli INTEGER, id_mio INTEGER, lp INTEGER, komunikat TEXT)");

            // Includes detail_col, warunek, zb_typ and zb_id, which the upgrade path adds in the
            // <=178 step.
            db.execSQL("CREATE TABLE ad(_id INTEGER PRIMARY KEY, nazwa TEXT, target REAL, realizacja REAL, estymacja REAL, kolor INTEGER, detail_col TEXT, warunek INTEGER, zb_typ INTEGER, zb_id INTEGER)");
            // Includes id_mio and detail_col, added on the upgrade path by the <=147 and <=178
            // steps.
            db.execSQL("CREATE TABLE ad_details(_id INTEGER PRIMARY KEY, ad_id INTEGER, id_ph TEXT, nazwisko TEXT, ulica TEXT, nip TEXT, nazwa_pelna TEXT, miasto TEXT, kod TEXT, mio TEXT, suma REAL, id_mio INTEGER, detail_col TEXT)");
            // No primary key, so the same (zb_id, id_mio) pair can be stored more than once.
            db.execSQL("CREATE TABLE ad_zbmo_ids(zb_id INTEGER, id_mio INTEGER)");

            db.execSQL("CREATE TABLE blok_kli_tow(_id INTEGER PRIMARY KEY, id_kli INTEGER, id_tow INTEGER)");
            //kontrola marzy
            db.execSQL("CREATE TABLE kontrola_marzy(_id INTEGER PRIMARY KEY, nazwa TEXT, grupy TEXT, min_marza REAL, cena INTEGER)");
            db.execSQL("CREATE TABLE kontrola_marzy_kli(_id INTEGER, id_kli INTEGER)");
            db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, ev_type TEXT, ev_payload TEXT, sent INTEGER)");
            // Index on the sent flag of events.
            db.execSQL("CREATE INDEX ev_sent_idx on events(sent)");
            db.execSQL("CREATE TABLE slownik(slownik TEXT, kod TEXT, opis TEXT, lp INTEGER, PRIMARY KEY(slownik, kod))");
            // Created with all columns at once; the <=174 upgrade step uses the same statement.
            db.execSQL("CREATE TABLE extorder(_id INTEGER PRIMARY KEY, data INTEGER, dats INTEGER, pozycji INTEGER, id_kli INTEGER, id_mio INTEGER, upust REAL, termin INTEGER, wart_zl REAL, wart_vat REAL, uwaga TEXT, czas INTEGER, spos_zapl TEXT, magazyn TEXT, dok TEXT, procentd REAL, label_kli TEXT, label_mio TEXT, wuzet TEXT, ref_ext TEXT, zam_zrod TEXT)");
            db.execSQL("CREATE TABLE extorder_pozycje(_id INTEGER PRIMARY KEY, zam_id INTEGER, id_tow INTEGER, nazwa_towaru TEXT, kod TEXT, kod2 TEXT, kod3 TEXT, grupa TEXT, jm TEXT, cena REAL, vat REAL, upust REAL, ilosc REAL, wartosc REAL, wartosc_vat REAL, upustb REAL, prom_key INTEGER, uwaga TEXT, cezakwr REAL, kod4 TEXT)");
            // Index on zam_id, so the lines of one extorder row are found without a scan.
            db.execSQL("CREATE INDEX eopoz_zamid_idx on extorder_pozycje(zam_id)");

            db.execSQL("CREATE TABLE lodowki(_id INTEGER PRIMARY KEY, id_kli INTEGER, typ TEXT, nrser TEXT, dataw TEXT, wlasciciel TEXT)");
            // Index on id_kli for lodowki lookups by client.
            db.execSQL("CREATE INDEX lodowki_idkli_idx on lodowki(id_kli)");
			//indeksy
			db.execSQL("CREATE INDEX tjm_idtow_idx on towar_jm(id_tow)");
			// Composite index: SQLite can use it for lookups on id_tow alone or on id_tow with
			// c_dlakogo, but not on c_dlakogo alone.
			db.execSQL("CREATE INDEX cenn_idtow_cdk_idx on cennik(id_tow, c_dlakogo)");
			// Serves lookups that start with id_kli and may be narrowed by rodzaj_upu and then
			// ngk, in that order.
			db.execSQL("CREATE INDEX upu_id_rupu_ngk_idx on upust(id_kli, rodzaj_upu, ngk)");
			db.execSQL("CREATE INDEX faktn_id_kli_idx on fakturan(id_kli)");
			// Leads with id_kli, then id_tow, so it also serves lookups by id_kli alone.
			db.execSQL("CREATE INDEX towtab_idx on towtab(id_kli, id_tow)");
			db.execSQL("CREATE INDEX kliento_idkli_idx on kliento(id_kli)");
			db.execSQL("CREATE INDEX harm_idmio_idx on harm(id_mio)");
			db.execSQL("CREATE INDEX kp_pozycje_nrrok_idx on kp_pozycje(numer, rok)");
			db.execSQL("CREATE INDEX zampoz_zamid_idx on zamowienia_pozycje(zam_id)");
			// Unique: inserting a second plany_dzienne row with the same plan_przedstawiciel_id
			// and dzien_data fails.
			db.execSQL("CREATE UNIQUE INDEX plany_dzienne_uidx on plany_dzienne(plan_przedstawiciel_id, dzien_data)");
			// Unique across dok, dok_numer, rok and magazyn, so two documents may share a
			// dok_numer only if one of the other three differs. SQLite treats NULLs as distinct
			// here, so a row with NULL in any of the four is never blocked.
			db.execSQL("CREATE UNIQUE INDEX dokumenty_uidx on dokumenty(dok, dok_numer, rok, magazyn)");
			// Despite the _uidx suffix, this index and the next two are plain CREATE INDEX, so
			// duplicate keys are allowed.
			db.execSQL("CREATE INDEX towar_akcja_uidx on towar_akcja(id_tow, id_akcja)");
			db.execSQL("CREATE INDEX towar_dedyk_uidx on towar_dedyk(id_tow, id_kli)");
			db.execSQL("CREATE INDEX klient_upu_uidx on klient_upu(id_kli)");
			db.execSQL("CREATE INDEX klient_term_kidx on klient_term(id_kli)");
            // Column order promo_id, wartosc, typ: a lookup must constrain promo_id to use this
            // index.
            db.execSQL("CREATE INDEX pr_kli_ukpidx on pr_kli(promo_id, wartosc, typ)");
            db.execSQL("CREATE INDEX pd_kom_ukpidx on pd_kom(id_kli, id_mio)");
            db.execSQL("CREATE INDEX blok_kli_tow_ukidx on blok_kli_tow(id_kli, id_tow)");
            // Covers both columns, so checking whether an (_id, id_kli) pair exists needs no table
            // scan.
            db.execSQL("CREATE INDEX kontrola_marzy_kli_ukidx on kontrola_marzy_kli(_id, id_kli)");
            // SQLite ignores the doubled space before ad_details.
            db.execSQL("CREATE INDEX ad_details_idx on  ad_details(ad_id)");
            // Second index on ad_details, on id_mio; the <=147 step creates it on the upgrade
            // path.
            db.execSQL("CREATE INDEX ad_details_idx2 on ad_details (id_mio)");
			db.execSQL("CREATE INDEX ad_zbmo_ids_idx on  ad_zbmo_ids(zb_id)");
            // The <=154 upgrade step creates this table and index together.
            db.execSQL("CREATE INDEX dokumenty_pozycje_uid_idx on dokumenty_pozycje_uid(dok_poz_id)");
		}

        /**
         * Runs in one transaction when the stored version is below DATABASE_VERSION, with the
         * stored value as oldVersion. From 100 up, every step guarded by oldVersion <= N with N at
         * or above oldVersion runs, in source order, so each step takes the schema one version
         * further. Example: oldVersion 181 runs the <=181, <=182 and <=183 steps and returns.
         * Below 100, the incremental part is skipped and the tables are dropped and rebuilt. A
         * statement that throws aborts the transaction and leaves the stored version and schema as
         * they were.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            // od wersji 100 migracja przyrostowa; starsze bazy sa tworzone od nowa
            if (oldVersion >= 100) {
                // Set by any step that runs; when it is true at the end, the drop-and-rebuild
                // below is skipped.
                boolean modif = false;
                // Matches oldVersion 104 exactly; no other stored version runs this step.
                if (oldVersion == 104) {
                   db.execSQL("CREATE TABLE trasa_realizacja(_id INTEGER PRIMARY KEY, id_czynnosc INTEGER, id_kli INTEGER, id_mio INTEGER, n1 REAL, n2 REAL, n3 REAL, a1 TEXT, a2 TEXT, a3 TEXT, czas INTEGER, wyslano INTEGER)");
                   db.execSQL("CREATE INDEX tr_czy_real_idx on trasa_realizacja(id_czynnosc)");
                  modif = true;
                }
                // Runs for every oldVersion from 100 through 105. CREATE TABLE without IF NOT
                // EXISTS throws when the table exists, which would abort the whole upgrade, so the
                // table must be absent at these versions.
                if (oldVersion <= 105) {
                   db.execSQL("CREATE TABLE klient_kon(id_KLI INTEGER, id_mio INTEGER, k_a_nr TEXT, k_a_ter INTEGER, k_a_opl INTEGER, k_b_nr TEXT, k_b_ter INTEGER, k_b_opl INTEGER, k_c_nr TEXT, k_c_ter INTEGER, k_c_opl INTEGER, PRIMARY KEY(id_kli, id_mio))");
                   modif = true;
                }
                if (oldVersion <= 106) {
                  db.execSQL("ALTER TABLE towar ADD COLUMN alk_kon TEXT");
                  // ALTER TABLE ADD COLUMN leaves the new column NULL in existing rows; this
                  // UPDATE puts a single space there instead. Many later steps follow the same
                  // pattern with ' ', 'N' or 0.
                  db.execSQL("UPDATE towar set alk_kon = ' '");
                  modif = true;
                }
                // Within the step, each column is added before the UPDATE that fills it, and the
                // table is created before its index.
                if (oldVersion <= 108) {
                   db.execSQL("ALTER TABLE klient ADD COLUMN k_mobbezfa TEXT");
                   db.execSQL("UPDATE klient set k_mobbezfa = 'N'");
                   db.execSQL("CREATE TABLE towar_akcja(_id INTEGER PRIMARY KEY, id_tow INTEGER, id_akcja INTEGER, data_od INTEGER, data_do INTEGER, procent REAL)");
                   // Same index name as in onCreate, so both paths end with one index called
                   // towar_akcja_uidx.
                   db.execSQL("CREATE INDEX towar_akcja_uidx on towar_akcja (id_tow, id_akcja)");
                   db.execSQL("ALTER TABLE klient ADD COLUMN k_akcja_na TEXT");
                   db.execSQL("ALTER TABLE klient ADD COLUMN k_akcja_nr INTEGER");
                   db.execSQL("UPDATE klient set k_akcja_na = ' ', k_akcja_nr = 0");
                   modif = true;
                }
                if (oldVersion <= 109) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_cenglob TEXT");
                    db.execSQL("UPDATE klient set k_cenglob = 'N'");
                    db.execSQL("ALTER TABLE towar ADD COLUMN cezakwr REAL");
                    db.execSQL("ALTER TABLE towar ADD COLUMN cenglob REAL");
                    db.execSQL("UPDATE towar set cenglob = 0, cezakwr = 0");
                    modif = true;
                }
                // Second step with the same <=109 guard; both steps run for such databases, this
                // one after the first.
                if (oldVersion <= 109) {
                    db.execSQL("CREATE TABLE upust_mu(_id INTEGER PRIMARY KEY, regula TEXT, wzorzec TEXT, typ INTEGER, proc REAL)");
                    db.execSQL("ALTER TABLE user ADD COLUMN mob_cen INTEGER");
                    db.execSQL("UPDATE user set mob_cen = 0");
                    modif = true;
                }
                // Adds a siec-type column to three tables at once (klient, kliento, towtab), each
                // filled with a space.
                if (oldVersion <= 110) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_siec TEXT");
                    db.execSQL("UPDATE klient set k_siec = ' '");
                    db.execSQL("ALTER TABLE kliento ADD COLUMN k_siec TEXT");
                    db.execSQL("UPDATE kliento set k_siec = ' '");
                    db.execSQL("ALTER TABLE towtab ADD COLUMN siec TEXT");
                    db.execSQL("UPDATE towtab set siec = ' '");
                    modif = true;
                }
                if (oldVersion <= 111) {
                    db.execSQL("CREATE TABLE klient_cena_min(_id INTEGER PRIMARY KEY, id_tow INTEGER, id_kli INTEGER, to_cena_min REAL, siec TEXT)");
                    modif = true;
                }
                // No UPDATE follows, so existing klimag, klient and kliento rows hold NULL in
                // kolor.
                if (oldVersion <= 112) {
                    db.execSQL("ALTER TABLE klimag ADD COLUMN kolor TEXT");
                    db.execSQL("ALTER TABLE klient ADD COLUMN kolor TEXT");
                    db.execSQL("ALTER TABLE kliento ADD COLUMN kolor TEXT");
                    modif = true;
                }
                if (oldVersion <= 113) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN dedyk TEXT");
                    db.execSQL("UPDATE towar set dedyk = 'N'");
                    db.execSQL("ALTER TABLE magaz ADD COLUMN mag_towded INTEGER");
                    db.execSQL("UPDATE magaz set mag_towded = 0");
                    db.execSQL("CREATE TABLE towar_dedyk(_id INTEGER PRIMARY KEY, id_tow INTEGER, id_kli INTEGER)");
                    db.execSQL("CREATE INDEX towar_dedyk_uidx on towar_dedyk(id_tow, id_kli)");
                    modif = true;
                }
                if (oldVersion <= 114) {
                    db.execSQL("CREATE TABLE klient_upu(_id INTEGER PRIMARY KEY, id_kli INTEGER, id_tow INTEGER, dataod INTEGER, datado INTEGER, cena REAL, wyslano INTEGER)");
                    db.execSQL("CREATE INDEX klient_upu_uidx on klient_upu(id_kli)");
                    modif = true;
                }
                // k_grupa3 is likewise left NULL in existing rows.
                if (oldVersion <= 115) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_grupa3 TEXT");
                    modif = true;
                }
                // klient gets cdpmp in this step and kliento in the next, each filled with 0.
                if (oldVersion <= 116) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN cdpmp INTEGER");
                    db.execSQL("UPDATE klient set cdpmp = 0");
                    modif = true;
                }
                if (oldVersion <= 117) {
                    db.execSQL("ALTER TABLE kliento ADD COLUMN cdpmp INTEGER");
                    db.execSQL("UPDATE kliento set cdpmp = 0");
                    modif = true;
                }
                // Creates mck_ceny without uwagi; for a database at 118 or below, the <=125 step
                // later in this method adds that column.
                if (oldVersion <= 118) {
                    db.execSQL("CREATE TABLE mck_ceny(_id INTEGER PRIMARY KEY, konkurent_id INTEGER, konkurent_text TEXT, zrodlo_id INTEGER, plik_id INTEGER, prom_id INTEGER, magazyn TEXT, tow_id INTEGER, cena REAL, czas INTEGER, wyslano INTEGER)");
                    db.execSQL("CREATE TABLE mck_konkurent(_id INTEGER PRIMARY KEY, symbol TEXT, opis TEXT)");
                    db.execSQL("CREATE TABLE mck_zrodlo(_id INTEGER PRIMARY KEY, symbol TEXT, opis TEXT)");
                    modif = true;
                }
                // Adds one column each to klimag, magaz and towar, filled with 0, 'N' and 'N'.
                if (oldVersion <= 119) {
                    db.execSQL("ALTER TABLE klimag ADD COLUMN km_upupapdo REAL");
                    db.execSQL("UPDATE klimag set km_upupapdo = 0");
                    db.execSQL("ALTER TABLE magaz ADD COLUMN mag_upu_do TEXT");
                    db.execSQL("UPDATE magaz set mag_upu_do = 'N'");
                    db.execSQL("ALTER TABLE towar ADD COLUMN to_kontrce TEXT");
                    db.execSQL("UPDATE towar set to_kontrce = 'N'");
                    modif = true;
                }
                if (oldVersion <= 120) {
                    db.execSQL("CREATE TABLE bloczki_kp(_id INTEGER PRIMARY KEY, nr_blok TEXT, nr_od INTEGER, nr_do INTEGER, akt TEXT)");
                    modif = true;
                }
                // Creates the table without wyslano; the <=123 step below adds it with 0.
                if (oldVersion <= 121) {
                    db.execSQL("CREATE TABLE bloczki_kp_anulowane(_id INTEGER PRIMARY KEY, blok_id INTEGER, nr_blok TEXT, nr_anulowany INTEGER, przyczyna TEXT)");
                    modif = true;
                }
                // kp gains blok_id, nr_blok and nr_zblok, with 0, a space and 0 in existing rows.
                if (oldVersion <= 122) {
                    db.execSQL("ALTER TABLE kp ADD COLUMN blok_id INTEGER");
                    db.execSQL("UPDATE kp set blok_id = 0");
                    db.execSQL("ALTER TABLE kp ADD COLUMN nr_blok TEXT");
                    db.execSQL("UPDATE kp set nr_blok = ' '");
                    db.execSQL("ALTER TABLE kp ADD COLUMN nr_zblok INTEGER");
                    db.execSQL("UPDATE kp set nr_zblok = 0");
                    modif = true;
                }
                if (oldVersion <= 123) {
                    db.execSQL("ALTER TABLE bloczki_kp_anulowane ADD COLUMN wyslano INTEGER");
                    db.execSQL("UPDATE bloczki_kp_anulowane set wyslano = 0");
                    modif = true;
                }
                // k_bminlog gets 'N' and k_wartpote 0 in one UPDATE; magaz gains mag_minlog with
                // 0.
                if (oldVersion <= 124) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_bminlog TEXT");
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_wartpote REAL");
                    db.execSQL("UPDATE klient set k_bminlog = 'N', k_wartpote = 0");
                    db.execSQL("ALTER TABLE magaz ADD COLUMN mag_minlog REAL");
                    db.execSQL("UPDATE magaz set mag_minlog = 0");
                    modif = true;
                }
                if (oldVersion <= 125) {
                    db.execSQL("ALTER TABLE mck_ceny ADD COLUMN uwagi TEXT");
                    db.execSQL("UPDATE mck_ceny set uwagi = ' '");
                    modif = true;
                }
                // Adds sprom to both position tables and creates the pr_ tables in their first
                // form. The <=132, <=133, <=134, <=148 and <=171 steps add the later columns, so a
                // database at 127 has the onCreate columns only after all of them run.
                if (oldVersion <= 127) {
                    db.execSQL("ALTER TABLE dokumenty_pozycje ADD COLUMN sprom TEXT");
                    db.execSQL("ALTER TABLE zamowienia_pozycje ADD COLUMN sprom TEXT");
                    db.execSQL("UPDATE dokumenty_pozycje set sprom = ' ' ");
                    db.execSQL("UPDATE zamowienia_pozycje set sprom = ' ' ");
                    db.execSQL("CREATE TABLE pr_promo(_id INTEGER PRIMARY KEY, tytul TEXT, opis INTEGER, typ INTEGER, jm INTEGER, ilosc REAL, dod INTEGER, ddo INTEGER)");
                    db.execSQL("CREATE TABLE pr_tow(_id INTEGER PRIMARY KEY, promo_id INTEGER, typ INTEGER, wartosc TEXT)");
                    db.execSQL("CREATE TABLE pr_kli(_id INTEGER PRIMARY KEY, promo_id INTEGER, typ INTEGER, wartosc TEXT)");
                    db.execSQL("CREATE TABLE pr_nas(_id INTEGER PRIMARY KEY, promo_id INTEGER, typ INTEGER, wartosc TEXT, liczba REAL, liczba2 REAL)");
                    db.execSQL("CREATE TABLE pr_ww(_id INTEGER PRIMARY KEY, promo_id INTEGER, promo_ww_id INTEGER)");
                    modif = true;
                }
                if (oldVersion <= 128) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN to_kg REAL");
                    db.execSQL("ALTER TABLE towar ADD COLUMN to_l REAL");
                    db.execSQL("UPDATE towar set to_kg = 0");
                    db.execSQL("UPDATE towar set to_l = 0");
                    modif = true;
                }
                // Statements in this try run in order. If one fails, for example because the
                // column already exists, the rest are skipped, the stack trace is printed, and the
                // upgrade goes on with modif set.
                if (oldVersion <= 129) {
                    try {
                        db.execSQL("ALTER TABLE klient ADD COLUMN k_narz_pro REAL");
                        db.execSQL("ALTER TABLE klient ADD COLUMN k_u1 TEXT");
                        db.execSQL("ALTER TABLE klient ADD COLUMN k_u2 TEXT");
                        db.execSQL("ALTER TABLE klient ADD COLUMN k_u3 TEXT");
                        db.execSQL("ALTER TABLE klient ADD COLUMN k_u4 TEXT");
                        db.execSQL("ALTER TABLE klient ADD COLUMN k_u5 TEXT");
                        // k_u1 to k_u5 are TEXT columns, so SQLite stores the integer 0 written
                        // here as the text '0'.
                        db.execSQL("UPDATE klient set k_narz_pro=0, k_u1=0, k_u2=0, k_u3=0, k_u4=0, k_u5=0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    modif = true;
                }
                // Same handling as the step above: a failed ALTER or UPDATE is printed, and the
                // following steps still run.
                if (oldVersion <= 130) {
                    try {
                        db.execSQL("ALTER TABLE towar ADD COLUMN to_cenewid REAL");
                        db.execSQL("UPDATE towar set to_cenewid=0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    modif = true;
                }
                // Created without mod; the <=137 step adds it.
                if (oldVersion <= 131) {
                    db.execSQL("CREATE TABLE klient_term(id INTEGER PRIMARY KEY, id_kli INTEGER, termin INTEGER, opis TEXT, grupy TEXT)");
                    db.execSQL("CREATE INDEX klient_term_kidx on klient_term(id_kli)");
                    modif = true;
                }
                if (oldVersion <= 132) {
                    db.execSQL("ALTER TABLE pr_tow ADD COLUMN jm INTEGER");
                    db.execSQL("ALTER TABLE pr_tow ADD COLUMN ilosc REAL");
                    db.execSQL("ALTER TABLE pr_tow ADD COLUMN ilosc2 REAL");
                    db.execSQL("UPDATE pr_tow set jm = 0");
                    db.execSQL("UPDATE pr_tow set ilosc = 0");
                    db.execSQL("UPDATE pr_tow set ilosc2 = 0");
                    modif = true;
                }
                if (oldVersion <= 133) {
                    db.execSQL("ALTER TABLE pr_promo ADD COLUMN ilosc2 REAL");
                    db.execSQL("UPDATE pr_promo set ilosc2 = 0");
                    // The index statement sits in its own try, so a failure there does not stop
                    // the rest of this step or the steps that follow.
                    try {
                        db.execSQL("CREATE INDEX pr_kli_ukpidx on pr_kli(promo_id, wartosc, typ)");
                    } catch (Exception e) {
                        // indeks moze juz istniec
                    }
                    modif = true;
                }
                if (oldVersion <= 134) {
                    db.execSQL("ALTER TABLE pr_tow ADD COLUMN grp INTEGER");
                    db.execSQL("ALTER TABLE pr_tow ADD COLUMN mlt INTEGER");
                    db.execSQL("UPDATE pr_tow set grp = 0, mlt = 0");
                    modif = true;
                }
                // Adds cezakwr to both position tables, matching their onCreate definitions, with
                // 0 in existing rows.
                if (oldVersion <= 135) {
                    db.execSQL("ALTER TABLE dokumenty_pozycje ADD COLUMN cezakwr REAL");
                    db.execSQL("ALTER TABLE zamowienia_pozycje ADD COLUMN cezakwr REAL");
                    db.execSQL("UPDATE dokumenty_pozycje set cezakwr = 0 ");
                    db.execSQL("UPDATE zamowienia_pozycje set cezakwr = 0 ");
                    modif = true;
                }
                if (oldVersion <= 136) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN cena_spec_6 TEXT");
                    db.execSQL("UPDATE klient set cena_spec_6 = 'N'");
                    modif = true;
                }
                // Adds mod, sets it to 0 in every row, then to 1 where grupy contains the quoted
                // substring. LIKE with % on both sides matches the substring anywhere in the text
                // and ignores ASCII case.
                if (oldVersion <= 137) {
                    db.execSQL("ALTER TABLE klient_term ADD COLUMN mod INTEGER");
                    db.execSQL("UPDATE klient_term set mod = 0");
                    db.execSQL("UPDATE klient_term set mod = 1 where grupy like '%05EPA%'");
                    modif = true;
                }
                if (oldVersion <= 138) {
                    db.execSQL("CREATE TABLE pd_kom(_id INTEGER PRIMARY KEY, id_kli INTEGER, id_mio INTEGER, lp INTEGER, komunikat TEXT)");
                    db.execSQL("CREATE INDEX pd_kom_ukpidx on pd_kom(id_kli, id_mio)");
                    modif = true;
                }
                if (oldVersion <= 139) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_bez_cest TEXT");
                    db.execSQL("UPDATE klient set k_bez_cest = 'N' ");
                    db.execSQL("ALTER TABLE towar ADD COLUMN cena_stala REAL");
                    db.execSQL("UPDATE towar set cena_stala = 0 ");
                    modif = true;
                }
                if (oldVersion <= 140) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN kod_4 TEXT");
                    db.execSQL("UPDATE towar set kod_4 = ' ' ");
                    modif = true;
                }
                if (oldVersion <= 141) {
                    db.execSQL("ALTER TABLE dokumenty_pozycje ADD COLUMN kod4 TEXT");
                    db.execSQL("ALTER TABLE zamowienia_pozycje ADD COLUMN kod4 TEXT");
                    db.execSQL("UPDATE dokumenty_pozycje set kod4 = ' ' ");
                    db.execSQL("UPDATE zamowienia_pozycje set kod4 = ' ' ");
                    modif = true;
                }
                if (oldVersion <= 142) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_bezterm TEXT");
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_noweopa TEXT");
                    db.execSQL("UPDATE klient set k_bezterm = 'N', k_noweopa='N' ");
                    modif = true;
                }
                if (oldVersion <= 143) {
                    db.execSQL("ALTER TABLE magaz ADD COLUMN sort INTEGER");
                    db.execSQL("UPDATE magaz set sort = 0");
                    modif = true;
                }
                // ad and ad_details start here without the columns that the <=147 and <=178 steps
                // add. For oldVersion 144, all three steps run and end with the onCreate columns.
                if (oldVersion <= 144) {
                    db.execSQL("CREATE TABLE ad(_id INTEGER PRIMARY KEY, nazwa TEXT, target REAL, realizacja REAL, estymacja REAL, kolor INTEGER)");
                    db.execSQL("CREATE TABLE ad_details(_id INTEGER PRIMARY KEY, ad_id INTEGER, id_ph TEXT, nazwisko TEXT, ulica TEXT, nip TEXT, nazwa_pelna TEXT, miasto TEXT, kod TEXT, mio TEXT, suma REAL)");
                    db.execSQL("CREATE INDEX ad_details_idx on ad_details(ad_id)");
                    modif = true;
                }
                if (oldVersion <= 145) {
                    db.execSQL("CREATE TABLE blok_kli_tow(_id INTEGER PRIMARY KEY, id_kli INTEGER, id_tow INTEGER)");
                    db.execSQL("CREATE INDEX blok_kli_tow_ukidx on blok_kli_tow(id_kli, id_tow)");
                    modif = true;
                }
                if (oldVersion <= 146) {
                    db.execSQL("CREATE TABLE kontrola_marzy(_id INTEGER PRIMARY KEY, nazwa TEXT, grupy TEXT, min_marza REAL, cena INTEGER)");
                    db.execSQL("CREATE TABLE kontrola_marzy_kli(_id INTEGER, id_kli INTEGER)");
                    db.execSQL("CREATE INDEX kontrola_marzy_kli_ukidx on kontrola_marzy_kli(_id, id_kli)");
                    modif = true;
                }
                if (oldVersion <= 147) {
                    db.execSQL("ALTER TABLE ad_details ADD COLUMN id_mio INTEGER");
                    db.execSQL("UPDATE ad_details set id_mio = 0");
                    db.execSQL("CREATE INDEX ad_details_idx2 on ad_details (id_mio)");
                    modif = true;
                }
                // Existing promotions get rodz 1, not 0.
                if (oldVersion <= 148) {
                    db.execSQL("ALTER TABLE pr_promo ADD COLUMN rodz INTEGER");
                    db.execSQL("UPDATE pr_promo set rodz = 1");
                    modif = true;
                }
                if (oldVersion <= 149) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_limit_oddt INTEGER");
                    db.execSQL("UPDATE klient set k_limit_oddt = 0");
                    modif = true;
                }
                if (oldVersion <= 150) {
                    db.execSQL("CREATE TABLE wizyta(_id INTEGER PRIMARY KEY, data INTEGER, id_kli INTEGER, id_mio INTEGER, typ TEXT, lp INTEGER)");
                    db.execSQL("CREATE INDEX wiz_dt_idx on wizyta(data)");
                    modif = true;
                }
                if (oldVersion <= 151) {
                    db.execSQL("CREATE TABLE wizyta_realizacja(_id INTEGER PRIMARY KEY, data INTEGER, id_kli INTEGER, id_mio INTEGER, typ TEXT, koordynaty TEXT, dystans REAL, do_weryfikacji INTEGER, dt_start INTEGER, dt_koniec INTEGER, zam_id INTEGER, powod_id INTEGER, sent INTEGER)");
                    db.execSQL("CREATE INDEX wiz_real_sent_idx on wizyta_realizacja(sent)");
                    modif = true;
                }
                // Adds eoid to klient and fid to kliento, each filled with a space.
                if (oldVersion <= 152) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN eoid TEXT");
                    db.execSQL("UPDATE klient set eoid = ' '");
                    db.execSQL("ALTER TABLE kliento ADD COLUMN fid TEXT");
                    db.execSQL("UPDATE kliento set fid = ' '");
                    modif = true;
                }
                if (oldVersion <= 153) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN jm_nm TEXT");
                    db.execSQL("UPDATE towar set jm_nm = ' '");
                    modif = true;
                }
                if (oldVersion <= 154) {
                    db.execSQL("CREATE TABLE dokumenty_pozycje_uid(_id INTEGER PRIMARY KEY, dok_poz_id INTEGER, tat_uid TEXT, ilosc REAL)");
                    db.execSQL("CREATE INDEX dokumenty_pozycje_uid_idx on dokumenty_pozycje_uid(dok_poz_id)");
                    modif = true;
                }
                if (oldVersion <= 155) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN to_notandt TEXT");
                    db.execSQL("UPDATE towar set to_notandt = 'N' ");
                    modif = true;
                }
                // Adds to_nouidz to towar with 'N' and typ to fakturan with a space.
                if (oldVersion <= 156) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN to_nouidz TEXT");
                    db.execSQL("UPDATE towar set to_nouidz = 'N' ");
                    db.execSQL("ALTER TABLE fakturan ADD COLUMN typ TEXT");
                    db.execSQL("UPDATE fakturan set typ = ' ' ");
                    modif = true;
                }
                if (oldVersion <= 157) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_rodo_wyd TEXT");
                    db.execSQL("UPDATE klient set k_rodo_wyd = 'N' ");
                    modif = true;
                }
                if (oldVersion <= 158) {
                    db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, ev_type TEXT, ev_payload TEXT, sent INTEGER)");
                    db.execSQL("CREATE INDEX ev_sent_idx on events(sent)");
                    modif = true;
                }
                // Dropping first lets the CREATE succeed whether or not a slownik table already
                // exists; any rows in it are lost.
                if (oldVersion <= 159) {
                    db.execSQL("DROP TABLE IF EXISTS slownik");
                    db.execSQL("CREATE TABLE slownik(slownik TEXT, kod TEXT, opis TEXT, lp INTEGER, PRIMARY KEY(slownik, kod))");
                    modif = true;
                }
                // splitpay goes to towar with 'N' and to fakturan with a space.
                if (oldVersion <= 160) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN splitpay TEXT");
                    db.execSQL("UPDATE towar set splitpay = 'N' ");
                    db.execSQL("ALTER TABLE fakturan ADD COLUMN splitpay TEXT");
                    db.execSQL("UPDATE fakturan set splitpay = ' ' ");
                    modif = true;
                }
                if (oldVersion <= 161) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN to_eurokod TEXT");
                    db.execSQL("UPDATE towar set to_eurokod = ' ' ");
                    modif = true;
                }
               // Existing stan rows get rl_status 1, not 0.
               if (oldVersion <= 162) {
                    db.execSQL("ALTER TABLE stan ADD COLUMN rl_status NUMBER");
                    db.execSQL("UPDATE stan set rl_status = 1");
                    modif = true;
                }
               if (oldVersion <= 163) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_got2prz TEXT");
                    db.execSQL("UPDATE klient set k_got2prz = ' ' ");
                    modif = true;
                }
               if (oldVersion <= 164) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN grupa_ad TEXT");
                    db.execSQL("UPDATE towar set grupa_ad = ' ' ");
                    modif = true;
                }
               if (oldVersion <= 165) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_aml TEXT");
                    db.execSQL("UPDATE klient set k_aml = 'N' ");
                    modif = true;
                }
                // No step is guarded by <=166, so a database at 166 starts here, while one at 165
                // runs the <=165 step and then this one.
                if (oldVersion <= 167) {
                    db.execSQL("ALTER TABLE stan ADD COLUMN stc_treshold NUMBER");
                    db.execSQL("ALTER TABLE stan ADD COLUMN stc_on_way NUMBER");
                    db.execSQL("ALTER TABLE stan ADD COLUMN stc_next_deliv TEXT");
                    db.execSQL("UPDATE stan set stc_treshold = 0, stc_on_way = 0, stc_next_deliv =' ' ");
                    modif = true;
                }
                if (oldVersion <= 168) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN link TEXT");
                    db.execSQL("UPDATE towar set link = ' ' ");
                    modif = true;
                }
                if (oldVersion <= 169) {
                    db.execSQL("ALTER TABLE stan ADD COLUMN stc_status_es TEXT");
                    db.execSQL("UPDATE stan set stc_status_es =' ' ");
                    modif = true;
                }
                // Adds three NUMBER columns to towar_ewid, each filled with 0 by its own UPDATE.
                if (oldVersion <= 170) {
                    db.execSQL("ALTER TABLE towar_ewid ADD COLUMN ktw_cebaz NUMBER");
                    db.execSQL("ALTER TABLE towar_ewid ADD COLUMN ktw_wyprz NUMBER");
                    db.execSQL("ALTER TABLE towar_ewid ADD COLUMN ktw_min NUMBER");
                    db.execSQL("UPDATE towar_ewid set ktw_cebaz = 0 ");
                    db.execSQL("UPDATE towar_ewid set ktw_wyprz = 0 ");
                    db.execSQL("UPDATE towar_ewid set ktw_min = 0 ");
                    modif = true;
                }
                // Spans two tables: stan gains to_cenamin and to_cezakwr, and pr_nas gains
                // liczba3, all filled with 0.
                if (oldVersion <= 171) {
                    db.execSQL("ALTER TABLE stan ADD COLUMN to_cenamin NUMBER");
                    db.execSQL("ALTER TABLE stan ADD COLUMN to_cezakwr NUMBER");
                    db.execSQL("UPDATE stan set to_cenamin = 0, to_cezakwr = 0 ");
                    db.execSQL("ALTER TABLE pr_nas ADD COLUMN liczba3 NUMBER");
                    db.execSQL("UPDATE pr_nas set liczba3 = 0 ");
                    modif = true;
                }
                if (oldVersion <= 172) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_towmix TEXT");
                    db.execSQL("UPDATE klient set k_towmix='N' ");
                    modif = true;
                }
                // Creates harm and its id_mio index with the same statements as onCreate.
                if (oldVersion <= 173) {
                    db.execSQL("CREATE TABLE harm(_id INTEGER PRIMARY KEY, id_mio INTEGER, magazyn TEXT, data_od INTEGER, data_do INTEGER, dni TEXT)");
                    db.execSQL("CREATE INDEX harm_idmio_idx on harm(id_mio)");
                    modif = true;
                }
                // Uses the same three statements as onCreate, so upgraded and fresh extorder
                // tables match.
                if (oldVersion <= 174) {
                    db.execSQL("CREATE TABLE extorder(_id INTEGER PRIMARY KEY, data INTEGER, dats INTEGER, pozycji INTEGER, id_kli INTEGER, id_mio INTEGER, upust REAL, termin INTEGER, wart_zl REAL, wart_vat REAL, uwaga TEXT, czas INTEGER, spos_zapl TEXT, magazyn TEXT, dok TEXT, procentd REAL, label_kli TEXT, label_mio TEXT, wuzet TEXT, ref_ext TEXT, zam_zrod TEXT)");
                    db.execSQL("CREATE TABLE extorder_pozycje(_id INTEGER PRIMARY KEY, zam_id INTEGER, id_tow INTEGER, nazwa_towaru TEXT, kod TEXT, kod2 TEXT, kod3 TEXT, grupa TEXT, jm TEXT, cena REAL, vat REAL, upust REAL, ilosc REAL, wartosc REAL, wartosc_vat REAL, upustb REAL, prom_key INTEGER, uwaga TEXT, cezakwr REAL, kod4 TEXT)");
                    db.execSQL("CREATE INDEX eopoz_zamid_idx on extorder_pozycje(zam_id)");
                    modif = true;
                }
                // k_idsap is added to both klient and kliento, filled with a space.
                if (oldVersion <= 175) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_idsap TEXT");
                    db.execSQL("UPDATE klient set k_idsap=' ' ");
                    db.execSQL("ALTER TABLE kliento ADD COLUMN k_idsap TEXT");
                    db.execSQL("UPDATE kliento set k_idsap=' ' ");
                    modif = true;
                }
                if (oldVersion <= 176) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN to_ewid_sn TEXT");
                    db.execSQL("UPDATE towar set to_ewid_sn='N' ");
                    modif = true;
                }
                if (oldVersion <= 177) {
                    db.execSQL("ALTER TABLE zamowienia ADD COLUMN zam_znacznik TEXT");
                    db.execSQL("UPDATE zamowienia set zam_znacznik=' ' ");
                    modif = true;
                }
                // Backfills differ per column: detail_col gets a space, warunek and zb_typ get 0,
                // and zb_id gets -1.
                if (oldVersion <= 178) {
                    db.execSQL("ALTER TABLE ad ADD COLUMN detail_col TEXT");
                    db.execSQL("UPDATE ad set detail_col=' ' ");
                    db.execSQL("ALTER TABLE ad ADD COLUMN warunek INTEGER");
                    db.execSQL("UPDATE ad set warunek=0 ");
                    db.execSQL("ALTER TABLE ad ADD COLUMN zb_typ INTEGER");
                    db.execSQL("UPDATE ad set zb_typ=0 ");
                    db.execSQL("ALTER TABLE ad ADD COLUMN zb_id INTEGER");
                    db.execSQL("UPDATE ad set zb_id=-1 ");
                    db.execSQL("ALTER TABLE ad_details ADD COLUMN detail_col TEXT");
                    db.execSQL("UPDATE ad_details set detail_col=' ' ");
                    modif = true;
                }
                if (oldVersion <= 179) {
                    db.execSQL("CREATE TABLE ad_zbmo_ids(zb_id INTEGER, id_mio INTEGER)");
                    db.execSQL("CREATE INDEX ad_zbmo_ids_idx on  ad_zbmo_ids(zb_id)");
                    modif = true;
                }
                if (oldVersion <= 180) {
                    db.execSQL("CREATE TABLE akprod(_id INTEGER PRIMARY KEY, id_mio INTEGER, grupa TEXT, producent TEXT, symbol_ak TEXT, pozostalo REAL)");
                    db.execSQL("CREATE INDEX akprod_mo_idx on akprod(id_mio)");
                    modif = true;
                }
                if (oldVersion <= 181) {
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_blomingr TEXT");
                    db.execSQL("ALTER TABLE klient ADD COLUMN k_blominpr TEXT");
                    db.execSQL("UPDATE klient set k_blomingr=' ', k_blominpr=' ' ");
                    modif = true;
                }
                // Besides creating lodowki and its index, this step adds mag_idcen to magaz with
                // 0.
                if (oldVersion <= 182) {
                    db.execSQL("CREATE TABLE lodowki(_id INTEGER PRIMARY KEY, id_kli INTEGER, typ TEXT, nrser TEXT, dataw TEXT, wlasciciel TEXT)");
                    db.execSQL("CREATE INDEX lodowki_idkli_idx on lodowki(id_kli)");
                    db.execSQL("ALTER TABLE magaz ADD COLUMN mag_idcen INTEGER");
                    db.execSQL("UPDATE magaz set mag_idcen = 0");
                    modif = true;
                }
                // The last step; it runs for every oldVersion from 100 to 183, so modif is true
                // afterwards.
                if (oldVersion <= 183) {
                    db.execSQL("ALTER TABLE towar ADD COLUMN w_kaucja REAL");
                    db.execSQL("UPDATE towar set w_kaucja=0 ");
                    modif = true;
                } else {
                    modif = false;
                }
              // For oldVersion 100 to 183 this returns and keeps the migrated data; only older
              // databases fall through.
              if (modif == true) return;
            }
			// Rebuild path: drops the tables named below with IF EXISTS, so a table missing from
			// the old file is not an error, and rows in the dropped tables are lost. No foreign
			// keys are declared, so the drop order does not matter.
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_LODOWKI);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KLIENT_UPU);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_POZYCJE_GPS);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KOMUNIKATY);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_LOKALIZACJA_GPS);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KLIENT);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KLIENT_PN);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KLIENT_NOWY);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KLIENT_MSG);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KLIENT_KON);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KLIENT_TERM);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KLIENTO);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_FAKTURAN);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KLIMAG);
		    db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_UPUST);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_MAGAZ);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_TOWAR);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_TOWAR_JM);
        	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_TOWAR_AKCJA);
        	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_TOWAR_EWID);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_CENNIK);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_STAN);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_PARAMETRY);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_TOWTAB);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_USER);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_PLANY_GRUPY);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_PLANY_LISTA);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_PLANY_DZIENNE);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_ZAMOWIENIA);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_ZAMOWIENIA_POZYCJE);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_DOKUMENTY);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_DOKUMENTY_POZYCJE);
	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_AKPROD);
 	    	db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_SURVEY);
		    db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_SURVEY_A);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_SURVEY_Q);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_SURVEY_R);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_SURVEY_RA);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_LISTING);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_LISTING_TOW);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_LISTING_AKCJA_KLI);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KP);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KP_POZYCJE);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KW);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_DOKUMENTY);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_DOKUMENTY_POZYCJE);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_RAPORT);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_PODPOWIEDZI_CS);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_TRASA);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_TRASA_PUNKT);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_TRASA_CZYNNOSC);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_TRASA_REALIZACJA);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_UPUST_MU);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_MCK_CENY);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_MCK_KONKURENT);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_MCK_ZRODLO);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_BLOCZKI_KP);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_BLOCZKI_KP_ANULOWANE);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_PD_KOM);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_BLOK_KLI_TOW);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KONTROLA_MARZY);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_KONTROLA_MARZY_KLI);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_SLOWNIK);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_AD);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_AD_DETAILS);
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_AD_ZBMO_IDS);

			// Builds the current schema after the drops, inside the same transaction. If a CREATE
			// fails, the drops are rolled back too, and the stored version stays at oldVersion.
			onCreate(db);
		}	
	
	}
		

}
