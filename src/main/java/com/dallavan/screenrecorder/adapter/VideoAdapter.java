/*
 * Backs a RecyclerView list of recorded videos, where each row shows one VideoFileInfo and some
 * positions also carry a native ad. The adapter switches between a normal mode, in which a tap
 * opens playback, and a WAIT selection mode, which a long press enters; in WAIT, taps toggle each
 * item's checked flag and check icons appear. The row popup menu and the delete dialogs act on the
 * shared videos list, the MediaStore and the files on disk. The hosting VideosFragment callback
 * and an optional VideoActionListener are told about data changes and selection events.
 */
package com.dallavan.screenrecorder.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AdManager;
import com.dallavan.screenrecorder.activity.PlayActivity;
import com.dallavan.screenrecorder.fragment.VideosFragment;
import com.dallavan.screenrecorder.model.VideoFileInfo;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.screen.DrecorderU_pic.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every row is bound as a video row, and ad rows add a native ad view on top of the same video
 * fields.
 */
public class VideoAdapter extends RecyclerView.Adapter {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;
    private static final String TAG = "e";
    private ArrayList<VideoFileInfo> videos = new ArrayList<>();
    /**
     * Shared by all rows, so the tap debounce applies across the whole list, not per item.
     */
    private long lastClickTime = 0;
    private Context context;
    private VideosFragment callback;
    /**
     * Public and writable directly, but only setMode and the long-press paths also call
     * notifyDataSetChanged so that rows rebind with the new mode.
     */
    public SelectionMode mode = SelectionMode.NONE;

    /**
     * NONE is normal browsing and WAIT shows check icons and toggles items on tap. PROCESS has no
     * binding branch, and a long press from PROCESS clears all selections before re-entering WAIT.
     */
    public enum SelectionMode {
        NONE, WAIT, PROCESS
    }

