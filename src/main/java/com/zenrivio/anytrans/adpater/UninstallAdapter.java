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
import com.zenrivio.anytrans.viewmodel.manager.UninstallBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps of an uninstall run. The current item is marked UNINSTALLING, the items passed
 * over UNINSTALLED.
 */
public class UninstallAdapter extends BaseAdapter {
    private Context context;
    private List<UninstallBean> data;
    private int current;
    private int imageSize;

    public UninstallAdapter(Context context, List<UninstallBean> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<>() : data;
        this.imageSize = DensityUtils.dp2px(40f);
    }

    public void setData(List<UninstallBean> data) {
        this.data = data == null ? new ArrayList<>() : data;
        this.current = 0;
        notifyDataSetChanged();
    }

    /**
     * Null when the list is empty or every item has been passed.
     */
    public UninstallBean getCurrentUninstallItem() {
        if (current < 0 || current >= data.size()) {
            return null;
        }
        UninstallBean item = data.get(current);
        item.setAppType(UninstallBean.AppType.UNINSTALLING);
        return item;
    }

    /**
     * Marks the given item uninstalled, moves to the one after it and returns that, or null at
     * the end of the list.
     */
    public UninstallBean getNextUninstallItem(UninstallBean item) {
        int index = data.indexOf(item);
        if (item != null) {
            item.setAppType(UninstallBean.AppType.UNINSTALLED);
        }
        current = index < 0 ? current + 1 : index + 1;
        return getCurrentUninstallItem();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UninstallBean getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_uninstall, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.size = convertView.findViewById(R.id.size);
            holder.state = convertView.findViewById(R.id.tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UninstallBean item = data.get(position);
        holder.name.setText(item.getName());
        holder.size.setText(FileSizeFormatUtil.format(item.getSize()));
        if (item.getDrawable() != null) {
            holder.icon.setImageDrawable(item.getDrawable());
        } else {
            ThumbnailManager.getInstance().display(holder.icon, item.getName() + ".apk", item.getUrl(), imageSize, imageSize);
        }
        UninstallBean.AppType appType = item.getAppType();
        if (appType == UninstallBean.AppType.UNINSTALLED) {
            holder.state.setText(R.string.done);
        } else if (appType == UninstallBean.AppType.UNINSTALLING) {
            holder.state.setText(R.string.uninstalling);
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
