package com.dallavan.screenrecorder.ui.base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.ui.base.common.BaseFragment;
import com.screen.DrecorderU_pic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Font page of the text editor: a horizontal list of the platform's typefaces, each drawn as a
 * sample; a tap hands that typeface to the FontPickerListener. No font files are shipped.
 */
public class FontPickerFragment extends BaseFragment {

    /**
     * DEFAULT is the sans-serif family, so SANS_SERIF is not listed again.
     */
    private static final Typeface[] FAMILIES = {Typeface.DEFAULT, Typeface.SERIF, Typeface.MONOSPACE};
    private static final int[] STYLES = {Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC};

    private FontPickerListener listener;
    private List<Typeface> fonts = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        fonts.clear();
        for (Typeface family : FAMILIES) {
            for (int style : STYLES) {
                fonts.add(Typeface.create(family, style));
            }
        }
        recyclerView.setAdapter(new FontAdapter());
    }

    public FontPickerFragment setListener(FontPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public interface FontPickerListener {
        void onFontSelected(Typeface typeface);
    }

    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater.from(context).inflate(R.layout.item_font_picker, parent, false));
        }

        @Override
        public void onBindViewHolder(FontHolder holder, final int position) {
            holder.sample.setTypeface(fonts.get(position));
            holder.sample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFontSelected(fonts.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }

        class FontHolder extends RecyclerView.ViewHolder {
            private TextView sample;

            FontHolder(View itemView) {
                super(itemView);
                sample = itemView.findViewById(R.id.tv_font_sample);
            }
        }
    }
}
