/*
 * Exposes notification operations to JavaScript in a WebView: each @JavascriptInterface method
 * takes a string from the page, logs it, and forwards it with the stored Context to
 * LocalNotification or AddedLocalNotification. Only updateLocalNotificationInfo parses the string.
 * jsiSetLocalNotification only drops empty input, and saveLocalNotificationInfo forwards its input
 * unchecked.
 */
package jp.co.obraria.android.lib.social.notification;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.weltenia.commons.log.WelteniaDLog;

import jp.co.obraria.android.lib.social.AddedLocalNotification;
import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.LocalNotification;
import jp.co.obraria.android.lib.social.MessageSender;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeNotification {
    static final String TAG = "JsBridgeNotification";
    public static final String KEY_LOCAL_NOTIFICATION_INFO_JSON = "key_local_notification_info_json";
    public static final String KEY_LOCAL_NOTIFICATION_GET_TYPE = "key_local_notification_get_type";

    @SuppressWarnings("unused")
    private MessageSender mMessageSender;

    private Context mContext;

    /**
     * Both arguments are stored as given with no null check; mContext is what every bridge method
     * passes to the notification helpers.
     */
    public JsBridgeNotification(Context context, MessageSender messageSender) {
        WelteniaDLog.d(Consts.TAG, "JsBridgeNotification#JsBridgeNotification() messageSender = "
                + messageSender);
        mMessageSender = messageSender;
        mContext = context;
    }

    /**
     * Parses the message as JSON and passes its "api_type" number to
     * LocalNotification.getLocalNotificationInfo, e.g. {"api_type":2} gives apiType 2; any return
     * value of that call is not used here.
     */
    @JavascriptInterface
    public void updateLocalNotificationInfo(String message) {
        WelteniaDLog.d(Consts.TAG, "JsBridgeNotification#updateLocalNotificationInfo() jsonStr = "
                + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            int apiType = jsonObject.getInt("api_type");
            LocalNotification.getLocalNotificationInfo(mContext, apiType);
        } catch (JSONException e) {
            // Malformed JSON, or an "api_type" that is missing or not readable as a number, ends
            // here: the exception is recorded through Consts.saveException and nothing is reported
            // back to the page.
            Consts.saveException(e);
        }
    }

    @JavascriptInterface
    public void saveLocalNotificationInfo(String jsonStr) {
        WelteniaDLog.d(Consts.TAG, "JsBridgeNotification#saveLocalNotification() jsonStr = "
                + jsonStr);
        // Unlike jsiSetLocalNotification, there is no empty or null check; the string goes
        // straight to LocalNotification.
        LocalNotification.saveLocalNotificationInfo(mContext, jsonStr);
    }

    @JavascriptInterface
    public void jsiSetLocalNotification(String message) {
        WelteniaDLog.d(Consts.TAG, "JsBridgeNotification#jsiSetLocalNotification() " +
                "jsonStr =" + message);
        // TextUtils.isEmpty is true for both null and "", so neither reaches
        // AddedLocalNotification.saveNotificationInfo.
        if (TextUtils.isEmpty(message)) {
            WelteniaDLog.d(Consts.TAG, "JsBridgeNotification#jsiSetLocalNotification(): jsonStr is empty.");
            return;
        }
        AddedLocalNotification.saveNotificationInfo(mContext, message);
    }
}
