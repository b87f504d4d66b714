/*
 * Shows a horizontal row of nine action icons for a text item and turns each tap into the matching
 * IconActionListener call. setupViews fills the icon list from iconRes and gives it to a
 * StickerAdapter, which reports taps back through onStickerSelected. The reported position is both
 * the index into iconRes and the value matched against the action constants, so the array and the
 * constants must stay in step.
 */
package com.dallavan.screenrecorder.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.adapter.StickerAdapter;
import com.dallavan.screenrecorder.ui.base.common.BaseFragment;
import com.screen.DrecorderU_pic.R;

import java.util.ArrayList;
import java.util.List;

public class IconListFragment extends BaseFragment implements StickerAdapter.StickerListener {

    /**
     * Each value is the index of its icon in iconRes: OPACITY 0 is ic_opacity and ZOOM_OUT 8 is
     * ic_zoom_out. They are final with constant initializers, so they count as constants and can
     * serve as case labels even though they are instance fields.
     */
    public final int ROTATE_ONE = 1, ROTATE_TWO = 2, MOVE_UP = 3, MOVE_DOWN = 4,
            MOVE_LEFT = 5, MOVE_RIGHT = 6, ZOOM_IN = 7, ZOOM_OUT = 8, OPACITY = 0;
    private IconActionListener listener;
    /**
     * Order matters, because onStickerSelected dispatches on the adapter position.
     */
    private int[] iconRes = {
            R.drawable.ic_opacity, R.drawable.ic_edit_rotate1,
            R.drawable.ic_edit_rotate2, R.drawable.ic_arrow_upward_white_24px,
            R.drawable.ic_arrow_down_white_24px, R.drawable.ic_arrow_left_white_24px,
            R.drawable.ic_arrow_right_white_24px, R.drawable.ic_zoom_in, R.drawable.ic_zoom_out
    };

    /**
     * Shared by this fragment and the adapter it is handed to.
     */
    private List<Integer> icons = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        loadIcons();
        StickerAdapter adapter = new StickerAdapter(context, icons);
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
    }

    private void loadIcons() {
        // Clearing first keeps the list at nine entries when the view is created again, for
        // example after coming back from the back stack.
        icons.clear();
        for (int i = 0; i < iconRes.length; i++) {
            icons.add(iconRes[i]);
        }
    }

    public interface IconActionListener {
        void onOpacityClick(int position);
        void onRotate1Click(int position);
        void onRotate2Click(int position);
        void onMoveUpClick(int position);
        void onMoveDownClick(int position);
        void onMoveLeftClick(int position);
        void onMoveRightClick(int position);
        void onZoomInClick(int position);
        void onZoomOutClick(int position);

    }

    @Override
    public void onStickerSelected(int position) {
        // With no listener, taps are ignored.
        if (listener == null) {
            return;
        }

        // For example, tapping the fourth icon gives position 3, which matches MOVE_UP and calls
        // onMoveUpClick(3). Each listener method receives the raw position. A position outside 0
        // to 8 matches no case and does nothing.
        switch (position) {
            case OPACITY:
                listener.onOpacityClick(position);
                break;

            case ROTATE_ONE:
                listener.onRotate1Click(position);
                break;

            case ROTATE_TWO:
                listener.onRotate2Click(position);
                break;

            case MOVE_UP:
                listener.onMoveUpClick(position);
                break;

            case MOVE_DOWN:
                listener.onMoveDownClick(position);
                break;

            case MOVE_LEFT:
                listener.onMoveLeftClick(position);
                break;

            case MOVE_RIGHT:
                listener.onMoveRightClick(position);
                break;

            case ZOOM_IN:
                listener.onZoomInClick(position);
                break;

            case ZOOM_OUT:
                listener.onZoomOutClick(position);
                break;

        }
    }

    /**
     * Returns this so creation and registration fit in one expression.
     */
    public IconListFragment setListener(IconActionListener listener) {
        this.listener = listener;
        return this;
    }
}
