/*
 * Runs EditVideoActivity's trim, add-music and GIF jobs on real media made with host ffmpeg. The
 * helper drag turns fractions of the timeline strip into finger events on its handles. The helper
 * run confirms the job's dialog and polls the FFmpeg singleton until no command runs. It then
 * reads the output path from the next screen's intent and checks that the editor is finishing.
 * Output lengths are probed with a 300 ms tolerance. Other tests cover refused ranges and failed
 * steps, a cancelled GIF, two trims in one second, and timers and dialogs left after the screens
 * close.
 */
package com.dallavan.screenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.AppTestBase;
import com.dallavan.screenrecorder.common.AppConstants;
import com.dallavan.screenrecorder.host.MediaFiles;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.videoview.VideoTimelineView;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.material.tabs.TabLayout;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Trim, add music and GIF from EditVideoActivity, their refusals and the cancel. */
public class EditVideoTest extends AppTestBase {

    @Test
    public void trimsAddsMusicAndMakesGif() throws Exception {
        // A 6 s video, with songs of 2 s and 4 s so the picker has two rows.
        File video = addVideo("v.mp4", 6);
        addSong("a_short.m4a", 2);
        addSong("b_long.m4a", 4);

        // Trim 0..3 s: a copy of the range, then its share screen
        EditVideoActivity activity = open(video);
        VideoTimelineView timeline = activity.findViewById(R.id.video_timeline);
        // getVideoLength is in milliseconds: 6000 / 1000 gives 6.
        assertEquals(6, timeline.getVideoLength() / 1000);
        // The right handle moves from the end to the middle, which selects 0..3 s of the 6 s clip.
        drag(timeline, 1f, .5f);
        activity.findViewById(R.id.trim_video).performClick();
        File cut = run(activity, ShareVideoAcitivity.class, "edit_video");
        assertEquals(storage(AppConstants.VIDEO_DIR_PATH), cut.getParentFile());
        // The copy lasts 3000 ms, give or take 300.
        assertEquals(3000, MediaFiles.probe(cut.getPath()).duration, 300);

        // Music: the two songs listed, the 2 s one chosen, put under the range 1..5 s
        activity = open(video);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Add music opens the song picker for a result; its intent is reused to build
        // SongEditActivity directly.
        activity.findViewById(R.id.add_music).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class, pick).setup().get();
        RecyclerView list = songs.findViewById(R.id.rvMusicList);
        // The list is filled after loading, so the adapter is awaited before counting the two
        // songs.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Laying out the list creates its row views, without which getChildAt(0) would return
        // null.
        list.layout(0, 0, 320, 400);
        assertEquals("a_short", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name_song)).getText().toString());
        list.getChildAt(0).performClick();
        songs.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        // The picker's result intent is handed back to the editor as the system would deliver it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(songs).getResultIntent());
        // The left handle goes to 1/6 (1 s) and the right to 5/6 (5 s): a 4 s range.
        drag(timeline = activity.findViewById(R.id.video_timeline), 0f, 1 / 6f);
        drag(timeline, 1f, 5 / 6f);
        activity.findViewById(R.id.meger).performClick();
        MediaFiles merged = MediaFiles.probe(run(activity, ShareVideoAcitivity.class, "edit_video").getPath());
        assertTrue(merged.hasVideo && merged.hasAudio);
        // The output lasts 2 s, the song's length, not the 4 s range.
        assertEquals(2000, merged.duration, 300);

        // GIF of 1..3 s under Screenshots, then its share screen
        activity = open(video);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // The handles at 1/6 and 1/2 select 1..3 s, so the GIF should last about 2000 ms.
        drag(timeline = activity.findViewById(R.id.video_timeline), 0f, 1 / 6f);
        drag(timeline, 1f, .5f);
        activity.findViewById(R.id.convert_gif).performClick();
        // The GIF's path reaches the share screen under "image_video", the extra
        // ShowImageTest.open also uses.
        File gif = run(activity, ShareImageActivity.class, "image_video");
        assertEquals(storage(AppConstants.SCREENSHOT_DIR_PATH), gif.getParentFile());
        assertTrue(gif.getName().endsWith(".gif"));
        assertEquals(2000, MediaFiles.probe(gif.getPath()).duration, 300);
    }

    @Test
    public void refusesRangesOutsideTheBounds() {
        // With the whole 22 s clip selected, the GIF is refused with a toast.
        EditVideoActivity activity = open(addVideo("long.mp4", 22));
        activity.findViewById(R.id.convert_gif).performClick();
        assertEquals(app.getString(R.string.video_duration_convert), toast());

        // Moving the right handle to 1% of the strip leaves about 0.22 s; that is refused with a
        // different toast and no dialog opens.
        drag(activity.findViewById(R.id.video_timeline), 1f, .01f);
        activity.findViewById(R.id.convert_gif).performClick();
        assertEquals(app.getString(R.string.video_duration_conver), toast());
        assertNull(ShadowDialog.getLatestDialog());

        // Trim still asks for confirmation, then reports the cut as failed and leaves no ffmpeg
        // command running.
        activity.findViewById(R.id.trim_video).performClick();
        confirmLatestDialog();
        assertEquals(app.getString(R.string.cut_fail), toast());
        assertFalse(FFmpeg.getInstance(app).isFFmpegCommandRunning());

        // No song has been chosen, so merging is refused at once.
        activity.findViewById(R.id.meger).performClick();
        assertEquals(app.getString(R.string.input_path), toast());
        // Exactly four toasts, one per refusal, so no step showed anything more.
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void cancelStopsFfmpegAndDeletesTheFile() throws Exception {
        EditVideoActivity activity = open(addVideo("v.mp4", 6));
        activity.findViewById(R.id.convert_gif).performClick();
        confirmLatestDialog();
        File[] gifs;
        // Polls real time, up to 30 s, until the GIF file appears, so the cancel lands while
        // ffmpeg is writing it.
        long end = System.currentTimeMillis() + 30000;
        while ((gifs = storage(AppConstants.SCREENSHOT_DIR_PATH).listFiles()).length == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(1, gifs.length);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(FFmpeg.getInstance(app).isFFmpegCommandRunning());
        assertFalse(gifs[0].exists());
        assertEquals(app.getString(R.string.cancel_convert), toast());
        // A cancelled job opens no share screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A line without time= keeps the seconds so far; a time is capped at the length
        assertEquals(4, ScreenUtil.getProgressTime("frame=  20 fps=0.0 q=-0.0 size=N/A", 6, 4));
        // 00:01:05.20 is 65 s, more than the 6 s length, so the result is capped at 6.
        assertEquals(6, ScreenUtil.getProgressTime("frame=99 size=1kB time=00:01:05.20 bitrate=1", 6, 4));
        // 00:00:02.50 gives 2: only whole seconds count.
        assertEquals(2, ScreenUtil.getProgressTime("frame=20 size=1kB time=00:00:02.50 bitrate=1", 6, 4));
    }

    @Test
    public void aFailedStepIsReportedAndGoesNoFurther() throws Exception {
        // The video outside its folder, and that folder gone: the trim and the cut can't write
        File video = new File(storage("/Movies"), "v.mp4");
        // The video is moved to Movies and the now empty video folder is deleted; both must
        // succeed for the failure to be set up.
        assertTrue(addVideo("v.mp4", 3).renameTo(video) && storage(AppConstants.VIDEO_DIR_PATH).delete());
        EditVideoActivity activity = open(video);
        activity.findViewById(R.id.trim_video).performClick();
        confirmLatestDialog();
        // The failure is reported when ffmpeg stops, so the test waits for that before reading the
        // toast.
        waitFor(() -> !FFmpeg.getInstance(app).isFFmpegCommandRunning());
        assertEquals(app.getString(R.string.trim_fail), toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.add_music).performClick();
        // The song result is delivered directly with the song's path under "song_uri", skipping
        // the picker screen.
        shadowOf(activity).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("song_uri", addSong("a.m4a", 2).getPath()));
        activity.findViewById(R.id.meger).performClick();
        confirmLatestDialog();
        waitFor(() -> !FFmpeg.getInstance(app).isFFmpegCommandRunning());
        assertEquals(app.getString(R.string.trim_fail), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // After a failed step the editor stays open and opens no further screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twoTrimsInOneSecondKeepBothVideos() throws Exception {
        File video = addVideo("v.mp4", 3);
        EditVideoActivity first = open(video);
        EditVideoActivity second = open(video);
        // Both trims start early in one second of the clock
        while (System.currentTimeMillis() % 1000 > 100) {
            Thread.sleep(5);
        }
        first.findViewById(R.id.trim_video).performClick();
        File one = run(first, ShareVideoAcitivity.class, "edit_video");
        second.findViewById(R.id.trim_video).performClick();
        // The second trim writes a different file, and the first one still exists afterwards.
        assertNotEquals(one, run(second, ShareVideoAcitivity.class, "edit_video"));
        assertTrue(one.exists());
    }

    @Test
    public void closedScreensLeaveNothingRunning() {
        // Playback's check of the right handle ends with the editor
        ActivityController<EditVideoActivity> editor = Robolectric.buildActivity(EditVideoActivity.class,
                new Intent(app, EditVideoActivity.class).putExtra("edit_video", addVideo("v.mp4", 6).getPath())).setup();
        VideoView video = editor.get().findViewById(R.id.video_view);
        // The shadow player has no real media, so its duration is set to give playback a 6 s
        // length.
        shadowOf(video).setDuration(6000);
        editor.get().findViewById(R.id.foreground_video).performClick();
        // One second of looper time lets the playback start and its periodic check run.
        advance(1000);
        assertTrue(video.isPlaying());
        editor.pause().stop().destroy();
        advance(5000);
        // After five more seconds with the editor destroyed, nothing is left queued on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // The song list closed while it loads takes its loading dialog with it
        ActivityController<SongEditActivity> songs = Robolectric.buildActivity(SongEditActivity.class).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        songs.destroy();
        assertFalse(loading.isShowing());
    }

    // A tone in the Music folder, in the media store as the phone's scanner adds a song
    private File addSong(String name, int seconds) {
        File file = new File(storage("/Music"), name);
        assertNotNull(MediaFiles.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=880", "-t",
                String.valueOf(seconds), file.getPath()));
        ContentValues values = new ContentValues();
        // The path and MIME type in the audio table are what the song list reads to show the file.
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private EditVideoActivity open(File video) {
        Intent intent = new Intent(app, EditVideoActivity.class).putExtra("edit_video", video.getPath());
        EditVideoActivity activity = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        // idle runs the tasks posted during setup, so the editor has loaded the video before any
        // click.
        idle();
        return activity;
    }

    // Drags a handle from one fraction of the strip to another, as a finger does
    private static void drag(VideoTimelineView timeline, float from, float to) {
        // Each handle is 12 dp wide, and the strip between them maps the fractions. With density 1
        // and a width of 344 px, the strip is 320 px and 0.5 lands at x = 12 + 160 = 172.
        float handle = 12 * timeline.getResources().getDisplayMetrics().density;
        float strip = timeline.getWidth() - 2 * handle;
        touch(timeline, MotionEvent.ACTION_DOWN, handle + from * strip);
        touch(timeline, MotionEvent.ACTION_MOVE, handle + to * strip);
        touch(timeline, MotionEvent.ACTION_UP, handle + to * strip);
    }

    private static void touch(VideoTimelineView timeline, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent returns true only if the view consumed the event, so a miss at x
        // fails the test here; y is 10 inside the strip.
        assertTrue(timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0)));
    }

    // Confirms the job, waits for ffmpeg and gives the file the next screen was opened on
    private File run(Activity activity, Class<?> next, String extra) throws InterruptedException {
        confirmLatestDialog();
        FFmpeg ffmpeg = FFmpeg.getInstance(app);
        // Ffmpeg reports through main-looper callbacks, so the looper is idled on every pass while
        // the command runs.
        while (ffmpeg.isFFmpegCommandRunning()) {
            idle();
            Thread.sleep(20);
        }
        // A last idle delivers the finishing callback, which starts the next screen.
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The screen started must be the expected one, and the editor closes behind it.
        assertEquals(next.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        File file = new File(started.getStringExtra(extra));
        assertTrue(file.exists());
        return file;
    }

    private static String toast() {
        // The app's toasts use a custom view, so the text is read from its text_message field.
        return textOf(ShadowToast.getLatestToast().getView(), R.id.text_message);
    }
}
