/*
 * An interface of seven no-argument String getters, whose values are supplied by each
 * implementation.
 */
package pl.veltanex.mobile.fiscal;

public interface FiscalConst {

    String getPackageName();

    String getFiscalSerialPort();

    String getFiscalParagon();

    String getFiscalRaportyFiskalne();

    String getFiscalRaportyNiefiskalne();

    String getFiscalInneFunkcje();

    String getFiscalStatus();
}
