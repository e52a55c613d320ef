/*
 * Shows contacts in a flat list with initial-letter section headers, optional selection
 * checkboxes, and each contact's first phone number or, failing that, first email. A row's header
 * and bottom divider come from comparing its first-letter spelling with its neighbours' spellings,
 * so rows that share an initial share one header only when they are adjacent. Taps on a row or its
 * header come back to onClick through position tags set at bind time. Row taps and long taps are
 * handed to the CallBack.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.bean.ContactViewBean;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.widget.CheckBox;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;

public class ContactAdapter extends SimpleAdapter<ContactViewBean> {
    private CallBack callBack;
    private boolean showSelectCheckbox;

    public ContactAdapter(Context context, List<ContactViewBean> data, CallBack callBack) {
        super(context, data);
        this.callBack = callBack;
    }

    public IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;

    /**
     * onLongCLick's return value becomes the long click's consumed result.
     */
    public interface CallBack {
        void onItemClick(int position);

        boolean onLongCLick(int position);

    }

    @Override
    public void onClick(View v) {
        ViewGroup view = null;
        switch (v.getId()) {
            case R.id.item:
                callBack.onItemClick((int) v.getTag());
                break;
            // A header tap sets the header's all_check_box to the select flag of the item at the
            // tagged position.
            case R.id.title_bg:
                view = (ViewGroup) v.getParent();
                ((CheckBox) view.findViewById(R.id.all_check_box)).setChecked(getItem((int) v.getTag()).isSelect());

                break;
        }
    }

    public void changeToSelect(boolean show) {
        showSelectCheckbox = show;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contact, parent, false);
            convertView.findViewById(R.id.title_bg).setOnClickListener(this);
            convertView.findViewById(R.id.item).setOnClickListener(this);
            // Long clicks reach the callback only outside selection mode; in selection mode they
            // are not consumed.
            convertView.findViewById(R.id.item).setOnLongClickListener(v -> {
                if (!showSelectCheckbox)
                    return callBack.onLongCLick((int) v.getTag());

                return false;
            });
        }
        // For example, if three rows have the first spellings A, A, B, row 0 shows header A, row 1
        // hides its header because it matches row 0, and row 2 shows B.
        String currentTitle = StringUtils.getFirstSpell(getItem(position).getDisplayname().getValue());
        // At position 0 the item is compared with itself, so the position != 0 test below is what
        // forces the first header to show.
        String preTitle = StringUtils.getFirstSpell(getItem((position > 0) ? position - 1 : position).getDisplayname().getValue());
        convertView.findViewById(R.id.title).setVisibility(currentTitle.equals(preTitle) && position != 0 ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.title)).setText(currentTitle);
        // The bottom divider shows only when the next row is in the same section; the last row
        // compares with itself and so always shows it.
        String nextTittle = StringUtils.getFirstSpell(getItem((position < data.size() - 1) ? position + 1 : position).getDisplayname().getValue());
        convertView.findViewById(R.id.bottom_line).setVisibility(currentTitle.equals(nextTittle) ? View.VISIBLE : View.GONE);

        convertView.findViewById(R.id.check_box).setVisibility(this.showSelectCheckbox ? View.VISIBLE : View.GONE);
        ((CheckBox) convertView.findViewById(R.id.check_box)).setChecked(getItem(position).isSelect());
        ((TextView) convertView.findViewById(R.id.display_name)).setText(getItem(position).getDisplayname().getValue());
        // Phone takes priority over email. With neither, the text is cleared so a recycled row
        // shows no stale value.
        if (getItem(position).getPhoneData() != null && getItem(position).getPhoneData().size() > 0) {
            ((TextView) convertView.findViewById(R.id.phone_or_email)).setText(getItem(position).getPhoneData().get(0).getValue());
        } else if (getItem(position).getEmailData() != null && getItem(position).getEmailData().size() > 0) {
            ((TextView) convertView.findViewById(R.id.phone_or_email)).setText(getItem(position).getEmailData().get(0).getValue());
        } else {
            ((TextView) convertView.findViewById(R.id.phone_or_email)).setText("");
        }

        // Tags give onClick and the long-click listener the position, because the listeners were
        // bound once at inflation.
        convertView.findViewById(R.id.item).setTag(position);
        convertView.findViewById(R.id.title_bg).setTag(position);
        return convertView;
    }
}
