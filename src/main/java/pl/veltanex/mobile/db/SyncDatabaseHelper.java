package pl.veltanex.mobile.db;

import android.database.sqlite.SQLiteStatement;

// SQL used for clearing and filling the synchronised tables, and the SQLiteStatement
// fields that those inserts are compiled into.
public class SyncDatabaseHelper extends DokDatabaseHelper {

    // CLIENT
    private static final String KLIENT_DELETE_ALL = "delete from klient";

    /**
     * The column list has 83 entries, and SQLiteStatement bind indexes are 1-based in this column
     * order, so _id binds at 1, k_idsap at 81 and k_blominpr at 83. When adding a column, add one
     * placeholder at the same position; otherwise every later bind shifts onto the wrong column.
     */
    private static final String KLIENT_INSERT = "insert into klient(_id, nazwisko, pelna_nazwa, ulica, pna, miasto, nip, gr_rab, telefon, symbol_o, wz, spos_zap, termin, saldo_od, cena_p, upu_p, cena_g, upu_g, cena_t, upu_t0, upu_t1, upu_t2, upu_t3, ter_t1, ter_t2, ter_t3, blokada, blokadat, blokadad, cena_f, towtab, centab, bezprom, cena_spec_2, cena_spec_3, cena_spec_4, akcja_5, bezspec, baza_d4g, odblomin, lokalizacja, k_bank_k, k_limit, k_limit_ch, k_limit_dt, k_upu_topr, k_dat_topr, k_new_msg, neg_cmi, neg_mn, neg_nowy, k_bproprod, k_bproprod_w, k_noweban, k_mobbezfa, k_akcja_na, k_akcja_nr, k_cenglob, k_siec, kolor, k_grupa3, cdpmp, k_bminlog, k_wartpote, k_narz_pro, k_u1, k_u2, k_u3, k_u4, k_u5, cena_spec_6, k_bez_cest, k_bezterm, k_noweopa, k_limit_oddt, eoid, k_rodo_wyd, k_got2prz, k_aml, k_towmix, k_idsap, k_blomingr, k_blominpr) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String KLIENTO_DELETE_ALL = "delete from kliento";

    private static final String KLIENTO_INSERT = "insert into kliento(_id, id_mio, id_kli, nazwisko, ulica, pna, miasto, telefon, baza_d4g, lokalizacja, neg_cmi, neg_mn, neg_nowy, k_siec, kolor, cdpmp, fid, k_idsap) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String KLIENT_MSG_DELETE_ALL = "delete from klient_msg";

    private static final String KLIENT_MSG_INSERT = "insert into klient_msg(_id, id_kli, nadawca, tresc, czas, wyslano) values (?,?,?,?,?,?)";

    private static final String KLIENT_TERM_DELETE_ALL = "delete from klient_term";

    /**
     * This table's key column is named id, not _id like most tables here. Index 1 binds id.
     */
    private static final String KLIENT_TERM_INSERT = "insert into klient_term(id, id_kli, termin, opis, grupy, mod) values (?,?,?,?,?,?)";

    private static final String KLIENT_UPU_DELETE_ALL = "delete from klient_upu";

    /**
     * wyslano is fixed to 1 in the SQL rather than bound. That leaves five placeholders, with
     * id_kli at index 1 and datado at index 5, and every row written through this statement gets
     * wyslano = 1.
     */
    private static final String KLIENT_UPU_INSERT = "insert into klient_upu(id_kli, id_tow, cena, dataod, datado, wyslano) values (?,?,?,?,?,1)";

    private static final String KLIMAG_DELETE_ALL = "delete from klimag";

    private static final String KLIMAG_INSERT = "insert into klimag(id_kli, magazyn, gr_rab, cena_p, upu_p, cena_g, upu_g, cena_t, upu_t0, upu_t1, upu_t2, upu_t3, ter_t1, ter_t2, ter_t3, cena_f, akwi1, akwi2, kolor, km_upupapdo) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String KLIENT_KON_DELETE_ALL = "delete from klient_kon";

    private static final String KLIENT_KON_INSERT = "insert into klient_kon(id_kli, id_mio, k_a_nr, k_a_ter, k_a_opl, k_b_nr, k_b_ter, k_b_opl, k_c_nr, k_c_ter, k_c_opl) values (?,?,?,?,?,?,?,?,?,?,?)";

    private static final String KLIENT_PN_DELETE_ALL = "delete from klient_pn";

    private static final String KLIENT_PN_INSERT = "insert into klient_pn(id_kli, dataod, datado, procent_splaty) values (?,?,?,?)";

    private static final String KLIENT_CENAMIN_DELETE_ALL = "delete from klient_cena_min";

