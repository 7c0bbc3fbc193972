/*
 * Converts doubles into the integer forms the Omega code works with: amounts scaled to hundredths,
 * and quantities split into four little-endian bytes plus a count of decimal places.
 */
package pl.veltanex.mobile.fiscal.Omega;

import java.text.DecimalFormat;

import pl.veltanex.mobile.fiscal.NumberUtil;

public final class Conversion {

	/**
	 * Keeps at most four fractional digits and drops trailing zeros; the decimal separator follows
	 * the default locale.
	 */
	private static DecimalFormat formatter = new DecimalFormat("########0.####");

    
    /**
     * funkcja konwertująca double na int *100
     * 
     * @param value
     * @return int
     */
    public static int convertDoubleToIntGrosze(double value) {
        // Scales before rounding half-up, so 0.125 becomes 12.5 and then 13.
        return ((int)NumberUtil.round((100 * value), 0));
    }
    

     /**
     * uzyskanie ilosc elementów po przecinku
     * 
     * @param d double z parametrem
     * @return int
     */
    public static int getDoubleDecimalPlaces(double d) {
        // Counts the digits after either a comma or a period in the formatted text, so 0.725 gives
        // 3, a whole number gives 0, and the result is never above 4.
        int decimalPlaces = 0;
        String double_str = formatter.format(d);
        if(double_str.contains(",")) {
            String[] split = double_str.split("\\,");
            decimalPlaces = split[1].length(); 
        } else if(double_str.contains(".")) {
            String[] split = double_str.split("\\.");
            decimalPlaces = split[1].length();
        }
        return decimalPlaces; 
    }
   
    public static void main(String[] args) {
        Utils.printTab(getIloscFromDouble(0.725));
        Utils.printTab(getIloscFromDouble(0.75));
        Utils.printTab(getIloscFromDouble(0.7));
        Utils.printTab(getIloscFromDouble(90012.925));
    }
    
    /**
     * uzyskanie tablicy intów z double
     * 
     * @param value
     * @return int[]
     */
    public static int[] getIloscFromDouble(double value) {
        // Example: 0.725 has 3 places, so 725 is packed as bytes 213, 2, 0, 0 and result[4] holds
        // 3; a whole value skips rounding and is truncated to int.
        int places = getDoubleDecimalPlaces(value);
        int temp = (int)(places > 0 ? NumberUtil.round(value * Math.pow(10, places), 0) : value);
        int[] fourInts = BytesConversion.convertIntToInts(temp);
        int[] result = new int[5];
        for (int i = 0;i < fourInts.length; i++) {
            result[i] = fourInts[i];
        }
        result[4] = (byte)places;
        return result;
    }
}
