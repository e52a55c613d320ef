/*
 * Provides a sliding bottom action bar: a four-column grid of actions for selected items, plus a
 * cancel button. It starts collapsed with send, upload or download, delete and more. Tapping more
 * turns that cell into rename and appends the extra actions, while hiding the view collapses the
 * list again. The enable setters change MenuGridViewData objects that may sit in the visible list
 * or only in moreMenuData, judging the state by list size. Taps go through the grid's click
 * listener to CallBack by icon id, and setVisibility animates translationY before the real GONE is
 * applied.
 */
package com.zenrivio.anytrans.widget.bottommenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomSelectedMenuGridView extends ConstraintLayout {
    private CallBack callBack;
    private Context context;

    private GridView gridView;
    private TextView cancel;

    /**
     * 0 adds upload, 1 adds download, any other value adds neither, so the collapsed list has 4 or
     * 3 items. It keeps 0 when no attributes are given.
     */
    private int menuType = 0;
    private List<MenuGridViewData> menuGridViewData;
    /**
     * Extra actions appended when expanded; the same objects are shared with menuGridViewData, so
     * enabling one here also changes the visible cell.
     */
    private List<MenuGridViewData> moreMenuData;

    /**
     * Remembered so that rename and move get the right state on the next expansion, when those
     * cells are created or appended.
     */
    private boolean renameEnable;
    private boolean moveEnable;
    private String firebaseKind;

    public BottomSelectedMenuGridView(Context context) {
        super(context);
        initView(context, null);
    }

    public BottomSelectedMenuGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BottomSelectedMenuGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setCallBack(String firebaseKind, CallBack callBack) {
        this.firebaseKind = firebaseKind;
        this.callBack = callBack;
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        inflate(context, R.layout.explore_all_bottomgroup_selected, this);
        gridView = findViewById(R.id.grid_view);
        cancel = findViewById(R.id.cancel);
        // callBack is used without a null check here, so setCallBack must run before cancel can be
        // tapped.
        cancel.setOnClickListener(v -> {
            setVisibility(GONE);
            callBack.cancel();
        });

        gridView.setNumColumns(4);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BottomSelectedMenuGridView);
            menuType = typedArray.getInt(R.styleable.BottomSelectedMenuGridView_bottom_selected_menu_type, 0);
            typedArray.recycle();
        }

        menuGridViewData = new ArrayList<>();
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.send), R.mipmap.toolbar_send));
        if (menuType == 0) {
            menuGridViewData.add(new MenuGridViewData(context.getString(R.string.upload), R.mipmap.toolbar_upload));
        } else if (menuType == 1) {
            menuGridViewData.add(new MenuGridViewData(context.getString(R.string.download), R.mipmap.toolbar_dowload));
        }

        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.delete), R.mipmap.toolbar_del));
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.more), R.mipmap.toolbar_more));

        // Built before the adapter so that tapping more has something to append.
        createMoreData();

        MenuGridViewAdapter adapter = new MenuGridViewAdapter(context, menuGridViewData);
        gridView.setAdapter(adapter);
        // The grid's click listener reads the item from the view tag that getView sets, ignores
        // disabled items, then dispatches on the icon id rather than the position, since positions
        // shift when the list expands.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            MenuGridViewData data = (MenuGridViewData) view.getTag();
            if (!data.isEnable()) return;
            if (callBack != null) {
                int imgId = data.getImgId();
                switch (imgId) {
                    case R.mipmap.toolbar_rename:
                        callBack.rename();
                        break;
                    case R.mipmap.toolbar_move:
                        callBack.moveFile();
                        break;
                    case R.mipmap.icon_in_morefragment_share:
                        callBack.createFlyShare();
                        break;
                    case R.mipmap.toolbar_tv:
                        callBack.playTV();
                        break;
                    case R.mipmap.toolbar_share:
                        callBack.share();
                        break;
                    case R.mipmap.toolbar_del:
                        callBack.delete();
                        break;
                    case R.mipmap.toolbar_send:
                        callBack.send();
                        break;
                    case R.mipmap.toolbar_upload:
                        callBack.upload();
                        break;
                    case R.mipmap.toolbar_dowload:
                        callBack.download();
                        break;
                    // More opens the extra actions in place, so no callback runs.
                    case R.mipmap.toolbar_more:
                        setMoreChangeToRename(true);
                        break;
                    default:
                        break;
                }

            }
        });
        // Runs the overridden setVisibility, which also collapses the menu and starts a hide
        // slide; with no height yet it uses the 90dp fallback.
        setVisibility(GONE);
    }

    /**
     * Keeps the first three items, drops more if it is among them, then appends share. Type 0
     * gives send, upload, delete, share; other types give send, delete, share. The adapter is not
     * notified here.
     */
    public void changeToSimpleMode() {
        while (menuGridViewData.size() > 3) {
            menuGridViewData.remove(menuGridViewData.size() - 1);
        }
        for (int i = menuGridViewData.size() - 1; i >= 0; i--) {
            if (menuGridViewData.get(i).getImgId() == R.mipmap.toolbar_more) {
                menuGridViewData.remove(i);
            }
        }
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.share), R.mipmap.toolbar_share));
    }

    /**
     * These items exist only in the main list, so they are always updated in place.
     */
    public void setSendAndUploadOrDownloadEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.toolbar_send || data.getImgId() == R.mipmap.toolbar_upload || data.getImgId() == R.mipmap.toolbar_dowload) {
                data.setEnable(enable);
                ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public void setRenameEnable(boolean enable) {
        this.renameEnable = enable;
        // More than 4 items means the expanded state; when collapsed no rename cell exists, and
        // only the stored flag takes effect on the next expansion.
        if (menuGridViewData.size() > 4) {
            for (MenuGridViewData data : menuGridViewData) {
                if (data.getImgId() == R.mipmap.toolbar_rename) {
                    data.setEnable(enable);
                    ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    public void setMoveFileEnable(boolean enable) {
        this.moveEnable = enable;
        if (menuGridViewData.size() > 4) {
            for (MenuGridViewData data : menuGridViewData) {
                if (data.getImgId() == R.mipmap.toolbar_move) {
                    data.setEnable(enable);
                    ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        } else {
            // When collapsed, the move item lives only in moreMenuData, so it is changed there and
            // shown later without a grid refresh.
            for (MenuGridViewData data : moreMenuData) {
                if (data.getImgId() == R.mipmap.toolbar_move) {
                    data.setEnable(enable);
                }
            }
        }
    }

    public void setPlayTVEnable(boolean enable) {
        if (menuGridViewData.size() > 4) {
            for (MenuGridViewData data : menuGridViewData) {
                if (data.getImgId() == R.mipmap.toolbar_tv) {
                    data.setEnable(enable);
                    ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        } else {
            for (MenuGridViewData data : moreMenuData) {
                if (data.getImgId() == R.mipmap.toolbar_tv) {
                    data.setEnable(enable);
                }
            }
        }
    }

    public void setShareEnable(boolean enable) {
        if (menuGridViewData.size() > 4) {
            for (MenuGridViewData data : menuGridViewData) {
                if (data.getImgId() == R.mipmap.toolbar_share) {
                    data.setEnable(enable);
                    ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        } else {
            // When collapsed, a share item may be in the main list after changeToSimpleMode, so
            // both lists are updated.
            for (MenuGridViewData data : menuGridViewData) {
                if (data.getImgId() == R.mipmap.toolbar_share) {
                    data.setEnable(enable);
                    ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
            for (MenuGridViewData data : moreMenuData) {
                if (data.getImgId() == R.mipmap.toolbar_share) {
                    data.setEnable(enable);
                }
            }
        }
    }

    /**
     * Replaces the extras appended on the next expansion; the list is used by reference.
     */
    public void setMoreMenuData(List<MenuGridViewData> moreMenuData) {
        this.moreMenuData = moreMenuData;
    }

    private void createMoreData() {
        moreMenuData = new ArrayList<>();
        moreMenuData.add(new MenuGridViewData(context.getString(R.string.move), R.mipmap.toolbar_move));
        moreMenuData.add(new MenuGridViewData(context.getString(R.string.play_tv), R.mipmap.toolbar_tv));
        moreMenuData.add(new MenuGridViewData(context.getString(R.string.share), R.mipmap.toolbar_share));
        moreMenuData.add(new MenuGridViewData(context.getString(R.string.fly_share), R.mipmap.icon_in_morefragment_share));
    }

    /**
     * The enable logic reduces to this: collapsing always enables the more cell, and expanding
     * enables the rename cell only when renameEnable is true.
     */
    private void setMoreChangeToRename(boolean change) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.toolbar_rename || data.getImgId() == R.mipmap.toolbar_more) {
                data.setName(context.getString(change ? R.string.rename : R.string.more));
                data.setImgId(change ? R.mipmap.toolbar_rename : R.mipmap.toolbar_more);
                if (!change) {
                    data.setEnable(true);
                }
                if (renameEnable) {
                    data.setEnable(true);
                }
                if (!renameEnable && change) {
                    data.setEnable(false);
                }
            }
        }

        // Expansion only disables move; enabling it relies on setMoveFileEnable having already set
        // the shared item.
        if (change) {
            menuGridViewData.addAll(moreMenuData);
            if (!moveEnable) {
                for (MenuGridViewData data : menuGridViewData) {
                    if (data.getImgId() == R.mipmap.toolbar_move) {
                        data.setEnable(false);
                    }
                }
            }
        } else {
            // Trims back to the collapsed entries. The appended items still live in moreMenuData.
            int collapsedSize = (menuType == 0 || menuType == 1) ? 4 : 3;
            // Type 0 expanded has 8 items and trims to 4; the removed tail is exactly the appended
            // extras because the main items come first.
            if (menuGridViewData.size() > collapsedSize) {
                while (menuGridViewData.size() > collapsedSize) {
                    menuGridViewData.remove(menuGridViewData.size() - 1);
                }
            }
        }
        ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();

        if (change) {
            cancel.setVisibility(VISIBLE);
            // The slide up starts from the current measured height, which also becomes the height
            // for later hide slides.
            animHeight = getMeasuredHeight();
            Animator anim = ObjectAnimator.ofFloat(this, "translationY", animHeight, 0);
            anim.setDuration(200);
            anim.setInterpolator(new LinearInterpolator());
            anim.start();
        } else {
            cancel.setVisibility(GONE);
        }
    }

    /**
     * Slide distance; 0 means unknown until the first show or hide measures it.
     */
    private int animHeight;
    // Running slide-out, if any.
    private Animator hideAnim;
    @Override
    public void setVisibility(int visibility) {

        // Any hide collapses the expanded menu first, even when the view is already gone.
        if (visibility == GONE) {
            setMoreChangeToRename(false);
        }

        // A repeat of the current state is ignored, unless a hide is still sliding; showing then
        // cancels it, since getVisibility still reports VISIBLE during the slide.
        if (getVisibility() == visibility && hideAnim == null) return;
        if (hideAnim != null) {
            Animator pending = hideAnim;
            // The field is cleared before cancel, because cancelling fires onAnimationEnd, and
            // that listener must see a mismatch and skip applying GONE.
            hideAnim = null;
            pending.cancel();
        }

        if (animHeight == 0){
            animHeight = getHeight();
        }
        // Before layout getHeight is 0, so a 90dp fallback keeps the slide visible.
        if (animHeight <= 0){
            animHeight = DensityUtils.dp2px(90);
        }
        // Showing slides from animHeight down to 0; hiding slides from 0 to animHeight, off the
        // bottom.
        Animator anim = ObjectAnimator.ofFloat(this, "translationY", visibility == VISIBLE ? animHeight : 0, visibility == VISIBLE ? 0 : animHeight);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        if (visibility == GONE) {
            hideAnim = anim;
        }
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the latest hide may set GONE; a superseded or cancelled one returns here.
                if (visibility == GONE) {
                    if (hideAnim != animation) return;
                    hideAnim = null;
                }
                BottomSelectedMenuGridView.super.setVisibility(visibility);
            }
        });
        // Showing becomes visible at once so the slide can be seen; hiding applies GONE only after
        // the slide ends.
        if (visibility == VISIBLE) {
            super.setVisibility(visibility);
        }
    }

    private class MenuGridViewAdapter extends SimpleAdapter<MenuGridViewData> {
        public MenuGridViewAdapter(Context context, List<MenuGridViewData> data) {
            super(context, data);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.bottom_selected_menu_layout, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.img)).setImageResource(data.get(position).getImgId());
            ((TextView) convertView.findViewById(R.id.name)).setText(data.get(position).getName());
            // More than four items means two rows, which get taller padding: 10dp above the icon
            // instead of 4dp.
            if (data.size() > 4){
                convertView.findViewById(R.id.img).setPadding(0, DensityUtils.dp2px(10), 0, DensityUtils.dp2px(4));
                convertView.findViewById(R.id.name).setPadding(0, 0, 0, DensityUtils.dp2px(10));
            }else {
                convertView.findViewById(R.id.img).setPadding(0, DensityUtils.dp2px(4), 0, DensityUtils.dp2px(4));
                convertView.findViewById(R.id.name).setPadding(0, 0, 0, DensityUtils.dp2px(4));
            }
            convertView.findViewById(R.id.img).setAlpha(data.get(position).isEnable() ? 1f : 0.5f);
            convertView.findViewById(R.id.name).setAlpha(data.get(position).isEnable() ? 1f : 0.5f);
            // The more cell is always drawn fully opaque, whatever its enable flag.
            if (data.get(position).getImgId() == R.mipmap.toolbar_more) {
                convertView.findViewById(R.id.img).setAlpha(1f);
                convertView.findViewById(R.id.name).setAlpha(1f);
            }
            // The tag is the item that the grid's click listener reads back.
            convertView.setTag(data.get(position));
            return convertView;
        }
    }

    /**
     * Each action has an empty default, so callers override only the ones they handle.
     */
    public interface CallBack {
        default void rename() {

        }

        default void moveFile() {

        }

        default void createFlyShare() {

        }

        default void playTV() {

        }

        default void share() {

        }

        default void delete() {

        }

        default void send() {

        }

        default void upload() {

        }

        default void download() {

        }

        default void cancel() {

        }
    }
}
