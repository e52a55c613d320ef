/*
 * A video player view that stacks a surface, a cover image, a loading view, progress and system
 * overlays and a controller from one layout, and drives a single VideoMediaPlayer created at
 * construction. A caller sets a video with setPath or setPathAndPlay; setPath also loads the
 * cover, and startPlay or setPathAndPlay opens the video. When the surface is created, the holder
 * is handed to the player and a loading dialog is shown. Once the video is prepared, playback
 * starts at a stored position and the dialog and cover are removed. Gestures from the base class
 * feed the overlays and seeking, and lifecycle and connectivity hooks pause, resume or ask the
 * controller to check for errors.
 */
package com.zenrivio.anytrans.view.play.videoplayview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.bean.IVideoInfo;
import com.zenrivio.anytrans.play.video.VideoMediaPlayer;
import com.zenrivio.anytrans.play.video.listener.OnVideoCallback;
import com.zenrivio.anytrans.play.video.listener.OnVideoControlListener;
import com.zenrivio.anytrans.util.DisplayUtils;
import com.zenrivio.anytrans.util.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

public class VideoPlayer extends VideoBehaviorView {

    private ImageView cover;

    private SurfaceView surfaceView;

    private View loadingView;

    private VideoControllerView mediaController;

    private VideoProgressOverlay progressView;

    private VideoSystemOverlay systemView;

    private VideoMediaPlayer mMediaPlayer;

    /**
     * Width and height of this view when the surface was created; onConfigurationChanged restores
     * them in portrait.
     */
    private int initWidth;

    private int initHeight;

    /**
     * Set only when onStop actually paused a playing video, so onStart resumes only playback that
     * onStop paused, not a video the user had already paused.
     */
    private boolean isBackgroundPause;

    /**
     * Built anew on each surfaceCreated and kept here so onPrepared and onError can dismiss it.
     */
    private LoadingDailog dialog;

    /**
     * Null while unregistered, which makes repeated register or unregister calls no-ops.
     */
    private NetChangedReceiver netChangedReceiver;

    public VideoPlayer(Context context) {
        super(context);
        init();
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化View
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_player_view, this);

        surfaceView = findViewById(R.id.video_surface);
        cover = findViewById(R.id.cover);
        loadingView = findViewById(R.id.video_loading);
        progressView = findViewById(R.id.video_progress_overlay);
        systemView = findViewById(R.id.video_system_overlay);
        mediaController = findViewById(R.id.video_controller);

