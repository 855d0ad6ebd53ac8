// Stand-in for the Facebook SDK's LoginManager: only the calls this app makes. Signing in talks to
// no Facebook server: it makes a local token ("fb-" + a random UUID), sets it as the current
// AccessToken and hands it to the registered callback's onSuccess on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String TAG = "LoginManager";

    private static LoginManager sInstance;

    private volatile FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** The latest registered callback hears the next login. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        final AccessToken token = new AccessToken("fb-" + UUID.randomUUID());
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
