/*
 * Shows at most one transaction-related alert at a time, tracking it in the alertDialog field.
 * Both show methods do nothing while a dialog is tracked. dismissDialog clears the field, and it
 * runs from every positive button and from cancelling, so the next show call can open a new
 * dialog. Button and message text is picked in English or Vietnamese through SdkUtils.isEnglish().
 */
package com.soldavex.ui.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.RequestManager;
import com.soldavex.manager.SoldaVex;

public class IGAlertDialog extends AlertDialog {

    /**
     * Holds the dialog that is actually on screen; this AlertDialog subclass itself serves only as
     * its holder.
     */
    private AlertDialog alertDialog;

    /**
     * Cancelling by back press or by an outside touch routes through dismissDialog, so the tracked
     * dialog is cleared as well.
     */
    private final DialogInterface.OnCancelListener clearOnCancel = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            dismissDialog();
        }
    };

    public IGAlertDialog(Context context) {
        super(context);
    }

    public void dismissDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public void showTransactionDialog(final Activity activity, String message, boolean dismissbyBack) {
        if (alertDialog == null) {
            String title = SdkUtils.isEnglish() ? "Transaction information" : "Thông tin giao dịch ";
            alertDialog = buildInfoDialog(activity, title, message, dismissbyBack).show();
        }
    }

    public void showSubmitDialog(final Activity activity, final String transactionID, boolean dismissbyBack) {
        if (alertDialog == null) {
            alertDialog = buildSubmitDialog(activity, transactionID, dismissbyBack).show();
        }
    }

    /**
     * The dismissbyBack flag decides whether the dialog can be cancelled at all; when it is false,
     * only the positive button closes it.
     */
    private AlertDialog.Builder buildInfoDialog(final Activity _activity, String _title, String _message, final boolean dismissbyBack) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                _activity, SdkUtils.getResId(_activity, "style_UserDialog"));
        String textalert = "Chấp nhận";
        if(SdkUtils.isEnglish()) textalert = "OK";
        dialog.setPositiveButton(textalert,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog();
                        // Only a non-root activity is finished, which keeps the app's task from
                        // being closed by this button.
                        if (!_activity.isTaskRoot()) {
                            _activity.finish();
                        }

                    }
                });
        dialog.setTitle(_title);
        dialog.setMessage(_message);
        dialog.setCancelable(dismissbyBack);
        dialog.setOnCancelListener(clearOnCancel);

        return dialog;
    }

    /**
     * This method is public, so a caller can get the builder without the tracking that
     * showSubmitDialog adds.
     */
    public AlertDialog.Builder buildSubmitDialog(final Activity _activity, final String transactionID, boolean dismissbyBack) {

        String message = "Nhấn xác nhận sau khi đã hoàn tất thanh toán trên website";
        if(SdkUtils.isEnglish())
            message = "Click submit after finished payment on website";

        AlertDialog.Builder dialog = new AlertDialog.Builder(
                _activity, SdkUtils.getResId(_activity, "style_UserDialog"));

        String textalert = "Chấp nhận";
        if(SdkUtils.isEnglish()) textalert = "OK";

        dialog.setPositiveButton(textalert,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog();
                        LevelUpReporter requestListener = new LevelUpReporter();
                        // The pending order id is saved before the confirmation request is sent,
                        // so it is stored even if the request fails.
                        SdkUtils.saveTransactionId(SoldaVex.getInstance().getPendingOrderId());
                        // The server response is handled by a fresh LevelUpReporter's listeners,
                        // not by this dialog.
                        RequestManager.getInstance().confirmWebPayment(transactionID, requestListener.getResponseListener(), requestListener.getErrorListener());
                    }
                });
        dialog.setMessage(message);
        dialog.setCancelable(dismissbyBack);
        dialog.setOnCancelListener(clearOnCancel);

        return dialog;
    }
}
