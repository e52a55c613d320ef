/*
 * Shows audio files in a RecyclerView with a title, duration and size, creation time and a
 * thumbnail. Each title is colored by playback state and by whether the file exists. The color
 * comes from `partUpdate`, which compares the row's url with the current song from an
 * `AudioPlayProxy`. `partUpdate` runs in every full bind and also on its own when a row is
 * notified with the `partSongUpdate` payload, so playback changes recolor rows without a full
 * rebind. Selection mode works through a flag that moves the checkbox guideline, and a long press
 * asks the view-model handler to enter it.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.play.audio.PlayManager;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.thumbnail.ThumbnailManager;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.view.customcontrol.MusicPlayWaveView;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.SelectViewEventType;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.io.File;
import java.util.List;

/**
 * @Description: Adapter which will bind data to the audio hierarchy and show for users.
 */
public class AudioRecylerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared with the caller; `update` appends to it.
     */
    private List<AudioViewData> mListViwData;
    private final LayoutInflater inflater;
    private boolean showSelectCheckbox = false;
    /**
     * Created by this adapter and used only in `partUpdate` to read the current song.
     */
    private AudioPlayProxy audioPlayProxy = new AudioPlayProxy();
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    /**
     * Payload key: passing it to `notifyItemChanged(position, payload)` makes the payload bind run
     * only `partUpdate`.
     */
    public static final String partSongUpdate = "partSongUpdate";
    /**
     * Thumbnail edge in pixels, converted once from 40dp.
     */
    private int imageSize;

    public AudioRecylerviewAdapter(Context context, List<AudioViewData> mListViwData, MediaPresenter presenter, IFunction<SelectViewEvent, Boolean> notifyViewModelHandler) {
        this.inflater = LayoutInflater.from(context);
        this.mListViwData = mListViwData;
        this.notifyViewModelHandler = notifyViewModelHandler;
        imageSize = DensityUtils.dp2px(40f);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.explore_audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        bindImageViewHolder(imageViewHolder, position);
        setImageViewListener(imageViewHolder, position);
    }

    private void setImageViewListener(ImageViewHolder imageViewHolder, final int position) {
        imageViewHolder.item.setOnLongClickListener((view) -> {
            // In selection mode the long press is not consumed.
            if (showSelectCheckbox) {
                return false;
            } else {
                SelectViewEvent selectViewEvent = new SelectViewEvent();
                selectViewEvent.type = SelectViewEventType.changeToSelectPattern;
                selectViewEvent.position = position;
                // If the handler returns true, the long press is reported as not consumed; if it
                // returns false, the press is consumed.
                return !notifyViewModelHandler.apply(selectViewEvent);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payloads, the base implementation calls the two-argument `onBindViewHolder`,
            // giving a full bind.
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        AudioViewData metaData = mListViwData.get(position);
        for (Object payload : payloads) {
            // Each payload is turned into text, so only payloads whose string equals
            // `partSongUpdate` have an effect; repeated payloads run `partUpdate` again.
            String action = String.valueOf(payload);
            switch (action) {
                case partSongUpdate:
                    partUpdate(((ImageViewHolder) holder), metaData);
                    break;
                default:
                    break;
            }
        }
    }

    private void bindImageViewHolder(ImageViewHolder viewHolder, final int position) {
        AudioViewData metaData = mListViwData.get(position);
        // The title falls back to `UrlUtil.getUrlLastpart` of the url when the name is null or
        // empty.
        if(metaData.getName()==null || metaData.getName().isEmpty()){
            String title = UrlUtil.getUrlLastpart(metaData.getUrl());
            viewHolder.tileText.setText(title);
        } else {
            viewHolder.tileText.setText(metaData.getName());
        }
        viewHolder.checkBox.setChecked(metaData.isSelect());
        // A full bind also runs `partUpdate`, so a recycled holder never keeps another row's
        // color.
        partUpdate(viewHolder, metaData);
        // Joins duration and formatted size with a spaced bar between them.
        viewHolder.sizeText.setText(StringUtils.format("%s  |  %s", TimeUtil.getHHMMSS(metaData.getDuration()), FileSizeFormatUtil.format(metaData.getSize())));
        // The creation time is multiplied by 1000L into milliseconds in long arithmetic. For
        // example, 1,700,000,000 × 1000 is 1.7e12, which would not fit in an int.
        viewHolder.timeText.setText(TimeUtil.getWestFormatTime(metaData.getCreateTime() * 1000L));

        if (showSelectCheckbox) {
            viewHolder.locateCheckbox.setGuidelinePercent(0.085f);
        } else {
            viewHolder.locateCheckbox.setGuidelinePercent(0f);
        }

        // Records on the image view the position it was last bound for.
        viewHolder.imageView.setTag(position);
        ThumbnailManager.getInstance().display(viewHolder.imageView, metaData.getName(), metaData.getUrl(), imageSize, imageSize);
    }

    private void partUpdate(ImageViewHolder viewHolder, AudioViewData metaData) {
        // With no current song, `currentUrl` stays empty, so only a row whose url is also empty
        // would match.
        String currentUrl = "";
        int playState = -1;
        AudioViewData currentAudioData = audioPlayProxy.getCurrentSong();
        if (currentAudioData != null) {
            currentUrl = currentAudioData.getUrl();
            playState = currentAudioData.getPlayState();
        }
        if (currentUrl.equals(metaData.getUrl())) {
            // play state 4 highlights the song being played
            if (playState == PlayManager.STATE_PLAYING) {
                viewHolder.tileText.setTextColor(0xFF1B93F0);
            } else {
                // A song that is current but in any state other than playing gets the same grey as
                // the other rows.
                viewHolder.tileText.setTextColor(0xFF555555);
            }
        } else {
            viewHolder.tileText.setTextColor(0xFF555555);
        }
        // Checked last, so a missing file overrides the other colors with a lighter grey; this
        // file check runs on every bind and every payload update.
        if (!new File(metaData.getUrl()).exists()) {
            viewHolder.tileText.setTextColor(0xFF979797);
        }
    }

    @Override
    public int getItemCount() {
        return mListViwData.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    public void changeToSelect(boolean showSelectCheckbox) {
        this.showSelectCheckbox = showSelectCheckbox;
        // Rebinds every row with a full bind, since no payload is passed.
        notifyItemRangeChanged(0, mListViwData.size());
    }


    public void update(AudioViewData audioViewData) {
        // A null item is ignored; anything else is appended and reported at the new last index.
        if(audioViewData == null){
            return;
        }
        mListViwData.add(audioViewData);
        notifyItemInserted(mListViwData.size() - 1);
    }

    /**
     * Caches the row's views, found once when the holder is created.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView sizeText;
        public TextView timeText;
        public CustomCheckBox checkBox;
        public Guideline locateCheckbox;
        public MusicPlayWaveView playWave;
        public ConstraintLayout item;


        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.recylerview_audio_item_id);
            tileText = itemView.findViewById(R.id.audio_name_id);
            sizeText = itemView.findViewById(R.id.audio_size_id);
            timeText = itemView.findViewById(R.id.audio_time_id);
            locateCheckbox = itemView.findViewById(R.id.guideline_right_cb_inaudio);
            checkBox = itemView.findViewById(R.id.recylerview_audio_select_id);
            playWave = itemView.findViewById(R.id.music_play_wave);
            item = itemView.findViewById(R.id.audio_item_id);
        }
    }
}
