/*
 * A bottom action bar for selected files: a four-column grid whose items are mutable records, each
 * record's image resource id doubling as the action key that the click listener maps to an
 * analytics event and a CallBack method. Tapping More turns that slot into Rename, appends the
 * extra row (Move, Play TV, Share by default) and slides the bar up. Hiding through
 * setVisibility(GONE) first collapses the row again. The enable setters write to the visible list
 * when the row is open and otherwise to the stored extra items or remembered flags. The hide path
 * and the open path share the slide height.
 */
package com.zenrivio.anytrans.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * file bottom selected function group.
 *
 */
public class BottomSelectedMenuGridView extends ConstraintLayout {
    /**
     * Slide distance in pixels. It is shared by the open-row animation, which overwrites it, and
     * by setVisibility, which falls back to the view height or 90dp.
     */
    private int animHeight;
    private Context context;
    private List<MenuGridViewData> menuGridViewData;
    private List<MenuGridViewData> moreMenuData;
    private GridView gridView;
    private TextView cancel;
    /**
     * 0 adds Upload and 1 adds Download, giving four base items; any other value gives three
     * (Send, Delete, More).
     */
    private int menuType = 0;
    private CallBack callBack;
    private String firebaseKind;
    /**
     * Remembered so the flag can be applied when More next turns into Rename or Move is appended,
     * not only while the row is open.
     */
    private boolean renameEnable;
    private boolean moveEnable;
    /**
     * Last visibility requested through setVisibility, which may differ from getVisibility() while
     * a hide animation is running. It starts at 0, which equals VISIBLE.
     */
    private int targetVisibility;
    /**
     * Animator of the visibility change in flight. Its end listener acts only while it is still
     * this field.
     */
    private Animator visibilityAnimator;

    public BottomSelectedMenuGridView(Context context) {
        super(context);
        initView(context, null);
    }

    public BottomSelectedMenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BottomSelectedMenuGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Set the callback interface.
     *
     * @param firebaseKind
     * @param callBack
     */
    public void setCallBack(String firebaseKind, CallBack callBack) {
        this.firebaseKind = firebaseKind;
        this.callBack = callBack;
    }

