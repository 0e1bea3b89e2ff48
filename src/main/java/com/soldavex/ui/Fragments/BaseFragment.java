package com.soldavex.ui.Fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK's forms, shown as a dialog or inside a container. Once the view exists,
 * loadData runs, then initViews, both before onStart.
 */
public abstract class BaseFragment extends DialogFragment {
    protected View rootView;
    protected Context context;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        loadData();
        initViews();
    }

    protected void loadData() {
    }

    protected abstract void initViews();
}
