/*
 * Runs in-app purchases through a BillingImp wrapper kept in static state, records how far each
 * purchase attempt got as a step marker in SharedPreferences, and reports each purchase to a
 * single registered listener. init loads configuration, creates the wrapper with its callbacks,
 * starts a background replay of stored transactions and asks for unfinished in-app purchases.
 * buyItem throttles taps and opens a connection; connectedService then queries the requested item,
 * and a completed purchase is consumed, reported, and followed by scheduled re-queries and a final
 * replay of stored transactions. Because everything is static, one activity, one editor and one
 * listener are shared by every caller, and most calls depend on the state init sets.
 */
package jp.co.obraria.android.lib.social.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.weltenia.commons.log.WelteniaDLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.R;
import jp.co.obraria.googlebilling_android.BillingCallback;
import jp.co.obraria.googlebilling_android.BillingImp;
import jp.co.obraria.googlebilling_android.ItemDetails;

public class GooglePlay {

    /**
     * Filled from the iab_TAG string resource by initPreferences; log calls in this class use
     * Consts.TAG.
     */
    private static String TAG;

    public static String GA_CATOGORY = "CYIabLibrary";
    public static String GA_UNEXPECTED_SITUATION = "例外";
    public static String GA_ERROR_SITUATION = "エラー";
    public static String GA_VERIFICATION_SITUATION = "検証用";
    public static String GA_BILLING_API = "Billing API";
    public static String GA_RESULT_ERROR = "Unexpected IabResult";
    /**
     * Step value passed to the listener when a purchase completes through the buyItem callback.
     */
    public static String PURCHASE_FINISHED = "onIabPurchaseFinished()";
    /**
     * Step value passed to the listener for purchases replayed by recoverFromDB, so
     * sendToBillingApi does not read the stored step marker for them.
     */
    public static String PURCHASEDB = "purchaseDB";

    /**
     * Item and type from the last buyItem call; connectedService reads both to query item details
     * once the connection is up.
     */
    public static String mItemId ="";

    public static boolean mIsSubscript = false;

    /**
     * Bound to the main looper, so the delayed re-queries and replay posted by
     * recoveryUnreflectedPurchase run on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static String mPublicKey;
    private static String[] mConsumableSkus;
    private static String[] mNonConsumableSkus;
    private static String[] mSubscriptionSkus;
    private static String mCurrentDeveloperPayload;

    /**
     * Guards init against repeated calls; only dispose resets it.
     */
    private static boolean initialied = false;

    private static int RC_REQUEST;

    /**
     * Delays in milliseconds read from string resources; each is measured from the moment
     * recoveryUnreflectedPurchase runs, not from the previous delay.
     */
    private static long firstQueryInterval;
    private static long secondQueryInterval;
    private static long thirdQueryInterval;
    private static long fourthQueryInterval;

    /**
     * One editor shared by every method; each put is followed by commit, which writes
     * synchronously before the next step.
     */
    private static SharedPreferences.Editor mEditor;
    private static SharedPreferences mPrefs;

    private static BillingImp mBillingImp;
    private static Activity mActivity;
    private static OnResultReturnedListener mResultReturnedListener;
    /**
     * Set by requestSkuPrice and cleared by refresh.
     */
    private static Purchase mPurchase;

    public static void setResultReturnedListener(OnResultReturnedListener listener) {
        mResultReturnedListener = listener;
    }

