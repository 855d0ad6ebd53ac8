/*
 * Turns a server error JSON into a modal Android dialog. initDialog reads msgId and msg through
 * JsonValid and takes one branch. The branches are a device-conflict confirm dialog whose confirm
 * button sends the other device's validKey back to the server, a binding-failure dialog,
 * fixed-text dialogs for some codes, or a login-failure dialog showing the server's message. Every
 * dialog is built on the callback's activity and can be closed only with a button, so the caller's
 * listener is how control returns.
 */
package com.daldelia.isweetysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import org.json.JSONObject;

class AlertDialogErrorMsg extends Activity {
	
	private static AlertDialogErrorMsg				instance		= null;
	private JSONObject								mJson			= null;
	private BindingMethod							mCallback		= null;
	
	/**
	 * Returns the one shared instance, creating it on the first call with that call's callback and
	 * data.
	 */
	public static AlertDialogErrorMsg getInstance(BindingMethod callback, JSONObject data) {
		if (instance == null)
			instance = new AlertDialogErrorMsg(callback, data);

		return instance;
	}

	protected AlertDialogErrorMsg(BindingMethod callback, JSONObject json) {
		mCallback = callback;
		mJson = json;

	}

	public AlertDialogErrorMsg initDialog(DialogInterface.OnClickListener positiveListener) {
		JsonValid js = new JsonValid(mJson);
		final String msgId = js.getValue("msgId");
		final String msg = js.getValue("msg");

		if ("1411".equals(msgId)) {
			// 他人登入
			final JsonValid device = new JsonValid(js.getObject("device"));
			String deviceName = device.getValue("name");
			String hint = "unknown";

			try {
				// Drops the "Android," prefix and puts the first two comma-separated parts on
				// separate lines, e.g. "Android,Pixel,13,x" becomes "Pixel<br />13"; if no comma
				// is left, darr[1] throws, the catch swallows it and hint stays "unknown".
				deviceName = deviceName.replace("Android,", "");
				String[] darr = deviceName.split(",", 3);
				hint = darr[0] + "<br />" + darr[1];
			} catch (Exception e) {
			}

			// Here the caller's positiveListener is attached to the Cancel button, while
			// confirming starts the request with mCallback passed to the request task.
			showConfirmMSG(Html.fromHtml(String.format(mCallback.getActivity().getString(R.string.isg_has_signin_by_other_device), hint)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 與 server 連線，進行踢人
					new HttpReqTask(mCallback.getActivity(), mCallback).setUrl("login_code.html").addPostData("valid_code", device.getValue("validKey"))
							.execute();
				}
			}, positiveListener);
		} else if ("1311".equals(msgId)) {
			showErrorBindMSG(msg, positiveListener);
		}

		else if ("".equals(msgId) || "0".equals(msgId)) {
			showErrorMSG(msg, positiveListener);
		}
		
		
		else if ("1001".equals(msgId)) {
			// Codes 1001, 1003 and 1004 show fixed text and ignore the server's msg.
			showErrorMSG("選擇的SNS帳號已有其他的綁定資料，因此無法再次進行綁定。", positiveListener);
			
		}else if ("1003".equals(msgId)) {
			showErrorMSG("查無此UID帳號資料。", positiveListener);
		}else if ("1004".equals(msgId)) {
			showErrorMSG("您的帳號已綁定在其他SNS上，因此無法再次進行綁定。", positiveListener);
		}
		else {
			showErrorMSG(msg, positiveListener);
		}

		return this;
	}

	private void showErrorMSG(String msg, DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCallback.getActivity());
		builder.setTitle(mCallback.getActivity().getResources().getString(R.string.isg_login_failed));
		builder.setMessage(msg);
		builder.setPositiveButton(mCallback.getActivity().getResources().getString(R.string.isg_dialog_confirm), positiveListener).setCancelable(false);
		builder.show();
	}
	private void showErrorBindMSG(String msg, DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCallback.getActivity());
		builder.setTitle(mCallback.getActivity().getResources().getString(R.string.bind_failure));
		builder.setMessage(msg);
		builder.setPositiveButton(mCallback.getActivity().getResources().getString(R.string.isg_dialog_confirm), positiveListener).setCancelable(false);
		builder.show();
	}

	private void showConfirmMSG(Spanned msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCallback.getActivity());
		builder.setTitle("Tip");
		builder.setMessage(msg);
		builder.setPositiveButton(mCallback.getActivity().getResources().getString(R.string.isg_dialog_confirm), positiveListener)
				.setNegativeButton(mCallback.getActivity().getResources().getString(R.string.isg_dialog_cancel), negativeListener).setCancelable(false);
		builder.show();
	}
}
