/*
 * Binds a list of ExploreVM items to popup rows, each showing its title. When the adapter is
 * attached to a RecyclerView with a grid layout, every item is made to take exactly one span.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.List;

/**
 * Lists file types in a popup. Each row shows the title of its ExploreVM.
 */
public class FileTypeRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Held by reference; the count and the titles are read from it on each call.
     */
    private List<ExploreVM> exploreVMS;

    public FileTypeRecycleViewAdapter(Context context, List<ExploreVM> elementsList) {
        inflater = LayoutInflater.from(context);
        exploreVMS = elementsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the row itself.
        return new ImageViewHolder(inflater.inflate(R.layout.file_type_popuwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageViewHolder) holder).fileTypeText.setText(exploreVMS.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return exploreVMS.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Reads the layout manager at attach time, so the grid must already be set. Any other
        // manager is left unchanged.
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every position takes one span, so items fill the grid cell by cell. For
                    // example, with three spans, three titles share each grid row.
                    return 1;
                }
            });
        }
    }

    /**
     * Finds the title view once per inflation, so binds only set its text.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView fileTypeText;

        public ImageViewHolder(View view) {
            super(view);
            fileTypeText = view.findViewById(R.id.tv_filetype);
        }
    }

}
