package com.dallavan.screenrecorder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;

/**
 * Registered by RecordService for SCREEN_OFF: stops a running recording when the screen goes off,
 * if the screen-stop setting is on (off by default).
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RecordService.recording && ScreenRecordPrefs.getScreenStop(context)) {
            // The same action as the notification's stop button.
            context.startService(new Intent(context, RecordService.class)
                    .setAction("com.dallavan.customnotification.action.stoprecord"));
        }
    }
}
