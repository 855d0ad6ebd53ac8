package jp.co.obraria.android.lib.social;

import android.content.Context;

import java.util.Map;

/**
 * Observer contract for MessageSender. messageType is one of the ids in MessageSender;
 * parameters may be null.
 */
public interface MessageHandler {
    void handleMessage(Context context, int messageType, Map<String, String> parameters);
}
