/*
 * Shows explore categories in a RecyclerView as text items with an icon above the text. The item
 * whose category equals the one given at construction is marked selected and drawn blue. The
 * others go back to the text colours the holder captured when it was created. The one-argument
 * constructor leaves both the list and the category unset.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.List;

public class SelectCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final LayoutInflater inflater;
    private List<ExploreVM> exploreVMS;
    private String category;

    public SelectCategoryAdapter(Context context, List<ExploreVM> data, String category) {
        this.context = context;
        this.category = category;
        inflater = LayoutInflater.from(context);
        this.exploreVMS = data;
    }

    public SelectCategoryAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ImageViewHolder(inflater.inflate(R.layout.select_category_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindImageViewHolder((ImageViewHolder) holder, position);

    }

    private void bindImageViewHolder(ImageViewHolder vh, int position) {
        ExploreVM exploreVM = exploreVMS.get(position);

        // equals is called on the item's category, so a null category given at construction
        // selects nothing.
        if (exploreVM.getCategory().equals(category)) {
            vh.tileText.setSelected(true);
            vh.tileText.setTextColor(Color.parseColor("#1B93F0"));
        } else {
            vh.tileText.setSelected(false);
            // Restores the colours saved in the holder, since a recycled holder may still carry
            // the blue of a selected item.
            vh.tileText.setTextColor(vh.defaultTextColors);
        }
        vh.tileText.setText(exploreVM.getTitle());
        // setCompoundDrawables draws only within the drawable's bounds, which getTopDrawable sets
        // first.
        vh.tileText.setCompoundDrawables(null, getTopDrawable(exploreVM.getIconId()), null, null);
    }


    /**
     * Loads the icon and sets its bounds to its minimum width and height, so it draws at that
     * size.
     */
    private Drawable getTopDrawable(int iconId) {
        Drawable drawable = context.getResources().getDrawable(iconId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Only rebinds all rows; the category to highlight stays the one fixed at construction.
     */
    public void changeToSelect() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return exploreVMS.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Every category takes one grid span.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView tileText;
        private final ColorStateList defaultTextColors;

        public ImageViewHolder(View itemView) {
            super(itemView);
            tileText = (TextView) itemView.findViewById(R.id.item);
            // Captures the layout's original colour list before any bind changes it, so unselected
            // items can be restored.
            defaultTextColors = tileText.getTextColors();
        }
    }
}
