/*
 * Shows a list of locales by display name and highlights one row. The highlighted row is the index
 * stored by setSelectPosition, which is 0 until set. A tap marks the tapped row selected at once
 * and passes its position to CallBack. Other rows keep their bound state until the list is
 * rebound.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;

import java.util.List;
import java.util.Locale;

public class ModifyCountryAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List<Locale> localeList;
    private CallBack callBack;
    private Context context;
    /**
     * Defaults to 0, so the first row is highlighted until a position is set.
     */
    private int selectPosition;

    public ModifyCountryAdapter(List<Locale> localeList, Context context, CallBack callBack){
        this.localeList = localeList;
        this.inflater = LayoutInflater.from(context);
        this.callBack = callBack;
        this.context=context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new myViewHolder(inflater.inflate(R.layout.modify_country_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        myBindViewHolder(((myViewHolder) holder),position);
    }

    /**
     * 绑定数据
     */
    private void myBindViewHolder(myViewHolder holder, int position) {
        Locale locale = localeList.get(position);
        // getDisplayName() without an argument names the locale in the device's default locale.
        holder.country.setText(locale.getDisplayName());
        if (position == selectPosition) {
            holder.country.setSelected(true);
        } else {
            holder.country.setSelected(false);
        }
        // The click listener captures the bind-time position and highlights this row without
        // clearing others.
        holder.itemView.setOnClickListener(view -> {
            holder.country.setSelected(true);
            callBack.onItemClick(position);
        });
    }

    /**
     * 设置选中的位置
     */
    public int setSelectPosition(int position) {
        selectPosition = position;
        return position;
    }

    /**
     * 回调接口
     */
    public interface CallBack{
        public void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return localeList.size();
    }

    class myViewHolder extends RecyclerView.ViewHolder{
        TextView country;
        myViewHolder(View v){
            super(v);
            country = v.findViewById(R.id.country);
        }
    }

}
