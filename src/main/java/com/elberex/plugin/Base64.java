package com.elberex.plugin;

public class Base64 {
	/** Standard Base64 alphabet, padded. */
	public static String encode(byte[] source) {
		// NO_WRAP keeps the output on one line, with no newline every 76 chars.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/** Web-safe alphabet ('-' and '_' in place of '+' and '/'), padded. */
	public static String encodeGoogle(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
	}
}
