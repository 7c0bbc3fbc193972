/*
 * Mirrors synchronised records into local tables. For most tables it offers a delete-all, usually
 * a delete by key, an insert and an update, and callers use these while applying incoming data.
 * Most inserts reuse a statement compiled once in the constructor: each call binds the entity's
 * getters by position, executes, then clears the bindings. A key clash on insert, seen as
 * SQLiteConstraintException or a -1 id, usually falls through to the matching update, and an
 * update that matches no row falls back to the insert, so either entry point leaves the row
 * present. The compiled statements exist only when the helper is built with update true, and
 * release hands each one back before the superclass releases its own.
 */
package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.xml.sax.Attributes;

import pl.veltanex.mobile.db.entities.Ad;
import pl.veltanex.mobile.db.entities.AdDetails;
import pl.veltanex.mobile.db.entities.AkProd;
import pl.veltanex.mobile.db.entities.BlokKliTow;
import pl.veltanex.mobile.db.entities.Cennik;
import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.db.entities.Harm;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientCenaMin;
import pl.veltanex.mobile.db.entities.KlientKon;
import pl.veltanex.mobile.db.entities.KlientMsg;
import pl.veltanex.mobile.db.entities.KlientPn;
import pl.veltanex.mobile.db.entities.KlientTerm;
import pl.veltanex.mobile.db.entities.KlientUpu;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.entities.KpBloczek;
import pl.veltanex.mobile.db.entities.KpBloczekAnulowany;
import pl.veltanex.mobile.db.entities.Listing;
import pl.veltanex.mobile.db.entities.Lodowki;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.MarzaNaGrupachTow;
import pl.veltanex.mobile.db.entities.MckKonkurent;
import pl.veltanex.mobile.db.entities.MckZrodlo;
import pl.veltanex.mobile.db.entities.Message;
import pl.veltanex.mobile.db.entities.PdKom;
import pl.veltanex.mobile.db.entities.PlanyDzienne;
import pl.veltanex.mobile.db.entities.PlanyLista;
import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.db.entities.Slownik;
import pl.veltanex.mobile.db.entities.Stan;
import pl.veltanex.mobile.db.entities.Survey;
import pl.veltanex.mobile.db.entities.SurveyA;
import pl.veltanex.mobile.db.entities.SurveyQ;
import pl.veltanex.mobile.db.entities.SurveyR;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.TowarAkcja;
import pl.veltanex.mobile.db.entities.TowarDedyk;
import pl.veltanex.mobile.db.entities.TowarEwid;
import pl.veltanex.mobile.db.entities.TowarJm;
import pl.veltanex.mobile.db.entities.Towtab;
import pl.veltanex.mobile.db.entities.Trasa;
import pl.veltanex.mobile.db.entities.TrasaCzynnosc;
import pl.veltanex.mobile.db.entities.TrasaPunkt;
import pl.veltanex.mobile.db.entities.Upust;
import pl.veltanex.mobile.db.entities.UpustMu;
import pl.veltanex.mobile.db.entities.Wizyta;
import pl.veltanex.mobile.db.entities.WizytaRealizacja;
import pl.veltanex.mobile.db.entities.pr.PrNas;
import pl.veltanex.mobile.db.entities.pr.PrPopKli;
import pl.veltanex.mobile.db.entities.pr.PrPopTow;
import pl.veltanex.mobile.db.entities.pr.PrPromo;
import pl.veltanex.mobile.tools.conv.NumberUtil;

// SQL used for clearing and filling the synchronised tables, and the SQLiteStatement
// fields that those inserts are compiled into.
public class SyncDatabaseHelper extends DokDatabaseHelper {

    // CLIENT
    private static final String KLIENT_DELETE_ALL = "delete from klient";

    /**
     * 83 columns and 83 placeholders, bound by position in klientInsert (k_limit_oddt, for
     * instance, is position 75 and takes getLimitOdDt). A new column needs a placeholder, a bind
     * at the matching index and a put in klientUpdate, or the insert and update paths store
     * different column sets. k_new_msg sits at position 48, so a fresh insert takes getNewMsg,
     * while later changes to it come from klientMsgInsert.
     */
    private static final String KLIENT_INSERT = "insert into klient(_id, nazwisko, pelna_nazwa, ulica, pna, miasto, nip, gr_rab, telefon, symbol_o, wz, spos_zap, termin, saldo_od, cena_p, upu_p, cena_g, upu_g, cena_t, upu_t0, upu_t1, upu_t2, upu_t3, ter_t1, ter_t2, ter_t3, blokada, blokadat, blokadad, cena_f, towtab, centab, bezprom, cena_spec_2, cena_spec_3, cena_spec_4, akcja_5, bezspec, baza_d4g, odblomin, lokalizacja, k_bank_k, k_limit, k_limit_ch, k_limit_dt, k_upu_topr, k_dat_topr, k_new_msg, neg_cmi, neg_mn, neg_nowy, k_bproprod, k_bproprod_w, k_noweban, k_mobbezfa, k_akcja_na, k_akcja_nr, k_cenglob, k_siec, kolor, k_grupa3, cdpmp, k_bminlog, k_wartpote, k_narz_pro, k_u1, k_u2, k_u3, k_u4, k_u5, cena_spec_6, k_bez_cest, k_bezterm, k_noweopa, k_limit_oddt, eoid, k_rodo_wyd, k_got2prz, k_aml, k_towmix, k_idsap, k_blomingr, k_blominpr) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String KLIENTO_DELETE_ALL = "delete from kliento";

    /**
     * Eighteen columns bound in this order by klientoInsert. The row carries its own _id next to
     * id_mio and id_kli, and klientoUpdate, keyed on _id, rewrites both id_mio and id_kli along
     * with the other fields.
     */
    private static final String KLIENTO_INSERT = "insert into kliento(_id, id_mio, id_kli, nazwisko, ulica, pna, miasto, telefon, baza_d4g, lokalizacja, neg_cmi, neg_mn, neg_nowy, k_siec, kolor, cdpmp, fid, k_idsap) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String KLIENT_MSG_DELETE_ALL = "delete from klient_msg";

    /**
     * Six values per message. klientMsgInsert binds _id from the message itself and treats a
     * constraint failure as a message that is already stored.
     */
    private static final String KLIENT_MSG_INSERT = "insert into klient_msg(_id, id_kli, nadawca, tresc, czas, wyslano) values (?,?,?,?,?,?)";

    private static final String KLIENT_TERM_DELETE_ALL = "delete from klient_term";

    /**
     * The key column here is id, not _id, and klientTermUpdate matches on that same name; mod
     * receives 1 or 0 from a boolean.
     */
    private static final String KLIENT_TERM_INSERT = "insert into klient_term(id, id_kli, termin, opis, grupy, mod) values (?,?,?,?,?,?)";

    private static final String KLIENT_UPU_DELETE_ALL = "delete from klient_upu";

    /**
     * wyslano is the literal 1 in the SQL, so the statement has five placeholders and every row
     * written through it carries wyslano 1.
     */
    private static final String KLIENT_UPU_INSERT = "insert into klient_upu(id_kli, id_tow, cena, dataod, datado, wyslano) values (?,?,?,?,?,1)";

    private static final String KLIMAG_DELETE_ALL = "delete from klimag";

    /**
     * Twenty columns. id_kli and magazyn come first and together identify a row for klimagUpdate
     * and klimagDelete; km_upupapdo is last and bound at index 20.
     */
    private static final String KLIMAG_INSERT = "insert into klimag(id_kli, magazyn, gr_rab, cena_p, upu_p, cena_g, upu_g, cena_t, upu_t0, upu_t1, upu_t2, upu_t3, ter_t1, ter_t2, ter_t3, cena_f, akwi1, akwi2, kolor, km_upupapdo) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String KLIENT_KON_DELETE_ALL = "delete from klient_kon";

    /**
     * Rows are identified by id_kli together with id_mio. In each of the groups a, b and c, nr is
     * stored as text and ter and opl as integers.
     */
    private static final String KLIENT_KON_INSERT = "insert into klient_kon(id_kli, id_mio, k_a_nr, k_a_ter, k_a_opl, k_b_nr, k_b_ter, k_b_opl, k_c_nr, k_c_ter, k_c_opl) values (?,?,?,?,?,?,?,?,?,?,?)";

    private static final String KLIENT_PN_DELETE_ALL = "delete from klient_pn";

    /**
     * There is no id column of its own. klientPnUpdate and klientPnDelete select by id_kli alone,
     * so they reach every row stored for that client.
     */
    private static final String KLIENT_PN_INSERT = "insert into klient_pn(id_kli, dataod, datado, procent_splaty) values (?,?,?,?)";

    private static final String KLIENT_CENAMIN_DELETE_ALL = "delete from klient_cena_min";

    /**
     * _id is the key for klientCenaMinUpdate and klientCenaMinDelete; to_cena_min is filled from
     * getCenamin and siec from getSiec.
     */
    private static final String KLIENT_CENAMIN_INSERT = "insert into klient_cena_min(_id, id_tow, id_kli, to_cena_min, siec) values (?,?,?,?,?)";

    // TRASA
    private static final String TRASA_DELETE_ALL = "delete from trasa";

    /**
     * Seven columns; the cadd, cdel and cmove values are bound as integers and opis as text.
     */
    private static final String TRASA_INSERT = "insert into trasa(_id, data_od, data_do, cadd, cdel, cmove, opis) values (?,?,?,?,?,?,?)";

    private static final String TRASA_PUNKT_DELETE_ALL = "delete from trasa_punkt";

    /**
     * id_trasa takes the value of getTrasaId. trasaPunktUpdate also rewrites it, so an update can
     * attach a point to a different trasa id.
     */
    private static final String TRASA_PUNKT_INSERT = "insert into trasa_punkt(_id, id_trasa, id_kli, id_mio, sort_order) values (?,?,?,?,?)";

    private static final String TRASA_CZYNNOSCI_DELETE_ALL = "delete from trasa_czynnosc";

    /**
     * Thirteen columns: three numeric slots n1 to n3 bound with bindDouble, three text slots a1 to
     * a3 bound with bindString, then tytul, opis and sort_order.
     */
    private static final String TRASA_CZYNNOSCI_INSERT = "insert into trasa_czynnosc(_id, id_punkt, obo, typ, n1, n2, n3, a1, a2, a3, tytul, opis, sort_order) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // OTHER
    private static final String CENNIK_DELETE_ALL = "delete from cennik";
    /**
     * Fifty-five columns: seven header columns, then 48 numbered price columns (c01 to c24, then
     * six each of o, f, po and pf). cennikInsert binds them at indexes 1 to 55 in exactly this
     * order, so inserting a column in the middle shifts every later index.
     */
    private static final String CENNIK_INSERT = "insert into cennik(_id, id_tow, c_dlakogo, cena_podst, cena_min, c_proc_min, c_cmingl, c01, c02, c03, c04, c05, c06, c07, c08, c09, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c20, c21, c22, c23, c24, o01, o02, o03, o04, o05, o06, f01, f02, f03, f04, f05, f06, po01, po02, po03, po04, po05, po06, pf01, pf02, pf03, pf04, pf05, pf06) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String FAKTURAN_DELETE_ALL = "delete from fakturan";
    /**
     * Twelve columns: ids and dates as integers, kasa and wart_zl as doubles, nr_dok, both magazyn
     * columns, typ and splitpay as text.
     */
    private static final String FAKTURAN_INSERT = "insert into fakturan(_id, id_kli, id_mio, data, termin, kasa, wart_zl, nr_dok, magazyn, magazyn_rozl, typ, splitpay) values (?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String KOMUNIKAT_DELETE_ALL = "delete from komunikaty";
    /**
     * No id column is bound, and komunikatInsert has no update path; a constraint failure simply
     * loses that row.
     */
    private static final String KOMUNIKAT_INSERT = "insert into komunikaty(od, tresc, czas, url) values (?,?,?,?)";
    private static final String LISTING_AK_DELETE_ALL = "delete from listing_ak";
    private static final String LISTING_DELETE_ALL = "delete from listing";
    /**
     * listing_id is the identifier that listingUpdate and listingDelete match on; data_od, data_do
     * and akcja_kli are bound as integers.
     */
    private static final String LISTING_INSERT = "insert into listing(listing_id, nazwa, data_od, data_do, akcja_kli) values (?,?,?,?,?)";
    private static final String LISTING_TOW_DELETE_ALL = "delete from listing_tow";
    /**
     * Just the pair listing_id and id_tow, so listingTowInsert has nothing to refresh when the
     * pair already exists.
     */
    private static final String LISTING_TOW_INSERT = "insert into listing_tow(listing_id, id_tow) values (?,?)";
    private static final String LODOWKI_DELETE_ALL = "delete from lodowki";
    /**
     * Six columns; dataw is written as text from getData.
     */
    private static final String LODOWKI_INSERT = "insert into lodowki(_id, id_kli, typ, nrser, dataw, wlasciciel) values (?,?,?,?,?,?)";
    private static final String MAGAZ_DELETE_ALL = "delete from magaz";
    /**
     * Thirty-five columns. magazInsert binds them at indexes 1 to 35, and magazUpdate repeats
     * every column except _id by name.
     */
    private static final String MAGAZ_INSERT = "insert into magaz(_id, magazyn, nazmag, nrmag, doodrazem, mag_upu_c, mag_upu_o, mag_upu_f, mag_lfarm, mag_lusl, mag_cen_f, mag_rodzaj, mag_mpk, mag_dg, mag_typkat, mag_proc_upu, van, a1, a2, a3, b0, c1, c2, c3, d1, d2, d3, m, mag_klimag, ukryty, mag_towded, mag_upu_do, mag_minlog, sort, mag_idcen) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * mck_konkurent and mck_zrodlo share the same three-column shape keyed by _id, each served by
     * its own compiled statement.
     */
    private static final String MCK_KONKURENT_INSERT = "insert into mck_konkurent(_id, symbol, opis) values (?,?,?)";
    private static final String MCK_ZRODLO_INSERT = "insert into mck_zrodlo(_id, symbol, opis) values (?,?,?)";
    private static final String PARAMETRY_DELETE_ALL = "delete from parametry";
    /**
     * parametryInsert binds id, name and value; on a duplicate it only logs, so the stored value
     * is kept.
     */
    private static final String PARAMETRY_INSERT = "insert into parametry(_id, parametr, wartosc) values (?,?,?)";
    private static final String PLANY_DZIENNE_DELETE_ALL = "delete from plany_dzienne";
    /**
     * Keyed by the pair plan_przedstawiciel_id and dzien_data; planowana_sprzedaz_na_dzien and
     * realizacja are bound as doubles.
     */
    private static final String PLANY_DZIENNE_INSERT = "insert into plany_dzienne(plan_przedstawiciel_id, dzien_data, dzien_wolny, tydzien, planowana_sprzedaz_na_dzien, realizacja) values (?,?,?,?,?,?)";
    private static final String PLANY_GRUPY_DELETE_ALL = "delete from plany_grupy";
    /**
     * Keyed by the pair szablon_planu_id and grupa_id, leaving symbol as the only column an update
     * changes.
     */
    private static final String PLANY_GRUPY_INSERT = "insert into plany_grupy(szablon_planu_id, grupa_id, symbol) values (?,?,?)";
    private static final String PLANY_LISTA_DELETE_ALL = "delete from plany_lista";
    /**
     * miesiac_rok and miesiac_miesiac receive getRok and getMiesiac; planowana_sprzedaz_mc is a
     * double.
     */
    private static final String PLANY_LISTA_INSERT = "insert into plany_lista(_id, miesiac_rok, miesiac_miesiac, nazwa_planu, opis_planu, planowana_sprzedaz_mc, szablon_planu_id) values (?,?,?,?,?,?,?)";
    private static final String PODPOWIEDZ_DELETE_ALL = "delete from podpowiedzi_cs";
    /**
     * Four columns keyed by _id; poprzednik, nastepnik and komunikat are bound as text.
     */
    private static final String PODPOWIEDZ_INSERT = "insert into podpowiedzi_cs(_id, poprzednik, nastepnik, komunikat) values (?,?,?,?)";
    /**
     * No id column; slownikUpdate finds a row by the slownik and kod pair.
     */
    private static final String SLOWNIK_INSERT = "insert into slownik(slownik, kod, opis, lp) values (?,?,?,?)";
    private static final String STAN_DELETE_ALL = "delete from stan";
    /**
     * Eighteen columns keyed by id_tow and magazyn. stan_mag passes through NumberUtil.round
     * before it is bound, in both stanInsert and stanUpdate.
     */
    private static final String STAN_INSERT = "insert into stan(id_tow, magazyn, stan_mag, st_cenamin, zamow, rezerw, cena_prom, dataod, datado, lupupro, prom_key, rl_status, stc_treshold, stc_on_way, stc_next_deliv, stc_status_es, to_cenamin, to_cezakwr) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String SURVEY_A_DELETE_ALL = "delete from survey_a";
    /**
     * jump_question_id never receives NULL from this class, because a missing jump target is bound
     * as 0.
     */
    private static final String SURVEY_A_INSERT = "insert into survey_a(answer_id, answer, answer_order, answer_symbol, jump_question_id, question_id) values (?,?,?,?,?,?)";
    private static final String SURVEY_DELETE_ALL = "delete from survey";
    /**
     * Four columns keyed by survey_id; tytul is text and the two dates are integers.
     */
    private static final String SURVEY_INSERT = "insert into survey(survey_id, tytul, data_od, data_do) values (?,?,?,?)";
    private static final String SURVEY_Q_DELETE_ALL = "delete from survey_q";
    /**
     * question_id is the key for surveyQUpdate and surveyQDelete; survey_id is an ordinary column
     * that an update may change.
     */
    private static final String SURVEY_Q_INSERT = "insert into survey_q(question_id, question, question_order, question_text_comment, question_type, survey_id) values (?,?,?,?,?,?)";
    private static final String SURVEY_RA_DELETE_ALL = "delete from survey_ra";
    private static final String SURVEY_R_DELETE_ALL = "delete from survey_r";
    /**
     * Five values, all bound as integers; surveyRInsert keeps an existing row rather than updating
     * it.
     */
    private static final String SURVEY_R_INSERT = "insert into survey_r(survey_id, id_kli, id_mio, time, sent) values (?,?,?,?,?)";
    private static final String TOWAR_AKCJA_DELETE_ALL = "delete from towar_akcja";
    /**
     * Six columns keyed by _id; procent is a double, while data_od and data_do are integers.
     */
    private static final String TOWAR_AKCJA_INSERT = "insert into towar_akcja(_id, id_tow, id_akcja, data_od, data_do, procent) values (?,?,?,?,?,?)";
    private static final String TOWAR_DEDYK_DELETE_ALL = "delete from towar_dedyk";
    /**
     * Three integer columns; towarDedykUpdate rewrites id_tow and id_kli for an existing _id.
     */
    private static final String TOWAR_DEDYK_INSERT = "insert into towar_dedyk(_id, id_tow, id_kli) values (?,?,?)";
    private static final String TOWAR_DELETE_ALL = "delete from towar";
    private static final String TOWAR_EWID_DELETE_ALL = "delete from towar_ewid";
    /**
     * Fourteen columns: magazyn, the e and c slots and kolor as text; ilosc and the three ktw
     * columns as doubles.
     */
    private static final String TOWAR_EWID_INSERT = "insert into towar_ewid(_id, id_tow, magazyn, e1, e2, e3, c1, c2, c3, kolor, ilosc, ktw_cebaz, ktw_wyprz, ktw_min) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Forty-one columns. Entity and column names differ in places: to_kolor at index 22 is fed
     * from getKolor, to_l from getLitry and to_kg from getKg.
     */
    private static final String TOWAR_INSERT = "insert into towar(_id, towar, jm, kod, kod_2, kod_3, grupa, vat, to_produc, cena_centr1, cena_centr2, cena_prom, prom_od, prom_do, to_status, pkwiu, to_cemax, to_ceminc, to_papmax, lupupro, prom_key, to_kolor, alk_kon, cezakwr, cenglob, dedyk, to_kontrce, to_kg, to_l, to_cenewid, cena_stala, kod_4, jm_nm, to_notandt, to_nouidz, splitpay, to_eurokod, grupa_ad, link, to_ewid_sn, w_kaucja) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String TOWAR_JM_DELETE_ALL = "delete from towar_jm";
    /**
     * Six columns keyed by _id; opa is a double, kk is text.
     */
    private static final String TOWAR_JM_INSERT = "insert into towar_jm(_id, id_tow, jm, opa, kk, sort_order) values (?,?,?,?,?,?)";
    private static final String TOWTAB_DELETE_ALL = "delete from towtab";
    /**
     * Five columns keyed by _id; cenat is a double and siec is text.
     */
    private static final String TOWTAB_INSERT = "insert into towtab(_id, id_tow, id_kli, cenat, siec) values (?,?,?,?,?)";
    private static final String UPUST_DELETE_ALL = "delete from upust";
    /**
     * Thirteen columns; upust and upust_c are doubles, data_pocz and data_konc integers.
     */
    private static final String UPUST_INSERT = "insert into upust(_id, id_kli, naz_ngk, ngk, naz_szabl, nazwa, cena, upust, bezopu, rodzaj_upu, upust_c, data_pocz, data_konc) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String UPUST_MU_DELETE_ALL = "delete from upust_mu";
    /**
     * Five columns keyed by _id; typ is an integer and proc a double.
     */
    private static final String UPUST_MU_INSERT = "insert into upust_mu(_id, regula, wzorzec, typ, proc) values (?,?,?,?,?)";
    private static final String USER_DELETE_ALL = "delete from user";
    /**
     * Seven columns, bound in order by userInsert from its seven parameters.
     */
    private static final String USER_INSERT = "insert into user(user_id, fox_id, imie_nazwisko, nr_tel, device_id, rola, mob_cen) values (?,?,?,?,?,?,?)";
    private static final String WIZYTA_DELETE_ALL = "delete from wizyta";
    /**
     * Six columns keyed by _id; typ is text and lp an integer.
     */
    private static final String WIZYTA_INSERT = "insert into wizyta(_id, data, id_kli, id_mio, typ, lp) values (?,?,?,?,?,?)";
    private static final String WIZYTA_REALIZACJA_DELETE_ALL = "delete from wizyta_realizacja";

