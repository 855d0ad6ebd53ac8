/*
 * Holds the library's process-wide settings as static fields on an Application subclass. These
 * cover server hosts and path suffixes, billing request keys and result codes, preference and
 * intent keys, analytics labels, and sound, animation and menu-bar options. Host code calls the
 * static setters first. Then onCreate joins URL_PREFIX or API_URL_PREFIX, the host field and each
 * suffix getter into the composed link fields, creates the MessageSender and builds one
 * GlobalMenuModel per enabled menu button. All of it is shared mutable static state with no
 * locking. Within this class, the composed link fields are only computed at class load and in
 * onCreate, so later suffix changes do not reach them.
 */
package jp.co.obraria.android.lib.social;

import android.app.Application;
import android.graphics.BitmapFactory;

import com.weltenia.commons.log.WelteniaDLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.obraria.android.lib.social.globalmenu.GlobalMenuModel;

/**
 * Extends Application so that, when registered as the app's application class, the platform calls
 * onCreate once per process; that call turns the suffix settings into the composed link fields and
 * the menu models below.
 */
public class Consts extends Application {
    private static boolean USE_ORIGINAL_DOMAIN;
    /**
     * Private and written only by setDebugMode, so isDebugable, the logger's debug switch and
     * UA_SUFFIX always change together.
     */
    private static boolean DEBUG;

    public static String URL_PREFIX = "https://";
    /**
     * Host part of every composed link. It is null until host code assigns it and must be set
     * before onCreate, which logs an error when it is still null but carries on.
     */
    public static String URL_FQDN;

    /**
     * Log tag used by saveException(Exception) and by the dialog-version getters when they throw.
     */
    public static String TAG = "SocialLib";
    public static String ADID = "";

    // Billing
    public static String TAG_IAB = "iab";

    // base64
    public static String base64EncodedPublicKey = null;

    private static boolean USE_BILLING_V2;

    // ------------------------------------------------
    // API URL
    public static String API_URL_PREFIX = "https://";
    public static String RSI_URL_FQDN = "";
    /**
     * Host for the four API_*_URL fields. Unlike URL_FQDN, it starts as an empty string and
     * onCreate does not check it.
     */
    public static String API_URL_FQDN = "";

    /**
     * Path suffixes appended after URL_FQDN, each with a getter and setter pair. A suffix only
     * reaches its composed field if set before onCreate. Suffixes for menus 01, 02, 04 and 05 may
     * instead hold a javascript: URL, which onCreate copies without prefix or host.
     */
    private static String SUFFIX_INIT_LINK = "xxxxxxxxxxxxx.php";
    private static String SUFFIX_GLOBALMENU_00_LINK = "xxxxxxxxxxxxx.php";
    private static String SUFFIX_GLOBALMENU_01_LINK = "xxxxxxxxxxxxx.php";
    private static String SUFFIX_GLOBALMENU_02_LINK = "xxxxxxxxxxxxx.php";
    private static String SUFFIX_GLOBALMENU_03_LINK = "xxxxxxxxxxxxx.php";
    private static String SUFFIX_GLOBALMENU_04_LINK = "xxxxxxxxxxxxx.php";
    private static String SUFFIX_GLOBALMENU_05_LINK = "";
    private static String SUFFIX_BILLING_API = "xxxxxxxxxxxxx.php";
    private static String SUFFIX_CANCEL_API = "xxxxxxxxxxxxx.php";
    /**
     * Unlike the other defaults, this suffix begins with a slash. Every composed link is plain
     * concatenation with no separator inserted, so host and suffix together must supply exactly
     * one slash.
     */
    private static String SUFFIX_LOG_API = "/xxxxxxxxxxxxx.php";
    private static String SUFFIX_RECOVERY_LINK = "";
    private static String SUFFIX_FACEBOOK_LINK = "";

    /**
     * Evaluated during class initialization in declaration order, after the suffix fields above.
     * URL_FQDN is still null at that moment, so string concatenation puts the text null where the
     * host goes until onCreate rebuilds these fields.
     */
    public static String INIT_LINK = URL_PREFIX
            + URL_FQDN + getInitLink();
    static String GLOBALMENU_00_LINK = URL_PREFIX + URL_FQDN
            + getGlobalMenu00Link();
    static String GLOBALMENU_01_LINK = URL_PREFIX + URL_FQDN
            + getGlobalMenu01Link();
    static String GLOBALMENU_02_LINK = URL_PREFIX + URL_FQDN
            + getGlobalMenu02Link();
    static String GLOBALMENU_03_LINK = URL_PREFIX + URL_FQDN
            + getGlobalMenu03Link();
    static String GLOBALMENU_04_LINK = URL_PREFIX + URL_FQDN
            + getGlobalMenu04Link();
    static String GLOBALMENU_05_LINK = URL_PREFIX + URL_FQDN
            + getGlobalMenu05Link();
    static String BILLING_API = URL_PREFIX + URL_FQDN + getBillingApi();
    static String LOG_API = URL_PREFIX + URL_FQDN + getLogApi();
    static String CANCEL_API = URL_PREFIX + URL_FQDN + getCancelApi();
    static String RECOVERY_LINK = URL_PREFIX + URL_FQDN + getRecoveryLink();
    static String FACEBOOK_LINK = URL_PREFIX + URL_FQDN + getFacebookLink();
    /**
     * Has no suffix setter; onCreate sets it to prefix plus host plus a single slash.
     */
    static String PUSH_LINK = "";

    private static String SUFFIX_GET_API = "xxxxxxxxxxxxx";
    private static String SUFFIX_SET_API = "xxxxxxxxxxxxx";
    private static String SUFFIX_CHECK_API = "xxxxxxxxxxxxx";
    private static String SUFFIX_SHOW_API = "xxxxxxxxxxxxx";

    static String API_GET_URL = API_URL_PREFIX
            + API_URL_FQDN + getGetApiUrl();
    /**
     * Public, while the other three API URLs are package-visible; all four are recomputed together
     * in onCreate.
     */
    public static String API_SET_URL = API_URL_PREFIX
            + API_URL_FQDN + getSetApiUrl();
    static String API_CHECK_URL = API_URL_PREFIX
            + API_URL_FQDN + getCheckApiUrl();
    static String API_SHOW_URL = API_URL_PREFIX
            + API_URL_FQDN + getShowApiUrl();

    public static final String BILLING_PLATFORM_MYCARD = "MyCard";

    static final String CY_IDENTIFY = "X-CY-IDENTIFY";
    static final String CY_OLD_IDENTIFY = "X-CY-OLD-IDENTIFY";

