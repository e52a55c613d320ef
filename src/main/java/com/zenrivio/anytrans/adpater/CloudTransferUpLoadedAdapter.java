/*
 * Shows finished cloud uploads as list rows built from the CloudUploadProgressData list handed in.
 * Each bind sets a thumbnail through LoadBitmap, the name, the formatted size, a time and a
 * selection checkbox taken from the item. The list is shared with the caller, which must notify
 * the adapter after changing it. changeToSelected toggles selection mode for all rows at once.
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
import com.zenrivio.protocol.CloudUploadProgressData;

import java.util.List;

public class CloudTransferUpLoadedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Held by reference; item count and binds always read the caller's current list.
     */
    private List<CloudUploadProgressData> progressDatas;
    /**
     * Read only while binding, so a change needs a rebind to show.
     */
    private boolean showSelectCheckbox = false;
    private LoadBitmap loadBitmap;

    public CloudTransferUpLoadedAdapter(Context cx, List<CloudUploadProgressData> elementsList) {
        inflater = LayoutInflater.from(cx);
        progressDatas = elementsList;
        loadBitmap = new LoadBitmap();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout is inflated without attaching, because RecyclerView attaches it later.
        return new uploadedViewHolder(inflater.inflate(R.layout.cloud_transfer_uploaded_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindUploadedViewHolder((uploadedViewHolder) holder, position);
    }

    private void bindUploadedViewHolder(uploadedViewHolder houlder, int position) {
        CloudUploadProgressData progressData = progressDatas.get(position);
        // The position tag lets the bitmap callback check that this holder still shows the same
        // row.
        houlder.icon.setTag(position);
        if (!TextUtils.isEmpty(progressData.getProgressData().getPath())) {
            loadBitmap.loadBitmapAsync(progressData.getProgressData().getPath(), bitmap -> {
                // A holder recycled to another position before the bitmap arrives keeps its new
                // content. For example, a load started for row 2 is skipped if the view now shows
                // row 7.
                if (position == (int) houlder.icon.getTag()) {
                    // No bitmap for the path means the default icon is shown instead.
                    if (bitmap == null) {
                        houlder.icon.setImageResource(R.mipmap.file_def1);
                    } else {
                        houlder.icon.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // An empty path skips loading and shows the default icon straight away.
            if (position == (int) houlder.icon.getTag()) {
                houlder.icon.setImageResource(R.mipmap.file_def1);
            }

        }
        houlder.name.setText(progressData.getProgressData().getFileName());
        houlder.size.setText(FileSizeFormatUtil.format(progressData.getProgressData().getContentLength()));
        houlder.time.setText(TimeUtil.getWestFormatTime(System.currentTimeMillis()));
        // Set on every bind, because recycled checkboxes keep their previous row's checked state.
        houlder.checkBox.setChecked(progressData.getSelect());
        // Visibility follows the shared flag. GONE removes the box from the layout entirely.
        if (showSelectCheckbox) {
            houlder.checkBox.setVisibility(View.VISIBLE);
        } else {
            houlder.checkBox.setVisibility(View.GONE);
        }
    }


    /**
     * Rebinds all rows so each applies the new visibility flag.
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
     * Looks up the child views once per inflation, so later binds only set values.
     */
    class uploadedViewHolder extends RecyclerView.ViewHolder {
        private CustomCheckBox checkBox;
        private ImageView icon;
        private TextView name;
        private TextView size;
        private TextView time;
        private ImageButton ibSwitch;

        public uploadedViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            icon = itemView.findViewById(R.id.file_icon);
            name = itemView.findViewById(R.id.file_name);
            size = itemView.findViewById(R.id.size);
            time = itemView.findViewById(R.id.time);
        }
    }
}
