package pl.veltanex.mobile.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import pl.veltanex.mobile.db.entities.AkProd;
import pl.veltanex.mobile.db.entities.PlanyDzienne;
import pl.veltanex.mobile.db.entities.PlanyLista;
import pl.veltanex.mobile.db.entities.Survey;
import pl.veltanex.mobile.db.entities.SurveyQ;
import pl.veltanex.mobile.db.entities.TowarJm;
import pl.veltanex.mobile.db.entities.Trasa;
import pl.veltanex.mobile.db.entities.TrasaCzynnosc;
import pl.veltanex.mobile.db.entities.TrasaPunkt;
import pl.veltanex.mobile.db.entities.Wizyta;
import pl.veltanex.mobile.db.entities.WizytaRealizacja;

/**
 * Write side of the sync. For most tables it offers delete by key, delete of every row, and an
 * insert/update pair in which each falls back to the other, so calling either one acts as an
 * upsert.
 */
public class SyncDatabaseHelper extends DokDatabaseHelper
{
	/**
	 * Prepared inserts, one per table, reused for every row. Each insert method binds all its
	 * parameters, executes, then clears the bindings so no value carries over to the next row.
	 */
	private SQLiteStatement insertTowarJmStmt;
	private SQLiteStatement insertPlanyGrupyStmt;
	private SQLiteStatement insertPlanyListaStmt;
	private SQLiteStatement insertPlanyDzienneStmt;
	private SQLiteStatement insertSurveyStmt;
	private SQLiteStatement insertWizytaStmt;
	private SQLiteStatement insertTrasaStmt;
	private SQLiteStatement insertTrasaPunktStmt;
	private SQLiteStatement insertTrasaCzynnosciStmt;

    // ---------------------

    public void surveyQUpdate(SurveyQ item)
    {
        ContentValues cv = new ContentValues(5);
        cv.put("question", item.getQuestion());
        cv.put("question_order", item.getQuestionOrder());
        cv.put("question_text_comment", item.getQuestionTextComment());
        cv.put("question_type", item.getQuestionType());
        cv.put("survey_id", item.getSurveyId());

        // Keyed by question_id. When no row matches, the question is inserted instead.
        int num = db.update("survey_q", cv, "question_id = ?", new String[]{
                String.valueOf(item.getQuestionId())
        });
        if(num == 0)
        {
            Log.e("sync", "survey - not exists: " + item.getSurveyId());
            surveyQInsert(item);
        }
    }

    // -------- SURVEY -------------

    public void surveyDelete(long id)
    {
        db.delete("survey", "survey_id = ?", new String[]{Long.toString(id)});
    }

    public void surveyDeleteAll()
    {
        db.execSQL("delete from survey");
    }

    /**
     * Upsert entry for survey. bindString rejects null on Android, so the title must not be null.
     */
    public void surveyInsert(Survey item)
    {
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
        // Also runs after the fallback, so bindings left by a nested insert are cleared too.
        insertSurveyStmt.clearBindings();
    }

    public void surveyUpdate(Survey item)
    {
        ContentValues cv = new ContentValues(3);
        cv.put("tytul", item.getTytul());
        cv.put("data_od", item.getDataOd());
        cv.put("data_do", item.getDataDo());

        // Only the survey_id row is touched. When no row matches, the survey is inserted instead
        // of being dropped.
        int num = db.update("survey", cv, "survey_id = ?", new String[]{
                String.valueOf(item.getSurveyId())});
        if(num == 0)
        {
            Log.e("sync", "survey - not exists: " + item.getSurveyId());
            surveyInsert(item);
        }
    }

    // -------AKPROD -------------

    public void akProdDelete(long id)
    {
        db.delete("akprod", "_id = ?", new String[]{Long.toString(id)});
    }

    public void akProdDeleteAll()
    {
        db.execSQL("delete from akprod");
    }

    /**
     * Unlike the statement-based inserts, this uses SQLiteDatabase.insert, which logs a failure
     * and returns -1 instead of throwing. The "" null-column argument has no effect because cv
     * always holds six values.
     */
    public void akProdInsert(AkProd item)
    {
        ContentValues cv = new ContentValues(6);
        cv.put("_id", item.getId());
        cv.put("id_mio", item.getIdMio());
        cv.put("grupa", item.getGrupa());
        cv.put("producent", item.getProducent());
        cv.put("symbol_ak", item.getSymbolAk());
        cv.put("pozostalo", item.getPozostalo());

        long id = db.insert("akprod", "", cv);
        // Any insert failure, not only a duplicate _id, is treated as "row exists" and retried as
        // an update.
        if(id == -1)
        {
            Log.e("sync", "akprod - exists: " + item.getId());
            akProdUpdate(item);
        }
    }

