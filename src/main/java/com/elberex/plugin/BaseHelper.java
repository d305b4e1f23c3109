package com.elberex.plugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class BaseHelper {
	/**
	 * Turns "k1=v1&k2=v2" (with split "&") into {"k1":"v1","k2":"v2"}. A value keeps everything
	 * after the first '=', quotes and trailing '=' included; a part without '=' is skipped.
	 */
	public static JSONObject string2JSON(String src, String split) throws JSONException {
		JSONObject json = new JSONObject();
		// Pattern.quote makes the separator literal, so "|" or "." split as written.
		for (String pair : src.split(Pattern.quote(split))) {
			int i = pair.indexOf('=');
			// i > 0 also drops parts starting with '=', which have an empty key: "a=1&=2&b" gives
			// {"a":"1"}.
			if (i > 0) {
				json.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return json;
	}
}
