/*
 * Shows a horizontal strip of equal-width colour cells and reports taps on real colours. The
 * constructor first copies the colours, then picks a grid column count with findBestDivisor. It
 * derives each cell's width from that count and pads both ends of the list with zero entries.
 * Every position the adapter binds, and every position handed to OnColorClickListener, indexes
 * that padded list, so callers subtract paddingCount to reach a real colour. The column count
 * lives in the static gridSize, which ColorPickerFragment reads after building the adapter.
 */
package com.dallavan.screenrecorder.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.util.Logger;
import com.screen.DrecorderU_pic.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private static final String TAG = "b";
    /**
     * Shared by every instance and overwritten by each constructor, so readers see the column
     * count of the most recently built adapter.
     */
    public static int gridSize = 23;
    private int itemWidth;
    private int paddingCount;
    /** The real colours, which stand after the paddingCount leading padding entries. */
    private int colorCount;
    /**
     * Layout after construction is paddingCount zeros, the real colours, then paddingCount zeros;
     * getColors hands out this same list.
     */
    private ArrayList<Integer> colors = new ArrayList<Integer>();
    private Context context;
    private OnColorClickListener listener;

    public ColorAdapter(Context mContext, int[] colors,
                        final int screenWidth) {
        context = mContext;
        this.colors.clear();
        for (int i = 0; i < colors.length; i++) {
            this.colors.add(colors[i]);
        }

        colorCount = colors.length;
        // Order matters: itemWidth needs gridSize, and addPadding divides by itemWidth.
        gridSize = findBestDivisor(screenWidth);

        itemWidth = Math
                .round(((screenWidth) * (1.0f)) / gridSize);

        addPadding(screenWidth);
    }

    /**
     * Tries the odd steps 19 to 35 and returns the smallest one that divides screenWidth exactly.
     * Failing that, it returns the step with the smallest fractional part of screenWidth/step. For
     * 1080, 27 divides exactly, so 27 is returned. For 720 nothing divides, and 31 wins with 7/31
     * ≈ 0.23.
     */
    private int findBestDivisor(final int screenWidth) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        int closestStep = 19;
        float min = Float.MAX_VALUE;
        for (int step = 19; step <= 35; step = step + 2) {
            if ((screenWidth) % step == 0) {
                // real divisor
                result.add(step);
            }

            float ratioMax = ((screenWidth) * (1.0f)) / ((float) step);
            int ratioInt = (screenWidth / step);
            float res = ratioMax - ratioInt;
            // Strictly greater, so on a tie the earlier, smaller step is kept.
            if (Float.compare(min, res) > 0) {
                closestStep = step;
                min = res;
            }
        }
        return result.isEmpty() ? closestStep : result.get(0);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    // pads both ends with empty entries so the outermost colors can reach the center
    private void addPadding(int screenWidth) {
        int halfWidth = halfScreenWidth(screenWidth);
        int cellWidth = itemWidth;
        // Guards the division below when a very narrow screen rounds itemWidth down to 0.
        cellWidth = cellWidth <= 0 ? 1 : cellWidth;
        paddingCount = halfWidth / cellWidth;
        Logger.log(TAG, "HALF: 1=" + halfWidth + "_2=" + cellWidth + "_3=" + paddingCount);

        // Each pass prepends one 0 and appends one 0, a fully transparent ARGB value. For 1080
        // wide with 40px cells, 540/40 = 13 passes add 13 zeros at each end.
        for (int i = 0; i < paddingCount; i++) {
            colors.add(0, 0);
            colors.add(0);
        }
        if (paddingCount == 17) {
            colors.add(0);
        }
    }

    private int halfScreenWidth(final int screenWidth) {
        return screenWidth / 2;
    }

    public int getPaddingCount() {
        return paddingCount;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;

        public ColorViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_view);
            ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
            // Fixes each cell to exactly one grid column; itemWidth is already set by the
            // constructor before any holder exists.
            layoutParams.width = itemWidth;
            itemLayout.setLayoutParams(layoutParams);
        }
    }

    public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_color, parent, false);
        return new ColorViewHolder(itemView);

    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createColorViewHolder(viewGroup, viewType);
    }

    public void bindColor(final ColorViewHolder holder, final int position) {
        // Position indexes the padded list, and the same value is captured by the click handler
        // below.
        int color = colors.get(position);

        holder.itemView.setBackgroundColor(color);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // padding entries are not clickable
                if (listener != null && position >= paddingCount
                        && position < paddingCount + colorCount) {
                    listener.onColorClick(position);
                }
                return;
            }
        });
    }

    @Override
    public void onBindViewHolder(ColorViewHolder colorViewHolder, int i) {
        bindColor(colorViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public ArrayList<Integer> getColors() {
        return colors;
    }

    public int getCenterIndex() {
        return colors.size() / 2;
    }

    public int indexOfColor(int color) {
        // Returns the first matching index, or -1 if absent; the value 0 matches the leading
        // padding when there is any.
        return colors.indexOf(new Integer(color));
    }

    public ColorAdapter setOnColorClickListener(
            OnColorClickListener onColorClickListener) {
        listener = onColorClickListener;
        return this;
    }

    public interface OnColorClickListener {
        public void onColorClick(int position);
    }
}