    /**
     * Request parameter names; BILLING_REQUEST_BIDID, BILLING_REQUEST_RECEIPT and
     * BILLING_REQUEST_RESULT are also the first three keys of RESULT_PARAMS.
     */
    static final String BILLING_REQUEST_USERID = "oid";
    static final String BILLING_REQUEST_BIDID = "bid";

    static final String BILLING_REQUEST_POIND_ID = "pointId";
    static final String BILLING_REQUEST_PRICE = "price";
    static final String BILLING_REQUEST_FUNC = "point";
    static final String BILLING_REQUEST_ITEM = "inapp";
    static final String BILLING_REQUEST_RECEIPT = "receipt";
    static final String BILLING_REQUEST_RESULT = "result";
    static final String BILLING_REQUEST_RESULT_URL = "url";

    public static final String HTTP_HEADER_KEY_BILLING_PLATFORM = "BillingPlatform";

    /**
     * Follows the debug mode: setDebugMode switches between " -cydebug-" and " -cyapp-".
     */
    static String UA_SUFFIX = Consts.isDebugable() ? " -cydebug-" : " -cyapp-";

    /**
     * Result codes are strings, not ints, so compare them with equals rather than ==.
     */
    static final String RESULT_CODE_SUCCESS = "0";
    static final String RESULT_CODE_CANCELL = "500";
    static final String RESULT_CODE_PURCHASE_FAILED = "501";
    static final String RESULT_CODE_RESTORE_FAILED = "502";

    /**
     * Format with five %s slots in order bid, receipt, result, purchaseData, signature. Example:
     * String.format(RESULT_PARAMS, "b1", "r", "0", "d", "s") gives
     * bid=b1&receipt=r&result=0&purchaseData=d&signature=s. The format adds no URL encoding, so
     * callers must pass values that are already safe for a query string.
     */
    static final String RESULT_PARAMS = BILLING_REQUEST_BIDID + "=%s&"
            + BILLING_REQUEST_RECEIPT + "=%s&" + BILLING_REQUEST_RESULT
            + "=%s&purchaseData=%s&signature=%s";

    public static final String APP_SETTING_FILE_NAME = "app_setting";
    public static final String DOWNLOAD_SETTING_FILE_NAME = "download_setting";
    public static final String RESOURCE_HASH_FILE_NAME = "resource_hash";
    public static final String KEY_SOUND_SETTING = "sound_setting_key";
    public static final String KEY_VOICE_SETTING = "voice_setting_key";
    public static final String KEY_BACK_KEY_STATE = "back_key_state_key";
    public static final String KEY_PLAY_VOICE_SETTING = "play_voice_setting_key";
    public static final String KEY_HASH_VALUE = "hash_value_key";
    public static final String KEY_PLAYED_MOVIE = "played_movie_key";
    public static final String KEY_TUTORIAL_CLEAR = "tutorial_clear_key";

    // 通知設定キー
    public static final String KEY_FCM_PERMISSION = "lib_fcm_willSendNotification";
    public static final String KEY_FCM_PLAY_SOUND = "lib_fcm_willPlaySound";
    public static final String KEY_FCM_VIBRATE = "lib_fcm_willVibrate";
    public static final String KEY_GCM_PERMISSION = "lib_gcm_willSendNotification";
    public static final String KEY_GCM_PLAY_SOUND = "lib_gcm_willPlaySound";
    public static final String KEY_GCM_VIBRATE = "lib_gcm_willVibrate";

    /**
     * Public and writable by any caller; this class only declares its default of false.
     */
    public static boolean WITHOUT_USING_GL_PURCHASE = false;

    /**
     * Null until host code assigns a map, so readers must handle null.
     */
    public static HashMap<String, Integer> itemIdPrice = null;

    // Google Analytics
    // イベントの分類（ボタン）
    public static String GA_BUTTON_ACTION = "ボタンを押す";
    // イベントの分類（起動）
    public static String GA_START_ACTION = "アプリ起動";

    // -------------------------------------------------------------------------------
    // トラッキングラベル(アプリの起動契機){イベントカテゴリ}
    static String GA_TRIGGER_TIMING_CATEGORY = "アプリの起動契機";
    // トラッキングラベル(アプリの起動契機){イベントラベル}
    static String GA_LOCAL_NOTIFICATION_START_LABEL = "ローカルPUSHからの起動";
    static String GA_NORMAL_START_LABEL = "通常起動";

    static String GA_MAIN_ACTIVITY_BUTTON_CATEGORY = "メニューバー";
    /**
     * Labels 00 to 05 are attached to the matching GlobalMenuModel by the switch in onCreate, one
     * label per GLOBALMENU_NUMBER constant.
     */
    static String GA_GLOBALMENU_00_LINK_LABEL = "TOPリンク";
    static String GA_GLOBALMENU_01_LINK_LABEL = "アイテムリンク";
    static String GA_GLOBALMENU_02_LINK_LABEL = "アバターリンク";
    static String GA_GLOBALMENU_03_LINK_LABEL = "マイページリンク";
    static String GA_GLOBALMENU_04_LINK_LABEL = "ヘルプリンク";
    static String GA_GLOBALMENU_05_LINK_LABEL = "サイト更新";

    static String GA_SPLASH_ACTIVITY_BUTTON_CATEGORY = "起動画面";
    static String GA_START_BUTTON_LABEL = "スタートボタン";
    static String GA_START_LAUNCHER_LABEL = "ランチャーを起動";

    static String GA_WEBVIEW_BUTTON_CATEGORY = "ウェブビューのリンク";
    public static final String GA_WEBVIEW_LINK = "Web内リンク";
    static String GA_POINT_LABEL = "ポイントリンク";
    static String GA_MAIL_LABEL = "メールリンク";
    static String GA_BROWSER_LABEL = "ブラウザリンク";
    static String GA_COPY_LABEL = "コピーリンク";
    static String GA_PUSH_LABEL = "プッシュリンク";

    // トラッキングラベル(画面遷移){イベントカテゴリ}
    static String GA_NORMAL_URL_CATEGORY = "ゲーム画面";
    // トラッキングラベル(画面遷移){イベントアクション}
    static String GA_NORMAL_URL_ACTION = "ゲームを続ける";
    // トラッキングラベル(画面遷移){イベントラベル}
    static String GA_NORMAL_URL_LABEL = "";
    // トラッキングラベル(画面遷移){イベントアクション}
    static String GA_NOTIFICATION_ACTION_TAP = "ローカルPUSHからの起動";