    public static void init(Activity activity) {
        // A second call returns at once without taking the new activity, so a new activity needs
        // dispose first.
        if (initialied) {
            return;
        }

        mActivity = activity;

        // Must run before the billing block: the callbacks and the step write at the end of init
        // use mPrefs and mEditor, which this call creates.
        initPreferences();

        // GooglePlayBillingLibraryのインスタンス生成
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingImp = new BillingImp(mActivity.getApplicationContext(), new BillingCallback() {
                    @Override
                    public void onGetUnFinishedItem(List<? extends Purchase> purchases) {
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#onGetUnFinishedItem ");
                        // Each unfinished purchase is consumed and then reported with
                        // INAPP_SET_STEP_BY_SHPRE, so the report carries the stored step marker
                        // showing how far the interrupted attempt got.
                        if (purchases.size() > 0) {
                            for (Purchase p : purchases) {
                                WelteniaDLog.d(Consts.TAG, "GooglePlay#onGetUnFinishedItem purchaseToken: " + p.getPurchaseToken());
                                if (mBillingImp.isAcknowledgePurchase()) {
                                    mBillingImp.refreshAcknowledgePurchase();
                                }
                                mBillingImp.consumePurchase(p.getPurchaseToken());
                                sendToBillingApi(p, BillingConsts.INAPP_SET_STEP_BY_SHPRE);
                                WelteniaDLog.d(Consts.TAG, "GooglePlay#onGetUnFinishedItem call sendToBillingApi()");
                            }
                        } else {
                            WelteniaDLog.d(Consts.TAG, "GooglePlay#onGetUnFinishedItem unfinished item isn't exist.");
                        }
                    }

                    @Override
                    public void disconnectService() {
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#disconnectService failed GooglePlayBillingLibrary.");
                        // A lost connection and a failed connection show the same error dialog.
                        showErrorDialog(R.string.failed_payment_dialog_title, R.string.failed_payment_dialog_message);
                    }

                    @Override
                    public void failedConnect(BillingResult billingResult) {
                        String logMessage = "GooglePlay#failedCnnect " + billingResult.getDebugMessage();
                        WelteniaDLog.d(Consts.TAG, logMessage);
                        showErrorDialog(R.string.failed_payment_dialog_title, R.string.failed_payment_dialog_message);
                    }

                    @Override
                    public void canceledByUser(BillingResult billingResult, List<? extends Purchase> purchases) {
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#canceledByUser " + billingResult.getDebugMessage());
                    }

                    @Override
                    public void failedPurchase(BillingResult billingResult, List<? extends Purchase> purchases) {
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#failedPurchase ");
                    }

                    @Override
                    public boolean buyItem(Purchase purchase) {
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#buyItem_callback purchase ");
                        // STEP3 marks that the purchase result arrived; the scheduled re-queries
                        // overwrite it with STEP4.
                        mEditor.putString(BillingConsts.INAPP_STEP_INDEX, BillingConsts.INAPP_STEP3).commit();
                        if (!purchase.isAcknowledged()) {
                            if (mBillingImp.isAcknowledgePurchase()) {
                                mBillingImp.refreshAcknowledgePurchase();
                            }
                        }
                        // Consume, report with PURCHASE_FINISHED, then schedule recovery; the
                        // listener is called without a null check here, so it must be set before
                        // any purchase completes.
                        mBillingImp.consumePurchase(purchase.getPurchaseToken());
                        mResultReturnedListener.OnItemsReturned(purchase, GooglePlay.PURCHASE_FINISHED);
                        recoveryUnreflectedPurchase();
                        return false;
                    }

                    @Override
                    public void pendingPurchase(BillingResult billingResult, Purchase purchase) {
                        // Pending purchases are only logged; nothing is consumed or reported here.
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#failedConsumeAsync() debugMessage = " + billingResult.getDebugMessage());
                    }

                    @Override
                    public void failedConsumeAsync(BillingResult billingResult, String purchaseToken) {
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#failedConsumeAsync failed consume.  " + billingResult.getDebugMessage());
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#failedConsumeAsync purchaseToken = " + purchaseToken);
                        if (TextUtils.isEmpty(purchaseToken)) {
                            WelteniaDLog.w(Consts.TAG, "GooglePlay#failedConsumeAsync() purchaseToken is empty");
                        } else {
                            WelteniaDLog.w(Consts.TAG, "GooglePlay#failedConsumeAsync() purchaseToken = " + purchaseToken);
                        }
                    }

                    @Override
                    public void alreadyBuyItem(Purchase purchase) {
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#alreadyBuyItem item is already buy. ");
                        // Only a non-null purchase that is not yet acknowledged is consumed.
                        if (purchase != null) {
                            if (!purchase.isAcknowledged()) {
                                mBillingImp.consumePurchase(purchase.getPurchaseToken());
                            }
                        }
                    }

                    @Override
                    public void connectedService() {
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#connectedService connect is success. ");
                        // STEP2 marks a live connection; the item query then runs on the UI thread
                        // with the values buyItem stored.
                        mEditor.putString(BillingConsts.INAPP_STEP_INDEX, BillingConsts.INAPP_STEP2).commit();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            mBillingImp.checkSkuDetail(mActivity, mItemId, mIsSubscript);
                            }
                        });
                    }

