package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import org.json.JSONObject;

/**
 * Base of the SDK's activities.
 */
public class daldeLiaActivity extends Activity {

    //---message with one confirm button; only the button closes it---
    protected void showAlert(String msg, DialogInterface.OnClickListener onClick) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.isg_dialog_confirm), onClick)
                .setCancelable(false)
                .show();
    }

    //---SDK reply to a login, or to a binding of the guest uid to the platform's account---
    protected void loginDone(JSONObject result, final boolean guestBinding, String platform) {
        JsonValid js = new JsonValid(result);
        if (js.isValid()) {
            if (guestBinding) {
                new AlertDialog.Builder(this)
                        .setTitle("帳號綁定")
                        .setMessage(platform + "帳號綁定成功，將回到開頭畫面。")
                        .setCancelable(false)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                daldeLia.mListener.bindingCallback(true);
                                daldeLia.finish();
                            }
                        }).show();
            } else {
                // HttpReqTask has saved the reply's token.
                finish();
                daldeLia.finish();
                daldeLia.mListener.getCodeCallback(HttpReqTask.getAccessToken());
            }
        } else {
            // Built directly rather than through getInstance, so the dialog uses this activity and
            // this result.
            new AlertDialogErrorMsg((BindingMethod) this, result).initDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    loginFinish(guestBinding);
                }
            });
        }
    }

    //---guest binding gives up back to daldeLia; the login flow reopens the login dialog---
    protected void loginFinish(boolean guestBinding) {
        Log.i(getClass().getSimpleName(), "processFinish");
        finish();
        if (guestBinding)
            daldeLia.finish();
        else {
            DialogLogin.create(daldeLia.getActivity()).show();
        }
    }
}
