/*
 * Shows a device's storage breakdown: a title with the device name from ServerConfig, a
 * LineProgressBar that starts animating on creation, and labels for free, total and per-category
 * sizes. Callers get the SdcardData holder from getSdcardData, fill it, and pass it to setData,
 * which may be called again and again as values arrive. Each call refreshes every label. The bar
 * is stopped and given its segment sizes only once, on the first call where all five category
 * sizes are known.
 */
package com.zenrivio.anytrans.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;

public class SdcardCapacityView extends RelativeLayout {

    /**
     * Kept for the localized label strings that setData reads.
     */
    private Context context;
    private TextView titleTV;
    /**
     * A fresh holder has every size at -1, which setData treats as not yet known for the five
     * categories.
     */
    private SdcardData sdcardData = new SdcardData();
    /**
     * Set once the bar has received its final segments, so later setData calls only refresh the
     * text.
     */
    private boolean animFirst;

    public SdcardCapacityView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SdcardCapacityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        View.inflate(context, R.layout.view_sdcard_capacity, this);
        titleTV = findViewById(R.id.local_data);
        titleTV.setText(ServerConfig.getInstance().getDeviceName());
        // Posting queues startAnim on the view's handler, so it runs after construction instead of
        // during inflation.
        findViewById(R.id.line_progress).post(() -> ((LineProgressBar)findViewById(R.id.line_progress)).startAnim());
    }

    public SdcardData getSdcardData() {
        return sdcardData;
    }

    /**
     * Replaces the held object as well, so getSdcardData afterwards returns the instance passed in
     * here.
     */
    public void setData(SdcardData data) {
        this.sdcardData = data;
        // Only the five category sizes are checked here; free and total space are used as they
        // stand.
        if (data.getVideoCapacity() != -1 && data.getAudioCapacity() != -1
        && data.getDocumentCapacity() != -1 && data.getAppCapacity() != -1 && data.getPhotoCapacity() != -1 && !animFirst){
            // Other is what remains after free space and the five categories. For example, total
            // 64, free 20, photo 10, video 8, audio 2, documents 1 and apps 5 give other 18. It
            // has to be stored before the array below is built, because the array reads it; the
            // segments go in the order photo, video, audio, document, app, other, free.
            data.setOtherCapacity(data.getTotalSpace()
                    - (data.getFreeSpace() + data.getVideoCapacity() + data.getAudioCapacity() + data.getDocumentCapacity() + data.getPhotoCapacity() + data.getAppCapacity()));
            ((LineProgressBar)findViewById(R.id.line_progress)).stopAnim(data.getTotalSpace(),
                    new long[]{data.getPhotoCapacity(),data.getVideoCapacity(),data.getAudioCapacity(),data.getDocumentCapacity(),data.getAppCapacity(),data.getOtherCapacity(),data.getFreeSpace()});
            animFirst = true;
        }
        // Free space is shown as given, while total goes through correctTotalSize so it reads as a
        // rounded capacity.
        String freeSize = FileSizeFormatUtil.formatOne(data.getFreeSpace());
        ((TextView)findViewById(R.id.tv_available_space)).setText(freeSize);
        String totalSize = FileSizeFormatUtil.formatOne(correctTotalSize(data.totalSpace));
        ((TextView)findViewById(R.id.tv_total_space)).setText(totalSize);
        // Each category label is its localized name, a line break, then the formatted size; until
        // the branch above runs, other shows whatever it holds, -1 by default.
        String photoCapacity = context.getString(R.string.explore_photo) + "\n" + FileSizeFormatUtil.formatOne(data.getPhotoCapacity());
        ((TextView)findViewById(R.id.tv_photo)).setText(photoCapacity);
        String videoCapacity = context.getString(R.string.explore_video) + "\n" + FileSizeFormatUtil.formatOne(data.getVideoCapacity());
        ((TextView)findViewById(R.id.tv_video)).setText(videoCapacity);
        String audioCapacity = context.getString(R.string.explore_music) + "\n" + FileSizeFormatUtil.formatOne(data.getAudioCapacity());
        ((TextView)findViewById(R.id.tv_audio)).setText(audioCapacity);
        String docCapacity = context.getString(R.string.explore_document) + "\n" + FileSizeFormatUtil.formatOne(data.getDocumentCapacity());
        ((TextView)findViewById(R.id.tv_document)).setText(docCapacity);
        String appCapacity = context.getString(R.string.apk_apk) + "\n" + FileSizeFormatUtil.formatOne(data.getAppCapacity());
        ((TextView)findViewById(R.id.tv_app)).setText(appCapacity);
        String otherCapacity = context.getString(R.string.explore_other) + "\n" + FileSizeFormatUtil.formatOne(data.getOtherCapacity());
        ((TextView)findViewById(R.id.tv_other)).setText(otherCapacity);
    }

    // Rounds the total size up to the next power-of-two multiple of 8 GB
    private long correctTotalSize(long totalSize){
        long changeValue;
        // Doubles from 8589934592 until the value reaches totalSize: a total of 20 GB tries 8,
        // then 16, then 32 GB and returns 34359738368. Any total of 8 GB or less, including the
        // unset -1, returns 8589934592.
        for (int i = 0; ; i++) {
            changeValue = (long) (8589934592L * Math.pow(2, i));
            if (totalSize <= changeValue){
                break;
            }
        }
        return changeValue;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing view; -1 in any field means
     * the size is not known yet.
     */
    public class SdcardData {
        private long freeSpace = -1;
        private long totalSpace = -1;
        private long photoCapacity = -1;
        private long videoCapacity = -1;
        private long audioCapacity = -1;
        private long documentCapacity = -1;
        private long appCapacity = -1;
        /**
         * Normally filled by setData from the other fields rather than by callers.
         */
        private long otherCapacity = -1;

        public long getFreeSpace() {
            return freeSpace;
        }

        public void setFreeSpace(long freeSpace) {
            this.freeSpace = freeSpace;
        }

        public long getTotalSpace() {
            return totalSpace;
        }

        public void setTotalSpace(long totalSpace) {
            this.totalSpace = totalSpace;
        }

        public long getPhotoCapacity() {
            return photoCapacity;
        }

        public void setPhotoCapacity(long photoCapacity) {
            this.photoCapacity = photoCapacity;
        }

        public long getVideoCapacity() {
            return videoCapacity;
        }

        public void setVideoCapacity(long videoCapacity) {
            this.videoCapacity = videoCapacity;
        }

        public long getAudioCapacity() {
            return audioCapacity;
        }

        public void setAudioCapacity(long audioCapacity) {
            this.audioCapacity = audioCapacity;
        }

        public long getDocumentCapacity() {
            return documentCapacity;
        }

        public void setDocumentCapacity(long documentCapacity) {
            this.documentCapacity = documentCapacity;
        }

        public long getOtherCapacity() {
            return otherCapacity;
        }

        public void setOtherCapacity(long otherCapacity) {
            this.otherCapacity = otherCapacity;
        }

        public long getAppCapacity() {
            return appCapacity;
        }

        public void setAppCapacity(long appCapacity) {
            this.appCapacity = appCapacity;
        }
    }
}
