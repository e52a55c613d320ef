/*
 * Lists cloud services that can be added, each with an icon and name from `CloudVM`. Entries that
 * cannot be added are covered by an overlay view. Binding is the only behavior; no clicks are
 * handled here.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.viewmodel.cloud.CloudVM;

import java.util.List;

/**
 * @Description: Adapter which will bind data to the cloud hierarchy and show for users.
 */
public class CloudAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, indexed directly by position.
     */
    private List<CloudVM> cloudVMS;
    private final LayoutInflater inflater;
    /**
     * Holds `getCanAdd` of the row bound last; each bind overwrites it, and it is read only inside
     * `bindCloudHolder`.
     */
    private boolean canAdd;
    private Context context;

    public CloudAddAdapter(List<CloudVM> cloudVMS, Context context) {
        this.cloudVMS = cloudVMS;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Inflates with the parent but without attaching, so layout params come from the
        // RecyclerView.
        return new CloudHolder(inflater.inflate(R.layout.cloud_add_activity_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCloudHolder(((CloudHolder) holder), position);
    }

    private void bindCloudHolder(CloudHolder holder, int position) {
        CloudVM cloudVM = cloudVMS.get(position);
        // Icon and name are set on every bind, replacing what a recycled holder showed.
        holder.cloudIcon.setImageResource(cloudVM.getIconId());
        holder.cloudName.setText(cloudVM.getCloudName());
        canAdd = cloudVM.getCanAdd();
        // The bg overlay is made visible for clouds that cannot be added and hidden for the
        // others.
        if (!canAdd) {
            // Both branches set the visibility, so a recycled holder never keeps the overlay state
            // of an earlier row.
            holder.bg.setVisibility(View.VISIBLE);
        } else {
            holder.bg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return cloudVMS.size();
    }

    /**
     * Caches the icon, name and overlay views, found once when the holder is created.
     */
    class CloudHolder extends RecyclerView.ViewHolder {
        public ImageView cloudIcon;
        public TextView cloudName;
        public View bg;


        public CloudHolder(View itemView) {
            super(itemView);
            cloudIcon = itemView.findViewById(R.id.icon);
            cloudName = itemView.findViewById(R.id.name);
            bg = itemView.findViewById(R.id.bg);
        }
    }
}