    // -----------------------------------------------
    // INSERTS (precompiled)
    // -----------------------------------------------
    private SQLiteStatement insertLodowkiStmt;
    /**
     * Each compiled statement belongs to this helper and is reused by one insert method: bind,
     * execute, clear. Calls that share a statement must not overlap on one helper, or their
     * bindings would mix.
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
    /**
     * insertMckkStmt serves mck_konkurent and insertMckzStmt serves mck_zrodlo.
     */
    private SQLiteStatement insertMckkStmt;
    private SQLiteStatement insertMckzStmt;
    private SQLiteStatement insertSlownikStmt;

    /**
     * With update false none of the statement fields is assigned, so every insert built on a
     * compiled statement needs an instance constructed with update true. The methods built on
     * ContentValues or execSQL do not read these fields.
     */
    public SyncDatabaseHelper(Context context, boolean update) {
        super(context, update, true);
        if (update) {
            // Compiling once here means that each row in the insert methods costs only a bind, an
            // execute and a clearBindings.
            insertLodowkiStmt = db.compileStatement(LODOWKI_INSERT);
            insertPodpowiedzCsStmt = db.compileStatement(PODPOWIEDZ_INSERT);
            insertKlientStmt = db.compileStatement(KLIENT_INSERT);
            insertKlientMsgStmt = db.compileStatement(KLIENT_MSG_INSERT);
            insertKlientUpuStmt = db.compileStatement(KLIENT_UPU_INSERT);
            insertKlientPnStmt = db.compileStatement(KLIENT_PN_INSERT);
            insertKlientKonStmt = db.compileStatement(KLIENT_KON_INSERT);
            insertKlientTermStmt = db.compileStatement(KLIENT_TERM_INSERT);
            insertTowarJmStmt = db.compileStatement(TOWAR_JM_INSERT);
            insertTowarEwidStmt = db.compileStatement(TOWAR_EWID_INSERT);
            insertTowarAkcjaStmt = db.compileStatement(TOWAR_AKCJA_INSERT);
            insertTowarDedykStmt = db.compileStatement(TOWAR_DEDYK_INSERT);
            insertKlimagStmt = db.compileStatement(KLIMAG_INSERT);
            insertUpustStmt = db.compileStatement(UPUST_INSERT);
            insertUpustMuStmt = db.compileStatement(UPUST_MU_INSERT);
            insertMagazStmt = db.compileStatement(MAGAZ_INSERT);
            insertTowarStmt = db.compileStatement(TOWAR_INSERT);
            insertCennikStmt = db.compileStatement(CENNIK_INSERT);
            insertFakturanStmt = db.compileStatement(FAKTURAN_INSERT);
            insertStanStmt = db.compileStatement(STAN_INSERT);
            insertParametryStmt = db.compileStatement(PARAMETRY_INSERT);
            insertTowtabStmt = db.compileStatement(TOWTAB_INSERT);
            insertKlientCenaMinStmt = db.compileStatement(KLIENT_CENAMIN_INSERT);
            insertKlientoStmt = db.compileStatement(KLIENTO_INSERT);
            insertUserStmt = db.compileStatement(USER_INSERT);
            insertPlanyGrupyStmt = db.compileStatement(PLANY_GRUPY_INSERT);
            insertPlanyListaStmt = db.compileStatement(PLANY_LISTA_INSERT);
            insertPlanyDzienneStmt = db.compileStatement(PLANY_DZIENNE_INSERT);
            insertSurveyStmt = db.compileStatement(SURVEY_INSERT);
            insertSurveyQStmt = db.compileStatement(SURVEY_Q_INSERT);
            insertSurveyAStmt = db.compileStatement(SURVEY_A_INSERT);
            insertSurveyRStmt = db.compileStatement(SURVEY_R_INSERT);
            insertListingStmt = db.compileStatement(LISTING_INSERT);
            insertListingTowStmt = db.compileStatement(LISTING_TOW_INSERT);
            insertKomunikatStmt = db.compileStatement(KOMUNIKAT_INSERT);
            insertWizytaStmt = db.compileStatement(WIZYTA_INSERT);
            insertTrasaStmt = db.compileStatement(TRASA_INSERT);
            insertTrasaPunktStmt = db.compileStatement(TRASA_PUNKT_INSERT);
            insertTrasaCzynnosciStmt = db.compileStatement(TRASA_CZYNNOSCI_INSERT);
            insertMckkStmt = db.compileStatement(MCK_KONKURENT_INSERT);
            insertMckzStmt = db.compileStatement(MCK_ZRODLO_INSERT);
            insertSlownikStmt = db.compileStatement(SLOWNIK_INSERT);
        }
    }

    public void komunikatDeleteAll() {
        db.execSQL("delete from komunikaty");
    }

    /**
     * Adds one message row. od, the text and the time go through bindString, which rejects null,
     * so those three getters must return values.
     */
    public void komunikatInsert(Message message) {
        insertKomunikatStmt.bindString(1, message.getOd());
        insertKomunikatStmt.bindString(2, message.getTxt());
        insertKomunikatStmt.bindString(3, message.getMsgTime());
        // An absent URL is bound as SQL NULL explicitly, because bindString would reject a null.
        if (message.getMsgUrl() != null) {
            insertKomunikatStmt.bindString(4, message.getMsgUrl());
        } else {
            insertKomunikatStmt.bindNull(4);
        }
        try {
            insertKomunikatStmt.execute();
        } catch (SQLiteConstraintException e) {
            // A constraint failure prints the stack trace and drops this message; unlike most
            // inserts here there is no update to fall back to.
            e.printStackTrace();
        }
        // Runs after both outcomes, so the shared statement holds no values when the next message
        // is bound.
        insertKomunikatStmt.clearBindings();
    }

    public void listingAkDeleteAll() {
        db.execSQL("delete from listing_ak");
    }

    public void listingTowDeleteAll() {
        db.execSQL("delete from listing_tow");
    }

