package jp.co.obraria.android.lib.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.text.ClipboardManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.commons.misc.WelteniaPackageUtil;
import com.weltenia.gcm.WelteniaGCMUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class HookUtils {
	
	static void hookApplication(FragmentActivity activity, String url) {
		WelteniaDLog.d(Consts.TAG, ""+url);
		// Only pairs with a non-empty value reach the map, so "func=" counts as absent and the
		// fallback parser below runs.
		HashMap<String, String> map = getParams(url);
		if (map.containsKey("func")) {
			String function = map.get("func");
			// Action names match without regard to case, so "MAIL" and "mail" both open the mail
			// intent.
			if (function.equalsIgnoreCase("point")) {
				sendMessage(activity, map);
			} else if (function.equalsIgnoreCase("mail")) {
				final Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("text/plain");
				// NEW_TASK starts the mail chooser in its own task rather than stacking it on this
				// activity's task.
				email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				if (map.containsKey("to")) {
					// EXTRA_EMAIL, EXTRA_CC and EXTRA_BCC expect String[]; each field is wrapped
					// as a one-element array, so one parameter yields one address.
					email.putExtra(Intent.EXTRA_EMAIL, new String[]{map.get("to").toString()});
				}

				if (map.containsKey("cc")) {
					email.putExtra(Intent.EXTRA_CC, new String[]{map.get("cc").toString()});
				}

				if (map.containsKey("bcc")) {
					email.putExtra(Intent.EXTRA_BCC, new String[]{map.get("bcc").toString()});
				}

				if (map.containsKey("subject")) {
					email.putExtra(Intent.EXTRA_SUBJECT, map.get("subject").toString());
				}

				if (map.containsKey("body")) {
					email.putExtra(Intent.EXTRA_TEXT, map.get("body").toString());
				}

				activity.startActivity(email);
			} else if (function.equalsIgnoreCase("browser")) {
				if (map.containsKey("url")) {
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("url").toString()));
					activity.startActivity(browser);
				}
			} else if (function.equalsIgnoreCase("copy")) {
				if (map.containsKey("text")) {
					ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(FragmentActivity.CLIPBOARD_SERVICE);
					clipboard.setText(map.get("text").toString());
					
					// The copied text is formatted into the toast string, so the user sees what
					// was placed on the clipboard.
					Toast.makeText(activity, activity.getString(R.string.lib_social_copied_to_clipboard, map.get("text").toString()), Toast.LENGTH_SHORT).show();
				}
			} else if (function.equalsIgnoreCase("push")) {
				WelteniaGCMUtilities.launchPerfActivity(activity);
			} else if (function.equalsIgnoreCase("getlogs")) {
				Utilities.sendAppLog(activity);
			} else if (function.equalsIgnoreCase("asyncInapp")) {
				Message msg = new Message();
				msg.obj = "asyncInapp";
			} else if (function.equalsIgnoreCase("line")) {
				if (WelteniaPackageUtil.isInstalled(activity, Consts.LINE_PACKAGE_NAME)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					try {
						// URLEncoder does form encoding, so "a b&c" becomes "a+b%26c" in the path
						// after the msg/text/ prefix.
						intent.setData(Uri.parse("line://msg/text/" + URLEncoder.encode(map.get("text").toString(), "utf8")));
					} catch (UnsupportedEncodingException e) {
						Consts.saveException(e);
					} 
					// Resolving the intent first lets the user get a toast instead of the
					// exception that startActivity throws when no activity matches.
					if (checkImplicitIntent(activity, intent)) {
						activity.startActivity(intent);
					} else {
						Toast.makeText(activity, activity.getString(R.string.lib_social_line_Unusable_message), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, activity.getString(R.string.lib_social_line_not_installed_message), Toast.LENGTH_SHORT).show();
				}
			} else if (function.equalsIgnoreCase("tapjoy")) {
				Consts.mMessageSender.notifyHandlers(activity, MessageSender.TAPJOY, map);
			}
		} else {
			HashMap<String, String> map2 = parseParams(url);
			if ("browser".equalsIgnoreCase(map2.get("func"))) {
				if (map2.containsKey("url")) {
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(map2.get("url").toString()));
					activity.startActivity(browser);
				}
			}
		}
	}

	/**
	 * Each pair is split again on its first "="; a pair whose value is null prints as the bare
	 * name, giving a length-1 array that is dropped. A repeated key keeps its last value.
	 */
	private static HashMap<String, String> getParams(String url) {
		List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "UTF-8");
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i<params.size(); i++) {
			String[] keyvalue = params.get(i).toString().split("=", 2);
			WelteniaDLog.d(Consts.TAG, ""+params.get(i).toString());
			if (keyvalue.length == 2 && keyvalue[1].length() > 0) {
				map.put(keyvalue[0], keyvalue[1]); 
				WelteniaDLog.d(Consts.TAG, ""+params.get(i).toString());
			}
		}
		return map;
	}
	
	private static HashMap<String, String> parseParams(String url) {
		// replace removes every occurrence of the prefix, not only a leading one.
		url = url.replace("application://", "");
		String[] params = url.split("&");
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i<params.length; i++) {
			String[] keyvalue = params[i].split("=", 2);
			WelteniaDLog.d(Consts.TAG, params[i]);
			if (keyvalue.length == 2 && keyvalue[1].length() > 0) {
				map.put(keyvalue[0], keyvalue[1]); 
				WelteniaDLog.d(Consts.TAG, params[i]);
			}
		}
		return map;
	}

	/**
	 * The caller must pass a MainActivity; the whole parameter map travels as msg.obj to that
	 * activity's handler.
	 */
	private static void sendMessage(FragmentActivity activity, final HashMap<String, String> hash) {
		final Message msg = new Message();
		msg.obj = hash;
		MainActivity mainActivity = (MainActivity) activity;
		mainActivity.handler.sendMessage(msg);
	}

	//----------------------------------------------------------------
	// Check for a certain implicit Intents.
	//----------------------------------------------------------------
	public static boolean checkImplicitIntent(Context context, Intent intent) {
		// Flags of 0 mean matches are not limited to DEFAULT-category activities; true as soon as
		// at least one activity matches.
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}
}
