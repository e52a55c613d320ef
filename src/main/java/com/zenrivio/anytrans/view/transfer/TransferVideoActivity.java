/*
 * Lists the device's videos in a one-column grid so the user can pick several and pass their URLs
 * to the base transfer activity's send. onCreate connects MediaPresenter to a CVideoModel, builds
 * the views and an adapter over the shared listViwData, and requests the first page. The presenter
 * answers through list(), which appends the rows, re-sorts by name and rebuilds the position-keyed
 * selectedItems map. Selection is held in two places, the flag on each VideoViewData and that map,
 * and changeCount keeps the labels in step with the map. The page opens in select mode; cancelling
 * it gives normal mode, where a tap plays a video and pull-to-refresh reloads.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferVideoRecylerviewAdapter;
import com.zenrivio.anytrans.bean.VideoBean;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.video.CVideoModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.explore.PopSwitch;
import com.zenrivio.anytrans.view.play.PlayVideoActivity;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anytrans.viewmodel.manager.VideoViewData;
import com.zenrivio.protocol.BucketResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the IMediaView for MediaPresenter; only list() handles results, while albumList,
 * delete and transfer do nothing here.
 */
public class TransferVideoActivity extends TransferBaseActivity implements IMediaView<Collection<BucketResponseData>, List<VideoBean>> {
    protected MediaPresenter presenter;
    private final static String TAG = TransferVideoActivity.class.getName();

    private GridLayoutManager layoutManager;
    private ImageButton tvChangeToSelectState;
    //will show video list
    private List<VideoViewData> listViwData;
    private RecyclerView videoListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageButton sort;
    private TextView title;
    private TextView selectedCountTV;
    private TextView selectAll;
    private TransferVideoRecylerviewAdapter videoRecylerviewAdapter;
    private ImageButton ibReturn;

    private TextView tvCancelSelectState;
    private Group noselectTopGroup;
    private Group selectTopGroup;
    private TextView tvTransfer;

    private ICMediaModel mediaModel;
    /**
     * True while a presenter.list request is outstanding; it blocks both pull-to-refresh and the
     * scroll-triggered next page until list() clears it through resetLoading(false).
     */
    private boolean loading;

    private Context mContext;

    private TextView noVideo;

    /**
     * Starts as Select, and onCreate also calls changeToSelectUi, so the screen opens ready to
     * pick; item taps and pull-to-refresh branch on this value.
     */
    private ManagerViewPageState currentManagerVideoPageState = ManagerViewPageState.Select;

    private ImageView shadow;
    private PopSwitch popSwitch;

