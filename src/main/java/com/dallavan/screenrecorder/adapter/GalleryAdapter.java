/*
 * Shows image files as cards in a RecyclerView, with native ad views inside some rows, a popup
 * menu on each card for share, delete, details and rename, and a multi-select mode. Each bind
 * reads items, mode and each VideoItem's checked flag. Taps and long presses change that state,
 * rebind rows with notify calls and report to the ItemListener. Opening an image, refreshing and
 * selection counts go through the ScreenshotFragment callback. Deleting removes the MediaStore row
 * first and then the file on disk.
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
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AdManager;
import com.dallavan.screenrecorder.model.VideoItem;
import com.dallavan.screenrecorder.fragment.ScreenshotFragment;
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
 * Adapter over a list of VideoItem entries whose file path serves for loading,
 * sharing, renaming and deleting. Ad rows are not extra entries: every row, ad or not, binds
 * items.get(position), so the item count equals items.size().
 */
public class GalleryAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType; createHolder uses them to pick the layout and the
     * holder class.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_AD = 1;
    private ArrayList<VideoItem> items = new ArrayList<>();
    /**
     * NONE: taps open the image and the menu button shows. WAIT: taps toggle checked flags and
     * rows show check icons. PROCESS: bind and tap leave rows as they are, and a long press clears
     * all checks first.
     */
    public enum SelectionMode {
        NONE,
        WAIT,
        PROCESS
    }
    /**
     * A public field that can also be set through setMode; direct writes do not rebind rows, while
     * setMode rebinds every row.
     */
    public SelectionMode mode = SelectionMode.NONE;
    private Context context;
    private ScreenshotFragment callback;
    /**
     * Taken once from AdManager at construction. When it is empty, ad rows hide their ad view
     * instead of binding one.
     */
    private List<UnifiedNativeAd> nativeAds;


    /**
     * Time of the last accepted card tap. It is shared by all rows, so a second tap on any card
     * within 300 ms is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Stays null until setListener is called; notifyItemSelected and the long-press handlers check
     * for null before calling it.
     */
    private ItemListener listener = null;
    private File directory;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds for both view types because AdHolder extends ImageHolder.
        bindImage((ImageHolder) holder, position);
    }

    public GalleryAdapter(Context context, ArrayList<VideoItem> items, ScreenshotFragment callback) {
        this.items = items;
        Log.d("AAAAAAAAA", "size" + items.size());
        this.context = context;
        this.callback = callback;
        this.nativeAds = AdManager.getInstance().getNativeAds();
    }

    public boolean isItemSelected(int position) {
        return items.get(position).isSelected();
    }



    /**
     * An ad row's layout must contain ad_view and every id that ImageHolder looks up, because
     * bindImage writes item data into the same holder fields.
     */
    public ImageHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            View view = inflater.inflate(R.layout.item_native_ads_content_image, parent, false);
            return new AdHolder(view);
        }
        View view = inflater.inflate(R.layout.content_image, parent, false);

        return new ImageHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first because 0 % 4 == 0 would otherwise make the first row an ad.
        if (position == 0) {
            return TYPE_NORMAL;
        }
        // Position 2 and every fourth position carry a native ad
        if (position == 2 || position % 4 == 0) {
            // For example, positions 2, 4, 8 and 12 give ads, while 6 and 10 do not, since 6 % 4
            // and 10 % 4 are both 2.
            return TYPE_AD;
        }
        return TYPE_NORMAL;
    }

    public void bindImage(@NonNull final ImageHolder holder, final int position) {
        final VideoItem item = items.get(position);
        // formatFileSize renders the byte count in device units and locale, for example 1536 bytes
        // as about 1.5 kB.
        String formattedSize = Formatter.formatFileSize(context, item.getSize());
        String sizeLabel = this.context.getString(R.string.size);
        holder.resolution.setText(item.getResolution());
        holder.sizeText.setText(sizeLabel + ": " + formattedSize);
        holder.nameText.setText("" + item.getName());
        Glide.with(context).load(item.getFilePath()).into(holder.thumbnail);
        // The lambda captures the position and item from bind time, and the menu later acts on
        // both.
        holder.moreButton.setOnClickListener(view -> showPopupMenu(holder,position,item,view));

        // Reads the checked field directly; toggleSelection and setAllSelected are the methods
        // that change it.
        boolean isSelected = item.checked;
        switch (mode)
        {
            case NONE:
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_trans));
                holder.checkIcon.setVisibility(View.INVISIBLE);
                break;
            case WAIT:
                holder.moreButton.setVisibility(View.INVISIBLE);
                if (isSelected)
                {
                    holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.md_deep_orange_50));
                    holder.checkIcon.setImageResource(R.drawable.ic_verified);
                }
                else
                {
                    holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_trans));
                    holder.checkIcon.setImageResource(R.drawable.ic_circle);
                }
                holder.checkIcon.setVisibility(View.VISIBLE);
                break;
            // PROCESS leaves the background, check icon and menu button as they were last set on
            // this recycled holder.
            case PROCESS:
                break;
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // elapsedRealtime is monotonic, so changes to the wall clock do not affect the 300
                // ms guard.
                if (SystemClock.elapsedRealtime() - lastClickTime < 300) return;
                lastClickTime = SystemClock.elapsedRealtime();
                switch (mode)
                {
                    case NONE:
                        callback.openImage(item.getFilePath());
                        break;
                    case WAIT:
                        toggleSelection(position,item);
                        break;
                    case PROCESS:
                        break;
                }
                // This runs after every mode case, so the listener also hears of taps in NONE and
                // PROCESS, not only toggles.
                notifyItemSelected(position,item);
            }
        });
        holder.cardView.setOnLongClickListener(view -> onItemLongClick(position,item,view));
        holder.cardView.setOnLongClickListener(view -> onItemSelectLongClick(position,item,view));
        // The type is recomputed from the position, and ad positions were given an AdHolder in
        // createHolder, so the cast below holds.
        int type = getItemViewType(position);
        if (type == TYPE_AD && !nativeAds.isEmpty()) {
            AdHolder adHolder = (AdHolder) holder;
            adHolder.adView.setVisibility(View.VISIBLE);
            // Ads are picked round robin by position: with 3 ads, position 8 shows ad 8 % 3 = 2
            // and position 4 shows ad 1.
            bindAdView(nativeAds.get(position % nativeAds.size()), adHolder.adView);
        } else if (type == TYPE_AD) {
            AdHolder adHolder = (AdHolder) holder;
            // With no ads loaded, the ad view is hidden and the row shows only the item card.
            adHolder.adView.setVisibility(View.GONE);
        }

    }

    private void showPopupMenu(ImageHolder holder, int position, VideoItem item, View view) {
        // The popup is anchored on the menu button so it opens beside that button.
        PopupMenu menu = new PopupMenu(this.context, holder.moreButton);
        menu.getMenuInflater().inflate(R.menu.image_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(menuItem -> onMenuItemClick( holder, position, item, menuItem));
        menu.show();
    }

    private boolean onMenuItemClick(ImageHolder holder, int position, VideoItem item, MenuItem menuItem) {
        // Share and delete use the holder's current adapter position, while details and rename use
        // the position captured when the row was bound.
        switch (menuItem.getItemId())
        {
            case R.id.image_share:
                shareImage(holder.getAdapterPosition());
                break;
            case R.id.image_delete:
                confirmDelete(holder.getAdapterPosition());
                break;
            case R.id.image_detail:
                new ImageDetailDialog().showDetails(this.context,position);
                break;
            case R.id.image_rename:
                listener.onItemRenamed(position,item,items);
                break;
        }
        // Returning true marks the click as handled for every menu id.
        return true;
    }

    /**
     * From PROCESS, all checks are cleared first, so the pressed item ends up the only checked
     * one; from NONE, other items keep their flags. Entering WAIT needs a full rebind because
     * every row changes its icon and menu button, while inside WAIT only the listener is told.
     */
    private boolean onItemLongClick(int position, VideoItem item, View view) {
        if (mode == SelectionMode.PROCESS){
            setAllSelected(false);
        }
        toggleSelection(position,item);
        switch (mode)
        {
            case NONE:
            case PROCESS:
                mode = SelectionMode.WAIT;
                if(listener != null)listener.onSelectionStarted(position,item);
                // toggleSelection already rebound this row; the full rebind updates every other
                // row for WAIT.
                notifyDataSetChanged();
                break;
            case WAIT:
                notifyItemSelected(position,item);
                break;
        }
        return true;
    }

    /**
     * Takes the same steps as onItemLongClick, so both give the same mode and flag changes for a
     * given press.
     */
    private boolean onItemSelectLongClick(int position, VideoItem item, View view) {
        if (mode == SelectionMode.PROCESS){
            setAllSelected(false);
        }
        toggleSelection(position,item);
        switch (mode)
        {
            case NONE:
            case PROCESS:
                mode = SelectionMode.WAIT;
                if(listener != null)listener.onSelectionStarted(position,item);
                notifyDataSetChanged();
                break;
            case WAIT:
                notifyItemSelected(position,item);
                break;
        }
        return true;
    }



    /**
     * Each child view is registered with the UnifiedNativeAdView before setNativeAd, which is
     * called last so the SDK sees the registered views.
     */
    private void bindAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image iconDrawable = nativeAd.getIcon();
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
        if (iconDrawable == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(iconDrawable.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // When there is a star rating it takes the slot and the advertiser view is left as it was.
        // The advertiser text is shown only when there is no rating.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Adds the ad view on top of the inherited image fields, so ad rows still bind item data.
     */
    class AdHolder extends ImageHolder {
        UnifiedNativeAdView adView;
        AdHolder (View itemView){
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }


    /**
     * Looks up the row's child views once per holder, so later binds do not repeat findViewById.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView resolution;
        private TextView sizeText;
        private TextView nameText;
        private ImageView moreButton;
        private FrameLayout adContainer;
        private TextView titleText;
        private TextView dateText;
        private ImageView playIcon;
        private ConstraintLayout rootLayout;
        private ConstraintLayout cardView;
        private ImageView checkIcon;

        ImageHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            resolution = view.findViewById(R.id.image_resolution);
            sizeText = view.findViewById(R.id.image_size);
            nameText = view.findViewById(R.id.image_name);
            moreButton = view.findViewById(R.id.more_btn);
            cardView = view.findViewById(R.id.video_card_view);
            checkIcon = view.findViewById(R.id.iv_check);
        }
    }

    private void shareImage(int position) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this.context, "com.screen.DrecorderU_pic.provider", new File(this.items.get(position).getFilePath()));
        } else {
            uri = Uri.fromFile(new File(this.items.get(position).getFilePath()));
        }
        Intent share = new Intent().setAction("android.intent.action.SEND").setType("image/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("android.intent.extra.STREAM", uri);
        this.context.startActivity(Intent.createChooser(share, this.context.getString(R.string.share_intent__title)));
    }

    /**
     * An inner class so it can read the adapter's items. It shows the item at the given position
     * as it is when the dialog opens.
     */
    public class ImageDetailDialog{
        public  void showDetails(Context context, int position) {
            // A new dialog is built on each call, and the close button or cancelling only
            // dismisses it.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_custom);
            final ImageView closeButton = dialog.findViewById(R.id.close);
            TextView location = dialog.findViewById(R.id.location_info);
            String locationLabel = context.getString(R.string.location_image);
            location.setText(locationLabel + ": " + items.get(position).getFilePath());
            TextView nameImage = dialog.findViewById(R.id.name_image_info);
            String name = context.getString(R.string.name);
            nameImage.setText(name + ": " + items.get(position).getName());

            TextView resolution = dialog.findViewById(R.id.resulotion);
            String resolutionLabel =context.getString(R.string.resolution);
            resolution.setText(resolutionLabel + ": " + items.get(position).getResolution());
            TextView size = dialog.findViewById(R.id.size_info);
            String formattedSize = Formatter.formatFileSize(context, items.get(position).getSize());
            String sizeLabel =context.getString(R.string.size);
            size.setText(sizeLabel + ": " + formattedSize);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    /**
     * An exact, case-sensitive match on the name that stops at the first hit.
     */
    private boolean hasItemNamed(String name) {
        boolean hasName = false;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getName().equals(name)) {
                hasName = true;
                break;
            }
        }
        return hasName;
    }

    private void confirmDelete(final int position) {
        // setCancelable(false) forces a yes or no answer, and only yes deletes the item at the
        // position passed in from the menu.
        new AlertDialog.Builder(this.context).setTitle(this.context.getResources().getString(R.string.delete_image_title)).setMessage(this.context.getResources().getString(R.string.delete_image_message)).setCancelable(false).setPositiveButton(android.R.string.yes, (dialog, which) -> deleteImage(position)).setNegativeButton(android.R.string.no, (dialog, which) -> { }).show();
    }

    /**
     * An empty list shows no dialog and deletes nothing.
     */
    public void confirmDeleteAll(final ArrayList<VideoItem> itemList) {
        if (itemList.size() > 0) {
            new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.image_delete)).setMessage(this.context.getString(R.string.delete_image_message)).setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GalleryAdapter.this.deleteImages(itemList);
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**
     * name becomes the MediaStore title and newPath the new full path. The MediaStore row is matched
     * by the old path, so it is updated before the file is renamed. A failed update shows a toast,
     * but the file is still renamed, and the list refreshes only if the old file existed.
     */
    private void renameImage(String name, VideoItem item, Context context, String newPath) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{item.getFilePath()}, null);
        ContentValues newValues = new ContentValues();
        // The absolute form of the old path, used as the selection value for the update.
        String path = new File(item.getFilePath()).getAbsolutePath();
        newValues.put("title", name);
        newValues.put("_data", newPath);
        try {
            // Any exception from the resolver is caught, so the file rename below still runs.
            contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues, "_data = ?", new String[]{path});
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
        }
        if (query != null) {
            query.close();
        }
        File f = new File(item.getFilePath());
        if (f.exists()) {
            // The boolean result of renameTo is only logged, and the refresh runs whether or not
            // the rename succeeded.
            Log.e("xxx ", " frename " + f.renameTo(new File(newPath)));
            this.callback.onRefresh();
        }
    }

    /**
     * Deletes the MediaStore row and then the file, then removes the entry and tells the view.
     * With 5 items, deleting position 1 leaves 4, and the range call marks rows from position 1 on
     * as changed, so later rows rebind with their shifted positions.
     */
    private void deleteImage(int position) {
        deleteMediaStoreEntry(this.context, this.items.get(position).getFilePath());
        // The result of File.delete is ignored, so the entry leaves the list even if the file
        // stays on disk.
        new File(this.items.get(position).getFilePath()).delete();
        this.items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, this.items.size());
        this.callback.onRefresh();
    }

    /**
     * Uses the generic Files collection, so the row matches whatever its media type; the path must
     * equal the stored _data value exactly.
     */
    private static void deleteMediaStoreEntry(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
    }

    /**
     * Entries are not removed from items here. The list changes only through
     * callback.onRefresh(), and nothing is refreshed when callback is null.
     */
    private void deleteImages(ArrayList<VideoItem> itemList) {
        for (VideoItem item : itemList) {
            deleteMediaStoreEntry(this.context, item.getFilePath());
            new File(item.getFilePath()).delete();
        }
        // updateSelectionCount runs before onRefresh, and both are skipped when callback is null.
        if (this.callback != null) {
            this.callback.updateSelectionCount();
            this.callback.onRefresh();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Compares calendar days, not elapsed time: 23:59 yesterday and 00:01 today are 1 day apart.
     * A date in another year returns "". Because of abs, a date one
     * day ahead also gets the yesterday label.
     */
    private String formatDate(Date date) {
        // Both dates are truncated to local midnight before subtracting, so only the calendar day
        // counts.
        Calendar currentDate = startOfDay(new Date().getTime());
        Calendar selectedDate = startOfDay(date.getTime());
        long diff = currentDate.getTimeInMillis() - selectedDate.getTimeInMillis();
        // Integer division gives whole days, and abs removes the sign; for example, three days ago
        // gives 3 and falls to the weekday format.
        int diffDay = (int) Math.abs(diff / DateUtils.DAY_IN_MILLIS);
        // Dec 31 seen on Jan 1 gives diffDay 1, but this year test returns "" before the switch is
        // reached.
        if (currentDate.get(Calendar.YEAR) - selectedDate.get(Calendar.YEAR) != 0) {
            return "";
        }
        switch (diffDay) {
            case 0:
                return this.context.getString(R.string.today);
            case 1:
                return this.context.getString(R.string.yestoday);

            default:
                // A new formatter is made on each call in the default locale, giving the weekday
                // name, the day and a short month.
                return new SimpleDateFormat("EEEE, dd MMM", Locale.getDefault()).format(date);
        }

    }

    private Calendar startOfDay(long milis) {
        // Calendar.getInstance uses the default time zone, so the result is local midnight.
        Calendar startOfDay = Calendar.getInstance();
        startOfDay.setTimeInMillis(milis);
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        return startOfDay;
    }

    /**
     * Collects checked entries in list order, and returns an empty list when none is checked.
     */
    public ArrayList<VideoItem> getSelectedItems() {
        ArrayList<VideoItem> selectedItems = new ArrayList<>();
        for (VideoItem entry : this.items) {
            if (entry.isChecked()) {
                selectedItems.add(entry);
            }
        }
        return selectedItems;
    }

    /**
     * Returns indices in ascending order, matching getSelectedItems element for element.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> selectedPositions = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            if ((this.items.get(i)).isChecked()) {
                selectedPositions.add(i);
            }
        }
        return selectedPositions;
    }


    /**
     * Flips the flag and rebinds only that row.
     */
    private void toggleSelection(int position,VideoItem item) {
        item.checked = !item.checked;
        notifyItemChanged(position);
    }
    private void notifyItemSelected(int position,VideoItem item) {
        if(listener != null)listener.onItemToggled(position,item);
    }

    public interface ItemListener{
        public void onItemToggled(int position,VideoItem item);
        public void onItemRenamed(int position,VideoItem item,List<VideoItem> files);
        public void onSelectionStarted(int position, VideoItem item);
    }
    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public GalleryAdapter setListener(ItemListener listener){
        this.listener = listener;
        return this;
    }

    /**
     * Changes flags only; callers must notify the adapter to redraw, as startSelection does.
     */
    public void setAllSelected(boolean selected) {
        for (VideoItem item: this.items)
        {
            item.setChecked(selected);
        }
    }
    /**
     * Clears all checks on entering WAIT, unlike a long press from NONE, which keeps existing
     * flags.
     */
    public void startSelection(){
        mode = SelectionMode.WAIT;
        setAllSelected(false);
        notifyDataSetChanged();
    }

    private final class SectionHolder extends RecyclerView.ViewHolder {
        private TextView sectionText;

        SectionHolder(View itemView) {
            super(itemView);
            this.sectionText = itemView.findViewById(R.id.sectionID);
        }
    }

    public SelectionMode getMode() {
        return mode;
    }
    /**
     * Returns the live list the adapter reads, so changes made through it need a notify call to
     * show.
     */
    public ArrayList<VideoItem> getItems()
    {
        return items;
    }

    /**
     * Rebinds every row because the mode sets each row's menu button and check icon.
     */
    public void setMode(SelectionMode mode)
    {
        this.mode = mode;
        notifyDataSetChanged();
    }
}
