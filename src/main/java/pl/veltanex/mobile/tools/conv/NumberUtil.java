/*
 * Rounds doubles half-up through BigDecimal and applies percentage discounts with the result
 * rounded to cents.
 */
package pl.veltanex.mobile.tools.conv;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    private static double roundHalfUp(final double value, final int scale) {
        // BigDecimal.valueOf goes through Double.toString, so it rounds the shortest decimal form
        // of the double.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
    public static double round(final double value,final int scale){
        // Rounding first at scale+3 absorbs binary noise. For round(1.0049999999, 2), scale 5
        // gives 1.00500 and then 1.01, where a single rounding would give 1.00.
        return roundHalfUp(roundHalfUp(value,scale+3),scale);
    }


    /**
     * discount is a percentage: a price of 200 with discount 15 gives 200 - 30 = 170.00. A zero
     * discount returns the price unrounded.
     */
    public static double applyDiscount(double price, double discount) {
        if (discount == 0) {
            return price;
        } else {
            discount = discount / 100;
            double d = price * discount;
            return round(price - d, 2);
        }
    }


}
