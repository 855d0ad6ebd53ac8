package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Tells the user which account the guest data is bound to. Only the "guest" kind has layouts.
 */
class DialogBindingSuccess extends Dialog {

    private DialogBindingSuccess(Activity activity) {
        super(activity);
    }

    public static DialogBindingSuccess create(Activity activity, String type) {
        return new DialogBindingSuccess(activity);
    }

    //---fullscreen: the full-screen layout over the whole window, otherwise the dialog layout---
    public void show(boolean fullscreen, String platform, String username) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(fullscreen ? R.layout.fullscreen_binding_guest_success : R.layout.dialog_binding_guest_success);
        if (fullscreen) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((TextView) findViewById(R.id.tv_success_userplatform)).setText(platform);
        ((TextView) findViewById(R.id.tv_success_username)).setText(username);
        findViewById(R.id.binding_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(false);
        show();
    }
}
