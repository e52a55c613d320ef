/*
 * Shows audio categories such as singers or albums, each with a title, an icon chosen by type, and
 * an item count. Data comes from a list of `AudioCategoryData` given at construction and is only
 * read. All work happens in one bind step; the adapter handles no clicks.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.viewmodel.expore.audio.AudioCategoryData;

import java.util.List;

/**
 * @Description: Adapter which will bind data to the audio category hierarchy and show for users.
 */
public class AudioAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the type of the row bound most recently; each bind overwrites it.
     */
    private String category;
    private Context context;
    private List<AudioCategoryData> audioCategoryDatas;

    public AudioAlbumAdapter(Context context, List<AudioCategoryData> audioCategoryDatas) {
        this.context = context;
        this.audioCategoryDatas = audioCategoryDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Inflated with a null parent, so the RecyclerView supplies no layout params at inflation
        // time.
        View itemView = View.inflate(context, R.layout.audio_category_item, null);
        return new AudioAlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This call binds the data. Every row is an audio_category_item, so the
        // cast holds.
        bindAudioAlbumViewHolder(((AudioAlbumViewHolder) holder), position);
    }

    private void bindAudioAlbumViewHolder(AudioAlbumViewHolder viewHolder, final int position) {
        String title = audioCategoryDatas.get(position).getTitle();
        viewHolder.tileText.setText(title);
        // Java's string switch throws NullPointerException if `getType` returns null.
        category = audioCategoryDatas.get(position).getType();
        switch (category) {
            case "singer":
                viewHolder.imageView.setImageResource(R.mipmap.music_03);
                break;
            case "audio_album":
                viewHolder.imageView.setImageResource(R.mipmap.music_02);
                break;
            // Any other type sets no image, so the view keeps the drawable it already has.
            default:
                break;
        }
        long count = audioCategoryDatas.get(position).getCount();
        // A count of 0 shows "--", 1 uses the singular string, and anything else uses the plural.
        // For example, 7 gives `manager_items` formatted with "7".
        if (count == 0) {
            viewHolder.countText.setText("--");
        } else if (count == 1) {
            viewHolder.countText.setText(StringUtils.format(context.getString(R.string.manager_item), String.valueOf(count)));
        } else {
            viewHolder.countText.setText(StringUtils.format(context.getString(R.string.manager_items), String.valueOf(count)));
        }
    }

    @Override
    public int getItemCount() {
        return audioCategoryDatas.size();
    }


    class AudioAlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView countText;

        public AudioAlbumViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.explore_icon);
            tileText = itemView.findViewById(R.id.explore_title);
            countText = itemView.findViewById(R.id.explore_count);
        }
    }
}
