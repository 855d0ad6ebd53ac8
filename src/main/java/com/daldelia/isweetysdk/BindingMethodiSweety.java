package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
        JsonValid js = new JsonValid(result);
        if (js.isValid()) {
            // HttpReqTask has saved the reply's token.
            finish();
            daldeLia.finish();
            daldeLia.mListener.getCodeCallback(HttpReqTask.getAccessToken());
        } else {
            new AlertDialogErrorMsg(this, result).initDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    processFinish();
                }
            });
        }
    }

    //---back to the login dialog---
    private void processFinish() {
        Log.i(TAG, "processFinish");
        finish();
        DialogLogin.create(daldeLia.getActivity()).show();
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
