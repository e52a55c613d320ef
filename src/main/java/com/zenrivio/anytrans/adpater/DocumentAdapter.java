/*
 * Shows explore categories from a caller-supplied list of ExploreVM, each cell having an icon, a
 * title and an item count. Every position uses the same layout and holder type, so creation
 * inflates document_item and binding only fills the three cached views. When the RecyclerView uses
 * a GridLayoutManager, each cell gets a span of one.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used by reference, so changes the caller makes appear on the next bind.
     */
    private List<ExploreVM> exploreVMS;
    private final LayoutInflater inflater;
    private Context context;

    public DocumentAdapter(Context ctx, List<ExploreVM> list) {
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        exploreVMS = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // There is a single view type, so viewType is not consulted.
        return new ImageViewHolder(inflater.inflate(R.layout.document_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    private void bindImageViewHolder(final ImageViewHolder holder, final int position) {
        ExploreVM vm = exploreVMS.get(position);
        holder.tileText.setText(vm.getTitle());
        holder.imageView.setImageResource(vm.getIconId());
        // A count of 0 shows a dash, 1 uses the singular string and anything else the plural. For
        // example, 5 formats manager_items with "5".
        if (vm.getCount() == 0) {
            holder.countText.setText("--");
        } else if (vm.getCount() == 1) {
            holder.countText.setText(StringUtils.format(context.getString(R.string.manager_item), String.valueOf(vm.getCount())));
        } else {
            holder.countText.setText(StringUtils.format(context.getString(R.string.manager_items), String.valueOf(vm.getCount())));
        }
    }

    @Override
    public int getItemCount() {
        return exploreVMS.size();
    }

    /**
     * Caches the icon, title and count views found once for each inflated cell.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView countText;
        public TextView tileText;

        public ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.explore_icon);
            tileText = view.findViewById(R.id.explore_title);
            countText = view.findViewById(R.id.explore_count);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
        if (mgr instanceof GridLayoutManager) {
            // A span of one puts each item in a single column cell, whatever span count the
            // manager has.
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            };
            ((GridLayoutManager) mgr).setSpanSizeLookup(spanSizeLookup);
        }
    }
}