    public void akProdUpdate(AkProd item)
    {
        // _id is the match key, so it is left out of the updated columns.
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
        // plany_dzienne rows are keyed by the pair (plan_przedstawiciel_id, dzien_data). Both
        // values must match for a row to be removed.
        db.delete("plany_dzienne", "plan_przedstawiciel_id = ? and dzien_data = ?",
            new String[]{Long.toString(id), Integer.toString(dzienData)});
    }

    public void planyDzienneDeleteAll()
    {
        db.execSQL("delete from plany_dzienne");
    }

    /**
     * Binds the composite key first, then the values. plan and realizacja are bound as doubles.
     */
    public void planyDzienneInsert(PlanyDzienne item)
    {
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
            // The log message carries both parts of the key because neither one alone identifies
            // the row.
            Log.e("sync", "plany_dzienne - exists: " + item.getPlanPrzedstawicielid() + "," + item.getDzienData());
            planyDzienneUpdate(item);
        }
        insertPlanyDzienneStmt.clearBindings();
    }

    public void planyDzienneUpdate(PlanyDzienne item)
    {
        ContentValues cv = new ContentValues(4);
        cv.put("dzien_wolny", item.getDzienWolny());
        cv.put("tydzien", item.getTydzien());
        cv.put("planowana_sprzedaz_na_dzien", item.getPlan());
        cv.put("realizacja", item.getRealizacja());

        // Same composite key as the delete. The key columns themselves are never rewritten.
        int num = db.update("plany_dzienne", cv, "plan_przedstawiciel_id = ? and dzien_data = ?", new String[]{
            String.valueOf(item.getPlanPrzedstawicielid()),
            Integer.toString(item.getDzienData())
        });
        if(num == 0)
        {
            Log.e("sync", "plany_dzienne - not exists: " + item.getPlanPrzedstawicielid() + "," + item.getDzienData());
            planyDzienneInsert(item);
        }
    }

    // -------PlanyListe-------------

    public void planyListaDelete(long id)
    {
        db.delete("plany_lista", "_id = ?", new String[]{Long.toString(id)});
    }

    public void planyListaDeleteAll()
    {
        db.execSQL("delete from plany_lista");
    }

    /**
     * nazwa and opis go through bindString, so neither may be null.
     */
    public void planyListaInsert(PlanyLista item)
    {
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
        ContentValues cv = new ContentValues(6);
        // The entity's year and month map onto the miesiac_rok and miesiac_miesiac columns.
        cv.put("miesiac_rok", item.getRok());
        cv.put("miesiac_miesiac", item.getMiesiac());
        cv.put("nazwa_planu", item.getNazwa());
        cv.put("opis_planu", item.getOpis());
        cv.put("planowana_sprzedaz_mc", item.getPlan());
        cv.put("szablon_planu_id", item.getSzablonPlanuId());

        int num = db.update("plany_lista", cv, "_id = ?", new String[] {
            String.valueOf(item.getId())
        });
        if(num == 0)
        {
            Log.e("sync", "planyLista - not exists: " + item.getId());
            planyListaInsert(item);
        }
    }

    // -------PlanyGrupy-------------

    public void planyGrupyDelete(long id, long gid)
    {
        // plany_grupy is keyed by (szablon_planu_id, grupa_id), and symbol is the only non-key
        // column.
        db.delete("plany_grupy", "szablon_planu_id = ? and grupa_id = ?",
                new String[]{ Long.toString(id), Long.toString(gid)});
    }

    public void planyGrupyDeleteAll()
    {
        db.execSQL("delete from plany_grupy");
    }

    /**
     * Takes plain values instead of an entity. A duplicate key turns into an update of symbol
     * alone.
     */
    public void planyGrupyInsert(long id, long gid, String symbol)
    {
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
        ContentValues cv = new ContentValues(1);
        cv.put("symbol", symbol);

        int num = db.update("plany_grupy", cv, "szablon_planu_id = ? and grupa_id = ?",
                new String[] { String.valueOf(id), Long.toString(gid)});
        if(num == 0)
        {
            Log.e("sync", "planyGrupy - not exists: " + id + "," + gid);
            planyGrupyInsert(id, gid, symbol);
        }
    }

    // -------TRASA_CZYNNOSC-------------

    public void trasaCzynnoscDelete(long id)
    {
        db.delete("trasa_czynnosc", "_id=?", new String[]{Long.toString(id)});
    }

    public void trasaCzynnoscDeleteAll()
    {
        db.execSQL("delete from trasa_czynnosc");
    }

    /**
     * Binds thirteen parameters in column order. a1, a2, a3, tytul and opis use bindString and
     * must not be null.
     */
    public void trasaCzynnoscInsert(TrasaCzynnosc item)
    {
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
        // Every non-key column is rewritten, so an update leaves the row identical to what the
        // insert would have stored.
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
        if(num == 0)
        {
            Log.e("sync", "trasa_czynnnosc - not exists: " + item.getId());
            trasaCzynnoscInsert(item);
        }

    }

    // ----------- Wizyta ----------------

    public void wizytaDeleteAll()
    {
        // Clears planned visits and their realizations together. wizytaDelete removes only the
        // wizyta row.
        db.execSQL("delete from wizyta");
        db.execSQL("delete from wizyta_realizacja");
    }

    /**
     * Upsert entry for wizyta. typ is bound as a string and must not be null.
     */
    public void wizytaInsert(Wizyta item)
    {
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
        ContentValues cv = new ContentValues(4);
        cv.put("data", item.getData());
        cv.put("id_kli", item.getIdKli());
        cv.put("id_mio", item.getIdMio());
        cv.put("typ", item.getTyp());
        cv.put("lp", item.getLp());

        int num = db.update("wizyta", cv, "_id = ?", new String[] {
                String.valueOf(item.getId())
        });
        if(num == 0)
        {
            Log.e("sync", "wizyta - not exists: " + item.getId());
            wizytaInsert(item);
        }

    }

    // ----------- Wizyta Realizacja ----------------

    public void wizytaDelete(long id)
    {
        db.delete("wizyta", "_id=?", new String[]{Long.toString(id)});
    }

    /**
     * Upsert without a prepared statement. It tries the update first and inserts only when no row
     * carries this _id.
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
            // _id is added only for the insert path, so the update never rewrites the key. The
            // insert is not followed by another update.
            cv.put("_id", item.getId());
            db.insert("wizyta_realizacja", null, cv);
        }

    }

    // ----------- Trasa ----------------

    public void trasaDelete(long id)
    {
        db.delete("trasa", "_id=?", new String[]{Long.toString(id)});
    }

    public void trasaDeleteAll()
    {
        db.execSQL("delete from trasa");
    }

    public void trasaInsert(Trasa item)
    {
        // The cAdd, cDel and cMove counts are bound as longs in positions 4 to 6. opis must not be
        // null.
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
        if(num == 0)
        {
            Log.e("sync", "trasa - not exists: " + item.getId());
            trasaInsert(item);
        }

    }

    // ----------- Trasa Punkt ----------------

    public void trasaPunktDelete(long id)
    {
        db.delete("trasa_punkt", "_id=?", new String[]{Long.toString(id)});
    }

    public void trasaPunktDeleteAll()
    {
        db.execSQL("delete from trasa_punkt");
    }

    /**
     * Inserts a route point. id_trasa links it to a trasa row, and sort_order fixes its position
     * within the route.
     */
    public void trasaPunktInsert(TrasaPunkt item)
    {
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

    /**
     * trasa_punkt rows are matched on _id only. id_trasa is rewritten like any other column, which
     * can move a point to another route.
     */
    public void trasaPunktUpdate(TrasaPunkt item)
    {
        ContentValues cv = new ContentValues(4);
        cv.put("id_trasa", item.getTrasaId());
        cv.put("id_kli", item.getIdKli());
        cv.put("id_mio", item.getIdMio());
        cv.put("sort_order", item.getSortOrder());

        int num = db.update("trasa_punkt", cv, "_id = ?", new String[] {
                String.valueOf(item.getId())
        });
        if(num == 0)
        {
            Log.e("sync", "trasa_punkt - not exists: " + item.getId());
            trasaPunktInsert(item);
        }
    }

    // ----------- Towar JM ----------------
    public void towarJmDelete(long id)
    {
        db.delete("towar_jm", "_id=?", new String[]{Long.toString(id)});
    }

    public void towarJmDeleteAll()
    {
        db.execSQL("delete from towar_jm");
    }

    /**
     * jm and kk are bound as strings and must not be null. opa is bound as a double.
     */
    public void towarJmInsert(TowarJm item)
    {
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
        // id_tow is rewritten on update, so a unit row can be reassigned to another product by a
        // later sync.
        ContentValues cv = new ContentValues(4);
        cv.put("id_tow", item.getIdTow());
        cv.put("jm", item.getJm());
        cv.put("opa", item.getOpa());
        cv.put("kk", item.getKk());
        cv.put("sort_order", item.getSortOrder());

        int num = db.update("towar_jm", cv, "_id = ?", new String[] {
                String.valueOf(item.getId())
        });
        if(num == 0)
        {
            Log.e("sync", "towar_jm - not exists: " + item.getId());
            towarJmInsert(item);
        }
    }

    //-----------------------------------------

    public void towarEwidDelete(long id)
    {
        db.delete("towar_ewid", "_id=?", new String[]{Long.toString(id)});
    }

    public void towarEwidDeleteAll()
    {
        db.execSQL("delete from towar_ewid");
    }
}
