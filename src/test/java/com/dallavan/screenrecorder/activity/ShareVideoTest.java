/*
 * Drives ShareVideoAcitivity through playing, sharing and deleting one recording in a single flow.
 * The file path arrives in the edit_video extra. The share step is checked down to the bytes a
 * receiving app would read. The delete step is checked on disk, in the media store and by the
 * activity finishing.
 */
package com.dallavan.screenrecorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dallavan.screenrecorder.AppTestBase;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** ShareVideoAcitivity with the extra edit_video. */
public class ShareVideoTest extends AppTestBase {

    @Test
    public void playsSharesAndDeletesAfterConfirm() throws Exception {
        File file = addVideo("Record_s.mp4", 2);
        Intent intent = new Intent(app, ShareVideoAcitivity.class).putExtra("edit_video", file.getPath());
        ShareVideoAcitivity activity = Robolectric.buildActivity(ShareVideoAcitivity.class, intent).setup().get();
        idle();
        // A tap on the player view is what starts playback here, so the player is read only after
        // the click.
        activity.findViewById(R.id.player).performClick();
        MediaPlayer player = ReflectionHelpers.getField(activity.findViewById(R.id.player), "player");
        assertTrue(player.isPlaying());

        activity.findViewById(R.id.share_priew).performClick();
        // The share button starts a chooser wrapping the real ACTION_SEND intent, so the send
        // intent is unwrapped from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Masking keeps only the read-grant bit, so other flags on the intent do not affect the
        // check. Without this grant, the receiving app could not open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI from the app's own provider authority, not a file path.
        assertEquals("content://com.screen.DrecorderU_pic.provider", uri.getScheme() + "://" + uri.getAuthority());
        // Reading back through the content resolver proves the provider serves exactly the
        // recorded file's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        activity.findViewById(R.id.delete_privew).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        // No store row is left for the deleted path, as counted by storeRows.
        assertEquals(0, storeRows(file.getPath()));
        assertTrue(activity.isFinishing());
    }
}