    /**
     * Maps a row's position in listViwData to that video's URL, so it must be rebuilt whenever
     * rows move; its values are what send passes on.
     */
    private Map<Integer,String> selectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zenrivio.anytrans.R.layout.transfer_explore_video_activity);
        // initData must come first because the adapter built in initView takes listViwData,
        // presenter and mContext; initView must precede loadData because clearViewData touches the
        // adapter and the count labels.
        initData();
        initView();
        loadData();

        changeToSelectUi();

    }

    private void initView(){
        swipeRefreshLayout = findViewById(R.id.refresh);
        videoListView = findViewById(R.id.video_list_id);

        tvChangeToSelectState = findViewById(R.id.select);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        sort = findViewById(R.id.sort);
        title = findViewById(R.id.title);
        title.setText(R.string.manager_category_video);


        selectedCountTV = findViewById(R.id.title_transfer);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count),"0"));

        selectAll = findViewById(R.id.select_all_transfer);

        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);

        tvTransfer = findViewById(R.id.transfer);
        // The label is the operation text from SelectFilesManager followed by the count in
        // brackets, "(0)" at start; changeCount rewrites it the same way.
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)","0"));
        noVideo = findViewById(R.id.tv_no_video);

        shadow = findViewById(R.id.shadow);
        ibReturn = findViewById(R.id.back_transfer);

        setRecyleviewLayoutManager();
        setListener();
    }

    private void initData(){
        this.presenter = new MediaPresenter(this);
        this.presenter.attachView(this);

        this.mContext = this;

        this.mediaModel = new CVideoModel();
        selectedItems = new HashMap<>();

        this.listViwData = new ArrayList<>();
    }

    private void loadData(){
        showLoadingDialog();
        // Rows and picks are cleared first because list() only appends, so a reload would
        // otherwise duplicate every video.
        this.clearViewData();

        this.presenter.setModel(this.mediaModel);

        PageQueryRequestModel requestModel =new PageQueryRequestModel();
        requestModel.setStart("0");
        // The first request starts at row 0 with a count of 10000, so one page normally covers the
        // whole library; scrolling asks for more in steps of 100.
        requestModel.setCount("10000");

        this.loading = true;
        this.presenter.list(requestModel);
    }

    private void clearViewData(){
        this.listViwData.clear();
        this.selectedItems.clear();
        this.videoRecylerviewAdapter.notifyDataSetChanged();
        this.changeCount();
    }

    @Override
    public void onDestroy(){
        // Detaches this view from the presenter and then drops the reference.
        super.onDestroy();
        this.presenter.dettachView();

        this.presenter = null;
    }

    private void setRecyleviewLayoutManager() {
        // The null check builds the layout manager and adapter only once; the adapter shares
        // listViwData, so later edits to that list need only a notify call.
        if (this.layoutManager == null) {
            this.layoutManager = new GridLayoutManager(mContext, 1);
            this.videoListView.setLayoutManager(this.layoutManager);

            this.videoRecylerviewAdapter = new TransferVideoRecylerviewAdapter(mContext, this.listViwData, this.presenter);
            // Change animations are turned off below so a checkbox toggle through
            // notifyItemChanged redraws in place without a cross-fade.
            this.videoListView.setAdapter(this.videoRecylerviewAdapter);
            ((SimpleItemAnimator) videoListView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    private void setListener(){
        // Refresh reloads only when nothing is loading and the page is not in select mode;
        // otherwise it just stops the spinner, so a reload never wipes picks mid-selection.
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            // 下拉刷新加载数据
            if (!loading && currentManagerVideoPageState != ManagerViewPageState.Select) {
                this.resetLoading(true);
                this.loadData();
                return;
            }

            swipeRefreshLayout.setRefreshing(false);
        });


        this.videoListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 上拉加载数据
                if (dy > 0 && layoutManager != null) {
                    if ((!loading)) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        // Fires once the last visible row reaches the end: with 12 rows on screen
                        // from position 88 of 100, 12 + 88 >= 100, so the next request starts at
                        // "100" for up to 100 more.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            PageQueryRequestModel requestModel = new PageQueryRequestModel();
                            requestModel.setStart(String.valueOf(totalItemCount));
                            requestModel.setCount("100");

                            // Set before the request so further scroll events cannot send a second
                            // request for the same offset.
                            loading = true;
                            presenter.list(requestModel);
                        }
                    }
                }
            }
        });

        this.videoListView.addOnItemTouchListener(new RecyclerItemClickListener(this.mContext, this.videoListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch hit no row.
                if (position < 0) {
                    return;
                }

                // In select mode a tap toggles the row; in normal mode it opens the player.
                if (currentManagerVideoPageState == ManagerViewPageState.Select) {
                    selectedPatternItemClick(position);

                } else {
                    noSelectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        this.tvCancelSelectState.setOnClickListener(v ->  cancelSelect());
        this.selectAll.setOnClickListener(v->{
            // The tag records whether every row is selected; it is seeded false if unset,
            // selectAll flips it and changeCount recomputes it from the counts before the label is
            // read here.
            if(selectAll.getTag() == null){
                selectAll.setTag(false);
            }
            selectAll();
            selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        });

        ibReturn.setOnClickListener(v-> finish());

        this.tvChangeToSelectState.setOnClickListener(v-> changeToSelectUi());

        this.sort.setOnClickListener(v->{

        });

        // The title opens a PopSwitch anchored on the shadow view with "video"; any exception is
        // only logged so the screen stays usable.
        title.setOnClickListener(v->{
            try {
                popSwitch = new PopSwitch(TransferVideoActivity.this);
                popSwitch.showPop(shadow,"video");
            }catch (Exception ex){
                LogMessagerUtil.logDebug(TAG,"show popselect failed" + ex.getMessage());
            }

        });

        tvTransfer.setOnClickListener(v -> send());
    }

    /**
     * Keeps the loading flag and the swipe spinner in step.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        this.swipeRefreshLayout.setRefreshing(loading);
    }

    private void selectAll(){
        if(listViwData == null)
            return;

        selectedItems.clear();
        // The new state is the opposite of the tag: with all rows selected this clears every flag
        // and leaves the map empty, otherwise it marks every row and records each position's URL.
        boolean newTag = !(Boolean) selectAll.getTag();
        VideoViewData videoViewData;
        for (int k = 0; k< listViwData.size(); k++) {
            videoViewData = listViwData.get(k);
            videoViewData.setSelect(newTag);
            if(newTag){
                selectedItems.put(k,videoViewData.getUrl());
            }
        }

        // Rebinds every row so all checkboxes show the new flags.
        videoRecylerviewAdapter.notifyItemRangeChanged(0, listViwData.size());
        changeCount();
    }

    private void noSelectedPatternItemClick(int position){
        Intent intent = new Intent();
        intent.setClass(mContext, PlayVideoActivity.class);

        Gson gson=new Gson();
        // The whole row model travels as JSON under "play_video" for PlayVideoActivity.
        String videoStr=gson.toJson(listViwData.get(position));

        intent.putExtra("play_video", videoStr);

        mContext.startActivity(intent);
    }

    /**
     * Copies a VideoBean into a row model, turning the album id and id into strings; the select
     * flag is left at its default.
     */
    private VideoViewData getVideoViewData(VideoBean video){
        VideoViewData viewData = new VideoViewData();
        viewData.setAlbumId("" + video.getAlbumId());
        viewData.setId(video.getId()+"");
        viewData.setUrl(video.getUrl());
        viewData.setName(video.getName());
        viewData.setSize(video.getSize());
        viewData.setDuration(video.getDuration());
        viewData.setCreateTime(video.getCreateTime());

        return viewData;
    }

    private void selectedPatternItemClick(int position){
        VideoViewData viewData = listViwData.get(position);
        boolean isSelected = viewData.isSelect();

        // The map and the row flag change together so selectedItems.size() stays equal to the
        // number of flagged rows.
        if(isSelected){
            selectedItems.remove(position);
        }else{
            selectedItems.put(position,viewData.getUrl());
        }

        viewData.setSelect(!isSelected);

        // The "updateCheckBox" payload lets the adapter rebind just part of the row instead of the
        // whole item.
        this.videoRecylerviewAdapter.notifyItemChanged(position, "updateCheckBox");

        this.changeCount();
    }

    private void changeCount() {
        // Both labels show selectedItems.size(); the tag turns true only for a non-empty list with
        // every row in the map, so 5 of 5 shows deselect-all and 0 of 0 shows select-all.
        this.selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", String.valueOf(selectedItems.size())));

        //controll select all and no select all
        if (listViwData != null && selectedItems.size() == listViwData.size() && listViwData.size() > 0) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Select mode: the adapter shows checkboxes and the selection top bar replaces the plain one.
     */
    private void changeToSelectUi(){
        this.currentManagerVideoPageState = ManagerViewPageState.Select;
        this.videoRecylerviewAdapter.changeToSelect(true);
        this.noselectTopGroup.setVisibility(View.GONE);
        this.selectTopGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Normal mode: checkboxes go away and the plain top bar returns; picks already in
     * selectedItems are kept.
     */
    private void cancelSelect(){
        this.currentManagerVideoPageState = ManagerViewPageState.Normal;
        this.videoRecylerviewAdapter.changeToSelect(false);
        this.noselectTopGroup.setVisibility(View.VISIBLE);
        this.selectTopGroup.setVisibility(View.GONE);
    }


    @Override
    public void list(List<VideoBean> bean) {
        if (bean != null) {
            for (VideoBean video : bean) {
                VideoViewData viewData = this.getVideoViewData(video);

                this.listViwData.add(viewData);
            }

            //empty src beans to reduce memory cost
            bean.clear();
            FileSortUtil<VideoViewData> fileSortUtil = new FileSortUtil();

            // The whole list, earlier pages included, is re-sorted after every page, so rows
            // already on screen can move.
            fileSortUtil.sort(SortKind.name, this.listViwData, true);
            // Positions change after the sort, so selectedItems is rebuilt from the select flags.
            selectedItems.clear();
            for (int k = 0; k < this.listViwData.size(); k++) {
                if (this.listViwData.get(k).isSelect()) {
                    selectedItems.put(k, this.listViwData.get(k).getUrl());
                }
            }

            this.videoRecylerviewAdapter.notifyDataSetChanged();
        }

        //loading finished
        this.resetLoading(false);

        this.showNoVideo();

        super.stopLoadingDialog();
    }

    private void showNoVideo() {
        // An empty list shows the no-video text and makes select-all invisible while keeping its
        // space.
        if (this.listViwData == null || this.listViwData.size() == 0) {
            this.noVideo.setVisibility(View.VISIBLE);
            this.selectAll.setVisibility(View.INVISIBLE);
        } else {
            this.noVideo.setVisibility(View.INVISIBLE);
            this.selectAll.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void albumList(Collection<BucketResponseData> beans) {
    }

    @Override
    public void delete() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void transfer() {
    }

    private void send(){
        // Nothing is sent with no picks; otherwise the selected URLs go to the base send with the
        // kind "video".
        if(selectedItems == null || selectedItems.size() == 0){return;}
        List<String> filePathList = new ArrayList<>();

        filePathList.addAll(selectedItems.values());

        super.send(filePathList,"video");
    }
}
