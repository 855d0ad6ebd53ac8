/*
 * Copies the accesstokenkey and reloginkey intent extras into static fields that outlive the
 * activity, then finishes the activity at once in onCreate.
 */
package com.daldelia.isweetysdk;

import android.os.Bundle;
import android.util.Log;

public class BindingMethodBackground extends daldeLiaActivity {

	private String							TAG					= "BindingMethodBackground";

	public static String					mAccesstokenkey		= "";
	public static String					mReloginKey			= "";
	public static DialogLogin				loginDialog			= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra sets the field to null, not to the empty default.
		mAccesstokenkey = getIntent().getStringExtra("accesstokenkey");
		mReloginKey = getIntent().getStringExtra("reloginkey");

		Log.i(TAG, "show login");
	
		finish();
	}

}
