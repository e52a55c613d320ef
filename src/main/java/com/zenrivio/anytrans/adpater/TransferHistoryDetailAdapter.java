/*
 * Lists transfer-history entries, each with a name, a formatted size, a result text and a
 * thumbnail. Each row is bound from its TransferSessionViewData. Thumbnails load asynchronously
 * through a shared LoadBitmap, and the holder's tag decides whether a late result still belongs to
 * that row. The row's "see" button passes the entry's URL to PlayModel through play. When the list
 * sits in a GridLayoutManager, every item takes one span.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.play.PlayModel;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.viewmodel.manager.LoadBitmap;
import com.zenrivio.anytrans.viewmodel.transfer.TransferSessionViewData;

import java.util.List;

public class TransferHistoryDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used as the tag for error logs from play.
     */
    private static final String TAG = TransferHistoryDetailAdapter.class.getCanonicalName();
    private List<TransferSessionViewData> transferSessionViewDatas;
    private LoadBitmap loadBitmap;
    private PlayModel playModel;
    private final LayoutInflater inflater;
    private Context mCtx;

    public TransferHistoryDetailAdapter(Context mCtx, List<TransferSessionViewData> transferSessionViewDatas) {
        this.mCtx = mCtx;
        inflater = LayoutInflater.from(mCtx);
        this.transferSessionViewDatas = transferSessionViewDatas;
        // A single LoadBitmap and a single PlayModel are shared by all rows.
        loadBitmap = new LoadBitmap();
        playModel = new PlayModel();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same layout, whatever getItemViewType returns.
        return new ContentViewHolder(inflater.inflate(R.layout.transfer_more_item_history_content,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            bindImageViewHolder((ContentViewHolder)holder,position);
        }
    }

    private void bindImageViewHolder(ContentViewHolder holder, int position) {
        TransferSessionViewData transferSessionViewData = transferSessionViewDatas.get(position);
        holder.tvName.setText(transferSessionViewData.getName());
        holder.tvSize.setText(FileSizeFormatUtil.format(transferSessionViewData.getSize()));
        // State codes: 0 means received, 1 means sent and 2 means failed. Any other value leaves
        // the text view as it was.
        switch (transferSessionViewData.getState()) {
            case 0:
                holder.tvState.setText(R.string.received_success);
                break;
            case 1:
                holder.tvState.setText(R.string.send_success);
                break;
            case 2:
                holder.tvState.setText(R.string.transfer_failed);
                break;
        }

        setBitmap(holder,position,transferSessionViewData);
        // The listener is set again on each bind so that it captures this row's entry. The name is
        // passed as null.
        holder.tvSee.setOnClickListener(v -> {
            play(mCtx,transferSessionViewData.getUrl(),null);
        });
    }

    /**
     * For example, a holder is bound at position 3 and then rebound at 10 before its load
     * finishes. The late callback reads tag 10, which doesn't match 3, so it drops the bitmap. A
     * null bitmap or an empty URL shows the default icon.
     */
    private void setBitmap(ContentViewHolder holder, int position,TransferSessionViewData transferSessionViewData) {
        // The tag guards against a recycled holder receiving a stale bitmap
        holder.imageView.setTag(position);
        String url = transferSessionViewData.getUrl();
        if (!TextUtils.isEmpty(url)) {
            loadBitmap.loadBitmapAsync(url,bitmap -> {
                int currentPosition = (int)holder.imageView.getTag();
                if (position == currentPosition) {

                    if (bitmap == null) {
                        holder.imageView.setImageResource(R.mipmap.file_def1);
                    } else {
                        holder.imageView.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // The tag was just set to this position, so this check always matches here.
            int currentPosition = (int)holder.imageView.getTag();
            if (position == currentPosition) {
                holder.imageView.setImageResource(R.mipmap.file_def1);
            }
        }
    }

    @Override
    public int getItemCount() {
        return transferSessionViewDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's type is returned even though every type inflates the same layout.
        // RecyclerView still keeps holders of different types in separate pools.
        return transferSessionViewDatas.get(position).getType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other layout managers are left unchanged.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // Every item takes one span, whatever its position or type.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    /**
     * Returns true when PlayModel.play returns normally. Any exception is logged and yields false.
     */
    public boolean play(Context mContext, String url,String name) {
        boolean canPlay = false;

        try {
            playModel.play(mContext,url,name);
            canPlay = true;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "file paly ex:" + e.getMessage());
            return false;
        }
        return canPlay;
    }

    /**
     * Caches the row's views so that binding doesn't look them up again.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tvName;
        public TextView tvState;
        public TextView tvSize;
        public TextView tvSee;

        public ContentViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.file_icon);
            tvName = view.findViewById(R.id.file_name);
            tvState = view.findViewById(R.id.state);
            tvSize = view.findViewById(R.id.size);
            tvSee = view.findViewById(R.id.see);
        }
    }
}
