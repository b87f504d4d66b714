/*
 * Shows a labeled opacity slider and reports values the user drags to an OpacityListener. The
 * slider spans 20 to 255 and starts at 255. setProgress lets the host move it from code. The
 * opacity field is only stored and returned by its setter and getter; the slider neither reads nor
 * writes it.
 */
package com.dallavan.screenrecorder.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dallavan.screenrecorder.ui.base.common.BaseFragment;
import com.screen.DrecorderU_pic.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class OpacityFragment extends BaseFragment{

    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;

    /**
     * Holds -1 until setOpacity is called.
     */
    private int opacity = -1;
    private DiscreteSeekBar seekBar;
    private OpacityListener listener;
    private String tag = OpacityFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        position = 8;
        return inflater.inflate(R.layout.my_seekbar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }


    private void setupViews(View view) {
        TextView tvLabel = view.findViewById(R.id.tv_label);
        tvLabel.setText(getString(R.string.opacity));
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setMax(255);
        // The lowest value the slider can report is 20, not 0.
        seekBar.setMin(20);
        seekBar.setProgress(255);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only changes flagged as coming from the user reach the listener. A move the bar
                // does not flag that way, such as one made from code, is not passed on.
                if (listener != null && fromUser) {
                    listener.onValueChanged(value);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Consume clicks so they do not reach the views below
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Returns this for chaining after construction.
     */
    public OpacityFragment setListener(OpacityListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The view must already exist, because seekBar is assigned only in setupViews.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public interface OpacityListener {
        void onValueChanged(int opacity);
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
