/*
 * Lists cloud accounts to choose from for backup in a ListView, one row each with the cloud's
 * small icon and title looked up from its tag, plus the account name. A selected entry gets a
 * light blue background and a visible check mark; the others get a transparent background and the
 * mark gone. Each row's tag holds its SelectCloudUser entry.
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

public class SelectBackUpCloudAdapter extends SimpleAdapter<SelectCloudUser> {

    public SelectBackUpCloudAdapter(Context context, List<SelectCloudUser> data) {
        super(context, data);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // With a single layout, any recycled row can be reused as is, because every field is reset
        // on each bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_select_backup_cloud, viewGroup, false);
        }
        view.findViewById(R.id.bg).setBackgroundColor(Color.parseColor(getItem(i).isSelect() ? "#EDF7FF" : "#00000000"));
        view.findViewById(R.id.selected).setVisibility(getItem(i).isSelect() ? View.VISIBLE : View.GONE);

        ((ImageView) view.findViewById(R.id.drive_icon)).setImageResource(CloudDisplay.getMinCloudIcon(getItem(i).getCloudUserInfo().getCloudTag()));
        ((TextView) view.findViewById(R.id.drive_name)).setText(CloudDisplay.getTitle(getItem(i).getCloudUserInfo().getCloudTag()));
        ((TextView) view.findViewById(R.id.drive_email)).setText(getItem(i).getCloudUserInfo().getUserAccount());
        view.setTag(getItem(i));
        return view;
    }

    @Override
    public void onClick(View view) {

    }
}
