/*
 * Lists installed apps from AppMetaViewData items, each row showing name, formatted size, version
 * name, a checkbox reflecting isSelect, and the app icon, using the audio row layout. An icon is
 * fetched from PackageManager the first time its row binds and stored on the item, so later binds
 * reuse it. If the package is not found, the default activity icon is shown and nothing is stored,
 * so the lookup is retried on the next bind. The adapter sets no click listeners; checkbox state
 * comes only from the data, and changeToSelect rebinds every row so data changes become visible.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.manager.AppMetaViewData;

import java.util.List;

/**
 * Provide recyclerview show every app item with its name, size, version and icon.
 */
public class TransferApkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /*
     * The app view data to show.
     * */
    private List<AppMetaViewData> mListViwData;

    /**
     * The list is held by reference, not copied, so changes to its items show after the next
     * rebind.
     */
    public TransferApkAdapter(Context context, List<AppMetaViewData> listViwData) {
        inflater = LayoutInflater.from(context);
        mListViwData = listViwData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the audio row layout for every item, with timeText carrying the version name
        // instead of a duration.
        return new TransferApkAdapter.ImageViewHolder(inflater.inflate(R.layout.audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TransferApkAdapter.ImageViewHolder imageViewHolder = (TransferApkAdapter.ImageViewHolder) holder;
        bindImageViewHolder(imageViewHolder, position);
    }

    /*
     * Bind app name, size, version, check state and icon; the icon is loaded once and cached.
     * */
    private void bindImageViewHolder(TransferApkAdapter.ImageViewHolder holder, int position) {
        AppMetaViewData appMetaViewData = mListViwData.get(position);
        holder.tileText.setText(appMetaViewData.getName());
        // Check state is set from the data on every bind, so a recycled holder never keeps another
        // row's check.
        holder.checkBox.setChecked(appMetaViewData.isSelect());
        holder.sizeText.setText(FileSizeFormatUtil.format(appMetaViewData.getSize()));
        holder.timeText.setText(appMetaViewData.getVersionName());

        // Applies the fraction 0.085 to the checkbox guideline on each bind, overriding the value
        // from the inflated layout.
        holder.locateCheckbox.setGuidelinePercent(0.085f);
        try {
            // A null drawable means the icon has not been loaded yet; once set, it is reused
            // without another PackageManager lookup.
            if (appMetaViewData.getAppDrawable() == null) {
                Drawable drawable = MainApplication.getContext().getPackageManager()
                        .getApplicationInfo(appMetaViewData.getPackageName(), 0).loadIcon(MainApplication.getContext().getPackageManager());
                appMetaViewData.setAppDrawable(drawable);
            }
            holder.imageView.setImageDrawable(appMetaViewData.getAppDrawable());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback when the package name cannot be resolved, so the row never keeps a recycled
            // icon from another app.
            holder.imageView.setImageDrawable(MainApplication.getContext().getPackageManager().getDefaultActivityIcon());
        }
    }

    @Override
    public int getItemCount() {
        return mListViwData.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager managerOri = recyclerView.getLayoutManager();
        if (managerOri instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) managerOri;

            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each app occupies a single span whatever the grid's span count.
                    return 1;
                }
            });
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public TextView tileText;

        public TextView sizeText;
        public TextView timeText;
        public Guideline locateCheckbox;
        public CustomCheckBox checkBox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.recylerview_audio_item_id);
            tileText = itemView.findViewById(R.id.audio_name_id);
            sizeText = itemView.findViewById(R.id.audio_size_id);
            timeText = itemView.findViewById(R.id.audio_time_id);
            locateCheckbox = itemView.findViewById(R.id.guideline_right_cb_inaudio);
            checkBox = itemView.findViewById(R.id.recylerview_audio_select_id);
        }
    }

    public void changeToSelect(boolean isSelcted) {
        // Rebinds every row so each checkbox is reset from its item's isSelect value.
        notifyItemRangeChanged(0, mListViwData.size());
    }
}
