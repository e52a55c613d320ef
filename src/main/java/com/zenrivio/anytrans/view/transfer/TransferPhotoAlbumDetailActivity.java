/*
 * Shows the photos of one album, or of every photo when the launching intent's albumId is
 * "all_photos", in a four-column grid where each new shooting day starts with a date header item.
 * The user picks photos and sends them. onCreate builds state, then views, then asks
 * MediaPresenter for the first page. The presenter answers through list(), which turns PhotoData
 * into header and photo items. The adapter fills the shared selectedItems map and reports count
 * changes back through nofityFromPhotoTimeLineAdpter; the loading, startDay and timeItemsCount
 * fields tie paging, refreshing and select-all together.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferAlbumPhotoTimelineRecyclerviewAdapter;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.photo.CPhotoModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ResponseListData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册详情页
 * <p>
 */
public class TransferPhotoAlbumDetailActivity extends TransferBaseActivity implements IMediaView<Collection<BucketResponseData>, ResponseListData> {

    private final static String TAG = TransferPhotoAlbumDetailActivity.class.getName();
    /**
     * 该页面的上下文
     */
    private Context mContext;
    /**
     * 该页主要展示照片列表
     */
    private RecyclerView photoTimelineListView;
    /**
     * 相册详情主要列表适配器
     */
    private TransferAlbumPhotoTimelineRecyclerviewAdapter managerPhotoTimelineRecyclerviewAdapter;
    /**
     * 相册详情主要列表数据源
     */
    private List<PhotoViewData> photoListViewData;
    /**
     * 返回按钮
     */
    private ImageButton ibReturn;
    private TextView tvNoPhoto;
    /**
     * 传输按钮
     */
    private TextView tvTransfer;
    /**
     * 全选按钮
     */
    private TextView selectAll;
    /**
     * Only ever set to Select in this class, and onRefresh checks it, so the pull-to-refresh
     * gesture is cancelled while it holds Select.
     */
    private ManagerViewPageState currentPageState;
    /**
     * 该页中所选的照片
     */
    private Map<Integer, String> selectedItems;
    /**
     * 该页中选择照片数量的textview
     */
    private TextView selectedCountTV;
    private SwipeRefreshLayout swipeRefreshLayout;

    private GridLayoutManager layoutManager;

    protected MediaPresenter presenter;
    private ICMediaModel mediaModel;
    /**
     * True while a presenter.list request is outstanding, so the scroll listener does not fire a
     * second page request and refresh is ignored; list() clears it in its finally block.
     */
    private boolean loading;
    /**
     * Number of date header items in photoListViewData, needed because headers are mixed into the
     * same list as photos when computing paging offsets and the select-all state.
     */
    private long timeItemsCount = 0;
    /**
     * Day string of the most recent header; null means the next result is a fresh first page, so
     * handleListResult wipes the list before adding to it.
     */
    private String startDay = null;

    /**
     * Null after initData when all photos are requested, and passed as-is into every page request.
     */
    private String currentAlbumId;

    public TransferPhotoAlbumDetailActivity() {
        this.currentPageState = ManagerViewPageState.Select;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_explore_album_detail_activity);

