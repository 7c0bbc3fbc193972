package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import pl.veltanex.mobile.db.entities.Listing;
import pl.veltanex.mobile.db.entities.Message;
import pl.veltanex.mobile.db.entities.SurveyA;
import pl.veltanex.mobile.db.entities.SurveyQ;
import pl.veltanex.mobile.db.entities.SurveyR;

/**
 * Sync-side writer. Each table filled by sync gets one insert statement, compiled once and reused
 * for every row, so bulk loads do not re-parse the SQL per record.
 */
public class SyncDatabaseHelper extends DokDatabaseHelper {

    private SQLiteStatement insertLodowkiStmt;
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

    public SyncDatabaseHelper(Context context, boolean update) {
        super(context, update, true);
        // Statements are compiled only when update is true. Otherwise every statement field stays
        // null and any insert method fails with a NullPointerException. Delete and update methods
        // go through db directly and work in both modes.
        if (update) {
            insertLodowkiStmt = db.compileStatement("insert into lodowki(_id, id_kli, typ, nrser, dataw, wlasciciel) values (?,?,?,?,?,?)");
            insertPodpowiedzCsStmt = db.compileStatement("insert into podpowiedzi_cs(_id, poprzednik, nastepnik, komunikat) values (?,?,?,?)");
            // The column list and the placeholder count must stay equal. Adding a column means one
            // more "?" here and one more bind, at the same position, wherever this statement is
            // filled.
            insertKlientStmt = db.compileStatement("insert into klient(_id, nazwisko, pelna_nazwa, ulica, pna, miasto, nip, gr_rab, telefon, symbol_o, wz, spos_zap, termin, saldo_od, cena_p, upu_p, cena_g, upu_g, cena_t, upu_t0, upu_t1, upu_t2, upu_t3, ter_t1, ter_t2, ter_t3, blokada, blokadat, blokadad, cena_f, towtab, centab, bezprom, cena_spec_2, cena_spec_3, cena_spec_4, akcja_5, bezspec, baza_d4g, odblomin, lokalizacja, k_bank_k, k_limit, k_limit_ch, k_limit_dt, k_upu_topr, k_dat_topr, k_new_msg, neg_cmi, neg_mn, neg_nowy, k_bproprod, k_bproprod_w, k_noweban, k_mobbezfa, k_akcja_na, k_akcja_nr, k_cenglob, k_siec, kolor, k_grupa3, cdpmp, k_bminlog, k_wartpote, k_narz_pro, k_u1, k_u2, k_u3, k_u4, k_u5, cena_spec_6, k_bez_cest, k_bezterm, k_noweopa, k_limit_oddt, eoid, k_rodo_wyd, k_got2prz, k_aml, k_towmix, k_idsap, k_blomingr, k_blominpr) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertKlientMsgStmt = db.compileStatement("insert into klient_msg(_id, id_kli, nadawca, tresc, czas, wyslano) values (?,?,?,?,?,?)");
            // wyslano is fixed at 1 in the SQL, so rows stored through this statement are always
            // marked that way, and it takes only five parameters.
            insertKlientUpuStmt = db.compileStatement("insert into klient_upu(id_kli, id_tow, cena, dataod, datado, wyslano) values (?,?,?,?,?,1)");
            insertKlientPnStmt = db.compileStatement("insert into klient_pn(id_kli, dataod, datado, procent_splaty) values (?,?,?,?)");
            insertKlientKonStmt = db.compileStatement("insert into klient_kon(id_kli, id_mio, k_a_nr, k_a_ter, k_a_opl, k_b_nr, k_b_ter, k_b_opl, k_c_nr, k_c_ter, k_c_opl) values (?,?,?,?,?,?,?,?,?,?,?)");
            insertKlientTermStmt = db.compileStatement("insert into klient_term(id, id_kli, termin, opis, grupy, mod) values (?,?,?,?,?,?)");
            insertTowarJmStmt = db.compileStatement("insert into towar_jm(_id, id_tow, jm, opa, kk, sort_order) values (?,?,?,?,?,?)");
            insertTowarEwidStmt = db.compileStatement("insert into towar_ewid(_id, id_tow, magazyn, e1, e2, e3, c1, c2, c3, kolor, ilosc, ktw_cebaz, ktw_wyprz, ktw_min) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertTowarAkcjaStmt = db.compileStatement("insert into towar_akcja(_id, id_tow, id_akcja, data_od, data_do, procent) values (?,?,?,?,?,?)");
            insertTowarDedykStmt = db.compileStatement("insert into towar_dedyk(_id, id_tow, id_kli) values (?,?,?)");
            insertKlimagStmt = db.compileStatement("insert into klimag(id_kli, magazyn, gr_rab, cena_p, upu_p, cena_g, upu_g, cena_t, upu_t0, upu_t1, upu_t2, upu_t3, ter_t1, ter_t2, ter_t3, cena_f, akwi1, akwi2, kolor, km_upupapdo) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertUpustStmt = db.compileStatement("insert into upust(_id, id_kli, naz_ngk, ngk, naz_szabl, nazwa, cena, upust, bezopu, rodzaj_upu, upust_c, data_pocz, data_konc) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertUpustMuStmt = db.compileStatement("insert into upust_mu(_id, regula, wzorzec, typ, proc) values (?,?,?,?,?)");
            insertMagazStmt = db.compileStatement("insert into magaz(_id, magazyn, nazmag, nrmag, doodrazem, mag_upu_c, mag_upu_o, mag_upu_f, mag_lfarm, mag_lusl, mag_cen_f, mag_rodzaj, mag_mpk, mag_dg, mag_typkat, mag_proc_upu, van, a1, a2, a3, b0, c1, c2, c3, d1, d2, d3, m, mag_klimag, ukryty, mag_towded, mag_upu_do, mag_minlog, sort, mag_idcen) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertTowarStmt = db.compileStatement("insert into towar(_id, towar, jm, kod, kod_2, kod_3, grupa, vat, to_produc, cena_centr1, cena_centr2, cena_prom, prom_od, prom_do, to_status, pkwiu, to_cemax, to_ceminc, to_papmax, lupupro, prom_key, to_kolor, alk_kon, cezakwr, cenglob, dedyk, to_kontrce, to_kg, to_l, to_cenewid, cena_stala, kod_4, jm_nm, to_notandt, to_nouidz, splitpay, to_eurokod, grupa_ad, link, to_ewid_sn, w_kaucja) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertCennikStmt = db.compileStatement("insert into cennik(_id, id_tow, c_dlakogo, cena_podst, cena_min, c_proc_min, c_cmingl, c01, c02, c03, c04, c05, c06, c07, c08, c09, c10, c11, c12, c13, c14, c15, c16, c17, c18, c19, c20, c21, c22, c23, c24, o01, o02, o03, o04, o05, o06, f01, f02, f03, f04, f05, f06, po01, po02, po03, po04, po05, po06, pf01, pf02, pf03, pf04, pf05, pf06) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertFakturanStmt = db.compileStatement("insert into fakturan(_id, id_kli, id_mio, data, termin, kasa, wart_zl, nr_dok, magazyn, magazyn_rozl, typ, splitpay) values (?,?,?,?,?,?,?,?,?,?,?,?)");
            insertStanStmt = db.compileStatement("insert into stan(id_tow, magazyn, stan_mag, st_cenamin, zamow, rezerw, cena_prom, dataod, datado, lupupro, prom_key, rl_status, stc_treshold, stc_on_way, stc_next_deliv, stc_status_es, to_cenamin, to_cezakwr) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertParametryStmt = db.compileStatement("insert into parametry(_id, parametr, wartosc) values (?,?,?)");
            insertTowtabStmt = db.compileStatement("insert into towtab(_id, id_tow, id_kli, cenat, siec) values (?,?,?,?,?)");
            insertKlientCenaMinStmt = db.compileStatement("insert into klient_cena_min(_id, id_tow, id_kli, to_cena_min, siec) values (?,?,?,?,?)");
            insertKlientoStmt = db.compileStatement("insert into kliento(_id, id_mio, id_kli, nazwisko, ulica, pna, miasto, telefon, baza_d4g, lokalizacja, neg_cmi, neg_mn, neg_nowy, k_siec, kolor, cdpmp, fid, k_idsap) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertUserStmt = db.compileStatement("insert into user(user_id, fox_id, imie_nazwisko, nr_tel, device_id, rola, mob_cen) values (?,?,?,?,?,?,?)");
            insertPlanyGrupyStmt = db.compileStatement("insert into plany_grupy(szablon_planu_id, grupa_id, symbol) values (?,?,?)");
            insertPlanyListaStmt = db.compileStatement("insert into plany_lista(_id, miesiac_rok, miesiac_miesiac, nazwa_planu, opis_planu, planowana_sprzedaz_mc, szablon_planu_id) values (?,?,?,?,?,?,?)");
            insertPlanyDzienneStmt = db.compileStatement("insert into plany_dzienne(plan_przedstawiciel_id, dzien_data, dzien_wolny, tydzien, planowana_sprzedaz_na_dzien, realizacja) values (?,?,?,?,?,?)");
            insertSurveyStmt = db.compileStatement("insert into survey(survey_id, tytul, data_od, data_do) values (?,?,?,?)");
            insertSurveyQStmt = db.compileStatement("insert into survey_q(question_id, question, question_order, question_text_comment, question_type, survey_id) values (?,?,?,?,?,?)");
            insertSurveyAStmt = db.compileStatement("insert into survey_a(answer_id, answer, answer_order, answer_symbol, jump_question_id, question_id) values (?,?,?,?,?,?)");
            insertSurveyRStmt = db.compileStatement("insert into survey_r(survey_id, id_kli, id_mio, time, sent) values (?,?,?,?,?)");
            insertListingStmt = db.compileStatement("insert into listing(listing_id, nazwa, data_od, data_do, akcja_kli) values (?,?,?,?,?)");
            insertListingTowStmt = db.compileStatement("insert into listing_tow(listing_id, id_tow) values (?,?)");
            insertKomunikatStmt = db.compileStatement("insert into komunikaty(od, tresc, czas, url) values (?,?,?,?)");
            insertWizytaStmt = db.compileStatement("insert into wizyta(_id, data, id_kli, id_mio, typ, lp) values (?,?,?,?,?,?)");
            insertTrasaStmt = db.compileStatement("insert into trasa(_id, data_od, data_do, cadd, cdel, cmove, opis) values (?,?,?,?,?,?,?)");
            insertTrasaPunktStmt = db.compileStatement("insert into trasa_punkt(_id, id_trasa, id_kli, id_mio, sort_order) values (?,?,?,?,?)");
            insertTrasaCzynnosciStmt = db.compileStatement("insert into trasa_czynnosc(_id, id_punkt, obo, typ, n1, n2, n3, a1, a2, a3, tytul, opis, sort_order) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
            insertMckkStmt = db.compileStatement("insert into mck_konkurent(_id, symbol, opis) values (?,?,?)");
            insertMckzStmt = db.compileStatement("insert into mck_zrodlo(_id, symbol, opis) values (?,?,?)");
            insertSlownikStmt = db.compileStatement("insert into slownik(slownik, kod, opis, lp) values (?,?,?,?)");
        }
    }

    /**
     * Empties the table in one statement. The compiled insert stays valid for refilling it
     * afterwards.
     */
    public void komunikatDeleteAll() {
        db.execSQL("delete from komunikaty");
    }

    /**
     * Android's bindString rejects null, so od, txt and msgTime must be non-null. Only the url has
     * a null branch.
     */
    public void komunikatInsert(Message message) {
        insertKomunikatStmt.bindString(1, message.getOd());
        insertKomunikatStmt.bindString(2, message.getTxt());
        insertKomunikatStmt.bindString(3, message.getMsgTime());
        if (message.getMsgUrl() != null) {
            insertKomunikatStmt.bindString(4, message.getMsgUrl());
        } else {
            insertKomunikatStmt.bindNull(4);
        }
        // A constraint failure only prints the trace. That message is dropped and the caller
        // carries on with the next one.
        try {
            insertKomunikatStmt.execute();
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        // Clearing after each row drops the bound values, so the reused statement never carries
        // data from this call into the next.
        insertKomunikatStmt.clearBindings();
    }

    public void listingAkDeleteAll() {
        db.execSQL("delete from listing_ak");
    }

    public void listingTowDeleteAll() {
        db.execSQL("delete from listing_tow");
    }

    public void listingTowInsert(long listingId, long idTow) {
        insertListingTowStmt.bindLong(1, listingId);
        insertListingTowStmt.bindLong(2, idTow);
        // A pair that is already stored is logged and skipped, so repeating the same link in a
        // sync leaves one row.
        try {
            insertListingTowStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "listing_tow - exists: " + listingId + "/" + idTow);
        }
        insertListingTowStmt.clearBindings();
    }

    public void listingTowDelete(long listingId, long idTow) {
        db.delete("listing_tow", "listing_id = ? and id_tow = ?", new String[] { Long.toString(listingId), Long.toString(idTow)});
    }

    public void listingDeleteAll() {
        db.execSQL("delete from listing");
    }

    /**
     * Insert and listingUpdate fall back on each other. A constraint failure here turns into an
     * update matched on listing_id. An update that matches no row turns back into an insert.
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
            // listingUpdate may re-enter listingInsert, which rebinds and clears this same
            // statement before control returns here. The clearBindings below then runs on an
            // already cleared statement.
            listingUpdate(listing);
        }
        insertListingStmt.clearBindings();
    }

    public void listingUpdate(Listing listing) {
        // Capacity 4 matches the four columns written. listing_id is used only in the where clause
        // and is never changed.
        ContentValues cv = new ContentValues(4);
        cv.put("nazwa", listing.getNazwa());
        cv.put("data_od", listing.getDataOd());
        cv.put("data_do", listing.getDataDo());
        cv.put("akcja_kli", listing.getAkcjaKli());
        int rows = db.update("listing", cv, "listing_id = ?", new String[] { String.valueOf(listing.getListingId()) } );
        // Zero rows means no listing carries this id, so an insert is tried instead.
        if (rows == 0) {
            Log.e("sync", "listing - not exists: " + listing.getListingId());
            listingInsert(listing);
        }
    }

    /**
     * Deleting an id that is not stored affects no rows and is not treated as an error.
     */
    public void listingDelete(long listingId) {
        db.delete("listing", "listing_id = ?", new String[] { Long.toString(listingId) });
    }

    public void surveyRADeleteAll() {
        db.execSQL("delete from survey_ra");
    }

    public void surveyRDeleteAll() {
        db.execSQL("delete from survey_r");
    }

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
        db.delete("survey_a", "answer_id = ?", new String[] { Long.toString(answerId) });
    }

    public void surveyADeleteAll() {
        db.execSQL("delete from survey_a");
    }

    public void surveyAInsert(SurveyA surveyA) {
        insertSurveyAStmt.bindLong(1, surveyA.getAnswerId());
        insertSurveyAStmt.bindString(2, surveyA.getAnswer());
        insertSurveyAStmt.bindLong(3, surveyA.getAnswerOrder());
        insertSurveyAStmt.bindString(4, surveyA.getAnswerSymbol());
        // The jump question id is a boxed value that may be null. Passing it straight to bindLong
        // would throw on unboxing, so null is stored as 0.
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
            // Same fallback as for listings. The answer is updated by answer_id, and surveyAUpdate
            // inserts again if no row matches.
            surveyAUpdate(surveyA);
        }
        insertSurveyAStmt.clearBindings();
    }

    public void surveyAUpdate(SurveyA surveyA) {
        ContentValues cv = new ContentValues(5);
        cv.put("answer", surveyA.getAnswer());
        cv.put("answer_order", surveyA.getAnswerOrder());
        cv.put("answer_symbol", surveyA.getAnswerSymbol());
        // Uses the same null-to-0 mapping as surveyAInsert, so a row reads the same whichever path
        // wrote it.
        if (surveyA.getJumpQuestionId() == null) {
            cv.put("jump_question_id", 0L);
        } else {
            cv.put("jump_question_id", surveyA.getJumpQuestionId());
        }
        cv.put("question_id", surveyA.getQuestionId());
        // Every column except answer_id is overwritten, question_id included, so an update can
        // move an answer to a different question.
        int rows = db.update("survey_a", cv, "answer_id = ?", new String[] { String.valueOf(surveyA.getAnswerId()) } );
        // Zero rows means no answer carries this id, so an insert is tried instead.
        if (rows == 0) {
            Log.e("sync", "survea - not exists: " + surveyA.getAnswerId());
            surveyAInsert(surveyA);
        }
    }

    public void surveyQDelete(long questionId) {
        db.delete("survey_q", "question_id = ?", new String[] { Long.toString(questionId) });
    }

    public void surveyQDeleteAll() {
        db.execSQL("delete from survey_q");
    }

    public void surveyQInsert(SurveyQ surveyQ) {
        insertSurveyQStmt.bindLong(1, surveyQ.getQuestionId());
        insertSurveyQStmt.bindString(2, surveyQ.getQuestion());
        insertSurveyQStmt.bindLong(3, surveyQ.getQuestionOrder());
        insertSurveyQStmt.bindLong(4, surveyQ.getQuestionTextComment());
        insertSurveyQStmt.bindLong(5, surveyQ.getQuestionType());
        insertSurveyQStmt.bindLong(6, surveyQ.getSurveyId());
        // On a constraint failure the row is passed to surveyQUpdate instead of being dropped.
        try {
            insertSurveyQStmt.execute();
        } catch (SQLiteConstraintException e) {
            Log.e("sync", "surveyq - exists: " + surveyQ.getSurveyId());
            surveyQUpdate(surveyQ);
        }
        insertSurveyQStmt.clearBindings();
    }

}
