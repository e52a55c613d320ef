/*
 * Shows a category picker popup below an anchor view and switches the explore screen to the chosen
 * category. The eight categories are built once in the constructor; each showPop call builds a new
 * PopupWindow with a four-column grid, attaches the click listeners and shows it. Picking a
 * different category launches that category's screen and finishes the host activity, while picking
 * the current one only closes the popup. When an arrow image is given, it turns from 0 to 180
 * degrees on open and from 180 to 360 on dismiss.
 */
package com.zenrivio.anytrans.view.explore;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.SelectCategoryAdapter;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.anytrans.viewmodel.expore.LauchExploreDetail;

import java.util.ArrayList;
import java.util.List;

public class PopSwitch {
    private Activity activity;
    private PopupWindow selectPopup;
    private RecyclerView categoryListView;
    private GridLayoutManager categoryLayoutManager;
    private View popBg;
    private String category;
    private List<ExploreVM> exploreVMs;

    private SelectCategoryAdapter selectCategoryAdapter;
    private LauchExploreDetail lauchExploreDetail;

    private ImageView ivArrow;

    /**
     * The popup passed here is replaced by a new one on each showPop call, and is used as given
     * only if showAsDropDown is called first.
     */
    public PopSwitch(Activity activity, PopupWindow selectPopup) {
        this.activity = activity;
        this.selectPopup = selectPopup;
        initData();
    }

    public PopSwitch(Activity activity) {
        this.activity = activity;
        initData();
    }

    /**
     * Without an arrow no opening animation runs; initPopupSelect must come before setListener,
     * which needs the list view and popup it builds.
     */
    public void showPop(View view, String category) {
        this.category = category;
        initPopupSelect();
        setListener();
        showAsDropDown(view);
    }

    public void showPop(View view, String category, ImageView ivArrow) {
        this.ivArrow = ivArrow;
        this.category = category;
        initPopupSelect();
        setListener();
        startAnimate(0, 180);
        showAsDropDown(view);
    }

    public void showAsDropDown(View anchor) {
        if (anchor == null) {
            return;
        }
        try {
            // On Android 7.0 (API 24) the popup is placed with showAtLocation at x 0, just under
            // the anchor in window coordinates. Example: an anchor at window y 200 with height 48
            // puts it at y 248. A failure to show is only printed.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                selectPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
            } else {
                selectPopup.showAsDropDown(anchor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List order sets grid order and the positions that the click handler looks up; the category
     * strings are what the current category is compared with.
     */
    private void initData() {
        lauchExploreDetail = new LauchExploreDetail();
        exploreVMs = new ArrayList<>();
        ExploreVM photoVM = new ExploreVM();
        photoVM.setCategory("image");
        photoVM.setIconId(R.mipmap.classify_photo);
        photoVM.setTitle(activity.getString(R.string.pop_select_category_photo));
        exploreVMs.add(photoVM);

        ExploreVM musicVM = new ExploreVM();
        musicVM.setCategory("audio");
        musicVM.setIconId(R.mipmap.classify_music);
        musicVM.setTitle(activity.getString(R.string.pop_select_category_music));
        exploreVMs.add(musicVM);

        ExploreVM videoVM = new ExploreVM();
        videoVM.setCategory("video");
        videoVM.setIconId(R.mipmap.classify_video);
        videoVM.setTitle(activity.getString(R.string.pop_select_category_video));
        exploreVMs.add(videoVM);

        ExploreVM docVM = new ExploreVM();
        docVM.setIconId(R.mipmap.classify_document);
        docVM.setCategory("documents");
        docVM.setTitle(activity.getString(R.string.pop_select_category_doc));
        exploreVMs.add(docVM);

        ExploreVM appVM = new ExploreVM();
        appVM.setIconId(R.mipmap.classify_app);
        appVM.setCategory("apk");
        appVM.setTitle(activity.getString(R.string.pop_select_category_app));
        exploreVMs.add(appVM);

        ExploreVM zipVM = new ExploreVM();
        zipVM.setIconId(R.mipmap.classify_zip);
        zipVM.setCategory("zip");
        zipVM.setTitle(activity.getString(R.string.pop_select_category_zip));
        exploreVMs.add(zipVM);

        ExploreVM allFileVM = new ExploreVM();
        allFileVM.setIconId(R.mipmap.classify_allfiles);
        allFileVM.setCategory("files");
        allFileVM.setTitle(activity.getString(R.string.pop_select_category_file));
        exploreVMs.add(allFileVM);

        ExploreVM contactVM = new ExploreVM();
        contactVM.setIconId(R.mipmap.classify_contact);
        contactVM.setCategory("contact");
        contactVM.setTitle(activity.getString(R.string.pop_select_category_contact));
        exploreVMs.add(contactVM);
    }

    private void initPopupSelect() {
        View popView = View.inflate(activity, R.layout.select_category_list, null);
        categoryListView = (RecyclerView) popView.findViewById(R.id.category_list);
        popBg = popView.findViewById(R.id.black_bg);
        // Full width and content height; being focusable and outside-touchable with a transparent
        // background lets an outside tap or back close it.
        selectPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectPopup.setFocusable(true);
        selectPopup.setOutsideTouchable(true);
        selectPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setRecyclerViewAdapter();
    }

    private void setRecyclerViewAdapter() {
        // Four columns, so the eight entries fill two rows; the adapter also gets the current
        // category.
        categoryLayoutManager = new GridLayoutManager(activity, 4);
        categoryListView.setLayoutManager(categoryLayoutManager);
        selectCategoryAdapter = new SelectCategoryAdapter(activity, exploreVMs, category);
        categoryListView.setAdapter(selectCategoryAdapter);
        ((SimpleItemAnimator) categoryListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        categoryListView.addOnItemTouchListener(new RecyclerItemClickListener(activity, categoryListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) {
                    return;
                }
                ExploreVM exploreVM = exploreVMs.get(position);
                // A different category launches its screen through LauchExploreDetail, dismisses
                // the popup and finishes the host activity; the same category only dismisses the
                // popup.
                if (!category.equals(exploreVM.getCategory())) {
                    lauchExploreDetail.lauch(PopSwitch.this.activity, exploreVM);
                    selectPopup.dismiss();
                    if (PopSwitch.this.activity != null) {
                        PopSwitch.this.activity.finish();
                    }
                } else {
                    selectPopup.dismiss();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // A tap on the backdrop view inside the popup closes it.
        popBg.setOnClickListener(v -> {
            selectPopup.dismiss();
        });

        // Every dismissal, by any path, turns the arrow from 180 to 360 degrees, which looks the
        // same as its starting position.
        selectPopup.setOnDismissListener(() ->
                startAnimate(180, 360));

    }

    private void startAnimate(float from, float to) {
        // A 300 ms linear rotation of ivArrow that runs once.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivArrow, "rotation", from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.setRepeatCount(0);
        animator.start();
    }
}
