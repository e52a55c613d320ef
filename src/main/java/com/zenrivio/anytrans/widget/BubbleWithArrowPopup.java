/*
 * Builds a 160dp-wide list popup that either takes caller-supplied entries and a click listener,
 * or, through the sorting constructor, acts as a sort menu for a RecyclerView's backing list. In
 * sort mode a tap flips the tapped entry's direction and makes it the only selected entry. It then
 * records the sort kind, sorts the shared list with FileSortUtil and refreshes the RecyclerView
 * adapter before closing. MenuAdapter draws each MenuData and stores it as the row's tag, which
 * the click listener reads back. Showing and closing both run a 200ms scale-and-fade animation,
 * and the window is removed only when the closing one ends.
 */
package com.zenrivio.anytrans.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;

import java.util.ArrayList;
import java.util.List;

public class BubbleWithArrowPopup extends PopupWindow implements View.OnClickListener {
    private List<MenuData> menuDataList;
    private ListView listView;
    private MenuAdapter menuAdapter;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    private List<? extends BaseSortViewData> baseSortViewData;

    private SortKind mSortKind;

    private boolean mSortModel;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private CallBack callBack;

    /**
     * Sort-menu constructor: the optional "select" entry comes first, then name, size and time
     * entries that each start in the down direction. The listener is assigned before initPopup
     * because initPopup hands the field's current value to the ListView.
     */
    public BubbleWithArrowPopup(Context context, boolean mSortModel, SortKind mSortKind, List<? extends BaseSortViewData> baseSortViewData, final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, @NonNull CallBack callBack) {
        super(View.inflate(context, R.layout.popup_bubble_with_arrow, null), DensityUtils.dp2px(160), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mSortKind = mSortKind;
        this.mSortModel = mSortModel;
        this.adapter = adapter;
        this.callBack = callBack;
        this.baseSortViewData = baseSortViewData;
        this.menuDataList = new ArrayList<>();
        if (this.callBack != null) {
            this.menuDataList.add(new MenuData(context.getString(R.string.select), R.mipmap.selectbox_select, Category.primary));
        }
        this.menuDataList.add(new MenuData(context.getString(R.string.file_sort_by_name), R.drawable.sort_by_name_bg_down, Sort.down, R.drawable.sort_by_name_bg_up, R.color.sort_un_selected_color, R.color.sort_selected_color));
        this.menuDataList.add(new MenuData(context.getString(R.string.file_sort_by_size), R.drawable.sort_by_file_size_bg_down, Sort.down, R.drawable.sort_by_file_size_bg_up, R.color.sort_un_selected_color, R.color.sort_selected_color));
        this.menuDataList.add(new MenuData(context.getString(R.string.file_sort_by_time), R.drawable.sort_by_modify_time_bg_down, Sort.down, R.drawable.sort_by_modify_time_bg_up, R.color.sort_un_selected_color, R.color.sort_selected_color));
        // Example: with a callBack present, tapping the size row (position 2) while it is down
        // switches it to up, sets mSortModel false and mSortKind to size, then sorts and refreshes
        // both lists.
        itemClickListener = (parent, view, position, id) -> {
            MenuData tag = (MenuData) view.getTag();
            // Only sort entries carry an up drawable, so the "select" entry never changes
            // direction or selection.
            if (tag.getLeftDrawable() != -1) {
                tag.setSort(tag.getSort() == Sort.down ? Sort.up : Sort.down);
                this.mSortModel = tag.getSort() == Sort.down;
                setAllSelected(false);
                tag.setSelected(true);
            }
            // Without the "select" entry the positions shift by one
            if (callBack == null) {
                position = position + 1;
            }
            switch (position) {
                case 0:
                    if (this.callBack != null) {
                        this.callBack.changeSelect();
                    }
                    break;
                case 1:
                    this.mSortKind = SortKind.name;
                    break;
                case 2:
                    this.mSortKind = SortKind.size;
                    break;
                case 3:
                    this.mSortKind = SortKind.date;
                    break;
                default:

            }
            // Position 0 is the "select" entry, which only notifies the callback and leaves the
            // list order alone.
            if (position > 0) {
                new FileSortUtil<>().sort(this.mSortKind, (List) this.baseSortViewData, this.mSortModel);
                adapter.notifyDataSetChanged();
            }
            this.notifyDataSetChanged();
            dismiss();
        };
        this.context = context;
        initPopup();
    }

    /**
     * Only swaps the list that the next tap will sort; it neither sorts it nor refreshes any
     * adapter.
     */
    public void updateData(List<? extends BaseSortViewData> baseSortViewData) {
        this.baseSortViewData = baseSortViewData;
    }

    /**
     * Generic constructor: the sort fields, RecyclerView adapter and callback stay null, so the
     * passed listener handles clicks on its own.
     */
    public BubbleWithArrowPopup(Context context, List<MenuData> menuDataList, AdapterView.OnItemClickListener itemClickListener) {
        super(View.inflate(context, R.layout.popup_bubble_with_arrow, null), DensityUtils.dp2px(160), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.menuDataList = menuDataList;
        this.itemClickListener = itemClickListener;
        initPopup();
    }

    /**
     * Runs at the end of both constructors, after menuDataList, context and itemClickListener are
     * set, since it builds the adapter and wires the listener from them.
     */
    private void initPopup() {
        // 设置背景，点外面能取消
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        listView = getContentView().findViewById(R.id.list_view);
        menuAdapter = new MenuAdapter(this.context, menuDataList);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    public void setAllSelected(boolean allSelected) {
        for (MenuData menuData : menuDataList) {
            menuData.setSelected(allSelected);
        }
        menuAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Works as a toggle: a call while showing starts the closing animation. yoff moves the popup
     * horizontally (subtracted from the anchor's window x) and xoff vertically (added to its y),
     * so an anchor at (300, 100) with xoff 50 and yoff 120 puts the popup's top-left at (180,
     * 150).
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        this.setFocusable(true);
        if (isShowing()) {
            dismiss();
        } else {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - yoff, location[1] + xoff);
            startAnim(true);
        }
    }

    /**
     * Unlike the three-argument overload, this always shows below the anchor and does not toggle.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor, 0, 0, Gravity.TOP | Gravity.START);
        startAnim(true);
    }

    /**
     * Only starts the closing animation; isShowing stays true until that animation ends and the
     * real dismissal runs.
     */
    @Override
    public void dismiss() {
        startAnim(false);
    }

    /**
     * The pivot sits at 140dp along the top edge, 20dp in from the right side of the 160dp-wide
     * popup, so the list grows from and shrinks toward that point. Showing animates scale and
     * alpha from 0 to 1 and closing from 1 to 0, all together.
     */
    private void startAnim(boolean isShow) {
        listView.setPivotX(DensityUtils.dp2px(140));
        listView.setPivotY(0);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(listView, "scaleX", isShow ? 0 : 1, isShow ? 1 : 0);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(listView, "scaleY", isShow ? 0 : 1, isShow ? 1 : 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(listView, "alpha", isShow ? 0 : 1, isShow ? 1 : 0);

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(200);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);
        animSet.start();
        // The end listener is attached right after start; the set runs over later frames, so its
        // end callback still arrives.
        if (!isShow) {
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Calls PopupWindow's own dismiss, because the overridden dismiss would only
                    // start another animation.
                    BubbleWithArrowPopup.super.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * 菜单项类型
     */
    public enum Category {
        /**
         * Primary rows draw their divider edge to edge; secondary rows, the default, inset it by
         * 10dp on each side.
         */
        primary, secondary
    }

    /**
     * 排序
     */
    public enum Sort {
        /**
         * Picks which of a sort entry's two icons a row shows: down uses icon, up uses
         * leftDrawable.
         */
        up, down
    }

    @Override
    public void onClick(View v) {

    }

    private class MenuAdapter extends SimpleAdapter<MenuData> {
        public MenuAdapter(Context context, List<MenuData> list) {
            super(context, list);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_menu, parent, false);
                convertView.findViewById(R.id.icon).setSelected(false);
                convertView.findViewById(R.id.text).setSelected(false);
            }
            // The selected state drives the icon and text appearance, and further down it picks
            // the text colour.
            convertView.findViewById(R.id.icon).setSelected(data.get(position).isSelected());
            convertView.findViewById(R.id.text).setSelected(data.get(position).isSelected());
            ((TextView) convertView.findViewById(R.id.text)).setText(data.get(position).getName());
            switch (data.get(position).getCategory()) {
                case primary:
                    ((ConstraintLayout.LayoutParams) convertView.findViewById(R.id.line).getLayoutParams()).setMargins(0, 0, 0, 0);
                    break;
                case secondary:
                    ((ConstraintLayout.LayoutParams) convertView.findViewById(R.id.line).getLayoutParams()).setMargins(DensityUtils.dp2px(10), 0, DensityUtils.dp2px(10), 0);
                    break;
            }
            // A leftDrawable of -1 marks an entry without a direction, which always shows its
            // plain icon.
            if (data.get(position).getLeftDrawable() != -1) {
                ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(data.get(position).getSort() == Sort.down ? data.get(position).getIcon() : data.get(position).getLeftDrawable());
            } else {
                ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(data.get(position).getIcon());
            }
            // Without colour resources the text uses a fixed dark grey whatever the selection.
            if (data.get(position).getTextUnSelected() != -1) {
                ((TextView) convertView.findViewById(R.id.text)).setTextColor(ContextCompat.getColor(context, convertView.findViewById(R.id.text).isSelected() ? data.get(position).getTextSelected() : data.get(position).getTextUnSelected()));
            } else {
                ((TextView) convertView.findViewById(R.id.text)).setTextColor(Color.parseColor("#444444"));
            }
            convertView.findViewById(R.id.line).setVisibility(position == data.size() - 1 ? View.GONE : View.VISIBLE);
            // The item click listener reads this tag to learn which entry was tapped, so it is set
            // on every bind.
            convertView.setTag(data.get(position));
            return convertView;
        }
    }

    /**
     * The -1 defaults mean "not set": entries from the first two constructors have no up icon and
     * use the fixed text colour.
     */
    public static class MenuData {
        private String name;

        private int icon;

        private boolean selected;

        private Category category = Category.secondary;
        private Sort sort = Sort.down;
        private int leftDrawable = -1;
        private int textUnSelected = -1;
        private int textSelected = -1;

        public MenuData(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }

        public MenuData(String name, int icon, Category category) {
            this.name = name;
            this.icon = icon;
            this.category = category;
        }

        /**
         * Sort-entry constructor: icon is the down-direction image and leftDrawable the
         * up-direction one; the two colours are resource ids for unselected and selected text.
         */
        public MenuData(String name, int icon, Sort sort, int leftDrawable, int textUnSelected, int textSelected) {
            this.name = name;
            this.icon = icon;
            this.sort = sort;
            this.leftDrawable = leftDrawable;
            this.textSelected = textSelected;
            this.textUnSelected = textUnSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        public Sort getSort() {
            return sort;
        }

        public void setSort(Sort sort) {
            this.sort = sort;
        }

        public int getLeftDrawable() {
            return leftDrawable;
        }

        public void setLeftDrawable(int leftDrawable) {
            this.leftDrawable = leftDrawable;
        }

        public int getTextUnSelected() {
            return textUnSelected;
        }

        public void setTextUnSelected(int textUnSelected) {
            this.textUnSelected = textUnSelected;
        }

        public int getTextSelected() {
            return textSelected;
        }

        public void setTextSelected(int textSelected) {
            this.textSelected = textSelected;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Called when the "select" entry is tapped; whether a callback exists also decides if that
     * entry is added and if click positions are shifted.
     */
    public interface CallBack {
        void changeSelect();
    }
}
