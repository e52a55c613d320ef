/*
 * Shows each CloudUser as a grid cell with a title and icon looked up from its cloud tag through
 * CloudDisplay, plus the account name. Tapping a cell reports its position through
 * CallBack.itemClick. When an arrow icon resource is set, tapping the arrow opens a two-entry
 * popup whose entries call cloudDetails or cloudDelete with that same position. arrowShow,
 * arrowIcon and clickable are read only while binding, so setArrowShow and setArrowIcon affect
 * rows bound afterwards, while setClickable and update rebind every row themselves.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudDisplay;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anytrans.widget.bubblepop.MenuData;

import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUser;

public class SelectCloudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean arrowShow = true;
    /**
     * Drawable resource id for the arrow; 0 means none, and then the arrow keeps its layout image
     * and gets no popup listener.
     */
    private int arrowIcon = 0;
    /**
     * Backing list for every position-based lookup; update replaces it as a whole.
     */
    private List<CloudUser> cloudUsers;
    private final LayoutInflater inflater;
    /**
     * Holds the popup most recently opened so its own menu listener can dismiss it; each arrow tap
     * builds and stores a new one.
     */
    private BubbleWithArrowPopup bubbleWithArrowPopup;
    private boolean clickable = true;

    public SelectCloudAdapter(Context context, List<CloudUser> cloudUsers) {
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty list so getItemCount returns 0 instead of failing on the
        // first size call.
        this.cloudUsers = cloudUsers == null ? new ArrayList<>() : cloudUsers;
    }

    public void setArrowShow(boolean arrowShow) {
        this.arrowShow = arrowShow;
    }

    public void setArrowIcon(int arrowIcon) {
        this.arrowIcon = arrowIcon;
    }

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return  new SelectCloudAdapter.ImageViewHolder(inflater.inflate(R.layout.explore_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SelectCloudAdapter.ImageViewHolder imageHolder = (SelectCloudAdapter.ImageViewHolder) holder;
        bindImageViewHolder(imageHolder, position);
        // The lambda captures position from this bind, so the callback reports the index the row
        // had when it was last bound.
        holder.itemView.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.itemClick(position);
            }
        });
        imageHolder.arrow.setVisibility(arrowShow ? View.VISIBLE : View.INVISIBLE);
        // The mark is the inverse of clickable: hidden while rows are clickable, shown otherwise.
        imageHolder.fileKindMark.setVisibility(clickable?View.GONE:View.VISIBLE);
        if (arrowIcon != 0) {
            ((ImageViewHolder) holder).arrow.setImageResource(arrowIcon);
            ((ImageViewHolder) holder).arrow.setOnClickListener(v -> {
                List<MenuData> menuDatas = new ArrayList<>();
                menuDatas.add(new MenuData(((ImageViewHolder) holder).arrow.getContext().getString(R.string.drive_details), R.mipmap.cloud_detail));
                menuDatas.add(new MenuData(((ImageViewHolder) holder).arrow.getContext().getString(R.string.delete), R.mipmap.cloud_del));
                // Index 0 maps to details and 1 to delete, matching the order the entries were
                // added; any other index leaves the popup open.
                bubbleWithArrowPopup = new BubbleWithArrowPopup(((ImageViewHolder) holder).arrow.getContext(), menuDatas, (parent, view, position1, id) -> {
                    if (position1 == 0) {
                        if (callBack != null) {
                            callBack.cloudDetails(position);
                        }
                        bubbleWithArrowPopup.dismiss();
                    } else if (position1 == 1) {
                        if (callBack != null) {
                            callBack.cloudDelete(position);
                        }
                        bubbleWithArrowPopup.dismiss();
                    }
                });
                // The 40dp and 124dp offsets are converted to pixels before the popup is dropped
                // below the arrow.
                bubbleWithArrowPopup.showAsDropDown(v, DensityUtils.dp2px(40), DensityUtils.dp2px(124));
            });
        }
    }

    private void bindImageViewHolder(SelectCloudAdapter.ImageViewHolder holder, int position) {
        CloudUser cloudUser = cloudUsers.get(position);
        holder.tileText.setText(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()));
        holder.imageView.setImageResource(CloudDisplay.getCloudIcon(cloudUser.getCloudUserInfo().getCloudTag()));
        holder.countText.setText(cloudUser.getCloudUserInfo().getUserAccount());
    }

    @Override
    public int getItemCount() {
        return cloudUsers.size();
    }

    public CloudUser getItem(int position) {
        return cloudUsers.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager managerOri = recyclerView.getLayoutManager();
        if (managerOri instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) managerOri;
            // Every item takes exactly one span, so each CloudUser fills a single grid cell.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    public void update(List<CloudUser> cloudUsers) {
        // The list is stored as given, without the constructor's null-to-empty step, and
        // notifyDataSetChanged rebinds every row against it.
        this.cloudUsers = cloudUsers;
        notifyDataSetChanged();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView countText;
        public ImageView arrow;
        public View fileKindMark;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.explore_icon);
            tileText = itemView.findViewById(R.id.explore_title);
            countText = itemView.findViewById(R.id.explore_count);
            arrow = itemView.findViewById(R.id.arrow);
            fileKindMark=itemView.findViewById(R.id.file_kind_mark);
        }
    }
    public void setClickable(boolean clickable){
        this.clickable=clickable;
        // A full rebind is needed because fileKindMark visibility is only set in onBindViewHolder.
        notifyDataSetChanged();
    }
    /**
     * Each position is an adapter index into the current list; getItem turns it back into the
     * CloudUser.
     */
    public interface CallBack {
        void itemClick(int position);

        void cloudDetails(int position);

        void cloudDelete(int position);
    }
}
