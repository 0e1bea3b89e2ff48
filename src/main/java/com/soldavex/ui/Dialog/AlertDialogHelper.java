/*
 * Shows one modal alert at a time on an activity, in three forms: a plain alert, a
 * transaction-information notice, and a prompt that starts the web payment confirmation request.
 * Each show method builds a dialog from the same style and layout resources and shows it, but only
 * when the shared dialog field is empty. The field is cleared only by dismissAlert, which every OK
 * handler and the shared cancel listener call, so a new dialog can appear only after the current
 * one is dismissed or cancelled. The second button of the layout is labelled in every builder but
 * always hidden.
 */
package com.soldavex.ui.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.RequestManager;
import com.soldavex.util.SdkUtils;

@SuppressLint("NewApi")
public class AlertDialogHelper {


    /**
     * One slot is shared by every show method. While it is non-null, all show calls are ignored;
     * dismissAlert empties it, and so does cancelling a cancelable dialog.
     */
    private Dialog dialog;

    /**
     * Shared by all three builders, so cancelling a cancelable dialog (back press or outside
     * touch) also empties the slot; without it a cancelled dialog would leave the field set and
     * every later show call would be ignored.
     */
    private final DialogInterface.OnCancelListener clearOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
            dismissAlert();
        }
    };


    /**
     * Builds the plain alert but does not show it. A null or empty caption falls back to the
     * localised default title. When flag is true, OK first finishes the activity unless it is the
     * task root, and the dialog is dismissed in either case.
     */
    private Dialog buildDialog(final Activity activity, String caption, String contentText, boolean cancelable, final boolean flag) {
        Dialog dialog = new Dialog(activity, SdkUtils.getResId(activity, "style_UserAlertDialog"));
        dialog.setContentView(SdkUtils.getResId(activity, "layout_ingame_alertdialog_layout"));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(clearOnCancel);

        TextView txtTitle = (TextView) dialog.findViewById(SdkUtils.getResId(activity, "id_txt_title_alertDialog"));
        if (!TextUtils.isEmpty(caption))
            txtTitle.setText(caption);
            // default caption is "Notification"
        else
            txtTitle.setText(!SdkUtils.isVietnamese() ? "Notification" : "Thông Báo");
        TextView txtContent = (TextView) dialog.findViewById(SdkUtils.getResId(activity, "id_txt_alertDialog"));
        txtContent.setText(contentText);
        Button btnOK = (Button) dialog.findViewById(SdkUtils.getResId(activity, "id_btn_alertDialog1"));
        btnOK.setText(!SdkUtils.isVietnamese() ? "OK" : "Chấp nhận");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    // A root activity is left open, so this button never finishes the task's root
                    // activity.
                    if(!activity.isTaskRoot()) {
                        activity.finish();
                    }
                }
                dismissAlert();
            }
        });
        Button btnCancel = (Button) dialog.findViewById(SdkUtils.getResId(activity, "id_btn_alertDialog2"));
        btnCancel.setText(!SdkUtils.isVietnamese() ? "NO" : "Hủy");
        // Only OK is offered, so the dialog closes through OK or, when cancelable, through
        // cancelling.
        btnCancel.setVisibility(View.GONE);
        return dialog;
    }

    /**
     * The caption is passed empty so buildDialog uses the default title; the call does nothing
     * while any dialog from this helper is still held.
     */
    public void showAlert(Activity activity, String contentText, boolean cancelable, final boolean flag) {
        if (dialog == null) {
            dialog = buildDialog(activity, "", contentText, cancelable, flag);
            dialog.show();
        }
    }

    /**
     * Safe to call twice: the second call finds the field null and does nothing.
     */
    public void dismissAlert() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Uses the same single-slot guard as showAlert, with the localised transaction-information
     * title as caption.
     */
    public void showTransactionInfo(Activity activity, String contentText, boolean cancelable) {
        if (dialog == null) {
            dialog = buildSimpleDialog(activity, (!SdkUtils.isVietnamese() ? "Transaction information" : "Thông tin giao dịch "), contentText, cancelable);
            dialog.show();
        }
    }

    /**
     * Uses the same guard; orderId is captured by the OK handler and sent only when the user
     * confirms.
     */
    public void showSubmitPrompt(Activity activity, String orderId, boolean cancelable) {
        if (dialog == null) {
            dialog = buildSubmitDialog(activity, orderId, cancelable);
            dialog.show();
        }
    }

    // This dialog for showing the transaction information. Button OK dismiss the dialog.
    private Dialog buildSimpleDialog(final Activity activity, String caption, String contentText, boolean cancelable) {
        Dialog dialog = new Dialog(activity, SdkUtils.getResId(activity, "style_UserAlertDialog"));
        dialog.setContentView(SdkUtils.getResId(activity, "layout_ingame_alertdialog_layout"));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(clearOnCancel);

        TextView txtTitle = (TextView) dialog.findViewById(SdkUtils.getResId(activity, "id_txt_title_alertDialog"));
        if (!TextUtils.isEmpty(caption))
            txtTitle.setText(caption);
            // default caption is "Notification"
        else
            txtTitle.setText(!SdkUtils.isVietnamese() ? "Notification" : "Thông Báo");

        TextView txtContent = (TextView) dialog.findViewById(SdkUtils.getResId(activity, "id_txt_alertDialog"));
        txtContent.setText(contentText);
        Button btnOK = (Button) dialog.findViewById(SdkUtils.getResId(activity, "id_btn_alertDialog1"));
        btnOK.setText(!SdkUtils.isVietnamese() ? "OK" : "Chấp nhận");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike buildDialog, OK here always finishes a non-root activity, with no flag,
                // and the slot is cleared before the finish.
                dismissAlert();
                if(!activity.isTaskRoot()) {
                    activity.finish();
                }
            }
        });

        Button btnCancel = (Button) dialog.findViewById(SdkUtils.getResId(activity, "id_btn_alertDialog2"));
        btnCancel.setText(!SdkUtils.isVietnamese() ? "NO" : "Hủy");
        btnCancel.setVisibility(View.GONE);
        return dialog;
    }

    // This dialog for showing the web payment prompt, user need to submit to complete transaction on web before go back game
    public Dialog buildSubmitDialog(final Activity activity, final String orderId, boolean cancelable) {

        // The prompt text is fixed; callers supply only the order id and whether the dialog can be
        // cancelled.
        String contentText = !SdkUtils.isVietnamese() ? "Click submit after finished payment on website" : "Nhấn xác nhận sau khi đã hoàn tất thanh toán trên website";

        final Dialog dialog = new Dialog(activity, SdkUtils.getResId(activity, "style_UserAlertDialog"));
        dialog.setContentView(SdkUtils.getResId(activity, "layout_ingame_alertdialog_layout"));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(clearOnCancel);

        TextView txtTitle = (TextView) dialog.findViewById(SdkUtils.getResId(activity, "id_txt_title_alertDialog"));
        // default caption is "Notification"
        txtTitle.setText(!SdkUtils.isVietnamese() ? "Notification" : "Thông Báo");
        TextView txtContent = (TextView) dialog.findViewById(SdkUtils.getResId(activity, "id_txt_alertDialog"));
        txtContent.setText(contentText);
        Button btnOK = (Button) dialog.findViewById(SdkUtils.getResId(activity, "id_btn_alertDialog1"));
        btnOK.setText(!SdkUtils.isVietnamese() ? "OK" : "Chấp nhận");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first frees the slot, so a show call made while the confirmation
                // request runs is not ignored.
                dismissAlert();
                // Start the submit payment request
                LevelUpReporter levelUpReporter = new LevelUpReporter();
                // Loading is shown on the activity held by SoldaVex, which need not be the
                // activity passed in.
                SdkUtils.showLoading(SoldaVex.getInstance().getActivity());
                // Each click makes a fresh LevelUpReporter, whose response and error listeners
                // receive the confirmation result for this order id.
                RequestManager.getInstance().confirmWebPayment(orderId, levelUpReporter.getResponseListener(), levelUpReporter.getErrorListener());
            }
        });
        Button btnCancel = (Button) dialog.findViewById(SdkUtils.getResId(activity, "id_btn_alertDialog2"));
        btnCancel.setText(!SdkUtils.isVietnamese() ? "NO" : "Hủy");
        btnCancel.setVisibility(View.GONE);
        return dialog;
    }
}
