// Part of the stand-in for the Diooto image viewer (net.moyokoo.diooto, a JitPack-only library, in
// the app's fork that also takes thumbnails, sizes and a cloud account): everything one viewer
// session shows, gathered by the Diooto builder.
package net.moyokoo.diooto.config;

import android.view.View;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.interfaces.IIndicator;
import net.moyokoo.diooto.interfaces.IProgress;

import java.util.List;

import misavik.basicmodel.CloudUserAuth;

public class DiootoConfig {

    /**
     * Still pictures (an animated GIF shows its first frame).
     */
    public static final int PHOTO = 1;
    /**
     * Animated GIF pictures.
     */
    public static final int GIF = 2;

    private int type = PHOTO;
    private String[] urls;
    private List<String> names;
    private String[] thumbs;
    private Long[] sizes;
    private CloudUserAuth auth;
    private boolean immersive;
    private int position;
    private View[] views;
    private IIndicator indicator;
    private IProgress progress;
    private Diooto.OnLoadPhotoBeforeShowBigImageListener onLoadPhotoBeforeShowBigImageListener;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public String[] getThumbs() {
        return thumbs;
    }

    public void setThumbs(String[] thumbs) {
        this.thumbs = thumbs;
    }

    public Long[] getSizes() {
        return sizes;
    }

    public void setSizes(Long[] sizes) {
        this.sizes = sizes;
    }

    public CloudUserAuth getAuth() {
        return auth;
    }

    public void setAuth(CloudUserAuth auth) {
        this.auth = auth;
    }

    public boolean isImmersive() {
        return immersive;
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View[] getViews() {
        return views;
    }

    public void setViews(View[] views) {
        this.views = views;
    }

    public IIndicator getIndicator() {
        return indicator;
    }

    public void setIndicator(IIndicator indicator) {
        this.indicator = indicator;
    }

    public IProgress getProgress() {
        return progress;
    }

    public void setProgress(IProgress progress) {
        this.progress = progress;
    }

    public Diooto.OnLoadPhotoBeforeShowBigImageListener getOnLoadPhotoBeforeShowBigImageListener() {
        return onLoadPhotoBeforeShowBigImageListener;
    }

    public void setOnLoadPhotoBeforeShowBigImageListener(Diooto.OnLoadPhotoBeforeShowBigImageListener listener) {
        this.onLoadPhotoBeforeShowBigImageListener = listener;
    }

    // Read by the viewer: these helpers keep its index checks in one place.

    public String getName(int index) {
        return names != null && index >= 0 && index < names.size() ? names.get(index) : null;
    }

    public String getThumb(int index) {
        return thumbs != null && index >= 0 && index < thumbs.length ? thumbs[index] : null;
    }

    public Long getSize(int index) {
        return sizes != null && index >= 0 && index < sizes.length ? sizes[index] : null;
    }

    public View getView(int index) {
        return views != null && index >= 0 && index < views.length ? views[index] : null;
    }
}
