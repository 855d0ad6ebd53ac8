package jp.co.obraria.android.lib.social.billing;

/**
 * Keys and values GooglePlay keeps in its preferences file. The same file also holds
 * {@code <orderId> -> true} entries, so no key here looks like an order id.
 */
public class BillingConsts {

    // 課金処理の状態を保存するプリファレンス
    public static final String SP_FILE_NAME = "inapp_billing";

    // 課金処理のステップ管理
    public static final String INAPP_STEP_INDEX = "inapp_step_index";
    /** Value in seconds */
    public static final String INAPP_START_TIMESTAMP = "inapp_current_timestamp";
    /** Value in milliseconds */
    public static final String INAPP_LAST_TAPPED_TIMESTAMP = "inapp_last_tapped_timestamp";

    /**
     * Purchase steps are stored as strings. "-1" is not a step: it means "use the step stored
     * under INAPP_STEP_INDEX".
     */
    public static final String INAPP_STEP1 = "1";
    public static final String INAPP_STEP2 = "2";
    public static final String INAPP_STEP3 = "3";
    public static final String INAPP_STEP4 = "4";
    public static final String INAPP_STEP7 = "7";
    public static final String INAPP_STEP8 = "8";
    public static final String INAPP_SET_STEP_BY_SHPRE = "-1";
}
