/*
 * Sliding tab layout whose tab titles can be replaced at runtime. changeText reaches the parent's
 * private mTitles list through reflection, edits it in place, and then refreshes the tabs, at most
 * once per 200 ms. The static helpers find a declared field by name anywhere in an object's class
 * chain and read or write it.
 */
package com.zenrivio.anytrans.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.SlidingTabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ChangeTextSlidingTabLayout extends SlidingTabLayout {

    public ChangeTextSlidingTabLayout(Context context) {
        super(context);
    }

    public ChangeTextSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts at construction time, so a changeText within 200 ms of creating the view stores its
     * title but skips the refresh.
     */
    private long lastTime = System.currentTimeMillis();

    public void changeText(int position, String title) {
        ArrayList<String> list = (ArrayList<String>) getFieldValue(this, "mTitles");
        if (list != null) {
            list.set(position, title);
        }
        // The title is always stored, but the refresh is skipped when the last one was under 200
        // ms ago. For example, calls at 0 and 150 ms refresh only once, and the second title
        // appears at the next refresh that runs.
        if (lastTime + 200 > System.currentTimeMillis()) {
            return;
        }
        lastTime = System.currentTimeMillis();
        notifyDataSetChanged();
    }

    public static void setFieldValue(Object object, String fieldName, Object value) {
        Field field = getDeclaredField(object, fieldName);
        field.setAccessible(true);
        try {
            field.set(object, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static Object getFieldValue(Object object, String fieldName) {
        Object value = null;
        // If no class in the chain declares the field, getDeclaredField returns null and the
        // setAccessible call throws a NullPointerException.
        Field field = getDeclaredField(object, fieldName);
        field.setAccessible(true);
        try {
            value = field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Field getDeclaredField(Object object, String fieldName) {
        Field field = null;
        Class<?> clazz = object.getClass();
        // Checks each class from the runtime class upward, stopping before Object. The first
        // declaration found wins, so a subclass field hides a parent field with the same name.
        while (clazz != Object.class) {
            try {
                field = clazz.getDeclaredField(fieldName);
                return field;
            } catch (Exception e) {
                // not declared here, look in the superclass
            }
            clazz = clazz.getSuperclass();
        }
        return field;
    }
}
