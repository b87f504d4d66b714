/*
 * A ProgressDialog whose default content is replaced by a custom layout on a transparent window,
 * with an optional message in its text view. Both factory methods return dialogs that are
 * indeterminate and not cancelable, so the back key does not dismiss them; the caller must dismiss
 * them itself.
 */
package com.dallavan.screenrecorder.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.screenrecorder.custom.indicators.AVLoadingIndicatorView;
import com.screen.DrecorderU_pic.R;

public class LoadingDialog extends ProgressDialog {
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window, so only the custom layout is visible.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(colorDrawable);

        // Runs after super.onCreate, so the custom layout replaces the stock progress content.
        setContentView(R.layout.custom_progress_dialog);

        //hien thi message

        TextView msg=findViewById(R.id.text_message);
        // Only the constructor that takes a message sets it; the other constructors leave it null.
        msg.setText(message);

        AVLoadingIndicatorView avLoadingIndicatorView=findViewById(R.id.avloading_indicators);

    }

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }


    public static ProgressDialog create(Context context) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }

    public static ProgressDialog createWithMessage(Context context, String message) {
        LoadingDialog loadingDialog = new LoadingDialog(context,message);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }
}
