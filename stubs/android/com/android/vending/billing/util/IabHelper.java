// A stand-in for Google Play's in-app billing helper (IabHelper of the billing sample): the Google Play
// billing service can't be had here, so this one answers unpaid. Only the members the SDK calls.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Sets up at once and answers queries with an empty inventory. A purchase flow reports "The payment
 * was not made." (user cancelled), posted to the main thread, unless a test has called
 * setNextPurchasePaid(true) before it.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean nextPurchasePaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;
    private boolean purchasePending;
    private int requestCode;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow succeeds (true) or fails as usual (false). Used once. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
                }
            }
        });
    }

    /** Remembers the flow, then reports its result on the main thread, after the caller returns. */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String payload) {
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        this.requestCode = requestCode;
        purchasePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed || listener == null) return;
                if (paid) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "The payment was not made."), null);
                }
            }
        });
    }

    /** True (and the flow is over) when requestCode is the pending purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchasePending || requestCode != this.requestCode) return false;
        purchasePending = false;
        return true;
    }

    public void dispose() {
        disposed = true;
        purchasePending = false;
    }
}
