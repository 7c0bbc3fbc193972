/*
 * Customer criterion kinds that matches(Klient, Kliento, String) switches on.
 */
package pl.veltanex.mobile.db.entities.pr.st;

public enum PrKli {

    ID_MIO, ID_KLI, SIEC, FILIA
}
