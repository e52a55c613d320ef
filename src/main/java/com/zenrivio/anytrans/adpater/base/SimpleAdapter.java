package com.zenrivio.anytrans.adpater.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items; subclasses build the row views and handle the clicks of the
 * views they register this adapter on.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter implements View.OnClickListener {
    protected Context context;
    protected List<T> data;

    public SimpleAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
