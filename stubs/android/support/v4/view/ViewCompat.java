// Stands in for the old support library's android.support.v4.view.ViewCompat, which the swipy
// pull-to-refresh library (SwipyRefreshLayout) calls; only those members, on the platform's View API.
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class ViewCompat {
    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }

    public static float getScaleX(View view) {
        return view.getScaleX();
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    public static void setChildrenDrawingOrderEnabled(ViewGroup viewGroup, boolean enabled) {
        try {
            java.lang.reflect.Method m = ViewGroup.class.getDeclaredMethod("setChildrenDrawingOrderEnabled", boolean.class);
            m.setAccessible(true);
            m.invoke(viewGroup, enabled);
        } catch (Exception ignored) {
            // The drawing order stays the default one.
        }
    }
}
