/*
 * Shows a small popup menu that scales and fades in, built from MenuData rows. It serves as a
 * two-row storage chooser, as a select-plus-sort menu that reorders a caller's list, or with rows
 * and click handling that the caller supplies. Each constructor supplies rows and an item click
 * listener, and initPopup then wires them to the ListView through MenuAdapter. MenuAdapter reads
 * each row's selected, sort and color state when drawing, and the click handlers change that
 * state, refresh the adapter and dismiss. Showing and hiding both run a 200 ms animation, and the
 * window only really closes when the hide animation ends.
 */
package com.zenrivio.anytrans.widget.bubblepop;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.view.cloud.CloudActivity;
import com.zenrivio.anytrans.view.explore.AudioActivity;
import com.zenrivio.anytrans.view.explore.VideoActivity;
import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;

import java.util.ArrayList;
import java.util.List;

public class BubbleWithArrowPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    private ListView listView;
    private List<MenuData> menuDataList;
    private MenuAdapter menuAdapter;
    /**
     * Sort key last chosen; it starts as the caller's kind and is passed to FileSortUtil on every
     * sort click.
     */
    private SortKind mSortKind;
    /**
     * Direction flag passed to FileSortUtil; it starts as the isUp argument, and after each sort
     * click it is true exactly when the clicked row's Sort is down.
     */
    private boolean mSortModel;
    /**
     * List that the sort menu reorders; updateData can swap it out.
     */
    private List<? extends BaseSortViewData> baseSortViewData;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Receives changeSelect; in the sort constructor, a non-null callback also adds the leading
     * select row, which shifts row positions.
     */
    private CallBack callBack;

    /**
     * Storage chooser: two rows with selected and unselected text colors, the first one
     * highlighted at the start.
     */
    public BubbleWithArrowPopup(Context context, CallBack callBack) {
        // 默认弹框大小
        super(View.inflate(context, R.layout.popup_bubble_with_arrow, null), DensityUtils.dp2px(160), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.callBack = callBack;

        List<MenuData> menuDataList = new ArrayList<>();
        menuDataList.add(new MenuData(context.getString(R.string.file_internal_storage), R.drawable.selector_in_files_internal_storage, R.color.sort_un_selected_color, R.color.sort_selected_color));
        menuDataList.get(0).setSelected(true);
        menuDataList.add(new MenuData(context.getString(R.string.file_sdk_storage), R.drawable.selector_in_files_sdk_storage, R.color.sort_un_selected_color, R.color.sort_selected_color));
        // Both rows carry text colors, so a tap always moves the highlight to the tapped row
        // before the callback runs and the popup closes.
        this.itemClickListener=(parent, view, position, id) -> {
            // Rows are found through the MenuData tag that MenuAdapter sets on each row view, not
            // by position.
            MenuData item = (MenuData) view.getTag();
            if (item.getTextUnSelected() != -1) {
                setAllSelected(false);
                item.setSelected(true);
            }
            if (callBack != null) callBack.changeSelect();
            notifyDataSetChanged();
            dismiss();
        };
        this.menuDataList = menuDataList;
        this.context = context;
        // Must run after context, menuDataList and itemClickListener are set, because initPopup
        // reads all three.
        initPopup();
    }

    /**
     * Sort menu: an optional select row followed by name, size and time rows, each starting in the
     * down direction.
     */
    public BubbleWithArrowPopup(Context context, boolean isUp, SortKind sortKind, List<? extends BaseSortViewData> data, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, CallBack callBack) {
        // 默认弹框大小
        super(View.inflate(context, R.layout.popup_bubble_with_arrow, null), DensityUtils.dp2px(160), ViewGroup.LayoutParams.WRAP_CONTENT);
        mSortKind = sortKind;
        mSortModel = isUp;
        this.adapter = adapter;
        this.callBack = callBack;
        this.baseSortViewData = data;
        List<MenuData> menuDataList = new ArrayList<>();
        if (this.callBack != null) {
            // The select row is primary and has no leftDrawable, so tapping it never flips a
            // direction or moves the highlight.
            menuDataList.add(new MenuData(context.getString(R.string.select), R.mipmap.selectbox_select, Category.primary));
        }
        menuDataList.add(new MenuData(context.getString(R.string.file_sort_by_name), R.drawable.sort_by_name_bg_down, Sort.down, R.drawable.sort_by_name_bg_up, R.color.sort_un_selected_color, R.color.sort_selected_color));
        menuDataList.add(new MenuData(context.getString(R.string.file_sort_by_size), R.drawable.sort_by_file_size_bg_down, Sort.down, R.drawable.sort_by_file_size_bg_up, R.color.sort_un_selected_color, R.color.sort_selected_color));
        menuDataList.add(new MenuData(context.getString(R.string.file_sort_by_time), R.drawable.sort_by_modify_time_bg_down, Sort.down, R.drawable.sort_by_modify_time_bg_up, R.color.sort_un_selected_color, R.color.sort_selected_color));
        itemClickListener = (parent, view, position, id) -> {
            MenuData item = (MenuData) view.getTag();
            // Only sort rows have a leftDrawable; each tap flips that row's direction, so the
            // first tap gives up with mSortModel false, and a second tap gives down with true.
            if (item.getLeftDrawable() != -1) {
                item.setSort(item.getSort() == Sort.down ? Sort.up : Sort.down);
                mSortModel = item.getSort() == Sort.down;
                setAllSelected(false);
                item.setSelected(true);
            }
            String eventValue = "";
            // without the "select" entry, positions start at the first sort item
            if (this.callBack == null) {
                // Maps the three-row menu onto the four-row numbering, e.g. tapping size at
                // position 1 becomes 2 and picks SortKind.size.
                position++;
            }
            if (position == 0) {
                if (this.callBack != null) this.callBack.changeSelect();
            } else if (position == 1) {
                mSortKind = SortKind.name;
                eventValue = "name";
            } else if (position == 2) {
                mSortKind = SortKind.size;
                eventValue = "size";
            } else if (position == 3) {
                mSortKind = SortKind.date;
                eventValue = "time";
            }

            // Position 0, the select row, only calls changeSelect; sort rows log an event and then
            // re-sort.
            if (position > 0) {
                // Cloud screens log clouddriver_sort_list with content type File; other screens
                // log local_sort_list with Audio, Video or File, depending on the activity.
                if (context instanceof CloudActivity) {
                    FirebaseClient.send("clouddriver_sort_list", new String[]{"content_type", "sort_by"}, new String[]{"File", eventValue});
                } else {
                    String eventName = "File";
                    if (context instanceof AudioActivity) {
                        eventName = "Audio";
                    } else if (context instanceof VideoActivity) {
                        eventName = "Video";
                    }
                    FirebaseClient.send("local_sort_list", new String[]{"content_type", "sort_by"}, new String[]{eventName, eventValue});
                }
                // The raw List cast lets the wildcard-typed list pass to FileSortUtil; the
                // RecyclerView adapter is then told to redraw the result.
                new FileSortUtil<>().sort(mSortKind, (List) this.baseSortViewData, mSortModel);
                this.adapter.notifyDataSetChanged();
            }
            // Redraws the menu so the new highlight and direction icon show during the closing
            // animation.
            notifyDataSetChanged();
            dismiss();
        };
        this.context = context;
        this.menuDataList = menuDataList;
        initPopup();
    }

    /**
     * Points later sorts at a new list and clears every row's highlight, without closing the
     * popup.
     */
    public void updateData(List<? extends BaseSortViewData> data) {
        baseSortViewData = data;
        setAllSelected(false);
    }

    /**
     * Generic menu: the caller owns the rows and decides what a tap does.
     */
    public BubbleWithArrowPopup(Context context, List<MenuData> menuDataList, AdapterView.OnItemClickListener itemClickListener) {
        // 默认弹框大小
        super(View.inflate(context, R.layout.popup_bubble_with_arrow, null), DensityUtils.dp2px(160), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.menuDataList = menuDataList;
        this.itemClickListener = itemClickListener;
        initPopup();
    }

    private void initPopup() {
        // With a background set, outside touches close the popup through the overridden dismiss,
        // so they also animate out.
        setBackgroundDrawable(new BitmapDrawable());
        // 设置点击外部消失
        setOutsideTouchable(true);
        listView = ((ListView) getContentView().findViewById(R.id.list_view));
        menuAdapter = new MenuAdapter(context, menuDataList);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Needs menuAdapter, so it is only valid after initPopup has run.
     */
    public void setAllSelected(boolean isSelected) {
        for (MenuData menuData : this.menuDataList) {
            menuData.setSelected(isSelected);
        }
        menuAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Acts as a toggle: if the popup is showing, the call hides it instead. For example, an anchor
     * at window position (300, 120) with xOffset 100 and yOffset 50 places the popup's top-left
     * corner at (200, 170).
     */
    @Override
    public void showAsDropDown(View anchor, int yOffset, int xOffset) {

        setFocusable(true);

        if (isShowing()) {
            dismiss();
        } else {
            int x = 0;
            int y = 0;
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            x = location[0] - xOffset;
            y = location[1] + yOffset;
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            startAnim(true);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int offset, int yOffset, int xOffset) {
        setFocusable(true);

        if (isShowing()) {
            dismiss();
        } else {
            // The cast requires the inflated layout's root to be a BubbleLayout; the triangle
            // offset is only updated when it changes.
            if (((BubbleLayout) getContentView()).getTriangleOffset() != offset) {
                ((BubbleLayout) getContentView()).setTriangleOffset(offset);
            }
            int x = 0;
            int y = 0;
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            x = location[0] - xOffset;
            y = location[1] + yOffset;
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            startAnim(true);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Uses PopupWindow's own drop-down placement with zero offsets and TOP|START gravity, so
        // unlike the other overloads it does not toggle or set focus.
        super.showAsDropDown(anchor, 0, 0, Gravity.TOP | Gravity.START);
        startAnim(true);
    }

    @Override
    public void dismiss() {
        // Only starts the hide animation; the window closes in the animation's end callback.
        startAnim(false);
    }

    private void startAnim(final boolean isShow) {
        // Scales around a point 140 dp from the left of the 160 dp wide view, on its top edge.
        getContentView().setPivotX(DensityUtils.dp2px(140));
        getContentView().setPivotY(0);
        ObjectAnimator showAnimatorX = ObjectAnimator.ofFloat(getContentView(), "scaleX", isShow ? 0 : 1, isShow ? 1 : 0);
        ObjectAnimator showAnimatorY = ObjectAnimator.ofFloat(getContentView(), "scaleY", isShow ? 0 : 1, isShow ? 1 : 0);
        ObjectAnimator showAnimatorAlpha = ObjectAnimator.ofFloat(getContentView(), "alpha", isShow ? 0 : 1, isShow ? 1 : 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(showAnimatorX).with(showAnimatorY).with(showAnimatorAlpha);
        animatorSet.start();
        // The listener is attached after start(), which still works because the end callback
        // arrives on a later animation frame.
        if (!isShow) {
            // the real dismiss happens once the hide animation has finished
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    BubbleWithArrowPopup.super.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

    /**
     * Draws each row from its MenuData and stores that MenuData as the row view's tag for the
     * click listeners.
     */
    private class MenuAdapter extends SimpleAdapter<MenuData> {

        public MenuAdapter(Context context, List<MenuData> data) {
            super(context, data);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every state below must be set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_menu, parent, false);
                convertView.findViewById(R.id.icon).setSelected(false);
                convertView.findViewById(R.id.text).setSelected(false);
            }
            convertView.findViewById(R.id.icon).setSelected(this.data.get(position).isSelected());
            convertView.findViewById(R.id.text).setSelected(this.data.get(position).isSelected());
            ((TextView) convertView.findViewById(R.id.text)).setText(this.data.get(position).getName());
            // Primary rows get a full-width divider; secondary rows get one inset 10 dp on each
            // side.
            switch (this.data.get(position).getCategory()) {
                case primary:
                    ((ConstraintLayout.LayoutParams) convertView.findViewById(R.id.line).getLayoutParams()).setMargins(0, 0, 0, 0);
                    break;
                case secondary:
                    ((ConstraintLayout.LayoutParams) convertView.findViewById(R.id.line).getLayoutParams()).setMargins(DensityUtils.dp2px(10), 0, DensityUtils.dp2px(10), 0);
                    break;
            }
            // Sortable rows show icon while sorting down and leftDrawable while sorting up; other
            // rows always show icon.
            if (this.data.get(position).getLeftDrawable() != -1) {
                ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(this.data.get(position).getSort() == Sort.down ? this.data.get(position).getIcon() : this.data.get(position).getLeftDrawable());
            } else {
                ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(this.data.get(position).getIcon());
            }
            // Rows with color resources switch between them based on the text view's selected
            // state; other rows use a fixed color.
            if (this.data.get(position).getTextUnSelected() != -1) {
                ((TextView) convertView.findViewById(R.id.text)).setTextColor(ContextCompat.getColor(context, convertView.findViewById(R.id.text).isSelected() ? this.data.get(position).getTextSelected() : this.data.get(position).getTextUnSelected()));
            } else {
                ((TextView) convertView.findViewById(R.id.text)).setTextColor(Color.parseColor("#444444"));
            }
            // Hides the divider on the last row only.
            convertView.findViewById(R.id.line).setVisibility(position == this.data.size() - 1 ? View.GONE : View.VISIBLE);
            convertView.setTag(this.data.get(position));
            return convertView;
        }
    }

    /**
     * Called on a storage row tap and on the sort menu's select row.
     */
    public interface CallBack {
        void changeSelect();
    }
}
