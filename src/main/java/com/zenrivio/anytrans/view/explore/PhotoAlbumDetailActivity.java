/*
 * Shows the photos of one album, or of every album when the caller passes "all_photos", as a
 * four-column grid where date header rows separate photos taken on different days. Loading runs
 * through MediaPresenter: loadData or the scroll listener calls presenter.list, and the presenter
 * calls back into list, which rebuilds or extends photoListViewData, a list shared with the grid
 * adapter. Taps in the adapter come back through nofityFromPhotoTimeLineAdpter to switch into
 * select mode, update the selection count or open the full-screen viewer. Selected items are held
 * in selectedItems, keyed by grid position, and the bottom menu's actions read it for delete,
 * send, upload, share and fly share. When the screen closes, it reports to its caller whether
 * anything was deleted.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.ManagerAlbumPhotoTimelineRecyclerviewAdapter;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.photo.CPhotoModel;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.model.flyshare.FlyShareModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anytrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ResponseListData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

/**
 * Implements IMediaView so the presenter can deliver list results and delete callbacks here, and
 * extends ExploreBaseActivity for the loading dialog, sharing, sending and uploading helpers.
 */
public class PhotoAlbumDetailActivity extends ExploreBaseActivity implements IMediaView<Collection<BucketResponseData>, ResponseListData> {
    /**
     * Passed as the result code, not the request code, to setResult in setDetailPhotoReuslt.
     */
    public static final int detailPhotoRequestCode = 102;
    private final static String TAG = PhotoAlbumDetailActivity.class.getName();
    protected MediaPresenter presenter;
    private ICMediaModel mediaModel;
    private ManagerAlbumPhotoTimelineRecyclerviewAdapter managerPhotoTimelineRecyclerviewAdapter;
    /**
     * Rows of the grid, mixing date headers (isImage false, id set to the date string) with photo
     * rows; the same list instance is given to the adapter, so both read and change it.
     */
    private List<PhotoViewData> photoListViewData;
    /**
     * Image URLs in viewer order, rebuilt on each preview.
     */
    private List<String> photoList;
    private RecyclerView photoTimelineListView;
    /**
     * Set before each presenter.list call and cleared when its result arrives, so refresh and
     * scroll paging do not start a second request while one is running.
     */
    private boolean loading;

    /**
     * Keys are positions in photoListViewData and values are item ids; the adapter and DeleteAsync
     * get this same map.
     */
    private Map<Integer, String> selectedItems; //用于删除发送使用
    private BottomSelectedMenuGridView gridView;
    private ImageButton tvChangeToSelectState;

    private ManagerViewPageState currentPageState = ManagerViewPageState.Normal;
    private Group noselectTopGroup;

