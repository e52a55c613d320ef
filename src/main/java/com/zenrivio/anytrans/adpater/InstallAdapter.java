package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.thumbnail.ThumbnailManager;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.SystemUtils;
import com.zenrivio.anytrans.viewmodel.manager.InstallBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the APKs of an install run and keeps the position of the one being installed; the rows
 * before it are done, the rows after it wait.
 */
public class InstallAdapter extends BaseAdapter {
    private Context context;
    private List<InstallBean> data;
    private int current;
    private int imageSize;

    public InstallAdapter(Context context, List<InstallBean> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<>() : data;
        this.imageSize = DensityUtils.dp2px(40f);
    }

    public void setData(List<InstallBean> data) {
        this.data = data == null ? new ArrayList<>() : data;
        this.current = 0;
        notifyDataSetChanged();
    }

    /**
     * Null when the list is empty or every item has been passed.
     */
    public InstallBean getCurrentInstallItem() {
        if (current < 0 || current >= data.size()) {
            return null;
        }
        return data.get(current);
    }

    /**
     * Moves the current position to the item after the given one and returns it, or null at the
     * end of the list.
     */
    public InstallBean getNextInstallItem(InstallBean item) {
        int index = data.indexOf(item);
        current = index < 0 ? current + 1 : index + 1;
        return getCurrentInstallItem();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public InstallBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_install, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.size = convertView.findViewById(R.id.size);
            holder.state = convertView.findViewById(R.id.tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InstallBean item = data.get(position);
        holder.name.setText(item.getName());
        holder.size.setText(FileSizeFormatUtil.format(item.getSize()));
        ThumbnailManager.getInstance().display(holder.icon, item.getName(), item.getPath(), imageSize, imageSize);
        if (item.getPackageName() != null && SystemUtils.isAppExist(context, item.getPackageName())) {
            holder.state.setText(R.string.done);
        } else if (position == current && item.getInstallCount() > 0) {
            holder.state.setText(R.string.installing);
        } else if (position < current) {
            holder.state.setText(R.string.canceled);
        } else {
            holder.state.setText(R.string.cloud_transfer_waiting);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView state;
    }
}
