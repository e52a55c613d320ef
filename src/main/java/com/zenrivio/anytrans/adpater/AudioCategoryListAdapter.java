/*
 * Lists explore entries, each with a title, an icon resource id and an item count, taken from
 * `ExploreVM` objects. Rows use the same `audio_category_item` layout as the album list and are
 * filled in one bind step. No clicks are handled here.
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
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.List;

/**
 * @Description: Adapter which will bind data to the audio category hierarchy and show for users.
 */
public class AudioCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, indexed directly by position in binding and counted by `getItemCount`.
     */
    private List<ExploreVM> exploreVMS;
    private Context context;

    public AudioCategoryListAdapter(Context context, List<ExploreVM> exploreVMS) {
        this.context = context;
        this.exploreVMS = exploreVMS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Inflated with a null parent, so the RecyclerView supplies no layout params at inflation
        // time.
        View itemView = View.inflate(context, R.layout.audio_category_item, null);
        return new AudioCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAudioCategoryViewHolder(((AudioCategoryViewHolder) holder), position);
    }

    private void bindAudioCategoryViewHolder(AudioCategoryViewHolder viewHolder, final int position) {
        ExploreVM exploreVM = exploreVMS.get(position);
        viewHolder.tileText.setText(exploreVM.getTitle());
        // The icon id comes from the view model and is set on every bind, so a recycled row never
        // keeps another row's icon.
        viewHolder.imageView.setImageResource(exploreVM.getIconId());
        // Same count rule as the album list: 0 shows "--", 1 uses the singular string, and 12
        // gives the plural string formatted with "12".
        if (exploreVM.getCount() == 0) {
            viewHolder.countText.setText("--");
        } else if (exploreVM.getCount() == 1) {
            viewHolder.countText.setText(StringUtils.format(context.getString(R.string.manager_item), String.valueOf(exploreVM.getCount())));
        } else {
            viewHolder.countText.setText(StringUtils.format(context.getString(R.string.manager_items), String.valueOf(exploreVM.getCount())));
        }
    }

    @Override
    public int getItemCount() {
        return exploreVMS.size();
    }


    class AudioCategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView countText;

        public AudioCategoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.explore_icon);
            tileText = itemView.findViewById(R.id.explore_title);
            countText = itemView.findViewById(R.id.explore_count);
        }
    }
}