    private CheckConnectCode checkConnectCode;
    private TextView tvNoPhoto;
    private TextView selectAll;
    private GridLayoutManager layoutManager;
    private TextView tvCancelSelectState;
    private Group selectTopGroup;
    private TextView selectedCountTV;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Number of date header rows in photoListViewData; subtracted from the row count to get the
     * number of photos for paging and for the select-all check.
     */
    private long timeItemsCount = 0;
    /**
     * Date of the last header added, as yyyy-MM-dd; null means the next list result starts a fresh
     * list instead of appending.
     */
    private String startDay = null;
    /**
     * Null means photos from all albums are queried.
     */
    private String currentAlbumId;
    private String albumName;
    private ImageButton ibReturn;
    /**
     * Reported back to the caller as the "delete" extra.
     */
    private boolean deleted;
    private Context mContext;
    /**
     * Photo id to photo URL, filled as results arrive; getTransList turns selected ids into URLs
     * through it.
     */
    private Map<String, String> idtoUlrMap;
    private TextView tvTitle;
    /**
     * Running total of the sizes of selected images, added to by getTransList.
     */
    private long selectFileSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_detail_activity);
        // initData must run first: initView reads albumName and gives the adapter the selection
        // map and row list, and loadData needs the presenter.
        initData();
        initView();
        loadData();
    }

    private void initData() {
        // The presenter keeps this view so its list results come back through list().
        presenter = new MediaPresenter(this);
        presenter.attachView(this);
        mContext = this;
        mediaModel = new CPhotoModel();
        selectedItems = new HashMap<>();
        idtoUlrMap = new HashMap<>();
        photoListViewData = new ArrayList<>();


        Intent intent = getIntent();
        currentAlbumId = intent.getStringExtra("albumId");
        //代表当前显示所有相册照片
        if ("all_photos".equals(currentAlbumId)) {
            currentAlbumId = null;
        }
        albumName = intent.getStringExtra("albumName");
    }

    public void initView() {
        swipeRefreshLayout = findViewById(R.id.refresh);
        photoTimelineListView = findViewById(R.id.photo_list_id);
        tvChangeToSelectState = findViewById(R.id.select);

        ibReturn = findViewById(R.id.back);
        tvTitle = findViewById(R.id.title);
        tvTitle.setText(albumName);

        noselectTopGroup = findViewById(R.id.group_top_noselect);
        selectedCountTV = findViewById(R.id.selected_count);
        // The selection counter starts at zero.
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));

        selectAll = findViewById(R.id.select_all);
        selectAll.setVisibility(View.GONE);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        gridView = findViewById(R.id.include_bottomgroup_selected);
        // The bottom menu here offers no rename or move.
        gridView.setRenameEnable(false);
        gridView.setMoveFileEnable(false);
        checkConnectCode = new CheckConnectCode(this);
        tvNoPhoto = findViewById(R.id.tv_no_photo);

        setRecyclerViewAdapter();
        setListener();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dettachView();
        presenter = null;
    }

    private void setRecyclerViewAdapter() {
        // Four columns per row.
        layoutManager = new GridLayoutManager(mContext, 4);
        photoTimelineListView.setLayoutManager(layoutManager);
        // The adapter shares the row list and selection map and reports checkbox and click events
        // back through nofityFromPhotoTimeLineAdpter.
        managerPhotoTimelineRecyclerviewAdapter = new ManagerAlbumPhotoTimelineRecyclerviewAdapter(mContext, photoListViewData
                , selectedItems, (event) -> nofityFromPhotoTimeLineAdpter(event)
        );

        photoTimelineListView.setAdapter(managerPhotoTimelineRecyclerviewAdapter);
        ((SimpleItemAnimator) photoTimelineListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        // Each menu action logs an analytics event with the current selection count before it
        // acts.
        gridView.setCallBack("Photo", new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                FirebaseClient.send("local_delete_item",
                        new String[]{"content_type", "amount"},
                        new String[]{"Photo",selectedItems.size()+""});
                deletePhoto();

            }

            @Override
            public void send() {
                FirebaseClient.send("local_transfer_item",
                        new String[]{"content_type", "amount"},
                        new String[]{"Photo",selectedItems.size()+""});
                // The actual send runs in the callback, once CheckConnectCode has handled the
                // transfer click for this many items.
                checkConnectCode.setTransferClick(selectedItems.size(), (status) -> sendFiles());
            }

            @Override
            public void upload() {
                FirebaseClient.send("local_upload_item",
                        new String[]{"content_type", "amount"},
                        new String[]{"Photo",selectedItems.size()+""});
                // selectFileSize accumulates in getTransList (also on send and share), so it is
                // reset before and after each upload to count only the files uploaded.
                selectFileSize = 0;
                List<String> fileList = getTransList();
                // getTransList returns null when nothing is selected; otherwise it has filled
                // selectFileSize with the total size of the selected images.
                uploadFiles(fileList,selectFileSize,null);
                selectFileSize = 0;

            }

            @Override
            public void cancel() {
                changeToNormal();
            }

            @Override
            public void playTV() {
                // Only the first key the HashMap iterates over is handled; the loop breaks after
                // deselecting that row and refreshing its checkbox and mask.
                Integer index = -1;
                PhotoViewData data = null;
                for (Integer integer : selectedItems.keySet()) {
                    index = integer;
                    data = photoListViewData.get(index);
                    data.setSelected(false);
                    managerPhotoTimelineRecyclerviewAdapter.notifyItemChanged(index, "updateCheckBox");
                    managerPhotoTimelineRecyclerviewAdapter.notifyItemChanged(index, "updateMask");
                    break;
                }
                // With an empty selection index stays -1, removing nothing, and data stays null so
                // the method returns.
                selectedItems.remove(index);
                if (data == null) return;
                FileMetaData fileMetaData = new FileMetaData();
                fileMetaData.setFileName(data.getName());
                fileMetaData.setFileId(data.getId());
                fileMetaData.setUrl(data.getUrl());
            }

            @Override
            public void createFlyShare() {
                flyShare();
            }

            @Override
            public void share() {
                FirebaseClient.send("local_share_item","content_type","Photo");
                // URIs are collected before getTransList runs, because getTransList clears
                // selectedItems; its return value is dropped, and it is called only to reset the
                // selection UI.
                ArrayList uris = new ArrayList<>();
                for (Integer integer : PhotoAlbumDetailActivity.this.selectedItems.keySet()) {
                    PhotoViewData photoViewData = photoListViewData.get(integer);
                    uris.add(getPathUri(photoViewData.getUrl()));
                }
                getTransList();
                PhotoAlbumDetailActivity.super.baseShare(uris);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh is refused while a load is running or while selecting, because a reload
            // would change the positions that selectedItems refers to.
            if (loading == true || currentPageState == ManagerViewPageState.Select) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // Sets loading and shows the spinner before loadData restarts from the first photo.
            resetLoading(true);

            loadData();
        });

        photoTimelineListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    if (layoutManager == null) return;
                    if (loading) return;

                    //判断是否到达列表最底部
                    int childCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    // True once the last laid-out child reaches the final adapter position, i.e.
                    // the grid end is visible.
                    boolean nexPage = (childCount + firstVisible) >= totalItemCount;
                    if (nexPage) {
                        PageQueryRequestModel model = new PageQueryRequestModel();
                        model.setAlbumId(currentAlbumId);
                        // The offset counts photos only: with 40 rows of which 3 are date headers,
                        // the next page starts at 37. startDay is kept, so the result is appended
                        // under the existing headers.
                        model.setStart(String.valueOf(totalItemCount - timeItemsCount));
                        model.setCount("10000");
                        // Blocks further page requests until list() clears it.
                        loading = true;
                        presenter.list(model);

                    }

                }
            }
        });
        tvCancelSelectState.setOnClickListener(view -> {
            changeToNormal();
        });
        selectAll.setOnClickListener(view -> {
            // The tag holds the select-all state as a Boolean; a missing tag counts as false, so
            // the first click selects all.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll.setTag(!(Boolean) selectAll.getTag());
            managerPhotoTimelineRecyclerviewAdapter.selectAll((Boolean) selectAll.getTag());
            selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
            if((Boolean) selectAll.getTag()){
                FirebaseClient.send("local_enter_action_mode","content_type","Photo");
            }
        });

        ibReturn.setOnClickListener(v -> {
            // The result must be set before finish so the caller receives the deletion flag.
            setDetailPhotoReuslt();
            finish();
        });

        tvChangeToSelectState.setOnClickListener(v -> {
            // The counter is refreshed before toggling so it shows the current selection when
            // select mode opens.
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
            changePageState();
        });

        tvTitle.setCompoundDrawables(null, null, null, null);

    }

    private void deletePhoto() {
        // DeleteAsync works over selectedItems, calling delete for each selected key and complete
        // at the end; ensureDelete starts it.
        new DeleteAsync(PhotoAlbumDetailActivity.this, selectedItems) {
            @Override
            public void delete(int index) {

                // The row is found by the stored id rather than by the key position, because
                // earlier removals in the same pass shift positions.
                String filed = selectedItems.get(index);
                PhotoViewData deleteData = removeViewData(filed);
                // Nothing is sent to the presenter when the id is no longer in the list.
                if (deleteData == null) return;
                DeleteRequestModel requestModel = new DeleteRequestModel();
                requestModel.setId(deleteData.getId());
                requestModel.setUrl(deleteData.getUrl());
                requestModel.setThumbnailId(deleteData.getThumbnailId());
                requestModel.setThumbnailUrl(deleteData.getThumbnail_url());
                presenter.delete(requestModel);
            }

            @Override
            public void complete() {
                updateViewAferDelete();
                gridView.setVisibility(View.GONE);
            }

            @Override
            public void deleteConfirm() {
            }
        }.ensureDelete();

        // Makes the result sent back to the caller report a deletion.
        deleted = true;
    }

    private void setDetailPhotoReuslt() {
        Intent intent = new Intent();
        // The caller receives 1 if photos were deleted here or in the previewer, 0 otherwise.
        if (deleted) {
            intent.putExtra("delete", 1);
        } else {
            intent.putExtra("delete", 0);
        }
        setResult(detailPhotoRequestCode, intent);
    }

    private void changePageState() {
        // Toggles between the normal and select states.
        switch (currentPageState) {
            case Normal: {
                changeToSelect();
                break;
            }
            case Select: {
                changeToNormal();
                break;
            }
        }
    }

    private void changeToNormal() {
        currentPageState = ManagerViewPageState.Normal;
        // Hides the checkboxes, drops the selection and restores the normal title bar, also hiding
        // the bottom menu.
        managerPhotoTimelineRecyclerviewAdapter.showCheckBox(false);
        setNoSelect();
        noselectTopGroup.setVisibility(View.VISIBLE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);
        selectAll.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    private void setNoSelect() {
        // Clears the selection and resets the select-all tag and label to "select all".
        selectedItems.clear();
        selectAll.setTag(false);
        selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
    }

    private void changeToSelect() {
        currentPageState = ManagerViewPageState.Select;
        // Shows checkboxes and swaps the title bar for the selection bar; the current selection is
        // kept.
        managerPhotoTimelineRecyclerviewAdapter.showCheckBox(true);
        noselectTopGroup.setVisibility(View.GONE);
        selectAll.setVisibility(View.GONE);
        tvChangeToSelectState.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
    }

    private void clearAllViewData() {
        // Also resets the header count, so timeItemsCount stays equal to the number of headers in
        // the list.
        photoListViewData.clear();
        timeItemsCount = 0;
        managerPhotoTimelineRecyclerviewAdapter.notifyDataSetChanged();
    }

    private void updateViewAferDelete() {
        // Positions are stale after removals, so the whole selection is dropped and the grid fully
        // rebound.
        selectedItems.clear();
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        managerPhotoTimelineRecyclerviewAdapter.notifyDataSetChanged();
        // When the last photo is gone, the list is reloaded from the presenter, which resets
        // startDay and shows the empty state if nothing comes back.
        if (photoListViewData.size() == 0) {
            loadData();
        }

    }

    /**
     * Removes the first row whose id equals fileid and, if that leaves its date header with no
     * photos, removes the header too, decrementing timeItemsCount; returns the removed row, or
     * null when the id is empty or not found.
     */
    private PhotoViewData removeViewData(String fileid) {
        if(TextUtils.isEmpty(fileid)) return null;
        PhotoViewData deleteData = null;
        for (int i = 0; i < photoListViewData.size(); i++) {
            String id = photoListViewData.get(i).getId();
            if (fileid.equals(id)) {
                deleteData = photoListViewData.remove(i);
                //同一时间的文件全部删除后,移除时间项的标题
                if (photoListViewData.size() == 1) {
                    photoListViewData.remove(0);
                    timeItemsCount--;
                } else if (photoListViewData.size() > i) {
                    // The row that moved into position i is a header and the row before is also a
                    // header, so the removed photo was the only one under that earlier header:
                    // [h1, p1, h2, p2] minus p1 becomes [h1, h2, p2], then [h2, p2].
                    if (!photoListViewData.get(i).isImage()) {
                        if (!photoListViewData.get(i - 1).isImage()) {
                            photoListViewData.remove(i - 1);
                            timeItemsCount--;
                        }
                    }
                }
                // The removed row was last; if the row now last is a header it has no photos left:
                // [h1, p1, h2, p2] minus p2 becomes [h1, p1].
                if (photoListViewData.size() == i) {
                    if (!photoListViewData.get(i - 1).isImage()) {
                        photoListViewData.remove(i - 1);
                        timeItemsCount--;
                    }
                }
                break;
            }
        }
        return deleteData;
    }

    private void loadData() {
        // startDay is reset so handleListResult clears the list and rebuilds the headers from the
        // first photo.
        super.showLoadingDialog();
        startDay = null;
        // The photo model is set on the presenter before each fresh query.
        presenter.setModel(mediaModel);
        PageQueryRequestModel model = new PageQueryRequestModel();
        model.setStart("0");
        // A page size of 10000 asks for up to that many photos in one request.
        model.setCount("10000");
        model.setAlbumId(currentAlbumId);
        loading = true;
        presenter.list(model);
    }

    @Override
    public void list(ResponseListData responseListData) {
        // A failure while building rows is only logged; loading is cleared in finally so later
        // refresh and paging still work.
        try {
            handleListResult(responseListData);
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "handle photo list result ex:" + ex.getMessage());
        } finally {
            loading = false;
        }
        super.stopLoadingDialog();
    }


    private boolean handleListResult(ResponseListData responseListData) {
        // A null startDay marks a fresh load from loadData, so old rows are dropped; when paging
        // it is non-null and rows are appended.
        if (startDay == null) {
            clearAllViewData();
        }
        if (responseListData != null && responseListData.getDataList() != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.set2DigitYearStart(new Date(1970,1,1));
            List photoResponseData = responseListData.getDataList();

            // A header is inserted whenever a photo's day differs from the day of the previous
            // photo, so a day gets one header only if its photos arrive next to each other.
            for (PhotoData photoData : (List<PhotoData>) photoResponseData) {
                long createTime = photoData.getCreateTime();
                // The create time is in seconds and is scaled to milliseconds for formatting, e.g.
                // 1600000000 becomes 1600000000000.
                createTime *= 1000;

                if (startDay == null) {
                    PhotoViewData photoViewDataDate = new PhotoViewData();
                    photoViewDataDate.setImage(false);
                    startDay = simpleDateFormat.format(createTime);
                    photoViewDataDate.setTime(startDay);
                    photoViewDataDate.setId(startDay);
                    photoViewDataDate.setDateAdded(photoData.getCreateTime());

                    // The first header is added straight to the shared list and the header count
                    // restarts at 1.
                    photoListViewData.add(photoViewDataDate);
                    timeItemsCount = 1;
                } else {
                    String tmpStartDay = simpleDateFormat.format(createTime);
                    if (!tmpStartDay.equals(startDay)) {
                        PhotoViewData photoViewDataDate = new PhotoViewData();
                        photoViewDataDate.setImage(false);
                        startDay = tmpStartDay;
                        photoViewDataDate.setTime(startDay);
                        photoViewDataDate.setId(startDay);
                        photoViewDataDate.setDateAdded(photoData.getCreateTime());

                        // Later headers go through the adapter, the same way photo rows are added
                        // below.
                        managerPhotoTimelineRecyclerviewAdapter.update(photoViewDataDate);
                        timeItemsCount++;
                    }
                }
                PhotoViewData photoViewData = new PhotoViewData();
                photoViewData.setId(String.valueOf(photoData.getId()));
                photoViewData.setUrl(photoData.getUrl());
                photoViewData.setSize(photoData.getSize());
                photoViewData.setThumbnail_id(photoData.getThumbnailId());
                photoViewData.setThumbnail_url(photoData.getThumbnailUrl());
                photoViewData.setDateAdded(photoData.getCreateTime());
                photoViewData.setName(photoData.getName());
                // Records the URL so getTransList can map selected ids back to files.
                idtoUlrMap.put(photoData.getId() + "", photoData.getUrl());
                managerPhotoTimelineRecyclerviewAdapter.update(photoViewData);
            }

            // Empties the response list after its items have been copied into rows.
            photoResponseData.clear();
            // Clears loading and stops the refresh spinner after a successful result.
            resetLoading(false);
        } else {
            // A null response or data list only stops the refresh and clears loading; the rows
            // already shown stay.
            swipeRefreshLayout.setRefreshing(false);
            loading = false;
        }

        photoTimelineListView.getChildCount();
        // With no rows at all, select mode is left, the empty text is shown and the select button
        // hidden while keeping its space.
        if (photoListViewData.size() == 0) {
            changeToNormal();
            tvNoPhoto.setVisibility(View.VISIBLE);
            tvChangeToSelectState.setVisibility(View.INVISIBLE);

        } else {
            tvNoPhoto.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    private void deleteSamePhoto(List<PhotoViewData> viewData) {
        // Puts every row whose id matches one in viewData into the selection, keyed by its
        // position, then runs the normal delete flow on them.
        for (int i = 0; i < photoListViewData.size(); i++) {
            for (int j = 0; j < viewData.size(); j++) {
                if (photoListViewData.get(i).getId().equals(viewData.get(j).getId())) {
                    selectedItems.put(i, photoListViewData.get(i).getId());
                }
            }
        }
        deletePhoto();
    }

    private void resetLoading(boolean loading) {
        // Keeps the loading flag and the refresh spinner in step.
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Handles adapter events; it returns true in every case.
     */
    private boolean nofityFromPhotoTimeLineAdpter(SelectViewEvent event) {
        switch (event.type) {
            case changeToSelectPattern: {
                changeToSelect();
                break;
            }
            case changeSelectedCount: {
                // The bottom menu appears only while at least one item is selected.
                if (selectedItems.size() == 0 || photoListViewData.size() < 0) {
                    gridView.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.VISIBLE);
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int total=layoutManager.getItemCount();

                    // When the final row is visible, the grid scrolls to the end so it stays in
                    // view as the menu appears.
                    if(lastVisiblePosition==total-1){
                        layoutManager.scrollToPosition(layoutManager.getItemCount()-1);
                    }
                }
                selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
                // Everything is selected when the selected photos plus the headers make up the
                // whole list: 3 headers, 40 rows and 37 selected gives "deselect all".
                if (photoListViewData != null && selectedItems.size() + timeItemsCount == photoListViewData.size()) {
                    selectAll.setTag(true);
                } else {
                    selectAll.setTag(false);
                }
                selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
                break;
            }
            case imageClickPreview: {
                previewPhoto(event);
                break;
            }
        }
        return true;
    }

    private void previewPhoto(SelectViewEvent event) {
        List<String> names = new ArrayList<>();
        photoList = new ArrayList<>();
        // Only rows whose URL maps to an "image" media type go into the viewer; the name is the
        // last path segment, e.g. ".../DCIM/a.jpg" gives "a.jpg".
        for (PhotoViewData photoViewData : photoListViewData) {
            String url = photoViewData.getUrl();
            String mimeTypeFromUrl = FileClassification.getInstance().getMimeTypeFromUrl(url);
            String fileTypeMedia = FileClassification.getInstance().getFileTypeMedia(mimeTypeFromUrl);
            if (fileTypeMedia != null && fileTypeMedia.equals("image")) {
                photoList.add(photoViewData.getUrl());
                String name = photoViewData.getUrl().substring(photoViewData.getUrl().lastIndexOf("/") + 1);
                names.add(name);
            }
        }

        // event.position indexes the full row list, so the clicked URL is looked up in the
        // image-only list; if it is not found the viewer opens at 0.
        int index = 0;
        for (String url : photoList) {
            if (photoListViewData.get(event.position).getUrl().equals(url)) {
                index = photoList.indexOf(url);
            }
        }
        FirebaseClient.send("preview_media_preview",
                new String[]{"scene", "content_type"},
                new String[]{"local", "Photo"});

        // Opens the full-screen viewer at the clicked image, with the grid's image views given for
        // the opening animation.
        new Diooto(PhotoAlbumDetailActivity.this)
                .urls(photoList.toArray(new String[0]))
                .names(names)
                .type(DiootoConfig.PHOTO)
                .immersive(false)
                .position(index)
                .photoViews(photoTimelineListView, R.id.recylerview_image_item_id, photoListViewData)
                .setIndicator(new TextIndexIndicator())
                .setProgress(new DefaultCircleProgress())//设置用户自定义的图片加载dialog
                .start();
    }

    /**
     * Album lists are not used on this screen.
     */
    @Override
    public void albumList(Collection<BucketResponseData> collection) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result is checked for photos deleted in the previewer, whatever the
        // request or result code.
        handlePreviewResult(data);
    }

    private void handlePreviewResult(Intent data) {
        try {
            if (data == null) {
                LogMessagerUtil.logDebug(TAG, "handle back preview failed:intent is null");
                return;
            }
            Bundle bundle = data.getBundleExtra("bundle");
            if (bundle == null) return;
            Gson gson = new Gson();
            // The previewer returns the ids it deleted as a JSON array of strings under
            // "deletesJson" inside the "bundle" extra.
            String deletesJson = bundle.getString("deletesJson");
            if (TextUtils.isEmpty(deletesJson)) return;
            List<String> deletes = gson.fromJson(deletesJson, new TypeToken<List<String>>() {
            }.getType());
            //摧毁回来的文件
            if (deletes != null && deletes.size() > 0) {
                deleted = true;

                for (String fileid : deletes) {
                    // Each id is removed locally with its header cleanup; nothing is sent to the
                    // presenter here.
                    removeViewData(fileid);
                }
            }
            // deleted may already be true from an earlier delete, in which case the grid is also
            // rebound.
            if (deleted) {
                managerPhotoTimelineRecyclerviewAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "handle back preview failed:" + ex.getMessage());
        }

    }

    @Override
    public void transfer() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back in select mode only leaves select mode and consumes the key.
            if (currentPageState == ManagerViewPageState.Select) {
                changeToNormal();
                return true;
            }
        }

        // The result is set before the default key handling, so a back press that closes the
        // screen carries the deletion flag.
        setDetailPhotoReuslt();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void delete() {
    }

    private void sendFiles() {
        List<String> fileList = getTransList();
        // Nothing is sent when the selection is empty.
        if (fileList == null) return;
        super.send(fileList, "image");
    }

    /**
     * Returns the URLs of the selected items, or null when nothing is selected; as a side effect
     * it unchecks every selected row, adds the selected images' sizes to selectFileSize, clears
     * the selection and hides the bottom menu.
     */
    private List<String> getTransList() {
        if (selectedItems == null || selectedItems.size() == 0) return null;
        List<String> fileList = new ArrayList<>();
        for (Integer key : selectedItems.keySet()) {
            String id = selectedItems.get(key);
            // Ids come from the selection map and URLs from idtoUlrMap.
            fileList.add(idtoUlrMap.get(id));
        }
        for (int i = 0; i < photoListViewData.size(); i++) {
            PhotoViewData photoViewData = photoListViewData.get(i);
            // The rows' own selected flags drive the UI reset and size total, separately from the
            // map above.
            if (photoViewData.isSelected()) {
                photoViewData.setSelected(false);
                // Image rows get partial rebinds of checkbox and mask; header rows are fully
                // rebound.
                if (photoViewData.isImage()) {
                    selectFileSize += photoViewData.getSize();
                    managerPhotoTimelineRecyclerviewAdapter.notifyItemChanged(i, "updateCheckBox");
                    managerPhotoTimelineRecyclerviewAdapter.notifyItemChanged(i, "updateMask");
                } else {
                    managerPhotoTimelineRecyclerviewAdapter.notifyItemChanged(i);
                }
            }
        }
        selectedItems.clear();
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        gridView.setVisibility(View.GONE);
        return fileList;
    }

    @Override
    protected void flyShare(){
        // Does nothing with an empty selection or when flyShareLimit returns true for this count;
        // unlike getTransList, the selection is left as it is.
        if(selectedItems == null || selectedItems.size() == 0) return;
        if(flyShareLimit(selectedItems.size()))return;
        List<FileMetaData> fileMetaDataList = new ArrayList<>();
        for (Integer key : selectedItems.keySet()) {
            PhotoViewData photoViewData = photoListViewData.get(key);
            FileMetaData fileMetaData = new FileMetaData();
            fileMetaData.setFileName(photoViewData.getName());
            //For flyShare
            String thumbnailUrl = UrlUtil.urlEncode(photoViewData.getUrl()) + "?filetype=image";
            fileMetaData.setThumbnailUrl(thumbnailUrl);
            fileMetaData.setSize(photoViewData.getSize());
            fileMetaData.setCreateTime(photoViewData.getDateAdded());
            String downloadUrl = UrlUtil.urlEncode(photoViewData.getUrl()) + "?category=download";
            fileMetaData.setDownloadUrl(downloadUrl);
            fileMetaDataList.add(fileMetaData);
        }
        FlyShareModel flyShareModel = new FlyShareModel();
        // A new GUID keys the saved share data, and the same key is passed to the fly share
        // screen.
        String shareGuid = GenerateUniqueId.getGuid();
        //保存flyShare数据
        flyShareModel.saveFlyShare(shareGuid,fileMetaDataList);
        flyShareModel.skipToFlyShareActivity(this,shareGuid,fileMetaDataList);

    }
}
