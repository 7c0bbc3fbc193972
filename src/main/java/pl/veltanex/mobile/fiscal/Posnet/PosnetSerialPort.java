/*
 * Holds the printer's input and output streams in static fields that every handler class in the
 * package reads directly. initFiscalSerialPort stores the streams only on its first call. Later
 * calls are ignored until closeFiscalPort clears the flag, closes both streams and sets them to
 * null.
 */
package pl.veltanex.mobile.fiscal.Posnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalSerialPort;

public class PosnetSerialPort implements FiscalSerialPort{

    private static boolean initiated = false;
    protected static InputStream inputStream;
    protected static OutputStream outputStream;

    @Override
    public void initFiscalSerialPort(InputStream is, OutputStream os) throws FiscalException {
        if(isInitiated())return;
        inputStream = is;
        outputStream = os;
        initiated = true;
    }

    @Override
    public void closeFiscalPort() throws FiscalException {
        try {
            // The flag is cleared before closing. If a close fails, the port reports itself closed
            // and can be initialised again, and re-initialising overwrites the old streams.
            initiated = false;
            inputStream.close();
            outputStream.close();
        } catch (IOException ex) {
            throw new FiscalException("Błąd we/wy podczas zamykania portu.");
        }
        inputStream = null;
        outputStream = null;
    }

 
    @Override
    public boolean isTcp() {
        return false;
    }


    private static boolean isInitiated(){
        return initiated;
    }


    /**
     * @return True if data stream is open, false otherwise.
     */
    @Override
    public boolean isFiscalPortOpen(){
        return initiated;
    }
    

}
