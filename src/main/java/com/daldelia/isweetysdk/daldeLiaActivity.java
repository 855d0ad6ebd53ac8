package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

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
}
