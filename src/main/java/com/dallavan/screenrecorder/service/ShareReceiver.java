package com.dallavan.screenrecorder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dallavan.screenrecorder.recording.ScreenRecorder;
import com.screen.DrecorderU_pic.R;

import java.io.File;

/**
 * The "Share" action of the notification posted after a recording: opens a chooser for the video
 * at the "video_uri" path and takes the notification away.
 */
public class ShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("video_uri");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("video/mp4")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A receiver has no task of its own, so the chooser needs NEW_TASK.
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_intent_notification_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        ScreenRecorder.cancelNotification(context, 5002);
    }
}
