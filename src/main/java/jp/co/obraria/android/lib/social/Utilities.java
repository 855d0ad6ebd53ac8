/*
 * Static helpers that read the app's version and activity classes from the package manager, read
 * asset text, build random or concatenated strings, encrypt and decrypt with AES-CBC using Base64
 * text, and upload the collected application logs. sendAppLog ties several of these together: it
 * sets a user agent that ends with getVersionName and a header value from formatCyIdentify before
 * posting. Failures in most helpers are passed to Consts.saveException and replaced by a default
 * result instead of being thrown.
 */
package jp.co.obraria.android.lib.social;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.weltenia.aid.WelteniaAID;
import com.weltenia.commons.http.WelteniaAsyncHttpClient;
import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;
import com.weltenia.commons.http.WelteniaRequestParams;
import com.weltenia.commons.log.WelteniaApplicationLogManager;
import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.gcm.WelteniaGCMUtilities;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;

import org.apache.http.Header;

public class Utilities {
	/**
	 * Falls back to "1.0" when the package lookup throws, and also writes the failure to the
	 * application log.
	 */
	public static String getVersionName(Context context) {
		String versionName = "1.0";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (Exception e) {
			Consts.saveException(e);
			WelteniaApplicationLogManager.addLog(context, Consts.TAG_IAB, "Utils#getVersionName() Exception: "+e.getMessage());
		}

		return versionName;

	}

	public static String formatCyIdentify(String welteniaAid) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String nowDateTime = format.format(new Timestamp(new Date().getTime()));
		// The plain text is the id, two underscores and the local time as 14 digits, and it is
		// passed to Codec.encode to form the header value.
		return Codec.encode(welteniaAid + "__" + nowDateTime);
	}

	public static void sendAppLog(final Context context) {
		// All stored logs go out as one Base64 string in the form parameter q.
		String encodedString = WelteniaApplicationLogManager.getAllLogsJsonStringBase64Encoded(context);
		WelteniaRequestParams params = new WelteniaRequestParams();
		params.put("q", encodedString);
		String welteniaAid = "";
		try {
			// If reading the id throws, the empty string is kept, so the header still carries the
			// timestamp.
			welteniaAid = WelteniaAID.getWelteniaAID(context);
		} catch (Exception e) {
			WelteniaDLog.e(Consts.TAG, "sendAppLog getUuid fail "+e.toString());
			Consts.saveException(e);
		}

		final WelteniaAsyncHttpClient client = new WelteniaAsyncHttpClient();
		client.setUserAgent(WelteniaGCMUtilities.getUserAgent(context) + Consts.UA_SUFFIX +getVersionName(context));
		client.addHeader(Consts.CY_IDENTIFY, formatCyIdentify(welteniaAid));

		WelteniaDLog.d(Consts.TAG, "ua:"+WelteniaGCMUtilities.getUserAgent(context));
		WelteniaDLog.d(Consts.TAG, "Consts.LOG_API: "+Consts.LOG_API);
		WelteniaDLog.d(Consts.TAG, "encodedString: "+encodedString);
		client.post(
			Consts.LOG_API,
			params,
			new WelteniaAsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {

					WelteniaDLog.d("SENDLOG_RESULT", "statusCode: " + statusCode);
					WelteniaDLog.d("SENDLOG_RESULT", "content: " + new String(responseBody));

					// The toast is shown only from the success callback, so a failed upload is not
					// reported to the user.
					Toast.makeText(context, R.string.lib_social_sent_applog, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
				}

			});
	}

	/**
	 * Looks for a meta-data key equal to customsplashactivity in any letter case and loads the
	 * class named by its value; if the key is absent, the lookup fails or the class cannot be
	 * loaded, SplashActivity is returned instead.
	 */
	public static Class<?> getSplashActivityClass(Context context) {
		Class<?> klass = null;
		try {
			ApplicationInfo info = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				for (String key : info.metaData.keySet()) {
					if (key.equalsIgnoreCase("customsplashactivity")) {
						klass = Class.forName(info.metaData.getString(key));
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Consts.saveException(e);
		} catch (ClassNotFoundException e) {
			Consts.saveException(e);
		}
		if (klass == null) {
			klass = SplashActivity.class;
		}
		return klass;
	}

	/**
	 * Same lookup as getSplashActivityClass, with the key custommainactivity and MainActivity as
	 * the default.
	 */
	public static Class<?> getMainActivityClass(Context context) {
		Class<?> klass = null;
		try {
			ApplicationInfo info = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				for (String key : info.metaData.keySet()) {
					if (key.equalsIgnoreCase("custommainactivity")) {
						klass = Class.forName(info.metaData.getString(key));
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Consts.saveException(e);
		} catch (ClassNotFoundException e) {
			Consts.saveException(e);
		}
		if (klass == null) {
			klass = MainActivity.class;
		}
		return klass;
	}

	/**
	 * Appends a newline after every line read, so the result ends with one even when the file does
	 * not; a missing asset yields the empty string.
	 */
	public static String getAssetsFile(Context context, String name) {
		String contentString = "";
		InputStream inputStream = null;
		BufferedReader reader = null;
		try {
			inputStream = context.getAssets().open(name);
			reader = new BufferedReader(new InputStreamReader(inputStream));

			String line = null;
			while ((line = reader.readLine()) != null) {
				contentString += line + "\n";
			}
		} catch (Exception e) {
			// 読み込みに失敗した場合はそこまでの内容を返す
			Consts.saveException(e);
		} finally {

			try {
				if (inputStream != null) inputStream.close();
				if (reader != null) reader.close();
			} catch (Exception e) {
				Consts.saveException(e);
			}
		}

		return contentString;
	}

	/**
	 * Each of the length characters is drawn uniformly from the 62 letters and digits; a length of
	 * 0 or less returns the empty string.
	 */
	public static String createRandomString(int length) {
		String source = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		char str[] = source.toCharArray();
		Random rand = new Random();
		String no = "";
		for (int i = 0; i < length; i++) {
			int num = rand.nextInt(source.length());
			no += String.valueOf(str[num]);
		}

		return no;
	}

	/**
	 * Joins the arguments in order; a null element is appended as the text "null".
	 */
	public static String appendStrings(String... strings) {
		StringBuffer sb = new StringBuffer();
		for (String str : strings) {
			sb.append(str);
		}
		return sb.toString();
	}

	//暗号化
	public static String encryptToBase64StringByAES(byte[] original, String pass, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
		InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// Key and IV bytes come from String.getBytes in the platform charset; AES accepts only 16,
		// 24 or 32 key bytes and a 16-byte IV, so other lengths make init throw.
		SecretKeySpec secretKey = new SecretKeySpec(pass.getBytes(), "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		// NO_WRAP keeps the Base64 output on a single line with no line breaks.
		return Base64.encodeToString(cipher.doFinal(original), Base64.NO_WRAP);
	}

	//復号化
	public static String decryptFromBase64StringByAES(byte[] encrypted, String pass, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
		InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		// The input is Base64 text as bytes and is decoded before decryption; the plaintext is
		// read back as UTF-8, while encryption takes raw bytes.
		byte[] decodedBytes = Base64.decode(encrypted, Base64.NO_WRAP);
		SecretKeySpec secretKey = new SecretKeySpec(pass.getBytes(), "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
		return new String(cipher.doFinal(decodedBytes), "UTF-8");
	}
}
