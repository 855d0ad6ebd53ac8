/*
 * Checks whether a uid is already bound to a social account. onCreate posts uid and client_id to
 * the checkbinding endpoint through HttpReqTask, with this activity as the callback, and done()
 * branches on the reply. A valid reply shows the bound platform and username on daldeLia's
 * activity, msgId 1002 just closes, and other codes show a status dialog whose button closes both
 * this activity and daldeLia. Both paths that close without a dialog reset the current activity's
 * orientation to Constants.ORIENTATION.
 */
package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class BindingMethodCheck extends daldeLiaActivity implements BindingMethod{
    private String TAG = "BindingMethodCheck";
    private static String uid;
    private String app_id;
    private static ProgressDialog mProcessDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An unshown dialog is created up front so dismissProgressDialog has a non-null dialog to
        // check even before showProgressDialog runs.
        mProcessDialog = new ProgressDialog(this);
        app_id = "YOUR_APP_ID";
        uid = getIntent().getStringExtra("uid");
        new HttpReqTask(this, this).setUrl("https://sdk.sample.example/api/v0/checkbinding")
                .addPostData("uid", uid)
                .addPostData("client_id", app_id)
                .execute();

    }

    @Override
    public void done(JSONObject result) {
        final JsonValid js = new JsonValid(result);
        final String msgId = js.getValue("msgId");
        // This dialog is shown only in the failure branches. Its button closes both this activity
        // and daldeLia.
        final AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        builder.setTitle("綁定狀態");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
                daldeLia.finish();
            }
        });
            // Already bound. The success dialog goes on daldeLia's activity because this one
            // finishes right after.
            if (js.isValid()) {
                Log.d(TAG,"已綁定");
                DialogBindingSuccess.create(daldeLia.getActivity(), "guest")
                        .show(false, js.getValue("platform"), js.getValue("username"));
                finish();
                daldeLia.mCurrentActivity.setRequestedOrientation(Constants.ORIENTATION);

            } else if("1002".equals(msgId)){
                Log.d(TAG,"未綁定");
                finish();
                daldeLia.mCurrentActivity.setRequestedOrientation(Constants.ORIENTATION);
            } else if ("8".equals(msgId)) {
               Log.d(TAG,"uid錯誤");
                builder.setMessage("uid錯誤");
                builder.show();
            }else if("1001".equals(msgId))
            {
                Log.d(TAG,"帳號已有進度");
                // Unlike the generic branch, this message includes the platform and username
                // returned in the reply.
                builder.setMessage("綁定失敗\n"+js.getValue("platform") + "帳號：\n" +js.getValue("username") + "\n已經有遊戲進度");
                builder.show();
            }
             else {
                // The server's msg is only logged; the user sees a generic failure text.
                Log.d(TAG,"綁定失敗: "+js.getValue("msg"));
                builder.setMessage("綁定失敗");
                builder.show();
            }


    }

    @Override
    public void showProgressDialog() {
        mProcessDialog = ProgressDialog.show(this, "daldeLia", getString(R.string.isg_wait_for_isgame_response), true);
    }

    @Override
    public void dismissProgressDialog() {
        // The isShowing check makes a dismiss with no visible dialog do nothing.
        if (mProcessDialog.isShowing())
            mProcessDialog.dismiss();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
