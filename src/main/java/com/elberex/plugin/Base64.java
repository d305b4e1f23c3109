package com.elberex.plugin;

public class Base64 {
	/** Standard Base64 alphabet, padded. */
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/** Web-safe alphabet ('-' and '_' in place of '+' and '/'), padded. */
	public static String encodeGoogle(byte[] source) {
		return java.util.Base64.getUrlEncoder().encodeToString(source);
	}
}
