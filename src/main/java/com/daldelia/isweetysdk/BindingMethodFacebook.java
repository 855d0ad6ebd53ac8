/*
 * Runs a Facebook login, then sends the resulting access token to the server, either to bind it to
 * a guest uid or to log in. onCreate registers this activity as the LoginManager callback, logs
 * out any previous session and starts a login that asks for email. The result comes back through
 * onActivityResult to the CallbackManager, which calls onSuccess, onCancel or onError. The server
 * reply arrives in done() and goes to loginDone, while cancel and error show an alert whose button
 * calls loginFinish; both are told whether the binding type is guest.
 */
package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class BindingMethodFacebook extends daldeLiaActivity implements BindingMethod, FacebookCallback<LoginResult> {
	private String				TAG			= "BindingMethodFacebook";

	private static ProgressDialog	mProcessDialog	= null;
	private static Activity			mContext		= null;

	private CallbackManager callbackManager;
	private String	fb_app_id;
	private String app_id;

	private String bindingType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fb_app_id = Constants.FB_APPID;
		app_id = "YOUR_APP_ID";

		callbackManager = CallbackManager.Factory.create();

		// Concatenating with "" turns a missing extra into the string "null", so bindingType is
		// never null and its equals() calls cannot throw; "null" counts as not guest.
		bindingType = "" + getIntent().getStringExtra("BindingType");


		// The callback is registered before logOut and the login so the login result has somewhere
		// to go.
		LoginManager.getInstance().registerCallback(callbackManager, this);
		LoginManager.getInstance().logOut();
		doLogin();
	}

	private void doLogin() {
		ArrayList<String> permissionNeeds = new ArrayList<>();
		permissionNeeds.add("email");
		LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the CallbackManager never receives the login result, and none of
		// onSuccess, onCancel or onError runs.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void done(JSONObject result) {
		Log.i(TAG, "Facebook done");
		loginDone(result, bindingType.equals("guest"), "Facebook");
	}

	private void processFinish() {
		loginFinish(bindingType.equals("guest"));
	}

	@Override
	public void showProgressDialog() {
		mProcessDialog = ProgressDialog.show(this, "Facebook", getString(R.string.isg_wait_for_isgame_response), true);
	}

	@Override
	public void dismissProgressDialog() {
		if (mProcessDialog.isShowing())
			mProcessDialog.dismiss();
	}

	@Override
	public void onSuccess(LoginResult loginResult) {

		String accessToken = AccessToken.getCurrentAccessToken().getToken();

		Log.d(TAG, "AccessToken received");

		HttpReqTask httpObj = new HttpReqTask(this, this);
		// Guest binding also sends the uid extra and the Facebook app id, while the other path
		// sends this SDK's app id.
		if (bindingType.equals("guest")) {
			String uid = getIntent().getStringExtra("uid");
			httpObj.setUrl("https://sdk.sample.example/api/v0/binding")
					.addBindingParameters(accessToken, fb_app_id, uid)
					.execute();
		} else {
			httpObj.setUrl("https://sdk.sample.example/api/v0/facebooklogin")
					.addParty3rdParameters(accessToken, app_id)
					.execute();
		}
	}

	@Override
	public void onCancel() {
		Log.d(TAG, "onCancel!!");
		showAlert(getString(R.string.isg_login_oncancel));
	}

	@Override
	public void onError(FacebookException error) {
		Log.e(TAG, error.toString());
		showAlert(error.getMessage());
	}

	protected void showAlert(String msg) {
		showAlert(msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				processFinish();
			}
		});
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
