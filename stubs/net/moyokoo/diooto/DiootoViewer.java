// Part of the stand-in for the Diooto image viewer (net.moyokoo.diooto, JitPack-only): the
// full-screen dialog with one zoomable page per picture, the name and size of the current one at
// the bottom, and the configured indicator and progress. It zooms in from the picture's source
// view when there is one (fades in otherwise) and leaves the same way on a tap or Back.
package net.moyokoo.diooto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenrivio.anytrans.cloud.CloudClientManager;

import me.panpf.sketch.SketchImageView;

import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.IIndicator;
import net.moyokoo.diooto.interfaces.IProgress;

class DiootoViewer extends Dialog {

    private static final long ANIMATION_MS = 250;

    private final Context activityContext;
    private final DiootoConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FrameLayout root;
    private ColorDrawable background;
    private ViewPager viewPager;
    private TextView titleView;
    private boolean leaving;

    DiootoViewer(Context context, DiootoConfig config) {
        super(context, config.isImmersive()
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar);
        this.activityContext = context;
        this.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        root = new FrameLayout(context);
        background = new ColorDrawable(Color.BLACK);
        root.setBackground(background);

        viewPager = new ViewPager(context);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.setCurrentItem(config.getPosition(), false);
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        int padding = dp(12);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setBackgroundColor(0x66000000);
        root.addView(titleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        updateTitle(config.getPosition());

        IIndicator indicator = config.getIndicator();
        if (indicator != null) {
            indicator.attach(root);
            indicator.onShow(viewPager);
        }

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (config.isImmersive()) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                animateEnter();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void updateTitle(int position) {
        String name = config.getName(position);
        Long size = config.getSize(position);
        StringBuilder title = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            title.append(name);
        }
        if (size != null && size > 0) {
            if (title.length() > 0) {
                title.append("  ");
            }
            title.append(Formatter.formatFileSize(getContext(), size));
        }
        titleView.setText(title);
        titleView.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Where the source view of the picture sits, in the root's coordinates; null when it has no
     * usable view on screen.
     */
    private float[] sourceBounds(int position) {
        View source = config.getView(position);
        if (source == null || !source.isAttachedToWindow() || !source.isShown()
                || source.getWidth() == 0 || source.getHeight() == 0
                || root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        int[] sourceLocation = new int[2];
        int[] rootLocation = new int[2];
        source.getLocationOnScreen(sourceLocation);
        root.getLocationOnScreen(rootLocation);
        return new float[]{
                sourceLocation[0] - rootLocation[0],
                sourceLocation[1] - rootLocation[1],
                source.getWidth() / (float) root.getWidth(),
                source.getHeight() / (float) root.getHeight()};
    }

    private void animateEnter() {
        float[] bounds = sourceBounds(config.getPosition());
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> applyTransition(bounds, (float) a.getAnimatedValue()));
        applyTransition(bounds, 0f);
        animator.start();
    }

    private void leave() {
        if (leaving) {
            return;
        }
        leaving = true;
        float[] bounds = sourceBounds(viewPager.getCurrentItem());
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> applyTransition(bounds, (float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        animator.start();
    }

    /**
     * fraction 0 is the picture at its source view (or invisible without one), 1 is full screen.
     */
    private void applyTransition(float[] bounds, float fraction) {
        background.setAlpha((int) (255 * fraction));
        if (bounds == null) {
            viewPager.setAlpha(fraction);
            return;
        }
        viewPager.setPivotX(0f);
        viewPager.setPivotY(0f);
        viewPager.setTranslationX(bounds[0] * (1f - fraction));
        viewPager.setTranslationY(bounds[1] * (1f - fraction));
        viewPager.setScaleX(bounds[2] + (1f - bounds[2]) * fraction);
        viewPager.setScaleY(bounds[3] + (1f - bounds[3]) * fraction);
    }

    @Override
    public void dismiss() {
        IIndicator indicator = config.getIndicator();
        if (indicator != null) {
            indicator.onRemove();
        }
        super.dismiss();
    }

    private void loadPicture(SketchImageView imageView, int position) {
        IProgress progress = config.getProgress();
        if (progress != null) {
            progress.onStart(position);
        }
        String url = config.getUrls()[position];
        if (config.getAuth() != null) {
            String name = config.getName(position);
            CloudClientManager.getInstance().getDownloadUrl(config.getAuth(), url, name == null ? url : name,
                    downloadUrl -> mainHandler.post(() -> request(imageView, position, downloadUrl)));
        } else {
            request(imageView, position, url);
        }
    }

    private void request(SketchImageView imageView, int position, String source) {
        if (!isShowing()) {
            return;
        }
        RequestManager manager = Glide.with(activityContext);
        String thumb = config.getThumb(position);
        if (config.getType() == DiootoConfig.GIF) {
            into(manager.asGif(), manager.asGif(), source, thumb, imageView, position);
        } else {
            into(manager.asBitmap(), manager.asBitmap(), source, thumb, imageView, position);
        }
    }

    private <T> void into(RequestBuilder<T> builder, RequestBuilder<T> thumbBuilder, String source, String thumb,
                          SketchImageView imageView, int position) {
        int maxWidth = Math.max(1, root.getWidth()) * 2;
        int maxHeight = Math.max(1, root.getHeight()) * 2;
        RequestBuilder<T> request = builder.load(source)
                .override(maxWidth, maxHeight)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .error(android.R.drawable.ic_menu_report_image)
                .listener(new RequestListener<T>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                        IProgress progress = config.getProgress();
                        if (progress != null) {
                            progress.onFailed(position);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                        IProgress progress = config.getProgress();
                        if (progress != null) {
                            progress.onFinish(position);
                        }
                        return false;
                    }
                });
        if (!TextUtils.isEmpty(thumb)) {
            request = request.thumbnail(thumbBuilder.load(thumb));
        }
        request.into(imageView);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return config.getUrls().length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(container.getContext());
            SketchImageView imageView = new SketchImageView(container.getContext());
            imageView.setOnClickListener(v -> leave());
            page.addView(imageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            page.setTag(imageView);
            IProgress progress = config.getProgress();
            if (progress != null) {
                progress.attach(position, page);
            }
            container.addView(page);
            Diooto.OnLoadPhotoBeforeShowBigImageListener listener = config.getOnLoadPhotoBeforeShowBigImageListener();
            if (listener != null) {
                listener.loadView(imageView, position);
            }
            // The pager is measured only after it is shown; the picture is asked for at that size.
            page.post(() -> loadPicture(imageView, position));
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View page = (View) object;
            if (page.getTag() instanceof SketchImageView) {
                Glide.with(activityContext).clear((SketchImageView) page.getTag());
            }
            container.removeView(page);
        }
    }
}
