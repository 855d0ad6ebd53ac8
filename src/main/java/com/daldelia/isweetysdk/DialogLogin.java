/*
 * Shows a non-cancelable login menu offering Facebook, Google and guest sign-in. Each option
 * starts an SDK activity named by a class-name string and then dismisses the menu. Callers get an
 * instance from create and then call show(accesstokenkey, reloginkey, uid). Until an agreement
 * flag is stored, that call opens the agreement page instead of the menu, and when either key is
 * non-empty it skips the menu and starts a relogin. The last Activity passed in and one
 * ProgressDialog live in static fields, so the static progress methods act on the most recently
 * constructed dialog and need create to have run first.
 */
package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

class DialogLogin extends Dialog {
    private String TAG = "DialogLogin"; //debug tag

    /**
     * Static, so every construction overwrites it. The static progress-dialog methods use
     * whichever Activity was stored last as their context.
     */
    private static Activity mContext;
    private Intent mIntentLauncher;

    /**
     * Set by init on every construction and replaced by showProgressDialop with the dialog that
     * ProgressDialog.show returns. isProgressDialogInitialed only reports whether it has been set
     * at all.
     */
    private static ProgressDialog mProcessDialog;

    private final int REQUEST_CODE_ACCOUNTS_PERMISSIONS = 124;

    //---declare button---
    private ImageButton btn_fb_login,
                        btn_google_login,
                        btn_fast_login;

    //---Constructor---
    private DialogLogin(Activity activity) {
        super(activity);
        init(activity);
    }

