// Stand-in for the maker's crypto library CYDecrypt. The encrypted sounds are the game's hidden
// resources and no decoder is part of this build: both load methods always throw, so the callers
// take their DecodeIsFailed error paths.
package jp.co.obraria.app.android.lib.crypt;

import android.content.Context;
import android.media.MediaPlayer;

public class CYDecrypt {
    private static final String MESSAGE = "The decoder of encrypted sound files is not part of this build: ";

    public CYDecrypt(Context context) {
    }

    public MediaPlayer CYLoadMediaPlayFromEncrypted(String filePath) {
        throw new UnsupportedOperationException(MESSAGE + filePath);
    }

    public MediaPlayer CYLoadMediaPlayFromEncryptedWithKey(String filePath, String keyText) {
        throw new UnsupportedOperationException(MESSAGE + filePath);
    }
}
