/*
 * Shows a terms page from the "page" extra and waits for the agree button. The back key is
 * swallowed, so agreeing is the only way forward. On agree it stores a marker under "isRuleAgree"
 * in default shared preferences. It then reads the access token key, relogin key and uid from the
 * intent of daldeLia.mCurrentActivity, relocks that activity to the SDK orientation and opens the
 * login dialog before finishing. Header sizing and orientation locking follow the same rules as
 * the plain web view activity.
 */
package com.daldelia.isweetysdk;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ISGWebviewAgreeActivity
    extends daldeLiaActivity
{
    private ISGWebview mWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Orientation.get());
        processView();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 改為以 SDK 設定為主
        if(getRequestedOrientation() != Constants.ORIENTATION) {
            setRequestedOrientation(Constants.ORIENTATION);
        }
    }

    private String TAG = "ISGWebviewAgreeActivity";

    private String uri_maker() {
        String page = getIntent().getStringExtra("page");
        Log.i(TAG, "loading page: "+ page);
        return page;
    }

    private void processView() {
        LinearLayout mVmmoWebGameAgree_LinearLayout =
            (LinearLayout) getLayoutInflater().inflate(R.layout.isg_webview_agree, null);

        RelativeLayout mHeader_RelativeLayout =
            (RelativeLayout)mVmmoWebGameAgree_LinearLayout.findViewById(R.id.isg_webview_header_landscape);
        Display mDisplay = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        mDisplay.getSize(mPoint);
        final int ScreenWidth = mPoint.x;
        // Header height scales with the screen width.
        if (Orientation.get() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            // Same width-based header sizing as the plain web view: 1080 px wide in portrait gives
            // a 140 px header.
            mHeader_RelativeLayout.getLayoutParams().height = (ScreenWidth * 125)/960;
        } else {
            mHeader_RelativeLayout.getLayoutParams().height = (ScreenWidth * 54)/960;
        }

        ImageButton mAgree_Button = (ImageButton)
            mVmmoWebGameAgree_LinearLayout.findViewById(R.id.btn_agree);
        mAgree_Button.setOnClickListener(new mOnClickListener());

        mWebView = (ISGWebview) mVmmoWebGameAgree_LinearLayout.findViewById(R.id.isg_webview);
        mWebView.loadUrl(uri_maker());
        setContentView(mVmmoWebGameAgree_LinearLayout);
    }

    private class mOnClickListener
        implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.btn_agree) {
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(daldeLia.mClientActivity).edit();
                prefs.putString("isRuleAgree", "rule20190317");
                // commit writes synchronously, so the agreement flag is stored before the login
                // dialog opens.
                prefs.commit();
                // These values come from the current SDK activity's intent, not from this
                // activity's own intent.
                String accesstokenkey = daldeLia.mCurrentActivity.getIntent().getStringExtra("accesstokenkey");
                String reloginKey = daldeLia.mCurrentActivity.getIntent().getStringExtra("reloginkey");
                String uid = daldeLia.mCurrentActivity.getIntent().getStringExtra("uid");
                daldeLia.mCurrentActivity.setRequestedOrientation(Constants.ORIENTATION);
                DialogLogin.create(daldeLia.getActivity()).show(accesstokenkey, reloginKey, uid);

                finish();
            }
        }
    }

    // Back is disabled until the user agrees.
    @Override
    public void onBackPressed() {
        return;
    }
}
