package pl.veltanex.mobile.fiscal.Omega;

import pl.veltanex.mobile.fiscal.NumberUtil;

/**
 * klasa stworzona do konwersji wielu znaków - bitów, intów itd
 */
public final class BytesConversion {
    
    public final static int[] convertIntToInts (int value) {
        int[] result = {value & 0xFF, (value >>> 8) & 0xFF, (value >>> 16) & 0xFF, (value >>> 24) & 0xFF};
        return result;
    }
    
    public final static int[] convertIntToTwoInts (int value) {
        int[] result = {value & 0x00FF, (value & 0xFF00) >>> 8};
        return result;
    }
    
    /**
     * sumowanie 4 elementowej tablicy intów w jednego inta
     * dzielenie na podstawę 256, stwierdzenie że będą zmaczenia heksadecymalne						
     * 
     * @param fourInts
     * @return int
     */
    public final static int convertIntsTabToInt (int[] fourInts) {
        int result = 0;
        result =  ((fourInts[3] & 0xFF) << 24) +
	              ((fourInts[2] & 0xFF) << 16) +
	              ((fourInts[1] & 0xFF) << 8) +
	              (fourInts[0] & 0xFF);
        return result;
    }
    
    /**
     * złożenie 2 intów w stawkę VAT (w setnych częściach procentu)
     * 
     * @param iIHigher
     * @param iILower
     * @return double
     */
    public final static double convertTwoIntsTabToDoubleVat (int iIHigher, int iILower) {
        double result = 0;
		int i = ((iIHigher & 0xFF) << 8) + (iILower & 0xFF);
		if (i == 16384){
			result = -5;
		} else if(i == 32768){
			result = -10;			
		} else {
			result = NumberUtil.round(i/100.0, 2);
		}
        return result;
    }    
    
    /**
     * konwersja intów na bity, na takiej samej zasadzie jak przy bajtach -> najpierw pobieramy najmniejszy bit itd.
     * 
     * @param b
     * @return boolean[]
     */
    public static boolean[] convertIntToBits (int b) {
        boolean[] result = new boolean[8];
        for (int i = 0;i < 8; i++) {
	        result[i] = (b & (1 << i)) == 0 ? false : true;
        }
        return result;
    }
    
    /**
     * konwersja bitów na int
     * 
     * @param bits a-h 
     * @return int
     */
    public static int convertBitsToInt(boolean[] bits) {
    	int result = 0;
		for (int i = 0; i < 8; i++){
			if (bits[i]){
				result |= (1 << i);
			}
		}
		return result;
	}	
    
    /**
     * sumowanie 2 elementowej tablicy intów w jednego inta
     * dzielenie na podstawę 256, stwierdzenie że będą zmaczenia heksadecymalne						
     * 
     * @param iIHigher
     * @param iILower
     * @return int
     */
    public final static int convertTwoIntsTabToInt (int iIHigher, int iILower) {
        int result = ((iIHigher & 0xFF) << 8) + (iILower & 0xFF);
        return result;
    }
}
