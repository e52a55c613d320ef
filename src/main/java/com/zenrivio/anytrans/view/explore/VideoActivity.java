/*
 * Shows the device's local videos in a one-column list and lets the user play, select, delete,
 * rename, send, upload, share or fly-share them. The list comes from a MediaPresenter over
 * CVideoModel. onCreate builds the data holders, then the views and adapter, then the sort popup,
 * and only then requests the first page. The presenter answers through list(), which converts each
 * VideoBean, fills idtoUlrMap and listViwData, sorts the list and refreshes the adapter. A
 * Normal/Select page state decides whether a tap plays a video or toggles it. In Select state,
 * selectedItems feeds the bottom menu actions, and the loading flag keeps refresh and scroll
 * paging from overlapping.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.VideoRecylerviewAdapter;
import com.zenrivio.anytrans.bean.VideoBean;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.video.CVideoModel;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.flyshare.FlyShareModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.play.PlayVideoActivity;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.anytrans.viewmodel.expore.RenameFile;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anytrans.viewmodel.manager.VideoViewData;
import com.zenrivio.anytrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoActivity extends ExploreBaseActivity implements IMediaView<Collection<BucketResponseData>, List<VideoBean>> {

    private final static String TAG = VideoActivity.class.getName();
    private PopSwitch popSwitch;
    private ImageView ivArrow;
    private Context mContext;
    private TextView title;
    private ImageButton sort;
    private View viewTitleBg;
    private Guideline guide;
    /**
     * Passed along with mSortKind to FileSortUtil.sort in list() and to the sort popup; initData
     * starts it as true.
     */
    private boolean mSortModel;
    private BubbleWithArrowPopup sortView;
    private SortKind mSortKind;
    private TextView selectAll;
    private RecyclerView videoListView;
    private VideoRecylerviewAdapter videoRecylerviewAdapter;
    private GridLayoutManager layoutManager;
    private ImageButton ibReturn;
    private ImageButton tvChangeToSelectState;
    private TextView tvCancelSelectState;
    private TextView selectedCountTV;
    protected MediaPresenter presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true before every presenter.list call and cleared in list() through
     * resetLoading(false). While true, pull-to-refresh and scroll paging do nothing.
     */
    private boolean loading;
    private ICMediaModel mediaModel;
    // list position -> video id
    private Map<Integer, String> selectedItems;
    // video id -> video url
    private Map<String, String> idtoUlrMap;
    private BottomSelectedMenuGridView gridView;
    private Group noselectTopGroup;
    private Group selectTopGroup;
    /**
     * Shared by reference with the adapter and the sort popup, so it is cleared and refilled in
     * place and never replaced.
     */
    private List<VideoViewData> listViwData;
    private CheckConnectCode checkConnectCode;
    private TextView noVideo;
    /**
     * Normal means a tap plays the video; Select means a tap toggles it, and refresh and the
     * select/sort buttons are suppressed.
     */
    private ManagerViewPageState currentManagerVideoPageState = ManagerViewPageState.Normal;
    /**
     * Sum of the sizes of the items collected by getTransList; upload() zeroes it before and after
     * use.
     */
    private long selectFileSize = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_video_activity);
        // The order matters: initView builds the adapter from the presenter and listViwData made
        // here, initSortView needs that adapter, and loadData's clearViewData notifies it.
        initData();
        initView();
        initSortView();
        loadData();
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.refresh);
        videoListView = findViewById(R.id.video_list_id);
        tvChangeToSelectState = findViewById(R.id.select);
        ibReturn = findViewById(R.id.back);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        sort = findViewById(R.id.sort);
        title = findViewById(R.id.title);
        title.setText(R.string.manager_category_video);

        selectedCountTV = findViewById(R.id.selected_count);
        selectAll = findViewById(R.id.select_all);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        gridView = findViewById(R.id.include_bottomgroup_selected);
        gridView.setMoveFileEnable(false);
        checkConnectCode = new CheckConnectCode(this);
        noVideo = findViewById(R.id.tv_no_video);
        guide = findViewById(R.id.guide_top_group);
        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        viewTitleBg = findViewById(R.id.title_bg);
        // Creates the adapter, which clearViewData and every selection update rely on, so it must
        // run before loadData.
        setRecyleviewLayoutManager();
        setListener();
    }

    private void initData() {
        presenter = new MediaPresenter<>(this);
        // The activity is both the context and the attached view, so the presenter can call back
        // into list().
        presenter.attachView(this);
        mContext = this;
        mediaModel = new CVideoModel();
        selectedItems = new HashMap<>();
        idtoUlrMap = new HashMap<>();
        listViwData = new ArrayList<>();
        mSortKind = SortKind.name;
        mSortModel = true;
    }

    private void loadData() {
        super.showLoadingDialog();
        clearViewData();
        presenter.setModel(mediaModel);
        PageQueryRequestModel requestModel = new PageQueryRequestModel();
        // The first request asks for up to 10000 items from position 0; later pages of 100 come
        // from the scroll listener.
        requestModel.setStart("0");
        requestModel.setCount("10000");
        loading = true;
        presenter.list(requestModel);
    }

    private void clearViewData() {
        listViwData.clear();
        idtoUlrMap.clear();
        // Notifying after both clears keeps the adapter from binding positions that no longer
        // exist.
        videoRecylerviewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches first so no list() callback arrives after the presenter reference is dropped.
        presenter.dettachView();
        presenter = null;
    }

    private void setRecyleviewLayoutManager() {
        // The null check makes this run once, so the adapter and its item animator are set up only
        // a single time.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(mContext, 1);
            videoListView.setLayoutManager(layoutManager);
            videoRecylerviewAdapter = new VideoRecylerviewAdapter(mContext, listViwData, presenter,event->nofityFromVideoAdpter(event));
            videoListView.setAdapter(videoRecylerviewAdapter);
            SimpleItemAnimator animator = (SimpleItemAnimator) videoListView.getItemAnimator();
            // With change animations off, the "updateSelectPart" payload updates redraw in place
            // without a crossfade.
            animator.setSupportsChangeAnimations(false);
        }
    }

    /**
     * Adapter callback: toggles the reported position and switches the page into Select state; it
     * always returns true.
     */
    private Boolean nofityFromVideoAdpter(SelectViewEvent selectViewEvent) {
        selectedPatternItemClick(selectViewEvent.position);
        changeToSelectUi();
        return true;
    }

    private void setListener() {
        gridView.setCallBack("Video", new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {

                // Logs the analytics event with the selection count read before deleteVideo clears
                // the map.
                FirebaseClient.send("local_delete_item", new String[]{"content_type", "amount"}, new String[]{"Video", "" + selectedItems.size()});
                deleteVideo();
            }


            @Override
            public void rename() {

                FirebaseClient.send("local_rename_file", "content_type", "Video");
                VideoViewData renameViewData = null;
                // Rename is enabled only when exactly one item is selected (see changeCount), so
                // the first key from the set is the only one. Its id is mapped to a URL, and
                // getData looks the item up by that URL.
                Set<Integer> set = selectedItems.keySet();
                for (Integer prosition : set) {
                    renameViewData = getData(idtoUlrMap.get(selectedItems.get(prosition)));
                    break;
                }
                new RenameFile<VideoViewData>(gridView, selectedItems.size(), renameViewData, (item, newName, newUrl, oldId) -> {
                    // An unchanged value means nothing was renamed, so the list and the selection
                    // stay as they are.
                    if (oldId.equals(newUrl)) return;
                    VideoViewData renameItem = getData(oldId);
                    renameItem.setName(newName);
                    renameItem.setUrl(newUrl);
                    renameItem.setSelect(false);
                    setRenameItem(renameItem);
                    // Both the old and the new path are synced so the file system reflects the
                    // rename on both sides.
                    FileUtil.sync(oldId);
                    FileUtil.sync(newUrl);
                    videoRecylerviewAdapter.notifyItemChanged(listViwData.indexOf(renameItem));
                    // Leaving Select state here also clears any remaining selection flags.
                    cancelSelect();
                }).start();
            }


            @Override
            public void send() {
                FirebaseClient.send("local_transfer_item", new String[]{"content_type", "amount"}, new String[]{"Video", "" + selectedItems.size()});
                // sendFiles runs only from the callback that checkConnectCode passes in.
                checkConnectCode.setTransferClick(selectedItems.size(), success -> sendFiles());
            }

            @Override
            public void upload() {
                FirebaseClient.send("local_upload_item", new String[]{"content_type", "amount"}, new String[]{"Video", "" + selectedItems.size()});
                // getTransList adds each selected item's size onto selectFileSize, so it is zeroed
                // first. For example, items of 100 and 250 bytes give 350.
                selectFileSize = 0;
                List<String> uploadList = getTransList();
                uploadFiles(uploadList, selectFileSize, null);
                selectFileSize = 0;
            }

            @Override
            public void cancel() {
                cancelSelect();
            }

            @Override
            public void playTV() {
                VideoViewData videoViewData = null;
                Integer key = -1;
                // Only the first key the HashMap yields is handled. Its item is deselected and
                // redrawn, and its entry is removed.
                Set<Integer> set = selectedItems.keySet();
                for (Integer prosition : set) {
                    key = prosition;
                    videoViewData = getData(idtoUlrMap.get(selectedItems.get(prosition)));
                    videoViewData.setSelect(false);
                    videoRecylerviewAdapter.notifyItemChanged(prosition, "updateSelectPart");
                    break;
                }
                // When nothing is selected, key stays -1, so this removes nothing and the null
                // check below returns.
                selectedItems.remove(key);
                if (videoViewData == null) return;
                FileMetaData data = new FileMetaData();
                data.setFileName(videoViewData.getName());
                data.setFileId(videoViewData.getId());
                data.setUrl(videoViewData.getUrl());
            }

            @Override
            public void createFlyShare() {
                flyShare();
            }


            @Override
            public void share() {

                FirebaseClient.send("local_share_item", "content_type", "Video");
                ArrayList<Uri> shareList = new ArrayList<>();
                Set<Integer> set = selectedItems.keySet();
                for (Integer prosition : set) {
                    // Keys of selectedItems are positions in listViwData, so the item is read
                    // directly by position.
                    VideoViewData videoViewData = listViwData.get(prosition);
                    shareList.add(getPathUri(videoViewData.getUrl()));
                }
                // The returned list is discarded; the call is made for its side effects of
                // deselecting every item, clearing selectedItems and hiding the menu.
                getTransList();
                baseShare(shareList);
            }


        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner is stopped by hand, because returning without a load would otherwise
            // leave it showing.
            if (loading || ManagerViewPageState.Select == currentManagerVideoPageState) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // Marks loading and shows the spinner before loadData clears and re-requests the whole
            // list.
            resetLoading(true);
            loadData();
        });
        videoListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls with no request in flight can trigger the next page.
                if (dy > 0 && layoutManager != null && !loading) {
                    int childCount = layoutManager.getChildCount();
                    int count = layoutManager.getItemCount();
                    int firstPostion = layoutManager.findFirstVisibleItemPosition();
                    // Fires when the visible children reach the end of the list. For example, 12
                    // children from position 88 out of 100 items gives 100 >= 100, so the request
                    // starts at "100".
                    if (childCount + firstPostion >= count) {
                        PageQueryRequestModel requestModel = new PageQueryRequestModel();
                        requestModel.setStart(String.valueOf(count));
                        requestModel.setCount("100");
                        loading = true;
                        presenter.list(requestModel);
                    }
                }
            }
        });
        videoListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, videoListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch was not on an item.
                if (position < 0) return;
                if (currentManagerVideoPageState == ManagerViewPageState.Select) {
                    selectedPatternItemClick(position);
                    return;
                } else {
                    noSelectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        tvCancelSelectState.setOnClickListener(view -> cancelSelect());
        selectAll.setOnClickListener(view -> {
            // On the first tap the tag is still null; setting it to false lets selectAll() treat
            // the tap as "select all".
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll();
            // changeCount inside selectAll() has already set the tag, so the label follows the new
            // state.
            selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
            if ((boolean) selectAll.getTag()) {
                FirebaseClient.send("local_enter_action_mode", "content_type", "Video");
            }
        });
        ibReturn.setOnClickListener(view -> finish());
        tvChangeToSelectState.setOnClickListener(view -> {
            // Shows the current count, which is usually 0, before switching the header into select
            // mode.
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
            changeToSelectUi();
        });
        sort.setOnClickListener(view -> {
            // The popup drops below the sort button, offset by 22dp horizontally and 118dp
            // vertically.
            sortView.showAsDropDown(sort, DensityUtils.dp2px(22), DensityUtils.dp2px(118));
        });


        viewTitleBg.setOnClickListener(view -> {
            try {
                // A new popup is built on every tap; any failure is only logged.
                popSwitch = new PopSwitch(this);
                popSwitch.showPop(guide, "video", ivArrow);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
            }

        });
    }

    private void deleteVideo() {
        // DeleteAsync receives the position-to-id map and calls delete for each entry and complete
        // at the end.
        new DeleteAsync(this, selectedItems) {
            @Override
            public void delete(int prosition) {
                String id = selectedItems.get(prosition);
                // Items are removed by id, not position, so earlier removals shifting indices do
                // not break the later lookups.
                VideoViewData item = removeViewData(id);
                if (item == null) return;
                DeleteRequestModel delete = new DeleteRequestModel();
                delete.setId(item.getId());
                delete.setUrl(item.getUrl());
                presenter.delete(delete);
            }

            @Override
            public void complete() {
                updateViewAferDelete();
                // changeCount hides the bottom menu, because updateViewAferDelete has just emptied
                // selectedItems.
                changeCount();
            }

            @Override
            public void deleteConfirm() {

            }
        }.ensureDelete();

    }

    private void setRenameItem(VideoViewData renameItem) {
        for (int index = 0; index < listViwData.size(); index++) {
            if (listViwData.get(index).getId().equals(renameItem.getId())) {
                listViwData.set(index, renameItem);
                videoRecylerviewAdapter.notifyItemChanged(index);
                break;
            }
        }
        // Putting a new value for a key that already exists is not a structural change, so
        // updating the map while iterating its key set is allowed.
        for (String key : idtoUlrMap.keySet()) {
            if (renameItem.getId().equals(key)) {
                idtoUlrMap.put(key, renameItem.getUrl());
                break;
            }
        }

    }

    private void resetLoading(boolean refreshStatus) {
        loading = refreshStatus;
        swipeRefreshLayout.setRefreshing(loading);
    }

    private void selectAll() {
        if (listViwData == null) {
            return;
        }
        selectedItems.clear();
        // The tag holds the state before the tap: false selects every item and true clears them
        // all.
        boolean selectAll = !(boolean) this.selectAll.getTag();
        for (int index = 0; index < listViwData.size(); index++) {
            VideoViewData data = listViwData.get(index);
            data.setSelect(selectAll);
            if (selectAll) {
                selectedItems.put(index, data.getId());
            }
        }
        // One ranged payload update redraws only the selection part of every row.
        videoRecylerviewAdapter.notifyItemRangeChanged(0, listViwData.size(), "updateSelectPart");
        changeCount();
    }


    private void noSelectedPatternItemClick(int position) {
        FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Video"});
        Intent intent = new Intent();
        intent.setClass(mContext, PlayVideoActivity.class);
        VideoViewData videoViewData = listViwData.get(position);
        Gson gson = new Gson();
        // The item is passed to the player as a Gson JSON string under the "play_video" extra.
        String   sJson = gson.toJson(videoViewData);
        intent.putExtra("play_video", sJson);
        mContext.startActivity(intent);

    }

    private VideoViewData getVideoViewData(VideoBean videoBea) {
        VideoViewData videoViewData = new VideoViewData();
        videoViewData.setAlbumId(videoBea.getThumbnailUrl());
        // The numeric id is turned into a String so it matches the keys that list() puts into
        // idtoUlrMap.
        videoViewData.setId(videoBea.getId() + "");
        videoViewData.setUrl(videoBea.getUrl());
        videoViewData.setName(videoBea.getName());
        videoViewData.setSize(videoBea.getSize());
        videoViewData.setDuration(videoBea.getDuration());
        videoViewData.setCreateTime(videoBea.getCreateTime());
        return videoViewData;
    }

    private void selectedPatternItemClick(int position) {
        VideoViewData data = listViwData.get(position);
        boolean selected = data.isSelect();
        if (selected) {
            // Toggling rule: a selected item leaves the map and an unselected one is added with
            // its id under its position.
            selectedItems.remove(position);
        } else {
            selectedItems.put(position, data.getId());
        }
        data.setSelect(!selected);
        videoRecylerviewAdapter.notifyItemChanged(position, "updateSelectPart");
        changeCount();
    }

    private void changeCount() {
        // The bottom menu is hidden when nothing is selected or the list is empty.
        if (selectedItems.size() == 0 || listViwData.size() <= 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            // The list scrolls to the last position only when the last item is already the last
            // visible one.
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int lastPosition = layoutManager.getItemCount() - 1;
            if (lastVisible == lastPosition) {
                layoutManager.scrollToPosition(lastPosition);
            }
        }
        gridView.setRenameEnable(selectedItems.size() == 1);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        // The tag becomes true only when every item of a non-empty list is selected, which drives
        // the "deselect all" label.
        if (listViwData != null && selectedItems.size() == listViwData.size() && listViwData.size() > 0) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    private void changeToSelectUi() {
        currentManagerVideoPageState = ManagerViewPageState.Select;
        videoRecylerviewAdapter.changeToSelect(true);
        noselectTopGroup.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
        sort.setVisibility(View.INVISIBLE);
        tvChangeToSelectState.setVisibility(View.INVISIBLE);
    }

    private void cancelSelect() {
        currentManagerVideoPageState = ManagerViewPageState.Normal;
        videoRecylerviewAdapter.changeToSelect(false);
        setNoSelect();
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
        sort.setVisibility(View.VISIBLE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);
    }

    private void setNoSelect() {
        selectedItems.clear();
        selectAll.setTag(false);
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        for (VideoViewData data : listViwData) {
            data.setSelect(false);
        }
    }

    /**
     * Matches on the item URL. Callers pass URLs from idtoUlrMap.
     * Returns null for an empty argument or when nothing matches.
     */
    private VideoViewData getData(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        VideoViewData videoViewData = null;
        for (int index = 0; index < listViwData.size(); index++) {
            if (url.equals(listViwData.get(index).getUrl())) {
                videoViewData = listViwData.get(index);
                break;
            }
        }
        return videoViewData;
    }

    private void updateViewAferDelete() {
        selectedItems.clear();
        selectAll.setTag(false);
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        videoRecylerviewAdapter.notifyDataSetChanged();
        // Deleting the last item triggers a full reload, which also refreshes the empty-state
        // view.
        if (listViwData.size() == 0) {
            loadData();
        }
    }

    private VideoViewData removeViewData(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        VideoViewData videoViewData = null;
        for (int index = 0; index < listViwData.size(); index++) {
            if (id.equals(listViwData.get(index).getId())) {
                // Stops at the first id match, so only one entry is removed per call.
                videoViewData = listViwData.remove(index);
                break;
            }
        }
        return videoViewData;
    }


    @Override
    public void list(List<VideoBean> data) {
        if (data != null) {
            for (VideoBean videoBea : data) {
                // Each video's URL is recorded under its string id; the id-to-URL lookups in
                // rename, playTV and getTransList depend on this map.
                idtoUlrMap.put(videoBea.getId() + "", videoBea.getUrl());
                VideoViewData videoViewData = getVideoViewData(videoBea);
                listViwData.add(videoViewData);
            }
            // The caller's list is emptied once its items are copied into listViwData.
            data.clear();
            FileSortUtil<VideoViewData> videoViewDataFileSortUtil = new FileSortUtil<>();
            // The whole list, including earlier pages, is re-sorted after each page is appended.
            videoViewDataFileSortUtil.sort(mSortKind,listViwData,mSortModel);
            videoRecylerviewAdapter.notifyDataSetChanged();
        }
        videoListView.getChildCount();
        sortView.updateData(listViwData);
        // Clears loading and the spinner so refresh and paging can request again.
        resetLoading(false);
        showNoVideo();
        super.stopLoadingDialog();
    }

    /**
     * Marks every item whose id appears in the given list as selected at its current index, then
     * runs the normal delete flow. For example, one matching id at index 3 puts 3 into the map.
     */
    private void deleteSameVideo(List<VideoViewData> photoVideoList) {
        for(int i=0;i<listViwData.size();i++){
            for (int j = 0;j<photoVideoList.size();j++){
                if (listViwData.get(i).getId().equals(photoVideoList.get(j).getId())){
                    selectedItems.put(i,listViwData.get(i).getId());
                }
            }
        }
        deleteVideo();
    }

    private void showNoVideo() {
        if (listViwData == null || listViwData.size() == 0) {
            // An empty list forces the page back to Normal state before the empty-state text is
            // shown.
            cancelSelect();
            noVideo.setVisibility(View.VISIBLE);
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
            sort.setVisibility(View.INVISIBLE);
        } else {
            noVideo.setVisibility(View.INVISIBLE);
            // In Select state, the select and sort buttons stay hidden even when items exist.
            if (currentManagerVideoPageState != ManagerViewPageState.Select) {
                tvChangeToSelectState.setVisibility(View.VISIBLE);
                sort.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void albumList(Collection<BucketResponseData> data) {

    }

    @Override
    public void delete() {

    }

    @Override
    public void transfer() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In Select state, Back leaves selection mode instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentManagerVideoPageState == ManagerViewPageState.Select) {
            cancelSelect();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void sendFiles() {
        List<String> list = getTransList();
        // getTransList returns null when nothing is selected, so nothing is sent.
        if (list == null) return;
        super.send(list, "video");
    }


    private List<String> getTransList() {
        // Returns null rather than an empty list when there is no selection.
        if (selectedItems == null || selectedItems.size() == 0) return null;
        List<String> list = new ArrayList<>();
        Set<Integer> set = selectedItems.keySet();
        for (Integer prosition : set) {
            String id = selectedItems.get(prosition);
            list.add(idtoUlrMap.get(id));
            // Each collected item is deselected and redrawn, and its size is added to
            // selectFileSize.
            listViwData.get(prosition).setSelect(false);
            selectFileSize = selectFileSize + listViwData.get(prosition).getSize();
            videoRecylerviewAdapter.notifyItemChanged(prosition, "updateSelectPart");
        }
        selectedItems.clear();
        // The selection is cleared before this call, so the bottom menu is hidden and the count
        // shows 0.
        changeCount();
        return list;
    }

    private void initSortView() {
        // The popup is given the shared list and adapter so it can re-sort and refresh them
        // itself.
        sortView = new BubbleWithArrowPopup(this, mSortModel, mSortKind, listViwData, videoRecylerviewAdapter, null);
    }

    @Override
    protected void flyShare() {
        if (selectedItems == null || selectedItems.size() == 0) return;
        // Stops when flyShareLimit reports that the selection count is too large.
        if(flyShareLimit(selectedItems.size()))return;
        List<FileMetaData> list = new ArrayList<>();
        Set<Integer> set = selectedItems.keySet();
        for (Integer prosition : set) {
            VideoViewData videoViewData = listViwData.get(prosition);
            FileMetaData fileMetaData = new FileMetaData();
            fileMetaData.setFileName(videoViewData.getName());
            // The thumbnail and download entries both use the URL-encoded file path, with
            // different query suffixes.
            fileMetaData.setThumbnailUrl(UrlUtil.urlEncode(videoViewData.getUrl()) + "?filetype=video");
            fileMetaData.setSize(videoViewData.getSize());
            fileMetaData.setCreateTime(videoViewData.getCreateTime());
            fileMetaData.setDownloadUrl(UrlUtil.urlEncode(videoViewData.getUrl()) + "?category=download");
            list.add(fileMetaData);
        }
        FlyShareModel flyShareModel = new FlyShareModel();
        // A fresh GUID keys the saved share and is passed on to the fly-share screen.
        String shareGuid = GenerateUniqueId.getGuid();
        flyShareModel.saveFlyShare(shareGuid, list);
        flyShareModel.skipToFlyShareActivity(this, shareGuid, list);
    }
}