    /**
     * Read once from AdManager in the constructor, so ads loaded later are not seen by this
     * adapter instance.
     */
    private List<UnifiedNativeAd> ads;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types produce a VideoHolder or a subclass of it, which is what makes the cast
        // in onBindViewHolder hold for ad rows too.
        return createVideoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoHolder) holder, position);
    }

    /**
     * contentLayout and adContainer are declared, but the constructor does not look them up.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout contentLayout, cardView;
        private TextView fileName, resolution, duration, size;
        private ImageView thumbnail, editButton, checkIcon, moreButton;
        private RelativeLayout adContainer;

        VideoHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            fileName = itemView.findViewById(R.id.fileName);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            resolution = itemView.findViewById(R.id.resulotion);
            duration = itemView.findViewById(R.id.time_video);
            size = itemView.findViewById(R.id.size_content);
            editButton = itemView.findViewById(R.id.edit_btn);
            checkIcon = itemView.findViewById(R.id.iv_checking);
            moreButton = itemView.findViewById(R.id.more_setting_btn);
        }
    }

    /**
     * Extends VideoHolder, so the ad layout also holds the video views and bindVideo fills them as
     * it does for any other row.
     */
    class AdHolder extends VideoHolder {
        UnifiedNativeAdView adView;

        AdHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    private final class SectionHolder extends RecyclerView.ViewHolder {
        private TextView sectionLabel;

        SectionHolder(View view) {
            super(view);
            sectionLabel = view.findViewById(R.id.sectionID);
        }
    }

    public VideoAdapter(Context context, ArrayList<VideoFileInfo> videos, VideosFragment callback) {
        // Stores the caller's list reference, so removals made here, such as in deleteVideo, are
        // visible to the caller and the reverse.
        this.videos = videos;
        this.context = context;
        this.callback = callback;
        ads = AdManager.getInstance().getNativeAds();
    }

    // Ads are shown at position 2 and at every fourth position after the first
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_VIDEO;
        return (position % 4 == 0 || position == 2) ? TYPE_AD : TYPE_VIDEO;
    }

    public boolean isItemSelected(int position) {
        return videos.get(position).isSelected();
    }

    @NonNull
    public VideoHolder createVideoHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type decides the layout only, and an ad row still shows the video at that same
        // position.
        if (viewType == TYPE_AD) {
            view = inflater.inflate(R.layout.item_native_ads_content_video, parent, false);
            return new VideoAdapter.AdHolder(view);
        }
        view = inflater.inflate(R.layout.content_video, parent, false);
        return new VideoAdapter.VideoHolder(view);
    }

    /**
     * title becomes the MediaStore title. newPath is the new absolute path, used both for the _data
     * column and as the rename target on disk. The media row is updated before the file is
     * renamed, and onDataChanged runs only when the old file still exists.
     */
    private void renameVideo(String title, VideoFileInfo videoFileInfo, Context context, String newPath) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{videoFileInfo.getFilePath()}, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("_data", newPath);
        File file = new File(videoFileInfo.getFilePath());
        try {
            // The row is matched by the old absolute path. If the update throws, a toast is shown,
            // but the file rename below still runs.
            contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues, "_data = ?", new String[]{file.getAbsolutePath()});
        } catch (Exception unused) {
            Toast.makeText(context, context.getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
        }
        if (query != null) {
            query.close();
        }
        File file2 = new File(videoFileInfo.getFilePath());
        // The result of renameTo is only logged. The callback is refreshed whenever the old file
        // existed, whether or not the rename succeeded.
        if (file2.exists()) {
            Log.e("xxx ", " frename " + file2.renameTo(new File(newPath)));
            callback.onDataChanged();
        }
    }

    /**
     * Fills one row from videos.get(i) and wires its listeners, using the current mode to choose
     * how the edit button, the more button, the card background and the check icon look. On ad
     * positions it also fills the ad view, or hides it when no ads are loaded.
     */
    public void bindVideo(@NonNull VideoHolder videoHolder, final int i) {
        final VideoFileInfo videoFileInfo = videos.get(i);

        String sizeAsString = Formatter.formatFileSize(context, videoFileInfo.getSize());
        String sizeText = context.getString(R.string.size);

        videoHolder.fileName.setText(videoFileInfo.getName());
        videoHolder.resolution.setText(videoFileInfo.getResolution());
        videoHolder.size.setText(sizeText + ": " + sizeAsString);
        videoHolder.duration.setText(ScreenUtil.formatDuration(videoFileInfo.getDuration()));
        // The lambdas capture i at bind time, which is why deletions call notifyItemRangeChanged
        // so that later rows rebind with their new positions.
        videoHolder.moreButton.setOnClickListener(v -> showPopupMenu(videoHolder, i, videoFileInfo, v));
        videoHolder.editButton.setOnClickListener(v -> {
            openVideo(videoFileInfo, v);
        });
        boolean checked = videoFileInfo.checked;

        // Glide decodes the thumbnail straight from the video file path.
        Glide.with(context).load(videoFileInfo.getFilePath()).into(videoHolder.thumbnail);

        // PROCESS has no case, so in that mode a recycled holder keeps whatever visibility and
        // colors it was last given.
        switch (mode) {
            case NONE:
                videoHolder.editButton.setVisibility(View.VISIBLE);
                videoHolder.moreButton.setVisibility(View.VISIBLE);
                videoHolder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_trans));
                videoHolder.checkIcon.setVisibility(View.INVISIBLE);
                break;
            case WAIT:
                videoHolder.editButton.setVisibility(View.INVISIBLE);
                videoHolder.moreButton.setVisibility(View.INVISIBLE);
                if (checked) {
                    videoHolder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.md_deep_orange_50));
                    videoHolder.checkIcon.setImageResource(R.drawable.ic_verified);
                } else {
                    videoHolder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_trans));
                    videoHolder.checkIcon.setImageResource(R.drawable.ic_circle);
                }
                videoHolder.checkIcon.setVisibility(View.VISIBLE);
                break;
        }

        videoHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks that follow the previous one within 300 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 300) return;
                lastClickTime = SystemClock.elapsedRealtime();

                switch (mode) {
                    case NONE:
                        Intent intent = new Intent(context, PlayActivity.class);
                        intent.putExtra("edit_video", videoFileInfo.getFilePath());
                        context.startActivity(intent);
                        break;
                    case WAIT:
                        toggleSelected(i, videoFileInfo);
                        break;
                }
                // Runs after the switch in every mode, so the listener hears about plain taps too,
                // including ones that just launched PlayActivity.
                notifySelectionStarted(i, videoFileInfo);
            }
        });
        videoHolder.cardView.setOnLongClickListener(v -> onCardLongClick(i, videoFileInfo, v));
        videoHolder.cardView.setOnLongClickListener(v -> onCardLongPress(i, videoFileInfo, v));

        int viewType = getItemViewType(i);

        // The ad is chosen by position modulo the number of ads. For example, with 3 ads, position
        // 8 gets ads.get(2) and position 4 gets ads.get(1).
        if (viewType == TYPE_AD && !(ads.isEmpty())) {
            AdHolder adHolder = (AdHolder) videoHolder;
            adHolder.adView.setVisibility(View.VISIBLE);
            bindNativeAd(ads.get(i % ads.size()), adHolder.adView);
        } else if (viewType == TYPE_AD) {
            ((AdHolder) videoHolder).adView.setVisibility(View.GONE);
        }
    }

    private void showPopupMenu(VideoHolder videoHolder, int i, VideoFileInfo videoFileInfo, View v) {
        // Anchored to the row's more button so that the menu opens beside it.
        PopupMenu popupMenu = new PopupMenu(context, videoHolder.moreButton);
        popupMenu.getMenuInflater().inflate(R.menu.popupmenu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> onPopupItemClick(videoHolder, i, videoFileInfo, item));
        popupMenu.show();
    }

    private boolean onPopupItemClick(VideoHolder videoHolder, int i, VideoFileInfo videoFileInfo, MenuItem item) {
        // Every branch falls through to return true, so each menu click counts as handled.
        switch (item.getItemId()) {
            case R.id.detail:
                new DetailDialog().showDetails(context, i);
                break;
            case R.id.delete:
                confirmDeleteItem(i);
                break;
            case R.id.rename:
                listener.onRenameRequested(i, videoFileInfo, videos);
                break;
            case R.id.share:
                // Uses the holder's current adapter position rather than the i captured at bind
                // time.
                shareVideo(videoHolder.getAdapterPosition());
                break;
        }
        return true;
    }

    private void openVideo(VideoFileInfo videoFileInfo, View view) {
        // Only the file path is handed to the fragment, which opens the editor.
        callback.openEditor(videoFileInfo.getFilePath());
    }

    /**
     * From NONE or PROCESS, the first long press checks the item, switches to WAIT and redraws
     * every row, so all check icons appear. For example, a long press on row 3 in NONE sets row 3
     * checked, fires onSelectionStarted(3, …) and rebinds the list. In WAIT, it only toggles the
     * item and reports onItemSelected.
     */
    private boolean onCardLongClick(int i, VideoFileInfo videoFileInfo, View v) {
        if (mode == SelectionMode.PROCESS) {
            setAllSelected(false);
        }
        toggleSelected(i, videoFileInfo);
        if (mode == SelectionMode.NONE || mode == SelectionMode.PROCESS) {
            mode = SelectionMode.WAIT;
            if (listener != null) {
                listener.onSelectionStarted(i, videoFileInfo);
            }
            notifyDataSetChanged();
        } else if (mode == SelectionMode.WAIT) {
            notifySelectionStarted(i, videoFileInfo);
        }
        return true;
    }

    /**
     * Same steps as onCardLongClick: clear on PROCESS, toggle, then enter WAIT with a full rebind,
     * or report the toggle when already in WAIT.
     */
    private boolean onCardLongPress(int i, VideoFileInfo videoFileInfo, View v) {
        if (mode == SelectionMode.PROCESS) {
            setAllSelected(false);
        }
        toggleSelected(i, videoFileInfo);
        if (mode == SelectionMode.NONE || mode == SelectionMode.PROCESS) {
            mode = SelectionMode.WAIT;
            if (listener != null) {
                listener.onSelectionStarted(i, videoFileInfo);
            }
            notifyDataSetChanged();
        } else if (mode == SelectionMode.WAIT) {
            notifySelectionStarted(i, videoFileInfo);
        }
        return true;
    }

    /**
     * Registers each asset view with the ad view, fills the views from the ad, and only then hands
     * the ad to the view with setNativeAd.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        unifiedNativeAdView.setVisibility(View.VISIBLE);
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_icon));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));

        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            // INVISIBLE keeps the icon's space in the layout, so the headline does not shift.
            unifiedNativeAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        // The rating and the advertiser share one slot: the advertiser text is shown only when the
        // ad has no star rating.
        if (nativeAd.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Scans the whole list without stopping early and returns true if any item's name equals the
     * given name exactly.
     */
    private boolean hasVideoNamed(String name) {
        boolean found = false;
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getName().equals(name)) {
                found = true;
            }
        }
        return found;
    }

    private void shareVideo(int pos) {
        Uri uri;
        // From API 24 onward, a content URI from the FileProvider with this authority is used.
        // Older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.screen.DrecorderU_pic.provider", new File(videos.get(pos).getFilePath()));
        } else {
            uri = Uri.fromFile(new File(videos.get(pos).getFilePath()));
        }
        Intent action = new Intent().setAction("android.intent.action.SEND");
        action.setType("video/*");
        // Lets the app picked in the chooser read the shared URI.
        action.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        action.putExtra("android.intent.extra.STREAM", uri);
        context.startActivity(Intent.createChooser(action, context.getString(R.string.share_intent_notification_title)));
    }

    /**
     * Removes the MediaStore row, deletes the file, then drops the item from the list and notifies
     * the view.
     */
    private void deleteVideo(int n) {
        if (n < 0) {
            // A negative position is replaced by 1, not rejected.
            n = 1;
        }
        removeFromMediaStore(context, videos.get(n).getFilePath());
        new File(videos.get(n).getFilePath()).delete();
        videos.remove(n);
        notifyItemRemoved(n);
        // Rebinds every row after the removed one, since their bound positions have shifted down
        // by one.
        notifyItemRangeChanged(n, videos.size());
        callback.onDataChanged();
    }

    private void deleteVideos(ArrayList<VideoFileInfo> list) {
        // Rows and files are removed, but the in-memory videos list is not changed here.
        // Refreshing the list is left to callback.onDataChanged.
        for (VideoFileInfo videoFileInfo : list) {
            removeFromMediaStore(context, videoFileInfo.getFilePath());
            new File(videoFileInfo.getFilePath()).delete();
        }
        if (callback != null) {
            callback.updateSelectionText();
            callback.onDataChanged();
        }
    }

    public static void removeFromMediaStore(Context context, String path) {
        // Deletes every external Files row whose _data column equals the path.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
    }


    public int getSelectedCount() {
        // Builds a new filtered list on each call, so the cost grows with the list size.
        return getSelectedVideos().size();
    }

    public void confirmDelete(final ArrayList<VideoFileInfo> list) {
        // An empty list shows no dialog. The dialog cannot be dismissed by back or an outside tap,
        // and only the positive button deletes.
        if (list.size() > 0) {
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.delete_title)).setMessage(context.getString(R.string.delete_video_message)).setCancelable(false).setPositiveButton(
                    android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteVideos(list);
                        }
                    }).setNegativeButton(
                    android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
        }
    }

    private void confirmDeleteItem(int n) {
        // The position n was fixed when the popup item was clicked, and it is used as is when the
        // user confirms.
        new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.delete_title)).setMessage(context.getResources().getString(R.string.delete_video_message)).setCancelable(false).setPositiveButton(
                android.R.string.yes, (di, which) -> onDeleteConfirmed(n, di, which)).setNegativeButton(
                android.R.string.no, (di, which) -> doNothing(di, which)).show();

    }

    private static void doNothing(DialogInterface di, int which) {
    }

    private void onDeleteConfirmed(int n, DialogInterface di, int which) {
        deleteVideo(n);
    }

    /**
     * Compares calendar days, not 24-hour spans. Both the timestamp and now are cut to local
     * midnight first, so a video from late yesterday evening gives a difference of exactly one
     * day, which maps to the yesterday string.
     */
    private String formatDate(Date date) {
        Calendar now = startOfDay(new Date().getTime());
        // 1 - gather the milliseconds of the two days
        long modifiedDate = date.getTime();
        long currentDate = now.getTimeInMillis();

        Calendar modifiedDay = startOfDay(modifiedDate);

        // 2 - compare
        long diff = (modifiedDay.getTimeInMillis() - currentDate);

        // Math.abs makes a date one day in the future count as 1 as well. Integer division drops
        // any part of a day left over.
        int differentDays = (int) Math.abs(diff/(1000*60*60*24)); // the different days

        // Any change of calendar year picks the format with the year, even when the two days are
        // adjacent, such as the last day of one year and the first of the next.
        int differentYears = now.get(Calendar.YEAR) - modifiedDay.get(Calendar.YEAR);

        Log.d("ScreenRecorder", "yeardiff: " + differentYears);

        // 3 - outputs
        if (differentYears == 0) {
            switch (differentDays) {
                case 0:
                    return context.getString(R.string.today);
                case 1:
                    return context.getString(R.string.yestoday);
                default:
                    SimpleDateFormat fmt = new SimpleDateFormat("EEEE, dd MMM", Locale.getDefault());
                    return  fmt.format(date);
            }
        }
        else {
            SimpleDateFormat fmt = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.getDefault());
            return  fmt.format(date);
        }
    }

    /**
     * Keeps the date in the default time zone and zeroes the hour, minute, second and millisecond
     * fields.
     */
    private Calendar startOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public class DetailDialog {
        /**
         * Reads path, name, resolution and size from videos.get(pos). The dialog can be cancelled,
         * and the close icon also dismisses it.
         */
        public void showDetails(Context ctx, int pos) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R. layout.dialog_custom);
            ImageView close = dialog.findViewById(R.id.close);
            TextView textView_location = dialog.findViewById(R.id.location_info);
            textView_location.setText(ctx.getString(R.string.location) + ": " + videos.get(pos).getFilePath());
            TextView textView_name = dialog.findViewById(R.id.name_image_info);
            textView_name.setText(ctx.getString(R.string.name) + ": " + videos.get(pos).getName());
            TextView textView_resolution = dialog.findViewById(R.id.resulotion);
            textView_resolution.setText(ctx.getString(R.string.resolution) + ": " + videos.get(pos).getResolution());
            TextView textView_size = dialog.findViewById(R.id.size_info);
            String fileSize = Formatter.formatFileSize(ctx, videos.get(pos).getSize());
            textView_size.setText(ctx.getString(R.string.size) + ": " + fileSize);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Returns a new list of the items whose checked flag is set, in list order.
     */
    public ArrayList<VideoFileInfo> getSelectedVideos() {
        ArrayList<VideoFileInfo> arrayList = new ArrayList<>();
        for (VideoFileInfo videoFileInfo : videos) {
            if (videoFileInfo.isChecked()) {
                arrayList.add(videoFileInfo);
            }
        }
        return arrayList;
    }

    /**
     * Gives indices in the same order as getSelectedVideos, so the two lists line up entry for
     * entry.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).isChecked()) {
                arrayList.add(i);
            }
        }
        return arrayList;
    }

    /**
     * Flips the flag on the given item and rebinds only that row, which is enough while the mode
     * itself is not changing.
     */
    private void toggleSelected(int i, VideoFileInfo videoFileInfo) {
        videoFileInfo.checked = !videoFileInfo.checked;
        notifyItemChanged(i);
    }

    private void notifySelectionStarted(int i, VideoFileInfo videoFileInfo) {
        // Only acts when a listener has been set, and forwards the item as onItemSelected.
        if (listener != null) {
            listener.onItemSelected(i, videoFileInfo);
        }
    }

    public VideoAdapter setListener(VideoActionListener videoActionListener) {
        listener = videoActionListener;
        return this;
    }

    /**
     * Changes the flags only. Callers must notify the adapter themselves, as enterSelectMode does.
     */
    public void setAllSelected(boolean selected) {
        for (VideoFileInfo videoFileInfo : videos) {
            videoFileInfo.setChecked(selected);
        }
    }

    /**
     * Clears all selections before the full rebind, so WAIT always starts with nothing checked.
     */
    public void enterSelectMode() {
        mode = SelectionMode.WAIT;
        setAllSelected(false);
        notifyDataSetChanged();
    }

    public SelectionMode getMode() {
        return mode;
    }

    public ArrayList<VideoFileInfo> getVideos() {
        return videos;
    }

    /**
     * Sets the mode and rebinds every row, since visibility and colors depend on the mode.
     */
    public void setMode(SelectionMode selectionMode) {
        this.mode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Null until setListener is called. The selection paths check it for null before use.
     */
    private VideoActionListener listener = null;

    /**
     * onSelectionStarted fires when a long press enters WAIT, onItemSelected after each tap and
     * each long press while in WAIT, and onRenameRequested from the popup menu along with the full
     * list.
     */
    public interface VideoActionListener {
        void onItemSelected(int position, VideoFileInfo videoFileInfo);

        void onSelectionStarted(int position, VideoFileInfo videoFileInfo);

        void onRenameRequested(int position, VideoFileInfo videoFileInfo, List<VideoFileInfo> list);
    }
}