                    @Override
                    public void getItemDetailInfo(BillingResult billingResult, List<ItemDetails> itemDetails) {
                        WelteniaDLog.d(Consts.TAG, "GooglePlay#getSkuDetailInfo() ");
                        ArrayList<String> purchaseList = new ArrayList<String>();
                        // Each returned item's price is sent to Adjust; the listener is not called
                        // here.
                        if (itemDetails != null) {
                            if (!itemDetails.isEmpty()) {
                                Map<String,String> params = new HashMap<String,String>();
                                for (ItemDetails item : itemDetails) {
                                    sendTransactionData(item);
                                }
                            }
                        }
                    }
                });
            }
        });

        // Set while the wrapper may still be under construction on the UI thread, so a repeat call
        // returns even if the block above has not run yet.
        initialied = true;

        // The stored-transaction replay runs on its own thread because recoverFromDB pauses three
        // seconds after each transaction it resends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WelteniaDLog.d(Consts.TAG, "GooglePlay#init call recoverFromDB()");
                recoverFromDB(BillingConsts.INAPP_STEP7);
            }
        }).start();

        // STEP1 marks initialization; the inventory query that follows dereferences mBillingImp,
        // which exists at this point only if init itself runs on the UI thread, where
        // runOnUiThread executes the block immediately.
        mEditor.putString(BillingConsts.INAPP_STEP_INDEX, BillingConsts.INAPP_STEP1).commit();
        startQeuryInventory();
    }

    /**
     * Closes the connection only when initialized, then clears the item, wrapper, activity and
     * flag so the next init builds a new wrapper; the listener and preference objects are kept.
     */
    public static void dispose() {
        if (initialied) {
            if (mBillingImp != null) {
                mBillingImp.closeConnect();
            }
        }

        mItemId = null;
        mIsSubscript = false;
        mBillingImp = null;
        mActivity = null;
        initialied = false;
    }

    public static boolean isInitialied() {
        return initialied;
    }

    // 購入処理
    public static void buyItem(String itemId, boolean isSubscript) {
        // Without initialization it re-runs init with whatever activity was stored last.
        if (!initialied) {
            WelteniaDLog.w(Consts.TAG, "GoolgePlay#buyItem not yet initialized.");
            init(mActivity);
        }
        WelteniaDLog.d(Consts.TAG, "GooglePlay#buyItem() itemId = " + itemId);

        // Stored before the throttle check, so an ignored tap still replaces the item that
        // connectedService will query.
        mItemId = itemId;
        mIsSubscript = isSubscript;

        Long now = System.currentTimeMillis();
        Long lastTappedTime = mPrefs.getLong(BillingConsts.INAPP_LAST_TAPPED_TIMESTAMP, 0);
        // The tap time is kept in preferences, so throttling holds across restarts; with no stored
        // time the default 0 always passes. Example: a last tap at 10,000 ms and a new one at
        // 10,600 gives 600, which is ignored; at 11,200 it gives 1,200, which is accepted and
        // saved.
        if ((now - lastTappedTime) < 1000) {
            WelteniaDLog.e(Consts.TAG, "#buyItem() try to buy items within 1s. Ignore the latter request");
            return;
        } else {
            mEditor.putLong(BillingConsts.INAPP_LAST_TAPPED_TIMESTAMP, now).commit();
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only opens the connection; the purchase continues in connectedService once the
                // wrapper reports success.
                mBillingImp.startConnect();
            }
        });
    }

    /**
     * A null varargs array becomes an empty list; otherwise Arrays.asList gives a fixed-size view
     * of the ids, and the details come back through getItemDetailInfo.
     */
    public static void requestSkuPrice(Purchase purchase, String...itemIds) {
    mPurchase = purchase;
        List<String> moreSkuItems = new ArrayList<String>();
        if (itemIds != null) {
        moreSkuItems = Arrays.asList(itemIds);
        }
       mBillingImp.requestItemInfo(moreSkuItems, false);
    }

    /**
     * Stores the string as a boolean key set to true; recoverFromDB treats a true value under a
     * purchase's order id as already handled.
     */
    public static void updateSharedPref(String purchaseToken) {
        mEditor.putBoolean(purchaseToken, true).commit();
    }


    public static void recoveryUnreflectedPurchase() {
        WelteniaDLog.d(Consts.TAG, "GooglePlay#recoveryUnreflectedPurchase start.");

        // Stored in seconds; when the step is STEP4, sendToBillingApi subtracts it from the
        // current seconds to report elapsed time.
        Long startTimestamp = System.currentTimeMillis() / 1000l;
        mEditor.putLong(BillingConsts.INAPP_START_TIMESTAMP, startTimestamp).commit();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                WelteniaDLog.d(Consts.TAG, "GooglePlay#buyItem call startQueryInventory()");
                mEditor.putString(BillingConsts.INAPP_STEP_INDEX, BillingConsts.INAPP_STEP4).commit();
                startQeuryInventory();
            }
        };

        // The same task is posted three times with delays counted from now: intervals of 5000,
        // 15000 and 30000 give queries 5, 15 and 30 seconds after this call, not 5, 20 and 50.
        mHandler.postDelayed(task, firstQueryInterval);
        mHandler.postDelayed(task, secondQueryInterval);
        mHandler.postDelayed(task, thirdQueryInterval);

        // A last replay of stored transactions, tagged STEP8, runs after the fourth interval on
        // the main looper.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WelteniaDLog.d(Consts.TAG, "GooglePlay#buyItem call recoverFromDB()");
                recoverFromDB(BillingConsts.INAPP_STEP8);
            }
        }, fourthQueryInterval);
    }

    /**
     * Needs an initialized wrapper; clears the stored item and purchase but not the subscription
     * flag.
     */
    public static void refresh() {
        mBillingImp.refreshAcknowledgePurchase();
        mItemId = null;
        mPurchase = null;
    }

    /**
     * OnItemsReturned receives the purchase and a step: PURCHASE_FINISHED, PURCHASEDB, a stored
     * step marker, elapsed seconds as text, or an error label; the other two methods are not
     * called in this class.
     */
    public static interface OnResultReturnedListener {
        public void OnItemsReturned(Purchase purchase, String step);
        public void OnNonConsumableItemsReturned(Purchase purchase, String step);
        public void OnSubscriptionReturned(ArrayList<String> subscribedItems, ArrayList<String> subscribingItems, ArrayList<String> parkingItems, ArrayList<String> notSubscribedItems);
    }

    /**
     * Needs a non-null mActivity; the dialog is built on the UI thread and its OK button only
     * logs, since AlertDialog buttons dismiss the dialog by default.
     */
    private static void showErrorDialog(final int title, final int msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialogs need an Activity context; an application context has no window token
                Context context = mActivity;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(mActivity.getString(title));
                builder.setMessage(mActivity.getString(msg));

                String positiveButton = "OK";
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int whichButton){
                        WelteniaDLog.d(Consts.TAG, "Click alertdialog OK button");
                    }
                };

                builder.setPositiveButton(positiveButton, listener);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private static void initPreferences() {
        mPrefs = mActivity.getSharedPreferences(BillingConsts.SP_FILE_NAME, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();

        Context context = mActivity.getApplicationContext();

        // Resources are looked up by name in the host app's package; a missing name gives id 0,
        // whose lookup throws, and a non-numeric value throws NumberFormatException, so one
        // failure leaves every later field in the block at its previous value, such as intervals
        // of 0.
        try {
            Resources resources = context.getResources();
            mPublicKey = context.getString(resources.getIdentifier("iab_base64EncodedPublicKey", "string", context.getPackageName()));
            TAG = context.getString(resources.getIdentifier("iab_TAG", "string", context.getPackageName()));
            RC_REQUEST = Integer.parseInt(context.getString(resources.getIdentifier("iab_RC_REQUEST", "string", context.getPackageName())));

            firstQueryInterval = Long.parseLong(context.getString(resources.getIdentifier("iab_first_query", "string", context.getPackageName())));
            secondQueryInterval = Long.parseLong(context.getString(resources.getIdentifier("iab_second_query", "string", context.getPackageName())));
            thirdQueryInterval = Long.parseLong(context.getString(resources.getIdentifier("iab_third_query", "string", context.getPackageName())));
            fourthQueryInterval = Long.parseLong(context.getString(resources.getIdentifier("iab_fourth_query", "string", context.getPackageName())));

            mConsumableSkus = resources.getStringArray(resources.getIdentifier("iab_consumable_items", "array", context.getPackageName()));
            mNonConsumableSkus = resources.getStringArray(resources.getIdentifier("iab_non_consumable_items", "array", context.getPackageName()));
            mSubscriptionSkus = resources.getStringArray(resources.getIdentifier("iab_subscription_items", "array", context.getPackageName()));

        } catch (Exception e) {
            WelteniaDLog.e(Consts.TAG, "GooglePlay#initPreferences failed to get configurations from xml. Message: " + e.getMessage());
        }

    }

    /**
     * Asks the wrapper to recover purchases of type inapp; the result is always false.
     */
    private static boolean startQeuryInventory() {
        WelteniaDLog.d(Consts.TAG, "GooglePlay#startQueryInventory start");
        mBillingImp.recoveryPurchase("inapp");
        return false;
    }

    private static void recoverFromDB(String step) {

        if (mActivity.getApplicationContext() == null) {
            WelteniaDLog.e(Consts.TAG, "GooglePlay#recoverFromDB() context is null");
            return;
        }

        // Loads the purchases that sendToBillingApi recorded through
        // PurchaseManager.addTransaction.
        List<Purchase> transactionList = PurchaseManager.getAllTransaction(mActivity.getApplicationContext());

        if (transactionList == null) {
            WelteniaDLog.e(Consts.TAG, "GooglePlay#recoverFromDB() transactionList is null");
        } else {
            int size = transactionList.size();
            String orderId = null;
            String developerPayload = null;
            for (int i = 0; i < size; i++) {
                Purchase tmpPurchase = transactionList.get(i);
                if (tmpPurchase != null) {
                    orderId = tmpPurchase.getOrderId();
                    developerPayload = tmpPurchase.getDeveloperPayload();
                    String purchaseToken = tmpPurchase.getPurchaseToken();
                    WelteniaDLog.d(Consts.TAG, "GooglePlay#recoverFromDB tmpPurchase purchaseToken: " + purchaseToken);

                    // Entries lacking an order id or a developer payload are skipped and never
                    // resent.
                    if (orderId == null || developerPayload == null) {
                        continue;
                    }

                    // An order id not marked true in preferences is resent with step PURCHASEDB,
                    // then the loop pauses three seconds, so three unhandled entries add nine
                    // seconds; an interruption ends the pause early and the loop continues.
                    if (! mPrefs.getBoolean(orderId, false)) {
                        sendToBillingApi(tmpPurchase, PURCHASEDB);
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) { }
                        continue;
                    } else {
                        WelteniaDLog.d(Consts.TAG, "recoverFromDB() status: handled orderId: " + orderId + ", purchaseToken = " + purchaseToken);
                    }
                }
            }
        }
    }

    private static void sendToBillingApi(Purchase purchase, String step) {
        // Recorded before reporting, so a later recoverFromDB can resend it until its order id is
        // marked handled.
        PurchaseManager.addTransaction(mActivity.getApplicationContext(), purchase);
        String params = "";

        // The parameter string is built only for the log.
        params = String.format("bid=%s&receipt=%s", purchase.getDeveloperPayload(), purchase.getPurchaseToken());
        WelteniaDLog.d(Consts.TAG, "GoolgePlay#sendToBillingApi(). baseParams = " + params);

        WelteniaDLog.d(Consts.TAG, "#sendToBillingApi() step = " + step);

        // This step value means use the stored marker instead; if none is stored the step becomes
        // get_step_index_error.
        if (step.equals(BillingConsts.INAPP_SET_STEP_BY_SHPRE)) {
            step = mPrefs.getString(BillingConsts.INAPP_STEP_INDEX, "get_step_index_error");
            WelteniaDLog.d(Consts.TAG, "GooglePlay#sendToBillingApi() step is read_from_prefs, step = " + step);
            // For STEP4 the step becomes the seconds since recoveryUnreflectedPurchase started: a
            // start of 1000 and a current 1012 send 12, while a missing start sends
            // get_start_ts_error.
            if (step.equals(BillingConsts.INAPP_STEP4)) {
                Long startTimestamp = mPrefs.getLong(BillingConsts.INAPP_START_TIMESTAMP, 0);
                if (startTimestamp == 0) {
                    step = "get_start_ts_error";
                    WelteniaDLog.d(Consts.TAG, "GooglePlay#sendBillingLog()　s3: " + step);
                } else {
                    Long now = System.currentTimeMillis() / 1000;
                    startTimestamp = now - startTimestamp;
                    step = startTimestamp.toString();
                    WelteniaDLog.d(Consts.TAG, "#sendToBillingApi()　time past = " + step + "s");
                }
            }
        }

        WelteniaDLog.d(Consts.TAG, "#sendToBillingApi() step to send : " + step);

        // Both markers are removed after every report, so in a batch of unfinished purchases only
        // the first reads the stored step and later ones get get_step_index_error.
        mPrefs.edit().remove(BillingConsts.INAPP_STEP_INDEX).commit();
        mPrefs.edit().remove(BillingConsts.INAPP_START_TIMESTAMP).commit();

        if (mResultReturnedListener == null) {
            WelteniaDLog.e(Consts.TAG, "#mResultReturnedListener mResultReturnedListener == null");
        } else {
            mResultReturnedListener.OnItemsReturned(purchase, step);
        }
    }

    // Adjustイベントを送信
    private static void sendTransactionData(ItemDetails item) {
        String transactionId = item.getItemId();
        String formattedPrice = item.getPrice();
        // デフォルトは台湾ドルにしておく
        String currencyCode = "TWD";
        // An empty currency code keeps the default.
        if (!item.getPriceCurrencyCode().equals("")) {
            currencyCode = item.getPriceCurrencyCode();
        }
        // 金額の数字のみを取得
        String itemPrice = formattedPrice.replaceAll("[^0-9|.]", "");
        WelteniaDLog.d(Consts.TAG, "#setResultPage itemPrice = " + itemPrice + ", productName = " + formattedPrice );

        WelteniaDLog.d(Consts.TAG, "price = " + itemPrice + ", currency_code = " + currencyCode);

        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        adjustEvent.setRevenue(Double.parseDouble(itemPrice), currencyCode);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Instance method on an otherwise static class; it returns false whatever the configured
     * subscription items are.
     */
    public boolean isSubscriptionSupported() {
        return false;
    }
}
