package pl.veltanex.mobile.fiscal;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**
 * An interface of six device operations, each declared to throw IOException. identyfikacjaDrukarki
 * and getStawki may also throw FiscalException, and getStawki returns a map from Double to
 * Integer.
 */
public interface FiscalInneFunkcje {
    String getNumerUnikatowy() throws IOException;

    Date odczytDaty() throws IOException;

    void identyfikacjaDrukarki() throws IOException, FiscalException;

    HashMap<Double, Integer> getStawki() throws IOException, FiscalException;

    boolean drukujPonownie() throws IOException;

    void wylaczDrukarke() throws IOException;
}
