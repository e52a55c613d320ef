/*
 * Shows photo albums in a RecyclerView, one album_item row per entry, with its name, item count,
 * selection state and a thumbnail loaded by Glide. changeToSelect switches every row between the
 * plain and the selection layout by moving a guideline and rebinding all rows. update appends one
 * album to the list held by the adapter. That list is the same object passed to the constructor,
 * so appends also show up in the caller's list.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.manager.PhotoAlbumViewData;

import java.util.List;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final LayoutInflater inflater;
    private List<PhotoAlbumViewData> albumListViewData;

    /**
     * When true, rows make room for the checkbox; starts false.
     */
    private boolean showSelectCheckbox;

    public PhotoAlbumAdapter(Context context, List<PhotoAlbumViewData> data) {
        showSelectCheckbox = false;

        this.context = context;
        inflater = LayoutInflater.from(context);
        albumListViewData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    /**
     * Rebinds all rows because each bind reads showSelectCheckbox.
     */
    public void changeToSelect(boolean selectable) {
        showSelectCheckbox = selectable;
        notifyDataSetChanged();
    }

    private void bindImageViewHolder(ImageViewHolder vh, int position) {

        PhotoAlbumViewData albumViewData = albumListViewData.get(position);
        vh.tileText.setText(albumViewData.getName());
        vh.checkBox.setChecked(albumViewData.isSelect());
        // Only counts above 1 use the plural string, so 0 and 1 both take the singular form.
        if (albumViewData.getCount() > 1) {
            vh.countText.setText(StringUtils.format(context.getString(R.string.manager_items), String.valueOf(albumViewData.getCount())));
        } else {
            vh.countText.setText(StringUtils.format(context.getString(R.string.manager_item), String.valueOf(albumViewData.getCount())));
        }

        // Places the guideline at 12.4% of the row width while selecting, and at 0 otherwise.
        if (showSelectCheckbox) {
            vh.locateCheckbox.setGuidelinePercent(0.124f);
        } else {
            vh.locateCheckbox.setGuidelinePercent(0.0f);
        }
        String filePath = albumListViewData.get(position).getThumbnailUrl();

        // Loads the album thumbnail at 120 by 120 and falls back to the default album image if
        // loading fails.
        Glide.with(context)
                .load(filePath)
                .override(120, 120)
                .error(R.mipmap.def_photoalbum)
                .into(vh.imageView);

    }


    @Override
    public int getItemCount() {
        return albumListViewData.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid, every album takes exactly one span.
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
        public ImageView imageView;
        public TextView tileText;
        public TextView countText;
        public CustomCheckBox checkBox;

        public Guideline locateCheckbox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.album_item_icon);
            tileText = (TextView) itemView.findViewById(R.id.album_name);
            countText = (TextView) itemView.findViewById(R.id.photo_count);
            checkBox = (CustomCheckBox) itemView.findViewById(R.id.album_item_select);
            locateCheckbox = (Guideline) itemView.findViewById(R.id.guideline_right_cb_inalbum);
        }
    }

    /**
     * Null is ignored; otherwise the album is appended and only the new last row is announced,
     * e.g. a list of 4 becomes 5 and position 4 is reported as inserted.
     */
    public void update(PhotoAlbumViewData fileChangeData) {
        if (fileChangeData == null) {
            return;
        }

        albumListViewData.add(fileChangeData);
        notifyItemInserted(albumListViewData.size() - 1);

    }
}
