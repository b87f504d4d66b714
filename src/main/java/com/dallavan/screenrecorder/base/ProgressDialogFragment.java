/*
 * Shows a modal loading dialog with a fixed message and a loading indicator, which the user cannot
 * dismiss. onCreateDialog removes the title and the window background and blocks cancel, outside
 * touches and the back and search keys. The dialog therefore stays up until the code that showed
 * it dismisses it.
 */
package com.dallavan.screenrecorder.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dallavan.screenrecorder.custom.indicators.AVLoadingIndicatorView;
import com.screen.DrecorderU_pic.R;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = "e";

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Sets an empty argument bundle; no options are passed.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container, so the layout parameters on the layout root in XML are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_progress_dialog, null, false);

        TextView tvTitle = view.findViewById(R.id.crop_tv);
        tvTitle.setText(R.string.please);

        AVLoadingIndicatorView loadingView = view.findViewById(R.id.crop_loading);
        return view;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is added to the window, which is why
        // this runs here while the dialog is new.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the inflated layout itself is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Swallow the back and search keys
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true marks the key as handled. Every other key returns false and keeps
                // its normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        return dialog;
    }
}