    /**
     * Pairs are only ever inserted. A clash is logged with both ids and nothing more happens,
     * since the row has no other column to refresh.
     */
    public void listingTowInsert(long listingId, long idTow) {
        insertListingTowStmt.bindLong(1, listingId);
        insertListingTowStmt.bindLong(2, idTow);
        try {
            insertListingTowStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "listing_tow - exists: " + listingId + "/" + idTow);
        }
        insertListingTowStmt.clearBindings();
    }

    public void listingTowDelete(long listingId, long idTow) {
        // Removes the single listing_tow row for this pair. The ids are passed as strings because
        // the where arguments are a String array.
        db.delete("listing_tow", "listing_id = ? and id_tow = ?", new String[] { Long.toString(listingId), Long.toString(idTow)});
    }

    public void listingDeleteAll() {
        db.execSQL("delete from listing");
    }

    /**
     * Statement side of the listing upsert: a clash on insert hands the same listing to
     * listingUpdate, which rewrites nazwa, the two dates and akcja_kli in place.
     */
    public void listingInsert(Listing listing) {
        insertListingStmt.bindLong(1, listing.getListingId());
        insertListingStmt.bindString(2, listing.getNazwa());
        insertListingStmt.bindLong(3, listing.getDataOd());
        insertListingStmt.bindLong(4, listing.getDataDo());
        insertListingStmt.bindLong(5, listing.getAkcjaKli());
        try {
            insertListingStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "listing - exists: " + listing.getListingId());
            listingUpdate(listing);
        }
        insertListingStmt.clearBindings();
    }

    /**
     * listing_id appears only in the where clause, so an update never moves a row to a new id. The
     * other four columns are overwritten from the entity.
     */
    public void listingUpdate(Listing listing) {
        ContentValues cv = new ContentValues(4);
        cv.put("nazwa", listing.getNazwa());
        cv.put("data_od", listing.getDataOd());
        cv.put("data_do", listing.getDataDo());
        cv.put("akcja_kli", listing.getAkcjaKli());
        int rows = db.update("listing", cv, "listing_id = ?", new String[] { String.valueOf(listing.getListingId()) } );
        // Zero matched rows means no listing has that id, and the call moves on to listingInsert.
        // Example: id 40 is absent, the update reports 0, and the insert adds row 40.
        if (rows == 0) {
            Log.e("sync", "listing - not exists: " + listing.getListingId());
            listingInsert(listing);
        }
    }

    public void listingDelete(long listingId) {
        // Touches the listing table alone, matching on listing_id.
        db.delete("listing", "listing_id = ?", new String[] { Long.toString(listingId) });
    }

    public void surveyRADeleteAll() {
        db.execSQL("delete from survey_ra");
    }

    public void surveyRDeleteAll() {
        db.execSQL("delete from survey_r");
    }

    /**
     * All five values bind as integers, the time and the sent flag included.
     */
    public void surveyRInsert(SurveyR surveyR) {
        insertSurveyRStmt.bindLong(1, surveyR.getSurveyId());
        insertSurveyRStmt.bindLong(2, surveyR.getIdKli());
        insertSurveyRStmt.bindLong(3, surveyR.getIdMio());
        insertSurveyRStmt.bindLong(4, surveyR.getTime());
        insertSurveyRStmt.bindLong(5, surveyR.getSent());
        try {
            insertSurveyRStmt.execute();
        } catch (SQLiteConstraintException e) {
            // existing rows are kept as they are
        }
        insertSurveyRStmt.clearBindings();
    }

    public void surveyADelete(long answerId) {
        // Deletes the survey_a row whose answer_id matches.
        db.delete("survey_a", "answer_id = ?", new String[] { Long.toString(answerId) });
    }

    public void surveyADeleteAll() {
        db.execSQL("delete from survey_a");
    }

    /**
     * Statement side of the survey_a upsert keyed on answer_id; answer and answer_symbol go
     * through bindString and must be non-null.
     */
    public void surveyAInsert(SurveyA surveyA) {
        insertSurveyAStmt.bindLong(1, surveyA.getAnswerId());
        insertSurveyAStmt.bindString(2, surveyA.getAnswer());
        insertSurveyAStmt.bindLong(3, surveyA.getAnswerOrder());
        insertSurveyAStmt.bindString(4, surveyA.getAnswerSymbol());
        // A null getJumpQuestionId is stored as 0, not NULL; surveyAUpdate does the same, so both
        // paths store the same value for it.
        if (surveyA.getJumpQuestionId() == null) {
            insertSurveyAStmt.bindLong(5, 0);
        } else {
            insertSurveyAStmt.bindLong(5, surveyA.getJumpQuestionId());
        }
        insertSurveyAStmt.bindLong(6, surveyA.getQuestionId());
        try {
            insertSurveyAStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "surveya - exists: " + surveyA.getAnswerId());
            surveyAUpdate(surveyA);
        }
        insertSurveyAStmt.clearBindings();
    }

    /**
     * answer_id stays in the where clause. The other five columns are rewritten, question_id
     * included, so an update can attach an answer to a different question.
     */
    public void surveyAUpdate(SurveyA surveyA) {
        ContentValues cv = new ContentValues(5);
        cv.put("answer", surveyA.getAnswer());
        cv.put("answer_order", surveyA.getAnswerOrder());
        cv.put("answer_symbol", surveyA.getAnswerSymbol());
        if (surveyA.getJumpQuestionId() == null) {
            cv.put("jump_question_id", 0L);
        } else {
            cv.put("jump_question_id", surveyA.getJumpQuestionId());
        }
        cv.put("question_id", surveyA.getQuestionId());
        int rows = db.update("survey_a", cv, "answer_id = ?", new String[] { String.valueOf(surveyA.getAnswerId()) } );
        // No row with this answer_id sends the answer back to surveyAInsert, which completes the
        // upsert from this side.
        if (rows == 0) {
            Log.e("sync", "survea - not exists: " + surveyA.getAnswerId());
            surveyAInsert(surveyA);
        }
    }

    public void surveyQDelete(long questionId) {
        // Removes one question by question_id; survey_a rows are deleted separately.
        db.delete("survey_q", "question_id = ?", new String[] { Long.toString(questionId) });
    }

    public void surveyQDeleteAll() {
        db.execSQL("delete from survey_q");
    }

    /**
     * Statement side of the survey_q upsert. A clash on insert passes the question to
     * surveyQUpdate.
     */
    public void surveyQInsert(SurveyQ surveyQ) {
        insertSurveyQStmt.bindLong(1, surveyQ.getQuestionId());
        insertSurveyQStmt.bindString(2, surveyQ.getQuestion());
        insertSurveyQStmt.bindLong(3, surveyQ.getQuestionOrder());
        // question_text_comment and question_type are numbers here, bound with bindLong.
        insertSurveyQStmt.bindLong(4, surveyQ.getQuestionTextComment());
        insertSurveyQStmt.bindLong(5, surveyQ.getQuestionType());
        insertSurveyQStmt.bindLong(6, surveyQ.getSurveyId());
        try {
            insertSurveyQStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "surveyq - exists: " + surveyQ.getSurveyId());
            surveyQUpdate(surveyQ);
        }
        insertSurveyQStmt.clearBindings();
    }

    // ---------------------

    public void surveyQUpdate(SurveyQ item)
    {
        // question_id selects the row. survey_id is among the rewritten values, so an update can
        // move a question to another survey.
        ContentValues cv = new ContentValues(5);
        cv.put("question", item.getQuestion());
        cv.put("question_order", item.getQuestionOrder());
        cv.put("question_text_comment", item.getQuestionTextComment());
        cv.put("question_type", item.getQuestionType());
        cv.put("survey_id", item.getSurveyId());

        int num = db.update("survey_q", cv, "question_id = ?", new String[]{
                String.valueOf(item.getQuestionId())
        });
        // Zero matched rows means no such question_id exists, and surveyQInsert is called to
        // create it.
        if(num == 0)
        {
            Log.e("sync", "survey - not exists: " + item.getSurveyId());
            surveyQInsert(item);
        }
    }

    // -------- SURVEY -------------

    public void surveyDelete(long id)
    {
        // Touches the survey table only; questions and answers for the id are removed by their own
        // delete methods.
        db.delete("survey", "survey_id = ?", new String[]{Long.toString(id)});
    }

    public void surveyDeleteAll()
    {
        db.execSQL("delete from survey");
    }

    public void surveyInsert(Survey item)
    {
        // tytul is bound with bindString and must be non-null; data_od and data_do bind as
        // integers.
        insertSurveyStmt.bindLong(1, item.getSurveyId());
        insertSurveyStmt.bindString(2, item.getTytul());
        insertSurveyStmt.bindLong(3, item.getDataOd());
        insertSurveyStmt.bindLong(4, item.getDataDo());

        try
        {
            insertSurveyStmt.execute();
        }catch(SQLiteConstraintException ex)
        {
            Log.e("sync", "survey - exists: " + item.getSurveyId());
            surveyUpdate(item);
        }
        insertSurveyStmt.clearBindings();
    }

    public void surveyUpdate(Survey item)
    {
        // survey_id appears only in the where clause; tytul and the two dates are rewritten.
        ContentValues cv = new ContentValues(3);
        cv.put("tytul", item.getTytul());
        cv.put("data_od", item.getDataOd());
        cv.put("data_do", item.getDataDo());

        int num = db.update("survey", cv, "survey_id = ?", new String[]{
                String.valueOf(item.getSurveyId())});
        // Zero matched rows sends the survey to surveyInsert, so an update of an unknown id still
        // stores it.
        if(num == 0)
        {
            Log.e("sync", "survey - not exists: " + item.getSurveyId());
            surveyInsert(item);
        }
    }

    // -------AKPROD -------------

    public void akProdDelete(long id)
    {
        // Removes one akprod row by _id.
        db.delete("akprod", "_id = ?", new String[]{Long.toString(id)});
    }

    public void akProdDeleteAll()
    {
        db.execSQL("delete from akprod");
    }

    public void akProdInsert(AkProd item)
    {
        // Unlike the statement-based inserts, this builds ContentValues with the key included and
        // checks the returned row id instead of catching an exception.
        ContentValues cv = new ContentValues(6);
        cv.put("_id", item.getId());
        cv.put("id_mio", item.getIdMio());
        cv.put("grupa", item.getGrupa());
        cv.put("producent", item.getProducent());
        cv.put("symbol_ak", item.getSymbolAk());
        cv.put("pozostalo", item.getPozostalo());

        long id = db.insert("akprod", "", cv);
        // An id of -1 is taken as a clash on _id, and the row is retried as an update.
        if(id == -1)
        {
            Log.e("sync", "akprod - exists: " + item.getId());
            akProdUpdate(item);
        }
    }

    public void akProdUpdate(AkProd item)
    {
        // Rewrites the five non-key columns. If no row has this _id, it calls akProdInsert again.
        ContentValues cv = new ContentValues(5);
        cv.put("id_mio", item.getIdMio());
        cv.put("grupa", item.getGrupa());
        cv.put("producent", item.getProducent());
        cv.put("symbol_ak", item.getSymbolAk());
        cv.put("pozostalo", item.getPozostalo());

        int num = db.update("akprod", cv, "_id = ?",
                new String[]{String.valueOf(item.getId())});
        if(num == 0)
        {
            Log.e("sync", "akprod - not exists: " + item.getId());
            akProdInsert(item);
        }
    }

    // -------PlanyDzienne-------------

    public void planyDzienneDelete(long id, int dzienData)
    {
        // dzienData is an int, so it is turned into a string with Integer.toString to fill the
        // second where argument next to the plan id.
        db.delete("plany_dzienne", "plan_przedstawiciel_id = ? and dzien_data = ?",
            new String[]{Long.toString(id), Integer.toString(dzienData)});
    }

    public void planyDzienneDeleteAll()
    {
        db.execSQL("delete from plany_dzienne");
    }

    public void planyDzienneInsert(PlanyDzienne item)
    {
        // Statement side of the plany_dzienne upsert keyed on the pair plan_przedstawiciel_id and
        // dzien_data; the flag, week and date bind as integers and the two sale figures as
        // doubles.
        insertPlanyDzienneStmt.bindLong(1, item.getPlanPrzedstawicielid());
        insertPlanyDzienneStmt.bindLong(2, item.getDzienData());
        insertPlanyDzienneStmt.bindLong(3, item.getDzienWolny());
        insertPlanyDzienneStmt.bindLong(4, item.getTydzien());
        insertPlanyDzienneStmt.bindDouble(5, item.getPlan());
        insertPlanyDzienneStmt.bindDouble(6, item.getRealizacja());

        try
        {
            insertPlanyDzienneStmt.execute();
        }catch(SQLiteConstraintException ex)
        {
            Log.e("sync", "plany_dzienne - exists: " + item.getPlanPrzedstawicielid() + "," + item.getDzienData());
            planyDzienneUpdate(item);
        }
        insertPlanyDzienneStmt.clearBindings();
    }

    public void planyDzienneUpdate(PlanyDzienne item)
    {
        // The key pair stays out of the values; only dzien_wolny, tydzien and the two sale figures
        // change.
        ContentValues cv = new ContentValues(4);
        cv.put("dzien_wolny", item.getDzienWolny());
        cv.put("tydzien", item.getTydzien());
        cv.put("planowana_sprzedaz_na_dzien", item.getPlan());
        cv.put("realizacja", item.getRealizacja());

        int num = db.update("plany_dzienne", cv, "plan_przedstawiciel_id = ? and dzien_data = ?", new String[]{
            String.valueOf(item.getPlanPrzedstawicielid()),
            Integer.toString(item.getDzienData())
        });
        // No row for the pair sends the item to planyDzienneInsert. Both halves log the pair as
        // plan id and day, separated by a comma.
        if(num == 0)
        {
            Log.e("sync", "plany_dzienne - not exists: " + item.getPlanPrzedstawicielid() + "," + item.getDzienData());
            planyDzienneInsert(item);
        }
    }

    // -------PlanyListe-------------

    public void planyListaDelete(long id)
    {
        // Removes one plany_lista row by _id.
        db.delete("plany_lista", "_id = ?", new String[]{Long.toString(id)});
    }

    public void planyListaDeleteAll()
    {
        db.execSQL("delete from plany_lista");
    }

    public void planyListaInsert(PlanyLista item)
    {
        // Binds seven values; nazwa and opis must be non-null for bindString, and the monthly plan
        // is a double.
        insertPlanyListaStmt.bindLong(1, item.getId());
        insertPlanyListaStmt.bindLong(2, item.getRok());
        insertPlanyListaStmt.bindLong(3, item.getMiesiac());
        insertPlanyListaStmt.bindString(4, item.getNazwa());
        insertPlanyListaStmt.bindString(5, item.getOpis());
        insertPlanyListaStmt.bindDouble(6, item.getPlan());
        insertPlanyListaStmt.bindLong(7, item.getSzablonPlanuId());

        try
        {
            insertPlanyListaStmt.execute();
        }catch(SQLiteConstraintException ex)
        {
            Log.e("sync", "plany_list - exists: " + item.getId());
            planyListaUpdate(item);
        }
        insertPlanyListaStmt.clearBindings();
    }

    public void planyListaUpdate(PlanyLista item)
    {
        // Six non-key columns are rewritten; _id only selects the row.
        ContentValues cv = new ContentValues(6);
        cv.put("miesiac_rok", item.getRok());
        cv.put("miesiac_miesiac", item.getMiesiac());
        cv.put("nazwa_planu", item.getNazwa());
        cv.put("opis_planu", item.getOpis());
        cv.put("planowana_sprzedaz_mc", item.getPlan());
        cv.put("szablon_planu_id", item.getSzablonPlanuId());

        int num = db.update("plany_lista", cv, "_id = ?", new String[] {
            String.valueOf(item.getId())
        });
        // No row with this _id sends the plan back to planyListaInsert.
        if(num == 0)
        {
            Log.e("sync", "planyLista - not exists: " + item.getId());
            planyListaInsert(item);
        }
    }

    // -------PlanyGrupy-------------

    public void planyGrupyDelete(long id, long gid)
    {
        // Deletes the single row for this template and group pair.
        db.delete("plany_grupy", "szablon_planu_id = ? and grupa_id = ?",
                new String[]{ Long.toString(id), Long.toString(gid)});
    }

    public void planyGrupyDeleteAll()
    {
        db.execSQL("delete from plany_grupy");
    }

    public void planyGrupyInsert(long id, long gid, String symbol)
    {
        // Binds the three raw parameters rather than an entity; symbol must be non-null.
        insertPlanyGrupyStmt.bindLong(1, id);
        insertPlanyGrupyStmt.bindLong(2, gid);
        insertPlanyGrupyStmt.bindString(3, symbol);

        try
        {
            insertPlanyGrupyStmt.execute();
        }catch(SQLiteConstraintException ex)
        {
            Log.e("sync", "plany_grupy - exists: " + id + "," + gid);
            planyGrupyUpdate(id, gid, symbol);
        }
        insertPlanyGrupyStmt.clearBindings();
    }

    public void planyGrupyUpdate(long id, long gid, String symbol)
    {
        // symbol is the only value, because the pair in the where clause is the whole key.
        ContentValues cv = new ContentValues(1);
        cv.put("symbol", symbol);

        int num = db.update("plany_grupy", cv, "szablon_planu_id = ? and grupa_id = ?",
                new String[] { String.valueOf(id), Long.toString(gid)});
        // Zero matched rows sends the same three parameters to planyGrupyInsert.
        if(num == 0)
        {
            Log.e("sync", "planyGrupy - not exists: " + id + "," + gid);
            planyGrupyInsert(id, gid, symbol);
        }
    }

    // -------TRASA_CZYNNOSC-------------

    public void trasaCzynnoscDelete(long id)
    {
        // Removes one trasa_czynnosc row by _id.
        db.delete("trasa_czynnosc", "_id=?", new String[]{Long.toString(id)});
    }

    public void trasaCzynnoscDeleteAll()
    {
        db.execSQL("delete from trasa_czynnosc");
    }

    public void trasaCzynnoscInsert(TrasaCzynnosc item)
    {
        // Binds all thirteen columns in the order of TRASA_CZYNNOSCI_INSERT; the four text slots
        // a1 to a3 and tytul, plus opis, must be non-null.
        insertTrasaCzynnosciStmt.bindLong(1, item.getId());
        insertTrasaCzynnosciStmt.bindLong(2, item.getPunktId());
        insertTrasaCzynnosciStmt.bindLong(3, item.getObowiazkowy());
        insertTrasaCzynnosciStmt.bindLong(4, item.getTyp());
        insertTrasaCzynnosciStmt.bindDouble(5, item.getN1());
        insertTrasaCzynnosciStmt.bindDouble(6, item.getN2());
        insertTrasaCzynnosciStmt.bindDouble(7, item.getN3());
        insertTrasaCzynnosciStmt.bindString(8, item.getA1());
        insertTrasaCzynnosciStmt.bindString(9, item.getA2());
        insertTrasaCzynnosciStmt.bindString(10, item.getA3());
        insertTrasaCzynnosciStmt.bindString(11, item.getTytul());
        insertTrasaCzynnosciStmt.bindString(12, item.getOpis());
        insertTrasaCzynnosciStmt.bindLong(13, item.getSortOrder());

        try
        {
            insertTrasaCzynnosciStmt.execute();
        }catch(SQLiteConstraintException ex)
        {
            Log.e("sync", "trasa_czynnosc - exists: " + item.getId());
            trasaCzynnoscUpdate(item);
        }
        insertTrasaCzynnosciStmt.clearBindings();
    }

    public void trasaCzynnoscUpdate(TrasaCzynnosc item)
    {
        // Rewrites all twelve non-key columns; the 4 passed to ContentValues is only an initial
        // size, and the map grows as values are put.
        ContentValues cv = new ContentValues(4);
        cv.put("id_punkt", item.getPunktId());
        cv.put("obo", item.getObowiazkowy());
        cv.put("typ", item.getTyp());
        cv.put("n1", item.getN1());
        cv.put("n2", item.getN2());
        cv.put("n3", item.getN3());
        cv.put("a1", item.getA1());
        cv.put("a2", item.getA2());
        cv.put("a3", item.getA3());
        cv.put("tytul", item.getTytul());
        cv.put("opis", item.getOpis());
        cv.put("sort_order", item.getSortOrder());

        int num = db.update("trasa_czynnosc", cv, "_id = ?", new String[]{
                String.valueOf(item.getId())
        });
        // No row with this _id sends the item to trasaCzynnoscInsert.
        if(num == 0)
        {
            Log.e("sync", "trasa_czynnnosc - not exists: " + item.getId());
            trasaCzynnoscInsert(item);
        }

    }

    // ----------- Wizyta ----------------

    public void wizytaDeleteAll()
    {
        // Clears both wizyta and wizyta_realizacja in one call, so a full resync of visits also
        // drops the stored realizations.
        db.execSQL("delete from wizyta");
        db.execSQL("delete from wizyta_realizacja");
    }

    public void wizytaInsert(Wizyta item)
    {
        // Statement side of the wizyta upsert. typ goes through bindString and must be non-null;
        // lp binds as an integer.
        insertWizytaStmt.bindLong(1, item.getId());
        insertWizytaStmt.bindLong(2, item.getData());
        insertWizytaStmt.bindLong(3, item.getIdKli());
        insertWizytaStmt.bindLong(4, item.getIdMio());
        insertWizytaStmt.bindString(5, item.getTyp());
        insertWizytaStmt.bindLong(6, item.getLp());

        try
        {
            insertWizytaStmt.execute();
        }catch(SQLiteConstraintException ex)
        {
            Log.e("sync", "trasa - exists: " + item.getId());
            wizytaUpdate(item);
        }
        insertWizytaStmt.clearBindings();
    }

    public void wizytaUpdate(Wizyta item)
    {
        // Five non-key columns are rewritten; _id appears only in the where clause.
        ContentValues cv = new ContentValues(4);
        cv.put("data", item.getData());
        cv.put("id_kli", item.getIdKli());
        cv.put("id_mio", item.getIdMio());
        cv.put("typ", item.getTyp());
        cv.put("lp", item.getLp());

        int num = db.update("wizyta", cv, "_id = ?", new String[] {
                String.valueOf(item.getId())
        });
        // Zero matched rows sends the visit to wizytaInsert.
        if(num == 0)
        {
            Log.e("sync", "wizyta - not exists: " + item.getId());
            wizytaInsert(item);
        }

    }

    // ----------- Wizyta Realizacja ----------------

    public void wizytaDelete(long id)
    {
        // Removes the wizyta row only; wizyta_realizacja rows are cleared by wizytaDeleteAll or
        // overwritten by wizytaRealUpsert.
        db.delete("wizyta", "_id=?", new String[]{Long.toString(id)});
    }

    /**
     * Update-first upsert for wizyta_realizacja that needs no compiled statement. Twelve columns
     * are written from the entity, and _id selects the row.
     */
    public void wizytaRealUpsert(WizytaRealizacja item)
    {
        ContentValues cv = new ContentValues(13);
        cv.put("data", item.getData());
        cv.put("id_kli", item.getIdKli());
        cv.put("id_mio", item.getIdMio());
        cv.put("typ", item.getTyp());
        cv.put("koordynaty", item.getKoordynaty());
        cv.put("do_weryfikacji", item.getDoWeryfikacji());
        cv.put("dt_start", item.getDtStart());
        cv.put("dt_koniec", item.getDtKoniec());
        cv.put("dystans", item.getDystans());
        cv.put("powod_id", item.getPowodId());
        cv.put("zam_id", item.getZamId());
        cv.put("sent", item.getSent());

        int num = db.update("wizyta_realizacja", cv, "_id = ?", new String[] {
                String.valueOf(item.getId())
        });
        if(num == 0)
        {
            Log.e("sync", "wizyta_real - not exists: " + item.getId());
            // _id is added only for the insert, after the update has used it in the where clause,
            // so one ContentValues serves both calls. The insert's result is not checked.
            cv.put("_id", item.getId());
            db.insert("wizyta_realizacja", null, cv);
        }

    }

    // ----------- Trasa ----------------

    public void trasaDelete(long id)
    {
        // Removes one trasa row by _id; its points and actions are deleted through their own
        // methods.
        db.delete("trasa", "_id=?", new String[]{Long.toString(id)});
    }

    public void trasaDeleteAll()
    {
        db.execSQL("delete from trasa");
    }

    public void trasaInsert(Trasa item)
    {
        // Statement side of the trasa upsert; opis must be non-null, and the dates and three flags
        // bind as integers.
        insertTrasaStmt.bindLong(1, item.getId());
        insertTrasaStmt.bindLong(2, item.getDataOd());
        insertTrasaStmt.bindLong(3, item.getDataDo());
        insertTrasaStmt.bindLong(4, item.getcAdd());
        insertTrasaStmt.bindLong(5, item.getcDel());
        insertTrasaStmt.bindLong(6, item.getcMove());
        insertTrasaStmt.bindString(7, item.getOpis());

        try
        {
            insertTrasaStmt.execute();
        }catch(SQLiteConstraintException ex)
        {
            Log.e("sync", "trasa - exists: " + item.getId());
            trasaUpdate(item);
        }
        insertTrasaStmt.clearBindings();
    }

    public void trasaUpdate(Trasa item)
    {
        // Six non-key columns are rewritten; _id only selects the row.
        ContentValues cv = new ContentValues(4);
        cv.put("data_od", item.getDataOd());
        cv.put("data_do", item.getDataDo());
        cv.put("cadd", item.getcAdd());
        cv.put("cdel", item.getcDel());
        cv.put("cmove", item.getcMove());
        cv.put("opis", item.getOpis());

        int num = db.update("trasa", cv, "_id = ?", new String[] {
                String.valueOf(item.getId())
        });
        // Zero matched rows sends the trasa back to trasaInsert.
        if(num == 0)
        {
            Log.e("sync", "trasa - not exists: " + item.getId());
            trasaInsert(item);
        }

    }

    // ----------- Trasa Punkt ----------------

    public void trasaPunktDelete(long id)
    {
        // Removes one trasa_punkt row by _id.
        db.delete("trasa_punkt", "_id=?", new String[]{Long.toString(id)});
    }

    public void trasaPunktDeleteAll()
    {
        db.execSQL("delete from trasa_punkt");
    }

    public void trasaPunktInsert(TrasaPunkt item)
    {
        // Five integer binds; a clash on _id moves the point to trasaPunktUpdate.
        insertTrasaPunktStmt.bindLong(1, item.getId());
        insertTrasaPunktStmt.bindLong(2, item.getTrasaId());
        insertTrasaPunktStmt.bindLong(3, item.getIdKli());
        insertTrasaPunktStmt.bindLong(4, item.getIdMio());
        insertTrasaPunktStmt.bindLong(5, item.getSortOrder());

        try
        {
            insertTrasaPunktStmt.execute();
        }catch(SQLiteConstraintException ex)
        {
            Log.e("sync", "trasa_punkt - exists: " + item.getId());
            trasaPunktUpdate(item);
        }
        insertTrasaPunktStmt.clearBindings();
    }

    public void trasaPunktUpdate(TrasaPunkt item)
    {
        // id_trasa, id_kli, id_mio and sort_order are all rewritten from the entity.
        ContentValues cv = new ContentValues(4);
        cv.put("id_trasa", item.getTrasaId());
        cv.put("id_kli", item.getIdKli());
        cv.put("id_mio", item.getIdMio());
        cv.put("sort_order", item.getSortOrder());

        int num = db.update("trasa_punkt", cv, "_id = ?", new String[] {
                String.valueOf(item.getId())
        });
        // Zero matched rows sends the point to trasaPunktInsert.
        if(num == 0)
        {
            Log.e("sync", "trasa_punkt - not exists: " + item.getId());
            trasaPunktInsert(item);
        }
    }

    // ----------- Towar JM ----------------
    public void towarJmDelete(long id)
    {
        // Removes one towar_jm row by _id.
        db.delete("towar_jm", "_id=?", new String[]{Long.toString(id)});
    }

    public void towarJmDeleteAll()
    {
        db.execSQL("delete from towar_jm");
    }

    public void towarJmInsert(TowarJm item)
    {
        // jm and kk go through bindString and must be non-null; opa binds as a double.
        insertTowarJmStmt.bindLong(1, item.getId());
        insertTowarJmStmt.bindLong(2, item.getIdTow());
        insertTowarJmStmt.bindString(3, item.getJm());
        insertTowarJmStmt.bindDouble(4, item.getOpa());
        insertTowarJmStmt.bindString(5, item.getKk());
        insertTowarJmStmt.bindLong(6, item.getSortOrder());

        try
        {
            insertTowarJmStmt.execute();
        }catch(SQLiteConstraintException ex)
        {
            Log.e("sync", "towar_jm - exists: " + item.getId());
            towarJmUpdate(item);
        }
        insertTowarJmStmt.clearBindings();
    }

    public void towarJmUpdate(TowarJm item)
    {
        // Five non-key columns are rewritten, id_tow included, so a unit row can be attached to
        // another product.
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", item.getIdTow());
        cv.put("jm", item.getJm());
        cv.put("opa", item.getOpa());
        cv.put("kk", item.getKk());
        cv.put("sort_order", item.getSortOrder());

        int num = db.update("towar_jm", cv, "_id = ?", new String[] {
                String.valueOf(item.getId())
        });
        // Zero matched rows sends the unit row to towarJmInsert.
        if(num == 0)
        {
            Log.e("sync", "towar_jm - not exists: " + item.getId());
            towarJmInsert(item);
        }
    }

    //-----------------------------------------

    public void towarEwidDelete(long id)
    {
        // Removes one towar_ewid row by _id.
        db.delete("towar_ewid", "_id=?", new String[]{Long.toString(id)});
    }

    public void towarEwidDeleteAll()
    {
        db.execSQL("delete from towar_ewid");
    }

    public void towarEwidInsert(TowarEwid towarEwid) {

        // Fourteen binds in the order of TOWAR_EWID_INSERT; the seven text values from magazyn to
        // kolor must be non-null.
        insertTowarEwidStmt.bindLong(1, towarEwid.getId());
        insertTowarEwidStmt.bindLong(2, towarEwid.getIdTow());
        insertTowarEwidStmt.bindString(3, towarEwid.getMagazyn());
        insertTowarEwidStmt.bindString(4, towarEwid.getE1());
        insertTowarEwidStmt.bindString(5, towarEwid.getE2());
        insertTowarEwidStmt.bindString(6, towarEwid.getE3());
        insertTowarEwidStmt.bindString(7, towarEwid.getC1());
        insertTowarEwidStmt.bindString(8, towarEwid.getC2());
        insertTowarEwidStmt.bindString(9, towarEwid.getC3());
        insertTowarEwidStmt.bindString(10, towarEwid.getKolor());
        insertTowarEwidStmt.bindDouble(11, towarEwid.getIlosc());
        insertTowarEwidStmt.bindDouble(12, towarEwid.getKtwCebaz());
        insertTowarEwidStmt.bindDouble(13, towarEwid.getKtwWyprz());
        insertTowarEwidStmt.bindDouble(14, towarEwid.getKtwMin());

        try {
            insertTowarEwidStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towar_ewid - exists: " + towarEwid.getId());
            towarEwidUpdate(towarEwid);
        }
        insertTowarEwidStmt.clearBindings();

    }

    public void towarEwidUpdate(TowarEwid towarEwid) {
        // Thirteen non-key columns are rewritten; _id stays in the where clause.
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", towarEwid.getIdTow());
        cv.put("magazyn", towarEwid.getMagazyn());
        cv.put("e1", towarEwid.getE1());
        cv.put("e2", towarEwid.getE2());
        cv.put("e3", towarEwid.getE3());
        cv.put("c1", towarEwid.getC1());
        cv.put("c2", towarEwid.getC2());
        cv.put("c3", towarEwid.getC3());
        cv.put("kolor", towarEwid.getKolor());
        cv.put("ilosc", towarEwid.getIlosc());
        cv.put("ktw_cebaz", towarEwid.getKtwCebaz());
        cv.put("ktw_wyprz", towarEwid.getKtwWyprz());
        cv.put("ktw_min", towarEwid.getKtwMin());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(towarEwid.getId())};

        int rowsAffected = db.update("towar_ewid", cv, where, whereArgs);
        // Zero matched rows sends the record back to towarEwidInsert, completing the upsert.
        if (rowsAffected == 0) {
            Log.e("sync", "towar_ewid - not exists: " + towarEwid.getId());
            towarEwidInsert(towarEwid);
        }
    }

    public void towarAkcjaDelete(long id) {
        // Removes one towar_akcja row by _id.
        db.delete("towar_akcja", "_id=?", new String[]{Long.toString(id)});
    }

    public void towarDedykDelete(long id) {
        // Removes one towar_dedyk row by _id.
        db.delete("towar_dedyk", "_id=?", new String[]{Long.toString(id)});
    }

    public void towarAkcjaDeleteAll() {
        // Clears towar_akcja; towar_dedyk has its own delete-all.
        db.execSQL("delete from towar_akcja");
    }

    public void towarDedykDeleteAll() {
        db.execSQL("delete from towar_dedyk");
    }

    public void towarAkcjaInsert(TowarAkcja towarAkcja) {

        // Statement side of the towar_akcja upsert; all values except procent bind as integers.
        insertTowarAkcjaStmt.bindLong(1, towarAkcja.getId());
        insertTowarAkcjaStmt.bindLong(2, towarAkcja.getIdTow());
        insertTowarAkcjaStmt.bindLong(3, towarAkcja.getIdAkcja());
        insertTowarAkcjaStmt.bindLong(4, towarAkcja.getDataOd());
        insertTowarAkcjaStmt.bindLong(5, towarAkcja.getDataDo());
        insertTowarAkcjaStmt.bindDouble(6, towarAkcja.getProcent());

        try {
            insertTowarAkcjaStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towar_akcja - exists: " + towarAkcja.getId());
            towarAkcjaUpdate(towarAkcja);
        }
        insertTowarAkcjaStmt.clearBindings();

    }

    public void towarDedykInsert(TowarDedyk towarDedyk) {

        // Three integer binds; a clash on _id moves the pair to towarDedykUpdate.
        insertTowarDedykStmt.bindLong(1, towarDedyk.getId());
        insertTowarDedykStmt.bindLong(2, towarDedyk.getIdTow());
        insertTowarDedykStmt.bindLong(3, towarDedyk.getIdKli());

        try {
            insertTowarDedykStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towar_dedyk - exists: " + towarDedyk.getId());
            towarDedykUpdate(towarDedyk);
        }
        insertTowarDedykStmt.clearBindings();

    }

    public void towarAkcjaUpdate(TowarAkcja towarAkcja) {
        // Rewrites id_tow, id_akcja, the two dates and procent; _id selects the row.
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", towarAkcja.getIdTow());
        cv.put("id_akcja", towarAkcja.getIdAkcja());
        cv.put("data_od", towarAkcja.getDataOd());
        cv.put("data_do", towarAkcja.getDataDo());
        cv.put("procent", towarAkcja.getProcent());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(towarAkcja.getId())};

        int rowsAffected = db.update("towar_akcja", cv, where, whereArgs);
        if (rowsAffected == 0) {
            Log.e("sync", "towar_akcja - not exists: " + towarAkcja.getId());
            towarAkcjaInsert(towarAkcja);
        }
    }

    public void towarDedykUpdate(TowarDedyk towarDedyk) {
        // Only id_tow and id_kli exist besides _id, so both are rewritten.
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", towarDedyk.getIdTow());
        cv.put("id_kli", towarDedyk.getIdKli());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(towarDedyk.getId())};

        int rowsAffected = db.update("towar_dedyk", cv, where, whereArgs);
        // Zero matched rows sends the record to towarDedykInsert.
        if (rowsAffected == 0) {
            Log.e("sync", "towar_dedyk - not exists: " + towarDedyk.getId());
            towarDedykInsert(towarDedyk);
        }
    }

    public void towtabDelete(long id) {
        // Removes one towtab row by _id.
        db.delete("towtab", "_id=?", new String[]{Long.toString(id)});
    }

    public void towtabDeleteAll() {
        db.execSQL("delete from towtab");
    }

    public void towtabInsert(Towtab towtab) {

        // siec goes through bindString and must be non-null; cenat is a double.
        insertTowtabStmt.bindLong(1, towtab.getId());
        insertTowtabStmt.bindLong(2, towtab.getIdTow());
        insertTowtabStmt.bindLong(3, towtab.getIdKli());
        insertTowtabStmt.bindDouble(4, towtab.getCenat());
        insertTowtabStmt.bindString(5, towtab.getSiec());

        try {
            insertTowtabStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towtab - exists: " + towtab.getId());
            towtabUpdate(towtab);
        }
        insertTowtabStmt.clearBindings();

    }

    public void towtabUpdate(Towtab towtab) {
        // Rewrites all four non-key columns of the towtab row.
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", towtab.getIdTow());
        cv.put("id_kli", towtab.getIdKli());
        cv.put("cenat", towtab.getCenat());
        cv.put("siec", towtab.getSiec());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(towtab.getId())};

        int rowsAffected = db.update("towtab", cv, where, whereArgs);
        // Zero matched rows sends the row to towtabInsert.
        if (rowsAffected == 0) {
            Log.e("sync", "towtab - not exists: " + towtab.getId());
            towtabInsert(towtab);
        }
    }

    public void klientCenaMinDelete(long id) {
        // Removes one klient_cena_min row by _id.
        db.delete("klient_cena_min", "_id=?", new String[]{Long.toString(id)});
    }

    public void klientCenaMinDeleteAll() {
        db.execSQL("delete from klient_cena_min");
    }

    public void klientCenaMinInsert(KlientCenaMin klientCenaMin) {

        // Statement side of the klient_cena_min upsert; siec must be non-null.
        insertKlientCenaMinStmt.bindLong(1, klientCenaMin.getId());
        insertKlientCenaMinStmt.bindLong(2, klientCenaMin.getIdTow());
        insertKlientCenaMinStmt.bindLong(3, klientCenaMin.getIdKli());
        insertKlientCenaMinStmt.bindDouble(4, klientCenaMin.getCenamin());
        insertKlientCenaMinStmt.bindString(5, klientCenaMin.getSiec());

        try {
            insertKlientCenaMinStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient_cenamin - exists: " + klientCenaMin.getId());
            klientCenaMinUpdate(klientCenaMin);
        }
        insertKlientCenaMinStmt.clearBindings();

    }

    public void klientCenaMinUpdate(KlientCenaMin klientCenaMin) {
        // Rewrites id_tow, id_kli, to_cena_min and siec for an existing _id.
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", klientCenaMin.getIdTow());
        cv.put("id_kli", klientCenaMin.getIdKli());
        cv.put("to_cena_min", klientCenaMin.getCenamin());
        cv.put("siec", klientCenaMin.getSiec());

        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(klientCenaMin.getId())};

        int rowsAffected = db.update("klient_cena_min", cv, where, whereArgs);
        // Zero matched rows sends the row to klientCenaMinInsert.
        if (rowsAffected == 0) {
            Log.e("sync", "klient_cenamin - not exists: " + klientCenaMin.getId());
            klientCenaMinInsert(klientCenaMin);
        }
    }

    public void parametryDeleteAll() {
        db.execSQL("delete from parametry");
    }

    public void parametryInsert(long id, String name, String value) {

        // name and value go through bindString and must be non-null.
        insertParametryStmt.bindLong(1, id);
        insertParametryStmt.bindString(2, name);
        insertParametryStmt.bindString(3, value);

        try {
            insertParametryStmt.execute();
        } catch (SQLiteConstraintException e) {
            // A duplicate is only logged; parametry has no update method here, so the stored value
            // stays until parametryDeleteAll.
            Log.e("sync", "param - exists: " + id);
        }
        insertParametryStmt.clearBindings();

    }

    public void klientKonDelete(long idKli, long idMio) {
        // Deletes the one klient_kon row for this client and id_mio pair.
        db.delete("klient_kon", "id_kli=? and id_mio=?", new String[]{Long.toString(idKli), Long.toString(idMio)});
    }

    public void klientKonDeleteAll() {
        db.execSQL("delete from klient_kon");
    }

    public void klientKonInsert(KlientKon klientKon) {

        // Eleven binds: the pair first, then the a, b and c groups, each as nr text followed by
        // two integers.
        insertKlientKonStmt.bindLong(1, klientKon.getIdKli());
        insertKlientKonStmt.bindLong(2, klientKon.getIdMio());
        insertKlientKonStmt.bindString(3, klientKon.getaNr());
        insertKlientKonStmt.bindLong(4, klientKon.getaTer());
        insertKlientKonStmt.bindLong(5, klientKon.getaOpl());
        insertKlientKonStmt.bindString(6, klientKon.getbNr());
        insertKlientKonStmt.bindLong(7, klientKon.getbTer());
        insertKlientKonStmt.bindLong(8, klientKon.getbOpl());
        insertKlientKonStmt.bindString(9, klientKon.getcNr());
        insertKlientKonStmt.bindLong(10, klientKon.getcTer());
        insertKlientKonStmt.bindLong(11, klientKon.getcOpl());

        try {
            insertKlientKonStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient_kon - exists: " + klientKon.getIdKli() + "/" + klientKon.getIdMio());
            klientKonUpdate(klientKon);
        }
        insertKlientKonStmt.clearBindings();

    }

    public void klientKonUpdate(KlientKon klientKon) {
        // The nine group columns are rewritten; id_kli and id_mio only select the row.
        ContentValues cv = new ContentValues(9);
        cv.put("k_a_nr", klientKon.getaNr());
        cv.put("k_a_ter", klientKon.getaTer());
        cv.put("k_a_opl", klientKon.getaOpl());
        cv.put("k_b_nr", klientKon.getbNr());
        cv.put("k_b_ter", klientKon.getbTer());
        cv.put("k_b_opl", klientKon.getbOpl());
        cv.put("k_c_nr", klientKon.getcNr());
        cv.put("k_c_ter", klientKon.getcTer());
        cv.put("k_c_opl", klientKon.getcOpl());

        String where = "id_kli = ? and id_mio = ?";
        String[] whereArgs = {String.valueOf(klientKon.getIdKli()), String.valueOf(klientKon.getIdMio())};

        int rowsAffected = db.update("klient_kon", cv, where, whereArgs);
        // Zero matched rows for the pair sends the record to klientKonInsert.
        if (rowsAffected == 0) {
            Log.e("sync", "klient_kon - not exists: " + klientKon.getIdKli() + "/" + klientKon.getIdMio());
            klientKonInsert(klientKon);
        }
    }

    public void klientTermDeleteAll() {
        db.execSQL("delete from klient_term");
    }

    public void klientTermInsert(KlientTerm klientTerm) {

        // Statement side of the klient_term upsert keyed on the id column; opis and grupy must be
        // non-null.
        insertKlientTermStmt.bindLong(1, klientTerm.getId());
        insertKlientTermStmt.bindLong(2, klientTerm.getIdKli());
        insertKlientTermStmt.bindLong(3, klientTerm.getTermin());
        insertKlientTermStmt.bindString(4, klientTerm.getOpis());
        insertKlientTermStmt.bindString(5, klientTerm.getGrupy());
        // The boolean from isTerminMod is stored as 1 for true and 0 for false; klientTermUpdate
        // uses the same mapping.
        insertKlientTermStmt.bindLong(6, klientTerm.isTerminMod() ? 1 : 0);

        try {
            insertKlientTermStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient_term - exists: " + klientTerm.getId());
            klientTermUpdate(klientTerm);
        }
        insertKlientTermStmt.clearBindings();

    }

    public void klientTermUpdate(KlientTerm klientTerm) {
        // Rewrites five columns, id_kli included; the row is found by id, not _id.
        ContentValues cv = new ContentValues(5);
        cv.put("id_kli", klientTerm.getIdKli());
        cv.put("termin", klientTerm.getTermin());
        cv.put("opis", klientTerm.getOpis());
        cv.put("grupy", klientTerm.getGrupy());
        cv.put("mod", klientTerm.isTerminMod() ? 1 : 0);

        String where = "id = ?";
        String[] whereArgs = {String.valueOf(klientTerm.getId())};

        int rowsAffected = db.update("klient_term", cv, where, whereArgs);
        // Zero matched rows sends the record to klientTermInsert.
        if (rowsAffected == 0) {
            Log.e("sync", "klient_term - not exists: " + klientTerm.getId());
            klientTermInsert(klientTerm);
        }
    }

    public void klientDelete(long id) {
        // Removes the klient row whose _id is the given client id.
        db.delete("klient", "_id=?", new String[]{Long.toString(id)});
    }

    public void klientDeleteAll() {
        db.execSQL("delete from klient");
    }

    public void klientInsert(Klient klient) {

        // The client id from getIdKli fills _id. Every string column goes through bindString,
        // which rejects null, so each string getter used below must return a value.
        insertKlientStmt.bindLong(1, klient.getIdKli());
        insertKlientStmt.bindString(2, klient.getNazwisko());
        insertKlientStmt.bindString(3, klient.getPelnaNazwa());
        insertKlientStmt.bindString(4, klient.getUlica());
        insertKlientStmt.bindString(5, klient.getPna());
        insertKlientStmt.bindString(6, klient.getMiasto());
        insertKlientStmt.bindString(7, klient.getNip());
        insertKlientStmt.bindLong(8, klient.getGrRab());
        insertKlientStmt.bindString(9, klient.getTelefon());
        insertKlientStmt.bindString(10, klient.getSymbol_o());
        insertKlientStmt.bindString(11, klient.getWz());
        insertKlientStmt.bindString(12, klient.getSpos_zap());
        insertKlientStmt.bindLong(13, klient.getTermin());
        insertKlientStmt.bindDouble(14, klient.getSaldoOd());
        insertKlientStmt.bindString(15, klient.getCena_p());
        insertKlientStmt.bindDouble(16, klient.getUpu_p());
        insertKlientStmt.bindString(17, klient.getCena_g());
        insertKlientStmt.bindDouble(18, klient.getUpu_g());
        insertKlientStmt.bindString(19, klient.getCena_t());
        insertKlientStmt.bindDouble(20, klient.getUpu_t0());
        insertKlientStmt.bindDouble(21, klient.getUpu_t1());
        insertKlientStmt.bindDouble(22, klient.getUpu_t2());
        insertKlientStmt.bindDouble(23, klient.getUpu_t3());
        insertKlientStmt.bindLong(24, klient.getTer_t1());
        insertKlientStmt.bindLong(25, klient.getTer_t2());
        insertKlientStmt.bindLong(26, klient.getTer_t3());
        insertKlientStmt.bindString(27, klient.getBlokada());
        insertKlientStmt.bindString(28, klient.getBlokadat());
        insertKlientStmt.bindString(29, klient.getBlokadad());
        insertKlientStmt.bindString(30, klient.getCena_f());
        insertKlientStmt.bindString(31, klient.getTowtab());
        insertKlientStmt.bindString(32, klient.getCentab());
        insertKlientStmt.bindString(33, klient.getBezprom());
        insertKlientStmt.bindString(34, klient.getCena_spec_2());
        insertKlientStmt.bindString(35, klient.getCena_spec_3());
        insertKlientStmt.bindString(36, klient.getCena_spec_4());
        insertKlientStmt.bindString(37, klient.getAkcja_5());
        insertKlientStmt.bindString(38, klient.getBezspec());
        insertKlientStmt.bindDouble(39, klient.getBazaD4G());
        insertKlientStmt.bindString(40, klient.getOdblomin());
        insertKlientStmt.bindString(41, klient.getLokalizacja());
        insertKlientStmt.bindString(42, klient.getBankk());
        insertKlientStmt.bindDouble(43, klient.getLimit());
        insertKlientStmt.bindDouble(44, klient.getLimitCh());
        insertKlientStmt.bindLong(45, klient.getLimitDt());
        insertKlientStmt.bindDouble(46, klient.getUpuTopr());
        insertKlientStmt.bindLong(47, klient.getDatTopr());
        insertKlientStmt.bindLong(48, klient.getNewMsg());
        insertKlientStmt.bindDouble(49, klient.getNegCmi());
        insertKlientStmt.bindDouble(50, klient.getNegMn());
        insertKlientStmt.bindString(51, klient.getNegNowy());
        insertKlientStmt.bindString(52, klient.getbProProd());
        insertKlientStmt.bindString(53, klient.getbProProdW());
        insertKlientStmt.bindString(54, klient.getkNoweBan());
        insertKlientStmt.bindString(55, klient.getMobBezFa());
        insertKlientStmt.bindString(56, klient.getAkcjaNa());
        insertKlientStmt.bindLong(57, klient.getAkcjaNr());
        insertKlientStmt.bindString(58, klient.getCenGlob());
        insertKlientStmt.bindString(59, klient.getSiec());
        insertKlientStmt.bindString(60, klient.getKolor());
        insertKlientStmt.bindString(61, klient.getGrupa3());
        insertKlientStmt.bindLong(62, klient.getCdPmp());
        insertKlientStmt.bindString(63, klient.getBminlog());
        insertKlientStmt.bindDouble(64, klient.getWartpote());
        insertKlientStmt.bindDouble(65, klient.getkNarzutPro());
        insertKlientStmt.bindString(66, klient.getkU1());
        insertKlientStmt.bindString(67, klient.getkU2());
        insertKlientStmt.bindString(68, klient.getkU3());
        insertKlientStmt.bindString(69, klient.getkU4());
        insertKlientStmt.bindString(70, klient.getkU5());
        insertKlientStmt.bindString(71, klient.getCena_spec_6());
        insertKlientStmt.bindString(72, klient.getkBezCest());
        insertKlientStmt.bindString(73, klient.getkBezTerm());
        insertKlientStmt.bindString(74, klient.getkNoweOpa());
        insertKlientStmt.bindLong(75, klient.getLimitOdDt());
        insertKlientStmt.bindString(76, klient.getEoid());
        insertKlientStmt.bindString(77, klient.getkRodoWyd());
        insertKlientStmt.bindString(78, klient.getkGot2Prz());
        insertKlientStmt.bindString(79, klient.getkAml());
        insertKlientStmt.bindString(80, klient.getkTowmix());
        insertKlientStmt.bindString(81, klient.getKodSap());
        insertKlientStmt.bindString(82, klient.getBlomingr());
        insertKlientStmt.bindString(83, klient.getBlominpr());

        try {
            insertKlientStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient - exists: " + klient.getIdKli());
            // A clash on _id sends the whole client to klientUpdate, which rewrites every bound
            // column except k_new_msg.
            klientUpdate(klient);
        }
        insertKlientStmt.clearBindings();

    }

    public void klientUpdate(Klient klient) {
        // Builds the same set of columns as the insert minus _id and k_new_msg, so an update keeps
        // whatever k_new_msg klientMsgInsert last stamped.
        ContentValues values = new ContentValues(40);
        values.put("nazwisko", klient.getNazwisko());
        values.put("pelna_nazwa", klient.getPelnaNazwa());
        values.put("ulica", klient.getUlica());
        values.put("pna", klient.getPna());
        values.put("miasto", klient.getMiasto());
        values.put("nip", klient.getNip());
        values.put("gr_rab", klient.getGrRab());
        values.put("telefon", klient.getTelefon());
        values.put("symbol_o", klient.getSymbol_o());
        values.put("wz", klient.getWz());
        values.put("spos_zap", klient.getSpos_zap());
        values.put("termin", klient.getTermin());
        values.put("saldo_od", klient.getSaldoOd());
        values.put("cena_p", klient.getCena_p());
        values.put("upu_p", klient.getUpu_p());
        values.put("cena_g", klient.getCena_g());
        values.put("upu_g", klient.getUpu_g());
        values.put("cena_t", klient.getCena_t());
        values.put("upu_t0", klient.getUpu_t0());
        values.put("upu_t1", klient.getUpu_t1());
        values.put("upu_t2", klient.getUpu_t2());
        values.put("upu_t3", klient.getUpu_t3());
        values.put("ter_t1", klient.getTer_t1());
        values.put("ter_t2", klient.getTer_t2());
        values.put("ter_t3", klient.getTer_t3());
        values.put("blokada", klient.getBlokada());
        values.put("blokadat", klient.getBlokadat());
        values.put("blokadad", klient.getBlokadad());
        values.put("cena_f", klient.getCena_f());
        values.put("towtab", klient.getTowtab());
        values.put("centab", klient.getCentab());
        values.put("bezprom", klient.getBezprom());
        values.put("cena_spec_2", klient.getCena_spec_2());
        values.put("cena_spec_3", klient.getCena_spec_3());
        values.put("cena_spec_4", klient.getCena_spec_4());
        values.put("akcja_5", klient.getAkcja_5());
        values.put("bezspec", klient.getBezspec());
        values.put("baza_d4g", klient.getBazaD4G());
        values.put("odblomin", klient.getOdblomin());
        values.put("lokalizacja", klient.getLokalizacja());
        values.put("k_bank_k", klient.getBankk());
        values.put("k_limit", klient.getLimit());
        values.put("k_limit_ch", klient.getLimitCh());
        values.put("k_limit_dt", klient.getLimitDt());
        values.put("k_limit_oddt", klient.getLimitOdDt());
        values.put("k_upu_topr", klient.getUpuTopr());
        values.put("k_dat_topr", klient.getDatTopr());
        values.put("neg_cmi", klient.getNegCmi());
        values.put("neg_mn", klient.getNegMn());
        values.put("neg_nowy", klient.getNegNowy());
        values.put("k_bproprod", klient.getbProProd());
        values.put("k_bproprod_w", klient.getbProProdW());
        values.put("k_noweban", klient.getkNoweBan());
        values.put("k_mobbezfa", klient.getMobBezFa());
        values.put("k_akcja_na", klient.getAkcjaNa());
        values.put("k_akcja_nr", klient.getAkcjaNr());
        values.put("k_cenglob", klient.getCenGlob());
        values.put("k_siec", klient.getSiec());
        values.put("kolor", klient.getKolor());

        values.put("k_grupa3", klient.getGrupa3());
        values.put("cdpmp", klient.getCdPmp());
        values.put("k_bminlog", klient.getBminlog());
        values.put("k_wartpote", klient.getWartpote());
        values.put("k_narz_pro", klient.getkNarzutPro());
        values.put("k_u1", klient.getkU1());
        values.put("k_u2", klient.getkU2());
        values.put("k_u3", klient.getkU3());
        values.put("k_u4", klient.getkU4());
        values.put("k_u5", klient.getkU5());
        values.put("cena_spec_6", klient.getCena_spec_6());
        values.put("k_bez_cest", klient.getkBezCest());
        values.put("k_bezterm", klient.getkBezTerm());
        values.put("k_noweopa", klient.getkNoweOpa());
        values.put("eoid", klient.getEoid());
        values.put("k_rodo_wyd", klient.getkRodoWyd());
        values.put("k_got2prz", klient.getkGot2Prz());
        values.put("k_aml", klient.getkAml());
        values.put("k_towmix", klient.getkTowmix());
        values.put("k_idsap", klient.getKodSap());
        values.put("k_blomingr", klient.getBlomingr());
        values.put("k_blominpr", klient.getBlominpr());

        // The client is found by _id equal to getIdKli. If no row matches, the client goes to
        // klientInsert, so calling either method leaves the row present.
        if (db.update("klient", values, "_id = ?",
                new String[]{String.valueOf(klient.getIdKli())}) == 0) {
            Log.e("sync", "klient - not exists: " + klient.getIdKli());
            klientInsert(klient);
        }
    }

    public void klientPnDelete(long idKli) {
        // Deletes every klient_pn row of the client, since id_kli is the only column used to pick
        // rows.
        db.delete("klient_pn", "id_kli=?",
                new String[]{Long.toString(idKli)});
    }

    public void klientPnDeleteAll() {
        db.execSQL("delete from klient_pn");
    }

    public void klientPnInsert(KlientPn klientPn) {
        // Four binds: client id, the two dates as integers and procent_splaty as a double.
        insertKlientPnStmt.bindLong(1, klientPn.getIdKli());
        insertKlientPnStmt.bindLong(2, klientPn.getDataod());
        insertKlientPnStmt.bindLong(3, klientPn.getDatado());
        insertKlientPnStmt.bindDouble(4, klientPn.getProcentSplaty());

        try {
            insertKlientPnStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient_pn - exists: " + klientPn.getIdKli());
            klientPnUpdate(klientPn);
        }
        insertKlientPnStmt.clearBindings();
    }

    public void klientPnUpdate(KlientPn klientPn) {
        // Updates by id_kli alone, so when a client has several klient_pn rows all of them receive
        // these three values.
        ContentValues values = new ContentValues(3);

        values.put("dataod", klientPn.getDataod());
        values.put("datado", klientPn.getDatado());
        values.put("procent_splaty", klientPn.getProcentSplaty());

        // Zero matched rows means the client has no klient_pn row yet, and the record is inserted.
        if (db.update("klient_pn", values, "id_kli = ?",
                new String[]{String.valueOf(klientPn.getIdKli())}) == 0) {
            Log.e("sync", "klient_pn - not exists: " + klientPn.getIdKli());
            klientPnInsert(klientPn);
        }
    }

    public void klientMsgDeleteAll() {
        db.execSQL("delete from klient_msg");
    }

    public void klientUpuInsert(KlientUpu upu) {
        // Binds five values against the statement whose sixth column, wyslano, is fixed at 1.
        insertKlientUpuStmt.bindLong(1, upu.getIdKli());
        insertKlientUpuStmt.bindLong(2, upu.getIdTow());
        insertKlientUpuStmt.bindDouble(3, upu.getCena());
        insertKlientUpuStmt.bindLong(4, upu.getDod());
        insertKlientUpuStmt.bindLong(5, upu.getDdo());

        try {
            insertKlientUpuStmt.execute();
        } catch (SQLiteConstraintException e) {
            // duplicates are skipped
            return;
        }
        insertKlientUpuStmt.clearBindings();
    }

    public void klientMsgInsert(KlientMsg msg, long myUserId) {
        // Stores one message. A constraint failure logs and returns at once, so the klient row is
        // not touched for a message already stored.
        insertKlientMsgStmt.bindLong(1, msg.getId());
        insertKlientMsgStmt.bindLong(2, msg.getIdKli());
        insertKlientMsgStmt.bindString(3, msg.getNadawca());
        insertKlientMsgStmt.bindString(4, msg.getTresc());
        insertKlientMsgStmt.bindLong(5, msg.getCzas());
        insertKlientMsgStmt.bindLong(6, msg.getWyslano());

        try {
            insertKlientMsgStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klient_msg - exists: " + msg.getId());
            return;
        }
        insertKlientMsgStmt.clearBindings();

        // Only a newly stored, sent message from another user stamps the client. Example: wyslano
        // 1, czas 5000, sender 7 and myUserId 3 set k_new_msg of that klient row to 5000; the same
        // message from sender 3, or with wyslano 0, leaves the klient row alone.
        if(msg.getWyslano() == 1 && msg.getSenderUserId() != myUserId) {
            ContentValues values = new ContentValues(1);
            values.put("k_new_msg", msg.getCzas());
            // The update reaches at most the one klient row with that _id; if the client is absent
            // nothing is written and nothing is reported.
            db.update("klient", values, "_id = ?",
                    new String[]{String.valueOf(msg.getIdKli())});
        }

    }

    public void fakturanDelete(long id) {
        // Removes one fakturan row by _id.
        db.delete("fakturan", "_id=?",
                new String[]{Long.toString(id)});
    }

    public void fakturanDeleteAll() {
        db.execSQL("delete from fakturan");
    }

    public void fakturanInsert(Fakturan fakturan) {
        // Twelve binds in column order; nr_dok, both magazyn columns, typ and splitpay must be
        // non-null.
        insertFakturanStmt.bindLong(1, fakturan.getId());
        insertFakturanStmt.bindLong(2, fakturan.getIdKli());
        insertFakturanStmt.bindLong(3, fakturan.getIdMio());
        insertFakturanStmt.bindLong(4, fakturan.getData());
        insertFakturanStmt.bindLong(5, fakturan.getTermin());
        insertFakturanStmt.bindDouble(6, fakturan.getKasa());
        insertFakturanStmt.bindDouble(7, fakturan.getWartZl());
        insertFakturanStmt.bindString(8, fakturan.getNrDok());
        insertFakturanStmt.bindString(9, fakturan.getMagazyn());
        insertFakturanStmt.bindString(10, fakturan.getMagazynRozl());
        insertFakturanStmt.bindString(11, fakturan.getTyp());
        insertFakturanStmt.bindString(12, fakturan.getSplitpay());
        try {
            insertFakturanStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "fakturan - exists: " + fakturan.getId());
            fakturanUpdate(fakturan);
        }
        insertFakturanStmt.clearBindings();
    }

    public void fakturanUpdate(Fakturan fakturan) {
        // Eleven non-key columns are rewritten; _id selects the row.
        ContentValues values = new ContentValues(8);

        values.put("id_kli", fakturan.getIdKli());
        values.put("id_mio", fakturan.getIdMio());
        values.put("data", fakturan.getData());
        values.put("termin", fakturan.getTermin());
        values.put("kasa", fakturan.getKasa());
        values.put("wart_zl", fakturan.getWartZl());
        values.put("nr_dok", fakturan.getNrDok());
        values.put("magazyn", fakturan.getMagazyn());
        values.put("magazyn_rozl", fakturan.getMagazynRozl());
        values.put("typ", fakturan.getTyp());
        values.put("splitpay", fakturan.getSplitpay());

        // Zero matched rows sends the document to fakturanInsert.
        if (db.update("fakturan", values, "_id = ?",
                new String[]{String.valueOf(fakturan.getId())}) == 0) {
            Log.e("sync", "fakturan - not exists: " + fakturan.getIdKli());
            fakturanInsert(fakturan);
        }
    }

    public void klimagDelete(long idKli, String magazyn) {
        // Deletes the klimag row for this client and magazyn; magazyn is passed as given, so it
        // must be non-null.
        db.delete("klimag", "id_kli= ? and magazyn = ?",
                new String[]{Long.toString(idKli), magazyn});
    }

    public void klimagDeleteAll() {
        db.execSQL("delete from klimag");
    }

    public void klimagInsert(Klimag klimag) {
        // Statement side of the klimag upsert keyed on id_kli and magazyn; the cena, akwi and
        // kolor strings must be non-null.
        insertKlimagStmt.bindLong(1, klimag.getIdKli());
        insertKlimagStmt.bindString(2, klimag.getMagazyn());
        insertKlimagStmt.bindLong(3, klimag.getGrRab());
        insertKlimagStmt.bindString(4, klimag.getCena_p());
        insertKlimagStmt.bindDouble(5, klimag.getUpu_p());
        insertKlimagStmt.bindString(6, klimag.getCena_g());
        insertKlimagStmt.bindDouble(7, klimag.getUpu_g());
        insertKlimagStmt.bindString(8, klimag.getCena_t());
        insertKlimagStmt.bindDouble(9, klimag.getUpu_t0());
        insertKlimagStmt.bindDouble(10, klimag.getUpu_t1());
        insertKlimagStmt.bindDouble(11, klimag.getUpu_t2());
        insertKlimagStmt.bindDouble(12, klimag.getUpu_t3());
        insertKlimagStmt.bindLong(13, klimag.getTer_t1());
        insertKlimagStmt.bindLong(14, klimag.getTer_t2());
        insertKlimagStmt.bindLong(15, klimag.getTer_t3());
        insertKlimagStmt.bindString(16, klimag.getCena_f());
        insertKlimagStmt.bindString(17, klimag.getAkwi1());
        insertKlimagStmt.bindString(18, klimag.getAkwi2());
        insertKlimagStmt.bindString(19, klimag.getKolor());

        insertKlimagStmt.bindDouble(20, klimag.getUpupapdo());

        try {
            insertKlimagStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "klimag - exists: " + klimag.getIdKli());
            klimagUpdate(klimag);
        }
        insertKlimagStmt.clearBindings();
    }

    public void klimagUpdate(Klimag klimag) {
        // Eighteen non-key columns are rewritten; id_kli and magazyn only select the row.
        ContentValues values = new ContentValues(31);
        values.put("gr_rab", klimag.getGrRab());
        values.put("cena_p", klimag.getCena_p());
        values.put("upu_p", klimag.getUpu_p());
        values.put("cena_g", klimag.getCena_g());
        values.put("upu_g", klimag.getUpu_g());
        values.put("cena_t", klimag.getCena_t());
        values.put("upu_t0", klimag.getUpu_t0());
        values.put("upu_t1", klimag.getUpu_t1());
        values.put("upu_t2", klimag.getUpu_t2());
        values.put("upu_t3", klimag.getUpu_t3());
        values.put("ter_t1", klimag.getTer_t1());
        values.put("ter_t2", klimag.getTer_t2());
        values.put("ter_t3", klimag.getTer_t3());
        values.put("cena_f", klimag.getCena_f());
        values.put("akwi1", klimag.getAkwi1());
        values.put("akwi2", klimag.getAkwi2());
        values.put("kolor", klimag.getKolor());
        values.put("km_upupapdo", klimag.getUpupapdo());

        // Zero matched rows for the pair sends the record to klimagInsert.
        if (db.update("klimag", values, "id_kli = ? and magazyn = ?",
                new String[]{String.valueOf(klimag.getIdKli()), klimag.getMagazyn()}) == 0) {
            Log.e("sync", "klimag - not exists: " + klimag.getIdKli());
            klimagInsert(klimag);
        }
    }

    public void klientoDelete(long id) {
        // Removes one kliento row by _id.
        db.delete("kliento", "_id = ?",
                new String[]{Long.toString(id)});
    }

    public void harmDelete(long id) {
        // Removes one harm row by _id.
        db.delete("harm", "_id = ?",
                new String[]{Long.toString(id)});
    }

    public void mckKonkurenciDelete(long id) {
        // Removes one mck_konkurent row by _id.
        db.delete("mck_konkurent", "_id = ?",
                new String[]{Long.toString(id)});
    }

    public void mckZrodloDelete(long id) {
        // Removes one mck_zrodlo row by _id.
        db.delete("mck_zrodlo", "_id = ?",
                new String[]{Long.toString(id)});
    }

    public void klientoDeleteAll() {
        db.execSQL("delete from kliento");
    }

    public void harmDeleteAll() {
        db.execSQL("delete from harm");
    }

    public void klientUpuDeleteAll() {
        // Clears klient_upu; rows come back only through klientUpuInsert.
        db.execSQL("delete from klient_upu");
    }

    public void prPromoDeleteAll() {
        // Clears pr_promo and its four related tables in one call, so a full resync of promotions
        // starts from five empty tables.
        db.execSQL("delete from pr_promo");
        db.execSQL("delete from pr_kli");
        db.execSQL("delete from pr_nas");
        db.execSQL("delete from pr_tow");
        db.execSQL("delete from pr_ww");

    }

    public void pdKomDeleteAll() {
        // Clears pd_kom; pdKomInsert and pdKomUpdate refill it.
        db.execSQL("delete from pd_kom");
    }

    public void kpBloczkiAnulowanyDeleteAll() {
        // Clears bloczki_kp_anulowane; kpBloczkiDeleteAll clears bloczki_kp separately.
        db.execSQL("delete from bloczki_kp_anulowane");
    }

    public void mckKonkurentDeleteAll() {
        db.execSQL("delete from mck_konkurent");
    }

    public void mckZrodloDeleteAll() {
        db.execSQL("delete from mck_zrodlo");
    }

    public void mckCenyDeleteAll() {
        // Clears mck_ceny; no insert for that table appears in this class.
        db.execSQL("delete from mck_ceny");
    }

    public void kpBloczkiDeleteAll() {
        db.execSQL("delete from bloczki_kp");
    }

    public void klientoInsert(Kliento kliento) {
        // Eighteen binds in the order of KLIENTO_INSERT; the text values, from nazwisko to
        // k_idsap, must be non-null.
        insertKlientoStmt.bindLong(1, kliento.getId());
        insertKlientoStmt.bindLong(2, kliento.getIdMio());
        insertKlientoStmt.bindLong(3, kliento.getIdKli());
        insertKlientoStmt.bindString(4, kliento.getNazwisko());
        insertKlientoStmt.bindString(5, kliento.getUlica());
        insertKlientoStmt.bindString(6, kliento.getPna());
        insertKlientoStmt.bindString(7, kliento.getMiasto());
        insertKlientoStmt.bindString(8, kliento.getTelefon());
        insertKlientoStmt.bindDouble(9, kliento.getBazaD4G());
        insertKlientoStmt.bindString(10, kliento.getLokalizacja());
        insertKlientoStmt.bindDouble(11, kliento.getNegCmi());
        insertKlientoStmt.bindDouble(12, kliento.getNegMn());
        insertKlientoStmt.bindString(13, kliento.getNegNowy());
        insertKlientoStmt.bindString(14, kliento.getSiec());
        insertKlientoStmt.bindString(15, kliento.getKolor());

        insertKlientoStmt.bindLong(16, kliento.getCdPmp());
        insertKlientoStmt.bindString(17, kliento.getFid());
        insertKlientoStmt.bindString(18, kliento.getKodSap());

        try {
            insertKlientoStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "kliento - exists: " + kliento.getId());
            klientoUpdate(kliento);
        }
        insertKlientoStmt.clearBindings();
    }

    public void mckKonkurenciInsert(MckKonkurent konkurent) {
        // Statement side of the mck_konkurent upsert; symbol and opis must be non-null.
        insertMckkStmt.bindLong(1, konkurent.getId());
        insertMckkStmt.bindString(2, konkurent.getSymbol());
        insertMckkStmt.bindString(3, konkurent.getOpis());

        try {
            insertMckkStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "mck_k - exists: " + konkurent.getId());
            mckKonkurenciUpdate(konkurent);
        }
        insertMckkStmt.clearBindings();
    }

    public void mckZrodloInsert(MckZrodlo zrodlo) {
        // Statement side of the mck_zrodlo upsert, the same shape as the konkurent one but on its
        // own table.
        insertMckzStmt.bindLong(1, zrodlo.getId());
        insertMckzStmt.bindString(2, zrodlo.getSymbol());
        insertMckzStmt.bindString(3, zrodlo.getOpis());

        try {
            insertMckzStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "mck_z - exists: " + zrodlo.getId());
            mckZrodloUpdate(zrodlo);
        }
        insertMckzStmt.clearBindings();
    }

    public void klientoUpdate(Kliento kliento) {
        // Rewrites seventeen columns, id_mio and id_kli included; _id only selects the row.
        ContentValues values = new ContentValues(8);

        values.put("id_mio", kliento.getIdMio());
        values.put("id_kli", kliento.getIdKli());
        values.put("nazwisko", kliento.getNazwisko());
        values.put("ulica", kliento.getUlica());
        values.put("pna", kliento.getPna());
        values.put("miasto", kliento.getMiasto());
        values.put("telefon", kliento.getTelefon());
        values.put("baza_d4g", kliento.getBazaD4G());
        values.put("lokalizacja", kliento.getLokalizacja());
        values.put("neg_cmi", kliento.getNegCmi());
        values.put("neg_mn", kliento.getNegMn());
        values.put("neg_nowy", kliento.getNegNowy());
        values.put("k_siec", kliento.getSiec());
        values.put("kolor", kliento.getKolor());

        values.put("cdpmp", kliento.getCdPmp());
        values.put("fid", kliento.getFid());
        values.put("k_idsap", kliento.getKodSap());

        // Zero matched rows sends the record to klientoInsert.
        if (db.update("kliento", values, "_id = ?",
                new String[]{String.valueOf(kliento.getId())}) == 0) {
            Log.e("sync", "kliento - not exists: " + kliento.getId());
            klientoInsert(kliento);
        }
    }

    public void harmUpdate(Harm obj) {
        // Update-first half of the harm upsert, using ContentValues because harm has no compiled
        // statement.
        ContentValues cv = new ContentValues(8);
        cv.put("id_mio", obj.getIdMio());
        cv.put("magazyn", obj.getMagazyn());
        cv.put("dni", obj.getDni());
        cv.put("data_od", obj.getDataOd());
        cv.put("data_do", obj.getDataDo());
        int rows = db.update("harm", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "kliento - not exists: " + obj.getId());
            harmInsert(obj);
        }
    }

    public void harmInsert(Harm obj) {
        // Builds the full row with _id. insertOrThrow raises the constraint exception caught
        // below, which sends the row to harmUpdate.
        ContentValues cv = new ContentValues(8);
        cv.put("_id", obj.getId());
        cv.put("id_mio", obj.getIdMio());
        cv.put("magazyn", obj.getMagazyn());
        cv.put("dni", obj.getDni());
        cv.put("data_od", obj.getDataOd());
        cv.put("data_do", obj.getDataDo());
        try {
            db.insertOrThrow("harm", "", cv);
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "kliento - not exists: " + obj.getId());
            harmUpdate(obj);
        }
    }

    public void mckKonkurenciUpdate(MckKonkurent obj) {
        // Rewrites symbol and opis; _id selects the row.
        ContentValues cv = new ContentValues(2);
        cv.put("symbol", obj.getSymbol());
        cv.put("opis", obj.getOpis());
        int rows = db.update("mck_konkurent", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "mck_k - not exists: " + obj.getId());
            mckKonkurenciInsert(obj);
        }
    }

    public void mckZrodloUpdate(MckZrodlo obj) {
        // Same update-then-insert fallback as mckKonkurenciUpdate, on mck_zrodlo.
        ContentValues cv = new ContentValues(2);
        cv.put("symbol", obj.getSymbol());
        cv.put("opis",   obj.getOpis());
        int rows = db.update("mck_zrodlo", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "mck_z - not exists: " + obj.getId());
            mckZrodloInsert(obj);
        }
    }

