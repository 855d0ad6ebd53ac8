// Stand-in for Google Sign-In (play-services-auth): signIn asks no Google server and shows no
// account picker; it hands the callback a locally made account ("gp-" + a random UUID as its id
// token) on the main looper. The sign-in intent and its Task are replaced by a callback.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class GoogleSignInClient {

    public interface Callback {
        void onSignedIn(GoogleSignInAccount account);

        void onSignInCanceled();
    }

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        mOptions = options;
    }

    public void signIn(final Callback callback) {
        final String idToken = mOptions.serverClientId == null ? null : "gp-" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSignedIn(new GoogleSignInAccount(idToken)));
    }
}
