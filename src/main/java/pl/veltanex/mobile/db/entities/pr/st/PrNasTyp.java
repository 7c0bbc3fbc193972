/*
 * Benefit kinds of a promotion's nas entries, such as GRATIS.
 */
package pl.veltanex.mobile.db.entities.pr.st;

public enum PrNasTyp {

    CONST_PRICE, LINE_PERCENT, GRATIS, GROUP_PERCENT, PROD_PERCENT;
}