        // Order matters: initView hands photoListViewData and selectedItems to the adapter, so
        // initData must create them first, and loadData uses the presenter built in initData.
        initData();
        initView();
        loadData();
    }

    private void initData() {
        presenter = new MediaPresenter(this);
        presenter.attachView(this);

        mContext = this;
        mediaModel = new CPhotoModel();
        selectedItems = new HashMap<>();
        photoListViewData = new ArrayList<>();

        Intent intent = getIntent();
        currentAlbumId = intent.getStringExtra("albumId");

        if ("all_photos".equals(currentAlbumId))
            currentAlbumId = null;
    }

    public void initView() {

        swipeRefreshLayout = findViewById(R.id.refresh);
        photoTimelineListView = findViewById(R.id.photo_list_id);
        ibReturn = findViewById(R.id.back_transfer);
        selectedCountTV = findViewById(R.id.title_transfer);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll = findViewById(R.id.select_all_transfer);
        selectAll.setVisibility(View.GONE);
        tvTransfer = findViewById(R.id.transfer);
        // The label is the current operation's description followed by the selected count in
        // parentheses, starting at 0.
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", "0"));
        tvNoPhoto = findViewById(R.id.tv_no_photo);
        setRecyclerViewAdapter();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching before dropping the reference, after which the presenter field is null for the
        // rest of the activity's life.
        presenter.dettachView();
        presenter = null;
    }

    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(mContext, 4);
        photoTimelineListView.setLayoutManager(layoutManager);
        // The adapter shares this activity's list and selection map, so changes it makes to
        // selectedItems are read here directly in send() and the count callback.
        managerPhotoTimelineRecyclerviewAdapter = new TransferAlbumPhotoTimelineRecyclerviewAdapter(mContext, photoListViewData, selectedItems, target -> nofityFromPhotoTimeLineAdpter(target));
        photoTimelineListView.setAdapter(managerPhotoTimelineRecyclerviewAdapter);
        // 列表刷新时避免闪烁
        ((SimpleItemAnimator) photoTimelineListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loading || currentPageState == ManagerViewPageState.Select) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                resetLoading(true);
                loadData();
            }
        });

        photoTimelineListView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                    }

                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Only downward scrolls can trigger the next page.
                        if (dy > 0) {
                            if (layoutManager != null) {
                                if (loading == false) {
                                    int visibleItemCount = layoutManager.getChildCount();
                                    int totalItemCount = layoutManager.getItemCount();
                                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                                    // True once the last laid-out item is visible, for example 12
                                    // children from first position 40 in a list of 52 items.
                                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                        PageQueryRequestModel requestModel = new PageQueryRequestModel();
                                        requestModel.setAlbumId(currentAlbumId);
                                        // Photo offset excludes headers: with 52 items of which 3
                                        // are date headers, the next page starts at photo 49.
                                        requestModel.setStart(String.valueOf(totalItemCount - timeItemsCount));
                                        requestModel.setCount("10000");
                                        // Set before the call so further scroll events are ignored
                                        // until list() resets it.
                                        loading = true;
                                        presenter.list(requestModel);
                                    }
                                }
                            }
                        }
                    }
                }
        );
        selectAll.setOnClickListener(clickEvent -> {
            // The tag holds the current select-all state and is null until first used, so it
            // starts as not selected.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            Boolean selectedAll = (Boolean) selectAll.getTag();
            selectedAll = !selectedAll;
            selectAll.setTag(selectedAll);
            // The toggled tag drives the adapter, which then updates selectedItems and reports the
            // new count back through the callback.
            managerPhotoTimelineRecyclerviewAdapter.selectAll((Boolean) selectAll.getTag());
            selectAll.setText(selectedAll ? R.string.deselect_all : R.string.select_all);
        });
        ibReturn.setOnClickListener(view -> finish());
        tvTransfer.setOnClickListener(view -> send());
    }

    private void clearAllViewData() {
        photoListViewData.clear();
        timeItemsCount = 0;
        managerPhotoTimelineRecyclerviewAdapter.notifyDataSetChanged();
    }

    private void loadData() {
        showLoadingDialog();
        // Resetting startDay marks the coming result as a fresh first page, so handleListResult
        // clears the old items.
        startDay = null;
        // The photo model is set on the presenter before every full load.
        presenter.setModel(mediaModel);
        PageQueryRequestModel requestModel = new PageQueryRequestModel();
        requestModel.setStart("0");
        requestModel.setCount("10000");
        requestModel.setAlbumId(currentAlbumId);
        loading = true;
        presenter.list(requestModel);
    }

    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 初始化操作装配完毕后显示数据集合
     *
     * @param responseListData
     */
    @Override
    public void list(ResponseListData responseListData) {
        // Any exception while building items is only logged; the finally block still clears
        // loading so later scrolls can request again, and the dialog is always stopped.
        try {
            handleListResult(responseListData);
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "handle photo list result ex:" + ex.getMessage());
        } finally {
            loading = false;
        }
        stopLoadingDialog();
    }

    private boolean handleListResult(ResponseListData responseListData) {
        if (startDay == null) {
            clearAllViewData();
        }

        // A null result or null data list adds nothing but still stops the refresh spinner, then
        // the empty-state text is evaluated.
        if (responseListData == null || responseListData.getDataList() == null) {
            swipeRefreshLayout.setRefreshing(false);
            loading = false;
        } else {
            dayFormat.set2DigitYearStart(new Date(1970, 01, 01));
            List<PhotoData> photoDataList = (List<PhotoData>) responseListData.getDataList();
            for (PhotoData photoData : photoDataList) {
                // createTime is in seconds and SimpleDateFormat needs milliseconds, so 1700000000
                // becomes 1700000000000.
                long currentShootingDateTimeStamp = photoData.getCreateTime() * (long) 1000;

                // The first photo of a fresh load always gets a header, added straight to the
                // list, and the header count restarts at 1.
                if (startDay == null) {
                    PhotoViewData timeItem = new PhotoViewData();
                    timeItem.setImage(false);
                    startDay = dayFormat.format(currentShootingDateTimeStamp);
                    timeItem.setTime(startDay);
                    timeItem.setId(startDay);
                    timeItem.setDateAdded(photoData.getCreateTime());
                    photoListViewData.add(timeItem);
                    timeItemsCount = 1;
                } else {
                    String day = dayFormat.format(currentShootingDateTimeStamp);
                    // A header is inserted only when the day changes; photos are assumed to arrive
                    // grouped by day, and a later page continuing the same day adds no new header
                    // because startDay is kept between pages.
                    if (!day.equals(startDay)) {
                        PhotoViewData timeItem = new PhotoViewData();
                        timeItem.setImage(false);
                        startDay = day;
                        timeItem.setTime(day);
                        timeItem.setId(startDay);
                        timeItem.setDateAdded(photoData.getCreateTime());
                        // Later headers, like the photos below, go through the adapter's update
                        // rather than being added to the list here.
                        managerPhotoTimelineRecyclerviewAdapter.update(timeItem);
                        timeItemsCount++;
                    }
                }
                PhotoViewData photoViewData = new PhotoViewData();
                photoViewData.setId(photoData.getId() + "");
                photoViewData.setSize(photoData.getSize());
                photoViewData.setUrl(photoData.getUrl());
                photoViewData.setThumbnail_id(photoData.getThumbnailId());
                photoViewData.setThumbnail_url(photoData.getThumbnailUrl());
                photoViewData.setDateAdded(photoData.getCreateTime());
                managerPhotoTimelineRecyclerviewAdapter.update(photoViewData);
            }
            // The response's list is emptied after all of it has been turned into view items.
            photoDataList.clear();

            // Clears loading and stops the refresh spinner after a successful page.
            resetLoading(false);
        }

        // The empty-state text is shown only when the list holds no items at all, headers
        // included.
        if (photoListViewData.size() == 0) {
            tvNoPhoto.setVisibility(View.VISIBLE);
        } else {
            tvNoPhoto.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Keeps the loading flag and the refresh spinner in step, used to start a refresh and to end
     * it after a page.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * 照片时间线recyclerview适配器事件反馈
     *
     * @param target 事件参数对象
     * @return 事件处理结果
     */
    private boolean nofityFromPhotoTimeLineAdpter(SelectViewEvent target) {
        switch (target.type) {
            case changeSelectedCount:
                if (selectedItems.size() != 0 && photoListViewData.size() != 0) {

                }
                selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
                tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", String.valueOf(selectedItems.size())));
                // Select-all counts as on when every photo is selected: with 2 headers and 5
                // photos in a list of 7, selecting all 5 gives 5 + 2 = 7.
                if (photoListViewData != null && selectedItems.size() + timeItemsCount == photoListViewData.size()) {
                    selectAll.setTag(true);
                } else {
                    selectAll.setTag(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void albumList(Collection<BucketResponseData> responseData) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void delete() {

    }

    @Override
    public void transfer() {
    }

    private void send() {
        // Nothing is sent when no photo is selected.
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        List<String> paths = new ArrayList<>();
        // The map's values are what gets sent, under the "image" type; map order follows HashMap,
        // not the grid.
        paths.addAll(selectedItems.values());
        super.send(paths, "image");
    }
}
