package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * Login without a third party: a new guest account (launchMode "fast_login") or a relogin with the
 * stored SDK token (launchMode "relogin"). Started by DialogLogin.
 */
public class BindingMethodiSweety extends daldeLiaActivity implements BindingMethod {
    private String TAG = "BindingMethodiSweety";

    private ProgressDialog mProcessDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String launchMode = "" + getIntent().getStringExtra("launchMode");
        Log.i(TAG, "launchMode: " + launchMode);

        HttpReqTask httpObj = new HttpReqTask(this, this);
        if ("relogin".equals(launchMode)) {
            // The "relogin" URL makes HttpReqTask send the stored token as the bearer.
            httpObj.setUrl("https://sdk.sample.example/api/v0/relogin")
                    .addPostData("uid", getIntent().getStringExtra("uid"));
        } else {
            httpObj.setUrl("https://sdk.sample.example/api/v0/fastlogin")
                    .addIsgameParameters(Constants.CLIENT_ID);
        }
        showProgressDialog();
        httpObj.execute();
    }

    @Override
    public void done(JSONObject result) {
        dismissProgressDialog();
        // A failure goes back to the login dialog.
        loginDone(result, false, null);
    }

    @Override
    public void showProgressDialog() {
        mProcessDialog = ProgressDialog.show(this, "daldeLia", getString(R.string.isg_wait_for_isgame_response), true);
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
