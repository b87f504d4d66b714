/*
 * Shows a horizontal strip of background pattern thumbnails from the app's asset folder, with a
 * color picker in a child container, and passes both kinds of choice to a BackgroundListener. The
 * pattern names must be handed in through setBackgrounds before the view is created. onViewCreated
 * finds the list, then setupAdapter builds the adapter and embeds the picker. Picker colors arrive
 * through onColorChanged and thumbnail taps through the adapter's click handler; both are dropped
 * when no listener is set.
 */
package com.dallavan.screenrecorder.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.colorpicker.ColorPickerFragment;
import com.dallavan.screenrecorder.colorpicker.OnColorChangedListener;
import com.dallavan.screenrecorder.custom.indicators.ui.CustomRoundImage;
import com.dallavan.screenrecorder.ui.base.common.BaseFragment;
import com.dallavan.screenrecorder.util.Logger;
import com.bumptech.glide.Glide;
import com.screen.DrecorderU_pic.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundFragment extends BaseFragment implements OnColorChangedListener {

    private static final String TAG = "g";
    /**
     * Null until setBackgrounds is called. If it is still null when the view is created, neither
     * the list adapter nor the color picker is set up.
     */
    private ArrayList<String> backgrounds = null;
    private RecyclerView recyclerView;
    private BackgroundAdapter adapter;
    private BackgroundListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_background, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        setupAdapter();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_list_background);
    }

    private void setupAdapter() {
        // Returning here also skips showColorPicker, so with no pattern list the picker container
        // stays empty too.
        if (backgrounds == null) {
            return;
        }
        // Horizontal and not reversed, so thumbnails run left to right in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BackgroundAdapter(context, backgrounds);

        recyclerView.setAdapter(adapter);
        showColorPicker();
    }

    private void showColorPicker() {
        // The chained setter's result is kept as the picker, so the setter returns the picker
        // fragment itself.
        ColorPickerFragment colorPickerFragment = new ColorPickerFragment().setOnColorChangedListener(this);
        Bundle args = new Bundle();
        // The picker gets a previous border color of 0 and has its transparent-color option
        // switched on.
        args.putInt("EXTRA_PREV_BORDER_COLOR", 0);
        args.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", true);
        colorPickerFragment.setArguments(args);

        FragmentManager fragmentManager = getChildFragmentManager();
        // Each pass logs one entry's id and requests a pop. popBackStack is asynchronous, so the
        // count read by the loop stays the same and one pop is queued per entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            Logger.log(TAG, "Found fragment: " + fragmentManager.getBackStackEntryAt(i).getId());
            fragmentManager.popBackStack();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace whatever is in the color picker container with this fragment
        transaction.replace(R.id.layout_color_picker_container, colorPickerFragment);
        // commit is asynchronous; the picker attaches when the child manager next runs its pending
        // transactions.
        transaction.commit();
    }

    /**
     * Returns this so the call can be chained onto the constructor, as TextEditorFragment does.
     */
    public BackgroundFragment setListener(BackgroundListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onColorChanged(int color) {
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    /**
     * The same list object is kept and later handed to the adapter.
     */
    public void setBackgrounds(ArrayList<String> backgrounds) {
        this.backgrounds = backgrounds;
    }

    public interface BackgroundListener {
        void onBackgroundSelected(String url);
        void onColorChanged(int color);
    }

    /**
     * Non-static inner class, so click handlers read the outer fragment's listener field at click
     * time.
     */
    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {

        private List<String> items;
        private int iconSize;
        private Context context = null;

        public BackgroundAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
            // getDimension returns pixels as a float and the cast truncates, so 47.9 becomes 47.
            this.iconSize = (int) this.context.getResources().getDimension(R.dimen.icon_size_standard);
            Logger.log("onTabSelectedEditor len "+ iconSize);
        }

        @Override
        public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the layout parameters declared on the item root in XML are not
            // applied.
            View view = LayoutInflater.from(context).inflate(R.layout.item_more_background, null, false);
            return new BackgroundHolder(view);
        }

        @Override
        public void onBindViewHolder(final BackgroundHolder holder, final int position) {
            Glide.with(context)
                    .load(Uri.parse("file:///android_asset/bg/" + items.get(position)))
                    .into(holder.image);
            // The handler captures the position at bind time and reports the bare item name, not
            // the asset URI.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBackgroundSelected(items.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class BackgroundHolder extends RecyclerView.ViewHolder {

            private CustomRoundImage image;
            private CustomRoundImage insideImage;

            public BackgroundHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.iv_background_editor);
                insideImage = itemView.findViewById(R.id.iv_inside);
                // Hidden for every row, so only the thumbnail image shows.
                insideImage.setVisibility(View.GONE);
            }
        }
    }

}
