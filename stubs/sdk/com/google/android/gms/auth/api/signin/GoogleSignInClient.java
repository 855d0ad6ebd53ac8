// Stand-in for Google Sign-In (play-services-auth): signIn asks the user in a plain dialog instead of
// the account picker and hands back a locally made account; the sign-in intent and its Task are
// replaced by a callback.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.UUID;

public class GoogleSignInClient {

    public interface Callback {
        void onSignedIn(GoogleSignInAccount account);

        void onSignInCanceled();
    }

    private final Activity mActivity;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        mActivity = activity;
        mOptions = options;
    }

    public void signIn(final Callback callback) {
        new AlertDialog.Builder(mActivity)
                .setTitle("Google")
                .setMessage("Sign in with a new local test account?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String idToken = mOptions.serverClientId == null ? null : "gp-" + UUID.randomUUID();
                        callback.onSignedIn(new GoogleSignInAccount(idToken));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSignInCanceled();
                    }
                })
                .show();
    }
}
