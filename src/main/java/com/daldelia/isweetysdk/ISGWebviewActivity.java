/*
 * Shows an SDK web page in an embedded web view or, when the "type" extra is "report", opens a
 * signed report URL in an external browser and closes. Both paths get their address from
 * uri_maker. It returns the raw "page" extra for oauth, a report page carrying client id, uid,
 * timestamp and MD5 hash for report, and otherwise a redirect page with locale and SDK parameters.
 * processView inflates the layout, sizes the header from the screen width, wires back and cancel,
 * and loads the URL. The orientation is locked at creation and again on every configuration
 * change.
 */
package com.daldelia.isweetysdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ISGWebviewActivity
    extends daldeLiaActivity {

    private ISGWebview mWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation.get returns sensor portrait only when the app's manifest meta-data says
        // PORTRAIT, otherwise sensor landscape.
        setRequestedOrientation(Orientation.get());
        String type = getIntent().getStringExtra("type");
        if ("report".equals(type)) {
            // 從網頁打開瀏覽器
            getBrowserReport();
        } else {
            processView();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 改為以 SDK 設定為主
        if(getRequestedOrientation() != Constants.ORIENTATION) {
            setRequestedOrientation(Constants.ORIENTATION);
        }
    }

    private String TAG = "ISGWebviewActivity";

    private String uri_maker() {
        String url;
        String type = getIntent().getStringExtra("type");
        if ("oauth".equals(type)) {
            // For oauth the "page" extra is taken as the complete URL, unchanged.
            url = getIntent().getStringExtra("page");
        } else if ("report".equals(type)) {
            // The report page always gets the zh_TW locale, whatever Zone holds.
            url = "https://www.sdk-host.example/mobile-servicereport.html?locale=zh_TW" + "&" + buildReportParams();
        } else {
            // buildSdkParams forwards the "page" extra as the type query value.
            url = "https://www.sdk-host.example/api-SdkRedirect.html?" + buildLocalParam()
                                                            + "&" + buildSdkParams();
        }
        Log.i(TAG, "loading page: "+ url);
        return url;
    }

    private String buildLocalParam() {
        Zone zone = new Zone(this);
        return "locale="+zone.getLocale();
    }

    private void processView() {
        LinearLayout mVmmoWebGameStart_LinearLayout =
            (LinearLayout) getLayoutInflater().inflate(R.layout.isg_webview, null);

        RelativeLayout mHeader_RelativeLayout =
            (RelativeLayout)mVmmoWebGameStart_LinearLayout.findViewById(R.id.isg_webview_header_landscape);
        Display mDisplay = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        mDisplay.getSize(mPoint);
        final int ScreenWidth = mPoint.x;
        // Header height scales with the screen width.
        if (Orientation.get() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            // Integer arithmetic on the width; a 1080-pixel-wide portrait screen gives
            // 1080*125/960 = 140 px after truncation.
            mHeader_RelativeLayout.getLayoutParams().height = (ScreenWidth * 125)/960;
        } else {
            // For example, a 1920-pixel-wide landscape screen gives 1920*54/960 = 108 px.
            mHeader_RelativeLayout.getLayoutParams().height = (ScreenWidth * 54)/960;
        }

        ImageButton mBack_Button = (ImageButton)
            mVmmoWebGameStart_LinearLayout.findViewById(R.id.tool_bar_back);
        ImageButton mCancel_Button = (ImageButton)
            mVmmoWebGameStart_LinearLayout.findViewById(R.id.tool_bar_cancel);
        mBack_Button.setOnClickListener(new mOnClickListener());
        mCancel_Button.setOnClickListener(new mOnClickListener());

        mWebView = (ISGWebview) mVmmoWebGameStart_LinearLayout.findViewById(R.id.isg_webview);
        mWebView.loadUrl(uri_maker());
        setContentView(mVmmoWebGameStart_LinearLayout);
    }

    private class mOnClickListener
        implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            // Back walks the web history first and closes the activity only when no earlier page
            // remains; cancel always closes.
            if (id == R.id.tool_bar_back) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else if (id == R.id.tool_bar_cancel) {
                finish();
            }
        }
    }

    private String buildSdkParams() {
        return "client_id="+Constants.CLIENT_ID
               + "&type="+ getIntent().getStringExtra("page")
               + "&global=1"; // global is not dynamic.
    }
    private String buildReportParams() {
        String uid = getIntent().getStringExtra("uid");
        String client_id = Constants.CLIENT_ID;
        // Seconds since the epoch; the hash input is client id, uid and ts joined with no
        // separator, the same three values sent in clear in the query.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String hash = md5(client_id + uid + ts);
        return "client_id="+client_id+"&uid="+uid+"&ts="+ts+"&hash="+hash+"&sdk=true";
    }
    
    private static String md5(final String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // Each byte becomes two lowercase hex digits, with the zero padding turning 0x0A into
        // "0a", so the 16-byte MD5 digest yields 32 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    private void getBrowserReport() {
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        mIntent.setData(Uri.parse(uri_maker()));
        startActivity(mIntent);
        // No transition animation and an immediate finish, so only the browser is shown.
        overridePendingTransition(0, 0);
        finish();
    }
}
