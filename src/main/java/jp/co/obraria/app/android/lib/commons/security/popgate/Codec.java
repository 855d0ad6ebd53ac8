package jp.co.obraria.app.android.lib.commons.security.popgate;

public class Codec {

	public static String encode(String data) {
		return null;
	}
}