////////////////////
// stan
////////////////////

    public void stanDelete(long key, String magazyn) {
        // Deletes the stan row for this product and magazyn pair; magazyn must be non-null.
        db.delete("stan", "id_tow = ? and magazyn = ?", new String[]{Long.toString(key), magazyn});
    }

    public void stanDeleteAll() {
        db.execSQL("delete from stan");
    }

    public void stanInsert(Stan obj) {
        // Statement side of the stan upsert keyed on id_tow and magazyn; the trailing comments
        // name the column for each index.
        insertStanStmt.bindLong(1, obj.getIdTow());// id_tow
        insertStanStmt.bindString(2, obj.getMagazyn());// magazyn
        // stan_mag is passed through NumberUtil.round with 2 here and in stanUpdate, so both paths
        // store the same figure for a given input.
        insertStanStmt.bindDouble(3, NumberUtil.round(obj.getStanMag(), 2));// stan_mag
        insertStanStmt.bindDouble(4, obj.getStCenaMin());// st_cenamin
        insertStanStmt.bindDouble(5, obj.getZamow());// zamow
        insertStanStmt.bindDouble(6, obj.getRezerw());// rezerw
        insertStanStmt.bindDouble(7, obj.getCenaProm());// cena_prom
        insertStanStmt.bindLong(8, obj.getPromOd());// dataod
        insertStanStmt.bindLong(9, obj.getPromDo());// datado
        insertStanStmt.bindString(10, obj.getLupupro());// lupupro
        insertStanStmt.bindLong(11, obj.getPromKey());// prom_key

        insertStanStmt.bindLong(12, obj.getRlStatus());// rl_status
        insertStanStmt.bindDouble(13, obj.getStcTreshold()); // stc_treshold
        insertStanStmt.bindDouble(14, obj.getStcOnWay());    // stc_on_way
        insertStanStmt.bindString(15, obj.getStcNextDeliv());// stc_next_deliv
        insertStanStmt.bindString(16, obj.getStcStatusEs()); // stc_status_es
        insertStanStmt.bindDouble(17, obj.getToCenaMin()); // to_cenamin

        insertStanStmt.bindDouble(18, obj.getToCeZakWr()); // to_cezakwr
        try {
            insertStanStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "stan - exists: " + obj.getIdTow() + "," + obj.getMagazyn());
            // A clash on the pair sends the record to stanUpdate.
            stanUpdate(obj);
        }
        insertStanStmt.clearBindings();
    }

    public void stanUpdate(Stan obj) {
        // id_tow and magazyn are put among the values as well as used in the where clause; they
        // equal the match, so the key itself does not change.
        ContentValues cv = new ContentValues(8);
        cv.put("id_tow", obj.getIdTow());
        cv.put("magazyn", obj.getMagazyn());
        cv.put("stan_mag", NumberUtil.round(obj.getStanMag(), 2));
        cv.put("st_cenamin", obj.getStCenaMin());
        cv.put("zamow", obj.getZamow());
        cv.put("rezerw", obj.getRezerw());
        cv.put("cena_prom", obj.getCenaProm());
        cv.put("dataod", obj.getPromOd());
        cv.put("datado", obj.getPromDo());
        cv.put("lupupro", obj.getLupupro());
        cv.put("prom_key", obj.getPromKey());

        cv.put("rl_status", obj.getRlStatus());
        cv.put("stc_treshold", obj.getStcTreshold());
        cv.put("stc_on_way", obj.getStcOnWay());
        cv.put("stc_next_deliv", obj.getStcNextDeliv());
        cv.put("stc_status_es", obj.getStcStatusEs());
        cv.put("to_cenamin", obj.getToCenaMin());

        cv.put("to_cezakwr", obj.getToCeZakWr());
        // Zero matched rows for the pair sends the record to stanInsert.
        int rows = db.update("stan", cv, "id_tow = ? and magazyn = ?", new String[]{String.valueOf(obj.getIdTow()), obj.getMagazyn()});
        if (rows == 0) {
            Log.e("sync", "stan - not exists: " + obj.getIdTow());
            stanInsert(obj);
        }
    }

