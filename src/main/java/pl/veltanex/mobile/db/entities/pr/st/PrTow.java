/*
 * Product criterion kinds that matches(SQLiteDatabase, Towar) switches on.
 */
package pl.veltanex.mobile.db.entities.pr.st;

public enum PrTow {

    ID_TOW, KOD, GRUPA, PRODUCENT
}
