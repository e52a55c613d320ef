/*
 * Shows a bottom audio control bar with a seek bar, elapsed and total time labels, and buttons for
 * play mode, previous, play/pause, next and playlist. Button clicks go to the
 * OnAudioControListener, which must be set before any button is pressed. An AudioPlayProxy created
 * in init supplies position, duration and playing state. Progress reaches the bar either from
 * updateProgress, called by outside code, or from the mShowProgress runnable. The isSeeking flag,
 * set during a drag, keeps both from overwriting the value the user is dragging to.
 */
package com.zenrivio.anytrans.view.play.audioplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.play.audio.listener.OnAudioControListener;
import com.zenrivio.anytrans.util.StringUtils;

public class AudioControllerView extends FrameLayout {

    private View mControllerBottom;
    private TextView mAudioProgress, mAudioDuration;
    private SeekBar mPlayerSeekBar;
    /**
     * True from touch start to touch release on the seek bar; updateProgress returns early and
     * mShowProgress skips setProgress while it is set.
     */
    private boolean isSeeking = false;
    /**
     * Target position computed during a drag and applied by seekToProgress only when the touch
     * ends.
     */
    private long mDraggingProgress;
    /**
     * Play mode: 0 list loop, 1 single track, 2 random, matching the icons chosen in
     * changeRulerView; the mode button cycles it.
     */
    public int playRule = 0;
    private ImageView mPlayModel, mPlayNext, mPlayCtr, mPlayPrev, mPlayList;

    private AudioPlayProxy audioPlayProxy = null;
    private OnAudioControListener onAudioControlListener;

    public void setOnAudioControListener(OnAudioControListener onAudioControlListener) {
        this.onAudioControlListener = onAudioControlListener;
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only user drags are handled, so setProgress calls made by this class do not feed
            // back into mDraggingProgress.
            if (!fromuser) {
                return;
            } else {
                long duration = audioPlayProxy.getDuration();
                // Maps the 0..1000 bar value to a position, e.g. duration 200000 and progress 250
                // give 50000; only the label moves now, and the real seek waits for release.
                long newposition = (duration * progress) / 1000L;
                mDraggingProgress = newposition;
                if (mAudioProgress != null)
                    mAudioProgress.setText(StringUtils.stringForTime((int) newposition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            isSeeking = true;
            // Seeded with the current position so a tap without movement seeks to where playback
            // already is.
            mDraggingProgress = audioPlayProxy.getPosition();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            isSeeking = false;
            audioPlayProxy.seekToProgress((int) mDraggingProgress);
            // Restarts the refresh loop, which stops rescheduling itself whenever playback is not
            // running.
            post(mShowProgress);
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = isSeeking ? (int) audioPlayProxy.getPosition() : setProgress();
            if (audioPlayProxy.isPlaying()) {
                // Schedules the next tick at the next multiple of 1000 in position, e.g. pos 2350
                // gives a delay of 650.
                postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };

    public AudioControllerView(Context context) {
        super(context);
        init();
    }

    public AudioControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The proxy is created before inflation because the listeners wired up next read from it.
        audioPlayProxy = new AudioPlayProxy();
        // Inflation must come first so initControllerPanel can find the child views.
        LayoutInflater.from(getContext()).inflate(R.layout.audio_media_controller, this);
        initControllerPanel();
    }

    private void initControllerPanel() {

        mControllerBottom = findViewById(R.id.audio_controller_bottom);
        mAudioDuration = mControllerBottom.findViewById(R.id.player_duration);
        mAudioProgress = mControllerBottom.findViewById(R.id.player_progress);
        mPlayerSeekBar = mControllerBottom.findViewById(R.id.player_seek_bar);
        mPlayerSeekBar.setOnSeekBarChangeListener(mSeekListener);
        // Progress is kept in per-mille of the duration, and every conversion in this class relies
        // on that scale.
        mPlayerSeekBar.setMax(1000);
        mPlayModel = mControllerBottom.findViewById(R.id.play_model);
        mPlayModel.setOnClickListener(view -> {
            if (playRule == 0) {//换单曲播放
                playRule = 1;
            } else if (playRule == 1) {//换随机播放
                playRule = 2;
            } else if (playRule == 2) {//换循环播放
                playRule = 0;
            }
            // The listener is told the new mode before the icon is redrawn; it must already be
            // set.
            onAudioControlListener.onChangedPlayRuler(playRule);
            changeRulerView(playRule);
        });
        mPlayPrev = mControllerBottom.findViewById(R.id.play_prev);
        mPlayPrev.setOnClickListener(view -> {
            onAudioControlListener.onPrevious();
        });
        mPlayCtr = mControllerBottom.findViewById(R.id.play_conctrol);
        mPlayCtr.setOnClickListener(view -> {
            palyOrPause();
        });
        mPlayNext = mControllerBottom.findViewById(R.id.play_next);
        mPlayNext.setOnClickListener(view -> onAudioControlListener.onNext());
        mPlayList = mControllerBottom.findViewById(R.id.play_list);
        mPlayList.setOnClickListener(view -> onAudioControlListener.onShowPlayList());
    }

    private int setProgress() {
        long position = audioPlayProxy.getPosition();
        long duration = audioPlayProxy.getDuration();
        if (mPlayerSeekBar != null && duration > 0) {
            // Per-mille position, e.g. 30000 of 120000 gives 250.
            long pos =  position * 1000 / duration;
            // Durations under 1000 fill the bar completely. A zero duration skips the bar but
            // still updates both labels.
            mPlayerSeekBar.setProgress((int) (duration >= 1000 ? pos : 1000));
        }
        mAudioProgress.setText(StringUtils.stringForTime((int) position));
        mAudioDuration.setText(StringUtils.stringForTime((int) duration));
        return (int) position;
    }

    public void palyOrPause() {
        // The icon shows the opposite of the proxy's current state, so it matches the state
        // expected after the listener's playOrPause.
        changePlayView(!audioPlayProxy.isPlaying());
        onAudioControlListener.playOrPause();
    }

    public void changePlayView(boolean isPlay) {
        if (isPlay) {
            mPlayCtr.setImageResource(R.mipmap.music_play_playing);
        } else {
            mPlayCtr.setImageResource(R.mipmap.music_play_pause);
        }
    }

    public void updateProgress(int currentPostion, long countTime) {

        // Outside updates are dropped during a drag so the bar stays under the user's finger.
        if (isSeeking) {
            return;
        }
        mAudioDuration.setText(StringUtils.stringForTime((int) countTime));
        if (countTime > 0) {
            // The multiplication is done as long so large positions do not overflow int; the
            // countTime check above avoids division by zero.
            long pos = currentPostion * 1000L / countTime;
            mPlayerSeekBar.setProgress((int) pos);
        }
        mAudioProgress.setText(StringUtils.stringForTime(currentPostion));
    }

    public void changeRulerView(int model) {
        // Values other than 0, 1 and 2 leave the icon unchanged.
        switch (model) {
            case 0://列表循环
                mPlayModel.setImageResource(R.mipmap.music_play_list);
                break;
            case 1://单曲播放
                mPlayModel.setImageResource(R.mipmap.music_play_single);
                break;
            case 2://随机播放
                mPlayModel.setImageResource(R.mipmap.music_play_random);
                break;
        }
    }
}
