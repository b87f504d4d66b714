package com.dallavan.screenrecorder.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.screen.DrecorderU_pic.R;

/**
 * Crop screen over the image editor: the bitmap with a rectangle the user drags by a side, a
 * corner or its inside. Done cuts the bitmap to the rectangle off the main thread, with
 * ProgressDialogFragment shown meanwhile, and hands the result to the CropListener, which closes
 * this screen; cancel closes it.
 */
public class CropFragment extends Fragment implements View.OnClickListener {
    private Bitmap bitmap;
    private CropListener listener;
    private CropView cropView;
    private Handler handler = new Handler();

    public static CropFragment newInstance(Bitmap bitmap, CropListener listener) {
        CropFragment fragment = new CropFragment();
        fragment.bitmap = bitmap;
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropView = new CropView(getContext(), bitmap);
        ((FrameLayout) view.findViewById(R.id.layout_crop_container)).addView(cropView);
        view.findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_crop_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop_done:
                crop();
                break;
            case R.id.btn_crop_cancel:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    private void crop() {
        final Rect rect = cropView.getCropRect();
        final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
        progressDialog.show(getChildFragmentManager(), ProgressDialogFragment.TAG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        listener.onCropped(cropped);
                    }
                });
            }
        }).start();
    }

    public interface CropListener {
        void onCropped(Bitmap bitmap);
    }

    /**
     * Draws the bitmap fitted into the view and the crop rectangle over it, with the outside
     * dimmed. The rectangle is kept in bitmap pixels; it starts a tenth in from each side and can't
     * get smaller than a tenth of the bitmap.
     */
    private static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF cropRect;
        private final Matrix matrix = new Matrix();
        private final Paint dimPaint = new Paint();
        private final Paint borderPaint = new Paint();
        private final float touchRadius;
        private boolean dragLeft, dragTop, dragRight, dragBottom;
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            cropRect = new RectF(w / 10, h / 10, w * 9 / 10, h * 9 / 10);
            touchRadius = 24 * getResources().getDisplayMetrics().density;
            dimPaint.setColor(0x99000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        Rect getCropRect() {
            Rect rect = new Rect();
            cropRect.round(rect);
            return rect;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rect = new RectF();
            matrix.mapRect(image);
            matrix.mapRect(rect, cropRect);
            canvas.drawRect(image.left, image.top, image.right, rect.top, dimPaint);
            canvas.drawRect(image.left, rect.bottom, image.right, image.bottom, dimPaint);
            canvas.drawRect(image.left, rect.top, rect.left, rect.bottom, dimPaint);
            canvas.drawRect(rect.right, rect.top, image.right, rect.bottom, dimPaint);
            canvas.drawRect(rect, borderPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    RectF rect = new RectF();
                    matrix.mapRect(rect, cropRect);
                    boolean inX = x > rect.left - touchRadius && x < rect.right + touchRadius;
                    boolean inY = y > rect.top - touchRadius && y < rect.bottom + touchRadius;
                    dragLeft = inY && Math.abs(x - rect.left) < touchRadius;
                    dragRight = inY && !dragLeft && Math.abs(x - rect.right) < touchRadius;
                    dragTop = inX && Math.abs(y - rect.top) < touchRadius;
                    dragBottom = inX && !dragTop && Math.abs(y - rect.bottom) < touchRadius;
                    // A touch inside, away from the sides, moves the whole rectangle.
                    if (!dragLeft && !dragRight && !dragTop && !dragBottom && rect.contains(x, y)) {
                        dragLeft = dragRight = dragTop = dragBottom = true;
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float scale = matrix.mapRadius(1f);
                    dragBy((x - lastX) / scale, (y - lastY) / scale);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }

        private void dragBy(float dx, float dy) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            if (dragLeft && dragRight && dragTop && dragBottom) {
                cropRect.offset(clamp(dx, -cropRect.left, w - cropRect.right), clamp(dy, -cropRect.top, h - cropRect.bottom));
                return;
            }
            if (dragLeft) {
                cropRect.left = clamp(cropRect.left + dx, 0, cropRect.right - w / 10);
            }
            if (dragRight) {
                cropRect.right = clamp(cropRect.right + dx, cropRect.left + w / 10, w);
            }
            if (dragTop) {
                cropRect.top = clamp(cropRect.top + dy, 0, cropRect.bottom - h / 10);
            }
            if (dragBottom) {
                cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + h / 10, h);
            }
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
