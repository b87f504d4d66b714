/*
 * Shows short messages as toasts built from a custom layout, whose text view gets the message and
 * a background drawable, and offers a short vibration helper. Every typed helper funnels into
 * showToast with Toast.LENGTH_SHORT and one of the three background constants. The resource
 * variants first resolve the string id through showToastResource. The show and showToast overloads
 * that take only an int both use the success background.
 */
package com.dallavan.screenrecorder.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.screen.DrecorderU_pic.R;

public class ToastUtils {
    public static final int SUCCESS_BACKGROUND = R.drawable.bg_toast_success;
    public static final int WARNING_BACKGROUND = R.drawable.bg_toast_warning;
    public static final int DANGER_BACKGROUND = R.drawable.bg_toast_danger;



    /**
     * Inflates toast_view with no parent and attaches it through setView, so the toast shows this
     * layout instead of the default one. The layout must contain text_message, or findViewById
     * returns null and setText throws.
     */
    public static void showToast(Context context, String message, int duration, @DrawableRes int background) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        final TextView textView = view.findViewById(R.id.text_message);
        textView.setText(message);
        textView.setBackgroundResource(background);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    public static void showToastResource(Context context, int message, int duration, @DrawableRes int background) {
        showToast(context, context.getString(message), duration, background);
    }

    public static void showSuccessToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT, SUCCESS_BACKGROUND);
    }

    public static void showSuccessToastResource(Context context, int message) {
        showToastResource(context, message, Toast.LENGTH_SHORT, SUCCESS_BACKGROUND);
    }

    public static void showWarningToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT, WARNING_BACKGROUND);
    }

    public static void showWarningToastResource(Context context, int message) {
        showToastResource(context, message, Toast.LENGTH_SHORT, WARNING_BACKGROUND);
    }

    public static void showDangerToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT, DANGER_BACKGROUND);
    }

    public static void showDangerToastResource(Context context, int message) {
        showToastResource(context, message, Toast.LENGTH_SHORT, DANGER_BACKGROUND);
    }

    public static void show(Context context, int message) {
        showSuccessToastResource(context, message);
    }

    public static void showToast(Context context, int message) {
        showSuccessToastResource(context, message);
    }

    /**
     * Vibrates for 200 milliseconds. The cast assumes the context returns a Vibrator for
     * VIBRATOR_SERVICE.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
    }
}
