/*
 * Builds a sort-options dropdown. The constructor inflates a popup layout holding three sort
 * entries, marks sort-by-name as selected, and wraps the layout in a focusable PopupWindow that
 * showSortPop anchors below a given view. The three entry TextViews are public, so callers reach
 * them directly to handle clicks and change selection.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.presenter.BasePresenter;

public class SortPopSwitch {

    private Context mContext;
    private PopupWindow sortPopup;
    public TextView tvSortByName;
    public TextView tvSortByTime;
    public TextView tvSortBySize;
    private BasePresenter presenter;

    public SortPopSwitch(Context context) {
        super();
        mContext = context;
        // initPopup has to run here because showSortPop uses sortPopup with no null check.
        initPopup();
    }

    public void showSortPop(View v) {
        sortPopup.showAsDropDown(v);
    }

    private void initPopup() {
        View popupView = View.inflate(mContext, R.layout.manager_files_toolbar_view_popupwindow, null);
        tvSortByName = (TextView) popupView.findViewById(R.id.spinner_item_sortbyname_inpopupwindow);
        // Sort by name starts selected, so it shows as the default entry until a caller changes
        // selection.
        tvSortByName.setSelected(true);
        tvSortByTime = (TextView) popupView.findViewById(R.id.spinner_item_sortbytime_inpopupwindow);
        tvSortBySize = (TextView) popupView.findViewById(R.id.spinner_item_sortbysize_inpopupwindow);
        // Width and height are fixed pixel sizes of 400 by 350, whatever the anchor or screen.
        sortPopup = new PopupWindow(popupView, 400, 350);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        // 点击其他地方消失
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // PopupWindow needs a non-null background to react to outside touches and back presses; a
        // transparent one keeps the layout's own look.
        sortPopup.setBackgroundDrawable(dw);
    }

    private void setSortClick() {
    }

}
