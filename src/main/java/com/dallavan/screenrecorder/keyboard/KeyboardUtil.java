/*
 * Shows or hides the soft keyboard for one view through InputMethodManager and keeps a static flag
 * of the last request. It also removes a global layout listener using the method that the running
 * API level offers.
 */
package com.dallavan.screenrecorder.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    /**
     * Only the two methods below set this flag, and it tracks the last call rather than the
     * keyboard itself. A null view makes showSoftInput leave it false and makes hideSoftInput
     * leave it unchanged.
     */
    public static boolean softInputVisible;

    /**
     * 隐藏 软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        if (view.isFocused()) {
            view.clearFocus();
        }
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
        softInputVisible = false;
    }

    /**
     * 动态显示软键盘
     */
    public static void showSoftInput(Context context, View view) {
        softInputVisible = false;
        if (view == null) {
            return;
        }
        if (!view.isFocused()) {
            view.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        softInputVisible = true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        //noinspection deprecation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Below API 16 only the deprecated name exists; both remove the same listener.
            view.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
}