////////////////////
// upust 
////////////////////

    public void upustDeleteAll() {
        db.execSQL("delete from upust");
    }

    public void upustDelete(long id) {
        // Removes one upust row by _id.
        db.delete("upust", "_id=?", new String[]{Long.toString(id)});
    }

    public void upustInsert(Upust obj) {
        // Thirteen binds; naz_ngk, ngk, naz_szabl, nazwa, bezopu and rodzaj_upu must be non-null.
        insertUpustStmt.bindLong(1, obj.getId());
        insertUpustStmt.bindLong(2, obj.getIdKli());
        insertUpustStmt.bindString(3, obj.getNazNgk());
        insertUpustStmt.bindString(4, obj.getNgk());
        insertUpustStmt.bindString(5, obj.getNazSzabl());
        insertUpustStmt.bindString(6, obj.getNazwa());
        insertUpustStmt.bindDouble(7, obj.getCena());
        insertUpustStmt.bindDouble(8, obj.getUpust());
        insertUpustStmt.bindString(9, obj.getBezopu());
        insertUpustStmt.bindString(10, obj.getRodzajUpu());
        insertUpustStmt.bindDouble(11, obj.getUpustC());
        insertUpustStmt.bindLong(12, obj.getDataPocz());
        insertUpustStmt.bindLong(13, obj.getDataKonc());

        try {
            insertUpustStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "upust - exists: " + obj.getId());
            upustUpdate(obj);
        }
        insertUpustStmt.clearBindings();
    }

    public void upustUpdate(Upust obj) {
        // Twelve non-key columns are rewritten; _id selects the row.
        ContentValues cv = new ContentValues(12);
        cv.put("id_kli", obj.getIdKli());
        cv.put("naz_ngk", obj.getNazNgk());
        cv.put("ngk", obj.getNgk());
        cv.put("naz_szabl", obj.getNazSzabl());
        cv.put("nazwa", obj.getNazwa());
        cv.put("cena", obj.getCena());
        cv.put("upust", obj.getUpust());
        cv.put("bezopu", obj.getBezopu());
        cv.put("rodzaj_upu", obj.getRodzajUpu());
        cv.put("upust_c", obj.getUpustC());
        cv.put("data_pocz", obj.getDataPocz());
        cv.put("data_konc", obj.getDataKonc());
        // Zero matched rows sends the record back to upustInsert.
        int rows = db.update("upust", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "upust - not exists: " + obj.getId());
            upustInsert(obj);
        }
    }

