/*
 * Lists screenshots from a fixed folder on external storage in a RecyclerView through
 * GalleryAdapter, and lets the user select items for deletion, rename one, or open one in
 * ShowImageActivity. onAttach stores the context used throughout, and onViewCreated binds the
 * views, registers this fragment with four callback holders and starts the first load. Each reload
 * follows the same path: empty images, then call loadImages, which shows a loading dialog and
 * queries MediaStore on an AsyncTask before copying the rows into the list the adapter shares, on
 * the main thread. Starting a selection shows the bottom bar and sets the direct-back preference
 * to true, and refreshes and exitSelectionMode hide the bar and set it back to false.
 */
package com.dallavan.screenrecorder.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.core.InterstitialAd;
import com.dallavan.screenrecorder.activity.ShowImageActivity;
import com.dallavan.screenrecorder.adapter.GalleryAdapter;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.dallavan.screenrecorder.custom.indicators.LayoutMangager;
import com.dallavan.screenrecorder.dialog.EditImageNameDialog;
import com.dallavan.screenrecorder.dialogloading.LoadingDialog;
import com.dallavan.screenrecorder.base.BaseFragment;
import com.dallavan.screenrecorder.model.VideoItem;
import com.dallavan.screenrecorder.text.ActionCallback;
import com.dallavan.screenrecorder.text.DismissCallback;
import com.dallavan.screenrecorder.text.callback.ActionCallbackHolder;
import com.dallavan.screenrecorder.text.callback.DismissCallbackHolder;
import com.dallavan.screenrecorder.text.callback.ReloadCallback;
import com.dallavan.screenrecorder.text.callback.ReloadCallbackHolder;
import com.dallavan.screenrecorder.text.callback.UpdateCallback;
import com.dallavan.screenrecorder.text.callback.UpdateCallbackHolder;
import com.dallavan.screenrecorder.util.FileUtils;
import com.dallavan.screenrecorder.util.Logger;
import com.screen.DrecorderU_pic.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        GalleryAdapter.ItemListener, EditImageNameDialog.OnRenameListener,
        ActionCallback, DismissCallback, UpdateCallback, ReloadCallback {

    private RecyclerView imageList;
    /**
     * setupAdapter passes this same list instance to GalleryAdapter, so clearing or filling it
     * changes what the adapter shows and must be followed by notifyDataSetChanged.
     */
    private ArrayList<VideoItem> images = new ArrayList<>();
    private GalleryAdapter imageAdapter;
    private TextView emptyText;
    private LinearLayout bottomBar;
    private ImageView prevButton;
    private ImageView deleteButton;
    private TextView sizeText;
    /**
     * This listener is optional, and every use checks it for null first.
     */
    ScreenshotListener listener = null;
    private FrameLayout adContainer;
    private InterstitialAd fullAd = null;
    /**
     * onActivityResult matches this request code to reload the list after the image viewer closes.
     */
    private static final int REQUEST_SHOW_IMAGE = 111;
    private ProgressDialog loadingDialog;
    /**
     * This context is set in onAttach, and loadImages casts it to Activity to check isFinishing.
     */
    private Context context = null;

    private static boolean isImageFile(String path) {
        // The guess looks only at the file name's extension: "a.png" gives "image/png" and passes,
        // "a.mp4" gives a video type and fails, and an unknown extension gives null and fails.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_fragment, container, false);
    }

    @Override
    public void onRefresh() {
        images.clear();
        loadImages();
        hideSelectionBar();
        hideBottomBar();
        // Besides reloading, a refresh leaves WAIT selection mode and deselects every item.
        if (imageAdapter.getMode() == GalleryAdapter.SelectionMode.WAIT) {
            imageAdapter.setMode(GalleryAdapter.SelectionMode.NONE);
            imageAdapter.setAllSelected(false);
            imageAdapter.notifyDataSetChanged();
            bottomBar.setVisibility(View.INVISIBLE);
        }

        ScreenRecordPrefs.setDirectBack(appContext, false);
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering with the four holders is what routes dialog actions, dismissals, reloads and
        // updates back to onAction, onDismiss, onReload and onUpdate.
        ActionCallbackHolder.getInstance().setListener(this);

        imageList = view.findViewById(R.id.image_recycle_view);
        emptyText = view.findViewById(R.id.image_tv);
        bottomBar = view.findViewById(R.id.bottom_line_card);
        bottomBar.setVisibility(View.GONE);
        prevButton = view.findViewById(R.id.prev_btn);
        deleteButton = view.findViewById(R.id.delete_btn);
        sizeText = view.findViewById(R.id.text_content_size);
        DismissCallbackHolder.getInstance().setListener(this);

        loadFullAd();

        // The adapter must exist before loadImages, because loadImages calls notifyDataSetChanged
        // on it right away.
        setupAdapter(images);
        loadImages();

        ReloadCallbackHolder.getInstance().setListener(this);

        UpdateCallbackHolder.getInstance().setListener(this);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadImages() {
        // The dialog is only shown when the host activity is not finishing.
        if (!((Activity) context).isFinishing()) {
            loadingDialog = LoadingDialog.createWithMessage(context, context.getResources().getString(R.string.please_wait));
            loadingDialog.show();
        }
        // The callers empty the list first, so the adapter is told now rather than read stale rows.
        imageAdapter.notifyDataSetChanged();
        // A fresh list is made for each call and captured by the task, so one load's results never
        // mix with another's.
        final List<VideoItem> loaded = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                return loadInBackground(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showResults(aVoid);
            }

            protected Void loadInBackground(Void... params) {

                // Runs off the main thread, so it fills its own list; showResults hands it to the
                // adapter's list on the main thread.
                loaded.addAll(queryScreenshots(context, ScreenRecordPrefs.getSortImage(context)));
                Logger.log("xxxxxxx", loaded.size() + "");
                return null;

            }


            protected void showResults(Void result) {
                super.onPostExecute(result);
                // The adapter's list is replaced wholesale here, so anything added to it while the
                // query ran is discarded.
                images.clear();
                images.addAll(loaded);
                imageAdapter.notifyDataSetChanged();
                if (images.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }

                if (!((Activity) context).isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }.execute();
    }

    public static List<VideoItem> queryScreenshots(Context context, int type) {
        // The sort type from the preference maps as follows: 0 is title ascending, 1 is title
        // descending, 2 is oldest added first, and 3 is newest added first. Any other value keeps
        // the title-ascending default.
        String field = MediaStore.Images.ImageColumns.TITLE;
        switch (type) {
            case 0:
                field = MediaStore.Images.ImageColumns.TITLE;
                break;
            case 1:
                field = MediaStore.Images.ImageColumns.TITLE + " DESC";
                break;
            case 2:
                field = MediaStore.Images.ImageColumns.DATE_ADDED + " ASC";
                break;
            case 3:
                field = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
                break;
        }
        final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<VideoItem> screenshotList = new ArrayList<>();
        String[] projectionPhotos = {MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.SIZE};
        String pathScreenshot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsRecorder/Screenshots";
        String selection = MediaStore.Images.ImageColumns.DATA + " LIKE ?";
        // The trailing "%" turns the LIKE into a prefix match on the file path, so rows under the
        // screenshots folder are selected.
        String[] selectionArgs = {pathScreenshot + "%"};
        Cursor cursor = context.getContentResolver().query(imageUri, projectionPhotos, selection, selectionArgs, field);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                long length = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // The try is per row, so a failure while handling one image only skips that row
                // and prints its stack trace.
                try {
                    File folder = new File(Environment.getExternalStorageDirectory().toString() + "/bsRecorder/Screenshots");
                    if (!folder.exists()) {
                        FileUtils.createFolders();
                    }
                    // Rows whose DATA path is null, or does not contain the folder path, are
                    // dropped even if the query returned them.
                    boolean inFolder = path != null && path.contains(folder.getPath());
                    if (inFolder) {
                        // size holds the pixel dimensions as text, while length is the byte count
                        // from the SIZE column.
                        String size = getImageSize(new File(path));
                        VideoItem screenshot = new VideoItem(title, size, length, path);
                        screenshotList.add(screenshot);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The cursor is closed only after the loop; a null cursor gives back an empty list.
        if (cursor != null) {
            cursor.close();
        }
        return screenshotList;
    }

    // Reads only the image bounds and returns them as "width x height"
    static String getImageSize(File file) {
        try {
            String imageFilePath = file.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
            // allocating pixels; for example, a 1080 by 2340 image yields "1080 x 2340".
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFilePath, options);
            return options.outWidth + " x " + options.outHeight;
        } catch (Exception e) {
            // This text stands in for the dimensions, and the row is still listed.
            return "Exception occurred";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The list is emptied with the view, and the next onViewCreated loads it again from
        // MediaStore.
        images.clear();
        super.onDestroyView();
    }

    @Override
    protected void onClearState() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void setupAdapter(ArrayList<VideoItem> images) {
        LayoutMangager layoutManager = new LayoutMangager(getActivity());
        imageList.setLayoutManager(layoutManager);
        imageAdapter = new GalleryAdapter(context, images, this).setListener(this);
        imageList.setAdapter(imageAdapter);
    }

    @Override
    public void onItemToggled(int index, VideoItem image) {
        if (listener != null) {
            listener.onItemClicked(image);
        }
        // The count label is only refreshed while the adapter is in a selection mode.
        if (imageAdapter.mode != GalleryAdapter.SelectionMode.NONE) {
            updateSelectionCount();
        }
    }

    @Override
    public void onSelectionStarted(int position, VideoItem image) {
        if (listener != null) {
            listener.onItemLongClicked(image);
        }
        updateSelectionCount();
        bottomBar.setVisibility(View.VISIBLE);
        // The bar's click handlers are set each time a selection starts, which replaces the
        // earlier handlers.
        deleteButton.setOnClickListener(v -> ScreenshotFragment.this.onDeleteClick(v));
        prevButton.setOnClickListener(v -> ScreenshotFragment.this.onCancelSelection(v));
        // This preference stays true until a refresh, reload or exitSelectionMode sets it back to
        // false.
        ScreenRecordPrefs.setDirectBack(appContext, true);
    }


    private void onDeleteClick(View view) {
        ArrayList<VideoItem> allImage = imageAdapter.getSelectedItems();
        imageAdapter.confirmDeleteAll(allImage);
    }

    private void onCancelSelection(View view) {
        imageAdapter.startSelection();
        updateSelectionCount();

    }


    @Override
    public void onItemRenamed(int index, VideoItem image, List<VideoItem> screenshots) {
        FragmentManager fm = getFragmentManager();
        EditImageNameDialog dialog = EditImageNameDialog.newInstance(context, image, screenshots, this);
        // The dialog is not cancelable, so it closes only through its own buttons, and it reports
        // back through onRenamed.
        dialog.setCancelable(false);
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    public void updateSelectionCount() {
        // For example, with three items selected the label reads the select_image string followed
        // by ": 3".
        sizeText.setText(getString(R.string.select_image) + ": " + imageAdapter.getSelectedItems().size());
    }

    public void exitSelectionMode() {
        // This only acts in WAIT mode. The null check covers HomeFragment calling it before this
        // fragment's view and adapter exist.
        if (imageAdapter != null && imageAdapter.getMode() == GalleryAdapter.SelectionMode.WAIT) {
            imageAdapter.setMode(GalleryAdapter.SelectionMode.NONE);
            imageAdapter.notifyDataSetChanged();
            imageAdapter.setAllSelected(false);
            bottomBar.setVisibility(View.GONE);
            hideSelectionBar();
            ScreenRecordPrefs.setDirectBack(appContext, false);
        }
    }

    private void hideSelectionBar() {
        bottomBar.setVisibility(View.GONE);
    }

    private void showAd() {
        if (fullAd != null) {
            fullAd.show();
        }
    }

    private void loadFullAd() {
        fullAd = InterstitialAd.create(appContext).setAutoShow(false).setAdUnitId(getString(R.string.full_ad_id));
        fullAd.load();
    }

    public void openImage(String path) {
        Intent intentShowImage = new Intent(appContext, ShowImageActivity.class);
        // The viewer receives the path under the "image_video" key; starting it for a result is
        // what makes onActivityResult reload afterwards.
        intentShowImage.putExtra("image_video", path);
        startActivityForResult(intentShowImage, REQUEST_SHOW_IMAGE);
        // Show the full-screen ad on roughly one in three openings
        if (System.currentTimeMillis() % 3 == 0) {
            showAd();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the reload, as long as the request code matches.
        if (requestCode == REQUEST_SHOW_IMAGE) {
            images.clear();
            loadImages();
            hideSelectionBar();
            hideBottomBar();
            ScreenRecordPrefs.setDirectBack(appContext, false);
        }
    }

    @Override
    public void onDismiss() {
        // onDismiss, onAction and onReload all run the same reload sequence, but unlike onRefresh
        // they do not reset the adapter's selection mode.
        images.clear();
        loadImages();
        hideSelectionBar();
        hideBottomBar();
        ScreenRecordPrefs.setDirectBack(appContext, false);
    }

    @Override
    public void onAction() {
        images.clear();
        loadImages();
        hideSelectionBar();
        hideBottomBar();
        ScreenRecordPrefs.setDirectBack(appContext, false);
    }

    @Override
    public void onReload() {
        images.clear();
        loadImages();
        hideSelectionBar();
        hideBottomBar();
        ScreenRecordPrefs.setDirectBack(appContext, false);
    }

    @Override
    public void onRenamed() {
        // Renames and updates go through onRefresh, so they also leave WAIT mode and deselect
        // every item.
        onRefresh();
    }

    @Override
    public void onUpdate() {
        onRefresh();
    }

    /**
     * Receives taps and long presses on items, forwarded from onItemToggled and onSelectionStarted
     * when a listener has been set.
     */
    public interface ScreenshotListener {

        void onListCleared();

        void onItemClicked(VideoItem image);

        void onItemLongClicked(VideoItem image);

    }


}
