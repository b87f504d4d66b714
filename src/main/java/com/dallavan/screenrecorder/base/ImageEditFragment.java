/*
 * Runs the image editor. A full-size working bitmap is rotated, flipped or cropped in place and
 * shown scaled to the screen width, while text stickers sit on top in a StickerView. Each image
 * transform builds imageMatrix, bakes it into a new bitmap with Bitmap.createBitmap, then resets
 * it, so crop and save see the oriented image with no further transform. Text comes back from
 * TextInputActivity through onActivityResult. A TextEditorFragment, found or added under
 * FRAGMENT_TAG, sends style callbacks that act on currentSticker and redraw the StickerView.
 * Saving hands either the drawn StickerView or the bare bitmap to ImageSaveTask, whose completion
 * finishes the activity.
 */
package com.dallavan.screenrecorder.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallavan.core.AdBuilder;
import com.dallavan.screenrecorder.activity.ShowImageActivity;
import com.dallavan.screenrecorder.activity.TextInputActivity;
import com.dallavan.screenrecorder.text.TextStyleCallback;
import com.dallavan.screenrecorder.text.sticker.StickerActionListener;
import com.dallavan.screenrecorder.util.BitmapUtil;
import com.dallavan.screenrecorder.util.Logger;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.util.ToastUtils;
import com.dallavan.screenrecorder.util.task.ImageSaveTask;
import com.google.android.gms.ads.AdView;
import com.screen.DrecorderU_pic.R;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Besides clicks, it receives crop results, edit-icon taps, text style commands and save
 * completion through the four callback interfaces it implements.
 */
public class ImageEditFragment extends BaseFragment implements View.OnClickListener, CropFragment.CropListener, StickerActionListener.StickerActionCallback, TextStyleCallback, ImageSaveTask.Callback {
    /**
     * Tag under which the text settings fragment is added and looked up; openTextSettingsFragment
     * passes the same string literal, so the two must stay equal.
     */
    public static final String FRAGMENT_TAG = "ThugLifeTextEditorFragment";
    /**
     * Request code used when updateStickerIcons asks for storage permission.
     */
    public static final int PERMISSION_REQUEST_CODE = 110;
    private final static String SAMPLE_CROP_TAG = "SampleCropImage";
    ImageSaveTask.Callback saveCallback = null;
    private DisplayMetrics displayMetrics;
    /**
     * Full-size working image; every rotate, flip and crop replaces it, and only scaled copies are
     * given to the ImageView.
     */
    private Bitmap bitmap;
    private ImageView editImage, cropImage, rotateLeftImage, rotateRightImage, flipHorizontalImage, flipVerticalImage;
    /**
     * Scratch matrix: each transform rebuilds it, bakes it into bitmap and resets it to identity,
     * so crop and save apply no extra turn.
     */
    private Matrix imageMatrix = new Matrix();
    private StickerView stickerView;
    private ImageView editImageView;
    /**
     * Posts the delayed restore of pressed button images in animateIconPress.
     */
    private Handler handler = new Handler();
    /**
     * Mirrors the last value passed to stickerView.setShowIcons, so taps on the image and on
     * stickers can switch icons.
     */
    private boolean stickerIconsVisible = true;
    private com.xiaopo.flying.sticker.BitmapStickerIcon editIcon;
    private com.xiaopo.flying.sticker.BitmapStickerIcon closeIcon;
    private com.xiaopo.flying.sticker.BitmapStickerIcon scaleIcon;
    private com.xiaopo.flying.sticker.BitmapStickerIcon flipIcon;
    private float rotationDegrees = 0f;
    /**
     * Target of the text style and nudge callbacks; set when a text sticker is added or touched.
     */
    private Sticker currentSticker = null;
    /**
     * Degrees per rotate step of the selected sticker; the negative twin turns it the other way.
     */
    private float rotateStep = 5.0f;
    private float rotateStepNegative = -5.0f;
    private String titleText;
    private String pathText;
    private String nameText;
    private int defaultTextSize = 20;
    /**
     * Pixels per nudge; the negative steps move up or left in screen coordinates.
     */
    private float moveUpStep = -5;
    private float moveLeftStep = -5;
    private float moveRightStep = 5;
    private float moveDownStep = 5;
    /**
     * Largest free space per line gap that setLineSpacing has seen; it only grows and is shared by
     * all stickers.
     */
    private float lineSpacingLimit = 0.0f;
    /**
     * Set as soon as the text input screen is opened, whether or not text comes back; it makes
     * save capture the StickerView instead of the bare bitmap.
     */
    private Boolean hasTextAdded = false;
    private int editState;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * The bitmap goes into a field, not the arguments bundle, so it exists only on this instance.
     */
    public static ImageEditFragment newInstance(Bundle bundle, Bitmap bitmap) {
        ImageEditFragment fragment = new ImageEditFragment();
        fragment.bitmap = bitmap;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the inflater does not attach the view itself; the fragment manager adds
        // it to container.
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Order matters: findViews fills stickerView and editImage, which the listener setup and
     * fitImageToScreen then use.
     */
    @Override
    protected void initEditor() {
        findViews();
        bindClickListeners();
        fitImageToScreen();
        loadBannerAd();

    }

    /**
     * Wires the toolbar buttons to onClick and builds the sticker icons and listener. It then
     * makes a tap on the image hide the sticker icons and the text settings panel.
     */
    private void bindClickListeners() {
        getView().findViewById(R.id.btn_crop).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_top).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_add_text).setOnClickListener(this);
        editImageView = getView().findViewById(R.id.img_edit);