    private static final String KLIENT_CENAMIN_INSERT = "insert into klient_cena_min(_id, id_tow, id_kli, to_cena_min, siec) values (?,?,?,?,?)";

    // TRASA
    private static final String TRASA_DELETE_ALL = "delete from trasa";

    private static final String TRASA_INSERT = "insert into trasa(_id, data_od, data_do, cadd, cdel, cmove, opis) values (?,?,?,?,?,?,?)";

    private static final String TRASA_PUNKT_DELETE_ALL = "delete from trasa_punkt";

    /**
     * id_trasa, id_kli and id_mio are plain bound values here. Nothing in this statement checks
     * that the referenced rows exist, so the parent tables are filled by whatever calls it.
     */
    private static final String TRASA_PUNKT_INSERT = "insert into trasa_punkt(_id, id_trasa, id_kli, id_mio, sort_order) values (?,?,?,?,?)";

    private static final String TRASA_CZYNNOSCI_DELETE_ALL = "delete from trasa_czynnosc";

    private static final String TRASA_CZYNNOSCI_INSERT = "insert into trasa_czynnosc(_id, id_punkt, obo, typ, n1, n2, n3, a1, a2, a3, tytul, opis, sort_order) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // OTHER
    private static final String CENNIK_DELETE_ALL = "delete from cennik";
    /**
     * 55 columns. c01 to c24 bind at indexes 8 to 31, o01 to o06 at 32 to 37, f01 to f06 at 38 to
     * 43, po01 to po06 at 44 to 49 and pf01 to pf06 at 50 to 55.
     */
    private static final String CENNIK_INSERT = "insert into cennik(_id, id_tow, c_dlakogo, cena_podst, cena_min, c_proc_min, c_cmingl, c01, c02, c03, c04, c05, c06, c07, c08, c09, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c20, c21, c22, c23, c24, o01, o02, o03, o04, o05, o06, f01, f02, f03, f04, f05, f06, po01, po02, po03, po04, po05, po06, pf01, pf02, pf03, pf04, pf05, pf06) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String FAKTURAN_DELETE_ALL = "delete from fakturan";
    private static final String FAKTURAN_INSERT = "insert into fakturan(_id, id_kli, id_mio, data, termin, kasa, wart_zl, nr_dok, magazyn, magazyn_rozl, typ, splitpay) values (?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String KOMUNIKAT_DELETE_ALL = "delete from komunikaty";
    /**
     * No _id column is listed, so the caller binds only od, tresc, czas and url at indexes 1 to 4.
     * Any key the table has is not taken from the bound values.
     */
    private static final String KOMUNIKAT_INSERT = "insert into komunikaty(od, tresc, czas, url) values (?,?,?,?)";
    /**
     * This statement, survey_ra and wizyta_realizacja only clear their tables. No insert for these
     * tables is declared in this class.
     */
    private static final String LISTING_AK_DELETE_ALL = "delete from listing_ak";
    private static final String LISTING_DELETE_ALL = "delete from listing";
    private static final String LISTING_INSERT = "insert into listing(listing_id, nazwa, data_od, data_do, akcja_kli) values (?,?,?,?,?)";
    private static final String LISTING_TOW_DELETE_ALL = "delete from listing_tow";
    private static final String LISTING_TOW_INSERT = "insert into listing_tow(listing_id, id_tow) values (?,?)";
    private static final String LODOWKI_DELETE_ALL = "delete from lodowki";
    private static final String LODOWKI_INSERT = "insert into lodowki(_id, id_kli, typ, nrser, dataw, wlasciciel) values (?,?,?,?,?,?)";
    private static final String MAGAZ_DELETE_ALL = "delete from magaz";
    /**
     * 35 columns. The single-letter and short columns a1 to m take indexes 18 to 28, so mag_klimag
     * is 29 and mag_idcen is 35.
     */
    private static final String MAGAZ_INSERT = "insert into magaz(_id, magazyn, nazmag, nrmag, doodrazem, mag_upu_c, mag_upu_o, mag_upu_f, mag_lfarm, mag_lusl, mag_cen_f, mag_rodzaj, mag_mpk, mag_dg, mag_typkat, mag_proc_upu, van, a1, a2, a3, b0, c1, c2, c3, d1, d2, d3, m, mag_klimag, ukryty, mag_towded, mag_upu_do, mag_minlog, sort, mag_idcen) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * mck_konkurent, mck_zrodlo and slownik have inserts here but no delete-all statement, so
     * refilling them does not go through a clear from this class.
     */
    private static final String MCK_KONKURENT_INSERT = "insert into mck_konkurent(_id, symbol, opis) values (?,?,?)";
    private static final String MCK_ZRODLO_INSERT = "insert into mck_zrodlo(_id, symbol, opis) values (?,?,?)";
    private static final String PARAMETRY_DELETE_ALL = "delete from parametry";
    private static final String PARAMETRY_INSERT = "insert into parametry(_id, parametr, wartosc) values (?,?,?)";
    private static final String PLANY_DZIENNE_DELETE_ALL = "delete from plany_dzienne";
    private static final String PLANY_DZIENNE_INSERT = "insert into plany_dzienne(plan_przedstawiciel_id, dzien_data, dzien_wolny, tydzien, planowana_sprzedaz_na_dzien, realizacja) values (?,?,?,?,?,?)";
    private static final String PLANY_GRUPY_DELETE_ALL = "delete from plany_grupy";
    private static final String PLANY_GRUPY_INSERT = "insert into plany_grupy(szablon_planu_id, grupa_id, symbol) values (?,?,?)";
    private static final String PLANY_LISTA_DELETE_ALL = "delete from plany_lista";
    private static final String PLANY_LISTA_INSERT = "insert into plany_lista(_id, miesiac_rok, miesiac_miesiac, nazwa_planu, opis_planu, planowana_sprzedaz_mc, szablon_planu_id) values (?,?,?,?,?,?,?)";
    private static final String PODPOWIEDZ_DELETE_ALL = "delete from podpowiedzi_cs";
    private static final String PODPOWIEDZ_INSERT = "insert into podpowiedzi_cs(_id, poprzednik, nastepnik, komunikat) values (?,?,?,?)";
    /**
     * lp is bound by the caller like any other column. Insert order alone does not set the value
     * stored in lp.
     */
    private static final String SLOWNIK_INSERT = "insert into slownik(slownik, kod, opis, lp) values (?,?,?,?)";
    private static final String STAN_DELETE_ALL = "delete from stan";
    private static final String STAN_INSERT = "insert into stan(id_tow, magazyn, stan_mag, st_cenamin, zamow, rezerw, cena_prom, dataod, datado, lupupro, prom_key, rl_status, stc_treshold, stc_on_way, stc_next_deliv, stc_status_es, to_cenamin, to_cezakwr) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String SURVEY_A_DELETE_ALL = "delete from survey_a";
    private static final String SURVEY_A_INSERT = "insert into survey_a(answer_id, answer, answer_order, answer_symbol, jump_question_id, question_id) values (?,?,?,?,?,?)";
    private static final String SURVEY_DELETE_ALL = "delete from survey";
    private static final String SURVEY_INSERT = "insert into survey(survey_id, tytul, data_od, data_do) values (?,?,?,?)";
    private static final String SURVEY_Q_DELETE_ALL = "delete from survey_q";
    private static final String SURVEY_Q_INSERT = "insert into survey_q(question_id, question, question_order, question_text_comment, question_type, survey_id) values (?,?,?,?,?,?)";
    private static final String SURVEY_RA_DELETE_ALL = "delete from survey_ra";
    private static final String SURVEY_R_DELETE_ALL = "delete from survey_r";
    private static final String SURVEY_R_INSERT = "insert into survey_r(survey_id, id_kli, id_mio, time, sent) values (?,?,?,?,?)";
    private static final String TOWAR_AKCJA_DELETE_ALL = "delete from towar_akcja";
    private static final String TOWAR_AKCJA_INSERT = "insert into towar_akcja(_id, id_tow, id_akcja, data_od, data_do, procent) values (?,?,?,?,?,?)";
    private static final String TOWAR_DEDYK_DELETE_ALL = "delete from towar_dedyk";
    private static final String TOWAR_DEDYK_INSERT = "insert into towar_dedyk(_id, id_tow, id_kli) values (?,?,?)";
    private static final String TOWAR_DELETE_ALL = "delete from towar";
    private static final String TOWAR_EWID_DELETE_ALL = "delete from towar_ewid";
    private static final String TOWAR_EWID_INSERT = "insert into towar_ewid(_id, id_tow, magazyn, e1, e2, e3, c1, c2, c3, kolor, ilosc, ktw_cebaz, ktw_wyprz, ktw_min) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * 41 columns. prom_key is index 21 and w_kaucja is index 41. The product key is bound at 1 as
     * _id, while other tables refer to products through id_tow.
     */
    private static final String TOWAR_INSERT = "insert into towar(_id, towar, jm, kod, kod_2, kod_3, grupa, vat, to_produc, cena_centr1, cena_centr2, cena_prom, prom_od, prom_do, to_status, pkwiu, to_cemax, to_ceminc, to_papmax, lupupro, prom_key, to_kolor, alk_kon, cezakwr, cenglob, dedyk, to_kontrce, to_kg, to_l, to_cenewid, cena_stala, kod_4, jm_nm, to_notandt, to_nouidz, splitpay, to_eurokod, grupa_ad, link, to_ewid_sn, w_kaucja) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String TOWAR_JM_DELETE_ALL = "delete from towar_jm";
    private static final String TOWAR_JM_INSERT = "insert into towar_jm(_id, id_tow, jm, opa, kk, sort_order) values (?,?,?,?,?,?)";
    private static final String TOWTAB_DELETE_ALL = "delete from towtab";
    private static final String TOWTAB_INSERT = "insert into towtab(_id, id_tow, id_kli, cenat, siec) values (?,?,?,?,?)";
    private static final String UPUST_DELETE_ALL = "delete from upust";
    private static final String UPUST_INSERT = "insert into upust(_id, id_kli, naz_ngk, ngk, naz_szabl, nazwa, cena, upust, bezopu, rodzaj_upu, upust_c, data_pocz, data_konc) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String UPUST_MU_DELETE_ALL = "delete from upust_mu";
    private static final String UPUST_MU_INSERT = "insert into upust_mu(_id, regula, wzorzec, typ, proc) values (?,?,?,?,?)";
    private static final String USER_DELETE_ALL = "delete from user";
    private static final String USER_INSERT = "insert into user(user_id, fox_id, imie_nazwisko, nr_tel, device_id, rola, mob_cen) values (?,?,?,?,?,?,?)";
    private static final String WIZYTA_DELETE_ALL = "delete from wizyta";
    private static final String WIZYTA_INSERT = "insert into wizyta(_id, data, id_kli, id_mio, typ, lp) values (?,?,?,?,?,?)";
    private static final String WIZYTA_REALIZACJA_DELETE_ALL = "delete from wizyta_realizacja";

