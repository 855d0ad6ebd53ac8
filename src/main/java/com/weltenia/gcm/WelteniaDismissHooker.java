package com.weltenia.gcm;

/**
 * Called when a Weltenia dialog has been dismissed.
 */
public interface WelteniaDismissHooker {
    void handleDismiss();
}
