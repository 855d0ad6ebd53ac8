package jp.co.obraria.android.lib.social.sendToSdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.weltenia.commons.log.WelteniaDLog;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.MainActivity;
import jp.co.obraria.android.lib.social.Utilities;

/**
 * JSからネイティブへのブリッジ(JS-SDK向け)
 */
public class JSBridgeSendToSdk
{
	// 各 Get 変数値に使用
	public final String JSBRIDGE_SDK_YES = "YES";
	public final String JSBRIDGE_SDK_NO = "NO";

	private MainActivity mActivity;
	private SharedPreferences mSPref;

	public JSBridgeSendToSdk(Context c)
	{
		mActivity = (MainActivity) c;
		mSPref = c.getSharedPreferences (Consts.APP_SETTING_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * HTMLのチュートリアルが全てクリアされた事を通知する
	 */
	@JavascriptInterface
	public void notifyTutorialClear()
	{
		// Jsからの呼び出しなので Ui スレッドにより実行要求
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.notifyTutorialClear();
			}
		});
		setTutorialClear(JSBRIDGE_SDK_YES);
	}

	/**
	 * HTMLのチュートリアルクリアON/OFFを、ネイティブ側のフラグ値に設定する。
	 *
	 * <br>JSから通知されるステータス値は JSBRIDGE_SDK_YES があらわす文字列、
	 * JSBRIDGE_SDK_NO があらわす文字列 のみ対応。
	 * それ以外の場合は実行せず。
	 *
	 * <br>内部フラグとして "tutorial_clear_key" を使用。
	 * <ul><li>true:  JSBRIDGE_SDK_YES があらわす文字列</li>
	 *     <li>false: JSBRIDGE_SDK_NO があらわす文字列</li>
	 * </ul>
	 *
	 * @param flag 設定したい値。
	 * <br>JSBRIDGE_SDK_YES / JSBRIDGE_SDK_NO があらわす文字列 以外はログのみ出力して何も設定しない
	 */
	@JavascriptInterface
	public void setTutorialClear(String flag)
	{
		if (TextUtils.isEmpty(flag)) {
			return;
		}

		boolean isTutorialClearFlag = false;
		if (flag.equals(JSBRIDGE_SDK_YES)) {
			isTutorialClearFlag = true;
		}
		else if (!flag.equals(JSBRIDGE_SDK_NO)) {
			// 未対応のフラグはログのみ出力
			WelteniaDLog.e(Consts.TAG, Utilities.appendStrings("JSBridgeSendToSdk#setTutorialClear: Unsupported clear flag : ", flag));
			return;
		}

		mSPref.edit().putBoolean ("tutorial_clear_key", isTutorialClearFlag).commit();
	}

	/** HTMLのチュートリアルクリアON/OFF の取得
	 * <br>
	 * ネイティブで保持しているチュートリアルのクリア状況を JSBRIDGE_SDK_YES があらわす文字列 / JSBRIDGE_SDK_NO があらわす文字列 を返す
	 *
	 * @return 現在のチュートリアルステータスを返す
	 * <br>ステータス値は JSBRIDGE_SDK_YES があらわす文字列 / JSBRIDGE_SDK_NO があらわす文字列
	 */
	@JavascriptInterface
	public String isTutorialClear()
	{
		if (mSPref.getBoolean("tutorial_clear_key", false)) {
			return JSBRIDGE_SDK_YES;
		}
		else {
			return JSBRIDGE_SDK_NO;
		}
	}
}
