/*
 * Runs Google sign-in as soon as the activity is created, then sends the returned ID token to the
 * SDK server, either to bind the guest uid from the intent or to log in. onCreate starts sign-in
 * with this activity as the callback. onSignedIn builds an HttpReqTask for the path chosen by
 * bindingType, shows a progress dialog and runs it; the reply comes back to done, which dismisses
 * the dialog and hands the result to loginDone. A cancel shows an alert whose button calls
 * loginFinish. bindingType is read once in onCreate and steers every later callback.
 */
package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.json.JSONObject;

/**
 * Google login (from DialogLogin), or binding of the guest uid to Google ("BindingType" = "guest",
 * from daldeLia.startBinding). Same flow as BindingMethodFacebook.
 */
public class BindingMethodGoogle extends daldeLiaActivity implements BindingMethod, GoogleSignInClient.Callback {
    private String TAG = "BindingMethodGoogle";

    private ProgressDialog mProcessDialog = null;

    private String app_id;
    private String bindingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // app_id is sent only on the login path. On the next line, prefixing "" turns a missing
        // extra into the string "null", so bindingType is never null when the callbacks call
        // equals on it.
        app_id = Constants.CLIENT_ID;
        // Any value other than "guest" takes the login path.
        bindingType = "" + getIntent().getStringExtra("BindingType");

        // requestIdToken makes the signed-in account carry an ID token issued for
        // GOOGLE_CLIENT_ID, which onSignedIn forwards to the server.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Constants.GOOGLE_CLIENT_ID)
                .build();
        // The sign-in result arrives through this activity's onSignedIn or onSignInCanceled.
        GoogleSignIn.getClient(this, options).signIn(this);
    }

    @Override
    public void onSignedIn(GoogleSignInAccount account) {
        String idToken = account.getIdToken();
        Log.d(TAG, "id token received");

        HttpReqTask httpObj = new HttpReqTask(this, this);
        // Guest binding sends the token, the Google client id and the guest uid that
        // daldeLiaHostActivity put in the intent; login sends the token with the app id.
        if (bindingType.equals("guest")) {
            String uid = getIntent().getStringExtra("uid");
            httpObj.setUrl("https://sdk.sample.example/api/v0/binding")
                    .addBindingParameters(idToken, Constants.GOOGLE_CLIENT_ID, uid);
        } else {
            httpObj.setUrl("https://sdk.sample.example/api/v0/googlelogin")
                    .addParty3rdParameters(idToken, app_id);
        }
        // Shown before execute so that done can dismiss it when the reply arrives.
        showProgressDialog();
        httpObj.execute();
    }

    @Override
    public void onSignInCanceled() {
        Log.d(TAG, "onSignInCanceled");
        showAlert(getString(R.string.isg_login_oncancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // true makes loginFinish close the host through daldeLia.finish; false reopens the
                // login dialog.
                loginFinish(bindingType.equals("guest"));
            }
        });
    }

    @Override
    public void done(JSONObject result) {
        Log.i(TAG, "Google done");
        dismissProgressDialog();
        // "Google" is the platform name inserted into the binding-success message.
        loginDone(result, bindingType.equals("guest"), "Google");
    }

    @Override
    public void showProgressDialog() {
        mProcessDialog = ProgressDialog.show(this, "Google", getString(R.string.isg_wait_for_isgame_response), true);
    }

    @Override
    public void dismissProgressDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing())
            mProcessDialog.dismiss();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
