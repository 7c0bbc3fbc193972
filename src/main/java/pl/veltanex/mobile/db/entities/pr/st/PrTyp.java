/*
 * Promotion kinds; setTyp(int) decodes stored values by this constant order.
 */
package pl.veltanex.mobile.db.entities.pr.st;

public enum PrTyp {

    CONST_PRICE, SINGLE_LINE, MULTI_LINE;
}
