/*
 * Miscellaneous printer queries: each one sends a tab-terminated command through PosnetTemoRxTx on
 * the static streams of PosnetSerialPort, reads the single reply frame, and cuts fields out of the
 * reply text by their two-letter tags. The port must be initialised first, because the streams are
 * null until initFiscalSerialPort runs. In the date and unique-number reads, any parsing failure
 * is rethrown as an IOException that wraps the cause.
 */
package pl.veltanex.mobile.fiscal.Posnet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalInneFunkcje;

public class PosnetInne implements FiscalInneFunkcje {

    @Override
    public void wylaczDrukarke() throws IOException {
        // na posnecie bez znaczenia
        // nie ma polecenia nadprogramowego do wylaczenia
    }

    @Override
    public boolean drukujPonownie() throws IOException{
        //TODO: zaimplementowac
        return true;
    }

    @Override
    public Date odczytDaty() throws IOException {
        Date date;
        String odp, data;
        int start, stop;

        // The date follows the tag da as yyyy-MM-dd;HH:mm, which is 16 characters, so the slice
        // runs from start + 2 to start + 18; the semicolon is replaced by a space to match the
        // parse pattern.
        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "rtcget" + "\t");
        try {
            odp = PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
            // If the tag is absent, indexOf gives -1 and the slice starts at index 1; any
            // exception from substring or parse becomes the IOException below.
            start = odp.indexOf("da");
            stop = start + 18;
            data = odp.substring(start + 2, stop).replace(";", " ");
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(data);
        } catch (Exception e) {
            throw new IOException("Błąd odczytu", e);
        }
        return date;
    }

    @Override
    public String getNumerUnikatowy() throws IOException{
        String odp, nr;
        int start, stop;

        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "scomm" + "\t");
        try {
            odp = PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
            // The unique number is the 12 characters after the tag nu, from start + 2 up to start
            // + 14.
            start = odp.indexOf("nu");
            stop = start + 14;
            nr = odp.substring(start+2,stop);
        } catch (Exception e) {
            throw new IOException("Błąd odczytu", e);
        }
        return nr;

    }

    @Override
    public void identyfikacjaDrukarki() throws IOException,FiscalException {
        String odp;
        
        // Identification only checks that the reply echoes the command name scomm; any other reply
        // counts as an unrecognised printer.
        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "scomm" + "\t");
        odp = PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
        if(!odp.contains("scomm"))throw new FiscalException("Nie rozpoznano drukarki");
    }

    @Override
    public HashMap<Double, Integer> getStawki() throws IOException,FiscalException {
        HashMap<Double, Integer> vat = new HashMap<Double, Integer>();
        String odp;
        char litera = 'a';
        int start, stop;
        double staw;

        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "vatget" + "\t");
        odp = PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
        // The first 7 characters are dropped, which is the length of vatget plus its tab, before
        // searching for the rate tags.
        odp = odp.substring(7);

        // Seven rates are read, tagged va through vg. Each value runs from after its tag to the
        // next v, or to the end of the reply for the last one, and decimal commas become dots for
        // parseDouble. The map key is the rate and the value is its index 0 to 6, so a later equal
        // rate replaces an earlier index.
        for (int i = 0; i < 7; i++) {
            start = odp.indexOf("v"+litera);
            stop = odp.indexOf("v", start + 1);
            if (i == 6) {
                stop = odp.length();
            }
            String path = odp.substring(start + 2, stop).replace(",", ".");
            staw = Double.parseDouble(path);
            litera++;
            // 101 - stawka nieaktywna, 100 - stawka zwolniona (zapisywana jako -5)
            if (staw != 101) {
                if (staw == 100) {
                    vat.put(-5d, i);
                } else {
                    vat.put(staw, i);
                }
            }
        }

        return vat;
    }
}