    // トランザクションデータ
    public static String GA_TRANSACTION_AFFILIATION = "In-App Store";
    static String GA_TRANSACTION_PRODUCT_NAME = "";
    static String GA_TRANSACTION_CATEGORY = "課金";
    static String GA_TRANSACTION_ACTION = "課金完了";
    static String GA_TRANSACTION_ACTION_ONPURCHASEFINISHED = "onIabPurchaseFinished()";
    static String GA_TRANSACTION_ACTION_ONCONSUMEFINISHED = "onConsumeFinished()";

    static String GA_TRANSACTION_ACTION_SENDBILLINGAPI = "sendBillingLog()";
    // デバッグ用イベント
    static String GA_DEBUG_CATEGORY = "debug130612";
    static String GA_DEBUG_ACTION = "unexpected situation";

    // 課金処理のステップ管理
    static String INAPP_STEP_INDEX = "inapp_step_index";
    static String INAPP_START_TIMESTAMP = "inapp_current_timestamp";


    /**
     * Step values are the strings "1" to "8"; INAPP_SET_STEP_BY_SHPRE is "-1", outside that range,
     * so it cannot be mistaken for a real step.
     */
    static String INAPP_PURCHASE_LAUNCHED_TIMESTAMP = "inapp_puchase_launched_timestamp";
    static String INAPP_STEP1 = "1";
    static String INAPP_STEP2 = "2";
    static String INAPP_STEP3 = "3";
    static String INAPP_STEP4 = "4";
    static String INAPP_STEP5 = "5";
    static String INAPP_STEP6 = "6";
    static String INAPP_STEP7 = "7";
    static String INAPP_STEP8 = "8";
    static String INAPP_SET_STEP_BY_SHPRE = "-1";

    //TIME INTERVAL OF CLICK BUTON
    static Long INAPP_MIN_CLICK_INTERVAL = (long) 3000;

    //EXCEPTION KEYWORD
    static String INAPP_MULTI_PURCHASE_FLOW = "Can't start async operation (launchPurchaseFlow) because another async operation(launchPurchaseFlow) is in progress.";

    //LINE PACKAGE NAME
    static String LINE_PACKAGE_NAME = "jp.naver.line.android";


    // 送信対象URLパターン
    public static List<Pattern> urlPatternToSendList = new ArrayList<Pattern>();

    // ---------------------------------------------
    // メニューバー関連定義

    // Webviewキャッシュ
    static boolean DOSE_USE_WEBVIEW_CACHE = false;
    // Webviewをメニューバーと重ねるか
    private static boolean WEBVIEW_OVERLAP_GLOBALMENU = false;
    /**
     * Public flag with default false; nothing in this class reads or writes it after declaration.
     */
    public static boolean canHelpButtonBeOff = false;

    // グローバルメニューを構成するボタンの数
    public static int GLOBALMENU_FIVE_BUTTON = 5;
    public static int GLOBALMENU_SIX_BUTTON = 6;
    /**
     * Defaults to five buttons. onCreate indexes six-entry arrays with it, so the usable range is
     * 0 to 6, and only setGlobalmenuButtonNum changes it.
     */
    private static int GLOBALMENU_BUTTON_NUM = GLOBALMENU_FIVE_BUTTON;

    // 効果音再生
    private static boolean PLAY_SOUND = false;
    // 効果音暗号化再生
    private static boolean PLAY_SOUND_CRYPT = false;
    // 効果音をメニュー音だけにするか
    private static boolean PLAYED_MENU_SOUND = false;

    // ゲーム開始時の効果音
    private static String GAME_START_SOUND_FILENAME = "";
    // メニュー画面の効果音
    private static String MENU_SOUND_FILENAME = "";
    // タイトル画面の効果音
    private static String TITLE_SOUND_FILENAME = "";
    // ダウンロード画面の効果音
    private static String DOWNLOADING_SOUND_FILENAME = "";
    // ---------------------------------------------

    private static boolean WEBVIEW_PERMEATION = false;

    // ---------------------------------------------
    // アニメーション関連定義

    // グローバルメニューアニメーション
    private static boolean GLOBALMENU_ANIMATION = false;
    // メニューバー画像サイズ
    private static float GLOBALMENU_ICON_HEIGHT = 0f;
    /**
     * Filled by setGlobalMenuLImageSize from decoded bitmap bounds: width is the sum of all icon
     * widths, height comes from the last icon decoded. Both stay 0f until that method or the
     * setters run.
     */
    private static float GLOBALMENU_ICON_WIDTH = 0f;

    // ---------------------------------------------
    // メニューボタンアニメーション
    public static boolean GLOBALMENU_BUTTON_ANIMATION = false;
    /**
     * Public and also written by setGlobalmenuButtonAnimScale; both paths change the same field,
     * with no range check.
     */
    public static float GLOBALMENU_BUTTON_ANIM_SCALE = 0.90f;

    // ---------------------------------------------
    // 更新ボタンの定義
    public static String GLOBALMENU_RELOAD_WEBVIEW = "Reload_Webview";

    // ---------------------------------------------
    //リソースDL関係

    // アプリ起動時にグローバルメニューを隠すか
    private static boolean HIDE_GLOBALMENU_AT_APP_LAUNCH = false;
    /**
     * Holds 0 until setTitleImageId stores an id; the value is returned as given.
     */
    private static int TITLE_IMAGE_ID = 0;

    /**
     * メニューバー関連
     */
    // ボタンアクションのenum
    public enum GLOBALMENU_NUMBER {
        /**
         * Constant order matters. onCreate pairs the i-th constant of values() with the i-th entry
         * of RESOURCE_ID_ARRAY and RESOURCE_IMAGE_ARRAY, so reordering constants or array entries
         * would swap buttons, images and labels.
         */
        GLOBALMENU_00,
        GLOBALMENU_01,
        GLOBALMENU_02,
        GLOBALMENU_03,
        GLOBALMENU_04,
        GLOBALMENU_05
    }

    // メニューバーモデル
    public static GlobalMenuModel[] mGLOBALMenuModelArray;

    // メニューバーボタンの特定用
    public static int[] RESOURCE_ID_ARRAY = {
            R.id.lib_social_00,
            R.id.lib_social_01,
            R.id.lib_social_02,
            R.id.lib_social_03,
            R.id.lib_social_04,
            R.id.lib_social_05
    };

    // メニューバー画像
    public static int[] RESOURCE_IMAGE_ARRAY = {
            R.drawable.lib_social_btn_00_on,
            R.drawable.lib_social_btn_01_on,
            R.drawable.lib_social_btn_02_on,
            R.drawable.lib_social_btn_03_on,
            R.drawable.lib_social_btn_04_on,
            R.drawable.lib_social_btn_05_on };

