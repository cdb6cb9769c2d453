package app.pelvorix.utils;

import org.xxtea.XXTEA;

/** The config's and the servers' data format: XXTEA over Base64. */
public class XxTea {
	/** The text, or null when the data is no XXTEA/Base64 of that key. */
	public static String decryptBase64StringToString(String data, String key) {
		try {
			return XXTEA.decryptBase64StringToString(data, key);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
