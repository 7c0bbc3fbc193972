/*
 * Threshold units; setJm(int) decodes stored values by this constant order.
 */
package pl.veltanex.mobile.db.entities.pr.st;

public enum PrTowJm {

    JM, L, KG, PLN;
}
