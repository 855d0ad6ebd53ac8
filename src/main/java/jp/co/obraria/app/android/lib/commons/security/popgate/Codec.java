/*
 * Encodes a string's UTF-8 bytes as URL-safe Base64 on one line with no padding.
 */
package jp.co.obraria.app.android.lib.commons.security.popgate;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Codec {

	public static String encode(String data) {
		return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
