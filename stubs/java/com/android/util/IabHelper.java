/*
 * Stand-in for Google Play's in-app billing helper (IabHelper). The Play store's billing service is not
 * here: this answers unpaid. A product counts as paid only after a test's own call to setPaid, and stays
 * owned until it is consumed. Answers come on the main thread, as the helper's do.
 */
package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    // SKUs paid and not yet consumed
    private static final Set<String> sOwned = new HashSet<String>();

    /** For tests only: the store has taken payment for this SKU. */
    public static void setPaid(String sku) {
        sOwned.add(sku);
    }

    private final String mSignatureBase64;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed = false;
    private String mAsyncOperation = null;

    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The public key is stored but never used. The real helper verifies each purchase's signature
     * with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Setup always succeeds here. The real helper binds to the Play billing service and can report
     * failure.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(true));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        answer(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                for (String sku : sOwned) {
                    inventory.addPurchase(new Purchase(sku));
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(true), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchaseListener = listener;
        // The real helper gets a buy intent from the billing service and starts it with
        // startIntentSenderForResult. Here a plain intent carrying the sku is started instead.
        act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        // Cancelled or unpaid, the purchase fails.
        if (resultCode == Activity.RESULT_OK && sOwned.contains(mPurchasingSku)) {
            listener.onIabPurchaseFinished(new IabResult(true), new Purchase(mPurchasingSku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(false), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        answer(new Runnable() {
            public void run() {
                boolean owned = sOwned.remove(purchase.getSku());
                flagEndAsync();
                listener.onConsumeFinished(purchase, new IabResult(owned));
            }
        });
    }

    /**
     * Disposes at once and clears any running operation. The real helper waits for a running async
     * operation to finish before disposing.
     */
    public void disposeWhenFinished() {
        mDisposed = true;
        flagEndAsync();
    }

    // Answers later on the main thread, unless the helper is disposed by then.
    private void answer(final Runnable runnable) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed) {
                    runnable.run();
                }
            }
        });
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
    }
}
