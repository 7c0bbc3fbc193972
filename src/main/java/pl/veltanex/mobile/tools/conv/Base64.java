package pl.veltanex.mobile.tools.conv;

/**
 * Base64 (standard alphabet, with padding), handed on to java.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getDecoder().decode(s);
	}
}
