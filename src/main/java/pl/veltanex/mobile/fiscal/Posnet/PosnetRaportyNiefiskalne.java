/*
 * Prints a non-fiscal status report as a printer form, using three tab-separated commands sent
 * through the shared PosnetSerialPort streams.
 */
package pl.veltanex.mobile.fiscal.Posnet;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalRaportyNiefiskalne;

public class PosnetRaportyNiefiskalne implements FiscalRaportyNiefiskalne {

    @Override
    public void drukujRaportStanuDrukarki() throws IOException,FiscalException {
        // A form print is three frames in a fixed order, formstart, formline and formend, all
        // carrying the same form number fn7. Each reply is read before the next frame is sent, so
        // an error reply throws and stops the sequence before any later frame goes out.
        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "formstart" + "\t" + "fn7" + "\t");
        PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);

        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "formline" + "\t" + "fn7" + "\t" + "fl4" + "\t");
        PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);

        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "formend" + "\t" + "fn7" + "\t");
        PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
    }

    
    @Override
    public void drukujRaportTowarowZablokowanych() throws IOException,FiscalException {
        //TODO
        throw new FiscalException("Nie zaimplementowano");
    }

    @Override
    public void drukujRaportOpisuStalych() throws IOException,FiscalException {
        //TODO
        throw new FiscalException("Nie zaimplementowano");
    }

    @Override
    public void drukujRaportTowarowStawek() throws IOException,FiscalException {
        //TODO
        throw new FiscalException("Nie zaimplementowano");
    }

    public static void drukujTest() throws IOException,FiscalException {
        //TODO
        throw new FiscalException("Nie zaimplementowano");
    }

}
