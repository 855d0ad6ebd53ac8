package jp.co.obraria.android.lib.social.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Opens PurchaseDB for each call and closes it again. Called from a worker thread and from the
 * main thread, so the calls are serialized.
 */
public class PurchaseManager {

    /**
     * Every stored purchase; rows that cannot be rebuilt are null entries.
     */
    public static synchronized List<Purchase> getAllTransaction(Context context) {
        PurchaseDB db = new PurchaseDB(context);
        try {
            return db.getAllTransaction();
        } finally {
            db.close();
        }
    }

    /**
     * Stores the purchase, replacing the row with the same order id.
     */
    public static synchronized void addTransaction(Context context, Purchase purchase) {
        PurchaseDB db = new PurchaseDB(context);
        try {
            db.insert(purchase);
        } finally {
            db.close();
        }
    }
}
