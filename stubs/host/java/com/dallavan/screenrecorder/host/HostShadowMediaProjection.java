/*
 * Stand-in for the phone's screen projection behind MediaProjection, which Robolectric lacks.
 * Registered in robolectric.properties, under Robolectric only.
 */
package com.dallavan.screenrecorder.host;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Callbacks register and unregister; createVirtualDisplay is refused without a callback (as
 * Android 14 does), makes the display through the DisplayManager and then posts one frame of
 * the screen (the resumed activity's window scaled to fit, on black) to the surface; stop
 * reaches each callback's onStop on its handler. The last frame posted to a surface stays
 * readable through lastFrame, for the media recorder stand-in.
 */
@Implements(MediaProjection.class)
public class HostShadowMediaProjection {

    private static final Map<Surface, Bitmap> frames = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<MediaProjection.Callback, Handler> callbacks = new LinkedHashMap<>();
    private Context context;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl) {
        this.context = context;
    }

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        this.context = context;
    }

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        callbacks.put(callback, handler != null ? handler : new Handler(context.getMainLooper()));
    }

    @Implementation
    protected void unregisterCallback(MediaProjection.Callback callback) {
        callbacks.remove(callback);
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback,
                                                  Handler handler) {
        if (callbacks.isEmpty()) {
            throw new IllegalStateException("Must register a callback before starting capture, to"
                    + " manage resources in response to MediaProjection states.");
        }
        VirtualDisplay display = context.getSystemService(DisplayManager.class)
                .createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        if (surface != null) {
            new Handler(Looper.getMainLooper()).post(() -> postFrame(surface, width, height));
        }
        return display;
    }

    @Implementation
    protected void stop() {
        for (Map.Entry<MediaProjection.Callback, Handler> entry : new ArrayList<>(callbacks.entrySet())) {
            entry.getValue().post(entry.getKey()::onStop);
        }
    }

    /** The last frame posted to this surface, or null when none reached it. */
    public static Bitmap lastFrame(Surface surface) {
        return frames.get(surface);
    }

    private static void postFrame(Surface surface, int width, int height) {
        Bitmap frame = screen(width, height);
        frames.put(surface, frame);
        try {
            // In NATIVE graphics only a hardware canvas reaches an ImageReader's buffer.
            Canvas canvas = surface.lockHardwareCanvas();
            canvas.drawBitmap(frame, 0, 0, null);
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            // A released surface, or one with no consumer here (a recorder's), takes no frame.
        }
    }

    // What is on the screen: the window of the resumed activity that is not finishing, else black.
    private static Bitmap screen(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        View window = resumedWindow();
        if (window != null && window.getWidth() > 0 && window.getHeight() > 0) {
            float scale = Math.min((float) width / window.getWidth(), (float) height / window.getHeight());
            canvas.translate((width - window.getWidth() * scale) / 2, (height - window.getHeight() * scale) / 2);
            canvas.scale(scale, scale);
            window.draw(canvas);
        }
        return frame;
    }

    private static View resumedWindow() {
        Map<?, ?> records = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mActivities");
        View window = null;
        for (Object record : records.values()) {
            Activity activity = ReflectionHelpers.getField(record, "activity");
            if (activity != null && activity.isResumed() && !activity.isFinishing() && activity.getWindow() != null) {
                window = activity.getWindow().getDecorView();
            }
        }
        return window;
    }
}