    private DialogLogin(Activity activity, int theme) {
        //---custom theme ---
        super(activity, theme);
        init(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Uses the no-title fullscreen theme when daldeLia.isFullscreen is true, and the default
     * dialog theme otherwise. The layout and window sizing in initDialog apply either way.
     */
    public static DialogLogin create(Activity activity) {
        if (daldeLia.isFullscreen) {
            return new DialogLogin(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        } else {
            return new DialogLogin(activity);
        }
    }

    /**
     * The progress dialog is created here, before the layout, so the static helpers find a
     * non-null field as soon as any login dialog exists.
     */
    private void init(Activity activity) {
        //---initial resources---
        mContext = activity;
        mProcessDialog = new ProgressDialog(mContext);
        initDialog();
    }

    /**
     * Runs inside the constructor. The window setup below is done once per instance, before any
     * show.
     */
    private void initDialog() {
        //---search resource by ID---
        LinearLayout mMenuLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_login, null);
        btn_fb_login = (ImageButton) mMenuLayout.findViewById(R.id.btn_login_fb);
        btn_google_login = (ImageButton) mMenuLayout.findViewById(R.id.btn_login_google);
        btn_fast_login = (ImageButton) mMenuLayout.findViewById(R.id.btn_login_fast);
        TextView mPrivacy = mMenuLayout.findViewById(R.id.btn_privacy);
        TextView mPrivacy2 = mMenuLayout.findViewById(R.id.btn_privacy2);

        mMenuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(mMenuLayout);

        //---change the dialog size---
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);

            // The scroll view's background drawable supplies the aspect ratio: the window is sized
            // from its intrinsic width and height rather than from the layout's measured size.
            View main = mMenuLayout.findViewById(R.id.dialog_login_scroll);
            Drawable draw = main.getBackground();

            int w = draw.getIntrinsicWidth(),
                    h = draw.getIntrinsicHeight(),
                    width, height;

            DisplayMetrics mDisplayMetrics = getContext().getResources().getDisplayMetrics();
            width = mDisplayMetrics.widthPixels;
            // Fits the drawable's aspect ratio to the screen width. Example: an 800x600 drawable
            // on a 1080x1920 screen gives width 1080 and height 600*1080/800 = 810.
            height = h * width / w;

            // When the width-fitted height is too tall, the size is refitted to the screen height
            // instead. Example: the same 800x600 drawable on a 1920x1080 screen first gives height
            // 1440, which exceeds 1080, so height becomes 1080 and width 800*1080/600 = 1440.
            if(height > mDisplayMetrics.heightPixels){
                height = mDisplayMetrics.heightPixels;
                width = w * height / h;
            }

            window.setLayout(width, height);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        // Back presses and outside touches do not close the menu. It closes only through the
        // dismiss calls in the login flows or through dismissLoginDialog.
        this.setCancelable(false);

        //---add a click listener of 3rd parties---
        LoginClickListener mLoginListener = new LoginClickListener();
        // One listener serves all three buttons and dispatches on the clicked view's id.
        btn_fb_login.setOnClickListener(mLoginListener);
        btn_fast_login.setOnClickListener(mLoginListener);
        btn_google_login.setOnClickListener(mLoginListener);

        mOnClickListener mListener = new mOnClickListener();
        mPrivacy.setOnClickListener(mListener);
        mPrivacy2.setOnClickListener(mListener);

        //---underline and color the privacy links---
        Resources resource = getContext().getResources();
        // Both texts are looked up by name in the host application's package through
        // getIdentifier. If a name is absent, getIdentifier yields 0 and getText throws
        // Resources.NotFoundException.
        String resstr = resource.getText(resource.getIdentifier("is_user_privacy", "string", getContext().getApplicationInfo().packageName)).toString();
        String resstr2 = resource.getText(resource.getIdentifier("is_user_privacy2", "string", getContext().getApplicationInfo().packageName)).toString();

        SpannableString content = new SpannableString(resstr);
        SpannableString content2 = new SpannableString(resstr2);
        // The spans cover characters 0-3 of the first text and 2-5 of the second. So the texts
        // must be at least 4 and 6 characters long, or setSpan throws.
        content.setSpan(new UnderlineSpan(), 0, 4, 0);
        content.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 4, 0);
        content2.setSpan(new UnderlineSpan(), 2, 6, 0);
        content2.setSpan(new ForegroundColorSpan(Color.BLUE), 2, 6, 0);
        mPrivacy.setText(content);
        // The actual navigation for both texts comes from mOnClickListener, not from URL spans.
        mPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacy2.setText(content2);
        mPrivacy2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The target activity is named by a string, so renaming that class surfaces only at runtime
     * when startActivity finds no matching activity.
     */
    private void startFBLoginFlow() { //---FB 3rd party login---
        mIntentLauncher = new Intent();
        Log.i(TAG, "開始Facebook登入流程...");
        // The menu is dismissed right after launching, so returning from the Facebook activity
        // does not bring it back.
        mIntentLauncher.setClassName(mContext, "com.daldelia.isweetysdk.BindingMethodFacebook");
        mContext.startActivity(mIntentLauncher);
        dismiss();
    }

    private void startGpLoginFlow() { //---GP 3rd party login---
        mIntentLauncher = new Intent();
        Log.i(TAG, "開始Google登入流程...");
        mIntentLauncher.setClassName(mContext, "com.daldelia.isweetysdk.BindingMethodGoogle");
        mContext.startActivity(mIntentLauncher);
        dismiss();
    }

    /**
     * Asks for confirmation first. Only the positive button launches the guest flow and closes the
     * menu. The negative button closes only the alert, leaving the menu showing.
     */
    private void startGuestLogin() { //---Guest account login ---
        //---Build a fast login alert dialog---
        AlertDialog.Builder mAlert;
        mAlert = new AlertDialog.Builder(getContext())
                .setTitle(mContext.getResources().getString(R.string.fl_title)) //---titel---
                .setMessage(mContext.getResources().getString(R.string.fl_msg)) //---message---
                //---Press "Yes" goes to bind method---
                .setPositiveButton(mContext.getResources().getString(R.string.fl_postitivebtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mIntentLauncher = new Intent();
                        Log.i(TAG, "開始快速登入流程..." );
                        // The same activity is also started by show with launchMode "relogin", so
                        // this extra is what separates the two entries.
                        mIntentLauncher.putExtra("launchMode", "fast_login");
                        mIntentLauncher.setClassName(mContext, "com.daldelia.isweetysdk.BindingMethodiSweety");
                        mContext.startActivity(mIntentLauncher);
                        // Both calls are needed: cancel closes the confirmation alert, and dismiss
                        // closes the login menu behind it.
                        dialog.cancel();
                        dismiss();
                    }
                })
                //---Press "No" dismisses the dialog---
                .setNegativeButton(mContext.getResources().getString(R.string.fl_nagitivebtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
                });

        mAlert.show();
    }

    /**
     * True once any DialogLogin has been constructed in this process, since init assigns the field
     * and nothing here clears it.
     */
    public static boolean isProgressDialogInitialed() { //---Is it initialized?---
        if (mProcessDialog != null)
            return true;
        else
            return false;
    }

    /**
     * Replaces the field with a freshly shown indeterminate dialog, but only when the current one
     * is not showing, so repeated calls do not stack dialogs. The field must already be set by a
     * construction, or the isShowing call throws.
     */
    public static void showProgressDialop() {
        if (!mProcessDialog.isShowing())
                mProcessDialog = ProgressDialog.show(mContext, "登入中", "waiting for server response...", true);
    }