    // -----------------------------------------------
    // INSERTS (precompiled)
    // -----------------------------------------------
    private SQLiteStatement insertLodowkiStmt;
    /**
     * Each field is compiled from the matching *_INSERT string. A compiled statement belongs to
     * the database it was compiled against, so it has to be closed and compiled again whenever
     * that database is reopened. Bound values stay on the statement after execution until they are
     * rebound or cleared, so a column left unbound for one row keeps the previous row's value. One
     * statement must not be bound and executed from two threads at once.
     */
    private SQLiteStatement insertPodpowiedzCsStmt;

    private SQLiteStatement insertKlientStmt;
    private SQLiteStatement insertKlientMsgStmt;
    private SQLiteStatement insertKlientUpuStmt;
    private SQLiteStatement insertKlientPnStmt;
    private SQLiteStatement insertKlientKonStmt;
    private SQLiteStatement insertKlientTermStmt;
    private SQLiteStatement insertTowarJmStmt;
    private SQLiteStatement insertTowarEwidStmt;
    private SQLiteStatement insertTowarAkcjaStmt;
    private SQLiteStatement insertTowarDedykStmt;
    private SQLiteStatement insertKlimagStmt;
    private SQLiteStatement insertUpustStmt;
    private SQLiteStatement insertUpustMuStmt;
    private SQLiteStatement insertMagazStmt;
    private SQLiteStatement insertTowarStmt;
    private SQLiteStatement insertCennikStmt;
    private SQLiteStatement insertFakturanStmt;
    private SQLiteStatement insertStanStmt;
    private SQLiteStatement insertParametryStmt;
    private SQLiteStatement insertTowtabStmt;
    private SQLiteStatement insertKlientCenaMinStmt;
    private SQLiteStatement insertKlientoStmt;
    private SQLiteStatement insertUserStmt;
    private SQLiteStatement insertPlanyGrupyStmt;
    private SQLiteStatement insertPlanyListaStmt;
    private SQLiteStatement insertPlanyDzienneStmt;
    private SQLiteStatement insertSurveyStmt;
    private SQLiteStatement insertSurveyQStmt;
    private SQLiteStatement insertSurveyAStmt;
    private SQLiteStatement insertSurveyRStmt;
    private SQLiteStatement insertListingStmt;
    private SQLiteStatement insertListingTowStmt;
    private SQLiteStatement insertKomunikatStmt;
    private SQLiteStatement insertWizytaStmt;
    private SQLiteStatement insertTrasaStmt;
    private SQLiteStatement insertTrasaPunktStmt;
    private SQLiteStatement insertTrasaCzynnosciStmt;
    private SQLiteStatement insertMckkStmt;
    private SQLiteStatement insertMckzStmt;
    private SQLiteStatement insertSlownikStmt;
}
