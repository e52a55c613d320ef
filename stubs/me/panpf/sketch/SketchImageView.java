// Stands in for me.panpf.sketch.SketchImageView (the Sketch image library's view, not served by the
// registries used here): the zoomable image view of the photo viewer. The zooming is the PhotoView
// stand-in's.
package me.panpf.sketch;

import android.content.Context;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;

public class SketchImageView extends PhotoView {

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