    /**
     * Null-checked, so it is harmless to call before any dialog was created or after it was
     * already dismissed.
     */
    public static void dismissProgressDialop() {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                Log.i("DialogLogin", "Dialog dismissed!!");
        }
    }

    /**
     * Chooses one of three outcomes. With no stored isRuleAgree, the agreement activity opens and
     * this dialog is neither shown nor dismissed. With the flag set and accesstokenkey "abc" or a
     * non-empty reloginkey, a relogin starts. With the flag set and both keys null or "", the
     * login menu is shown.
     */
    public void show(String accesstokenkey, String reloginkey, String uid) {
        // Reads the default shared preferences of daldeLia.mClientActivity. A missing key and an
        // empty value both count as not agreed.
        SharedPreferences isSharePref = PreferenceManager.getDefaultSharedPreferences(daldeLia.mClientActivity);
        String isRuleAgree = isSharePref.getString("isRuleAgree", "");

        Log.i(TAG, "isRuleAgree: " + isRuleAgree);
        if ("".equals(isRuleAgree)) { //---Pop out the service agreement---
            Log.i(TAG, "開啟 daldeLia 服務條款");
            mIntentLauncher = new Intent();
            mIntentLauncher.putExtra("type", "oauth");
            mIntentLauncher.putExtra("page", "https://policy-bucket.example/sgk/sgk_env/policy/agreement_iw_android.html");
            mIntentLauncher.setClassName(mContext, "com.daldelia.isweetysdk.ISGWebviewAgreeActivity");
            mContext.startActivity(mIntentLauncher);
        }else{
            //---declare or guest user relogin---
            if((accesstokenkey != null && !"".equals(accesstokenkey)) || (reloginkey != null && !"".equals(reloginkey))){
                mIntentLauncher = new Intent();
                mIntentLauncher.putExtra("launchMode","relogin");
                mIntentLauncher.putExtra("accesstokenkey",accesstokenkey);
                mIntentLauncher.putExtra("reloginkey",reloginkey);
                mIntentLauncher.putExtra("uid",uid);
                mIntentLauncher.setClassName(mContext, "com.daldelia.isweetysdk.BindingMethodiSweety");
                mContext.startActivity(mIntentLauncher);
                dismiss();
            }else{
                //---show login view---
                this.show();
            }
        }
    }

    /**
     * Checks isShowing first, so calling it when the menu is hidden does nothing.
     */
    public void dismissLoginDialog() { //---Dismiss if shows now---
        if(this.isShowing())
            this.dismiss();
    }

    /**
     * Compares ids with if/else rather than switch, so it also works when resource ids are not
     * compile-time constants.
     */
    private class LoginClickListener implements View.OnClickListener { //---3rd parties login listener---
        @Override
        public void onClick(View v) {
            int ID = v.getId();
            mIntentLauncher = new Intent();

            if(ID == R.id.btn_login_fb) {
                startFBLoginFlow();
            }else if(ID == R.id.btn_login_google) {
                startGpLoginFlow();
            }else if(ID == R.id.btn_login_fast) {
                startGuestLogin();
            }
        }
    }

    /**
     * Both branches open ISGWebviewActivity, the plain viewer, rather than the
     * ISGWebviewAgreeActivity that show uses for first-time agreement. The two branches differ
     * only in the page and the log message.
     */
    private class mOnClickListener implements View.OnClickListener { //---privacy policy and service event listeners ---
        @Override
        public void onClick(View v) {
            int ID = v.getId();
            mIntentLauncher = new Intent();

            if(ID == R.id.btn_privacy) {
                Log.i(TAG, "開啟 daldeLia 服務條款");
                mIntentLauncher.putExtra("type", "oauth");
                mIntentLauncher.putExtra("page", "https://policy-bucket.example/sgk/sgk_env/policy/agreement_iw_android.html");
                mIntentLauncher.setClassName(mContext, "com.daldelia.isweetysdk.ISGWebviewActivity");
                mContext.startActivity(mIntentLauncher);
            }else if(ID == R.id.btn_privacy2) {
                Log.i(TAG, "開啟 daldeLia 隱私政策");
                mIntentLauncher.putExtra("type", "oauth");
                mIntentLauncher.putExtra("page", "https://policy-bucket.example/sgk/sgk_env/policy/policy_iw_android.html");
                mIntentLauncher.setClassName(mContext, "com.daldelia.isweetysdk.ISGWebviewActivity");
                mContext.startActivity(mIntentLauncher);
            }
        }
    }
}
