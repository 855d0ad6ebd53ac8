/*
 * Passes an integer message id and a map of string parameters to every registered MessageHandler,
 * in registration order, on the caller's thread; the constants below are the message ids. The
 * handler list is a plain ArrayList with no synchronization.
 */
package jp.co.obraria.android.lib.social;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

public class MessageSender {
	public static final int URL_TRACK = 0;
	public static final int ON_CREATE = 1;
	public static final int ON_NEW_INTENT = 2;
	public static final int SEND_TRANSACTION = 3;
	public static final int TAPJOY = 4;
	public static final int START_BUTTON = 5;
	public static final int ON_RESUME = 6;
	public static final int FIRST_BOOT = 7;
	public static final int AD_ON_CREATE = 9;
	public static final int YOUTUBE_MOVIE_START = 10;
	public static final int ADJUST_ON_RESUME = 12;
	public static final int ADJUST_ON_PAUSE = 13;
	public static final int ON_DESTROY = 15;

	private ArrayList<MessageHandler> messageHandlers = new ArrayList<MessageHandler>();

	public MessageSender() {
	}

	public void registerHandler(MessageHandler handler) {
		// Duplicates are not checked, so a handler registered twice receives each message twice.
		messageHandlers.add(handler);
	}

	public void notifyHandlers(Context context, int messageId, Map<String, String> params) {
		// The size is re-read on every pass, so a handler registered during dispatch is also
		// called in the same round.
		for (int i = 0; i < messageHandlers.size(); i++) {
			messageHandlers.get(i).handleMessage(context, messageId, params);
		}
	}
}
