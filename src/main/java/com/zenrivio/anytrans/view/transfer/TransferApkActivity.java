/*
 * Lists installed app packages, lets the user tick rows, and passes the picked ones as JSON
 * strings to the base transfer activity's send. onCreate builds the presenter and a CApkModel,
 * then the views, then starts a load through presenter.list(null). The presenter answers by
 * calling list(), which fills, sorts and shows the rows. The row list and the selection map are
 * shared by the click, select-all, count and send paths. selectedItems maps a row position to that
 * row's url, so it only holds true for the current order of appMetaViewDatas. The page opens in
 * the Select state, where taps toggle rows and pull-to-refresh is refused.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferApkAdapter;
import com.zenrivio.anytrans.cmodel.apk.ApkTransEntity;
import com.zenrivio.anytrans.cmodel.apk.CApkModel;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.explore.PhotoAlbumActivity;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.viewmodel.manager.AppMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.protocol.AppMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferApkActivity extends TransferBaseActivity implements IMediaView<String, List<AppMetaData>> {
    private ICMediaModel mediaModel;
    protected MediaPresenter presenter;
    /**
     * True from the start of a pulled refresh until list() runs; pull-to-refresh is ignored while
     * it is set.
     */
    private boolean loading;
    private static final String TAG = PhotoAlbumActivity.class.getName();
    /**
     * Starts in Select, and onCreate sets Select again through changeToSelect. Only the cancel
     * button moves it to Normal, the one state where row taps are ignored and pull-to-refresh
     * reloads.
     */
    private ManagerViewPageState currentPageState = ManagerViewPageState.Select;
    private List<AppMetaViewData> appMetaViewDatas;
    private GridLayoutManager layoutManager;
    private TransferApkAdapter apkAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView apkRecyleView;
    private Context mContext;
    private TextView selectAll;
    private TextView tvCancelSelectState;
    private TextView selectedCountTV;
    private Group selectTopGroup;
    private ImageButton ibReturn;
    private TextView tvNoApk;
    private TextView tvTransfer;

    /**
     * Selected rows, keyed by position in appMetaViewDatas, with the row's url as the value. Its
     * size() is the count shown in the title and on the transfer button. The keys stop matching if
     * the list is reordered or refilled, which is why every load clears the map first.
     */
    private Map<Integer, String> selectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_explore_apk_activity);
        // Order matters. initView must run after initData because it builds the adapter over
        // appMetaViewDatas. loadData must run after initView because clearViewData updates the
        // count labels and notifies apkAdapter.
        initData();
        initView();
        loadData();
        changeToSelect();
    }

    private void initData() {
        presenter = new MediaPresenter(this);
        presenter.attachView(this);
        mContext = this;
        mediaModel = new CApkModel();
        selectedItems = new HashMap<>();
        appMetaViewDatas = new ArrayList<>();
    }

    /**
     * Rows and selection are cleared before the request so the result from list() does not append
     * to old rows. presenter.list(null) passes no argument, and the loading flag stays true until
     * list() resets it.
     */
    private void loadData() {
        super.showLoadingDialog();
        clearViewData();
        presenter.setModel(mediaModel);
        loading = true;
        presenter.list(null);
    }

    /**
     * Empties rows and selection, then redraws the counters and the whole list; this relies on
     * initView having created the labels and the adapter.
     */
    private void clearViewData() {
        appMetaViewDatas.clear();
        selectedItems.clear();
        changeCount();
        apkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is nulled after detaching, so nothing may use it after onDestroy.
        presenter.dettachView();
        presenter = null;
    }

    public void initView() {
        swipeRefreshLayout = findViewById(R.id.refresh);
        apkRecyleView = findViewById(R.id.apk_list);
        tvNoApk = findViewById(R.id.tv_no_data);

        selectedCountTV = findViewById(R.id.title_transfer);
        // Both counters start at 0 here, and changeCount rewrites them on every selection change.
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll = findViewById(R.id.select_all_transfer);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        tvTransfer = findViewById(R.id.transfer);
        // The button text is the operation description from SelectFilesManager followed by the
        // count in parentheses; with 2 rows picked it ends in "(2)".
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes()+ "(%1$s)", "0"));
        ibReturn = findViewById(R.id.back_transfer);
        setRecyleviewLayoutManager();
        setListener();
    }

    /**
     * A one-span GridLayoutManager lays the rows out as a single column. Change animations are
     * switched off so that notifyItemChanged after a tap redraws the row in place rather than
     * cross-fading it. The cast expects the RecyclerView's item animator to be a
     * SimpleItemAnimator.
     */
    private void setRecyleviewLayoutManager() {
        layoutManager = new GridLayoutManager(mContext, 1);
        apkRecyleView.setLayoutManager(layoutManager);
        apkAdapter = new TransferApkAdapter(mContext, appMetaViewDatas);
        apkRecyleView.setAdapter(apkAdapter);
        ((SimpleItemAnimator) apkRecyleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a load runs or while the page is in Select, and the
                // spinner stops at once. Because the page starts in Select, a pull only reloads
                // after the user cancels selection.
                if (loading || currentPageState == ManagerViewPageState.Select) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                resetLoading(true);
                loadData();
            }
        });
        apkRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, apkRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch did not land on a row.
                if (position < 0) return;
                if(currentPageState==ManagerViewPageState.Select) {
                    selectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        tvCancelSelectState.setOnClickListener(view -> {
            changeToNormal();
        });
        selectAll.setOnClickListener(view -> {
            // The tag is a Boolean meaning every row is selected. It stays null until changeCount
            // first sets it, so it is defaulted to false before selectAll() reads it.
            if (selectAll.getTag() == null) selectAll.setTag(false);
            selectAll();
            // By this point changeCount has recomputed the tag, so the label follows the real
            // state. With 3 rows and none picked, the tag goes from false to true and the text
            // becomes deselect all. On an empty list nothing gets selected, so the tag stays false
            // and the text stays select all.
            selectAll.setText(((boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
        });
        ibReturn.setOnClickListener(view -> {
            finish();
        });
        tvTransfer.setOnClickListener(view -> {
            send();
        });

    }


    private void changeToNormal() {
        currentPageState = ManagerViewPageState.Normal;
        apkAdapter.changeToSelect(false);
        selectTopGroup.setVisibility(View.GONE);
    }

    private void changeToSelect() {
        currentPageState = ManagerViewPageState.Select;
        apkAdapter.changeToSelect(true);
        selectTopGroup.setVisibility(View.VISIBLE);
    }

    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Applies the inverse of the tag to every row. When selecting, each index goes into
     * selectedItems with its url; when deselecting, the map simply stays empty after the clear.
     * One range notify then redraws all rows.
     */
    private void selectAll() {
        if (appMetaViewDatas == null) return;
        selectedItems.clear();
        boolean selectState = !(boolean) selectAll.getTag();
        for (int i = 0; i < appMetaViewDatas.size(); i++) {
            AppMetaViewData viewData = appMetaViewDatas.get(i);
            viewData.setSelect(selectState);
            if (selectState) {
                selectedItems.put(i, viewData.getUrl());
            }
        }
        apkAdapter.notifyItemRangeChanged(0, appMetaViewDatas.size());
        changeCount();
    }

    /**
     * The tag becomes true only when every row is selected and at least one row exists. For
     * example, 4 rows with 4 picked gives true, while 0 rows with 0 picked gives false, so
     * select-all on an empty list never flips to deselect.
     */
    private void changeCount() {
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes()+ "(%1$s)", String.valueOf(selectedItems.size())));
        if (appMetaViewDatas.size() == selectedItems.size() && selectedItems.size() != 0) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
    }

    /**
     * Toggles one row. A selected row is removed from the map by its position and an unselected
     * one is added with its url. The row's flag is then flipped and only that row is redrawn.
     */
    private void selectedPatternItemClick(int position) {
        AppMetaViewData data = appMetaViewDatas.get(position);
        boolean select = data.isSelect();
        if (select) selectedItems.remove(position);
        else selectedItems.put(position, data.getUrl());
        data.setSelect(!select);
        apkAdapter.notifyItemChanged(position);
        changeCount();
    }

    /**
     * Shows the empty-state text and hides select-all when there are no rows; INVISIBLE keeps
     * their space in the layout.
     */
    private void showNoData() {
        if (appMetaViewDatas==null||appMetaViewDatas.size()==0){
            tvNoApk.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.INVISIBLE);
        }else {
            tvNoApk.setVisibility(View.INVISIBLE);
            selectAll.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void list(List<AppMetaData> appMetaData) {
        // Each AppMetaData becomes an AppMetaViewData carrying its name, package name, url,
        // version name and size. The incoming list is then cleared, so the caller's list is empty
        // afterwards. Sorting by name happens before any row can be picked, which keeps the
        // position keys valid. A null argument skips all this but still ends loading, updates the
        // empty state and closes the dialog.
        if (appMetaData != null) {
            AppMetaViewData appMetaViewData;
            for (AppMetaData data : appMetaData) {
                appMetaViewData = new AppMetaViewData();
                appMetaViewData.setName(data.getName());
                appMetaViewData.setPackageName(data.getPackageName());
                appMetaViewData.setUrl(data.getUrl());
                appMetaViewData.setVersionName(data.getVersionName());
                appMetaViewData.setSize(data.getSize());
                appMetaViewDatas.add(appMetaViewData);
            }
            appMetaData.clear();
            FileSortUtil<AppMetaViewData> sortUtil = new FileSortUtil<>();
            sortUtil.sort(SortKind.name, appMetaViewDatas, true);
            apkAdapter.notifyDataSetChanged();
        }
        resetLoading(false);
        loading = false;
        showNoData();
        super.stopLoadingDialog();
    }



    @Override
    public void albumList(String infos) {

    }

    @Override
    public void delete() {

    }

    @Override
    public void transfer() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing when nothing is selected. For each selected position it looks up the row and
     * adds the Gson JSON of an ApkTransEntity built from the row name plus ".apk" and its url,
     * then sends the strings tagged "apk". The strings follow HashMap key order, which need not
     * match list order.
     */
    private void send() {
        if(selectedItems==null||selectedItems.size()==0)return;
        List<String> strings = new ArrayList<>();
        Gson gson = new Gson();
        for (Integer pos:selectedItems.keySet()) {
            AppMetaViewData data = appMetaViewDatas.get(pos);
            ApkTransEntity entity = new ApkTransEntity(data.getName()+".apk",data.getUrl());
            strings.add(gson.toJson(entity));
        }
        super.send(strings,"apk");
    }

}
