// Stands in for net.moyokoo.diooto.Diooto (a JitPack-only image viewer, in the app's fork that also
// takes thumbnails, sizes and a cloud account): a builder that opens a full-screen, swipeable,
// zoomable viewer of a list of pictures at a given position. Pictures are local paths, file:// or
// http(s) URLs, or, when a cloud account is given, cloud file ids. The views given for the
// pictures are where the viewer zooms in from and back out to.
package net.moyokoo.diooto;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import me.panpf.sketch.SketchImageView;

import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.IIndicator;
import net.moyokoo.diooto.interfaces.IProgress;

import java.util.List;

import misavik.basicmodel.CloudUserAuth;

public class Diooto {

    /**
     * Called for each page before its full picture is requested.
     */
    public interface OnLoadPhotoBeforeShowBigImageListener {
        void loadView(SketchImageView sketchImageView, int position);
    }

    private final Context context;
    private final DiootoConfig config = new DiootoConfig();

    private RecyclerView sourceRecyclerView;
    private AbsListView sourceListView;
    private int sourceViewId;
    private List<?> sourceItems;

    public Diooto(Context context) {
        this.context = context;
    }

    public Diooto urls(String[] urls) {
        config.setUrls(urls);
        return this;
    }

    public Diooto names(List<String> names) {
        config.setNames(names);
        return this;
    }

    /**
     * Small pictures shown while the full ones load, one per url.
     */
    public Diooto thumbs(String[] thumbs) {
        config.setThumbs(thumbs);
        return this;
    }

    /**
     * File sizes in bytes, shown beside the names.
     */
    public Diooto sizes(Long[] sizes) {
        config.setSizes(sizes);
        return this;
    }

    /**
     * With an account, the urls are cloud file ids, fetched through the app's cloud client.
     */
    public Diooto auth(CloudUserAuth auth) {
        config.setAuth(auth);
        return this;
    }

    public Diooto type(int type) {
        config.setType(type);
        return this;
    }

    public Diooto immersive(boolean immersive) {
        config.setImmersive(immersive);
        return this;
    }

    public Diooto position(int position) {
        config.setPosition(position);
        return this;
    }

    /**
     * One view per url, same order; null where a picture has no view on screen.
     */
    public Diooto views(View[] views) {
        config.setViews(views);
        clearSourceList();
        return this;
    }

    /**
     * The views are the children's views with the given id, by adapter position in items.
     */
    public Diooto views(RecyclerView recyclerView, int viewId, List<?> items) {
        return photoViews(recyclerView, viewId, items);
    }

    public Diooto photoViews(RecyclerView recyclerView, int viewId, List<?> items) {
        clearSourceList();
        sourceRecyclerView = recyclerView;
        sourceViewId = viewId;
        sourceItems = items;
        return this;
    }

    public Diooto photoViews(AbsListView listView, int viewId, List<?> items) {
        clearSourceList();
        sourceListView = listView;
        sourceViewId = viewId;
        sourceItems = items;
        return this;
    }

    /**
     * The single view of a single picture.
     */
    public Diooto photoViews(View view) {
        clearSourceList();
        config.setViews(new View[]{view});
        return this;
    }

    public Diooto setIndicator(IIndicator indicator) {
        config.setIndicator(indicator);
        return this;
    }

    public Diooto setProgress(IProgress progress) {
        config.setProgress(progress);
        return this;
    }

    public Diooto loadPhotoBeforeShowBigImage(OnLoadPhotoBeforeShowBigImageListener listener) {
        config.setOnLoadPhotoBeforeShowBigImageListener(listener);
        return this;
    }

    /**
     * Opens the viewer; nothing opens without urls. Must run on the main thread with an Activity
     * context.
     */
    public void start() {
        String[] urls = config.getUrls();
        if (urls == null || urls.length == 0) {
            return;
        }
        config.setPosition(Math.max(0, Math.min(urls.length - 1, config.getPosition())));
        if (sourceRecyclerView != null || sourceListView != null) {
            config.setViews(collectSourceViews(urls.length));
        }
        new DiootoViewer(context, config).show();
    }

    private void clearSourceList() {
        sourceRecyclerView = null;
        sourceListView = null;
        sourceItems = null;
    }

    /**
     * Reads the on-screen views now, by item index. They can stand for the urls only when the items
     * are the urls' own list, one for one; otherwise the viewer opens without a source view.
     */
    private View[] collectSourceViews(int urlCount) {
        if (sourceItems == null || sourceItems.size() != urlCount) {
            return null;
        }
        View[] views = new View[urlCount];
        if (sourceRecyclerView != null) {
            for (int i = 0; i < sourceRecyclerView.getChildCount(); i++) {
                View child = sourceRecyclerView.getChildAt(i);
                int index = sourceRecyclerView.getChildAdapterPosition(child);
                if (index >= 0 && index < urlCount) {
                    views[index] = child.findViewById(sourceViewId);
                }
            }
        } else {
            int first = sourceListView.getFirstVisiblePosition();
            int headers = sourceListView instanceof ListView ? ((ListView) sourceListView).getHeaderViewsCount() : 0;
            for (int i = 0; i < sourceListView.getChildCount(); i++) {
                int index = first + i - headers;
                if (index >= 0 && index < urlCount) {
                    views[index] = sourceListView.getChildAt(i).findViewById(sourceViewId);
                }
            }
        }
        return views;
    }
}