    /**
     * Initialize the UI.
     *
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        View.inflate(context, R.layout.explore_all_bottomgroup_selected, this);
        this.gridView = (GridView) findViewById(R.id.grid_view);
        this.cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            setVisibility(GONE);
            callBack.cancel();
        });
        gridView.setNumColumns(4);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BottomSelectedMenuGridView);
            // Read from the styled XML attribute; a view created in code without attrs keeps type
            // 0.
            menuType = a.getInt(R.styleable.BottomSelectedMenuGridView_bottom_selected_menu_type, 0);
            a.recycle();
        }
        this.menuGridViewData = new ArrayList<>();
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.send), R.mipmap.toolbar_send));
        if (menuType == 0) {
            menuGridViewData.add(new MenuGridViewData(context.getString(R.string.upload), R.mipmap.toolbar_upload));
        } else if (menuType == 1) {
            menuGridViewData.add(new MenuGridViewData(context.getString(R.string.download), R.mipmap.toolbar_dowload));
        }
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.delete), R.mipmap.toolbar_del));
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.more), R.mipmap.toolbar_more));
        // Built before the adapter so that More and the per-item setters can rely on moreMenuData
        // being non-null.
        createMoreData();
        gridView.setAdapter(new MenuGridViewAdapter(context, menuGridViewData));
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The item is read from the tag that getView sets on each cell, not from the position.
            MenuGridViewData menuGridViewData = (MenuGridViewData) view.getTag();
            if (!menuGridViewData.isEnable()) {
                return;
            }
            if (callBack == null) {
                return;
            }
            // Dispatch is by image id. The More and Rename slot is the same object, so its current
            // id decides whether a tap opens the row or renames.
            switch (menuGridViewData.getImgId()) {
                case R.mipmap.toolbar_send:
                    FirebaseClient.send(firebaseKind, "Send");
                    callBack.send();
                    break;
                case R.mipmap.toolbar_upload:
                    FirebaseClient.send(firebaseKind, "Upload");
                    callBack.upload();
                    break;
                case R.mipmap.toolbar_dowload:
                    FirebaseClient.send(firebaseKind, "Download");
                    callBack.download();
                    break;
                case R.mipmap.toolbar_share:
                    FirebaseClient.send(firebaseKind, "Share");
                    callBack.share();
                    break;
                case R.mipmap.icon_in_morefragment_share:
                    FirebaseClient.send(firebaseKind, "Share It");
                    callBack.createFlyShare();
                    break;
                case R.mipmap.toolbar_del:
                    FirebaseClient.send(firebaseKind, "Delete");
                    callBack.delete();
                    break;
                case R.mipmap.toolbar_more:
                    FirebaseClient.send(firebaseKind, "More");
                    // Opening the row calls no CallBack method; only analytics are sent.
                    setMoreChangeToRename(true);
                    break;
                case R.mipmap.toolbar_rename:
                    FirebaseClient.send(firebaseKind, "Rename");
                    callBack.rename();
                    break;
                case R.mipmap.toolbar_move:
                    FirebaseClient.send(firebaseKind, "Move");
                    callBack.moveFile();
                    break;
                case R.mipmap.toolbar_tv:
                    Toast.makeText(context, R.string.please_look_tv, Toast.LENGTH_SHORT).show();
                    FirebaseClient.send(firebaseKind, "PlayTV");
                    callBack.playTV();
                    break;
            }
        });
        // Starts hidden. With no layout yet, getHeight() is 0, so setVisibility slides by the 90dp
        // fallback before applying GONE.
        this.setVisibility(GONE);
    }

    /**
     * Keeps the first three items and puts Share in place of More, so the extra row can no longer
     * be opened. With three items to begin with, More is removed and Share becomes the third.
     */
    public void changeToSimpleMode() {
        // Starting from four items (Send, Upload, Delete, More), the size check removes More, the
        // loop stops at Delete, and Share is then added as the fourth.
        while (menuGridViewData.size() > 3
                || menuGridViewData.get(menuGridViewData.size() - 1).getImgId() == R.mipmap.toolbar_more) {
            menuGridViewData.remove(menuGridViewData.size() - 1);
        }
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.share), R.mipmap.toolbar_share));
    }

    /**
     * Set send and upload Or Download function
     *
     * @param enable
     */
    public void setSendAndUploadOrDownloadEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.toolbar_send ||
                    data.getImgId() == R.mipmap.toolbar_upload ||
                    data.getImgId() == R.mipmap.toolbar_dowload) {
                // The adapter is refreshed so the disabled items redraw at half alpha.
                data.setEnable(enable);
                ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * set rename function.
     *
     * @param enable
     */
    public void setRenameEnable(boolean enable) {
        renameEnable = enable;
        // More than four items means the extra row is open. Otherwise only the flag is stored, and
        // setMoreChangeToRename applies it when the slot becomes Rename.
        if (menuGridViewData.size() > 4) {
            for (MenuGridViewData data : menuGridViewData) {
                if (data.getImgId() == R.mipmap.toolbar_rename) {
                    data.setEnable(enable);
                    ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * set move to function
     *
     * @param enable
     */
    public void setMoveFileEnable(boolean enable) {
        moveEnable = enable;
        // With the row open, the visible Move item is updated. Otherwise the stored extra item is
        // updated so it carries the state when appended.
        if (menuGridViewData.size() > 4) {
            for (MenuGridViewData data : menuGridViewData) {
                if (data.getImgId() == R.mipmap.toolbar_move) {
                    data.setEnable(enable);
                    ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        } else {
            // No refresh is needed here because these items are not on screen until the row opens.
            for (MenuGridViewData data : moreMenuData) {
                if (data.getImgId() == R.mipmap.toolbar_move) {
                    data.setEnable(enable);
                }
            }
        }
    }

    /**
     * set play to tv function
     *
     * @param enable
     */
    public void setPlayTVEnable(boolean enable) {
        // Unlike rename and move, no flag is kept: the state lives only on the Move/TV record
        // itself, in whichever list holds it.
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

    /**
     * set share function
     *
     * @param enable
     */
    public void setShareEnable(boolean enable) {
        if (menuGridViewData.size() > 4) {
            for (MenuGridViewData data : menuGridViewData) {
                if (data.getImgId() == R.mipmap.toolbar_share) {
                    data.setEnable(enable);
                    ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        } else {
            // While collapsed, Share can be visible in the base list (after changeToSimpleMode)
            // and also stored in the extra row, so both are updated.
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
     * Replaces the items that More appends. It should be set while the row is closed, since
     * collapsing trims by count rather than by identity.
     */
    public void setMoreMenuData(List<MenuGridViewData> menuGridViewData) {
        this.moreMenuData = menuGridViewData;
    }

    /**
     * The order here is the order the extra items appear after More is tapped.
     */
    private void createMoreData() {
        moreMenuData = new ArrayList<>();
        moreMenuData.add(new MenuGridViewData(context.getString(R.string.move), R.mipmap.toolbar_move));
        moreMenuData.add(new MenuGridViewData(context.getString(R.string.play_tv), R.mipmap.toolbar_tv));
        moreMenuData.add(new MenuGridViewData(context.getString(R.string.share), R.mipmap.toolbar_share));
    }

    /**
     * true opens the extra row: More becomes Rename, moreMenuData is appended and the view slides
     * up. false turns the slot back into More and trims the list back to the base items.
     */
    private void setMoreChangeToRename(boolean isChange) {
        // Finds the single slot that is either More or Rename and rewrites its label, icon and
        // enable flag in place.
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.toolbar_rename || data.getImgId() == R.mipmap.toolbar_more) {
                data.setName(context.getString(isChange ? R.string.rename : R.string.more));
                data.setImgId(isChange ? R.mipmap.toolbar_rename : R.mipmap.toolbar_more);
                if (!isChange) {
                    data.setEnable(true);
                }
                // Net rule of these three checks: enabled = !isChange || renameEnable. More is
                // always tappable; Rename follows the stored renameEnable.
                if (renameEnable) {
                    data.setEnable(true);
                }
                if (!renameEnable && isChange) {
                    data.setEnable(false);
                }
            }
        }
        if (isChange) {
            // addAll copies the references, so enable changes made on the visible items also
            // persist in moreMenuData and the reverse.
            menuGridViewData.addAll(moreMenuData);
            // Move enablement is reapplied after appending, because moreMenuData may hold a stale
            // enabled Move item.
            if (!moveEnable) {
                for (MenuGridViewData data : menuGridViewData) {
                    if (data.getImgId() == R.mipmap.toolbar_move) {
                        data.setEnable(false);
                    }
                }
            }
        } else {
            // Trims back to the base count for the menu type: types 0 and 1 keep 4, others keep 3.
            // A Share added by changeToSimpleMode survives for type 0/1, where it is the fourth
            // item.
            int baseSize = (menuType == 0 || menuType == 1) ? 4 : 3;
            while (menuGridViewData.size() > baseSize) {
                menuGridViewData.remove(menuGridViewData.size() - 1);
            }
        }
        ((MenuGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();

        if (isChange) {
            cancel.setVisibility(VISIBLE);
            // The height is read right after notifyDataSetChanged, before the grid relays out with
            // the added row, and it replaces the shared slide distance used by setVisibility.
            animHeight = getMeasuredHeight();
            Animator animator = ObjectAnimator.ofFloat(this,
                    "translationY", animHeight, 0);
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        } else {
            cancel.setVisibility(GONE);
        }
    }

    /**
     * Show or hide with a slide animation.
     *
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // Every GONE request collapses the extra row first, even if the view is already gone, so
        // the next show starts with More.
        if (visibility == GONE) {
            setMoreChangeToRename(false);
        }

        // Returns only when the view is in that state and no other change is pending. Example:
        // VISIBLE during a running hide has getVisibility() VISIBLE but targetVisibility GONE, so
        // it proceeds and reverses the hide.
        if (getVisibility() == visibility && targetVisibility == visibility) {
            return;
        }
        targetVisibility = visibility;
        if (visibilityAnimator != null) {
            // The field is cleared before cancel(), because cancel triggers onAnimationEnd; the
            // listener then sees a mismatch and does not apply the old visibility.
            Animator pending = visibilityAnimator;
            visibilityAnimator = null;
            pending.cancel();
        }

        // Falls back to the laid-out height, then to 90dp when the view has no height yet.
        if (animHeight == 0) {
            animHeight = getHeight();
        }

        if (animHeight <= 0) {
            animHeight = DensityUtils.dp2px(90f);
        }
        // Showing slides from animHeight to 0, and hiding slides from 0 to animHeight. A hide
        // always starts from 0, whatever the current offset.
        Animator animator = ObjectAnimator.ofFloat(this,
                "translationY", visibility == VISIBLE ? animHeight : 0, visibility == VISIBLE ? 0 : animHeight);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        visibilityAnimator = animator;
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the newest animator applies its visibility, so a superseded hide cannot
                // make a re-shown bar GONE.
                if (visibilityAnimator != animation) {
                    return;
                }
                visibilityAnimator = null;
                BottomSelectedMenuGridView.super.setVisibility(visibility);
            }
        });
        // Showing is applied at once so the slide-in is visible. GONE or INVISIBLE take effect
        // only when the slide-out ends.
        if (visibility == VISIBLE) {
            super.setVisibility(visibility);
        }
    }

    private class MenuGridViewAdapter extends SimpleAdapter<MenuGridViewData> {

        public MenuGridViewAdapter(Context context, List<MenuGridViewData> data) {
            super(context, data);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.bottom_selected_menu_layout, viewGroup, false);
            }
            ((ImageView) view.findViewById(R.id.img)).setImageResource(data.get(i).getImgId());
            ((TextView) view.findViewById(R.id.name)).setText(data.get(i).getName());
            // More than four items means the open two-row state, which gets 10dp vertical padding
            // instead of 4dp.
            if (data.size() > 4) {
                view.findViewById(R.id.img).setPadding(0, DensityUtils.dp2px(10), 0, DensityUtils.dp2px(4));
                view.findViewById(R.id.name).setPadding(0, 0, 0, DensityUtils.dp2px(10));
            } else {
                view.findViewById(R.id.img).setPadding(0, DensityUtils.dp2px(4), 0, DensityUtils.dp2px(4));
                view.findViewById(R.id.name).setPadding(0, 0, 0, DensityUtils.dp2px(4));
            }
            view.findViewById(R.id.img).setAlpha(data.get(i).isEnable() ? 1.0f : 0.5f);
            view.findViewById(R.id.name).setAlpha(data.get(i).isEnable() ? 1.0f : 0.5f);
            // More stays at full alpha even if its record was disabled while it served as Rename.
            if (data.get(i).getImgId() == R.mipmap.toolbar_more) {
                view.findViewById(R.id.img).setAlpha(1.0f);
                view.findViewById(R.id.name).setAlpha(1.0f);
            }
            // The tag is what the item click listener reads to find the record.
            view.setTag(data.get(i));
            return view;
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Kept mutable so the More slot can become Rename in place, and so the enable setters can flip
     * state without rebuilding the list.
     */
    private class MenuGridViewData {
        private String name;
        private int imgId;
        private boolean enable = true;

        public MenuGridViewData(String name, int imgId) {
            this.name = name;
            this.imgId = imgId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getImgId() {
            return imgId;
        }

        public void setImgId(int imgId) {
            this.imgId = imgId;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }

    /**
     * Every action has an empty default, so a caller overrides only the actions its screen offers.
     */
    public interface CallBack {
        default void send() {

        }

        default void upload() {

        }

        default void download() {

        }

        default void share() {

        }

        default void createFlyShare() {

        }

        default void delete() {

        }

        default void rename() {

        }

        default void moveFile() {

        }

        default void playTV() {

        }

        default void cancel() {

        }
    }

}
