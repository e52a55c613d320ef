package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.SelectViewEventType;
import com.zenrivio.anytrans.viewmodel.manager.VideoViewData;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;

/**
 * Video rows of the local video list. A long click outside select mode asks the screen to enter
 * select mode; the payload "updateSelectPart" refreshes only the checkbox.
 */
public class VideoRecylerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String updateSelectPart = "updateSelectPart";

    private final LayoutInflater inflater;
    private List<VideoViewData> mListViwData;
    private MediaPresenter presenter;
    private IFunction<SelectViewEvent, Boolean> nofifyVideoActivity;
    private boolean showSelectCheckbox = false;

    public VideoRecylerviewAdapter(Context context, List<VideoViewData> mListViwData, MediaPresenter presenter, IFunction<SelectViewEvent, Boolean> nofifyVideoActivity) {
        this.inflater = LayoutInflater.from(context);
        this.mListViwData = mListViwData;
        this.presenter = presenter;
        this.nofifyVideoActivity = nofifyVideoActivity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        bindImageViewHolder(imageViewHolder, position);
        setImageViewListener(imageViewHolder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        boolean isSelect = mListViwData.get(position).isSelect();
        for (Object payload : payloads) {
            String action = String.valueOf(payload);
            switch (action) {
                case updateSelectPart:
                    ((ImageViewHolder) holder).checkBox.setChecked(isSelect);
                    break;
                default:
                    break;
            }
        }
    }

    private void setImageViewListener(ImageViewHolder imageViewHolder, final int position) {
        imageViewHolder.itemView.setOnLongClickListener(view -> {
            if (showSelectCheckbox) {
                return false;
            }
            SelectViewEvent selectViewEvent = new SelectViewEvent();
            selectViewEvent.type = SelectViewEventType.changeToSelectPattern;
            selectViewEvent.position = position;
            return !nofifyVideoActivity.apply(selectViewEvent);
        });
    }

    private void bindImageViewHolder(ImageViewHolder imageViewHolder, final int position) {
        VideoViewData videoViewData = mListViwData.get(position);
        if (videoViewData.getName() != null && !videoViewData.getName().isEmpty()) {
            imageViewHolder.tileText.setText(videoViewData.getName());
        } else {
            imageViewHolder.tileText.setText(UrlUtil.getUrlLastpart(videoViewData.getUrl()));
        }
        imageViewHolder.checkBox.setChecked(videoViewData.isSelect());
        imageViewHolder.sizeText.setText(FileSizeFormatUtil.format(videoViewData.getSize()));
        imageViewHolder.timeText.setText(TimeUtil.getHHMMSS(videoViewData.getDuration()));

        if (showSelectCheckbox) {
            imageViewHolder.locateCheckbox.setGuidelinePercent(0.085f);
        } else {
            imageViewHolder.locateCheckbox.setGuidelinePercent(0f);
        }

        imageViewHolder.imageView.setTag(position);
        imageViewHolder.imageView.setImageResource(R.mipmap.file_video);
        presenter.thumbnail(videoViewData.getUrl(), 120, 120, response -> {
            if (position == (int) imageViewHolder.imageView.getTag()) {
                Bitmap thumbnail = (Bitmap) response;
                if (thumbnail == null) {
                    imageViewHolder.imageView.setImageResource(R.mipmap.file_video);
                } else {
                    imageViewHolder.imageView.setImageBitmap(thumbnail);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListViwData.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    public void changeToSelect(boolean showSelectCheckbox) {
        this.showSelectCheckbox = showSelectCheckbox;
        notifyItemRangeChanged(0, mListViwData.size());
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView timeText;
        public TextView sizeText;
        public CustomCheckBox checkBox;
        public Guideline locateCheckbox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.recylerview_vedio_item_id);
            tileText = itemView.findViewById(R.id.video_name_id);
            timeText = itemView.findViewById(R.id.video_time_id);
            sizeText = itemView.findViewById(R.id.video_size_id);
            checkBox = itemView.findViewById(R.id.recylerview_video_select_id);
            locateCheckbox = itemView.findViewById(R.id.guideline_right_cb_invideo);
        }
    }
}
