/*
 * Shows one photo full screen from a path or web address passed in the intent extras. Web images
 * may load in two stages: a thumbnail first through the application's Universal Image Loader, then
 * the full image, which replaces it in the same PhotoView. Glide loads the full image as a looping
 * GIF when the imageName extra contains ".gif"; otherwise the image loader loads it.
 * loadThumbFailed tells the full-image failure handlers whether a fallback placeholder is needed.
 * Local files go through Glide for GIF extensions and the image loader for the rest.
 */
package com.zenrivio.anytrans.view.play;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.victor.loading.rotate.RotateLoading;

public class PhotoSinglePlayActivity extends BaseActivity {
    private PhotoView imageView;
    private ImageButton lefRetrunIb;
    private View viewBg;
    private String imageUrl;
    private String thumbnailUrl;

    /**
     * Set when the thumbnail fails. With no thumbnail on screen, a failed full image must show the
     * placeholder.
     */
    private boolean loadThumbFailed = false;

    private ImageView failedImageView;

    private static final String TAG =  PhotoSinglePlayActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_single_play_activity);
        // Views are bound before init, whose loaders and callbacks use imageView and
        // failedImageView.
        initView();
        init_lefReturn();
        init();
    }

    private void init() {
        // With no extras there is nothing to show, so the activity closes and the rest is skipped.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        this.imageUrl = bundle.getString("imageUrl");
        this.thumbnailUrl = bundle.getString("thumbnailUrl");

        fullscreen();

        if(this.imageUrl.indexOf("http://") == 0 || this.imageUrl.indexOf("https://") == 0){
            showWebImage();
        }else{
            showLocalImage();
        }
    }

    private void showWebImage(){
        // Without a thumbnail, the full image is requested at once.
        if(TextUtils.isEmpty(this.thumbnailUrl)){
            loadLargeImage();
        }else{
            // The thumbnail is cached on disk and drawn into the same view the full image will
            // later fill.
            MainApplication.imageLoader.displayImage(
                    this.thumbnailUrl, imageView,new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            RotateLoading rotateLoading = (RotateLoading)findViewById(R.id.rotate_loading);
                            rotateLoading.start();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // The flag is set before the fallback so that the full image's failure
                            // handler can see it.
                            loadThumbFailed = true;
                            loadLargeImage();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            RotateLoading rotateLoading = (RotateLoading)findViewById(R.id.rotate_loading);
                            rotateLoading.stop();
                            // The full image is requested only once the thumbnail is done, so it
                            // replaces the thumbnail instead of racing it.
                            loadLargeImage();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            // A cancelled thumbnail stops the spinner and requests no full image.
                            RotateLoading rotateLoading = (RotateLoading)findViewById(R.id.rotate_loading);
                            rotateLoading.stop();
                        }
                    }
            );
        }
    }

    /**
     * The loader is chosen by the imageName extra, not the URL: "cat.gif" goes to Glide, while
     * "cat.jpg" or a missing name goes to the image loader. getExtras is non-null here because
     * init returned early otherwise.
     */
    private void loadLargeImage(){
        if(getIntent().getExtras().getString("imageName") != null && getIntent().getExtras().getString("imageName").contains(".gif")){
            findViewById(R.id.loading_big).setVisibility(View.VISIBLE);

            Glide.with(this).load(imageUrl).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // Treated as a GIF, since this branch is taken only for names containing
                    // ".gif".
                    GifDrawable drawable = (GifDrawable)resource;
                    // A GIF that is not yet running is set to loop forever and started.
                    if(!drawable.isRunning()){
                        drawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                        drawable.start();
                    }
                    imageView.setImageDrawable(resource);
                    findViewById(R.id.loading_big).setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    findViewById(R.id.loading_big).setVisibility(View.GONE);
                    ((RotateLoading)findViewById(R.id.rotate_loading)).stop();
                    // If a thumbnail loaded, it stays on screen instead of the placeholder.
                    if(loadThumbFailed || TextUtils.isEmpty(thumbnailUrl)){
                        failedImageView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        }else{
            // The large-image loading indicator shows until one of the callbacks below hides it.
            findViewById(R.id.loading_big).setVisibility(View.VISIBLE);
            MainApplication.imageLoader.displayImage(
                    imageUrl, imageView,
                    new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ((RotateLoading)findViewById(R.id.rotate_loading)).stop();
                            findViewById(R.id.loading_big).setVisibility(View.GONE);
                            // The failed placeholder appears when the full image has failed and no
                            // thumbnail is shown.
                            if(loadThumbFailed || TextUtils.isEmpty(thumbnailUrl)){
                                failedImageView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Both indicators are hidden once the full image replaces whatever was
                            // shown.
                            findViewById(R.id.loading_big).setVisibility(View.GONE);
                            ((RotateLoading)findViewById(R.id.rotate_loading)).stop();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            findViewById(R.id.loading_big).setVisibility(View.GONE);
                            ((RotateLoading)findViewById(R.id.rotate_loading)).stop();
                        }
                    }
            );
        }
    }

    private void showLocalImage() {
        try {
            String extension = FileUtil.getFileExtension(imageUrl);
            if ("gif".equals(extension)) {
                String path = "file://" + imageUrl;
                Glide.with(this).
                        load(path)
                        .into(imageView);
            } else {
                MainApplication.imageLoader.displayImage("file://"+imageUrl,imageView,
                        new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(R.mipmap.photo_default)
                                .showImageOnFail(R.mipmap.photo_default)
                                .build());
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG,"show single image ex:" + ex.getMessage());
        }
    }

    private void initView() {
        lefRetrunIb = (ImageButton) findViewById(R.id.ib_return);
        viewBg = findViewById(R.id.bg_ib_return);
        imageView = (PhotoView) findViewById(R.id.preview_image);
        failedImageView =(ImageView) findViewById(R.id.preview_failed);
    }

    /**
     * The return button and its background both close the activity.
     */
    private void init_lefReturn() {
        lefRetrunIb.setOnClickListener(v -> {
            finish();
        });
        viewBg.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Hides the status and navigation bars. Immersive sticky lets a swipe reveal them briefly.
     */
    private void fullscreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
