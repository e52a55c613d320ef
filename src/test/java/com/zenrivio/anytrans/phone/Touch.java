package com.zenrivio.anytrans.phone;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a finger tap on a list row, and the texts a view shows. */
public final class Touch {
    private Touch() {
    }

    /** Taps the middle of the row at this adapter position (lists that listen to touches, not clicks). */
    public static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        if (row == null) {
            throw new AssertionError("row " + position + " is not shown");
        }
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Taps the entry with this label in a bottom menu (a grid of icon + name). */
    public static void menu(View menu, String label) throws InterruptedException {
        android.widget.GridView grid = findGrid(menu);
        PhoneMedia.waitFor(() -> texts(grid).contains(label));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (texts(item).equals(label)) {
                grid.performItemClick(item, grid.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label + " in " + texts(menu));
    }

    private static android.widget.GridView findGrid(View view) {
        if (view instanceof android.widget.GridView) {
            return (android.widget.GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under this view, joined by "|". */
    public static String texts(View view) {
        List<String> into = com.zenrivio.anytrans.AppStart.texts(view, new ArrayList<>());
        return String.join("|", into);
    }

    /** Lays out a detached or popup view at screen size so that its rows exist. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
