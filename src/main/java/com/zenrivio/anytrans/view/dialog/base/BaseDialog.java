/*
 * An abstract dialog that builds itself entirely inside its constructor by calling subclass hooks
 * in a fixed order. The order is layout id, window attributes, view setup, click-id registration,
 * then data binding with the bean. Because these hooks run from the superclass constructor, a
 * subclass's own field initializers have not run yet when its hooks execute. The protected helpers
 * look a view up by id and act only when it has the expected widget type.
 */
package com.zenrivio.anytrans.view.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.thumbnail.ThumbnailManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * T is the type of the bean handed to initData; the dialog itself handles clicks for every id
 * returned by setClickIds.
 */
public abstract class BaseDialog<T> extends Dialog implements View.OnClickListener {
    protected T bean;
    protected Context context;
    public BaseDialog(Context context, T bean) {
        super(context, R.style.custom_dialog);
        this.context =context;
        this.bean=bean;
        // The layout must be set here, before initView, or findViewById in the hooks and helpers
        // would find nothing.
        setContentView(setContentView());
        getWindow().setAttributes(initTheme(getWindow(),getWindow().getAttributes()));
        initView();
        // Every id returned must exist in the layout, since a missing view makes findViewById
        // return null and the listener call then throws; returning null registers no listeners.
        int[] clickIds = setClickIds();
        if(clickIds !=null){
            for(int id:clickIds){
                findViewById(id).setOnClickListener(this);
            }
        }
        initData(bean);
    }

    /**
     * The instanceof test is false both for a missing id and for a non-TextView, so either case is
     * silently ignored.
     */
    protected void setText(int id,String text){
        if(findViewById(id) instanceof TextView){
            ((TextView)findViewById(id)).setText(text);
        }
    }
    protected void setTextSize(int id,float size){
        if(findViewById(id) instanceof TextView){
            ((TextView)findViewById(id)).setTextSize(size);
        }
    }

    @IntDef({View.VISIBLE,View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility{}

    /**
     * Unlike the other helpers there is no type or null check here, so the id must exist in the
     * layout.
     */
    protected void setVisibility(int id, @Visibility int visibility){
        findViewById(id).setVisibility(visibility);
    }

    protected void setText(int id,int strId){
        if(findViewById(id) instanceof TextView){
            ((TextView)findViewById(id)).setText(strId);
        }
    }

    protected void setImageResource(int id,int imgId){
        if(findViewById(id) instanceof ImageView){
            ((ImageView)findViewById(id)).setImageResource(imgId);
        }
    }

    /**
     * Nothing is done unless the id resolves to an ImageView; the image is fetched through the
     * ThumbnailManager singleton at the requested size.
     */
    protected void displayImage(int id,String packageName,String activityName,int distWidth,int distHeight,int placeholder){
        if(findViewById(id) instanceof ImageView){
            ThumbnailManager.getInstance().display((ImageView)findViewById(id),packageName,activityName,distWidth,distHeight);
        }
    }

    /**
     * Returns the layout resource id that the constructor passes to Dialog.setContentView.
     */
    protected abstract int setContentView();
    protected abstract WindowManager.LayoutParams initTheme(Window window, WindowManager.LayoutParams layoutParams);
    protected abstract void initView();
    protected abstract int[] setClickIds();
    protected abstract void initData(T bean);
}
