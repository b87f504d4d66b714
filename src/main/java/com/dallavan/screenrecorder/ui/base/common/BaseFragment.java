package com.dallavan.screenrecorder.ui.base.common;

import android.content.Context;

import com.dallavan.screenrecorder.ui.base.BaseFragment2;

/**
 * Base of the text editor's panels: BaseFragment2 with the host also kept under the name context,
 * which the panels hand to their layout managers and adapters.
 */
public class BaseFragment extends BaseFragment2 {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