        // Must run after the findViewById calls, because initPlayer hands the player to
        // mediaController.
        initPlayer();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Captured once the view has been laid out, so these are the real on-screen sizes
                // rather than zeros.
                initWidth = VideoPlayer.this.getWidth();
                initHeight = VideoPlayer.this.getHeight();
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurfaceHolder(holder);
                    mediaController.playvideo();
                }
                // Each new surface builds a new dialog and replaces the reference held in dialog.
                LoadingDailog.Builder loadBuilder =
                        new LoadingDailog.Builder(getContext()).setMessage(getResources().getString(R.string.loading_dialog)).setCancelable(false).setCancelOutside(true);
                dialog = loadBuilder.create();
                dialog.show();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        mMediaPlayer = new VideoMediaPlayer();
        mMediaPlayer.setOnPlayerListener(new OnVideoCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts first and then seeks to the position DisplayUtils holds, so playback
                // resumes there rather than at zero; the cover is hidden last so the video frames
                // become visible.
                mMediaPlayer.start();
                mMediaPlayer.seekTo(DisplayUtils.getCurrentPosition());
                mediaController.show();
                mediaController.hideErrorView();
                dialog.dismiss();
                cover.setVisibility(View.GONE);
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Resizes the surface whenever the decoder reports new dimensions, so the aspect
                // fit follows the real video size.
                changeVideoSize();
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaController.updatePausePlay();
            }

            @Override
            public void onError(MediaPlayer mp, int what, int extra) {
                // Passes false here, while the network receiver passes true, so the controller can
                // tell a playback error from a connectivity change.
                mediaController.checkShowError(false, mMediaPlayer.getPath());
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (isLoading) {
                    showLoading();
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onStateChanged(int state) {
                // Only states 1 and 0 act on am; any other state value changes nothing.
                switch (state) {
                    case 1:
                        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        break;
                    case 0:
                        am.abandonAudioFocus(null);
                        break;
                }
            }
        });
        // The controller shares this same player instance for its play, pause and seek controls.
        mediaController.setMediaPlayer(mMediaPlayer);
    }

    /**
     * 根据屏幕方向改变 surfaceView大小
     */
    public void changeVideoSize() {
        // Reads the dimensions from the underlying MediaPlayer, so this gives a useful fit only
        // once the video size is known, as it is in onVideoSizeChanged.
        int videoWidth = mMediaPlayer.getPlayer().getVideoWidth();
        int videoHeight = mMediaPlayer.getPlayer().getVideoHeight();

        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();
        int finalWidth;
        int finalHeight;

        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            finalWidth = surfaceView.getWidth();
            // Portrait fits the width and scales the height, e.g. a 1920x1080 video on a 1080-wide
            // surface gives ceil(1080 / (1920 / 1080)) = 608. Past the surface height, the height is
            // capped and the width scaled to it.
            finalHeight = (int) Math.ceil((float) videoHeight / ((float) videoWidth / (float) surfaceWidth));
            if (finalHeight > surfaceHeight) {
                finalHeight = surfaceHeight;
                finalWidth = (int) Math.ceil((float) videoWidth / ((float) videoHeight / (float) surfaceHeight));
            }
        } else {
            // Landscape fits the height and scales the width, e.g. a 1920x1080 video on a
            // 1080-high surface gives ceil(1920 / (1080 / 1080)) = 1920. Past the surface width,
            // the width is capped and the height scaled to it.
            finalWidth = (int) Math.ceil((float) videoWidth / ((float) videoHeight / (float) surfaceHeight));
            finalHeight = surfaceView.getHeight();
            if (finalWidth > surfaceWidth) {
                finalWidth = surfaceWidth;
                finalHeight = (int) Math.ceil((float) videoHeight / ((float) videoWidth / (float) surfaceWidth));
            }
        }

        // Centering in the parent splits any leftover space evenly on both sides of the fitted
        // surface.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
    }

    /**
     * 设置播放的视频，并显示视频封面
     */
    public void setPath(final IVideoInfo videoInfo) {
        // A null video is ignored and leaves the current path and cover unchanged.
        if (videoInfo == null) {
            return;
        }

        // The player is reset before the new path is set, so the previous video's state does not
        // carry over.
        mMediaPlayer.reset();
        String path = videoInfo.getVideoPath();
        mediaController.setVideoInfo(videoInfo);
        mMediaPlayer.setPath(path);

        // Without a cover the path is still set, but the cover view keeps whatever image it showed
        // before.
        if (videoInfo.getVideoCover()==null){
            return;
        }
        if (new File(videoInfo.getVideoCover()).exists()) {
            MainApplication.imageLoader.displayImage("file://" + videoInfo.getVideoCover(), cover);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
            MainApplication.imageLoader.displayImage(videoInfo.getVideoCover(), cover, options);
        }


    }

    /**
     * 播放视频
     */
    public void startPlay() {
        // Opens whatever path setPath or setPathAndPlay set last.
        mMediaPlayer.openVideo();
    }

    /**
     * 直接设置视频并播放
     */
    public void setPathAndPlay(IVideoInfo videoInfo) {
        if (videoInfo == null)
            return;

        mMediaPlayer.reset();
        String path = videoInfo.getVideoPath();
        mediaController.setVideoInfo(videoInfo);
        mMediaPlayer.setPath(path);
        mMediaPlayer.openVideo();
    }

    public void onStop() {
        // Pauses only if playing, so a paused video stays paused after onStart.
        if (mMediaPlayer.isPlaying()) {
            isBackgroundPause = true;
            mMediaPlayer.pause();
        }
    }

    public void onStart() {
        if (isBackgroundPause) {
            isBackgroundPause = false;
            mMediaPlayer.start();
        }
    }

    public void onDestroy() {
        // Stops the player and releases the controller; a later start needs setPath and startPlay
        // again.
        mMediaPlayer.stop();
        mediaController.release();
    }


    //--------------------------------------------------------------------
    /**
     * 单击事件：显示隐藏控制条
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are not checked against the lock, so the controls can still be toggled while
        // locked.
        mediaController.toggleDisplay();
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // While the controller reports locked, the base class gesture handling is skipped.
        if (isLock()) {
            return false;
        }
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isLock()) {
            return false;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void endGesture(int gestureType) {
        // Only the gesture type decides the outcome: a progress gesture seeks to the overlay's
        // target, volume and brightness only hide their overlay, and any other type does nothing.
        switch (gestureType) {
            // 进度手势结束：跳转到目标进度
            case FINGER_BEHAVIOR_PROGRESS:
                mMediaPlayer.seekTo(progressView.getTargetProgress());
                progressView.hide();
                break;
            // 音量或亮度手势结束
            case FINGER_BEHAVIOR_VOLUME:
            case FINGER_BEHAVIOR_BRIGHTNESS:
                systemView.hide();
                break;
        }
    }

    @Override
    protected void updateSeekUI(int progress) {
        // Shows the gesture progress next to the player's current position and total duration.
        progressView.show(progress, mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
    }

    @Override
    protected void updateVolumeUI(int volume, int maxVolume) {
        systemView.show(VideoSystemOverlay.SystemType.VOLUME, volume, maxVolume);
    }

    @Override
    protected void updateLightUI(int light, int maxLight) {
        systemView.show(VideoSystemOverlay.SystemType.BRIGHTNESS, light, maxLight);
    }

    public void setOnVideoControlListener(OnVideoControlListener onVideoControlListener) {
        mediaController.setOnVideoControlListener(onVideoControlListener);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait goes back to the size captured in surfaceCreated, and landscape fills the
        // parent; the values are written into the existing layout params.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getLayoutParams().width = initWidth;
            getLayoutParams().height = initHeight;
        } else {
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    public boolean isLock() {
        return mediaController.isLock();
    }

    public VideoControllerView getMediaController() {
        return mediaController;
    }

    public void setMediaController(VideoControllerView mediaController) {
        // Only swaps the reference; setMediaPlayer is not called on the new controller here.
        this.mediaController = mediaController;
    }

    public void registerNetChangedReceiver() {
        // Registers once against activity from the base class, listening for connectivity change
        // broadcasts.
        if (netChangedReceiver == null) {
            netChangedReceiver = new NetChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(netChangedReceiver, filter);
        }
    }

    public void unRegisterNetChangedReceiver() {
        // Clears the field after unregistering so the receiver can be registered again later.
        if (netChangedReceiver != null) {
            activity.unregisterReceiver(netChangedReceiver);
            netChangedReceiver = null;
        }
    }

    private class NetChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The instanceof check drops broadcasts whose extra is missing or of another type.
            Parcelable parcelableExtra = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (parcelableExtra instanceof NetworkInfo) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                // When NetworkUtils reports a connection, a broadcast about a network not in the
                // CONNECTED state is ignored; in every other case the controller checks for
                // errors.
                if (NetworkUtils.isNetworkConnected(context)){
                    if (networkInfo.getState() != NetworkInfo.State.CONNECTED){
                        return;
                    }
                }
                mediaController.checkShowError(true, mMediaPlayer.getPath());
            }
        }
    }

    private void hideLoading() {
    }

    private void showLoading() {
    }

    public int getCurrentPosition() {
        // Delegates to the player, so callers can read the current position, for example to store
        // it before the view goes away.
        return mMediaPlayer.getCurrentPosition();
    }
}