    // メッセージ送信用
    public static MessageSender mMessageSender;

    // HTTPヘッダー追加設定
    private static Map<String, String> EXTRA_HEADERS = null;
    // アプリバージョン情報
    private static String APP_VERSION_INFO = "";
    // アプリのversionName
    private static String APP_VERSION_NAME = "";
    // アプリのversionCode
    private static String APP_VERSION_CODE = "";
    // タイトル画面をリロードさせるか
    private static boolean USE_RELOAD_HTML = false;
    // 動画再生中フラグ
    private static boolean IS_PLAYING_VIDEO = false;

    // タイトルコールで使用する声のファイル名
    private static String[] TITLE_CALL_VOICE_ARRAY = null;

    /**
     * 運営側システム関連時のパラメータ暗号化に使用する鍵
     */
    private static String PARAM_ENCRYPT_KEY = "";

    /**
     * アプリが非アクティブの状態かどうかのフラグ
     */
    public static boolean isAppNotActive = false;

    /**
     * 動画スキップフラグ
     */
    private static boolean IS_MOVIE_SKIP = false;
    /**
     * リソースDLフラグ
     */
    private static boolean IS_RESOURCE_DOWNLOAD = false;

    /**
     * Intentキー
     */
    static public final String INTENT_KEY_RESOURCE_URL = "resourceUrl";
    static public final String INTENT_KEY_LAUNCH_URL = "LaunchURL";

    /**
     * ハッシュ値用Intentキー
     */
    static public final String INTENT_KEY_RESOURCE_HASH = "resource_hash";

    /**
     * リソースDLキー定義
     */
    static public String[] DOWNLOAD_CATEGORY_ARRAY = {"sound", "voice"};
    /**
     * Same length and order as DOWNLOAD_CATEGORY_ARRAY: index 0 holds the sound key and index 1
     * the voice key.
     */
    static public String[] DOWNLOAD_KEY_ARRAY = {"download_key_sound", "download_key_voice"};

    /**
     * グローバルメニューの利用キャラ情報を設定させるキー
     */
    static public String GLOBALMENU_CHARACTER_INFO = "globalMenuCharacterInfo";

    /**
     * 各ダイアログのバージョンコード
     **/
    private static int AGREEMENT_DIALOG_VERSION_FOR_GOOGLEPLAY = 0;
    /**
     * Zero is the unset marker. Each dialog-version getter logs and throws
     * IllegalArgumentException while its field is still 0.
     */
    private static int AGREEMENT_DIALOG_VERSION_FOR_PUSH = 0;
    private static int MINORS_DIALOG_VERSION = 0;

    /**
     * アプリの contentCode
     **/
    private static String contentCode = "sgk";

    /**
     * ボタン種別のIntentキー
     */
    static public final String INTENT_KEY_IS_FACEBOOK_BUTTON = "isFacebookButton";
    static public final String INTENT_KEY_IS_RECOVERY_BUTTON = "isRecoveryButton";

    /**
     * LSRound用の暗号鍵
     */
    private static String SECRET_KEY = "";

    /**
     * Google Playの課金テストで使用するSignature
     */
    private static String TEST_PURCHASE_SIGNATURE = "";

    /**
     * コラボ再生用の効果音
     */
    private static String COLLABO_SOUND_FILENAME = "";

    /**
     * 通常のApplication処理
     */
    @Override
    public void onCreate() {

        // Only logs; onCreate continues, and every link composed below then contains the text null
        // in place of the host.
        if (URL_FQDN == null) {
            WelteniaDLog.e("SocialLibraryError", "Consts.URL_FQDN is null");
        }

        Consts.URL_PREFIX = "https://";

        Consts.INIT_LINK = Consts.URL_PREFIX + Consts.URL_FQDN
                + getInitLink();

        // Menus 00 and 03 are always prefixed, even when their suffix starts with javascript:.
        Consts.GLOBALMENU_00_LINK = Consts.URL_PREFIX + Consts.URL_FQDN
                + getGlobalMenu00Link();
        // A javascript: suffix is kept verbatim. For example,
        // setGlobalMenu01Link("javascript:f()") before onCreate leaves GLOBALMENU_01_LINK as
        // javascript:f() with no host.
        if (getGlobalMenu01Link().startsWith("javascript:")) {
            Consts.GLOBALMENU_01_LINK = getGlobalMenu01Link();
        } else {
            Consts.GLOBALMENU_01_LINK = Consts.URL_PREFIX + Consts.URL_FQDN
                    + getGlobalMenu01Link();
        }
        if (getGlobalMenu02Link().startsWith("javascript:")) {
            Consts.GLOBALMENU_02_LINK = getGlobalMenu02Link();
        } else {
            Consts.GLOBALMENU_02_LINK = Consts.URL_PREFIX + Consts.URL_FQDN
                    + getGlobalMenu02Link();
        }
        Consts.GLOBALMENU_03_LINK = Consts.URL_PREFIX + Consts.URL_FQDN
                + getGlobalMenu03Link();
        if (getGlobalMenu04Link().startsWith("javascript:")) {
            Consts.GLOBALMENU_04_LINK = getGlobalMenu04Link();
        } else {
            Consts.GLOBALMENU_04_LINK = Consts.URL_PREFIX + Consts.URL_FQDN
                    + getGlobalMenu04Link();
        }
        if (getGlobalMenu05Link().startsWith("javascript:")) {
            Consts.GLOBALMENU_05_LINK = getGlobalMenu05Link();
        } else {
            Consts.GLOBALMENU_05_LINK = Consts.URL_PREFIX + Consts.URL_FQDN
                    + getGlobalMenu05Link();
        }

        // Billing, log and cancel links follow the same join rule and have no javascript: case.
        Consts.BILLING_API = Consts.URL_PREFIX + Consts.URL_FQDN
                + getBillingApi();

        Consts.LOG_API = Consts.URL_PREFIX + Consts.URL_FQDN
                + getLogApi();

        Consts.CANCEL_API = Consts.URL_PREFIX + Consts.URL_FQDN
                + getCancelApi();

        // Unlike the other links, PUSH_LINK has no suffix getter; it is the host root with a
        // trailing slash.
        Consts.PUSH_LINK = Consts.URL_PREFIX + Consts.URL_FQDN + "/";

        Consts.RECOVERY_LINK = Consts.URL_PREFIX + Consts.URL_FQDN
                + getRecoveryLink();

        Consts.FACEBOOK_LINK = Consts.URL_PREFIX + Consts.URL_FQDN
                + getFacebookLink();

        // API_URL-----------------------------------
        Consts.API_URL_PREFIX = "https://";

        // Uses API_URL_FQDN, which this method neither checks nor logs.
        Consts.API_GET_URL = Consts.API_URL_PREFIX
                + Consts.API_URL_FQDN + getGetApiUrl();
        Consts.API_SET_URL = Consts.API_URL_PREFIX
                + Consts.API_URL_FQDN + getSetApiUrl();
        Consts.API_CHECK_URL = Consts.API_URL_PREFIX
                + Consts.API_URL_FQDN + getCheckApiUrl();
        Consts.API_SHOW_URL = Consts.API_URL_PREFIX
                + Consts.API_URL_FQDN + getShowApiUrl();

        // ----------------------------------------------------
        // メッセージセンダー初期化
        mMessageSender = new MessageSender();

        // グローバルメニューのボタン種別を取得
        GLOBALMENU_NUMBER[] keyArray = GLOBALMENU_NUMBER.values();

        // 使用するボタンの数を取得しグローバルメニューを生成
        mGLOBALMenuModelArray = new GlobalMenuModel[Consts.getGlobalmenuButtonNum()];

        // Declared outside the loop and reused; every enum case assigns it, so each model gets the
        // label of its own button.
        String linkLabel = null;
        // getGlobalmenuButtonNum() both sizes the array and bounds this loop. keyArray and both
        // resource arrays have six entries, so a count above six throws
        // ArrayIndexOutOfBoundsException and a negative count fails when the array is created.
        // With the default 5, models are made for GLOBALMENU_00 to GLOBALMENU_04 only.
        for (int i = 0; i < Consts.getGlobalmenuButtonNum(); i++) {
            // Each run of onCreate builds fresh models, so links or sound flags set earlier with
            // setGlobalMenuLinkAndPlaySound are not kept.
            mGLOBALMenuModelArray[i] = new GlobalMenuModel();

            switch (keyArray[i]) {
                case GLOBALMENU_00:
                    linkLabel = GA_GLOBALMENU_00_LINK_LABEL;
                    break;
                case GLOBALMENU_01:
                    linkLabel = GA_GLOBALMENU_01_LINK_LABEL;
                    break;
                case GLOBALMENU_02:
                    linkLabel = GA_GLOBALMENU_02_LINK_LABEL;
                    break;
                case GLOBALMENU_03:
                    linkLabel = GA_GLOBALMENU_03_LINK_LABEL;
                    break;
                case GLOBALMENU_04:
                    linkLabel = GA_GLOBALMENU_04_LINK_LABEL;
                    break;
                case GLOBALMENU_05:
                    linkLabel = GA_GLOBALMENU_05_LINK_LABEL;
                default:
                    break;
            }
            // GLOBALMENU_NUMBERと整合性取る
            mGLOBALMenuModelArray[i].setManagementId(keyArray[i]);
            // Index i ties the model to the i-th view id and image, the same position as its
            // management id in the enum.
            mGLOBALMenuModelArray[i].setResourceId(RESOURCE_ID_ARRAY[i]);
            mGLOBALMenuModelArray[i].setImageId(RESOURCE_IMAGE_ARRAY[i]);
            mGLOBALMenuModelArray[i].setGlobalMenuLinkLabel(linkLabel);
        }
        // Called last, after all static state above is in place.
        super.onCreate();
    }

