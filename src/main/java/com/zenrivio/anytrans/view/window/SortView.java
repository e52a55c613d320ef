/*
 * Drives a drop-down popup that lets the user sort a shared list by name, time or size, then
 * reports the chosen kind and direction to the subclass through sortFinished. The constructor
 * inflates the popup, highlights the name option and wires the click handlers; popWindow shows it
 * under an anchor button. A single direction flag is shared by all three options and flips after
 * every click, whichever option was picked. Each click hands the list given to the constructor to
 * FileSortUtil, closes the popup, calls sortFinished, and then updates the arrow icon on the
 * clicked label.
 */
package com.zenrivio.anytrans.view.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;

import java.util.List;

public abstract class SortView<T extends BaseSortViewData> {

    private Context context;


    /**
     * 是否是升序
     */
    private boolean sortModel;
    private PopupWindow sortPopup;
    private View newFolder;
    private TextView tvSortByName;
    private TextView tvSortBySize;
    private TextView tvSortByTime;
    private ImageView ivName;
    private ImageView ivSize;
    private ImageView ivTime;

    /**
     * The list handed to FileSortUtil on every click; sortFinished receives only the kind and
     * flag, not this list.
     */
    private List<T> datas;

    private FileSortUtil<T> fileSortUtil = null;


    public SortView(Context context, List<T> datas) {
        this.context = context;
        this.fileSortUtil = new FileSortUtil<>();
        this.datas = datas;
        sortModel = true;
        initPopup();
    }

    /**
     * Views must be looked up before setDefaultSelect and setSortClick run, since both use these
     * fields.
     */
    private void initPopup() {
        View contentView = View.inflate(context, R.layout.sort_popuwindow, null);
        newFolder = contentView.findViewById(R.id.new_folder);
        tvSortByName = contentView.findViewById(R.id.spinner_item_sortbyname_inpopupwindow);
        tvSortByTime = contentView.findViewById(R.id.spinner_item_sortbytime_inpopupwindow);
        tvSortBySize = contentView.findViewById(R.id.spinner_item_sortbysize_inpopupwindow);
        ivName = contentView.findViewById(R.id.iv_name);
        ivTime = contentView.findViewById(R.id.iv_time);
        ivSize = contentView.findViewById(R.id.iv_size);

        setDefaultSelect(1);
        setSortClick();

        sortPopup = new PopupWindow(contentView);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        // 透明背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        sortPopup.setBackgroundDrawable(dw);
    }


    /**
     * 设置默认的选择
     */
    public void setDefaultSelect(int sortType) {

        // 1 selects name with an up arrow, 2 time and 3 size with a down arrow; any other value
        // changes nothing. The direction flag is not touched here.
        switch (sortType) {
            case 1:
                setDrawableLeft(R.mipmap.files_sort_up, tvSortByName);
                setTvSortState(tvSortByName,tvSortBySize,tvSortByTime);
                setSortState(ivName,ivTime,ivSize);
                break;
            case 2:
                setDrawableLeft(R.mipmap.files_sort_down, tvSortByTime);
                setTvSortState(tvSortByTime,tvSortByName,tvSortBySize);
                setSortState(ivTime,ivSize,ivName);
                break;
            case 3:
                setDrawableLeft(R.mipmap.files_sort_down, tvSortBySize);
                setTvSortState(tvSortBySize,tvSortByName,tvSortByTime);
                setSortState(ivSize,ivName,ivTime);
                break;
        }
    }

    private void setSortClick() {
        newFolder.setOnClickListener(v -> {
        });

        // Trace from the initial flag true: clicking name sorts with true, reports true, flips the
        // flag to false and shows files_sort_up. A following click on time then sorts with false,
        // flips back to true and shows files_sort_down.
        tvSortByName.setOnClickListener(v -> {
            //根据文件名排序
            fileSortUtil.sort(SortKind.name, datas, sortModel);
            setTvSortState(tvSortByName,tvSortBySize,tvSortByTime);
            setSortState(ivName,ivTime,ivSize);
            // The popup closes before sortFinished runs, so the subclass callback executes with it
            // already dismissed.
            sortPopup.dismiss();
            sortFinished(SortKind.name, sortModel);
            sortModel = sortModel ? false : true;
            if (sortModel) {
                setDrawableLeft(R.mipmap.files_sort_down, tvSortByName);
            } else {
                setDrawableLeft(R.mipmap.files_sort_up, tvSortByName);
            }
        });

        // Same sequence as the name option, except the highlight is set before sorting rather than
        // after.
        tvSortByTime.setOnClickListener(v -> {
            //根据文件创建时间排序
            setTvSortState(tvSortByTime,tvSortByName,tvSortBySize);
            setSortState(ivTime,ivSize,ivName);
            fileSortUtil.sort(SortKind.date, datas, sortModel);
            sortPopup.dismiss();
            sortFinished(SortKind.date, sortModel);
            sortModel = sortModel ? false : true;
            if (sortModel) {
                setDrawableLeft(R.mipmap.files_sort_down, tvSortByTime);
            } else {
                setDrawableLeft(R.mipmap.files_sort_up, tvSortByTime);
            }
        });

        // Same sequence as the time option, applied to size with SortKind.size.
        tvSortBySize.setOnClickListener(v -> {
            // 根据文件大小排序
            setTvSortState(tvSortBySize,tvSortByName,tvSortByTime);
            setSortState(ivSize,ivName,ivTime);
            fileSortUtil.sort(SortKind.size, datas, sortModel);
            sortPopup.dismiss();
            sortFinished(SortKind.size, sortModel);
            sortModel = sortModel ? false : true;
            if (sortModel) {
                setDrawableLeft(R.mipmap.files_sort_down, tvSortBySize);
            } else {
                setDrawableLeft(R.mipmap.files_sort_up, tvSortBySize);
            }
        });
    }


    public abstract void createFolder(String path);

    /**
     * Called after each sort with the kind and the flag value used for that sort, before the flag
     * flips.
     */
    public abstract void sortFinished(SortKind sortType, boolean sortModel);

    private void setSortState(View one, View other, View other2) {
        one.setSelected(true);
        other.setSelected(false);
        other2.setSelected(false);
    }
    /**
     * Clearing compound drawables on the other two labels means only the selected label ever shows
     * an arrow.
     */
    private void setTvSortState(TextView one, TextView other, TextView other2){
        one.setSelected(true);
        other.setSelected(false);
        other.setCompoundDrawables(null,null,null,null);
        other2.setSelected(false);
        other2.setCompoundDrawables(null,null,null,null);
    }

    private void setDrawableLeft(int id, TextView tv) {
        // Bounds must be set because setCompoundDrawables uses the drawable's own bounds, and a
        // drawable without them would not be visible.
        Drawable drawable = context.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Shows the popup directly below the given button.
     */
    public void popWindow(ImageButton sortList) {
        sortPopup.showAsDropDown(sortList);
    }
}
