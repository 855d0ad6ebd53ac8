package jp.co.obraria.appli.android.sgk;

import android.content.Context;

import java.util.Map;

import jp.co.obraria.android.lib.social.MessageHandler;
import jp.co.obraria.android.lib.social.MessageSender;

/**
 * A message handler that registers itself with MessageSender.
 */
public class AdjustHandler implements MessageHandler {

    /** key "opensocial_user_id" for the user id. */
    private static final String CALLBACK_KEY_UUID = "opensocial_user_id";

    public AdjustHandler(MessageSender messageSender) {
        // automatically register itself.
        messageSender.registerHandler(this);
    }

    @Override
    public void handleMessage(Context context, int messageType, Map<String, String> parameters) {
    }


}
