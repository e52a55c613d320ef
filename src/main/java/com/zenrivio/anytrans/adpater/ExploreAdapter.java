/*
 * Shows a grid of explore categories, each cell holding an icon, a title and a count line taken
 * from an ExploreVM. Every cell uses one layout and one holder type. When the RecyclerView uses a
 * GridLayoutManager, each cell takes a single span. The count line shows a fixed file-size string
 * for the files category and otherwise a singular or plural count string.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.List;

public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference; binding and getItemCount read it directly, so changes show only after a
     * notify call.
     */
    private List<ExploreVM> exploreVMS;

    public ExploreAdapter(Context context, List<ExploreVM> exploreVMS) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.exploreVMS = exploreVMS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View photosView = inflater.inflate(R.layout.explore_item, viewGroup, false);
        return new ImageViewHolder(photosView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder only ever returns ImageViewHolder, so this cast holds.
        ImageViewHolder holder = (ImageViewHolder) viewHolder;

        bindImageViewHolder(holder, position);
    }

    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        ExploreVM vm = exploreVMS.get(position);
        holder.tileText.setText(vm.getTitle());
        holder.imageView.setImageResource(vm.getIconId());
        // Branches are checked in order: the files category first, then counts 0 and 1 with the
        // singular manager_item string, then everything else with manager_items, so a count of 7
        // formats manager_items with "7".
        if ("files".equals(vm.getCategory())) {//files has special case
            String file_size = context.getResources().getString(R.string.explore_file_size);
            holder.countText.setText(file_size);
        } else if (vm.getCount() == 0) {
            context.getResources().getString(R.string.manager_item);
            StringUtils.format(context.getResources().getString(R.string.manager_item), String.valueOf(vm.getCount()));
            // A count of zero still uses the singular manager_item string, formatted with "0".
            holder.countText.setText(StringUtils.format(context.getResources().getString(R.string.manager_item), String.valueOf(vm.getCount())));
        } else if(vm.getCount() == 1)
            holder.countText.setText(StringUtils.format(context.getResources().getString(R.string.manager_item), String.valueOf(vm.getCount())));
        else
            holder.countText.setText(StringUtils.format(context.getResources().getString(R.string.manager_items), String.valueOf(vm.getCount())));

    }


    @Override
    public int getItemCount() {
        return exploreVMS.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the lookup; with any other manager nothing beyond the base
        // behavior runs.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every position spans one column, so no cell stretches across a row.
                    return 1;
                }
            });
        }
    }

    /**
     * Looks up the three child views once per inflated cell, so binding does not search the layout
     * again.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView countText;

        public ImageViewHolder(View photosView) {
            super(photosView);
            imageView = (ImageView) photosView.findViewById(R.id.explore_icon);
            tileText = photosView.findViewById(R.id.explore_title);
            countText = (TextView) photosView.findViewById(R.id.explore_count);
        }
    }


}