    /**
     * デバッグフラグの取得や状態の変更
     */
    public static boolean isDebugable() {
        return DEBUG;
    }

    /**
     * Sets the logger's debug switch first, then the flag and the user-agent suffix. The method
     * does not check for a change, so calling it again with the same value is harmless.
     */
    public static void setDebugMode(boolean flg) {
        WelteniaDLog.setDebuggable(flg);
        DEBUG = flg;
        UA_SUFFIX = flg ? " -cydebug-" : " -cyapp-";
    }

    /**
     * BillingV2フラグの取得や状態の変更
     */
    public static boolean isUseBillingV2() {
        return USE_BILLING_V2;
    }

    public static void setUseBillingV2(boolean USE_BILLING_V2) {
        Consts.USE_BILLING_V2 = USE_BILLING_V2;
    }

    /**
     * オリジナルドメインモードの取得や状態の変更
     */
    public static boolean isUseOriginalDamain() {
        return USE_ORIGINAL_DOMAIN;
    }

    public static void setUseOriginalDomain(boolean USE_ORIGINAL_DOMAIN) {
        Consts.USE_ORIGINAL_DOMAIN = USE_ORIGINAL_DOMAIN;
    }

    /**
     * Webviewキャッシュ利用の状態変更
     */
    public static void setWebViewCacheOn() {
        // Only sets the flag to true. The field is package-visible, so other classes in this
        // package can also change it directly.
        Consts.DOSE_USE_WEBVIEW_CACHE = true;
    }

    /**
     * Webviewをメニューバーと重ねるか
     */
    public static boolean isWebViewOverlapGlobalMenu() {
        return WEBVIEW_OVERLAP_GLOBALMENU;
    }
    /**
     * Webviewをメニューバーと重ねるか
     */
    public static void setWebViewOverlapGlobalMenu(
            boolean WEBVIEW_OVERLAP_GLOBALMENU) {
        Consts.WEBVIEW_OVERLAP_GLOBALMENU = WEBVIEW_OVERLAP_GLOBALMENU;
    }

    /**
     * 初期リンク
     */
    public static String getInitLink() {
        return SUFFIX_INIT_LINK;
    }

    /**
     * Reaches INIT_LINK only if called before onCreate; afterwards INIT_LINK keeps the value
     * composed earlier.
     */
    public static void setInitLink(String INIT_LINK_SUFFIX) {
        Consts.SUFFIX_INIT_LINK = INIT_LINK_SUFFIX;
    }

    /**
     * グローバルメニュー00のリンク
     */
    public static String getGlobalMenu00Link() {
        return SUFFIX_GLOBALMENU_00_LINK;
    }

    /**
     * For menus 00 and 03, onCreate prepends prefix and host to this value whatever it starts
     * with.
     */
    public static void setGlobalMenu00Link(String GLOBALMENU_00_LINK_SUFFIX) {
        Consts.SUFFIX_GLOBALMENU_00_LINK = GLOBALMENU_00_LINK_SUFFIX;
    }

    /**
     * メニュー01のリンク
     */
    public static String getGlobalMenu01Link() {
        return SUFFIX_GLOBALMENU_01_LINK;
    }

    /**
     * Values starting with javascript: are copied by onCreate as they are; other values get prefix
     * and host prepended. The same rule applies to the 02, 04 and 05 setters.
     */
    public static void setGlobalMenu01Link(String GLOBALMENU_01_LINK_SUFFIX) {
        Consts.SUFFIX_GLOBALMENU_01_LINK = GLOBALMENU_01_LINK_SUFFIX;
    }

