/*
 * Shows the device's installed apps in a single-column list and lets the user select entries to
 * uninstall, send, upload or share. onCreate runs initData (presenter and model), then initView
 * (views, adapter, listeners), then loadData, whose request comes back through the list()
 * callback. Each row's select flag and the selectedApks list are kept in step, and changeCount
 * then refreshes the bottom menu, count label and select-all tag. Uninstalling is a chain:
 * deleteApk stores the target package in preferences and starts the uninstall, and
 * onActivityResult checks the outcome and starts the next one.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.ApkAdapter;
import com.zenrivio.anytrans.cmodel.apk.ApkTransEntity;
import com.zenrivio.anytrans.cmodel.apk.CApkModel;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.apk.ApkInstallOrUnInstall;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.SystemUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.AppMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anytrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.protocol.AppMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The presenter delivers loaded results through the IMediaView callbacks, of which list() fills
 * this screen.
 */
public class ApkActivity extends ExploreBaseActivity implements IMediaView<String, List<AppMetaData>> {

    private static final String TAG = PhotoAlbumActivity.class.getName();
    private Context mContext;//context
    protected MediaPresenter<ApkActivity> presenter;//mediapresent
    private ICMediaModel<List<AppMetaData>> mediaModel;//apk data model
    private SwipeRefreshLayout swipeRefreshLayout;//swipe refresh layout
    private RecyclerView apkRecyleView;//apk recycle view
    private TextView tvNoApk;//no data tv
    private ImageButton tvChangeToSelectState, ibReturn;//edit back
    private GridLayoutManager layoutManager;
    /**
     * Normal or Select; this decides whether row taps toggle selection, whether pull-to-refresh is
     * allowed, and what the back key does.
     */
    private ManagerViewPageState currentPageState = ManagerViewPageState.Normal;//current view page state
    private TextView selectedCountTV, selectAll, tvCancelSelectState;//selected item count tv
    private BottomSelectedMenuGridView gridView;
    private Group noselectTopGroup, selectTopGroup;
    private CheckConnectCode checkConnectCode;
    private TextView title;
    private ImageView ivArrow;
    private Guideline guide;
    private ApkAdapter apkAdapter;
    /**
     * The same list instance is given to ApkAdapter, so it is only mutated in place followed by
     * adapter notifications, never reassigned.
     */
    private List<AppMetaViewData> appMetaViewDatas;
    private PopSwitch popSwitch;
    /**
     * Set while a presenter request is pending, so pull-to-refresh cannot start a second load.
     */
    private boolean loading;
    /**
     * Items the user has selected, in the order they were selected. uninstallPosition indexes
     * the next entry to uninstall during a delete.
     */
    private List<AppMetaViewData> selectedApks = new ArrayList<>();
    private int uninstallPosition = 0;
    private View viewTitleBg;
    /**
     * Total byte size of the items gathered by getTransList, which adds to it as a side effect.
     */
    private long selectFileSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_apk_activity);
        // initData must run first because the adapter built in initView needs appMetaViewDatas.
        // initView must precede loadData because clearViewData touches selectedCountTV and
        // apkAdapter.
        initData();
        initView();
        loadData();
    }

    private void initData() {
        presenter = new MediaPresenter<>(this);
        presenter.attachView(this);
        mContext = this;
        mediaModel = new CApkModel();
        appMetaViewDatas = new ArrayList<>();
    }

    /**
     * Empties the current rows, then asks the presenter for the whole list; the result arrives
     * asynchronously in list().
     */
    private void loadData() {
        super.showLoadingDialog();
        clearViewData();
        presenter.setModel(mediaModel);
        loading = true;
        presenter.list(null);
    }

    private void clearViewData() {
        selectedApks.clear();
        appMetaViewDatas.clear();
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        apkAdapter.notifyDataSetChanged();
    }

    /**
     * Treated as the return from an uninstall regardless of request code. For example, with
     * selection [A,B,C] at position 0: if A is gone, the list becomes [B,C] and B is uninstalled
     * next. If B is then kept, the position becomes 1 and C follows. If C is kept too, the
     * position is 2 of size 2 and the chain stops.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The package name written by deleteApk just before the uninstall was started.
        String packageNameTemp = SavePreference.getStr(ApkActivity.this, "packageNameTemp");
        if (!SystemUtils.isAppExist(ApkActivity.this, packageNameTemp)) {
            // After a removal the next selected item shifts into the same index, so
            // uninstallPosition stays valid without incrementing.
            for (int i = 0; i < selectedApks.size(); i++) {
                if (selectedApks.get(i).getPackageName().equals(packageNameTemp)) {
                    selectedApks.remove(selectedApks.get(i));
                    break;
                }
            }
            for (int i = 0; i < appMetaViewDatas.size(); i++) {
                if (appMetaViewDatas.get(i).getPackageName().equals(packageNameTemp)) {
                    apkAdapter.removeData(i);
                    break;
                }
            }
        } else {
            uninstallPosition++;
        }
        // Once every selected app has been handled away, the screen leaves selection mode.
        if (this.selectedApks != null) {
            if (this.selectedApks.size() == 0) {
                changeToNormal();
            }
        }
        if (selectedApks != null && selectedApks.size() > uninstallPosition) {
            deleteApk(selectedApks.get(uninstallPosition).getPackageName());
        }
    }

    public void onDestroy() {
        super.onDestroy();
        presenter.dettachView();
        presenter = null;
    }

    /**
     * Converts each AppMetaData into a view row appended to the shared list, empties the incoming
     * list, sorts, and refreshes the adapter.
     */
    @Override
    public void list(List<AppMetaData> appMetaDatas) {
        if (appMetaDatas != null) {
            for (AppMetaData appMetaData : appMetaDatas) {
                AppMetaViewData appMetaViewData = new AppMetaViewData();
                appMetaViewData.setName(appMetaData.getName());
                appMetaViewData.setPackageName(appMetaData.getPackageName());
                appMetaViewData.setUrl(appMetaData.getUrl());
                appMetaViewData.setVersionName(appMetaData.getVersionName());
                appMetaViewData.setSize(appMetaData.getSize());
                appMetaViewDatas.add(appMetaViewData);
            }
            appMetaDatas.clear();
            //按首字母排序
            Collections.sort(appMetaViewDatas, (a, b) -> StringUtils.getFirstSpell(a.getName()).compareTo(StringUtils.getFirstSpell(b.getName())));
            //将非ASCII字符开头的放到列表最后
            List<AppMetaViewData> tmpList = new ArrayList<>();
            // Moves rows whose name starts with a character code above 128 to the end, keeping
            // their sorted order. i is decremented because removal shifts the next row into index
            // i. For example, names starting a, é, b become a, b, é.
            for (int i = 0; i < appMetaViewDatas.size(); i++) {
                if (appMetaViewDatas.get(i).getName().toCharArray()[0] > 128) {
                    tmpList.add(appMetaViewDatas.get(i));
                    appMetaViewDatas.remove(i);
                    i--;
                }
            }
            appMetaViewDatas.addAll(tmpList);
            apkAdapter.notifyDataSetChanged();
        }
        // Runs even when the result is null, so the refresh spinner, loading flag and loading
        // dialog are always cleared.
        resetLoading(false);
        loading = false;
        showNoData();
        super.stopLoadingDialog();
    }

    public void initView() {
        swipeRefreshLayout = findViewById(R.id.refresh);
        apkRecyleView = findViewById(R.id.apk_list);
        tvNoApk = findViewById(R.id.tv_no_data);
        tvChangeToSelectState = findViewById(R.id.select);
        ibReturn = findViewById(R.id.back);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        selectedCountTV = findViewById(R.id.selected_count);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll = findViewById(R.id.select_all);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        gridView = findViewById(R.id.include_bottomgroup_selected);
        // Rename and move are disabled in the bottom menu for apps.
        gridView.setRenameEnable(false);
        gridView.setMoveFileEnable(false);
        checkConnectCode = new CheckConnectCode(this);
        title = findViewById(R.id.title);
        title.setText(getString(R.string.apk_apk));
        guide = findViewById(R.id.guide_top_group);
        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        viewTitleBg = findViewById(R.id.title_bg);
        setRecyleviewLayoutManager();
        setListener();
    }

    private void setRecyleviewLayoutManager() {
        // set apk views layout manager
        layoutManager = new GridLayoutManager(mContext, 1);
        apkRecyleView.setLayoutManager(layoutManager);
        // set apk views data adapter
        apkAdapter = new ApkAdapter(mContext, appMetaViewDatas, event -> {
            return nofityFromApkAdpter(event);
        });
        apkRecyleView.setAdapter(apkAdapter);
        //refresh view without blink
        ((SimpleItemAnimator) Objects.requireNonNull(apkRecyleView.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    //Switch to Selected Mode
    private Boolean nofityFromApkAdpter(SelectViewEvent event) {
        selectedPatternItemClick(event.position);
        changeToSelect();
        return true;
    }

    private void setListener() {
        gridView.setCallBack("App", new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                // The analytics event is sent before the empty check, so a zero count is also
                // recorded.
                FirebaseClient.send("local_delete_item", new String[]{"content_type", "amount"}, new String[]{"Apk", selectedApks.size() + ""});
                if (selectedApks.size() == 0) {
                    return;
                }
                // Starts the uninstall chain at index 0; onActivityResult continues it for the
                // remaining items.
                uninstallPosition = 0;
                deleteApk(selectedApks.get(0).getPackageName());
            }

            @Override
            public void send() {
                FirebaseClient.send("local_transfer_item", new String[]{"content_type", "amount"}, new String[]{"Apk", selectedApks.size() + ""});
                // Files are sent only after checkConnectCode reports back through this callback.
                checkConnectCode.setTransferClick(selectedApks.size(), confirmed -> {
                    sendFiles();
                });
            }

            @Override
            public void upload() {
                FirebaseClient.send("local_upload_item", new String[]{"content_type", "amount"}, new String[]{"Apk", selectedApks.size() + ""});
                // getTransList adds each item's size into selectFileSize, so it is zeroed before
                // the call to get an accurate total and again afterwards so later calls start
                // fresh.
                selectFileSize = 0;
                List<String> apkPathList = getTransList();
                uploadFiles(apkPathList, selectFileSize, "apkFile");
                selectFileSize = 0;
            }

            @Override
            public void share() {
                FirebaseClient.send("local_share_item", "content_type", "Apk");
                ArrayList<Uri> uriList = new ArrayList<>();
                for (int i = 0; i < selectedApks.size(); i++) {
                    AppMetaViewData model = selectedApks.get(i);
                    Uri uri = getPathUri(model.getUrl());
                    uriList.add(uri);
                }
                // Called for its side effects only: it clears every select flag and empties
                // selectedApks after the URIs above were built.
                getTransList();
                baseShare(uriList);
            }

            @Override
            public void cancel() {
                changeToNormal();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Refreshing is refused while a load is running or in selection mode, and the spinner
            // is stopped at once instead.
            if (!loading && ManagerViewPageState.Select != currentPageState) {
                resetLoading(true);
                loadData();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        apkRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, apkRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch was not on a row.
                if (position < 0) {
                    return;
                }
                // In normal mode a tap does nothing here; selection starts from the adapter
                // callback or the select button.
                if (currentPageState == ManagerViewPageState.Select) {
                    selectedPatternItemClick(position);
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        tvCancelSelectState.setOnClickListener(v -> changeToNormal());
        selectAll.setOnClickListener(v -> {
            // The tag holds whether everything is selected; it is null before the first tap, so it
            // is set to false before selectAll casts it.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll();
            selectAll.setText(((boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
            if ((boolean) selectAll.getTag()) {
                FirebaseClient.send("local_enter_action_mode", "content_type", "Apk");
            }
        });

        ibReturn.setOnClickListener(view -> {
            finish();
        });
        // The count label is refreshed before the layout switches to selection mode.
        tvChangeToSelectState.setOnClickListener(view -> {
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedApks == null ? 0 : selectedApks.size())));
            changeToSelect();
        });
        viewTitleBg.setOnClickListener(view -> {
            try {
                popSwitch = new PopSwitch(ApkActivity.this);
                popSwitch.showPop(guide, "apk", ivArrow);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
            }
        });
    }

    /**
     * The package name is persisted so that onActivityResult can tell which app this uninstall
     * targeted; nothing happens when the selection is empty.
     */
    private void deleteApk(String packageName) {
        if (selectedApks != null && selectedApks.size() > 0) {
            try {
                SavePreference.save(ApkActivity.this, "packageNameTemp", packageName);
                new ApkInstallOrUnInstall().uninstallCallback(ApkActivity.this, packageName);
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "uninstall app ex:" + e.getMessage());
            }
        }
    }

    /**
     * 取消选择/返回正常模式
     */
    private void changeToNormal() {
        currentPageState = ManagerViewPageState.Normal;
        setNoSelect();
        apkAdapter.changeToSelect(false);
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);
        // With no rows there is nothing to select, so the select button is hidden.
        if (appMetaViewDatas == null || appMetaViewDatas.size() == 0) {
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 取消所有选择
     */
    private void setNoSelect() {
        if (selectedApks != null) {
            selectedApks.clear();
        }
        // The tag is reset to false before it is read back, so the label always shows the
        // select-all text here.
        selectAll.setTag(false);
        selectAll.setText(((boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
        for (AppMetaViewData data : appMetaViewDatas) {
            data.setSelect(false);
        }
    }

    /**
     * 进入选择模式
     */
    private void changeToSelect() {
        // The bottom menu is not shown here; changeCount makes it visible once at least one item
        // is selected.
        currentPageState = ManagerViewPageState.Select;
        // 列表项显示选择按钮
        apkAdapter.changeToSelect(true);
        tvChangeToSelectState.setVisibility(View.INVISIBLE);
        noselectTopGroup.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * 重置正在加载的flag及下拉刷新的样式
     */
    private void resetLoading(boolean loading) {
        // Keeps the loading flag and the refresh spinner in agreement.
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Select All & Deselect
     */
    private void selectAll() {
        if (appMetaViewDatas == null) {
            return;
        }
        selectedApks.clear();
        // The toggle is the inverse of the current "all selected" tag. When deselecting,
        // selectedApks stays empty.
        boolean selected = !(boolean) selectAll.getTag();
        for (int i = 0; i < appMetaViewDatas.size(); i++) {
            AppMetaViewData model = appMetaViewDatas.get(i);
            model.setSelect(selected);
            if (selected) selectedApks.add(model);
        }
        apkAdapter.notifyItemRangeChanged(0, appMetaViewDatas.size());
        changeCount();
    }

    /**
     * Shows the bottom menu only when something is selected; if the last row is visible at that
     * moment, the list is scrolled to it.
     */
    private void changeCount() {
        if (selectedApks.size() == 0 || appMetaViewDatas.size() <= 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedApks.size())));
        // The tag becomes true only when every row is selected and there is at least one. For
        // example, 3 of 3 gives true, and 0 of 0 gives false.
        if ((appMetaViewDatas.size() == selectedApks.size()) && (selectedApks.size() != 0)) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText(((boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);

    }

    /**
     * 列表项选择回调
     */
    private void selectedPatternItemClick(int currentPosition) {

        AppMetaViewData model = appMetaViewDatas.get(currentPosition);
        boolean isSelected = model.isSelect();
        if (isSelected) {
            for (int i = 0; i < selectedApks.size(); i++) {
                if (selectedApks.get(i).getPackageName().equals(model.getPackageName())) {
                    selectedApks.remove(i);
                    break;
                }
            }
        } else {
            if (selectedApks != null) selectedApks.add(model);
        }
        model.setSelect(!isSelected);
        apkAdapter.notifyItemChanged(currentPosition);
        changeCount();
    }

    /**
     * On an empty list, shows the no-data label and forces normal mode so selection cannot be
     * entered.
     */
    private void showNoData() {
        if (appMetaViewDatas == null || appMetaViewDatas.size() == 0) {
            tvNoApk.setVisibility(View.VISIBLE);
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
            changeToNormal();
        } else {
            tvNoApk.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Detect Click Return Button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode the back key only leaves selection mode instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentPageState == ManagerViewPageState.Select) {
            changeToNormal();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void albumList(String s) {

    }

    @Override
    public void delete() {

    }

    @Override
    public void transfer() {

    }

    protected void sendFiles() {
        List<String> apkPathList = getTransList();
        // getTransList returns null when nothing is selected, so nothing is sent.
        if (apkPathList == null) return;
        super.send(apkPathList, "apk");
    }

    /**
     * Builds one JSON string per selected item from an ApkTransEntity of the name plus ".apk" and
     * its URL, adding sizes into selectFileSize. It then clears every select flag and
     * selectedApks, so callers must read the selection before calling it.
     */
    private List<String> getTransList() {
        if (selectedApks == null || selectedApks.size() == 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        Gson gson = new Gson();
        for (AppMetaViewData model : selectedApks) {
            list.add(gson.toJson(new ApkTransEntity(model.getName() + ".apk", model.getUrl())));
            selectFileSize += model.getSize();
        }
        for (int i = 0; i < appMetaViewDatas.size(); i++) {
            appMetaViewDatas.get(i).setSelect(false);
        }
        apkAdapter.notifyItemRangeChanged(0, appMetaViewDatas.size());
        selectedApks.clear();
        changeCount();
        return list;
    }
}