        initStickerIcons();
        setupStickerListener();
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches end with the icons hidden: the first turns true into false, and
                // the second passes on the false already held.
                if (stickerIconsVisible) {
                    stickerIconsVisible = !stickerIconsVisible;
                    stickerView.setShowIcons(stickerIconsVisible);
                } else {
                    stickerView.setShowIcons(stickerIconsVisible);

                }
                hideTextSettings();
            }
        });

    }



    /**
     * Looks up views in the inflated layout through getView(), so this must run after
     * onCreateView.
     */
    private void findViews() {
        editImage = getView().findViewById(R.id.img_edit);
        cropImage = getView().findViewById(R.id.img_edit_crop);
        rotateLeftImage = getView().findViewById(R.id.img_edit_rotateL);
        rotateRightImage = getView().findViewById(R.id.img_edit_rotateR);
        flipHorizontalImage = getView().findViewById(R.id.img_edit_flipR);
        flipVerticalImage = getView().findViewById(R.id.img_edit_flipT);
        stickerView = (StickerView) findView(R.id.sticker_view);
        adContainer = (FrameLayout) findView(R.id.edit_adView);
    }
    /**
     * Loads a banner into the edit_adView frame, using the unit id from string resources.
     */
    public void loadBannerAd() {
        FrameLayout bannerAd = getView().findViewById(R.id.edit_adView);
        AdBuilder.with(requireActivity(), bannerAd).setAdUnitId(getString(R.string.banner_ad_id)).load();

    }


    /**
     * Only touch-down and delete change editor state; the other callbacks only log.
     */
    private void setupStickerListener() {
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Logger.log("TAG", "1");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    hideTextSettings();
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                onStickerSelected(sticker);
                Logger.log("onStickerTouchedDown", "clicked");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Logger.log("TAG", "5");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Logger.log("TAG", "6");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Logger.log("TAG", "7");
            }
        });
    }

    /**
     * A text sticker gets the edit icon, opens the settings panel at its size and becomes
     * currentSticker. Other stickers get the icons without edit and leave currentSticker as it
     * was. Either way, icons come back on if a tap on the image had hidden them.
     */
    private void onStickerSelected(Sticker sticker) {
        if (sticker instanceof TextSticker) {
            getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            TextSticker textSticker = (TextSticker) sticker;
            showTextSettings(textSticker.getTextSize(), (TextSticker) sticker);
            updateStickerIcons(true);
            currentSticker = sticker;
            if (!stickerIconsVisible) {
                stickerIconsVisible = !stickerIconsVisible;
                stickerView.setShowIcons(stickerIconsVisible);
            }

        } else {
            updateStickerIcons(false);
            if (!stickerIconsVisible) {
                stickerIconsVisible = !stickerIconsVisible;
                stickerView.setShowIcons(stickerIconsVisible);
            }
        }
    }

    /**
     * Builds a blue, centred text sticker, fits it to its text with resizeText, then adds and
     * selects it with the full icon set shown.
     */
    private void addTextSticker(String textInput) {
        TextSticker textSticker = new TextSticker(getContext());
        textSticker.setText(textInput);
        textSticker.setTextColor(Color.BLUE);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();
        currentSticker = textSticker;
        stickerView.addSticker(textSticker);
        updateStickerIcons(true);
        stickerView.setShowIcons(true);
    }

    /**
     * Creates the four sticker icons; each icon event sets what a tap on that icon does. The edit
     * icon reports to onStickerTap through StickerActionListener.
     */
    private void initStickerIcons() {
        closeIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_close_white_18dp), 0);
        closeIcon.setIconEvent(new com.xiaopo.flying.sticker.DeleteIconEvent());
        scaleIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());
        flipIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new com.xiaopo.flying.sticker.FlipHorizontallyEvent());
        editIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_png), 2);
        editIcon.setIconEvent(new StickerActionListener().setCallback(this));
    }

    /**
     * Swaps the icon set shown on stickers, with the edit icon only for text. Each call also
     * unlocks and constrains stickers. If either read or write storage permission is missing, it
     * requests write permission with code 110.
     */
    private void updateStickerIcons(boolean withEditIcon) {
        if (withEditIcon) {
            stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, flipIcon, editIcon));
        } else {
            stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, flipIcon));
        }
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        if (androidx.core.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                androidx.core.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without EXTRA_STATUS_TEXT_EDIT the result is new text: non-empty text becomes a new
        // sticker and opens the settings panel at default size 20, and empty text adds nothing.
        // With that extra, the returned text replaces currentSticker's text and the sticker is
        // refitted.
        if (data != null) {
            if (data.getStringExtra("EXTRA_STATUS_TEXT_EDIT") == null) {
                if (!data.getStringExtra("EXTRA_TEXT_INPUTED").equals("")) {
                    addTextSticker(data.getStringExtra("EXTRA_TEXT_INPUTED"));
                    showTextSettings(defaultTextSize, null);
                }
            } else {
                ((TextSticker) currentSticker).setText(data.getStringExtra("EXTRA_STATUS_TEXT_EDIT"));
                ((TextSticker) currentSticker).resizeText();
            }
        }
    }

    /**
     * If the settings fragment is already added, it is shown again and loaded with spacing,
     * opacity and size from the sticker; with no sticker, spacing resets to 0 and opacity to 255.
     * Otherwise it is added fresh with only currentSize. The parameter shadows the field of the
     * same name.
     */
    public void showTextSettings(int currentSize, TextSticker currentSticker) {
        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        if (existingFragment instanceof TextEditorFragment) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.show(existingFragment);
            transaction.commit();
            if (currentSticker != null) {
                ((TextEditorFragment) existingFragment).setAdjustPadding((int) currentSticker.getLineSpacingExtra());
                ((TextEditorFragment) existingFragment).setOpacityProgress(currentSticker.getAlpha());
                ((TextEditorFragment) existingFragment).setAdjustSize(currentSticker.getTextSize());
            } else {
                ((TextEditorFragment) existingFragment).setAdjustPadding(0);
                ((TextEditorFragment) existingFragment).setOpacityProgress(255);
            }
        } else {
            openTextSettingsFragment(currentSize);
        }
    }

    /**
     * Adds the settings fragment into container_menu_setting_text with this fragment as its style
     * callback, on the back stack so Back removes it.
     */
    private void openTextSettingsFragment(int currentSize) {
        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.container_menu_setting_text,
                TextEditorFragment.newInstance(currentSize).setCallback(this), "ThugLifeTextEditorFragment");
        transaction.addToBackStack("ThugLifeTextEditorFragment");
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_crop:
                animateIconPress(1);
                // The bitmap already holds every turn and flip, so imageMatrix, left as the
                // identity, hands CropFragment the oriented image at its own size.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
                // CropFragment is added on top, on the back stack; onCropped pops it and takes
                // over its result.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.containerFrag, CropFragment.newInstance(bitmap, this))
                        .addToBackStack(CropFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_rotate_left:
                animateIconPress(2);
                rotateImageLeft();
                // Keeps a running total of turns; for example, two right taps from 0 give 180.
                rotationDegrees -= 90.0f;
                break;
            case R.id.btn_rotate_right:
                animateIconPress(3);
                rotateImageRight();
                rotationDegrees += 90.0f;
                break;
            case R.id.btn_flip_left:
                animateIconPress(4);
                flipImageHorizontal();
                break;
            case R.id.btn_flip_top:
                animateIconPress(5);
                flipImageVertical();
                // A vertical flip counts as a half turn: 0 becomes 180, and any other value drops
                // by 180, so 180 goes back to 0 and 90 becomes -90.
                if (rotationDegrees == 0) {
                    rotationDegrees += 180;
                } else {
                    rotationDegrees -= 180;
                }
                break;

            case R.id.btn_add_text:
                // Request code 118 is shared with onStickerTap; onActivityResult tells new text
                // from an edit by its extras, not by the code.
                startActivityForResult(new Intent(getContext(), TextInputActivity.class), 118);
                hasTextAdded = true;
                break;
            case R.id.btn_edit_save:
                // As with crop, imageMatrix leaves the full-size bitmap at its own size.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
                Bundle bundleName = new Bundle();
                bundleName.putString("fun_fragment", "EDIT");
                // With text, icons are hidden and the StickerView is drawn at its on-screen size;
                // without text, the full-size bitmap is saved. The toast appears as soon as the
                // task starts, before onSaveCompleted.
                if (hasTextAdded) {
                    stickerView.setShowIcons(false);
                    new ImageSaveTask(getActivity(), captureStickerView(), null, this).execute();
                    ToastUtils.showToast(getContext(), R.string.edit_image_complete);
                } else
                {
                    stickerView.setShowIcons(false);
                    new ImageSaveTask(getActivity(), bitmap, null, this).execute();
                    ToastUtils.showToast(getContext(), R.string.edit_image_complete);
                }
                break;
            case R.id.btn_edit_exit:
                // Pops the top entry of the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the settings fragment rather than removing it, so showTextSettings can show the same
     * instance again.
     */
    public void hideTextSettings() {
        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (existingFragment instanceof TextEditorFragment) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.hide(existingFragment);
            transaction.commit();

        }
    }



    /**
     * Turns the working bitmap 90 degrees clockwise about its centre, and createBitmap resizes the
     * output to hold the turn, so 1080x1920 becomes 1920x1080. The screen width is passed to
     * scaleBitmap as both limits for the shown copy. The host activity must be a ShowImageActivity
     * because of the cast.
     */
    private void rotateImageRight() {
        imageMatrix = new Matrix();
        imageMatrix.postRotate(90, (float) (bitmap.getWidth() / 2), (float) (bitmap.getHeight() / 2));
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
        int value = ScreenUtil.getScreenSize((ShowImageActivity) activity)[0];
        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, value, value);
        editImage.setImageBitmap(scaledBitmap);
        // The bitmap now holds the turn, so crop and save bake no further transform into it.
        imageMatrix.reset();
    }

    /**
     * Same steps as rotateImageRight with -90, a counter-clockwise turn.
     */
    private void rotateImageLeft() {
        imageMatrix = new Matrix();
        imageMatrix.postRotate(-90, (float) (bitmap.getWidth() / 2), (float) (bitmap.getHeight() / 2));
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
        int value = ScreenUtil.getScreenSize((ShowImageActivity) activity)[0];
        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, value, value);
        editImage.setImageBitmap(scaledBitmap);
        imageMatrix.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the pressed drawable for button 1 to 5 (crop, rotate left, rotate right, flip
     * horizontal, flip vertical), then restores the normal one 100 ms later through handler. Other
     * numbers do nothing.
     */
    private void animateIconPress(int iconNumber) {
        switch (iconNumber) {
            case 1:
                cropImage.setImageResource(R.drawable.ic_edit_crop_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropImage.setImageResource(R.drawable.ic_edit_crop);
                    }
                }, 100);
                break;
            case 2:
                rotateLeftImage.setImageResource(R.drawable.ic_edit_rotate1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateLeftImage.setImageResource(R.drawable.ic_edit_rotate1);
                    }
                }, 100);
                break;
            case 3:
                rotateRightImage.setImageResource(R.drawable.ic_edit_rotate2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateRightImage.setImageResource(R.drawable.ic_edit_rotate2);
                    }
                }, 100);
                break;
            case 4:
                flipHorizontalImage.setImageResource(R.drawable.ic_edit_flip1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipHorizontalImage.setImageResource(R.drawable.ic_edit_flip1);
                    }
                }, 100);
                break;
            case 5:
                flipVerticalImage.setImageResource(R.drawable.ic_edit_flip2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipVerticalImage.setImageResource(R.drawable.ic_edit_flip2);
                    }
                }, 100);
                break;
        }
    }

    /**
     * Shows the first scaled copy, with the display width as both limits; bitmap must already be
     * set through newInstance.
     */
    public void fitImageToScreen() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Bitmap scaleBitmap = BitmapUtil.scaleBitmap(bitmap, displayMetrics.widthPixels, displayMetrics.widthPixels);
        editImage.setImageBitmap(scaleBitmap);
    }

    /**
     * Renders the StickerView, with everything it draws, into a new ARGB_8888 bitmap of its
     * current size, so the view must be laid out with non-zero width and height.
     */
    public Bitmap captureStickerView() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stickerView.draw(canvas);
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then inserts it into MediaStore
     * titled Title and parses the returned path as a Uri.
     */
    public Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Scaling y by -1 and then turning 180 degrees equals scaling x by -1, a left-to-right mirror
     * about the centre. For example, x = 10 in a 100-wide image ends at x = 90 with y unchanged.
     */
    private void flipImageHorizontal() {
        imageMatrix = new Matrix();
        int posX = bitmap.getWidth();
        int posY = bitmap.getHeight();
        imageMatrix.postScale(1, -1, posX / 2, posY / 2);
        imageMatrix.postRotate(180, posX / 2, posY / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
        int value = ScreenUtil.getScreenSize((ShowImageActivity) activity)[0];
        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, value, value);
        editImage.setImageBitmap(scaledBitmap);
        imageMatrix.reset();
    }

    /**
     * Scaling x by -1 and then turning 180 degrees leaves only y negated, a top-to-bottom flip.
     * For example, y = 30 in a 200-tall image ends at y = 170.
     */
    private void flipImageVertical() {
        imageMatrix = new Matrix();
        int posX = bitmap.getWidth();
        int posY = bitmap.getHeight();
        imageMatrix.postScale(-1, 1, posX / 2, posY / 2);
        imageMatrix.postRotate(180, posX / 2, posY / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
        int value = ScreenUtil.getScreenSize((ShowImageActivity) activity)[0];
        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, value, value);
        editImage.setImageBitmap(scaledBitmap);
        imageMatrix.reset();
    }

    /**
     * Pops CropFragment, then makes the cropped image the working bitmap, so later turns, flips
     * and saves start from it.
     */
    @Override
    public void onCropped(Bitmap croppedBitmap) {
        getActivity().getSupportFragmentManager().popBackStack();
        bitmap = croppedBitmap;
        int value = ScreenUtil.getScreenSize((ShowImageActivity) activity)[0];
        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, value, value);
        editImage.setImageBitmap(scaledBitmap);
    }

    /**
     * Closes the host activity once ImageSaveTask reports, whatever path it returns.
     */
    @Override
    public void onSaveCompleted(String resultPath) {
        getActivity().finish();
    }

    /**
     * Reached through the edit icon. It sends the sticker's current text to the input screen, and
     * the edit branch of onActivityResult writes the answer back. currentSticker must be a
     * TextSticker here.
     */
    @Override
    public void onStickerTap() {
        Intent intent = new Intent(getContext(), TextInputActivity.class);
        intent.putExtra("EXTRA_CURRENT_TEXT_STICKER", ((TextSticker) currentSticker).getText());
        startActivityForResult(intent, 118);
    }

    /**
     * Each style callback from here on acts only when currentSticker is a TextSticker and ends by
     * invalidating the StickerView so it redraws. resizeText refits the sticker after changes that
     * alter its text metrics.
     */
    @Override
    public void setFont(Typeface typeface) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTypeface(typeface);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void setTextColor(int color) {
        // Setting the alpha again after the colour keeps the opacity already chosen for the
        // sticker.
        if (currentSticker instanceof TextSticker) {
            // A colour replaces a pattern that setTextPattern put on the text.
            ((TextSticker) currentSticker).getTextPaint().setShader(null);
            ((TextSticker) currentSticker).setTextColor(color);
            ((TextSticker) currentSticker).setAlpha(currentSticker.getAlpha());
            stickerView.invalidate();
        }
    }

    @Override
    public void setTextPattern(String fileName) {
        if (currentSticker instanceof TextSticker) {
            // A pattern file under assets/bg, picked on the background page; the pattern
            // fills the text.
            try (InputStream in = getContext().getAssets().open("bg/" + fileName)) {
                Bitmap pattern = BitmapFactory.decodeStream(in);
                ((TextSticker) currentSticker).getTextPaint().setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } catch (IOException e) {
                // A missing or unreadable file only logs; the text keeps its previous fill and is
                // still redrawn.
                Logger.log("setLabel", "Can't open bg/" + fileName + ": " + e.getMessage());
            }
            stickerView.invalidate();
        }
    }

    @Override
    public void setTextSize(int size) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextSize(size);
            stickerView.invalidate();
        }
    }

    @Override
    public void setLineSpacing(int spacing) {
        if (currentSticker instanceof TextSticker) {
            // Counts lines by splitting on newline, so "a\nb" gives 2; Java's split drops trailing
            // empty pieces, so "a\n" counts as 1.
            int countLine = 1;
            String text = ((TextSticker) currentSticker).getText();
            if (!text.contains("\n")) {
                countLine = 1;
            } else {
                countLine = text.split("\n").length;
            }
            TextPaint textPaint = ((TextSticker) currentSticker).getTextPaint();
            Rect textRect = new Rect();
            // Measures the first two characters of "aaa" to get one line's ink height in the
            // current paint.
            textPaint.getTextBounds("aaa", 0, 2, textRect);
            float heightOfText = textRect.height();
            // Free space per gap above, between and below the lines. With sticker height 300, 2
            // lines and text height 40, (300 - 80) / 3 is about 73.3.
            float freeSpacePerGap = (currentSticker.getHeight() - (countLine * heightOfText)) * 1.0f / (countLine + 1);
            // The limit keeps the largest value seen, so a later smaller figure does not lower it.
            // Spacing below the limit is applied at 80 percent as extra line spacing with
            // multiplier 1: 50 becomes 40, and 80 against a limit of 73.3 is ignored.
            if (lineSpacingLimit < freeSpacePerGap) lineSpacingLimit = freeSpacePerGap;

            // Applied only while the value stays below the free space per line
            if (spacing >= lineSpacingLimit) return;
            ((TextSticker) currentSticker).setLineSpacing(spacing * 80 / 100.0f, 1.0f);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    /**
     * ALIGN_NORMAL aligns to the start edge, which is the left for left-to-right text.
     */
    @Override
    public void alignLeft() {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void alignCenter() {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextAlign(Layout.Alignment.ALIGN_CENTER);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    /**
     * ALIGN_OPPOSITE aligns to the end edge, which is the right for left-to-right text.
     */
    @Override
    public void alignRight() {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    /**
     * Opacity uses the same scale as the 255 that showTextSettings sends as the default for a new
     * sticker.
     */
    @Override
    public void setOpacity(int opacity) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setAlpha(opacity);
            stickerView.invalidate();
        }
    }

    /**
     * Post-rotates the sticker's own matrix by 5 degrees about the point getMappedCenterPoint
     * returns, so repeated taps add up.
     */
    @Override
    public void rotateLeft(int position) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postRotate(rotateStepNegative, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void rotateRight(int position) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postRotate(rotateStep, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    /**
     * Nudges post-translate the sticker matrix by 5 pixels in screen space, whatever the sticker's
     * rotation.
     */
    @Override
    public void moveUp(int position) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postTranslate(0, moveUpStep);
            stickerView.invalidate();
        }
    }

    @Override
    public void moveDown(int position) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postTranslate(0, moveDownStep);
            stickerView.invalidate();
        }
    }

    @Override
    public void moveLeft(int position) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postTranslate(moveLeftStep, 0);
            stickerView.invalidate();
        }
    }

    @Override
    public void moveRight(int position) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postTranslate(moveRightStep, 0);
            stickerView.invalidate();
        }
    }

    /**
     * Scales by 10 percent about the mapped centre. The 0.9 in zoomOut is not its inverse, so
     * zooming in then out leaves 0.99 of the size.
     */
    @Override
    public void zoomIn(int position) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postScale(1.1f, 1.1f, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void zoomOut(int position) {
        if (currentSticker instanceof TextSticker) {
            currentSticker.getMatrix().postScale(0.9f, 0.9f, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    /**
     * Refreshes the adjust page with the sticker's spacing and size; the settings fragment must be
     * added and currentSticker must be a TextSticker.
     */
    @Override
    public void onAdjustTabSelected() {
        TextEditorFragment textEditorFragment = (TextEditorFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        textEditorFragment.setAdjustPadding((int) ((TextSticker) currentSticker).getLineSpacingExtra());
        textEditorFragment.setAdjustSize(((TextSticker) currentSticker).getTextSize());
    }

    /**
     * Loads the sticker's alpha into the opacity page; the settings fragment must be added and a
     * sticker selected.
     */
    @Override
    public void onOpacityPageShown() {
        TextEditorFragment textEditorFragment = (TextEditorFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        textEditorFragment.setOpacityProgress(currentSticker.getAlpha());
    }

}