    /**
     * メニュー02のリンク
     */
    public static String getGlobalMenu02Link() {
        return SUFFIX_GLOBALMENU_02_LINK;
    }

    public static void setGlobalMenu02Link(String GLOBALMENU_02_LINK_SUFFIX) {
        Consts.SUFFIX_GLOBALMENU_02_LINK = GLOBALMENU_02_LINK_SUFFIX;
    }

    /**
     * メニュー03のリンク
     */
    public static String getGlobalMenu03Link() {
        return SUFFIX_GLOBALMENU_03_LINK;
    }

    public static void setGlobalMenu03Link(String GLOBALMENU_03_LINK_SUFFIX) {
        Consts.SUFFIX_GLOBALMENU_03_LINK = GLOBALMENU_03_LINK_SUFFIX;
    }

    /**
     * メニュー04のリンク
     */
    public static String getGlobalMenu04Link() {
        return SUFFIX_GLOBALMENU_04_LINK;
    }

    public static void setGlobalMenu04Link(String GLOBALMENU_04_LINK_SUFFIX) {
        Consts.SUFFIX_GLOBALMENU_04_LINK = GLOBALMENU_04_LINK_SUFFIX;
    }

    /**
     * メニュー05のリンク
     */
    public static String getGlobalMenu05Link() {
        return SUFFIX_GLOBALMENU_05_LINK;
    }

    public static void setGlobalMenu05Link(String GLOBALMENU_05_LINK_SUFFIX) {
        Consts.SUFFIX_GLOBALMENU_05_LINK = GLOBALMENU_05_LINK_SUFFIX;
    }

    /**
     * 利用するグローバルメニュー数の更新と取得
     */
    public static void setGlobalmenuButtonNum(int GLOBALMENU_BUTTON_NUM) {
        // Only meaningful before onCreate, which sizes mGLOBALMenuModelArray from it; the valid
        // range is 0 to 6. A later call changes what the getter returns but not the existing
        // array, so the two can then disagree.
        Consts.GLOBALMENU_BUTTON_NUM = GLOBALMENU_BUTTON_NUM;
    }

    public static int getGlobalmenuButtonNum() {
        return GLOBALMENU_BUTTON_NUM;
    }

    /**
     * 決済APIのリンク
     */
    public static String getBillingApi() {
        return SUFFIX_BILLING_API;
    }

    public static String getCancelApi() {
        return SUFFIX_CANCEL_API;
    }


    /**
     * Like the link setters, this only reaches BILLING_API if called before onCreate; setCancelApi
     * behaves the same for CANCEL_API.
     */
    public static void setBillingApi(String BILLING_API_SUFFIX) {
        Consts.SUFFIX_BILLING_API = BILLING_API_SUFFIX;
    }

    public static void setCancelApi(String CANCEL_API_SUFFIX) {
        Consts.SUFFIX_CANCEL_API = CANCEL_API_SUFFIX;
    }

    /**
     * ログPHPのリンク
     */
    public static String getLogApi() {
        return SUFFIX_LOG_API;
    }

    /**
     * The default log suffix starts with a slash. A replacement must follow the same convention as
     * URL_FQDN to avoid a doubled or missing slash in LOG_API.
     */
    public static void setLogApi(String LOG_API_SUFFIX) {
        Consts.SUFFIX_LOG_API = LOG_API_SUFFIX;
    }

    /**
     * 引き継ぎリンク
     */
    public static void setRecoveryLink(String RECOVERY_LINK_SUFFIX) {
        Consts.SUFFIX_RECOVERY_LINK = RECOVERY_LINK_SUFFIX;
    }

    public static String getRecoveryLink() {
        return SUFFIX_RECOVERY_LINK;
    }

    /**
     * アプリ連携
     */
    public static void setFacebookLink(String FACEBOOK_LINK_SUFFIX) {
        Consts.SUFFIX_FACEBOOK_LINK = FACEBOOK_LINK_SUFFIX;
    }

    public static String getFacebookLink() {
        return SUFFIX_FACEBOOK_LINK;
    }


    /**
     * メニュー画面の効果音を優先し他は再生しない
     */
    public static void setPlayedMenuSoundMode(boolean playedMenuSound) {
        // Does not look at PLAY_SOUND_CRYPT. Only setPlaySoundCryptMode(true) clears this flag, as
        // a side effect.
        PLAYED_MENU_SOUND = playedMenuSound;
    }

    public static boolean isPlayedMenuSound() {
        return PLAYED_MENU_SOUND;
    }

    /**
     * ゲーム開始時音のファイル名設定
     */
    public static void setGameStartSoundFileName(String fileName) {
        GAME_START_SOUND_FILENAME = fileName;
    }

    public static String getGameStartSoundFileName() {
        return GAME_START_SOUND_FILENAME;
    }

    /**
     * メニュー画面の効果音をセット＆取得
     */
    public static void setMenuSoundFileName(String fileName) {
        MENU_SOUND_FILENAME = fileName;
    }

    public static String getMenuSoundFileName() {
        return MENU_SOUND_FILENAME;
    }

    /**
     * タイトル画面の効果音をセット＆取得
     */
    public static void setTitleSoundFileName(String fileName) {
        TITLE_SOUND_FILENAME = fileName;
    }

    public static String getTitleSoundFileName() {
        return TITLE_SOUND_FILENAME;
    }

    public static void setDownloadingSoundFileName(String fileName) {
        DOWNLOADING_SOUND_FILENAME = fileName;
    }

    public static String getDownloadingSoundFileName() {
        return DOWNLOADING_SOUND_FILENAME;
    }

    public static void setWebViewPermeation(boolean webViewPermeation) {
        WEBVIEW_PERMEATION = webViewPermeation;
    }

    public static boolean getWebViewPermeation() {

        return WEBVIEW_PERMEATION;
    }

    /**
     * 効果音再生
     */
    public static void setPlaySoundMode(boolean playSound) {
        // Turning plain playback on forces encrypted playback off. The inner call passes false, so
        // it does not call back into this method. Turning plain playback off leaves the crypt flag
        // unchanged.
        PLAY_SOUND = playSound;
        if (PLAY_SOUND)
            setPlaySoundCryptMode(false);
    }

    public static boolean isPlaySound() {
        return PLAY_SOUND;
    }

