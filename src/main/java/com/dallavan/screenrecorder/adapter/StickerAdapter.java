/*
 * Shows a list of drawable resource ids as sticker images and reports which one was tapped. Each
 * bind sets the image from its id and attaches a click handler that passes the bound position to
 * the StickerListener, if setListener has been called.
 */
package com.dallavan.screenrecorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.screen.DrecorderU_pic.R;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {
    private static final String TAG = "b";
    private Context context;
    /**
     * Holds drawable resource ids. The constructor replaces this default with the caller's own
     * list, so later changes to that list show after a notify call.
     */
    private List<Integer> stickers = new ArrayList<>();
    private StickerListener listener = null;


    public StickerAdapter(Context context, List<Integer> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSticker((StickerHolder) holder, position);
    }

    public StickerHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_sticker_event, parent, false);
        return new StickerHolder(view);
    }

    public void bindSticker(final StickerHolder holder, final int position) {
        // Each entry goes to setImageResource, so it must be a valid drawable id.
        Integer drawableRes = this.stickers.get(position);
        holder.imageView.setImageResource(drawableRes);
        // The handler captures the position from bind time, and the listener receives that index,
        // not the drawable id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setListener is called are ignored.
                if (StickerAdapter.this.listener != null) {
                    StickerAdapter.this.listener.onStickerSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.stickers.size();
    }

    /**
     * Returns this so the call can be chained.
     */
    public StickerAdapter setListener(StickerListener listener) {
        this.listener = listener;
        return this;
    }

    public interface StickerListener {
        public void onStickerSelected(int position);
    }

    public class StickerHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public StickerHolder(View itemView) {
            super(itemView);
            this.imageView =  itemView.findViewById(R.id.imageview);
        }
    }
}
