/*
 * Lists the screen recordings that MediaStore knows under one recorder folder in a RecyclerView,
 * with storage usage text, a delete bar for selections, a banner ad and an interstitial ad.
 * loadVideos queries MediaStore on an AsyncTask through queryVideos, then on the UI thread swaps
 * the results into the videos list that the adapter shares. The adapter calls back into
 * onSelectionStarted and onItemSelected, which show the delete bar and put a selection count into
 * contentSizeText. onDataChanged, onRefresh and resetWaitState go back to the storage text and
 * clear the direct-back preference. onAttach must store the context and onViewCreated must build
 * the adapter before any load result arrives.
 */
package com.dallavan.screenrecorder.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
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

import com.dallavan.core.AdBuilder;
import com.dallavan.core.InterstitialAd;
import com.dallavan.screenrecorder.activity.EditVideoActivity;
import com.dallavan.screenrecorder.adapter.VideoAdapter;
import com.dallavan.screenrecorder.adapter.VideoAdapter.SelectionMode;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.dallavan.screenrecorder.custom.indicators.LayoutMangager;
import com.dallavan.screenrecorder.dialog.EditVideoNameDialog;
import com.dallavan.screenrecorder.dialogloading.LoadingDialog;
import com.dallavan.screenrecorder.base.BaseFragment;
import com.dallavan.screenrecorder.model.VideoFileInfo;
import com.dallavan.screenrecorder.text.RefreshCallback;
import com.dallavan.screenrecorder.text.callback.EventBus;
import com.dallavan.screenrecorder.util.FileUtils;
import com.dallavan.screenrecorder.util.Logger;
import com.dallavan.screenrecorder.util.StorageUtils;
import com.dallavan.screenrecorder.util.VideoMetadata;
import com.screen.DrecorderU_pic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, VideoAdapter.VideoActionListener,
        EditVideoNameDialog.OnRenameListener, RefreshCallback {

    /**
     * Lets onActivityResult tell a return from the editor started by openEditor apart from other
     * results, so that only this return reloads the list.
     */
    private static final int REQUEST_CODE_EDIT = 111;
    private TextView emptyView;
    /**
     * Shared by two displays: updateStorageText writes "free/total" here, and updateSelectionText
     * overwrites it with the selection count.
     */
    private TextView contentSizeText;
    private RecyclerView recyclerView;

    private LinearLayout deleteView;
    private ImageView prevButton;
    private ImageView deleteButton;

    private VideoAdapter adapter;

    private FrameLayout adContainer;

    private ProgressDialog loadingDialog;
    /**
     * The adapter is given this exact instance, so it must be changed in place (clear/addAll) and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<VideoFileInfo> videos = new ArrayList<>();
    /**
     * Stays null unless set from outside; when null, selection callbacks skip it. Only
     * onItemChecked is called in this class.
     */
    VideoSelectionListener listener = null;

    private InterstitialAd fullScreenAd = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    /**
     * Uses only the first storage volume and assumes the list holds at least one path. Free space
     * is total minus used: with 64 GB total and 40 GB used it shows about "24 GB/64 GB", with
     * units chosen by Formatter.
     */
    private void updateStorageText() {
        ArrayList<String> paths = StorageUtils.getStorageVolumePaths(attachedContext);
        long total = StorageUtils.getTotalSpaceOrThrow(paths.get(0));
        long free = total - StorageUtils.getUsedSpace(paths.get(0));

        String freeStr = Formatter.formatFileSize(attachedContext, free);
        String totalStr = Formatter.formatFileSize(attachedContext, total);
        contentSizeText.setText(freeStr + "/" + totalStr);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getInstance().register(this);
        emptyView = view.findViewById(R.id.video_tv);
        contentSizeText = view.findViewById(R.id.text_content_size);


        recyclerView = view.findViewById(R.id.videos_rv);
        deleteView = view.findViewById(R.id.delete_view);
        prevButton = view.findViewById(R.id.prev_btn);
        deleteButton = view.findViewById(R.id.delete_btn);
        // Runs before the first load, so the storage text is already shown while the loading
        // dialog is up.
        updateStorageText();
        loadBannerAd();

        deleteButton.setOnClickListener(VideosFragment::onDeleteButtonClick);
        loadFullAd();

        // Setup the RecyclerView
        setupRecyclerView(videos);
        // Load the videos from MediaStore
        loadVideos();
    }
    /**
     * Reads the container through getView, so it only works once the view exists; onViewCreated is
     * where it is called.
     */
    public void loadBannerAd() {
        adContainer = getView().findViewById(R.id.admob_banner);
        AdBuilder.create(requireActivity(), adContainer)
                .setAdUnitId(getString(R.string.banner_ad_id)).load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes free space each time the fragment returns, since recordings made or deleted
        // elsewhere change it.
        updateStorageText();

    }

    // Placeholder listener; replaced once selection starts
    private static void onDeleteButtonClick(View view) {

    }

    @Override
    public void onDestroyView() {
        // Empties the list the adapter shares when the view goes away; the next onViewCreated
        // fills it again through loadVideos.
        videos.clear();
        super.onDestroyView();
    }


    @SuppressLint("StaticFieldLeak")
    private void loadVideos() {
        // context is cast to Activity, so this needs an Activity host. When it is finishing, no
        // dialog is created and the query still runs.
        if (!((Activity) context).isFinishing()) {
            loadingDialog = LoadingDialog
                    .createWithMessage(context, context.getResources().getString(R.string.please_wait));
            loadingDialog.show();
        }
        // Filled off the UI thread so that the adapter's list is never changed from the
        // background.
        final List<VideoFileInfo> loaded = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                return loadInBackground(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onLoadFinished(aVoid);
            }

            // Runs off the UI thread, so it fills its own list; onLoadFinished hands it to the
            // list the adapter reads on the UI thread.
            protected Void loadInBackground(Void... params) {
                loaded.addAll(queryVideos(context, ScreenRecordPrefs.getSortType(context)));
                return null;
            }

            protected void onLoadFinished(Void v) {
                super.onPostExecute(v);
                // Swaps contents in place, keeping the adapter's reference valid, and then
                // notifies it.
                videos.clear();
                videos.addAll(loaded);
                adapter.notifyDataSetChanged();
                // The empty text shows only when the query returned no rows that passed the checks
                // in queryVideos.
                if (videos.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // loadingDialog stays null if the activity was finishing when the first load
                // started, hence the null check before dismissing.
                if (!((Activity) context).isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }.execute();

    }

    /**
     * Sort codes map as 0 title ascending, 1 title descending, 2 date added ascending and 3 date
     * added descending; any other value keeps the initial title-ascending order. Only rows whose
     * file path starts with the recorder folder are returned, in cursor order, each turned into a
     * VideoFileInfo.
     */
    public static List<VideoFileInfo> queryVideos(Context context, int orderType) {
        @SuppressLint("InlinedApi") String order = MediaStore.Video.Media.TITLE;
        switch (orderType) {
            case 0:
                order = MediaStore.Video.Media.TITLE;
                break;
            case 1:
                order = MediaStore.Video.Media.TITLE + " DESC";
                break;
            case 2:
                order = MediaStore.Video.Media.DATE_ADDED + " ASC";
                break;
            case 3:
                order = MediaStore.Video.Media.DATE_ADDED + " DESC";
                break;
        }
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/bsRecorder/ScreenRecorder";


        List<VideoFileInfo> videos = new ArrayList<>();
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.MediaColumns.MIME_TYPE,
        };

        // The LIKE clause with a trailing % keeps only rows whose DATA path begins with the folder
        // path built above.
        Cursor c = context.getContentResolver().query(
                uri,
                projection,
                MediaStore.Video.Media.DATA + " LIKE " + "'" + path + "%'",
                null,
                order
        );


        // On a fresh cursor the first moveToNext lands on row one, so the do-while handles every
        // row and an empty result skips the loop.
        if (c != null && c.moveToNext()) {
            do {
                String title = c.getString(
                        c.getColumnIndex(MediaStore.Video.Media.TITLE));
                String videoPath = c.getString(
                        c.getColumnIndex(MediaStore.Video.Media.DATA));
                String durationStr = c.getString(
                        c.getColumnIndex(MediaStore.Video.Media.DURATION));
                String resolution = c.getString(
                        c.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                long size = c.getLong(
                        c.getColumnIndex(MediaStore.Video.Media.SIZE));
                String dateStr = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));

                // Each row has its own try, so a row that throws (for example a non-numeric
                // duration in parseLong) is logged and dropped while the others go on.
                try {
                    File folder = new File(path);
                    // When the folder is missing, FileUtils.createFolders is called before the row
                    // is judged.
                    if (!folder.exists()) {
                        FileUtils.createFolders();
                    }
                    long duration;
                    // A MediaStore duration that is missing or at most 1000 ms, or a path outside
                    // the folder, sends the row to a file-based check. For example, "800" fails
                    // this test, the file is read, and a result of 4500 keeps the row with that
                    // duration and a resolution read from the file. A result of 0 or less, or a
                    // path still outside the folder, skips the row.
                    if (durationStr == null || videoPath == null || Long.parseLong(durationStr) <= 1000
                            || !videoPath.contains(folder.getPath())) {
                        duration = VideoMetadata.getDuration(videoPath);
                        if (duration <= 0 || videoPath == null || !videoPath.contains(folder.getPath())) {
                            continue;
                        } else {
                            resolution = getVideoResolution(new File(videoPath));
                            videos.add(
                                    new VideoFileInfo(title, duration, videoPath, resolution, size, dateStr + "000"));
                            continue;
                        }
                    }
                    // Normal case: both the duration and the resolution come straight from
                    // MediaStore.
                    duration = Long.parseLong(durationStr);
                    videos.add(new VideoFileInfo(title, duration, videoPath, resolution, size, dateStr + "000"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        // Closed after the loop; a null cursor means no rows and an empty list.
        if (c != null) {
            c.close();
        }
        Logger.log("cxxxccc" + videos.size());
        return videos;
    }

    /**
     * The given list becomes the adapter's data, and the fragment is passed to the adapter both in
     * the constructor and as its listener.
     */
    private void setupRecyclerView(ArrayList<VideoFileInfo> mediaList) {
        RecyclerView.LayoutManager layoutManager = new LayoutMangager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        adapter = new VideoAdapter(context, mediaList, this).setListener(this);

        recyclerView.setAdapter(adapter);

    }

    /**
     * Set in onAttach and null before that; loadVideos, queryVideos, the rename dialog and
     * openEditor all use this field rather than attachedContext.
     */
    private Context context = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onDataChanged() {
        loadVideos();
        updateStorageText();
        hideDeleteView();
        if (adapter.getMode() == SelectionMode.WAIT) {
            adapter.setMode(SelectionMode.NONE);
            adapter.setAllSelected(false);
            adapter.notifyDataSetChanged();
            deleteView.setVisibility(View.INVISIBLE);
            ScreenRecordPrefs.setDirectBack(attachedContext, false);
        }
        ScreenRecordPrefs.setDirectBack(attachedContext, false);
    }

    private void hideDeleteView() {
        deleteView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemSelected(int position, VideoFileInfo item) {
        if (listener != null) {
            listener.onItemChecked(item);
        }
        if (adapter.mode == SelectionMode.NONE) {
            return;
        }
        updateSelectionText();
    }

    public void updateSelectionText() {
        // Shows the adapter's current selected count followed by the video string resource.
        contentSizeText.setText(adapter.getSelectedCount() + " " + getString(R.string.video));
    }

    @Override
    public void onSelectionStarted(int position, VideoFileInfo item) {
        if (listener != null) {
            listener.onItemChecked(item);
        }

        updateSelectionText();
        deleteView.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this::deleteSelected);
        prevButton.setOnClickListener(this::cancelSelection);
        ScreenRecordPrefs.setDirectBack(attachedContext, true);
    }

    private void deleteSelected(View view) {
        // Hands the current selection to the adapter's confirmDelete, then refreshes the count
        // from whatever the adapter reports right after that call.
        ArrayList<VideoFileInfo> videosToDelete = adapter.getSelectedVideos();
        adapter.confirmDelete(videosToDelete);
        updateSelectionText();
    }


    private void cancelSelection(View view) {
        // Hands the action to adapter.enterSelectMode and then refreshes the count text.
        adapter.enterSelectMode();
        updateSelectionText();
    }

    @Override
    public void onRenameRequested(int position, VideoFileInfo item, List<VideoFileInfo> allItems) {
        FragmentManager fm = getFragmentManager();
        EditVideoNameDialog dialog = EditVideoNameDialog.newInstance(context,item, this.videos,
                this);
        dialog.setCancelable(false);
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    /**
     * Returns early if called before setupRecyclerView has made the adapter. Unlike onDataChanged
     * it does not reload, and it acts only in WAIT mode.
     */
    public void resetWaitState() {
        if (adapter == null) {
            return;
        }
        if (adapter.getMode() == SelectionMode.WAIT) {
            adapter.setMode(SelectionMode.NONE);
            adapter.setAllSelected(false);
            adapter.notifyDataSetChanged();
            deleteView.setVisibility(View.INVISIBLE);
            updateStorageText();
            ScreenRecordPrefs.setDirectBack(attachedContext, false);
        }
    }

    /**
     * Returns "width x height", e.g. "1080 x 1920", or a fixed text when metadata cannot be read
     * or parsed; the retriever is released either way.
     */
    private static String getVideoResolution(File file) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file.getPath());
            // Integer.valueOf throws on missing or non-numeric metadata, and that path ends in the
            // catch below.
            int width = Integer.valueOf(
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return width + " x " + height;
        } catch (Exception e) {
            return "Exception occurred";
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Outside observer of selection changes; of its methods, this class calls only onItemChecked.
     */
    public interface VideoSelectionListener {
        void onItemChecked(VideoFileInfo item);

        void onItemUnchecked(VideoFileInfo item);

        void onVideosChanged();
    }

    private void showFullAd() {
        if (fullScreenAd != null) {
            fullScreenAd.show();
        }
    }

    /**
     * Preloads with auto-show turned off, so the ad appears only when openEditor calls showFullAd.
     */
    private void loadFullAd() {
        fullScreenAd = InterstitialAd.create(attachedContext)
                .setAutoShow(false)
                .setAdUnitId(getString(R.string.full_ad_id));
        fullScreenAd.load();

    }
    /**
     * Starts the editor with the path under the "edit_video" extra and shows the interstitial
     * right after launching it; the editor's return is caught by onActivityResult.
     */
    public void openEditor(String path) {
        Intent intent = new Intent(context, EditVideoActivity.class);
        intent.putExtra("edit_video", path);
        startActivityForResult(intent, REQUEST_CODE_EDIT);

        showFullAd();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the editor, including a cancel, triggers a full reload.
        if (requestCode == REQUEST_CODE_EDIT) {
            onRefresh();
        }

    }
    @Override
    public void onRefresh() {
        loadVideos();
        updateStorageText();
        hideDeleteView();
        ScreenRecordPrefs.setDirectBack(attachedContext, false);
    }

    @Override
    public void onRenamed() {
        onDataChanged();
    }

    @Override
    protected void onReset() {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter.getMode() == SelectionMode.WAIT) {
            adapter.setMode(SelectionMode.NONE);
        }
    }
}
