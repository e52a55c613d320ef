package com.zenrivio.anytrans.play.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.MusicPlayEventMessage;
import com.zenrivio.anytrans.play.audio.listener.ProgressCallback;
import com.zenrivio.anytrans.play.audio.listener.Rulers;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.play.PlayAudioActivity;
import com.zenrivio.anytrans.view.taskbar.MusicPlayTaskBar;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one audio player of the app: a MediaPlayer, the playlist and the current song. Every change
 * of the play state is written into the current song, posted as a MusicPlayEventMessage and shown
 * in the notification. Local paths and http URLs are both played. Meant to be used from the main
 * thread.
 */
public class PlayManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = PlayManager.class.getName();

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_COMPLETED = 7;

    private static final long PROGRESS_INTERVAL = 1000L;

    private static volatile PlayManager instance;

    private final List<AudioViewData> mCurrentList = new ArrayList<>();
    private final List<ProgressCallback> progressCallbacks = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    private AudioViewData mCurrentSong;
    private int state = STATE_IDLE;
    private Rulers rule = Rulers.RULER_LIST_LOOP;
    private MusicPlayTaskBar musicPlayTaskBar;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            notifyProgress();
            if (isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private PlayManager() {
    }

    public static PlayManager getInstance() {
        if (instance == null) {
            synchronized (PlayManager.class) {
                if (instance == null) {
                    instance = new PlayManager();
                }
            }
        }
        return instance;
    }

    public List<AudioViewData> getCurrentList() {
        return mCurrentList;
    }

    /**
     * Replaces the playlist. The list object itself is kept, so adapters holding it stay valid. If
     * the new list holds the current song (same url), that entry becomes the current song.
     */
    public void setmCurrentList(List<AudioViewData> list) {
        if (list != mCurrentList) {
            mCurrentList.clear();
            if (list != null) {
                mCurrentList.addAll(list);
            }
        }
        int position = getCurrentSongPosInPlaylist();
        if (position != -1) {
            AudioViewData entry = mCurrentList.get(position);
            entry.setPlayState(mCurrentSong.getPlayState());
            mCurrentSong = entry;
        }
    }

    /**
     * Adds a song at the end of the playlist unless a song with the same url is already in it, and
     * returns its position in the playlist.
     */
    public int insertPlayList(AudioViewData audioViewData) {
        if (audioViewData == null) {
            return -1;
        }
        int position = indexOf(audioViewData.getUrl());
        if (position != -1) {
            return position;
        }
        mCurrentList.add(audioViewData);
        return mCurrentList.size() - 1;
    }

    public AudioViewData getCurrentSong() {
        return mCurrentSong;
    }

    /**
     * Position of the current song in the playlist, matched by url, or -1.
     */
    public int getCurrentSongPosInPlaylist() {
        if (mCurrentSong == null) {
            return -1;
        }
        return indexOf(mCurrentSong.getUrl());
    }

    public void setRule(Rulers rule) {
        if (rule != null) {
            this.rule = rule;
        }
    }

    /**
     * Plays the song at this playlist position. When it is the current song and it is playing or
     * being prepared it goes on; when it is paused it resumes.
     */
    public void skipPlay(int pos) {
        if (pos < 0 || pos >= mCurrentList.size()) {
            return;
        }
        AudioViewData target = mCurrentList.get(pos);
        if (mediaPlayer != null && isSameSong(mCurrentSong, target)) {
            if (state == STATE_PLAYING || state == STATE_PREPARING) {
                target.setPlayState(state);
                mCurrentSong = target;
                changeState(state);
                return;
            }
            if (state == STATE_PAUSED) {
                mCurrentSong = target;
                resume();
                return;
            }
        }
        play(target);
    }

    public void next() {
        int next = nextPosition(true);
        if (next != -1) {
            play(mCurrentList.get(next));
        }
    }

    public void previous() {
        int previous = nextPosition(false);
        if (previous != -1) {
            play(mCurrentList.get(previous));
        }
    }

    public void playOrpause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            stopProgress();
            changeState(STATE_PAUSED);
            return;
        }
        if (mediaPlayer != null && (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED)) {
            resume();
            return;
        }
        if (state == STATE_PREPARING) {
            return;
        }
        int position = getCurrentSongPosInPlaylist();
        if (position != -1) {
            play(mCurrentList.get(position));
        } else if (mCurrentSong != null) {
            play(mCurrentSong);
        } else if (!mCurrentList.isEmpty()) {
            play(mCurrentList.get(0));
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && state == STATE_PLAYING;
    }

    /**
     * Stops playback and frees the player. The current song and the playlist are kept.
     */
    public void stop() {
        stopProgress();
        releasePlayer();
        if (mCurrentSong != null) {
            changeState(STATE_STOPPED);
        } else {
            state = STATE_STOPPED;
        }
    }

    /**
     * Duration of the current song in milliseconds: from the player once it is prepared, else the
     * duration the song carries.
     */
    public long getDuration() {
        if (mediaPlayer != null && hasPlaybackState()) {
            try {
                return mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                LogMessagerUtil.logERROR(TAG, "get duration ex:" + e.getMessage());
            }
        }
        return mCurrentSong == null ? 0 : mCurrentSong.getDuration();
    }

    /**
     * Play position of the current song in milliseconds, 0 when nothing is loaded.
     */
    public long getPosition() {
        if (mediaPlayer != null && hasPlaybackState()) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                LogMessagerUtil.logERROR(TAG, "get position ex:" + e.getMessage());
            }
        }
        return 0;
    }

    public void seekTo(int position) {
        if (mediaPlayer == null || !hasPlaybackState()) {
            return;
        }
        try {
            mediaPlayer.seekTo(position);
        } catch (IllegalStateException e) {
            LogMessagerUtil.logERROR(TAG, "seek ex:" + e.getMessage());
        }
        notifyProgress();
    }

    public void registerProgressCallback(ProgressCallback callback) {
        if (callback == null || progressCallbacks.contains(callback)) {
            return;
        }
        progressCallbacks.add(callback);
        notifyProgress();
        if (isPlaying()) {
            startProgress();
        }
    }

    public void unregisterProgressCallback(ProgressCallback callback) {
        progressCallbacks.remove(callback);
    }

    /**
     * Removes a song from the playlist. When it was the current song, the song now at its position
     * plays, or playback stops when the playlist is empty.
     */
    public void removeItemFormPlaylist(AudioViewData audioViewData) {
        if (audioViewData == null) {
            return;
        }
        int position = indexOf(audioViewData.getUrl());
        if (position == -1) {
            return;
        }
        AudioViewData removed = mCurrentList.remove(position);
        boolean wasCurrent = isSameSong(mCurrentSong, removed);
        if (!wasCurrent) {
            postRemoved(mCurrentSong != null ? mCurrentSong : removed);
            return;
        }
        if (mCurrentList.isEmpty()) {
            stopProgress();
            releasePlayer();
            state = STATE_STOPPED;
            removed.setPlayState(STATE_STOPPED);
            mCurrentSong = null;
            postRemoved(removed);
            return;
        }
        postRemoved(removed);
        play(mCurrentList.get(Math.min(position, mCurrentList.size() - 1)));
    }

    /**
     * Opens the player screen from any context.
     */
    public void openPlayActivity() {
        Context context = MainApplication.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PlayAudioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes the notification; playback goes on.
     */
    public void removeTaskBar() {
        if (musicPlayTaskBar != null) {
            musicPlayTaskBar.removeTaskBar();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        state = STATE_PREPARED;
        resume();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        stopProgress();
        changeState(STATE_COMPLETED);
        if (rule == Rulers.RULER_SINGLE_LOOP) {
            int position = getCurrentSongPosInPlaylist();
            play(position != -1 ? mCurrentList.get(position) : mCurrentSong);
        } else {
            next();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) {
            return true;
        }
        LogMessagerUtil.logERROR(TAG, "play audio error what:" + what + " extra:" + extra);
        stopProgress();
        releasePlayer();
        changeState(STATE_ERROR);
        return true;
    }

    private void play(AudioViewData song) {
        if (song == null) {
            return;
        }
        stopProgress();
        releasePlayer();
        if (mCurrentSong != null && mCurrentSong != song) {
            mCurrentSong.setPlayState(STATE_IDLE);
        }
        mCurrentSong = song;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(song.getUrl());
            state = STATE_INITIALIZED;
            mediaPlayer.prepareAsync();
            changeState(STATE_PREPARING);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "play audio ex:" + e.getMessage());
            releasePlayer();
            changeState(STATE_ERROR);
        }
    }

    private void resume() {
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            LogMessagerUtil.logERROR(TAG, "start audio ex:" + e.getMessage());
            changeState(STATE_ERROR);
            return;
        }
        changeState(STATE_PLAYING);
        showTaskBar();
        startProgress();
    }

    private void releasePlayer() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.release();
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "release player ex:" + e.getMessage());
        }
        mediaPlayer = null;
        state = STATE_IDLE;
    }

    private void changeState(int newState) {
        state = newState;
        if (mCurrentSong == null) {
            return;
        }
        mCurrentSong.setPlayState(newState);
        MusicPlayEventMessage message = new MusicPlayEventMessage();
        message.setAudioViewData(mCurrentSong);
        message.setPlaying(newState == STATE_PLAYING);
        EventBusSendMsg.post(message);
        if (musicPlayTaskBar != null) {
            musicPlayTaskBar.playStateChanged(message);
        }
    }

    private void postRemoved(AudioViewData audioViewData) {
        MusicPlayEventMessage message = new MusicPlayEventMessage();
        message.setAudioViewData(audioViewData);
        message.setPlaying(isPlaying());
        message.setRemoved(true);
        EventBusSendMsg.post(message);
    }

    private void showTaskBar() {
        if (mCurrentSong == null || MainApplication.getContext() == null) {
            return;
        }
        try {
            if (musicPlayTaskBar == null) {
                musicPlayTaskBar = new MusicPlayTaskBar();
            }
            musicPlayTaskBar.show(mCurrentSong);
            MusicPlayEventMessage message = new MusicPlayEventMessage();
            message.setAudioViewData(mCurrentSong);
            message.setPlaying(isPlaying());
            musicPlayTaskBar.playStateChanged(message);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "show music task bar ex:" + e.getMessage());
        }
    }

    private void startProgress() {
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void stopProgress() {
        handler.removeCallbacks(progressRunnable);
    }

    private void notifyProgress() {
        if (progressCallbacks.isEmpty()) {
            return;
        }
        int current = (int) getPosition();
        long duration = getDuration();
        for (ProgressCallback callback : progressCallbacks) {
            callback.onProgress(current, duration);
        }
    }

    /**
     * The position to play after (forward) or before the current song, following the rule; -1
     * when the playlist is empty.
     */
    private int nextPosition(boolean forward) {
        int size = mCurrentList.size();
        if (size == 0) {
            return -1;
        }
        int current = getCurrentSongPosInPlaylist();
        if (rule == Rulers.RULER_RANDOM && size > 1) {
            int position = random.nextInt(current == -1 ? size : size - 1);
            return current != -1 && position >= current ? position + 1 : position;
        }
        if (current == -1) {
            return 0;
        }
        return forward ? (current + 1) % size : (current - 1 + size) % size;
    }

    private boolean hasPlaybackState() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED
                || state == STATE_COMPLETED;
    }

    private int indexOf(String url) {
        if (url == null) {
            return -1;
        }
        for (int i = 0; i < mCurrentList.size(); i++) {
            if (url.equals(mCurrentList.get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSameSong(AudioViewData a, AudioViewData b) {
        return a != null && b != null && a.getUrl() != null && a.getUrl().equals(b.getUrl());
    }
}
