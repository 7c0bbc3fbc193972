package pl.veltanex.mobile.fiscal;

/**
 * klasa pomocnicza mimo wszystko
 * 
 */
public class Utils {

	/**
	 * wypisanie informacji z tablicy
	 * 
	 * @param <T>
	 * @param tab
	 */
	public static <T> void printTab(T[] tab) {
		for (int i = 0; i < tab.length; i++) {
			System.out.println(tab[i]);
		}
	}

	/**
	 * TODO dziala tylko na ASCII, bez polskich znakow
	 * 
	 * @param bytes
	 */
	public static void printTab(byte[] bytes) {
		int i;
		try {
			for (i = 0; i < bytes.length; i++) {
				System.out
						.println(bytes[i] + " - hex: " + Integer.toHexString(bytes[i]) + " - char: " + new String(new byte[] { bytes[i] }));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * padding left
	 * 
	 * @param word
	 * @param fill
	 * @param len
	 * @return lpad
	 */
	public static String lpad(String word, char fill, int len) {
    	if (word == null){
    		word = new String();
    	}
    	int wordLen = word.length();
    	if (wordLen >= len) {
    		return word.substring(0, len);
    	}
    	StringBuffer sb = new StringBuffer();
    	int howMany = len - word.length();
    	for (int i = 0; i < howMany; i++) {
    		sb.append(fill);
    	}
    	sb.append(word);
    	return sb.toString();
	}

	/**
	 * padding right
	 * 
	 * @param word
	 * @param fill
	 * @param len
	 * @return rpad
	 */
	public static String rpad(String word, char fill, int len) {
    	if (word == null){
    		word = new String();
    	}
    	int wordLen = word.length();
    	if (wordLen >= len) {
    		return word.substring(0, len);
    	}
    	StringBuffer sb = new StringBuffer(word);
    	int howMany = len - word.length();
    	for (int i = 0; i < howMany; i++) {
    		sb.append(fill);
    	}
    	return sb.toString();
	}
	
	/**
	 * trim
	 * 
	 * @param word
	 * @param len
	 * @return
	 */
	public static String trim(String word, int len) {
    	if (word == null){
    		word = new String();
    	}
    	int wordLen = word.length();
    	if (wordLen >= len) {
    		return word.substring(0, len);
    	} else {
    		return word;
    	}
	}
}
