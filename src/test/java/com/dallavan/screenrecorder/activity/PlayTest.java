/*
 * Checks that PlayActivity, given a file path in the edit_video extra, plays that file, and that a
 * wrong path or no extra ends the screen. Each test builds the activity with Robolectric from an
 * explicit Intent.
 */
package com.dallavan.screenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;

import com.dallavan.screenrecorder.AppTestBase;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** PlayActivity with the extra edit_video. */
public class PlayTest extends AppTestBase {

    @Test
    public void playsTheRecording() {
        File file = addVideo("Record_p.mp4", 2);
        Intent intent = new Intent(app, PlayActivity.class).putExtra("edit_video", file.getPath());
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        idle();
        // The player view keeps its MediaPlayer in a field named player, reached here by
        // reflection, so renaming that field breaks the test.
        MediaPlayer player = ReflectionHelpers.getField(activity.findViewById(R.id.player), "player");
        assertTrue(player.isPlaying());
        // The millisecond duration is rounded to whole seconds, so a length slightly off 2 s still
        // passes: 2040 ms gives 2.04, which rounds to 2.
        assertEquals(2, Math.round(player.getDuration() / 1000f));
    }

    @Test
    public void missingFileOrExtraToastsAndCloses() {
        Intent[] intents = {
                new Intent(app, PlayActivity.class).putExtra("edit_video", "/sdcard/bsRecorder/ScreenRecorder/gone.mp4"),
                new Intent(app, PlayActivity.class)};
        for (Intent intent : intents) {
            // Only create() runs, and the toast and finish are checked right after it, so both
            // must happen during onCreate.
            PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).create().get();
            assertEquals("Video not found", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }
}
