/*
 * Shows finished cloud downloads as list rows built from the CloudDownloadProgressData list handed
 * in. Each bind fills one row with a thumbnail, the file name, the formatted size, the stored time
 * and a selection checkbox. The thumbnail is requested through LoadBitmap with a callback. The
 * list is held by reference, so the caller changes it and then calls a notify method.
 * changeToSelected flips one flag that every later bind reads.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.manager.LoadBitmap;
import com.zenrivio.protocol.CloudDownloadProgressData;

import java.util.List;

public class CloudTransferDownedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied: getItemCount and every bind read it directly.
     */
    private List<CloudDownloadProgressData> progressDatas;
    /**
     * Shared by all rows and read only during binds, so a change shows only after rows are
     * rebound.
     */
    private boolean showSelectCheckbox = false;
    /**
     * One loader for the whole adapter, shared by every row.
     */
    private LoadBitmap loadBitmap;

    public CloudTransferDownedAdapter(Context cx, List<CloudDownloadProgressData> elementsList) {
        inflater = LayoutInflater.from(cx);
        progressDatas = elementsList;
        loadBitmap = new LoadBitmap();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself, while the parent still
        // supplies the layout params.
        return new downedViewHoulder(inflater.inflate(R.layout.cloud_transfer_downloaded_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindDowningViewHolder((downedViewHoulder) holder, position);
    }

    private void bindDowningViewHolder(downedViewHoulder houlder, int position) {
        CloudDownloadProgressData progressData = progressDatas.get(position);
        // Tags the icon with the position being bound, so a late bitmap callback can tell whether
        // the holder has since been reused.
        houlder.icon.setTag(position);
        if (!TextUtils.isEmpty(progressData.getProgressData().getPath())) {
            loadBitmap.loadBitmapAsync(progressData.getProgressData().getPath(), bitmap -> {
                // Drops a result meant for an older bind. For example, a bitmap loaded for row 3
                // is ignored if the view was reused for row 9 before it arrived.
                if (position == (int) houlder.icon.getTag()) {
                    // A null bitmap falls back to the default file icon.
                    if (bitmap == null) {
                        houlder.icon.setImageResource(R.mipmap.file_def1);
                    } else {
                        houlder.icon.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            if (position == (int) houlder.icon.getTag()) {
                // With no path there is nothing to load, so the default icon is set at once.
                houlder.icon.setImageResource(R.mipmap.file_def1);
            }
        }

        houlder.name.setText(progressData.getProgressData().getFileName());
        houlder.size.setText(FileSizeFormatUtil.format(progressData.getProgressData().getContentLength()));
        // Shows the time stored with the download when it finished.
        houlder.time.setText(TimeUtil.getWestFormatTime(Long.parseLong(progressData.getProgressData().getTime())));
        // Restored from the item on every bind, because a recycled checkbox keeps the state of its
        // previous row.
        houlder.checkBox.setChecked(progressData.getSelect());
        // Visibility is also set on each bind for the same reason. GONE frees the space the box
        // would take, while INVISIBLE would keep it.
        if (showSelectCheckbox) {
            houlder.checkBox.setVisibility(View.VISIBLE);
        } else {
            houlder.checkBox.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the flag and rebinds positions 0 to size - 1, so every row picks up the new checkbox
     * visibility.
     */
    public void changeToSelected(boolean isSelected) {
        showSelectCheckbox = isSelected;
        notifyItemRangeChanged(0, progressDatas.size());
    }


    @Override
    public int getItemCount() {
        return progressDatas.size();
    }


    /**
     * Looks up the row's views once per inflation, so binds reuse them instead of searching the
     * layout again.
     */
    class downedViewHoulder extends RecyclerView.ViewHolder {
        private CustomCheckBox checkBox;
        private ImageView icon;
        private TextView name;
        private TextView size;
        private TextView time;
        private ImageButton ibSwitch;

        public downedViewHoulder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            icon = itemView.findViewById(R.id.file_icon);
            name = itemView.findViewById(R.id.file_name);
            size = itemView.findViewById(R.id.size);
            time = itemView.findViewById(R.id.time);
        }
    }
}
