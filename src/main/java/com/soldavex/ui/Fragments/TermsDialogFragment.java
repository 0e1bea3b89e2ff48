/*
 * Builds an alert dialog with its title and button in English or Vietnamese and the terms text as
 * its message. The button has no listener, so pressing it just closes the dialog.
 */
package com.soldavex.ui.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.soldavex.util.SdkUtils;

/**
 * The terms of use, from the string resource ingame_terms.
 */
public class TermsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(!SdkUtils.isVietnamese() ? "Terms of use" : "Điều khoản sử dụng")
                .setMessage(SdkUtils.getResourceId(getActivity(), "string_ingame_terms"))
                .setPositiveButton(!SdkUtils.isVietnamese() ? "OK" : "Chấp nhận", null)
                .create();
    }
}