//////////////////// 
// upust_mu 
//////////////////// 
    public void upustMuDeleteAll() {
        db.execSQL("delete from upust_mu");
    }

    public void upustMuDelete(long id) {
        // Removes one upust_mu row by _id.
        db.delete("upust_mu", "_id=?", new String[]{Long.toString(id)});
    }

    public void upustMuInsert(UpustMu obj) {
        // regula and wzorzec must be non-null; typ binds as an integer and proc as a double.
        insertUpustMuStmt.bindLong(1, obj.getId());
        insertUpustMuStmt.bindString(2, obj.getRegula());
        insertUpustMuStmt.bindString(3, obj.getWzorzec());
        insertUpustMuStmt.bindLong(4, obj.getTyp());
        insertUpustMuStmt.bindDouble(5, obj.getProc());

        try {
            insertUpustMuStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "upust_mu - exists: " + obj.getId());
            upustMuUpdate(obj);
        }
        insertUpustMuStmt.clearBindings();
    }

    public void upustMuUpdate(UpustMu obj) {
        // Four non-key columns are rewritten; the 12 passed to ContentValues is only an initial
        // size.
        ContentValues cv = new ContentValues(12);
        cv.put("regula", obj.getRegula());
        cv.put("wzorzec", obj.getWzorzec());
        cv.put("typ", obj.getTyp());
        cv.put("proc", obj.getProc());
        // Zero matched rows sends the record to upustMuInsert.
        int rows = db.update("upust_mu", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "upust_mu - not exists: " + obj.getId());
            upustMuInsert(obj);
        }
    }

