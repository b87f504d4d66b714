/*
 * Displays one image file full-screen and offers delete, share, edit, info and back actions, most
 * of which also show a preloaded interstitial ad. The "image_video" extra carries the image
 * location as a URI string; its path fills imagePath and imageFile, which every later action
 * reads. initViews first decides whether the file is animated, and that result hides or shows the
 * edit button. Tapping the image toggles the top and bottom bars with slide animations, and the
 * edit action stacks an ImageEditFragment over the content. ImageInfoDialog, an inner class, reads
 * the same imageFile to list its path, name, pixel size and byte size.
 */
package com.dallavan.screenrecorder.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.dallavan.core.InterstitialAd;
import com.dallavan.screenrecorder.base.ImageEditFragment;
import com.dallavan.screenrecorder.util.ThumbnailLoader;
import com.dallavan.screenrecorder.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.screen.DrecorderU_pic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ShowImageActivity extends FragmentActivity implements View.OnClickListener {

    private static final String IMAGE_PATH_EXTRA = "image_path";
    private Uri imageUri;
    File imageFile;
    private DisplayMetrics displayMetrics;
    /**
     * Tracks whether the bars are currently hidden, so each tap on the image flips between the two
     * states.
     */
    private Boolean barsHidden = false;
    private LinearLayout bottomBar;
    private ImageView editButton;
    private LinearLayout topBar;
    private ImageView spareImageView;
    private ImageView spareImageView2;
    private ImageView spareButton;
    private ImageView spareImageView3;
    private TextView imageName;
    private ImageView imageContent;
    private String imagePath;
    /**
     * Set by detectAnimatedImage to "Animated" or "notAnimated"; it stays null when reading the
     * file throws IOException.
     */
    private String imageType;
    private InterstitialAd fullAd = null;


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without the extra, the content view is never set and no fields are filled, so the
        // activity must finish before any handler runs.
        if (getIntent().hasExtra("image_video")) {
            setContentView(R.layout.fragment_show_image);
            imageUri = Uri.parse(getIntent().getStringExtra("image_video"));
            this.imagePath = imageUri.getPath();
            this.imageFile = new File(imagePath);
            initViews();
            loadFullAd();
        } else {
            Toast.makeText(this, getResources().getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showFullAd() {
        if (fullAd != null) {
            fullAd.show();
        }
    }

    private void loadFullAd() {
        fullAd = InterstitialAd.with(this).
                setAutoShow(false).
                setAdUnitId(getString(R.string.full_ad_id));
        fullAd.load();
    }

    private void initViews() {

        this.imageName = findViewById(R.id.image_name);
        this.imageContent = findViewById(R.id.image_content);
        // This runs before the edit button is configured because it is what assigns imageType,
        // which the check below reads.
        detectAnimatedImage();
        this.imageName.setText(this.imageFile.getName());
        this.topBar = findViewById(R.id.top_line);
        this.bottomBar = findViewById(R.id.bottom_line);
        this.imageContent.setOnClickListener(this);
        this.editButton = findViewById(R.id.edit_button);
        findViewById(R.id.delete_button).setOnClickListener(this);
        findViewById(R.id.shate_button).setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.image_info).setOnClickListener(this);
        if (imageType == "Animated") {
            this.editButton.setVisibility(View.GONE);
        } else {
            this.editButton.setVisibility(View.VISIBLE);
            this.editButton.setOnClickListener(this);
        }
    }

    private void detectAnimatedImage() {
        // Glide displays the image, including animated frames, while the manual read below only
        // classifies the file.
        Glide.with(this).load(imageFile.getAbsolutePath()).into(imageContent);
        try {
            File file = new File(imageFile.getPath());
            // The whole file is buffered in memory in 1024-byte chunks, because
            // Movie.decodeByteArray needs the complete byte array; a 5 MB GIF therefore allocates
            // about 5 MB here.
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            fileInputStream.close();
            byte[] bytes = bos.toByteArray();
            // A decodable Movie means the file is an animated image
            Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
            if (movie != null) {
                imageType = "Animated";
            } else {
                imageType = "notAnimated";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        // All four animations are loaded on every click, including clicks that never use them.
        Animation slideInAnimationUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        Animation slideOutAnimationUp = AnimationUtils.loadAnimation(this, R.anim.slide_up_up);
        Animation slideInAnimationDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        Animation slideOutAnimationDown = AnimationUtils.loadAnimation(this, R.anim.slide_down_down);
        switch (v.getId()) {
            case R.id.delete_button:
                confirmDelete();
                // In the delete, info, share and edit cases, the ad is requested right after the
                // action starts, so it can appear over the dialog, chooser or fragment that action
                // opened.
                showFullAd();
                break;
            case R.id.image_info:
                new ImageInfoDialog().showInfoDialog(this);
                showFullAd();
                break;
            case R.id.shate_button:
                shareImage();
                showFullAd();
                break;
            case R.id.edit_button:
                // The fragment receives a bitmap decoded from the file plus a null first argument
                // and is added on top of containerFrag; addToBackStack lets Back pop it instead of
                // closing the activity.
                androidx.fragment.app.Fragment imageEditFragment = ImageEditFragment.newInstance(null, loadThumbnail(this.imageFile.getPath()));
                getSupportFragmentManager().beginTransaction().add(R.id.containerFrag, imageEditFragment).addToBackStack(ImageEditFragment.class.getSimpleName()).commit();
                showFullAd();
                break;
            case R.id.image_content:
                // Showing the bars uses the down animation on the top bar and the up animation on
                // the bottom bar; hiding uses the opposite pair. The early returns skip the ad for
                // this case.
                if (this.barsHidden) {
                    this.barsHidden = false;
                    this.topBar.setVisibility(View.VISIBLE);
                    this.bottomBar.setVisibility(View.VISIBLE);
                    this.topBar.setAnimation(slideOutAnimationDown);
                    this.bottomBar.setAnimation(slideInAnimationUp);
                    return;
                }
                this.barsHidden = true;
                this.topBar.setVisibility(View.INVISIBLE);
                this.topBar.setAnimation(slideOutAnimationUp);
                this.bottomBar.setVisibility(View.INVISIBLE);
                this.bottomBar.setAnimation(slideInAnimationDown);
                return;
            case R.id.back_button:
                // finish() only schedules the close, so showFullAd still runs and the interstitial
                // can appear as the activity exits.
                finish();
                showFullAd();
                break;
            default:
                return;
        }
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.delete_image_title))
                .setMessage(getResources().getString(R.string.delete_image_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(android.R.string.no, (dialog, which) -> onDeleteCancelled(dialog, which))
                .show();
    }

    private static void onDeleteCancelled(DialogInterface dialogInterface, int i) {
    }

    /**
     * Deletion and finish happen on the positive button only; the negative handler does nothing
     * and just lets the dialog close.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        deleteImageFile(imagePath);
        finish();
    }

    private Bitmap loadThumbnail(String path) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen height in pixels from the default display is passed as the second argument to
        // ThumbnailLoader.loadBitmap.
        return new ThumbnailLoader(getApplicationContext()).loadBitmap(path, displayMetrics.heightPixels);
    }

    private void shareImage() {
        // The authority is the package name plus ".provider" and must match the FileProvider
        // declared in the manifest.
        Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", imageFile);
        startActivity(Intent.createChooser(new Intent().setAction("android.intent.action.SEND").setType("image/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("android.intent.extra.STREAM", uri), getString(R.string.share_intent_notification_title)));
    }

    private void deleteImageFile(String path) {
        File file = new File(path);
        // The MediaStore update and the toast both run only when the file existed, so deleting an
        // already-missing file is silent and leaves any gallery row in place.
        if (file.exists()) {
            file.delete();
            refreshMediaStore();
            ToastUtils.show(this, R.string.delete_image_toast);
        }
    }

    public void refreshMediaStore() {
        // The row is matched on imageFile's path, which equals the path passed to deleteImageFile
        // because both come from the same extra.
        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{imageFile.getPath()});
    }

    String getImageResolution(File imageFile) {
        try {
            String imagePath = imageFile.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header, so the dimensions are filled without
            // allocating pixels; a 1080×2340 image yields "1080 x 2340". When decoding fails,
            // BitmapFactory sets the sizes to -1, giving "-1 x -1" rather than the exception text.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            return options.outWidth + " x " + options.outHeight;
        } catch (Exception e) {
            return "Exception occurred";
        }
    }


    /**
     * As a non-static inner class, the dialog reads the enclosing activity's imageFile and
     * getImageResolution, so it can only be created from a ShowImageActivity instance.
     */
    public class ImageInfoDialog {
        public ImageInfoDialog() {
        }

        public void showInfoDialog(Activity activity) {
            Dialog dialog = new Dialog(activity);
            // Window features must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_custom);
            ImageView okButton = dialog.findViewById(R.id.close);
            ((TextView) dialog.findViewById(R.id.location_info)).setText(activity.getString(R.string.location_image) + ": " + imageFile.getPath());
            ((TextView) dialog.findViewById(R.id.name_image_info)).setText(activity.getString(R.string.name) + ": " + imageFile.getName());
            ((TextView) dialog.findViewById(R.id.resulotion)).setText(activity.getString(R.string.resolution) + ": " + getImageResolution(imageFile));
            TextView sizeInfo = dialog.findViewById(R.id.size_info);
            // formatFileSize turns the byte length into a locale-aware string, for example
            // 2,500,000 bytes into about "2.50 MB"; a missing file reports 0 bytes.
            String size = Formatter.formatFileSize(activity, imageFile.length());
            sizeInfo.setText(activity.getString(R.string.size) + ": " + size);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
