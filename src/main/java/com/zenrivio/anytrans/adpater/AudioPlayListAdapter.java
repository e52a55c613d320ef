/*
 * Abstract adapter for the play queue. Each row shows a song title, marks the entry the player is
 * on, and reports remove and play taps to a subclass through two abstract callbacks. The subclass
 * decides what removing or playing does; this class only passes on the tapped item or position.
 * The list is shared with the caller, and `update` appends to it.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.play.audio.PlayManager;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

import java.util.List;

/**
 * @Description: Adapter which will bind data to the audio playlist hierarchy and show for users.
 */
public abstract class AudioPlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list; binding, both click listeners and `update` all work on it by index.
     */
    private List<AudioViewData> audioPlayList;
    private final LayoutInflater inflater;

    public AudioPlayListAdapter(Context context, List<AudioViewData> audioPlayList) {
        this.inflater = LayoutInflater.from(context);
        this.audioPlayList = audioPlayList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.play_audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder(((ImageViewHolder) holder), position);
    }


    private void bindImageViewHolder(ImageViewHolder viewHolder, final int position) {
        AudioViewData metaData = audioPlayList.get(position);
        // The title falls back to `UrlUtil.getUrlLastpart` of the url when the name is null or
        // empty.
        if(metaData.getName()==null || metaData.getName().isEmpty()){
            String title = UrlUtil.getUrlLastpart(metaData.getUrl());
            viewHolder.tileText.setText(title);
        } else {
            viewHolder.tileText.setText(metaData.getName());
        }


        int playState = metaData.getPlayState();
        // play states 4 and 5 mark the song currently loaded in the player
        if (playState == PlayManager.STATE_PLAYING || playState == PlayManager.STATE_PAUSED) {
            // Both states show the marker icon and a blue title. Any other state hides the icon
            // and resets the color, which a recycled holder needs.
            viewHolder.audioPlayingIcon.setVisibility(View.VISIBLE);
            viewHolder.tileText.setTextColor(Color.parseColor("#1B93F0"));
        } else {
            viewHolder.audioPlayingIcon.setVisibility(View.GONE);
            viewHolder.tileText.setTextColor(Color.parseColor("#333333"));
        }
        // Listeners are reattached on every bind so they use this bind's position.
        setListener(viewHolder, position);
    }

    private void setListener(ImageViewHolder imageViewHolder, final int position) {
        imageViewHolder.removeAudio.setOnClickListener((view) -> {
            // The remove tap passes the item object, looked up at click time from the position
            // captured at bind, rather than the index.
            removeCallback(audioPlayList.get(position));
        });
        imageViewHolder.tileText.setOnClickListener((view) -> {
            // A tap on the title passes the bound position to the subclass.
            plistListPlayCallback(position);
        });
    }

    /**
     * Implemented by the owner to play the entry at the given adapter position.
     */
    public abstract void plistListPlayCallback(int position);

    /**
     * Implemented by the owner to remove the given entry; this class does not change the list
     * itself.
     */
    public abstract void removeCallback(AudioViewData audioViewData);

    @Override
    public int getItemCount() {
        return audioPlayList.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a lookup; each item takes one span.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    /**
     * Appends at the end and notifies only the new last index; a 5-item list reports an insert at
     * 4.
     */
    public void update(AudioViewData audioViewData) {
        audioPlayList.add(audioViewData);
        notifyItemInserted(audioPlayList.size() - 1);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView tileText;
        public ImageView removeAudio;
        public ImageView audioPlayingIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            tileText = itemView.findViewById(R.id.title);
            removeAudio = itemView.findViewById(R.id.remove_audio);
            audioPlayingIcon = itemView.findViewById(R.id.play_sign);
        }
    }
}
