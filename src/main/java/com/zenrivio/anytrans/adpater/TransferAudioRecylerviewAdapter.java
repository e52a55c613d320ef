/*
 * Binds a list of AudioViewData into audio_item rows. Each row shows a title, size, creation time,
 * checkbox state and a thumbnail that the MediaPresenter loads asynchronously. Each bind stores
 * the row position as the image view's tag, so a late thumbnail callback draws only if the
 * recycled holder still shows that position. A single select-mode flag moves a guideline to open
 * or close the checkbox column, and changeToSelect rebinds every row to apply it. update and
 * removeData change the caller's list in place and then send the matching insert or remove
 * notifications.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

import java.util.List;

public class TransferAudioRecylerviewAdapter extends RecyclerView.Adapter<RecyclerView .ViewHolder> {

    private final LayoutInflater inflater;
    private List<AudioViewData> mListViwData;
    private Context mCtx;
    private MediaPresenter presenter;
    private boolean showSelectCheckbox = false;

    public TransferAudioRecylerviewAdapter(final Context context, final List<AudioViewData> mListViwData, final MediaPresenter presenter) {
        this.mCtx = context;
        inflater = LayoutInflater.from(context);
        this.mListViwData = mListViwData;
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        // When the name is null or empty, the title falls back to the last part of the item's URL,
        // as extracted by UrlUtil.
        AudioViewData data = mListViwData.get(position);
        // 获取媒体数据
        if (data.getName() != null && !data.getName().isEmpty()){
            holder.tileText.setText(data.getName());
        } else {
            String name = UrlUtil.getUrlLastpart(data.getUrl());
            holder.tileText.setText(name);
        }
        holder.checkBox.setChecked(data.isSelect());
        holder.sizeText.setText(FileSizeFormatUtil.format(data.getSize()));
        // The stored creation time is in seconds and is scaled to milliseconds for formatting, so
        // 1 becomes 1000; the long literal keeps the multiplication in long arithmetic.
        holder.timeText.setText(TimeUtil.getWestFormatTime(data.getCreateTime() * 1000L));
        // In select mode the guideline sits at 8.5% of the row width to make room for the
        // checkbox; at 0 it lies at the left edge and leaves no room.
        if (showSelectCheckbox) {
            holder.locateCheckbox.setGuidelinePercent(0.085f);
        } else {
            holder.locateCheckbox.setGuidelinePercent(0.0f);
        }

        // The tag must be set before the thumbnail request, because the callback compares against
        // it to detect that the holder was recycled for another position.
        holder.imageView.setTag(position);
        presenter.thumbnail(mListViwData.get(position).getThumbnailUrl(), 120, 120, (result) -> {
            if (position == (int) (holder.imageView.getTag())) {
                // A null result, for example when no thumbnail could be made, shows the default
                // music icon instead.
                if (result == null) {
                    holder.imageView.setImageResource(R.mipmap.file_music);
                } else {
                    holder.imageView.setImageBitmap((Bitmap) result);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListViwData.size();
    }

    /**
     * Each item takes exactly one span, so in a grid every cell holds one item whatever the span
     * count.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    /**
     * No payload is sent, so every row goes through a full bind, including a new thumbnail
     * request.
     */
    public void changeToSelect(boolean isSelectMode) {
        showSelectCheckbox = isSelectMode;
        notifyItemRangeChanged(0, mListViwData.size());
    }

    /**
     * A null item is ignored; any other item is appended and announced as an insert at the last
     * index.
     */
    public void update(AudioViewData data) {
        if (data == null) {
            return;
        }

        mListViwData.add(data);
        notifyItemInserted(mListViwData.size() - 1);
    }

    /**
     * An index at or past the end is ignored.
     */
    public void removeData(int position) {
        if (mListViwData.size() <= position) return;
        mListViwData.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one move up by one, so they are rebound to refresh their stored
        // positions. For example, removing index 2 from 5 items rebinds indexes 2 and 3.
        notifyItemRangeChanged(position, mListViwData.size() - position);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView sizeText;
        public TextView timeText;
        public Guideline locateCheckbox;
        public CustomCheckBox checkBox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.recylerview_audio_item_id);
            tileText = (TextView) itemView.findViewById(R.id.audio_name_id);
            sizeText = (TextView) itemView.findViewById(R.id.audio_size_id);
            timeText = (TextView) itemView.findViewById(R.id.audio_time_id);
            locateCheckbox = (Guideline) itemView.findViewById(R.id.guideline_right_cb_inaudio);
            checkBox = (CustomCheckBox) itemView.findViewById(R.id.recylerview_audio_select_id);
        }
    }
}
