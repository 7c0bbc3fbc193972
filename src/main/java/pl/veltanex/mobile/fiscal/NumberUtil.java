package pl.veltanex.mobile.fiscal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Klasa pomocnicza do liczb
 */
public class NumberUtil {
    
    /**
     * zaokrąglenie liczby do pewnej ilości miejsc po przecinku
     * 
     * @param value
     * @param places
     * @return double
     */
    public static double round (double value, int places) {
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
    
}