    /**
     * 効果音暗号化再生
     */
    public static void setPlaySoundCryptMode(boolean playSoundCrypt) {
        // Enabling encrypted playback clears plain playback and menu-only playback. Each inner
        // call passes false, so neither calls back here. Example: after setPlaySoundMode(true)
        // then setPlaySoundCryptMode(true), isPlaySound() returns false and isPlaySoundCrypt()
        // returns true.
        PLAY_SOUND_CRYPT = playSoundCrypt;
        if (PLAY_SOUND_CRYPT) {
            setPlaySoundMode(false);
            setPlayedMenuSoundMode(false);
        }
    }

    public static boolean isPlaySoundCrypt() {
        return PLAY_SOUND_CRYPT;
    }

    /**
     * グローバルメニューアニメーション
     */
    public static void useGlobalMenuAnimation(boolean useAnimation) {
        GLOBALMENU_ANIMATION = useAnimation;
    }

    public static boolean isUsedGlobalMenuAnimation() {
        return GLOBALMENU_ANIMATION;
    }

    /**
     * グローバルメニュー独自アニメーション
     */
    public static void setGlobalmenuButtonAnimation(boolean useAnimation) {
        GLOBALMENU_BUTTON_ANIMATION = useAnimation;
    }

    public static boolean isGlobalmenuButtonAnimation() {
        return GLOBALMENU_BUTTON_ANIMATION;
    }

    /**
     * グローバルメニューアニメーションScale
     */
    public static void setGlobalmenuButtonAnimScale(float useScale) {
        // No range check; the scale is stored exactly as given.
        GLOBALMENU_BUTTON_ANIM_SCALE = useScale;
    }

    public static float getGlobalmenuButtonAnimScale() {
        return GLOBALMENU_BUTTON_ANIM_SCALE;
    }

    /**
     * メニューバー画像の高さと幅を更新
     */
    public static void setGlobalMenuIconHeight(float iconImageHeight) {
        GLOBALMENU_ICON_HEIGHT =iconImageHeight;
    }

    public static float getGlobalMenuIconHeight() {
        return GLOBALMENU_ICON_HEIGHT;
    }

    public static void setGlobalMenuIconWidth(float iconImageWidth) {
        GLOBALMENU_ICON_WIDTH =iconImageWidth;
    }

    public static float getGlobalMenuIconWidth() {
        return GLOBALMENU_ICON_WIDTH;
    }

    /**
     * Sets one menu button's link and sound flag after startup. Unlike onCreate, it composes the
     * link from URL_PREFIX and URL_FQDN at call time, so host changes made after onCreate do apply
     * here.
     */
    public void setGlobalMenuLinkAndPlaySound(GLOBALMENU_NUMBER mNumber, String link,
            boolean playFlg) {

        // Reads the static array built by onCreate, so this must run after onCreate; a null array
        // would throw NullPointerException here. Every model whose management id equals mNumber is
        // updated. onCreate gives each model a distinct id, so at most one matches, and a button
        // beyond the configured count matches none, making the call do nothing.
        if (mGLOBALMenuModelArray.length >= 1) {
            for (GlobalMenuModel model : mGLOBALMenuModelArray) {
                if (model.getManagementId() == mNumber) {
                    /**
                     * javascript:で始まるリンクと更新ボタンはそのまま、
                     * それ以外はドメインを付与してリンクとする。
                     */
                    if (link.startsWith("javascript:") || link.equals(GLOBALMENU_RELOAD_WEBVIEW)) {
                        model.setGlobalMenuLink(link);
                    } else {
                        model.setGlobalMenuLink(URL_PREFIX
                                + URL_FQDN + link);
                    }
                    // Set for the matched model whichever branch built its link.
                    model.setPlaySoundMode(playFlg);
                }
            }
        }
    }

    /**
     * Measures every menu icon and stores the results through the static setters; it must run
     * after onCreate has filled the array.
     */
    public void setGlobalMenuLImageSize() {

        BitmapFactory.Options wCalc = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory. The
        // same Options object is reused for every image, so after the loop its fields hold the
        // last image's size.
        wCalc.inJustDecodeBounds = true;
        float width = 0;
        for (int i = 0; i < mGLOBALMenuModelArray.length; i++){
            BitmapFactory.decodeResource(getResources(),
                    mGLOBALMenuModelArray[i].getImageId(), wCalc);
            // Widths are summed. For example, five icons each 120 px wide give a stored width of
            // 600.
            width += wCalc.outWidth;
        }

        // Height is taken from the last decoded icon only, so all icons need the same height for
        // this value to fit every button.
        setGlobalMenuIconHeight(wCalc.outHeight);
        setGlobalMenuIconWidth(width);
    }

    /**
     * Stores the caller's map reference without copying, so later changes to that map are visible
     * through getExtraHeaders.
     */
    public static void setExtraHeaders(Map<String, String> headers) {
        EXTRA_HEADERS = headers;
    }

    /**
     * Returns null until setExtraHeaders has been called.
     */
    public static Map<String, String> getExtraHeaders() {
        return EXTRA_HEADERS;
    }

    /**
     * アプリバージョン情報
     */
    public static void setAppVersionInfo(String appVersionInfo) {
        APP_VERSION_INFO = appVersionInfo;
    }

    public static String getAppVersionInfo() {
        return APP_VERSION_INFO;
    }
    /**
     * 各ダイアログのバージョンコード
     **/
    // プッシュ通知ダイアログ
    public static void setAgreementDialogVersionForPush(int agreementDialogVersionForPush) {
        AGREEMENT_DIALOG_VERSION_FOR_PUSH = agreementDialogVersionForPush;
    }

    public static int getAgreementDialogVersionForPush() {
        // Zero means unset. The getter logs and throws IllegalArgumentException instead of
        // returning 0, so a nonzero version must be set before any caller reads it. Negative
        // values pass the check and are returned as they are.
        if (AGREEMENT_DIALOG_VERSION_FOR_PUSH == 0) {
            WelteniaDLog.e(TAG, "AgreementDialog version for Push has not been set.");
            throw new IllegalArgumentException();
        }
        return AGREEMENT_DIALOG_VERSION_FOR_PUSH;
    }

    // アプリ規約ダイアログ
    public static void setAgreementDialogVersionForGooglePlay(int agreementDialogVersionForGooglePlay) {
        AGREEMENT_DIALOG_VERSION_FOR_GOOGLEPLAY = agreementDialogVersionForGooglePlay;
    }

    public static int getAgreementDialogVersionForGooglePlay() {
        // Same rule as the push-dialog getter: throws while the version is still 0.
        if (AGREEMENT_DIALOG_VERSION_FOR_GOOGLEPLAY == 0) {
            WelteniaDLog.e(TAG, "AgreementDialog version for GooglePlay has not been set.");
            throw new IllegalArgumentException();
        }
        return AGREEMENT_DIALOG_VERSION_FOR_GOOGLEPLAY;
    }

