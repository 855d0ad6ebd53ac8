/*
 * Callback contract that the binding activities implement and pass to HttpReqTask;
 * AlertDialogErrorMsg builds its dialogs on getActivity().
 */
package com.daldelia.isweetysdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

interface BindingMethod{

	public void done(final JSONObject result);
	public void showProgressDialog();
	public void dismissProgressDialog();
	
	public Activity getActivity();
	public Intent getIntent();

}
