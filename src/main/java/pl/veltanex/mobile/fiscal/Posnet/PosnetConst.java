/*
 * Supplies the printer family's package name and the names of its serial-port, status, receipt,
 * fiscal-report, non-fiscal-report and miscellaneous handlers through the FiscalConst getters;
 * each getter returns one of the static fields below unchanged.
 */
package pl.veltanex.mobile.fiscal.Posnet;

import pl.veltanex.mobile.fiscal.FiscalConst;

public final class PosnetConst implements FiscalConst {

    /**
     * ASCII acknowledge, negative-acknowledge and escape control bytes, kept as single bytes so
     * they can be compared directly with values read from a stream.
     */
    public final static byte BYTE_ACK = 0x06;
    public final static byte BYTE_NAK = 0x15;
    public final static byte BYTE_ESC = 0x1B;
    /**
     * Callers that look handlers up by these names depend on the exact string values, so changing
     * one changes which handler is found.
     */
    public final static String PACKAGE_NAME = "pl.com.psipoznan.JFox.fiscal.Posnet";
    public final static String FISCAL_SERIAL_PORT = "PosnetSerialPort";
    public final static String FISCAL_STATUS = "PosnetStatus";
    public final static String FISCAL_PARAGON = "PosnetParagon";
    public final static String FISCAL_RAPORTY_FISKALNE = "PosnetRaportyFiskalne";
    public final static String FISCAL_RAPORTY_NIEFISKALNE = "PosnetRaportyNiefiskalne";
    public final static String FISCAL_INNE_FUNKCJE = "PosnetInne";


    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }

    @Override
    public String getFiscalSerialPort() {
        return FISCAL_SERIAL_PORT;
    }

    @Override
    public String getFiscalStatus(){
        return FISCAL_STATUS;
    }

    @Override
    public String getFiscalParagon(){
        return FISCAL_PARAGON;
    }

    @Override
    public String getFiscalRaportyFiskalne(){
        return FISCAL_RAPORTY_FISKALNE;
    }

    @Override
    public String getFiscalRaportyNiefiskalne(){
        return FISCAL_RAPORTY_NIEFISKALNE;
    }

    @Override
    public String getFiscalInneFunkcje(){
        return FISCAL_INNE_FUNKCJE;
    }
    
}
