package com.daldelia.isweetysdk;

import android.app.Activity;
import android.content.Intent;

/**
 * SDK entry point. Login and binding run on daldeLiaHostActivity, which hosts the SDK dialogs and
 * is closed by finish().
 */
public class daldeLia {
    private static daldeLia instance;

    public static daldeLiaListener mListener;
    //---the host activity (daldeLiaHostActivity) of the current or last flow---
    public static Activity mCurrentActivity;
    //---the game's activity that called getInstance last---
    public static Activity mClientActivity;
    public static boolean isFullscreen = false;

    private daldeLia() {
    }

    /**
     * Called first by the title screen, later by the game page, so the client activity is
     * replaced on every call.
     */
    public static daldeLia getInstance(Activity activity) {
        if (instance == null) {
            instance = new daldeLia();
            Orientation.getOrientation(activity).update();
            GetResourceID.Create(activity.getApplicationContext());
            new Zone(activity).setLocale(Constants.LOCALE);
        }
        mClientActivity = activity;
        return instance;
    }

    public void setListener(daldeLiaListener listener) {
        mListener = listener;
    }

    //---terms, relogin or the login dialog (DialogLogin.show decides); the token comes back via getCodeCallback---
    public void startLogin(String accessTokenKey, String reloginKey, String uid) {
        Intent intent = new Intent(mClientActivity, daldeLiaHostActivity.class);
        intent.putExtra("accesstokenkey", accessTokenKey);
        intent.putExtra("reloginkey", reloginKey);
        intent.putExtra("uid", uid);
        mClientActivity.startActivity(intent);
    }

    //---binds the guest uid to Facebook (type "1") or Google (type "2"); the result comes back via bindingCallback---
    public void startBinding(String uid, String type) {
        Intent intent = new Intent(mClientActivity, daldeLiaHostActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra(daldeLiaHostActivity.EXTRA_BINDING_TYPE, type);
        mClientActivity.startActivity(intent);
    }

    public static void finish() {
        if (mCurrentActivity != null) {
            mCurrentActivity.finish();
        }
    }

    /**
     * The activity for SDK dialogs: the host while it runs, otherwise the client activity (for
     * BindingMethodCheck started from the game page, when no host runs).
     */
    public static Activity getActivity() {
        if (mCurrentActivity != null && !mCurrentActivity.isFinishing()) {
            return mCurrentActivity;
        }
        return mClientActivity;
    }
}
