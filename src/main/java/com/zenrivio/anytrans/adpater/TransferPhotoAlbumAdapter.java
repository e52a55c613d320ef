/*
 * Shows photo albums as tiles with a thumbnail, name, photo count and checkbox. Tapping either the
 * select background or the enter-album area opens TransferPhotoAlbumDetailActivity for that album.
 * Each bind runs bindData and then setListener on the same holder. Thumbnails load through Glide
 * at 120 by 120 pixels, falling back to def_photoalbum on error. update appends non-null albums to
 * the caller's list and notifies the insertion.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.content.Intent;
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
import com.zenrivio.anytrans.view.transfer.TransferPhotoAlbumDetailActivity;
import com.zenrivio.anytrans.viewmodel.manager.PhotoAlbumViewData;

import java.util.List;

public class TransferPhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private final LayoutInflater inflater;
    private List<PhotoAlbumViewData> albumListViewData;

    public TransferPhotoAlbumAdapter(Context context, List<PhotoAlbumViewData> albumListViewData) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.albumListViewData = albumListViewData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.album_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder,position);
    }

    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        bindData(holder, position);

        setListener(holder, position);
    }

    private void setListener(ImageViewHolder holder, int position) {
        // Both areas open the same screen. Listeners are replaced on every bind, and each lambda
        // reads the list at click time using the position it was bound with.
        holder.slectView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(mContext, TransferPhotoAlbumDetailActivity.class);
            // The detail screen receives the album under the "albumId" and "albumName" extras.
            intent.putExtra("albumId", albumListViewData.get(position).getAlbumId());
            intent.putExtra("albumName", albumListViewData.get(position).getName());
            mContext.startActivity(intent);
        });

        holder.enterAlbum.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(mContext, TransferPhotoAlbumDetailActivity.class);
            intent.putExtra("albumId", albumListViewData.get(position).getAlbumId());
            intent.putExtra("albumName", albumListViewData.get(position).getName());
            mContext.startActivity(intent);
        });
    }

    private void bindData(ImageViewHolder holder, int position) {
        PhotoAlbumViewData albumViewData = albumListViewData.get(position);
        holder.tileText.setText(albumViewData.getName());

        holder.checkBox.setChecked(albumViewData.isSelect());

        // Only counts above 1 use the plural string; 0 and 1 both use manager_item, so an empty
        // album shows manager_item filled with "0".
        if(albumViewData.getCount() > 1){
            holder.countText.setText(StringUtils.format(mContext.getString(R.string.manager_items),String.valueOf(albumViewData.getCount())));
        }else{
            holder.countText.setText(StringUtils.format(mContext.getString(R.string.manager_item),String.valueOf(albumViewData.getCount())));
        }

        // A percent of 0 puts the checkbox guideline at the leading edge of the tile, unlike the
        // file list's 8.5%.
        holder.locateCheckbox.setGuidelinePercent(0);
        // A default image is set first, then Glide loads the thumbnail URL into the same view.
        holder.imageView.setImageResource(R.mipmap.photo_default);
        String url = albumListViewData.get(position).getThumbnailUrl();
        Glide.with(mContext)
                .load(url)
                .override(120, 120)
                .error(R.mipmap.def_photoalbum)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return albumListViewData.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    public void update(PhotoAlbumViewData albumViewData) {
        // A null album is dropped without any insertion notice.
        if(albumViewData == null)
            return;

        this.albumListViewData.add(albumViewData);
        // Appends at the end, so the inserted index is the new size minus one.
        notifyItemInserted(this.albumListViewData.size() - 1);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView countText;
        public CustomCheckBox checkBox;
        public Guideline locateCheckbox;
        public View slectView;
        public View enterAlbum;

        public ImageViewHolder(View rootView) {
            super(rootView);
            this.imageView = (ImageView)  rootView.findViewById(R.id.album_item_icon);
            this.tileText = (TextView) rootView.findViewById(R.id.album_name);
            this.countText = (TextView) rootView.findViewById(R.id.photo_count);
            checkBox = (CustomCheckBox)rootView.findViewById(R.id.album_item_select);
            locateCheckbox = (Guideline)rootView.findViewById(R.id.guideline_right_cb_inalbum);
            slectView = rootView.findViewById(R.id.album_item_select_bg);
            enterAlbum = rootView.findViewById(R.id.enter_album_bg);
        }
    }
}
