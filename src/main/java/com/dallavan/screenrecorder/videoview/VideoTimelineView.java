package com.dallavan.screenrecorder.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallavan.screenrecorder.util.VideoMetadata;

/**
 * A strip of frames taken across a video, with a left and a right handle the user drags to choose
 * a range. Handle positions are fractions (0..1) of the video length in milliseconds; each move
 * reports which handle moved and its position in milliseconds.
 */
public class VideoTimelineView extends View {

    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint paint = new Paint();

    private final float handleWidth;

    private final float borderWidth;

    private String videoPath;

    private long videoLength;

    private float leftProgress = 0f;

    private float rightProgress = 1f;

    /** Square tiles as tall as the view, filled in from a background thread. */
    private Bitmap[] frames;

    private int dragging = NONE;

    private OnProgressChangeListener listener;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = 12 * density;
        borderWidth = 2 * density;
    }

    public void reset() {
        videoPath = null;
        videoLength = 0;
        leftProgress = 0f;
        rightProgress = 1f;
        frames = null;
        invalidate();
    }

    public void setVideoPath(String path) {
        videoPath = path;
        videoLength = VideoMetadata.getDuration(path);
        loadFrames();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    /** Length of the video in milliseconds, 0 until a readable path is set. */
    public long getVideoLength() {
        return videoLength;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadFrames();
    }

    // Frames are read once the path, the length and the size are all known
    private void loadFrames() {
        if (videoPath == null || videoLength <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final String path = videoPath;
        final long length = videoLength;
        final int size = getHeight();
        final int count = (int) Math.ceil((getWidth() - 2 * handleWidth) / size);
        new Thread(() -> {
            Bitmap[] loaded = new Bitmap[count];
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                for (int i = 0; i < count; i++) {
                    Bitmap frame = retriever.getFrameAtTime(i * length * 1000 / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null) {
                        loaded[i] = ThumbnailUtils.extractThumbnail(frame, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                }
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            post(() -> {
                // A reset or another path in the meantime makes these frames stale
                if (path.equals(videoPath)) {
                    frames = loaded;
                    invalidate();
                }
            });
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float stripEnd = getWidth() - handleWidth;
        float leftX = handleWidth + leftProgress * (stripEnd - handleWidth);
        float rightX = handleWidth + rightProgress * (stripEnd - handleWidth);

        if (frames != null) {
            canvas.save();
            canvas.clipRect(handleWidth, 0, stripEnd, height);
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] != null) {
                    canvas.drawBitmap(frames[i], handleWidth + i * height, 0, null);
                }
            }
            canvas.restore();
        }

        // Dims what lies outside the range, then draws the handles and the range's top and bottom edges
        paint.setColor(0x99000000);
        canvas.drawRect(handleWidth, 0, leftX, height, paint);
        canvas.drawRect(rightX, 0, stripEnd, height, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(leftX - handleWidth, 0, leftX, height, paint);
        canvas.drawRect(rightX, 0, rightX + handleWidth, height, paint);
        canvas.drawRect(leftX, 0, rightX, borderWidth, paint);
        canvas.drawRect(leftX, height - borderWidth, rightX, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float stripWidth = getWidth() - 2 * handleWidth;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is taken if the touch is within two handle widths of it
                float toLeft = Math.abs(x - (handleWidth + leftProgress * stripWidth - handleWidth / 2));
                float toRight = Math.abs(x - (handleWidth + rightProgress * stripWidth + handleWidth / 2));
                if (Math.min(toLeft, toRight) > 2 * handleWidth) {
                    return false;
                }
                dragging = toLeft <= toRight ? LEFT : RIGHT;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    return false;
                }
                float progress = Math.max(0f, Math.min(1f, (x - handleWidth) / stripWidth));
                if (dragging == LEFT) {
                    leftProgress = Math.min(progress, rightProgress);
                    progress = leftProgress;
                } else {
                    rightProgress = Math.max(progress, leftProgress);
                    progress = rightProgress;
                }
                invalidate();
                listener.onProgressChanged(dragging == LEFT, (long) (progress * videoLength));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
        }
        return false;
    }

    public interface OnProgressChangeListener {
        /**
         * @param isLeft   true when the left handle moved
         * @param position the moved handle's position in milliseconds
         */
        void onProgressChanged(boolean isLeft, long position);
    }
}
