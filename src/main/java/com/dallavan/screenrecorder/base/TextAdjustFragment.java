/*
 * Lets the user set text size and line padding with two sliders and pick left, center or right
 * alignment, forwarding each change to a TextAdjustListener. The size slider runs from 12 to 50
 * and the padding slider from 0 to 80. Both share one progress handler, which tells them apart by
 * view id. The starting size comes from newInstance and is applied once the sliders exist. setSize
 * and setPadding let the host move the sliders later, and only user drags are forwarded.
 */
package com.dallavan.screenrecorder.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.screenrecorder.ui.base.common.BaseFragment;
import com.dallavan.screenrecorder.util.Logger;
import com.screen.DrecorderU_pic.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextAdjustFragment extends BaseFragment implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {

    public static final int MAX_TEXT_SIZE = 50;
    public static final int MIN_TEXT_SIZE = 12;

    public static final int MAX_PADDING = 80;
    public static final int MIN_PADDING = 0;

    public static final int LEVEL_ONE = 17;
    public static final int LEVEL_TWO = 18;
    public static final int LEVEL_THREE = 19;

    private static final String TAG = "f";
    private TextAdjustListener listener;
    private DiscreteSeekBar sizeSeekBar;
    private DiscreteSeekBar paddingSeekBar;

    /**
     * Set only by newInstance and applied at the end of onViewCreated. It stays 0 when the
     * fragment is built another way.
     */
    private int size;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_more_adjust, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the same view passed in here, because onCreateView has already
        // returned it.
        sizeSeekBar = getView().findViewById(R.id.sb_size_text);
        sizeSeekBar.setMin(MIN_TEXT_SIZE);
        sizeSeekBar.setMax(MAX_TEXT_SIZE);
        // A preliminary value: the dimension in pixels, truncated to an int. setSize(size) below
        // replaces it.
        sizeSeekBar.setProgress((int) getContext().getResources().getDimension(R.dimen.font_size_small));
        sizeSeekBar.setOnProgressChangeListener(this);

        paddingSeekBar = getView().findViewById(R.id.sb_padding_text);
        paddingSeekBar.setMin(MIN_PADDING);
        paddingSeekBar.setMax(MAX_PADDING);
        paddingSeekBar.setProgress(0);
        paddingSeekBar.setOnProgressChangeListener(this);

        view.findViewById(R.id.ic_left_alignment).setOnClickListener(this);
        view.findViewById(R.id.ic_center_alignment).setOnClickListener(this);
        view.findViewById(R.id.ic_right_alignment).setOnClickListener(this);

        // The empty handler takes taps on this area, so they are not passed on to views behind it.
        view.findViewById(R.id.view_seekBar_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Runs last so the size from newInstance wins over the dimension default.
        setSize(size);

    }

    public static TextAdjustFragment newInstance(int size) {
        TextAdjustFragment adjustFragment = new TextAdjustFragment();
        adjustFragment.size = size;
        return adjustFragment;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // For example, dragging the padding slider to 24 calls onPaddingChanged(24). A change not
        // flagged fromUser, or one made with no listener set, is dropped.
        switch (seekBar.getId()) {
            case R.id.sb_padding_text:
                if (listener != null && fromUser ) {
                    listener.onPaddingChanged(value);
                }
                break;

            case R.id.sb_size_text:
                if (listener != null && fromUser) {
                    listener.onSizeChanged(value);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        // The three alignment icons share this handler. Any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.ic_center_alignment:
                if (listener != null) {
                    listener.onAlignCenter();
                }
                break;

            case R.id.ic_left_alignment:
                if (listener != null) {
                    listener.onAlignLeft();
                }
                break;

            case R.id.ic_right_alignment:
                if (listener != null) {
                    listener.onAlignRight();
                }
                break;
        }
    }

    /**
     * Returns this so it chains after newInstance.
     */
    public TextAdjustFragment setListener(TextAdjustListener listener) {
        this.listener = listener;
        return this;
    }

    public interface TextAdjustListener {
        void onAlignLeft();
        void onAlignCenter();
        void onPaddingChanged(int padding);
        void onAlignRight();
        void onSizeChanged(int size);
    }

    /**
     * The view must already exist, because sizeSeekBar is assigned only in onViewCreated.
     */
    public void setSize(int size) {
        sizeSeekBar.setProgress(size);
    }

    public void setPadding(int padding) {
        paddingSeekBar.setProgress(padding);
        Logger.log("1234","line3 =  ");
    }
}
