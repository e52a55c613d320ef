/*
 * Shows a list of ExploreVM entries as tiles in a RecyclerView, each with an icon, a title and an
 * item count. onCreateViewHolder inflates the document_item layout into an ImageViewHolder, which
 * looks up the three child views once. onBindViewHolder then fills those views from the list entry
 * at that position. The adapter keeps the list it was given rather than a copy, so changes the
 * caller makes appear only after a notify call. When the RecyclerView uses a grid, every tile
 * takes one span.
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

public class TransferDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    /**
     * The same list object the caller passed in; getItemCount and binding both read it directly.
     */
    private List<ExploreVM> exploreVMS;

    public TransferDocumentAdapter(Context context, List<ExploreVM> exploreVMS) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.exploreVMS = exploreVMS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.document_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ImageViewHolder and the adapter
        // declares no other view type.
        bindImageViewHolder((ImageViewHolder) holder,position);


    }

    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        ExploreVM document = exploreVMS.get(position);
        holder.tileText.setText(document.getTitle());
        holder.imageView.setImageResource(document.getIconId());
        // The count picks the text: 0 shows "--", exactly 1 fills the singular manager_item
        // string, and anything else fills manager_items, so a count of 5 formats manager_items
        // with "5".
        if(document.getCount() == 0){
            holder.countText.setText("--");
        }else if(document.getCount() == 1L){
            holder.countText.setText(StringUtils.format(context.getString(R.string.manager_item),String.valueOf(document.getCount())));
        }else{
            holder.countText.setText(StringUtils.format(context.getString(R.string.manager_items),String.valueOf(document.getCount())));
        }
    }

    @Override
    public int getItemCount() {
        return exploreVMS.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a grid layout manager gets the lookup; any other layout manager is left as it is.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every position takes one span, so each row holds as many tiles as the grid
                    // has spans.
                    return 1;
                }
            });
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView countText;
        public TextView tileText;

        public ImageViewHolder(View rootView) {
            super(rootView);
            this.imageView = (ImageView)  rootView.findViewById(R.id.explore_icon);
            this.tileText = (TextView) rootView.findViewById(R.id.explore_title);
            this.countText = (TextView) rootView.findViewById(R.id.explore_count);
        }
    }
}
