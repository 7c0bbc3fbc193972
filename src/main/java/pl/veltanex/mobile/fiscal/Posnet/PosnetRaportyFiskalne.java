/*
 * Prints the daily fiscal report by sending dailyrep and reading the one reply, which raises a
 * PosnetProtocolException if the printer reports an error.
 */
package pl.veltanex.mobile.fiscal.Posnet;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalRaportyFiskalne;

public class PosnetRaportyFiskalne implements FiscalRaportyFiskalne {

    @Override
    public void drukujRaportDobowy() throws IOException,FiscalException{
        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream,
                "dailyrep" + "\t");
        PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
    }
}
