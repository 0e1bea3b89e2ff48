package com.soldavex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.volley.Response;
import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.manager.RequestManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.BankRepository;
import com.soldavex.ui.Fragments.PaymentMethodFragment;
import com.soldavex.util.SdkUtils;

import org.json.JSONObject;

/**
 * The payment screen a game opens with an Intent. It loads the payment settings, then lists the
 * enabled payment methods. The Google Play billing helper and its listeners are static, since the
 * payment fragments reach them through this class.
 */
public class PaymentActivity extends BaseActivity {
    private static final String TAG = PaymentActivity.class.getSimpleName();

    /** The game's Google Play licence key; the billing stand-in needs none. */
    private static final String PUBLIC_KEY = "";

    public static IabHelper iabHelper;

    /** The payment screen in front, for startSignIn and the billing listeners. */
    private static PaymentActivity instance;

    public static IabHelper getIabHelper() {
        return iabHelper;
    }

    /** Only logs: the product list comes from the payment settings, not from the inventory. */
    public static IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(TAG, "Query inventory finished: " + result.getMessage());
        }
    };

    /** Shows how the purchase went. */
    public static IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            SdkUtils.hideLoading();
            Activity activity = instance;
            String message;
            if (result.isSuccess() && purchase != null) {
                message = SdkUtils.isVietnamese() ? "Bạn đã mua " + purchase.getSku() + "."
                        : "Purchase made of " + purchase.getSku() + ".";
            } else {
                message = SdkUtils.isVietnamese() ? "Thanh toán không thành công. (" + result.getMessage() + ")"
                        : result.getMessage();
            }
            SdkUtils.getAlerts(activity).showTransactionInfo(activity, message, false);
        }
    };

    /** Fills BankRepository from the "settings" answer, then shows the payment methods. */
    private final Response.Listener<JSONObject> settingsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject answer) {
            SdkUtils.hideLoading();
            BankRepository.getInstance().load(answer);
            showPaymentMethods();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SoldaVex.getInstance().setContext(this);
        instance = this;

        setContentView(SdkUtils.getResourceId(this, "layout_ingame_container_main_fragment"));
        findViewById(SdkUtils.getResourceId(this, "id_common_footer")).setVisibility(View.GONE);

        iabHelper = new IabHelper(this, PUBLIC_KEY);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "In-app billing setup finished: " + result.getMessage());
            }
        });

        SdkUtils.showLoading(this);
        RequestManager.getInstance().loadPaymentSettings(settingsListener, new LevelUpReporter().getErrorListener());
    }

    /** Puts PaymentMethodFragment in the container, unless a fragment is there already. */
    private void showPaymentMethods() {
        int containerId = SdkUtils.getResourceId(this, "id_fragment_container");
        Fragment current = getFragmentManager().findFragmentById(containerId);
        if (current == null) {
            getFragmentManager().beginTransaction()
                    .add(containerId, new PaymentMethodFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A purchase flow's result belongs to the billing helper, as Google's helper requires.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        iabHelper.dispose();
        super.onDestroy();
    }

    /** Opens the system's screen for adding a Google account. */
    public static void startSignIn() {
        instance.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT)
                .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"}));
    }
}
