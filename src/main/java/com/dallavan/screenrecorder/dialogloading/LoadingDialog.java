/*
 * Shows an indeterminate loading dialog with a transparent window and a custom layout whose text
 * view shows an optional message. The two static factories build it without or with a message, and
 * both make it non-cancelable.
 */
package com.dallavan.screenrecorder.dialogloading;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.screenrecorder.custom.indicators.AVLoadingIndicatorView;
import com.screen.DrecorderU_pic.R;

public class LoadingDialog extends ProgressDialog {
    /**
     * Only the two-argument constructor sets this. The other constructors leave it null, and
     * setText(null) then shows an empty label.
     */
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets only the custom layout's own drawing show, not
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_progress_loading);
        ((TextView) findViewById(R.id.text_message)).setText(message);
        AVLoadingIndicatorView avLoadingIndicatorView = findViewById(R.id.avloading_indicators);
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Built with the message-less constructor, so the label stays empty. Because it cannot be
     * cancelled, the caller must dismiss it.
     */
    public static ProgressDialog create(Context context) {
        final ProgressDialog dialog = new LoadingDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * setCancelable(false) blocks back-button dismissal, so the caller is responsible for closing
     * it when the work ends.
     */
    public static ProgressDialog createWithMessage(Context context, String message) {
        final ProgressDialog dialog = new LoadingDialog(context, message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
