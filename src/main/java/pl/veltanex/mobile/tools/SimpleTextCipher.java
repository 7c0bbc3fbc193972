/*
 * Converts text to uppercase-hex AES ciphertext and back, using a key derived from a seed string;
 * the one-argument encrypt and decrypt return their input unchanged. Hex helpers and rotate, a
 * ROT47-style shift of printable ASCII, sit alongside.
 */
package pl.veltanex.mobile.tools;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SimpleTextCipher {

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] result = encrypt(rawKey, cleartext.getBytes());
		return toHex(result);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		// Decryption needs the key used for encryption, so getRawKey must derive identical bytes
		// from the same seed, and getBytes and new String must use the same charset on both sides.
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] enc = toByte(encrypted);
		byte[] result = decrypt(rawKey, enc);
		return new String(result);
	} 

	/*
	 * Testowe (bez szyfrowania)
	 */
	public static String encrypt(String cleartext) throws Exception {
		return cleartext;
	}

	public static String decrypt(String encrypted) throws Exception {
		return encrypted;
	}

	private static byte[] getRawKey(byte[] seed) throws Exception {
		  KeyGenerator kgen = KeyGenerator.getInstance("AES");
		  SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		  sr.setSeed(seed);
		  kgen.init(128, sr);                   // init KeyGenerator
		  SecretKey skey = kgen.generateKey();  // create a secure key
		  byte[] raw = skey.getEncoded();       // get secure key
		  return raw;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES"); // use ready SecureKey
		// Plain "AES" leaves mode and padding to the provider default; encrypt and decrypt use the
		// same string, so they agree.
		Cipher cipher = Cipher.getInstance("AES");              // create Cipher
		// use Encrypt_mode and secure key
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);   // init Chiper
		byte[] encrypted = cipher.doFinal(clear);     // make encryption
		return encrypted;
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**************************************************************************/
	/* Narzędzia:                                                             */
	/* 	Konwersja String - HEX 	                                              */
	/* 	Konwersja byte   - HEX 	                                              */
	/**************************************************************************/

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(String str) {
		return new String(toByte(str));
	}

	public static byte[] toByte(String hexString) {
		// Each pair of hex digits becomes one byte, so "0F" gives 15; an odd trailing digit is
		// dropped by the integer halving.
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		return result;
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) 
			appendHex(result, buf[i]);
		return result.toString();
	}

	private final static String HEX = "0123456789ABCDEF"; 

	private static void appendHex(StringBuffer sb, byte b) { 
		// The high nibble is masked after shifting because >> sign-extends negative bytes: byte -1
		// gives (-1>>4)&0x0f = 15 twice, which is "FF".
		sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f)); 
	}

	public static String rotate(String str) {
		int codeVal;
		int length = str.length();
		char ch;
		StringBuilder newString = new StringBuilder();
		for (int i = 0; i < length; i++) {
			ch = str.charAt(i);
			codeVal = ch;
			// Spaces stay as they are, and other characters move up 47 and wrap by 94 past 126. So
			// 'A' (65) becomes 'p' (112), and 'z' (122) becomes 169 - 94 = 75, which is 'K'. For
			// codes 33 to 126, rotating twice restores the input.
			if (codeVal != 32) {
				codeVal = codeVal + 47;
				ch = (char) codeVal;
				if (codeVal > 126) // validation of character 
				{
					codeVal = codeVal - 94;
					ch = (char) codeVal;
				}
			}
			newString.append(ch);
		}
		return newString.toString();
	}

}
