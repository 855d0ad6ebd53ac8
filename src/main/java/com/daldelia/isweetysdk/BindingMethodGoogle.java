package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.AlertDialog;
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

        app_id = Constants.CLIENT_ID;
        // Any value other than "guest" takes the login path.
        bindingType = "" + getIntent().getStringExtra("BindingType");

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Constants.GOOGLE_CLIENT_ID)
                .build();
        GoogleSignIn.getClient(this, options).signIn(this);
    }

    @Override
    public void onSignedIn(GoogleSignInAccount account) {
        String idToken = account.getIdToken();
        Log.d(TAG, "id token received");

        HttpReqTask httpObj = new HttpReqTask(this, this);
        if (bindingType.equals("guest")) {
            String uid = getIntent().getStringExtra("uid");
            httpObj.setUrl("https://sdk.sample.example/api/v0/binding")
                    .addBindingParameters(idToken, Constants.GOOGLE_CLIENT_ID, uid);
        } else {
            httpObj.setUrl("https://sdk.sample.example/api/v0/googlelogin")
                    .addParty3rdParameters(idToken, app_id);
        }
        showProgressDialog();
        httpObj.execute();
    }

    @Override
    public void onSignInCanceled() {
        Log.d(TAG, "onSignInCanceled");
        showAlert(getString(R.string.isg_login_oncancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processFinish();
            }
        });
    }

    @Override
    public void done(JSONObject result) {
        Log.i(TAG, "Google done");
        dismissProgressDialog();
        JsonValid js = new JsonValid(result);
        if (js.isValid()) {
            if (bindingType.equals("guest")) {
                new AlertDialog.Builder(BindingMethodGoogle.this)
                        .setTitle("帳號綁定")
                        .setMessage("Google帳號綁定成功，將回到開頭畫面。")
                        .setCancelable(false)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                daldeLia.mListener.bindingCallback(true);
                                daldeLia.finish();
                            }
                        }).show();
            } else {
                finish();
                daldeLia.finish();
                daldeLia.mListener.getCodeCallback(HttpReqTask.getAccessToken());
            }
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

    private void processFinish() {
        Log.i(TAG, "processFinish");
        finish();
        // Guest binding gives up back to daldeLia. The login flow reopens the login dialog.
        if (bindingType.equals("guest"))
            daldeLia.finish();
        else {
            DialogLogin.create(daldeLia.getActivity()).show();
        }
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
