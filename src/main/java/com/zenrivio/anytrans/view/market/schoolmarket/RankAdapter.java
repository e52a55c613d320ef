/*
 * A RecyclerView adapter that draws the school ranking rows from a list of RankData. Each row
 * shows a formatted rank label in two text sizes, with the first three positions highlighted, plus
 * like and view counts and an icon loaded in the background through the shared image loader. The
 * view holder keeps the rank view's original background and text colours when it is inflated, so
 * each bind can undo the highlight on a reused row. The list is held by reference, and its size
 * gives the item count.
 */
package com.zenrivio.anytrans.view.market.schoolmarket;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RankData> rankDataList;
    private Context context;
    private LayoutInflater layoutInflater;

    public RankAdapter(Context context, List<RankData> rankDataList) {
        this.rankDataList = rankDataList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, which is what makes the cast in onBindViewHolder hold.
        return new myViewHolder(layoutInflater.inflate(R.layout.school_rank_item, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        myBindViewHolder((myViewHolder)holder, position);
    }

    private void myBindViewHolder(RankAdapter.myViewHolder holder, int position) {
        RankData rankData = rankDataList.get(position);
        // The label comes from a format resource filled with the rank id. The two spans need it to
        // have at least two characters, or setSpan throws. For example, a five-character label
        // gets 13 dp on characters 0–1 and 18 dp on 2–4.
        String rankStr = StringUtils.format(context.getString(R.string.school_no_rank), rankData.getRankId());
        holder.rank.setText(rankStr);
        // first two characters at 13dp, the rest at 18dp
        SpannableString ss = new SpannableString(rankStr);
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(13,true);
        ss.setSpan(smallSpan,0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan largeSpan = new AbsoluteSizeSpan(18,true);
        ss.setSpan(largeSpan,2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Positions 0, 1 and 2 mark the rank view activated, selected and pressed respectively,
        // each with the shared background and white text. Every bind first restores the inflated state.
        holder.rank.setActivated(false);
        holder.rank.setSelected(false);
        holder.rank.setPressed(false);
        ViewCompat.setBackground(holder.rank, holder.rankBackground);
        holder.rank.setTextColor(holder.rankTextColors);
        switch (position) {
            case 0:
                holder.rank.setActivated(true);
                holder.rank.setBackgroundResource(R.drawable.school_rank_no_bg);
                holder.rank.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 1:
                holder.rank.setSelected(true);
                holder.rank.setBackgroundResource(R.drawable.school_rank_no_bg);
                holder.rank.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 2:
                holder.rank.setPressed(true);
                holder.rank.setBackgroundResource(R.drawable.school_rank_no_bg);
                holder.rank.setTextColor(Color.parseColor("#ffffff"));
                break;
            default:
                break;
        }
        // This replaces the plain text set earlier with the sized spans. Highlighting is chosen by
        // list position, not by rank id.
        holder.rank.setText(ss);
        holder.like.setText(rankData.getLikeCount());
        holder.view.setText(rankData.getViewCount());
        // The placeholder is shown first, so a reused row does not keep its old image while the
        // new one loads. The same image is used for an empty URI or a failed load.
        holder.icon.setImageResource(R.mipmap.photo_default);
        holder.icon.setSelected(true);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.photo_default)
                .showImageOnFail(R.mipmap.photo_default)
                .build();
        MainApplication.imageLoader.displayImage(rankData.getIconUrl(), holder.icon,
                options);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public int getItemCount() {
        return rankDataList.size();
    }

    /**
     * The fields are kept so a bind can reach the row's views without looking them up again.
     */
    class myViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView rank;
        private TextView like;
        private TextView view;
        private Drawable rankBackground;
        private ColorStateList rankTextColors;

        /**
         * The background and text colours are read here, before any bind changes them, so they
         * stay the inflated defaults that each bind restores.
         */
        public myViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            rank = itemView.findViewById(R.id.rank);
            rankBackground = rank.getBackground();
            rankTextColors = rank.getTextColors();
            like = itemView.findViewById(R.id.like);
            view = itemView.findViewById(R.id.view);
        }
    }
}