////////////////////
// towar
////////////////////

    public void towarInsert(Towar obj) {
        // Forty-one binds in the order of TOWAR_INSERT, starting with the product id as _id. Every
        // string getter below must return a value, because bindString rejects null.
        insertTowarStmt.bindLong(1, obj.getIdTow());
        insertTowarStmt.bindString(2, obj.getTowar());
        insertTowarStmt.bindString(3, obj.getJm());
        insertTowarStmt.bindString(4, obj.getKod());
        insertTowarStmt.bindString(5, obj.getKod2());
        insertTowarStmt.bindString(6, obj.getKod3());
        insertTowarStmt.bindString(7, obj.getGrupa());
        insertTowarStmt.bindDouble(8, obj.getVat());
        insertTowarStmt.bindString(9, obj.getToProduc());
        insertTowarStmt.bindDouble(10, obj.getCenaCentr1());
        insertTowarStmt.bindDouble(11, obj.getCenaCentr2());
        insertTowarStmt.bindDouble(12, obj.getCenaProm());
        insertTowarStmt.bindLong(13, obj.getPromOd());
        insertTowarStmt.bindLong(14, obj.getPromDo());
        insertTowarStmt.bindString(15, obj.getToStatus());
        insertTowarStmt.bindString(16, obj.getPkwiu());
        insertTowarStmt.bindDouble(17, obj.getToCeMax());
        insertTowarStmt.bindDouble(18, obj.getToCeMinc());
        insertTowarStmt.bindDouble(19, obj.getToPapmax());
        insertTowarStmt.bindString(20, obj.getLupupro());
        insertTowarStmt.bindLong(21, obj.getPromKey());

        insertTowarStmt.bindString(22, obj.getKolor());
        insertTowarStmt.bindString(23, obj.getAlkKon());
        insertTowarStmt.bindDouble(24, obj.getCezakwr());

        insertTowarStmt.bindDouble(25, obj.getCenglob());
        insertTowarStmt.bindString(26, obj.getDedyk());
        insertTowarStmt.bindString(27, obj.getKontrce());

        insertTowarStmt.bindDouble(28, obj.getKg());
        insertTowarStmt.bindDouble(29, obj.getLitry());
        insertTowarStmt.bindDouble(30, obj.getCenewid());
        insertTowarStmt.bindDouble(31, obj.getCenaStala());
        insertTowarStmt.bindString(32, obj.getKod4());
        insertTowarStmt.bindString(33, obj.getJmNm());
        insertTowarStmt.bindString(34, obj.getNoTandt());
        insertTowarStmt.bindString(35, obj.getNoUidz());
        insertTowarStmt.bindString(36, obj.getSplitpay());
        insertTowarStmt.bindString(37, obj.getToEurokod());
        insertTowarStmt.bindString(38, obj.getGrupaAd());
        insertTowarStmt.bindString(39, obj.getLink());
        insertTowarStmt.bindString(40, obj.getToEwidSn());
        insertTowarStmt.bindDouble(41, obj.getWKaucja());

        // A clash on _id sends the product to towarUpdate, which writes the same forty columns by
        // name.
        try {
            insertTowarStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "towar - exists: " + obj.getIdTow());
            towarUpdate(obj);
        }
        insertTowarStmt.clearBindings();
    }

    public void towarUpdate(Towar obj) {
        // Puts every insert column except _id, with the same entity-to-column pairs as the insert,
        // so both paths store identical values.
        ContentValues cv = new ContentValues(13);
        cv.put("towar", obj.getTowar());
        cv.put("jm", obj.getJm());
        cv.put("kod", obj.getKod());
        cv.put("kod_2", obj.getKod2());
        cv.put("kod_3", obj.getKod3());
        cv.put("grupa", obj.getGrupa());
        cv.put("vat", obj.getVat());
        cv.put("to_produc", obj.getToProduc());
        cv.put("cena_centr1", obj.getCenaCentr1());
        cv.put("cena_centr2", obj.getCenaCentr2());
        cv.put("cena_prom", obj.getCenaProm());
        cv.put("prom_od", obj.getPromOd());
        cv.put("prom_do", obj.getPromDo());
        cv.put("to_status", obj.getToStatus());
        cv.put("pkwiu", obj.getPkwiu());
        cv.put("to_cemax", obj.getToCeMax());
        cv.put("to_ceminc", obj.getToCeMinc());
        cv.put("to_papmax", obj.getToPapmax());
        cv.put("lupupro", obj.getLupupro());
        cv.put("prom_key", obj.getPromKey());

        cv.put("to_kolor", obj.getKolor());
        cv.put("alk_kon", obj.getAlkKon());
        cv.put("cezakwr", obj.getCezakwr());

        cv.put("cenglob", obj.getCenglob());
        cv.put("dedyk", obj.getDedyk());
        cv.put("to_kontrce", obj.getKontrce());

        cv.put("to_kg", obj.getKg());
        cv.put("to_l", obj.getLitry());
        cv.put("to_cenewid", obj.getCenewid());
        cv.put("cena_stala", obj.getCenaStala());
        cv.put("kod_4", obj.getKod4());
        cv.put("jm_nm", obj.getJmNm());
        cv.put("to_notandt", obj.getNoTandt());
        cv.put("to_nouidz", obj.getNoUidz());
        cv.put("splitpay", obj.getSplitpay());
        cv.put("to_eurokod", obj.getToEurokod());
        cv.put("grupa_ad", obj.getGrupaAd());
        cv.put("link", obj.getLink());
        cv.put("to_ewid_sn", obj.getToEwidSn());
        cv.put("w_kaucja", obj.getWKaucja());

        // Zero matched rows sends the product to towarInsert.
        int rows = db.update("towar", cv, "_id = ?", new String[]{String.valueOf(obj.getIdTow())});
        if (rows == 0) {
            Log.e("sync", "towar - not exists: " + obj.getIdTow());
            towarInsert(obj);
        }
    }

    public void towarDeleteAll() {
        db.execSQL("delete from towar");
    }

    public void towarDelete(long id) {
        // Removes one towar row by _id.
        db.delete("towar", "_id=?", new String[]{Long.toString(id)});
    }

    public void magazInsert(Magaz obj) {
        // Thirty-five binds in the order of MAGAZ_INSERT; the text values up to mag_upu_do must be
        // non-null.
        insertMagazStmt.bindLong(1, obj.getId());
        insertMagazStmt.bindString(2, obj.getMagazyn());
        insertMagazStmt.bindString(3, obj.getNazmag());
        insertMagazStmt.bindLong(4, obj.getNrmag());
        insertMagazStmt.bindString(5, obj.getDoodrazem());
        insertMagazStmt.bindString(6, obj.getMagUpuC());
        insertMagazStmt.bindString(7, obj.getMagUpuO());
        insertMagazStmt.bindString(8, obj.getMagUpuF());
        insertMagazStmt.bindString(9, obj.getMagLFarm());
        insertMagazStmt.bindString(10, obj.getMagLUsl());
        insertMagazStmt.bindString(11, obj.getMagCenF());
        insertMagazStmt.bindString(12, obj.getMagRodzaj());
        insertMagazStmt.bindString(13, obj.getMagMpk());
        insertMagazStmt.bindString(14, obj.getMagDg());
        insertMagazStmt.bindLong(15, obj.getMagTypkat());
        insertMagazStmt.bindDouble(16, obj.getMagProcUpu());
        insertMagazStmt.bindLong(17, obj.getVan());
        insertMagazStmt.bindString(18, obj.getA1());
        insertMagazStmt.bindString(19, obj.getA2());
        insertMagazStmt.bindString(20, obj.getA3());
        insertMagazStmt.bindString(21, obj.getB0());
        insertMagazStmt.bindString(22, obj.getC1());
        insertMagazStmt.bindString(23, obj.getC2());
        insertMagazStmt.bindString(24, obj.getC3());
        insertMagazStmt.bindString(25, obj.getD1());
        insertMagazStmt.bindString(26, obj.getD2());
        insertMagazStmt.bindString(27, obj.getD3());
        insertMagazStmt.bindString(28, obj.getM());
        insertMagazStmt.bindString(29, obj.getMagKlimag());

        insertMagazStmt.bindLong(30, obj.getUkryty());
        insertMagazStmt.bindLong(31, obj.getTowded());
        insertMagazStmt.bindString(32, obj.getUpudo());
        insertMagazStmt.bindDouble(33, obj.getMinlog());
        insertMagazStmt.bindDouble(34, obj.getSort());
        insertMagazStmt.bindDouble(35, obj.getMagIdCen());

        try {
            insertMagazStmt.execute();
        } catch (SQLiteConstraintException e) {
            // A clash is only logged and the stored magaz row is kept; to overwrite it a caller
            // goes through magazUpdate, which falls back to this insert.
            Log.e("sync", "magaz - exists: " + obj.getId());
        }
        insertMagazStmt.clearBindings();
    }

    public void magazUpdate(Magaz obj) {
        // Puts every column except _id, matching the insert bind for bind.
        ContentValues cv = new ContentValues(13);
        cv.put("magazyn", obj.getMagazyn());
        cv.put("nazmag", obj.getNazmag());
        cv.put("nrmag", obj.getNrmag());
        cv.put("doodrazem", obj.getDoodrazem());
        cv.put("mag_upu_c", obj.getMagUpuC());
        cv.put("mag_upu_o", obj.getMagUpuO());
        cv.put("mag_upu_f", obj.getMagUpuF());
        cv.put("mag_lfarm", obj.getMagLFarm());
        cv.put("mag_lusl", obj.getMagLUsl());
        cv.put("mag_cen_f", obj.getMagCenF());
        cv.put("mag_rodzaj", obj.getMagRodzaj());
        cv.put("mag_mpk", obj.getMagMpk());
        cv.put("mag_dg", obj.getMagDg());
        cv.put("mag_typkat", obj.getMagTypkat());
        cv.put("mag_proc_upu", obj.getMagProcUpu());
        cv.put("van", obj.getVan());
        cv.put("a1", obj.getA1());
        cv.put("a2", obj.getA2());
        cv.put("a3", obj.getA3());
        cv.put("b0", obj.getB0());
        cv.put("c1", obj.getC1());
        cv.put("c2", obj.getC2());
        cv.put("c3", obj.getC3());
        cv.put("d1", obj.getD1());
        cv.put("d2", obj.getD2());
        cv.put("d3", obj.getD3());
        cv.put("m", obj.getM());
        cv.put("mag_klimag", obj.getMagKlimag());

        cv.put("ukryty", obj.getUkryty());
        cv.put("mag_towded", obj.getTowded());
        cv.put("mag_upu_do", obj.getUpudo());
        cv.put("mag_minlog", obj.getMinlog());
        cv.put("sort", obj.getSort());
        cv.put("mag_idcen", obj.getMagIdCen());

        // Zero matched rows sends the warehouse to magazInsert.
        int rows = db.update("magaz", cv, "_id = ?", new String[]{String.valueOf(obj.getId())});
        if (rows == 0) {
            Log.e("sync", "magaz - not exists: " + obj.getId());
            magazInsert(obj);
        }
    }

	public void magazDeleteAll() {
		db.execSQL("delete from magaz");
	}

	public void userDeleteAll() {
		db.execSQL("delete from user");
	}

	/**
	 * Keeps the user table to the single row given here: the table is emptied first, then the
	 * seven values bind in order to user_id through mob_cen. If the insert fails, the table stays
	 * empty.
	 */
	public void userInsert(long id, String login, String nazwisko,
			String wydzialy, long swk, long swda, long swkp) {
		// usuwanie wszystkich usr
		this.userDeleteAll();
		insertUserStmt.bindLong(1, id);
		insertUserStmt.bindString(2, login);
		insertUserStmt.bindString(3, nazwisko);
		insertUserStmt.bindString(4, wydzialy);
		insertUserStmt.bindLong(5, swk);
		insertUserStmt.bindLong(6, swda);
		insertUserStmt.bindLong(7, swkp);
		try {
			insertUserStmt.execute();
		} catch (SQLiteConstraintException e) {
			Log.e("sync", "user - exists");
		}
		insertUserStmt.clearBindings();
	}

	public void saveBloczkiKp(KpBloczek k) {
		// Plain insert into bloczki_kp with no conflict handling; bloczkiKpUpdate is the separate
		// path for changing an existing block.
		ContentValues cv = new ContentValues();
		cv.put("_id", k.getId());
		cv.put("nr_blok", k.getNrBlok());
		cv.put("nr_od", k.getNrOd());
		cv.put("nr_do", k.getNrDo());
		cv.put("akt", k.getAkt());

		db.insert("bloczki_kp", null, cv);
	}

	public void saveBloczkiKpAnulowany(KpBloczekAnulowany k) {
		// Stores one cancelled number for a block; the row is built from the entity plus a fixed
		// wyslano.
		ContentValues cv = new ContentValues();
		cv.put("_id", k.getId());
		cv.put("nr_blok", k.getNrBlok());
		cv.put("blok_id", k.getBlokId());
		cv.put("nr_anulowany", k.getNrAnulowany());
		cv.put("przyczyna", k.getPrzyczyna());
		// wyslano is fixed at 1 for every row written here, whatever the entity holds.
		cv.put("wyslano", 1L);

		db.insert("bloczki_kp_anulowane", null, cv);
	}

	public void bloczkiKpUpdate(final KpBloczek k) {

		// Rewrites nr_blok, the range nr_od to nr_do and akt for the block's _id; there is no
		// insert fallback, so an unknown id changes nothing.
		ContentValues cv = new ContentValues();
		cv.put("nr_blok", k.getNrBlok());
		cv.put("nr_od", k.getNrOd());
		cv.put("nr_do", k.getNrDo());
		cv.put("akt", k.getAkt());

		db.update("bloczki_kp", cv, "_id=?",
				new String[] { Long.toString(k.getId()) });
	}

	public void cennikInsert(final Cennik cennik) {
		// Fifty-five binds in the order of CENNIK_INSERT. c_dlakogo and c_cmingl must be non-null,
		// and every other value after id_tow binds as a double.
		insertCennikStmt.bindLong(1, cennik.getId());
		insertCennikStmt.bindLong(2, cennik.getIdTow());
		insertCennikStmt.bindString(3, cennik.getC_dlakogo());
		insertCennikStmt.bindDouble(4, cennik.getCena_podst());
		insertCennikStmt.bindDouble(5, cennik.getCena_min());
		insertCennikStmt.bindDouble(6, cennik.getC_proc_min());
		insertCennikStmt.bindString(7, cennik.getC_cmingl());
		insertCennikStmt.bindDouble(8, cennik.getC01());
		insertCennikStmt.bindDouble(9, cennik.getC02());
		insertCennikStmt.bindDouble(10, cennik.getC03());
		insertCennikStmt.bindDouble(11, cennik.getC04());
		insertCennikStmt.bindDouble(12, cennik.getC05());
		insertCennikStmt.bindDouble(13, cennik.getC06());
		insertCennikStmt.bindDouble(14, cennik.getC07());
		insertCennikStmt.bindDouble(15, cennik.getC08());
		insertCennikStmt.bindDouble(16, cennik.getC09());
		insertCennikStmt.bindDouble(17, cennik.getC10());
		insertCennikStmt.bindDouble(18, cennik.getC11());
		insertCennikStmt.bindDouble(19, cennik.getC12());
		insertCennikStmt.bindDouble(20, cennik.getC13());
		insertCennikStmt.bindDouble(21, cennik.getC14());
		insertCennikStmt.bindDouble(22, cennik.getC15());
		insertCennikStmt.bindDouble(23, cennik.getC16());
		insertCennikStmt.bindDouble(24, cennik.getC17());
		insertCennikStmt.bindDouble(25, cennik.getC18());
		insertCennikStmt.bindDouble(26, cennik.getC19());
		insertCennikStmt.bindDouble(27, cennik.getC20());
		insertCennikStmt.bindDouble(28, cennik.getC21());
		insertCennikStmt.bindDouble(29, cennik.getC22());
		insertCennikStmt.bindDouble(30, cennik.getC23());
		insertCennikStmt.bindDouble(31, cennik.getC24());
		insertCennikStmt.bindDouble(32, cennik.getO01());
		insertCennikStmt.bindDouble(33, cennik.getO02());
		insertCennikStmt.bindDouble(34, cennik.getO03());
		insertCennikStmt.bindDouble(35, cennik.getO04());
		insertCennikStmt.bindDouble(36, cennik.getO05());
		insertCennikStmt.bindDouble(37, cennik.getO06());
		insertCennikStmt.bindDouble(38, cennik.getF01());
		insertCennikStmt.bindDouble(39, cennik.getF02());
		insertCennikStmt.bindDouble(40, cennik.getF03());
		insertCennikStmt.bindDouble(41, cennik.getF04());
		insertCennikStmt.bindDouble(42, cennik.getF05());
		insertCennikStmt.bindDouble(43, cennik.getF06());
		insertCennikStmt.bindDouble(44, cennik.getPo01());
		insertCennikStmt.bindDouble(45, cennik.getPo02());
		insertCennikStmt.bindDouble(46, cennik.getPo03());
		insertCennikStmt.bindDouble(47, cennik.getPo04());
		insertCennikStmt.bindDouble(48, cennik.getPo05());
		insertCennikStmt.bindDouble(49, cennik.getPo06());
		insertCennikStmt.bindDouble(50, cennik.getPf01());
		insertCennikStmt.bindDouble(51, cennik.getPf02());
		insertCennikStmt.bindDouble(52, cennik.getPf03());
		insertCennikStmt.bindDouble(53, cennik.getPf04());
		insertCennikStmt.bindDouble(54, cennik.getPf05());
		insertCennikStmt.bindDouble(55, cennik.getPf06());

		try {
			insertCennikStmt.execute();
		} catch (SQLiteConstraintException e) {
			Log.e("sync", "cennik - exists: " + cennik.getId());
			// A clash on _id sends the price list row to cennikUpdate.
			this.cennikUpdate(cennik);
		}

		insertCennikStmt.clearBindings();
	}

	public void cennikUpdate(final Cennik cennik) {
		// Puts the 54 non-key columns by name; c_cmingl is put before the prices here, which is
		// fine because update values are named, not positional.
		ContentValues values = new ContentValues(54);
		values.put("id_tow", cennik.getIdTow());
		values.put("c_dlakogo", cennik.getC_dlakogo());
		values.put("c_cmingl", cennik.getC_cmingl());
		values.put("cena_podst", cennik.getCena_podst());
		values.put("cena_min", cennik.getCena_min());
		values.put("c_proc_min", cennik.getC_proc_min());
		values.put("c01", cennik.getC01());
		values.put("c02", cennik.getC02());
		values.put("c03", cennik.getC03());
		values.put("c04", cennik.getC04());
		values.put("c05", cennik.getC05());
		values.put("c06", cennik.getC06());
		values.put("c07", cennik.getC07());
		values.put("c08", cennik.getC08());
		values.put("c09", cennik.getC09());
		values.put("c10", cennik.getC10());
		values.put("c11", cennik.getC11());
		values.put("c12", cennik.getC12());
		values.put("c13", cennik.getC13());
		values.put("c14", cennik.getC14());
		values.put("c15", cennik.getC15());
		values.put("c16", cennik.getC16());
		values.put("c17", cennik.getC17());
		values.put("c18", cennik.getC18());
		values.put("c19", cennik.getC19());
		values.put("c20", cennik.getC20());
		values.put("c21", cennik.getC21());
		values.put("c22", cennik.getC22());
		values.put("c23", cennik.getC23());
		values.put("c24", cennik.getC24());
		values.put("o01", cennik.getO01());
		values.put("o02", cennik.getO02());
		values.put("o03", cennik.getO03());
		values.put("o04", cennik.getO04());
		values.put("o05", cennik.getO05());
		values.put("o06", cennik.getO06());
		values.put("f01", cennik.getF01());
		values.put("f02", cennik.getF02());
		values.put("f03", cennik.getF03());
		values.put("f04", cennik.getF04());
		values.put("f05", cennik.getF05());
		values.put("f06", cennik.getF06());
		values.put("po01", cennik.getPo01());
		values.put("po02", cennik.getPo02());
		values.put("po03", cennik.getPo03());
		values.put("po04", cennik.getPo04());
		values.put("po05", cennik.getPo05());
		values.put("po06", cennik.getPo06());
		values.put("pf01", cennik.getPf01());
		values.put("pf02", cennik.getPf02());
		values.put("pf03", cennik.getPf03());
		values.put("pf04", cennik.getPf04());
		values.put("pf05", cennik.getPf05());
		values.put("pf06", cennik.getPf06());
		int rowsAffected = db.update("cennik", values, "_id = ?",
				new String[] { String.valueOf(cennik.getId()) });
		// Zero matched rows sends the row to cennikInsert.
		if (rowsAffected == 0) {
			Log.e("sync", "cennik - not exists: " + cennik.getId());
			this.cennikInsert(cennik);
		}
	}

	public void cennikDeleteAll() {
		db.execSQL("delete from cennik");
	}

	public void cennikDelete(long id) {
		// Removes one cennik row by _id.
		db.delete("cennik", "_id=?", new String[] { Long.toString(id) });
	}

	public void podpowiedzCsInsert(final PodpowiedzCS placzek) {
		// Statement side of the podpowiedzi_cs upsert; poprzednik, nastepnik and komunikat must be
		// non-null.
		insertPodpowiedzCsStmt.bindLong(1, placzek.getId());
		insertPodpowiedzCsStmt.bindString(2, placzek.getPoprzednik());
		insertPodpowiedzCsStmt.bindString(3, placzek.getNastepnik());
		insertPodpowiedzCsStmt.bindString(4, placzek.getKomunikat());

		try {
			insertPodpowiedzCsStmt.execute();
		} catch (SQLiteConstraintException e) {
			Log.e("sync", "podpowiedzi_cs - exists: " + placzek.getId());
			this.podpowiedziCsUpdate(placzek);
		}

		insertPodpowiedzCsStmt.clearBindings();
	}

	public void podpowiedziCsUpdate(final PodpowiedzCS placzek) {
		// Rewrites the three text columns; _id selects the row.
		final ContentValues values = new ContentValues(3);
		values.put("poprzednik", placzek.getPoprzednik());
		values.put("nastepnik", placzek.getNastepnik());
		values.put("komunikat", placzek.getKomunikat());

		final int rowsAffected = db.update("podpowiedzi_cs", values,
					"_id = ?", new String[] { String.valueOf(placzek.getId()) });
		// Zero matched rows sends the hint to podpowiedzCsInsert.
		if (rowsAffected == 0) {
			Log.e("sync", "podpowiedzi_cs - not exists: " + placzek.getId());
			this.podpowiedzCsInsert(placzek);
		}
	}

	public void podpowiedziCsDeleteAll() {
		db.execSQL("delete from podpowiedzi_cs");
	}

	public void podpowiedzCsDelete(long id) {
		// Removes one podpowiedzi_cs row by _id.
		db.delete("podpowiedzi_cs", "_id=?", new String[] { Long.toString(id) });
	}

	/**
	 * Returns the quantity of one product in one magazyn that sits on documents not yet sent.
	 * Example: two unsent documents for the magazyn with 3 and 2.5 of product 10 give 5.5, and
	 * documents already marked wyslane are not counted.
	 */
	public double getKorektaIlosci(String magazyn, long idTow) {
		Cursor cursor = null;
		try {
			// The join ties each position to its document, and wyslane = 0 limits the sum to
			// documents not yet sent.
			cursor = db
					.rawQuery(
							"select sum(dp.ilosc) from dokumenty d, dokumenty_pozycje dp "
									+ "where d._id = dp.dok_id and d.magazyn = ? and dp.id_tow = ? and d.wyslane = 0",
							new String[] { magazyn, String.valueOf(idTow) });
			// An aggregate sum yields one row even when nothing matches (the sum is then SQL
			// NULL), so the loop returns on its first row; the trailing return 0 covers a cursor
			// with no rows.
			while (cursor.moveToNext()) {
				return cursor.getDouble(0);
			}
		} finally {
			cursor.close();
		}
		return 0;
	}

	/**
	 * Hands each of the 42 compiled statements to rel and nulls its field, then calls
	 * super.release. The statement-based inserts need those fields, so release must come after the
	 * last insert on this helper.
	 */
	@Override
	public void release() {

		rel(insertPodpowiedzCsStmt);
		this.insertPodpowiedzCsStmt = null;
		rel(insertKlientStmt);
		this.insertKlientStmt = null;
		rel(insertKlientPnStmt);
		this.insertKlientPnStmt = null;
		rel(insertTowarJmStmt);
		this.insertTowarJmStmt = null;
		rel(insertKlimagStmt);
		this.insertKlimagStmt = null;
		rel(insertUpustStmt);
		this.insertUpustStmt = null;
		rel(insertMagazStmt);
		this.insertMagazStmt = null;
		rel(insertTowarStmt);
		this.insertTowarStmt = null;
		rel(insertCennikStmt);
		this.insertCennikStmt = null;
		rel(insertFakturanStmt);
		this.insertFakturanStmt = null;
		rel(insertStanStmt);
		this.insertStanStmt = null;
		rel(insertParametryStmt);
		this.insertParametryStmt = null;
		rel(insertTowtabStmt);
		this.insertTowtabStmt = null;
		rel(insertKlientoStmt);
		this.insertKlientoStmt = null;
		rel(insertUserStmt);
		this.insertUserStmt = null;
		rel(insertPlanyGrupyStmt);
		this.insertPlanyGrupyStmt = null;
		rel(insertPlanyListaStmt);
		this.insertPlanyListaStmt = null;
		rel(insertPlanyDzienneStmt);
		this.insertPlanyDzienneStmt = null;
		rel(insertSurveyStmt);
		this.insertSurveyStmt = null;
		rel(insertSurveyQStmt);
		this.insertSurveyQStmt = null;
		rel(insertSurveyAStmt);
		this.insertSurveyAStmt = null;
		rel(insertSurveyRStmt);
		this.insertSurveyRStmt = null;
		rel(insertListingStmt);
		this.insertListingStmt = null;
		rel(insertListingTowStmt);
		this.insertListingTowStmt = null;
		rel(insertKomunikatStmt);
		this.insertKomunikatStmt = null;
		rel(insertKlientUpuStmt);
		this.insertKlientUpuStmt = null;
		rel(insertLodowkiStmt);
		this.insertLodowkiStmt = null;
		rel(insertKlientMsgStmt);
		this.insertKlientMsgStmt = null;
		rel(insertKlientKonStmt);
		this.insertKlientKonStmt = null;
		rel(insertKlientTermStmt);
		this.insertKlientTermStmt = null;
		rel(insertTowarEwidStmt);
		this.insertTowarEwidStmt = null;
		rel(insertTowarAkcjaStmt);
		this.insertTowarAkcjaStmt = null;
		rel(insertTowarDedykStmt);
		this.insertTowarDedykStmt = null;
		rel(insertUpustMuStmt);
		this.insertUpustMuStmt = null;
		rel(insertKlientCenaMinStmt);
		this.insertKlientCenaMinStmt = null;
		rel(insertWizytaStmt);
		this.insertWizytaStmt = null;
		rel(insertTrasaStmt);
		this.insertTrasaStmt = null;
		rel(insertTrasaPunktStmt);
		this.insertTrasaPunktStmt = null;
		rel(insertTrasaCzynnosciStmt);
		this.insertTrasaCzynnosciStmt = null;
		rel(insertMckkStmt);
		this.insertMckkStmt = null;
		rel(insertMckzStmt);
		this.insertMckzStmt = null;
		rel(insertSlownikStmt);
		this.insertSlownikStmt = null;
		super.release();
	}

	public void prPromoDelete(long id) {
		// Removes one pr_promo row by _id; the related pr tables have their own deletes.
		db.delete("pr_promo", "_id = ?", new String[] { Long.toString(id) });
	}

	public void prTowDelete(long id) {
		db.delete("pr_tow", "_id = ?", new String[] { Long.toString(id) });
	}

	public void prKliDelete(long id) {
		db.delete("pr_kli", "_id = ?", new String[] { Long.toString(id) });
	}

	public void prNasDelete(long id) {
		db.delete("pr_nas", "_id = ?", new String[] { Long.toString(id) });
	}

	public void prWwDelete(long id) {
		db.delete("pr_ww", "_id = ?", new String[] { Long.toString(id) });
	}

	public void savePrPromo(PrPromo o) {
		// Insert side of the pr_promo pair. A -1 id is only logged here, so the upsert runs to
		// completion only when it enters through updatePrPromo.
		ContentValues cv = new ContentValues(9);
		cv.put("_id", o.getId());
		cv.put("tytul", o.getTytul());
		cv.put("opis", o.getOpis());
		cv.put("dod", o.getDataod());
		cv.put("ddo", o.getDatado());
		// Enums are stored by ordinal, so reordering or inserting constants in those enum types
		// changes how every stored row reads back.
		cv.put("typ", o.getTyp().ordinal());
		cv.put("jm", o.getJm().ordinal());
		cv.put("ilosc", o.getIlosc());
		cv.put("ilosc2", o.getIlosc2());
		cv.put("rodz", o.getRodz());
		long result = db.insert("pr_promo", null, cv);
		if (result == -1) {
			Log.e("sync", "pr_promo - exists: " + o.getId());
		}
	}

	public void savePrTow(PrPopTow o) {
		// Builds nine values, with getTow's ordinal in typ and getJm's ordinal in jm; a -1 id is
		// only logged.
		ContentValues cv = new ContentValues(4);
		cv.put("_id", o.getId());
		cv.put("promo_id", o.getPromoId());
		cv.put("typ", o.getTow().ordinal());
		cv.put("wartosc", o.getWartosc());
		cv.put("jm", o.getJm().ordinal());
		cv.put("ilosc", o.getIlosc());
		cv.put("ilosc2", o.getIlosc2());
		cv.put("grp", o.getGrp());
		cv.put("mlt", o.getMlt());
		long result = db.insert("pr_tow", null, cv);
		if (result == -1) {
			Log.e("sync", "pr_tow - exists: " + o.getId());
		}
	}

	public void savePrKli(PrPopKli o) {
		// Stores getKli's ordinal in typ alongside promo_id and wartosc; a -1 id is only logged.
		ContentValues cv = new ContentValues(4);
		cv.put("_id", o.getId());
		cv.put("promo_id", o.getPromoId());
		cv.put("typ", o.getKli().ordinal());
		cv.put("wartosc", o.getWartosc());
		long result = db.insert("pr_kli", null, cv);
		if (result == -1) {
			Log.e("sync", "pr_kli - exists: " + o.getId());
		}
	}

	public void savePrNas(PrNas nas) {
		// Of the pr save methods, this is the one whose -1 id falls through to its update method.
		final ContentValues values = new ContentValues(7);
		values.put("_id", nas.getId());
		values.put("promo_id", nas.getPromoId());
		values.put("typ", nas.getTyp().ordinal());
		values.put("wartosc", nas.getWartosc());
		values.put("liczba", nas.getLiczba());
		values.put("liczba2", nas.getLiczba2());
		values.put("liczba3", nas.getLiczba3());
		// A -1 id sends the record to updatePrNas, and that method sends an unmatched id back
		// here.
		final long result = db.insert("pr_nas", null, values);
		if (result == -1) {
			Log.e("sync", "pr_nas - exists: " + nas.getId());
			updatePrNas(nas);
		}
	}

	public void savePrWw(long id, long promoId, long promoWwId) {
		// Plain insert of a promotion link row, with no check of the result.
		ContentValues cv = new ContentValues(3);
		cv.put("_id", id);
		cv.put("promo_id", promoId);
		cv.put("promo_ww_id", promoWwId);
		db.insert("pr_ww", null, cv);
	}

	public void saveAdZbMoIds(long zbId, long moId) {
		// Plain insert of one zb_id and id_mio pair into ad_zbmo_ids.
		ContentValues cv = new ContentValues(3);
		cv.put("zb_id", zbId);
		cv.put("id_mio", moId);
		db.insert("ad_zbmo_ids", null, cv);
	}

	public void deleteAdZbMoIds(long zbId, long moId) {
		// Deletes the ad_zbmo_ids row for this pair.
		db.delete("ad_zbmo_ids", "zb_id=? and id_mio=?",
				new String[] { Long.toString(zbId), Long.toString(moId) });
	}

	public void updatePrPromo(PrPromo promo) {
		// ContentValues to be used with db.update
		ContentValues newValues = new ContentValues(8);
		// Rewrites nine columns, enums again as ordinals; _id selects the row.
		newValues.put("tytul", promo.getTytul());
		newValues.put("opis", promo.getOpis());
		newValues.put("dod", promo.getDataod());
		newValues.put("ddo", promo.getDatado());
		newValues.put("typ", promo.getTyp().ordinal());
		newValues.put("jm", promo.getJm().ordinal());
		newValues.put("ilosc", promo.getIlosc());
		newValues.put("ilosc2", promo.getIlosc2());
		newValues.put("rodz", promo.getRodz());

		int updated = db.update("pr_promo", newValues, "_id=?",
				new String[] { Long.toString(promo.getId()) });

		// Zero matched rows sends the promotion to savePrPromo, which is how this pair ends up
		// inserting a missing row.
		if (updated == 0) {
			Log.e("sync", "pr_promo - not exists: " + promo.getId());
			savePrPromo(promo);
		}
	}

	public void updatePrTow(PrPopTow tow) {
		// Rewrites eight columns, promo_id included; enums are stored as ordinals.
		ContentValues newValues = new ContentValues(3);
		newValues.put("promo_id", tow.getPromoId());
		newValues.put("typ", tow.getTow().ordinal());
		newValues.put("wartosc", tow.getWartosc());
		newValues.put("jm", tow.getJm().ordinal());
		newValues.put("ilosc", tow.getIlosc());
		newValues.put("ilosc2", tow.getIlosc2());
		newValues.put("grp", tow.getGrp());
		newValues.put("mlt", tow.getMlt());

		int updated = db.update("pr_tow", newValues, "_id=?",
				new String[] { Long.toString(tow.getId()) });

		// Zero matched rows sends the record to savePrTow.
		if (updated == 0) {
			Log.e("sync", "pr_tow - not exists: " + tow.getId());
			savePrTow(tow);
		}
	}

	public void updatePrKli(PrPopKli kli) {
		// Rewrites promo_id, typ as an ordinal, and wartosc.
		ContentValues newValues = new ContentValues(3);
		newValues.put("promo_id", kli.getPromoId());
		newValues.put("typ", kli.getKli().ordinal());
		newValues.put("wartosc", kli.getWartosc());

		int updated = db.update("pr_kli", newValues, "_id=?",
				new String[] { Long.toString(kli.getId()) });

		// Zero matched rows sends the record to savePrKli.
		if (updated == 0) {
			Log.e("sync", "pr_kli - not exists: " + kli.getId());
			savePrKli(kli);
		}
	}

	public void updatePrNas(PrNas nas) {
		// Rewrites six columns; typ is stored as the enum ordinal, as in savePrNas.
		ContentValues newValues = new ContentValues(5);
		newValues.put("promo_id", nas.getPromoId());
		newValues.put("typ", nas.getTyp().ordinal());
		newValues.put("wartosc", nas.getWartosc());
		newValues.put("liczba", nas.getLiczba());
		newValues.put("liczba2", nas.getLiczba2());
		newValues.put("liczba3", nas.getLiczba3());

		int updated = db.update("pr_nas", newValues, "_id=?",
				new String[] { Long.toString(nas.getId()) });

		if (updated == 0) {
			Log.e("sync", "pr_nas - not exists: " + nas.getId());
			savePrNas(nas);
		}
	}

	public void pdKomUpdate(PdKom kom) {
		// Update-first half of the pd_kom pair; four columns are rewritten by _id.
		ContentValues values = new ContentValues(3);
		values.put("id_kli", kom.getIdKli());
		values.put("id_mio", kom.getIdMio());
		values.put("lp", kom.getLp());
		values.put("komunikat", kom.getKomunikat());
		int affected = db.update("pd_kom", values, "_id = ?",
				new String[] { String.valueOf(kom.getId()) });
		if (affected == 0) {
			Log.e("sync", "pd_kom - not exists: " + kom.getId());
			pdKomInsert(kom);
		}
	}

	public void pdKomInsert(PdKom kom) {
		// Insert side with _id included; a -1 id sends the record to pdKomUpdate.
		ContentValues values = new ContentValues(3);
		values.put("_id", kom.getId());
		values.put("id_kli", kom.getIdKli());
		values.put("id_mio", kom.getIdMio());
		values.put("lp", kom.getLp());
		values.put("komunikat", kom.getKomunikat());

		long insertId = db.insert("pd_kom", null, values);
		if (insertId == -1) {
			Log.e("sync", "pd_kom - exists: " + kom.getId());
			pdKomUpdate(kom);
		}
	}

	public void pdKomDelete(long id) {
		// Removes one pd_kom row by _id.
		db.delete("pd_kom", "_id = ?",
				new String[] { String.valueOf(id) });
	}

	public void adDeleteAll() {
		// Clears ad_zbmo_ids and ad_details before ad, so the three ad tables are emptied
		// together.
		db.delete("ad_zbmo_ids", null, null);
		db.delete("ad_details", null, null);
		db.delete("ad", null, null);
	}

	public void adDelete(long id) {
		// Removes one ad row by _id; its details are deleted through adDetailsDelete.
		db.delete("ad", "_id = ?", new String[] { Long.toString(id) });
	}

	public void adDetailsDelete(long id) {
		// Removes one ad_details row by _id.
		db.delete("ad_details", "_id = ?",
				new String[] { Long.toString(id) });
	}

	public void updateAd(Ad ad) {
		// Rewrites nine columns of the ad row, zb_typ and zb_id included.
		ContentValues values = new ContentValues(5);
		values.put("nazwa", ad.getNazwa());
		values.put("target", ad.getTarget());
		values.put("realizacja", ad.getRealizacja());
		values.put("estymacja", ad.getEstymacja());
		values.put("kolor", ad.getKolor());
		values.put("detail_col", ad.getDetailCol());
		values.put("warunek", ad.getWarunek());
		values.put("zb_typ", ad.getZbTyp());
		values.put("zb_id", ad.getZbId());

		int affected = db.update("ad", values, "_id=?",
				new String[] { Long.toString(ad.getId()) });
		// Zero matched rows sends the ad to saveAd.
		if (affected == 0) {
			Log.e("sync", "ad - not exists: " + ad.getId());
			saveAd(ad);
		}
	}

	public void saveAd(Ad ad) {
		// Insert side of the ad pair with _id included; a -1 id sends the ad to updateAd.
		ContentValues values = new ContentValues(6);
		values.put("_id", ad.getId());
		values.put("nazwa", ad.getNazwa());
		values.put("target", ad.getTarget());
		values.put("realizacja", ad.getRealizacja());
		values.put("estymacja", ad.getEstymacja());
		values.put("kolor", ad.getKolor());
		values.put("detail_col", ad.getDetailCol());
		values.put("warunek", ad.getWarunek());
		values.put("zb_typ", ad.getZbTyp());
		values.put("zb_id", ad.getZbId());

		long insertId = db.insert("ad", null, values);
		if (insertId == -1) {
			Log.e("sync", "ad - exists: " + ad.getId());
			updateAd(ad);
		}
	}

	public void updateAdDetails(AdDetails details) {
		// Rewrites twelve columns, ad_id included, so a details row can move to another ad.
		ContentValues values = new ContentValues(10);
		values.put("ad_id", details.getAdId());
		values.put("id_ph", details.getIdPh());
		values.put("nazwisko", details.getNazwisko());
		values.put("ulica", details.getUlica());
		values.put("nip", details.getNip());
		values.put("nazwa_pelna", details.getPelnaNazwa());
		values.put("miasto", details.getMiasto());
		values.put("kod", details.getKod());
		values.put("mio", details.getMio());
		values.put("suma", details.getSuma());
		values.put("id_mio", details.getIdMio());
		values.put("detail_col", details.getDetailCol());

		int affected = db.update("ad_details", values, "_id=?",
				new String[] { Long.toString(details.getId()) });
		if (affected == 0) {
			Log.e("sync", "ad_details - not exists: " + details.getId());
			saveAdDetails(details);
		}
	}

	public void saveAdDetails(AdDetails details) {
		// Insert side of the ad_details pair; a -1 id sends the record to updateAdDetails.
		ContentValues values = new ContentValues(11);
		values.put("_id", details.getId());
		values.put("ad_id", details.getAdId());
		values.put("id_ph", details.getIdPh());
		values.put("nazwisko", details.getNazwisko());
		values.put("ulica", details.getUlica());
		values.put("nip", details.getNip());
		values.put("nazwa_pelna", details.getPelnaNazwa());
		values.put("miasto", details.getMiasto());
		values.put("kod", details.getKod());
		values.put("mio", details.getMio());
		values.put("suma", details.getSuma());
		values.put("id_mio", details.getIdMio());
		values.put("detail_col", details.getDetailCol());

		long insertId = db.insert("ad_details", null, values);
		if (insertId == -1) {
			Log.e("sync", "ad_details - exists: " + details.getId());
			updateAdDetails(details);
		}
	}

	public void saveBlokKliTow(BlokKliTow tow) {
		// Insert side of the blok_kli_tow pair; a -1 id sends the record to updateBlokKliTow.
		ContentValues values = new ContentValues(3);
		values.put("_id", tow.getId());
		values.put("id_tow", tow.getIdTow());
		values.put("id_kli", tow.getIdKli());

		long insertId = db.insert("blok_kli_tow", null, values);
		if (insertId == -1) {
			Log.e("sync", "blok_kli_tow - exists: " + tow.getId());
			updateBlokKliTow(tow);
		}
	}

	public void updateBlokKliTow(BlokKliTow tow) {
		// Rewrites id_tow and id_kli for an existing _id; zero matched rows goes back to
		// saveBlokKliTow.
		ContentValues values = new ContentValues(2);
		values.put("id_tow", tow.getIdTow());
		values.put("id_kli", tow.getIdKli());

		int affected = db.update("blok_kli_tow", values, "_id=?",
				new String[] { Long.toString(tow.getId()) });

		if (affected == 0) {
			Log.e("sync", "blok_kli_tow - not exists: " + tow.getId());
			saveBlokKliTow(tow);
		}
	}

	public void blokKliTowDelete(long id) {
		// Removes one blok_kli_tow row by _id.
		db.delete("blok_kli_tow", "_id = ?",
				new String[] { Long.toString(id) });
	}

	public void blokKliTowDeleteAll() {
		db.delete("blok_kli_tow", null, null);
	}

	public void kontrolaMarzyDelete(long id) {
		// Removes one kontrola_marzy row by _id; its client links in kontrola_marzy_kli are
		// deleted separately.
		db.delete("kontrola_marzy", "_id = ?",
				new String[] { Long.toString(id) });
	}

	public void saveKontrolaMarzy(MarzaNaGrupachTow mgt) {
		// Insert side of the kontrola_marzy pair; a -1 id sends the record to updateKontrolaMarzy.
		ContentValues values = new ContentValues(5);
		values.put("_id", mgt.getId());
		values.put("nazwa", mgt.getNazwa());
		values.put("grupy", mgt.getGrupy());
		values.put("min_marza", mgt.getMinMarza());
		values.put("cena", mgt.getCena());

		long insertId = db.insert("kontrola_marzy", null, values);
		if (insertId == -1) {
			Log.e("sync", "kontrola_marzy - exists: " + mgt.getId());
			updateKontrolaMarzy(mgt);
		}
	}

	public void updateKontrolaMarzy(MarzaNaGrupachTow mgt) {
		// Rewrites nazwa, grupy, min_marza and cena; zero matched rows goes back to
		// saveKontrolaMarzy.
		ContentValues values = new ContentValues(4);
		values.put("nazwa", mgt.getNazwa());
		values.put("grupy", mgt.getGrupy());
		values.put("min_marza", mgt.getMinMarza());
		values.put("cena", mgt.getCena());

		int affected = db.update("kontrola_marzy", values, "_id=?",
				new String[] { Long.toString(mgt.getId()) });

		if (affected == 0) {
			Log.e("sync", "kontrola_marzy - not exists: " + mgt.getId());
			saveKontrolaMarzy(mgt);
		}
	}

	public void saveKontrolaMarzyKli(long id, long idKli) {
		// Stores one link between a margin rule id and a client; a -1 id is only logged, with no
		// update.
		ContentValues values = new ContentValues(2);
		values.put("_id", id);
		values.put("id_kli", idKli);
		long insertId = db.insert("kontrola_marzy_kli", null, values);
		if (insertId == -1) {
			Log.e("sync", "kontrola_marzy_kli - exists: " + id + "/" + idKli);
		}
	}

	public void blokKontrolaMarzyKliDelete(long id, long idKli) {
		// Deletes the single link for this rule and client pair.
		db.delete("kontrola_marzy_kli", "_id = ? and id_kli = ?",
				new String[] { Long.toString(id), Long.toString(idKli) });
	}

	public void kontrolaMarzyDeleteAll() {
		// Clears kontrola_marzy and kontrola_marzy_kli in one call.
		db.delete("kontrola_marzy", null, null);
		db.delete("kontrola_marzy_kli", null, null);
	}

	public void slownikInsert(Slownik slownik) {
		// Statement side of the slownik upsert keyed on slownik and kod; slownik, kod and opis
		// must be non-null.
		insertSlownikStmt.bindString(1, slownik.getSlownik());
		insertSlownikStmt.bindString(2, slownik.getKod());
		insertSlownikStmt.bindString(3, slownik.getOpis());
		insertSlownikStmt.bindLong(4, slownik.getLp());
		try {
			insertSlownikStmt.execute();
		} catch (SQLiteConstraintException e) {
			Log.e("sync", "slownik - exists: [" + slownik.getSlownik() + ","
					+ slownik.getKod() + "]");
			slownikUpdate(slownik);
		}
		insertSlownikStmt.clearBindings();
	}

	public void slownikUpdate(Slownik slownik) {
		// slownik and kod are put among the values as well as used in the where clause; they equal
		// the match, so only opis and lp really change.
		ContentValues values = new ContentValues(9);
		values.put("slownik", slownik.getSlownik());
		values.put("kod", slownik.getKod());
		values.put("opis", slownik.getOpis());
		values.put("lp", slownik.getLp());

		int affected = db.update("slownik", values, "slownik = ? AND kod = ?",
				new String[] { slownik.getSlownik(), slownik.getKod() });
		// Zero matched rows for the pair sends the entry to slownikInsert.
		if (affected == 0) {
			Log.e("sync", "slownik - not exists: [" + slownik.getSlownik()
					+ "," + slownik.getKod() + "]");
			slownikInsert(slownik);
		}
	}

	public void insertExtOrderNag(Attributes attrs) {
		// Builds one extorder header straight from the SAX attributes of an element. Numeric
		// attributes are parsed with Long.parseLong or Double.parseDouble, which throw when an
		// attribute is absent or not numeric, so such an element writes nothing. Text attributes
		// go in as given.
		ContentValues values = new ContentValues(22);
		// order_id becomes the header's _id; insertExtOrderPoz stores the same attribute as
		// zam_id, which ties positions to this header.
		values.put("_id", Long.parseLong(attrs.getValue("order_id")));
		values.put("data", Long.parseLong(attrs.getValue("data")));
		values.put("dats", Long.parseLong(attrs.getValue("dats")));
		values.put("pozycji", Long.parseLong(attrs.getValue("pozycji")));
		values.put("id_kli", Long.parseLong(attrs.getValue("id_kli")));
		values.put("id_mio", Long.parseLong(attrs.getValue("id_mio")));
		values.put("upust", Double.parseDouble(attrs.getValue("upust")));
		values.put("termin", Long.parseLong(attrs.getValue("termin")));
		values.put("wart_zl", Double.parseDouble(attrs.getValue("wart_zl")));
		values.put("wart_vat", Double.parseDouble(attrs.getValue("wart_vat")));
		values.put("uwaga", attrs.getValue("uwaga"));
		values.put("czas", Long.parseLong(attrs.getValue("czas")));
		values.put("spos_zapl", attrs.getValue("spos_zapl"));
		values.put("magazyn", attrs.getValue("magazyn"));
		values.put("dok", attrs.getValue("dok"));
		// Attribute and column names differ here: procent_d fills procentd, klient_label fills
		// label_kli and mio_label fills label_mio.
		values.put("procentd", Double.parseDouble(attrs.getValue("procent_d")));
		values.put("label_kli", attrs.getValue("klient_label"));
		values.put("label_mio", attrs.getValue("mio_label"));
		values.put("wuzet", attrs.getValue("wuzet"));
		values.put("ref_ext", attrs.getValue("ref_ext"));
		values.put("zam_zrod", attrs.getValue("zam_zrod"));
		// The insert's result is not checked and there is no update path, so a header whose _id
		// already exists is not rewritten.
		db.insert("extorder", "", values);
	}

	public void insertExtOrderPoz(Attributes attrs) {
		ContentValues values = new ContentValues(22);
		// order_item_id becomes the position's own _id; the same parse rules as for the header
		// apply to every numeric attribute.
		values.put("_id", Long.parseLong(attrs.getValue("order_item_id")));
		// zam_id takes the header's order_id, the column extOrdersDeleteKli joins on to find a
		// client's positions.
		values.put("zam_id", Long.parseLong(attrs.getValue("order_id")));
		values.put("id_tow", Long.parseLong(attrs.getValue("id_tow")));
		values.put("nazwa_towaru", attrs.getValue("nazwa_towaru"));
		values.put("kod", attrs.getValue("kod"));
		values.put("kod2", attrs.getValue("kod2"));
		values.put("kod3", attrs.getValue("kod3"));
		values.put("kod4", attrs.getValue("kod4"));
		values.put("grupa", attrs.getValue("grupa"));
		values.put("jm", attrs.getValue("jm"));
		values.put("uwaga", attrs.getValue("uwaga"));
		values.put("cena", Double.parseDouble(attrs.getValue("cena")));
		values.put("vat", Double.parseDouble(attrs.getValue("vat")));
		values.put("upust", Double.parseDouble(attrs.getValue("upust")));
		values.put("ilosc", Double.parseDouble(attrs.getValue("ilosc")));
		values.put("wartosc", Double.parseDouble(attrs.getValue("wartosc")));
		values.put("wartosc_vat",
				Double.parseDouble(attrs.getValue("wartosc_vat")));
		values.put("cezakwr", Double.parseDouble(attrs.getValue("cezakwr")));
		// upustb is fixed at 0.0 for every position and is not read from the attributes.
		values.put("upustb", 0.0);
		values.put("prom_key", Long.parseLong(attrs.getValue("prom_key")));
		db.insert("extorder_pozycje", "", values);
	}

	public void extOrdersDeleteAll() {
		// Positions are cleared before headers, so neither table keeps rows from the previous
		// load.
		db.delete("extorder_pozycje", null, null);
		db.delete("extorder", null, null);
	}

	public void extOrdersDeleteKli(long id) {
		// positions of the client's orders go first, then the order headers
		db.execSQL("delete from extorder_pozycje where _id"
				+ " IN  (select extorder_pozycje._id"
				+ " from extorder_pozycje JOIN extorder ON"
				+ " extorder_pozycje.zam_id="
				+ "extorder._id and extorder."
				+ "id_kli=" + id + ")");
		// Headers go only after the positions, because the subquery above finds positions through
		// extorder.id_kli; removing the headers first would leave those positions unmatched.
		// Example: for client 12 with orders 5 and 6, the positions of 5 and 6 go first, then both
		// headers.
		db.delete("extorder", "id_kli=?", new String[] { id + "" });
	}

	public void lodowkiDeleteAll() {
		db.execSQL("delete from lodowki");
	}

	public void lodowkiDelete(long id) {
		// Removes one lodowki row by _id.
		db.delete("lodowki", "_id=?", new String[] { Long.toString(id) });
	}

	public void lodowkiInsert(Lodowki lodowki) {
		// Statement side of the lodowki upsert; typ, nrser, the date text and wlasciciel must be
		// non-null.
		insertLodowkiStmt.bindLong(1, lodowki.getId());
		insertLodowkiStmt.bindLong(2, lodowki.getIdKli());
		insertLodowkiStmt.bindString(3, lodowki.getTyp());
		insertLodowkiStmt.bindString(4, lodowki.getNrser());
		insertLodowkiStmt.bindString(5, lodowki.getData());
		insertLodowkiStmt.bindString(6, lodowki.getWlasciciel());
		try {
			insertLodowkiStmt.execute();
		} catch (SQLiteConstraintException e) {
			Log.e("sync", "lodowki - exists: " + lodowki.getId());
			lodowkiUpdate(lodowki);
		}
		insertLodowkiStmt.clearBindings();
	}

	public void lodowkiUpdate(Lodowki lodowki) {
		// Rewrites id_kli, typ, nrser, dataw and wlasciciel; _id selects the row.
		ContentValues values = new ContentValues(4);
		values.put("id_kli", lodowki.getIdKli());
		values.put("typ", lodowki.getTyp());
		values.put("nrser", lodowki.getNrser());
		values.put("dataw", lodowki.getData());
		values.put("wlasciciel", lodowki.getWlasciciel());

		int affected = db.update("lodowki", values, "_id = ?",
				new String[] { String.valueOf(lodowki.getId()) });
		// Zero matched rows sends the record to lodowkiInsert, completing the upsert from this
		// side.
		if (affected == 0) {
			Log.e("sync", "lodowki - not exists: " + lodowki.getId());
			lodowkiInsert(lodowki);
		}
	}
}
