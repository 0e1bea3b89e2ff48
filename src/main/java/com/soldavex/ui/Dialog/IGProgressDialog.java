/*
 * Shows a non-cancelable, localised "please wait" progress dialog. The instance keeps a second
 * dialog of the same type in progressDialog: showProgress creates and shows it only when that
 * field is empty, and dismissProgress dismisses it if it is showing and clears the field in every
 * case, even when dismiss throws, so the next showProgress builds a new one.
 */
package com.soldavex.ui.Dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.soldavex.util.SdkUtils;

public class IGProgressDialog extends ProgressDialog {
    private IGProgressDialog progressDialog;

    public IGProgressDialog(final Context context) {
        super(context, SdkUtils.getResId(context, "style_ProgressDialog"));
    }

    public void showProgress(final Context context) {
        if (progressDialog == null) {
            progressDialog = new IGProgressDialog(context);
            progressDialog.setMessage(!SdkUtils.isVietnamese() ? "Please wait..." : "Vui lòng chờ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Dismiss progress dialog
     */
    public void dismissProgress() {
        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            return;
        } finally {
            progressDialog = null;
        }
    }
}