    // 未成年の購入ダイアログ
    public static void setMinorsDialogVersion(int minorsDialogVersion) {
        MINORS_DIALOG_VERSION = minorsDialogVersion;
    }

    public static int getMinorsDialogVersion() {
        // Same zero check: throws IllegalArgumentException until setMinorsDialogVersion stores a
        // nonzero value.
        if (MINORS_DIALOG_VERSION == 0) {
            WelteniaDLog.e(TAG, "MinorsDialog version has not been set.");
            throw new IllegalArgumentException();
        }
        return MINORS_DIALOG_VERSION;
    }

    /**
     * アプリのversionName
     */
    public static void setAppVersionName(String appVersionName) {
        APP_VERSION_NAME = appVersionName;
    }

    public static String getAppVersionName() {
        return APP_VERSION_NAME;
    }

    /**
     * アプリのversionCode
     */
    public static void setAppVersionCode(String appVersionCode) {
        APP_VERSION_CODE = appVersionCode;
    }

    public static String getAppVersionCode() {
        return APP_VERSION_CODE;
    }

    /**
     * アプリ起動時にグローバルメニューを隠すか否か
     */
    public static void setHidingGlobalMenuAtAppLaunch(
            boolean hideGlobalMenuAtAppLaunch) {
        HIDE_GLOBALMENU_AT_APP_LAUNCH = hideGlobalMenuAtAppLaunch;
    }

    public static boolean hideGlobalMenuAtAppLaunch() {
        return HIDE_GLOBALMENU_AT_APP_LAUNCH;
    }

    /**
     * Exceptionをログ出力する
     */
    public static void saveException(Exception e) {
        // Logs only the exception's toString form, the class name and message, not its stack
        // trace.
        WelteniaDLog.e(TAG, "##### exception : " + e);
    }

    public static void saveException(String tag, String format, Exception e) {
        // format is prepended with no separator. For example, a format of "load: " and an
        // IOException with message x log "load: java.io.IOException: x".
        WelteniaDLog.e(tag, format + e);
    }

    /**
     * タイトル画面をリロードさせるか
     */
    public static void setUseReloadHtml(boolean useReload) {
        USE_RELOAD_HTML = useReload;
    }

    public static boolean isUseReloadHtml() {
        return USE_RELOAD_HTML;
    }

    /**
     * 動画再生中フラグ
     */
    public static void setPlayingVideo(boolean isPlayingVideo) {
        IS_PLAYING_VIDEO = isPlayingVideo;
    }

    public static boolean isPlayingVideo() {
        return IS_PLAYING_VIDEO;
    }

    /**
     * 運営側とのシステム関連　API URL
     */
    // データ取得用URL
    public static void setGetApiUrl(String getApiUrl) {
        // Like the link suffixes, this and the other three API setters reach the composed
        // API_*_URL fields only if called before onCreate.
        SUFFIX_GET_API = getApiUrl;
    }

    public static String getGetApiUrl() {
        return SUFFIX_GET_API;
    }

    // データ保存用URL
    public static void setSetApiUrl(String setApiUrl) {
        SUFFIX_SET_API = setApiUrl;
    }

    public static String getSetApiUrl() {
        return SUFFIX_SET_API;
    }

    // 確認用URL
    public static void setCheckApiUrl(String checkApiUrl) {
        SUFFIX_CHECK_API = checkApiUrl;
    }

    public static String getCheckApiUrl() {
        return SUFFIX_CHECK_API;
    }

    // 表示用URL
    public static void setShowApiUrl(String showApiUrl) {
        SUFFIX_SHOW_API = showApiUrl;
    }

    public static String getShowApiUrl() {
        return SUFFIX_SHOW_API;
    }

    // URLパラメータに渡す値を暗号化するための鍵のセット＆ゲットメソッド
    public static void setParamEncryptKey(String encryptKey) {
        PARAM_ENCRYPT_KEY = encryptKey;
    }

    public static String getParamEncryptKey() {
        return PARAM_ENCRYPT_KEY;
    }

    /**
     * タイトルコールで使用する声のファイル名をセット
     */
    public static void setTitleCallVoiceArray(String[] titleCallVoiceArray) {
        // Stores the caller's array itself; getTitleCallVoiceArray returns that same array, or
        // null until it is set.
        TITLE_CALL_VOICE_ARRAY = titleCallVoiceArray;
    }

    public static String[] getTitleCallVoiceArray() {
        return TITLE_CALL_VOICE_ARRAY;
    }

    // 動画スキップフラグ
    public static void setMovieSkip(boolean isMovieSkip) {
        IS_MOVIE_SKIP = isMovieSkip;
    }

    public static boolean isMovieSkip() {
        return IS_MOVIE_SKIP;
    }

    // リソースDLフラグ
    public static void setResourceDownload(boolean isResourceDownload) {
        IS_RESOURCE_DOWNLOAD = isResourceDownload;
    }

    public static boolean isResourceDownload() {
        return IS_RESOURCE_DOWNLOAD;
    }

    public static String getContentCode() {
        // contentCode is private and assigned only at its declaration, so this always returns that
        // initial value.
        return contentCode;
    }

    // テストpurchase signature
    public static void setTestPurchaseSignature(String testPurchaseSignature) {
        TEST_PURCHASE_SIGNATURE = testPurchaseSignature;
    }

    public static String getTestPurchaseString() {
        // Returns TEST_PURCHASE_SIGNATURE, the value stored by setTestPurchaseSignature.
        return TEST_PURCHASE_SIGNATURE;
    }

    // メッセージセンダー
    public static MessageSender getMessageSender() {
        // Null until onCreate creates the sender; each run of onCreate replaces it with a new
        // instance.
        return mMessageSender;
    }

    // LSRound 暗号鍵
    public static String getSecretKeyForLsRound() {
        return SECRET_KEY;
    }
    public static void setSecretKeyForLsRound(String secretKey) {
        // Stored and returned exactly as given, with no check on length or content.
        SECRET_KEY = secretKey;
    }
    public static void setTitleImageId(int id) {
        TITLE_IMAGE_ID = id;
    }
    public static int getTitleImageId() {
        return TITLE_IMAGE_ID;
    }

    // コラボ効果音
    public static void setCollaboSoundFileName(String fileName) {
        COLLABO_SOUND_FILENAME = fileName;
    }
    public static String getCollaboSoundFileName() {
        return COLLABO_SOUND_FILENAME;
    }
}
