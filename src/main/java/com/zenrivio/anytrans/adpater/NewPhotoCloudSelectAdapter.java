/*
 * Shows a single-choice list of cloud accounts, each row with the drive icon, drive title and
 * account name. Tapping a row clears the flag on every entry, flags the tapped one and redraws, so
 * only the flagged row gets the light-blue background. getSelect then reports the first flagged
 * entry, or null if none is flagged.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.backup.SelectCloudUser;
import com.zenrivio.anytrans.cloud.CloudDisplay;

import java.util.List;

import misavik.basicmodel.CloudUser;

/**
 * 照片新增云盘选择列表适配器
 *
 */
public class NewPhotoCloudSelectAdapter extends SimpleAdapter<SelectCloudUser> {


    public NewPhotoCloudSelectAdapter(Context context, List<SelectCloudUser> data) {
        super(context, data);
    }

    @Override
    public void onClick(View v) {

        for (SelectCloudUser cloudUser : data) {
            cloudUser.setSelect(false);
        }

        // The row tag is the position stored by getView, so it names the tapped entry even in a
        // recycled view.
        data.get((Integer) v.getTag()).setSelect(true);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_new_photo_cloud_select, parent, false);
            // The listener is attached only when a row is inflated; recycled rows keep it.
            convertView.setOnClickListener(this);
        }

        // The unselected colour has zero alpha, so the row is transparent rather than white.
        convertView.setBackgroundColor(Color.parseColor(getItem(position).isSelect() ? "#d3ecff" : "#00000000"));

        ((ImageView) convertView.findViewById(R.id.drive_icon)).setImageResource(CloudDisplay.getMinCloudIcon(getItem(position).getCloudUserInfo().getCloudTag()));
        ((TextView) convertView.findViewById(R.id.drive_name)).setText(CloudDisplay.getTitle(getItem(position).getCloudUserInfo().getCloudTag()));
        ((TextView) convertView.findViewById(R.id.drive_email)).setText(getItem(position).getCloudUserInfo().getUserAccount());
        // The position is re-tagged on every bind because a recycled view may now show a different
        // entry.
        convertView.setTag(position);

        return convertView;
    }

    /**
     * Returns null when no entry is flagged, for example before the first tap.
     */
    public CloudUser getSelect() {
        for (SelectCloudUser cloudUser : data) {
            if (cloudUser.isSelect()) {
                return cloudUser;
            }
        }

        return null;
    }
}
