/*
 * Keeps in-app purchases from the billing library in one local SQLite table and turns its rows
 * back into Purchase objects. The constructor opens a writable database through the nested
 * SQLiteOpenHelper, which creates the table the first time the file is opened. insert writes one
 * row per order ID. The queryTransactions overloads return cursors over all rows, one product's
 * rows, or one product's rows in one state. Every cursor uses the column order in
 * TABLE_TRANSACTIONS_COLUMNS, which createTransaction reads by position to rebuild each Purchase.
 */
package jp.co.obraria.android.lib.social.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;
import com.weltenia.commons.log.WelteniaDLog;

import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.android.lib.social.Consts;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDB {

    static final String DATABASE_NAME = "93wss7IWJvTZgQ.db";
    static final int DATABASE_VERSION = 1;
    static final String TABLE_TRANSACTIONS = "Pwcea4fYkYlGe9i3";

    public static final String COLUMN__ID = "ai1FREtPwXlGAB";
    public static final String COLUMN_PRODUCT_ID = "mmE0nOF83tH2w3oG";
    public static final String COLUMN_PURCHASE_STATE = "mIqQuyMhU721qijTitve";
    public static final String COLUMN_PURCHASE_TIME = "OBZdRn17TE3If2OMYz";
    public static final String COLUMN_DEVELOPER_PAYLOAD = "bxh8RxP4bZlRCgZeTbIhFU";
    public static final String COLUMN_PURCHASE_TOKEN = "waYESDFnnNJ7D7800AYalXDI";
    public static final String COLUMN_PURCHASE_SIGNATURE = "rdV9XA42i2WYiTq";

    /**
     * The order here is a contract: createTransaction reads positions 0 to 6, so reordering this
     * array would put values under the wrong JSON keys.
     */
    private static final String[] TABLE_TRANSACTIONS_COLUMNS = {
            COLUMN__ID,
            COLUMN_PRODUCT_ID,
            COLUMN_PURCHASE_STATE,
            COLUMN_PURCHASE_TIME,
            COLUMN_DEVELOPER_PAYLOAD,
            COLUMN_PURCHASE_TOKEN,
            COLUMN_PURCHASE_SIGNATURE
    };
    /**
     * Static, so every instance shares the context passed to the most recent constructor call.
     */
    static Context mContext;
    SQLiteDatabase mDb;
    private DatabaseHelper mDatabaseHelper;

    public PurchaseDB(Context context) {
        mContext = context;
        mDatabaseHelper = new DatabaseHelper(mContext);
        // Opening the database here runs onCreate on first use, so the table exists before any
        // insert or query, and the disk work happens on the caller's thread.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
    }

    public void insert(Purchase purchase) {
        int purchaseState;
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            // optInt yields 0 when "purchaseState" is absent, and a parse failure below also falls
            // back to 0, so both cases store the same state.
            purchaseState = json.optInt("purchaseState");
        } catch (JSONException e) {
            WelteniaDLog.e(Consts.TAG, "JsonException is occurred:" + e);
            purchaseState = 0;
        }

        final ContentValues values = new ContentValues();
        // The order ID is the primary key, so replace on the last line deletes any row with the
        // same order and writes this one in its place, rather than adding a duplicate.
        values.put(COLUMN__ID, purchase.getOrderId());
        // Only the first SKU is stored; for a purchase with several SKUs, the rest are not kept.
        values.put(COLUMN_PRODUCT_ID, purchase.getSkus().get(0));
        values.put(COLUMN_PURCHASE_STATE, purchaseState);
        values.put(COLUMN_PURCHASE_TIME, purchase.getPurchaseTime());
        values.put(COLUMN_DEVELOPER_PAYLOAD, purchase.getDeveloperPayload());
        values.put(COLUMN_PURCHASE_TOKEN, purchase.getPurchaseToken());
        values.put(COLUMN_PURCHASE_SIGNATURE, purchase.getSignature());
        mDb.replace(TABLE_TRANSACTIONS, null, values);
    }

    public Cursor queryTransactions() {
        return mDb.query(
                TABLE_TRANSACTIONS,
                TABLE_TRANSACTIONS_COLUMNS,
                null,
                null,
                null,
                null,
                null);
    }

    public Cursor queryTransactions(String inProductID) {
        return mDb.query(TABLE_TRANSACTIONS,
                TABLE_TRANSACTIONS_COLUMNS,
                COLUMN_PRODUCT_ID + " = ?",
                new String[]{inProductID},
                null, null, null);
    }

    public Cursor queryTransactions(String inProductID,
                                    PurchaseState inPurchaseState) {

        // The state is matched against the enum's ordinal as text, for example "2" for the third
        // constant, so a row matches only when the stored purchaseState number equals that
        // ordinal.
        return mDb.query(TABLE_TRANSACTIONS,
                TABLE_TRANSACTIONS_COLUMNS,
                COLUMN_PRODUCT_ID + " = ? AND " + COLUMN_PURCHASE_STATE + " = ?",
                new String[]{inProductID, String.valueOf(inPurchaseState.ordinal())},
                null, null, null);
    }

    /**
     * Walks the full-table cursor and closes it. With no rows, moveToFirst is false and the list
     * is empty. An entry is null where createTransaction hit a JSON error.
     */
    public List<Purchase> getAllTransaction() {
        List<Purchase> transactions = new ArrayList<Purchase>();
        Cursor cursor = queryTransactions();
        if (cursor.moveToFirst()) {
            do {
                transactions.add(createTransaction(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return transactions;
    }

    protected static final Purchase createTransaction(Cursor c) {
        // Rebuilds the purchase JSON from the row; columns follow TABLE_TRANSACTIONS_COLUMNS.
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", c.getString(0));
            json.put("productId", c.getString(1));
            json.put("purchaseState", c.getInt(2));
            json.put("purchaseTime", c.getLong(3));
            json.put("developerPayload", c.getString(4));
            json.put("purchaseToken", c.getString(5));
            // The signature is not part of the JSON; it goes to the Purchase constructor as a
            // separate argument, matching how insert stored it in its own column.
            return new Purchase(json.toString(), c.getString(6));
        } catch (JSONException e) {
            WelteniaDLog.e(Consts.TAG, "JsonException is occurred:" + e);
            return null;
        }
    }

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        /**
         * SQLiteOpenHelper calls this only when the database file does not exist yet.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createTransactionsTable(db);
        }

        private void createTransactionsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_TRANSACTIONS + "("
                    + COLUMN__ID + " TEXT PRIMARY KEY, "
                    + COLUMN_PRODUCT_ID + " INTEGER, "
                    + COLUMN_PURCHASE_STATE + " TEXT, "
                    + COLUMN_PURCHASE_TIME + " INTERGER, "
                    + COLUMN_DEVELOPER_PAYLOAD + " TEXT, "
                    + COLUMN_PURCHASE_TOKEN + " TEXT, "
                    + COLUMN_PURCHASE_SIGNATURE + " TEXT)");
        }

        /**
         * Empty, so raising DATABASE_VERSION would leave the existing table and its rows
         * unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
        }
    }

}
