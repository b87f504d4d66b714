/*
 * Hosts the colour strip and reports the colour that lines up with a fixed centre indicator. After
 * onAttach stores the context, onViewCreated runs initViews, which sizes everything from the
 * screen width in setupRecycler. That setup builds the adapter, centres the strip with side
 * margins and makes the indicator and highlight one cell wide. It also preselects a colour from
 * the arguments and attaches a scroll listener. While scrolling, the colour at first visible
 * position plus gridSize/2 tints the indicator and highlight and goes to OnColorChangedListener,
 * and an idle strip snaps to whole cells. Taps come back through onColorClick. The static
 * ColorAdapter.gridSize is read only after the adapter constructor has set it.
 */
package com.dallavan.screenrecorder.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.util.Logger;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.screen.DrecorderU_pic.R;

public class ColorPickerFragment extends Fragment implements
        ColorAdapter.OnColorClickListener {

    private static final String TAG = "a";
    public static final String KEY_PREV_BORDER_COLOR = "EXTRA_PREV_BORDER_COLOR";
    public static final String KEY_HAS_TRANSPARENT_COLOR = "EXTRA_HAS_TRANSPARENT_COLOR";
    private LinearLayoutManager layoutManager;
    private ColorAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView indicator;
    private View highlightView;
    private OnColorChangedListener listener = null;
    /**
     * Half the pixels lost when gridSize cells are rounded to integer widths; used as each side
     * margin and as the preselect scroll offset.
     */
    private float remainWidth;
    private int childWidth;
    private Context context;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_picker, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    /**
     * Needs onAttach to have stored an Activity context, and getView() to be non-null, which holds
     * when called from onViewCreated.
     */
    private void initViews() {
        int[] colors = context.getResources().getIntArray(R.array.color_design_picker);
        recyclerView = getView().findViewById(R.id.rv_picker);
        indicator = getView().findViewById(R.id.iv_indicator);
        highlightView = getView().findViewById(R.id.view_highlight);
        final int screenWidth = ScreenUtil.getScreenSize((Activity) context)[0];
        final int stripHeight = (int)context.getResources().getDimension(R.dimen.icon_size_xstand);

        // When either size is not positive, setup is skipped and adapter and layoutManager stay
        // null; onColorClick checks for this, but setSelectedColor requires setup to have run.
        if (screenWidth > 0 && stripHeight > 0) {
            setupRecycler(colors, screenWidth, stripHeight);
        }
    }

    private void setupRecycler(int[] colors, int screenWidth, int stripHeight) {
        Logger.log(TAG, "recyclerview: width=" + screenWidth + "_height="
                + stripHeight);
        adapter = new ColorAdapter(context, colors,
                screenWidth).setOnColorClickListener(this);

        // Screen width minus the rounded cells' total, halved. For 720 with 31 cells of 23px:
        // (23.226 − 23) × 31 / 2 = 3.5, so each margin rounds to 4. For 1080 with 27 cells of 40px
        // it is 0.
        remainWidth = (((screenWidth) * (1.0f)) / ColorAdapter.gridSize - adapter
                .getItemWidth())
                * ColorAdapter.gridSize / 2;
        Logger.log(TAG, "remainWidth=" + remainWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView
                .getLayoutParams();

        layoutParams.setMargins(Math.round(remainWidth), 0,
                Math.round(remainWidth), 0);
        recyclerView.setLayoutParams(layoutParams);

        Logger.log(TAG, "adapter.getWidthItem()=" + adapter.getItemWidth());
        ViewGroup.LayoutParams highlightLayout = highlightView.getLayoutParams();
        // Highlight and indicator match one cell so they cover exactly the centre column.
        highlightLayout.width = adapter.getItemWidth();
        highlightView.setLayoutParams(highlightLayout);

        ViewGroup.LayoutParams layoutIndicator = indicator.getLayoutParams();
        layoutIndicator.width = adapter.getItemWidth();
        layoutIndicator.height = adapter.getItemWidth();
        indicator.setLayoutParams(layoutIndicator);

        layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // Without arguments no color is preselected; the scroll listener is attached either way.
        if (getArguments() != null) {
            int colorToSelect = getArguments().getInt(KEY_PREV_BORDER_COLOR);
            Logger.log(TAG, "prevColor=" + colorToSelect);

            // Must follow the adapter and layout manager assignments above, since setSelectedColor
            // uses both.
            setSelectedColor(colorToSelect);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only horizontal movement changes the selection.
                if (dx != 0) {
                    int EXCLUDE = 0;

                    // the color under the indicator is the one in the middle of the visible grid
                    int visibleCenteredIndex = (layoutManager.findFirstVisibleItemPosition()
                            + ColorAdapter.gridSize / 2);

                    // With gridSize 27, a first visible position of 0 reads index 13, which is the
                    // first real colour when paddingCount is 13.
                    int color = adapter.getColors().get(
                            visibleCenteredIndex - EXCLUDE);
                    int colorInt = color & 0xffffff;
                    String hexColor = String.format("#%06X", (0xFFFFFF & colorInt));

                    indicator.setColorFilter(color);
                    highlightView.setBackgroundColor(color);

                    // The listener fires on every horizontal scroll step, so it can be called many
                    // times per fling.
                    if (listener != null) {
                        listener.onColorChanged(color);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.log(TAG, "newState=" + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.log(TAG, "SCROLL_STATE_IDLE findFirstVisibleItemPosition="
                            + layoutManager.findFirstVisibleItemPosition());
                    Logger.log(TAG, "recyclerView.getChildCount()="
                            + recyclerView.getChildCount() + "_A2="
                            + recyclerView.getChildCount() / 2);
                    // snap so that the centered color lines up with the indicator
                    int visibleCenteredIndex = (layoutManager.findFirstVisibleItemPosition()
                            + ColorAdapter.gridSize / 2);
                    // Puts the first visible item flush left at offset 0. With paddingCount equal
                    // to gridSize/2, that target is simply the first visible position. For
                    // example, when first visible is 5 and gridSize is 27, item 5 goes flush left
                    // and item 18 lands in the middle column.
                    layoutManager.scrollToPositionWithOffset(visibleCenteredIndex - adapter.getPaddingCount(), 0);
                }
            }
        });
    }

    /**
     * Scrolls so the given colour sits in the middle column and tints the indicator and highlight,
     * but does not notify the listener. For example, a colour at list index 20 with paddingCount
     * 13 gives prevIdx 7, so item 7 goes to the left edge and item 20 to column 13.
     */
    public void setSelectedColor(int colorToSelect) {
        Logger.log(TAG, "xxx = " + adapter.indexOfColor(colorToSelect));
        Logger.log(TAG, "xxx2 = " + colorToSelect);
        childWidth = (int) context.getResources().getDimension(R.dimen.normal);
        Logger.log(TAG, "sizeWidthChild=" + childWidth);
        childWidth = 0;
        int prevIdx = adapter.indexOfColor(colorToSelect)
                - adapter.getPaddingCount();
        Logger.log(TAG, "prevIdx=" + prevIdx);
        // An unknown colour gives indexOf −1 and a negative prevIdx, so the strip falls back to
        // position 0, the leading padding.
        if (prevIdx >= 0 && prevIdx < adapter.getItemCount()) {
            layoutManager.scrollToPositionWithOffset(prevIdx, Math.round(remainWidth)
                    - childWidth / 2);
        } else {
            layoutManager.scrollToPositionWithOffset(0, Math.round(remainWidth) - childWidth
                    / 2);
        }

        // The requested colour is applied even when it is not in the strip.
        indicator.setColorFilter(colorToSelect);
        highlightView.setBackgroundColor(colorToSelect);
    }

    /**
     * Returns this for chaining; the listener is notified on scroll and tap only.
     */
    public ColorPickerFragment setOnColorChangedListener(
            OnColorChangedListener onColorChangedListener) {
        listener = onColorChangedListener;
        return this;
    }

    @Override
    public void onColorClick(int position) {
        // Ignores taps before setup has finished, and positions outside the padded list.
        if (recyclerView == null || indicator == null || highlightView == null
                || adapter == null || layoutManager == null || position < 0
                || position >= adapter.getColors().size()) {
            return;
        }
        Logger.log(TAG, "onItemClicked at " + position);
        int clickedColor = adapter.getColors().get(position);
        Logger.log(TAG, "prevColor=" + clickedColor);
        // Same alignment as the idle snap: the tapped padded-list position moves to the middle
        // column.
        layoutManager.scrollToPositionWithOffset(position - adapter.getPaddingCount(), 0);
        indicator.setColorFilter(clickedColor);
        highlightView.setBackgroundColor(clickedColor);
        if (listener != null) {
            listener.onColorChanged(clickedColor);
        }
    }

    static String getLogTag() {
        return TAG;
    }
}
