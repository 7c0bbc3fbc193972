/*
 * Provides string helpers: SQL-LIKE style matching built by turning a mask into a regex, a SHA-1
 * digest over joined byte arrays, hex and Base64 encoding, padding and cutting to a length, and
 * lookup in underscore-separated lists. The wildcard form of isOnList reuses like after turning
 * '*' into '%'. Matching ignores case because both sides are lowercased.
 */
package pl.veltanex.mobile.tools.conv;

import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
	
	/**
	 * Dots are escaped first, so the '.' that '?' becomes stays a wildcard. '%' becomes ".*", and
	 * matches() needs the whole string to fit: "%.txt" becomes ".*\.txt" and matches "FILE.TXT".
	 * Other regex metacharacters in the mask act as regex syntax.
	 */
	public static boolean like(String what, String mask){
    	String cand   = "\\"; 
    	String  val   = ".";
    	String  wa    = "%";
    	mask = mask.toLowerCase().replace(val, cand + val);
    	mask = mask.replace('?', '.');
    	mask = mask.replace(wa, ".*");
    	
    	return what.toLowerCase().matches(mask);
    } 
	/**
	 * Like like, but '_' is also a single-character wildcard, so the mask "a_b" matches "axb".
	 */
	public static boolean like2(String what, String mask){
    	String cand   = "\\"; 
    	String  val   = ".";
    	String  wa    = "%";
    	mask = mask.toLowerCase().replace(val, cand + val);
    	mask = mask.replace('?', '.');
    	mask = mask.replace('_', '.');
    	mask = mask.replace(wa, ".*");
    	
    	return what.toLowerCase().matches(mask);
    } 
	/**
	 * Returns SHA-1 over the value bytes, then SHA-1(value), then the key bytes. getBytes uses the
	 * platform default charset.
	 */
	public static byte[] getHMACSha1(String value, String key) throws  NoSuchAlgorithmException, IOException {
	    byte[] bytes = value.getBytes();
	    byte[] sha1 = getSha1(value.getBytes());
	    byte[] bytesKey = key.getBytes();
	    byte[] t1 = merge(bytes,sha1);
	    return getSha1(merge(t1,bytesKey));
	}
	public static String bin2hex(byte[] value) {
		// Signum 1 reads the bytes as unsigned, and the width of two digits per byte with zero
		// fill keeps leading zero bytes: {0x00,0x0A} gives "000A".
		return String.format("%0" + (value.length*2) + "X", new BigInteger(1, value));
	}

    /**
     * With padding false, the one or two trailing '=' characters of the Base64 text are removed.
     */
    public static String bin2B64(byte[] data, boolean padding){
        String ret = Base64.encodeBytes(data);
        if(!padding){
            if(ret.endsWith("==")){
                ret = ret.replaceAll("==","");
            } else if(ret.endsWith("=")){
                ret = ret.replaceAll("=","");
            }
        }
        return ret;
    }

	/**
	 * Returns the 20-byte SHA-1 digest of data.
	 */
	public static byte[] getSha1(byte[] data) throws NoSuchAlgorithmException, IOException {
	    MessageDigest md = MessageDigest.getInstance("SHA-1");
	    md.update(data);
	    return md.digest();
	}
	/**
	 * Returns b1 followed by b2 in a new array.
	 */
	public static byte[] merge(byte[] b1, byte[] b2) {
	    byte [] merged = new byte[b1.length+b2.length];
	    int k = 0;
	    for (int i = 0; i < b1.length; i++) {
	    	merged[k++] = b1[i];                            
	    }
	    for (int i = 0; i < b2.length; i++) {
	    	merged[k++] = b2[i];                            
	    }
	    return merged;
	}

	/**
	 * A whitespace-only string counts as empty.
	 */
	public static boolean notNullnotEmpty(String entity) {
		return (entity != null && entity.trim().length() != 0) ;
	}
	/**
	 * 
	 * @param s - String to left pad
	 * @param c - character to pad with
	 * @param length - target length; longer strings are cut to it
	 * @return the padded or cut string
	 */
	public static String lpad(String s,char c,int length){
		// A null input is treated as empty. Too-long input keeps its leftmost length characters:
		// lpad("12345",'0',3) gives "123", and lpad("7",'0',3) gives "007".
		String ret = s;
		if(ret == null){
			ret = new String();
		}
		if(ret.length() >= length){
			return ret.substring(0, length);
		}else{
			StringBuffer res = new StringBuffer();
			int toAdd = length - ret.length();
			for(int i = 0; i < toAdd; i++){
				res.append(c);
			}
			res.append(ret);
			return res.toString();
		}
	}
	/**
	 * Mirrors lpad but appends: rpad("7",'0',3) gives "700", and longer input keeps its leftmost
	 * length characters. A null input counts as empty.
	 */
	public static String rpad(String s,char c,int length){
		String ret = s;
		if(ret == null){
			ret = new String();
		}
		if(ret.length() >= length){
			return ret.substring(0, length);
		}else{
			StringBuffer res = new StringBuffer(ret);
			int toAdd = length - ret.length();
			for(int i = 0; i < toAdd; i++){
				res.append(c);
			}
			return res.toString();
		}
	}
	/**
	 * Cuts to length but never pads; null becomes an empty string.
	 */
	public static String trim(String s,int length){
		String ret = s;
		if(ret == null){
			ret = new String();
		}
		if(ret.length() >= length){
			return ret.substring(0, length);
		}else{
			return ret;
		}
	}
	/**
	 * Blank input gives defaultValue; any other input comes back untrimmed.
	 */
	public static String emptyOrNullTo(String s,String defaultValue){
		if(s == null || s.trim().length() == 0){
			return defaultValue;
		}else{
			return s;
		}
	}

    /**
     * Compares value with each '_'-separated element, ignoring case. A null value throws inside
     * the try, is logged, and gives false.
     */
    public static boolean isOnList(String list, String value) {
        ///< Assume that value is suited for list, so '_' char is separator of values
        String[] values = list.split("_");
        if(values==null)
            return false;
        try {
            for (String v : values) {
                if (value.equalsIgnoreCase(v)) {
                    return true;
                }
            }
        } catch(Exception e) {
            Log.e("","",e);
        }
        return false;
    }

    /**
     * A null or blank list gives false. With wildcards, '*' in an element becomes '%' before like,
     * so "AB*" matches "abc". An element that forms an invalid regex throws; the exception is
     * logged and the result is false.
     */
    public static boolean isOnList(String list, String value, boolean wildcards) {
        ///< Assume that value is suited for list, so '_' char is separator of values
        if (list == null || list.trim().length() < 1) {
            return false;
        }
        String[] values = list.split("_");

        if (values.length == 0) {
            return false;
        }
        try {
            for (String v : values) {
                // first do simple string comparison
                if (value.equalsIgnoreCase(v)) {
                    return true;
                }
                if (!wildcards) {
                    continue;
                }
                // then apply wildcard template
                v = v.replace("*", "%");
                if (like(value, v)) {
                    return true;
                }
            }
            return false;
        } catch(Exception e) {
            Log.e("","",e);
        }
        return false;
    }
}
