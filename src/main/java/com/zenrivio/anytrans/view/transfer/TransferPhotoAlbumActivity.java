/*
 * Lists the device photo albums through MediaPresenter, backed by CAlbumModel, one album per row.
 * It lets the user send the selected albums as folder transfers. onCreate calls initData, then
 * initView, then loadData: initView creates the adapter that clearViewData calls in loadData. The
 * presenter answers through albumList, which adds the rows and ends the loading state.
 * selectedItems maps row positions to album ids, and both changeCount and send index
 * albumListViewData with those positions.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferPhotoAlbumAdapter;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.cmodel.photo.CAlbumModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.viewmodel.manager.PhotoAlbumViewData;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ResponseListData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferPhotoAlbumActivity extends TransferBaseActivity implements IMediaView<Collection<BucketResponseData>, ResponseListData> {

    protected MediaPresenter presenter;
    private static final String TAG = TransferPhotoAlbumActivity.class.getCanonicalName();

    private Guideline bottomGuideline;

    private TextView titleTV;

    /**
     * Selected albums, keyed by row position and holding the album id.
     */
    private Map<Integer, String> selectedItems;
    private ICMediaModel mediaModel;


    private boolean loading = false;


    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView albumRecyleView;
    private TransferPhotoAlbumAdapter photoAlbumAdapter;
    private GridLayoutManager layoutManager;
    private List<PhotoAlbumViewData> albumListViewData;
    private Context mContext;

    private TextView tvNoPhoto;

    private View selectBottomView;

    private TextView tvTransfer, selectAll;

    private ImageButton ibReturn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_explore_album_activity);
        initData();
        initView();
        loadData();
    }

    private void initData() {
        presenter = new MediaPresenter(this);
        presenter.attachView(this);
        mContext = this;
        mediaModel = new CAlbumModel();
        selectedItems = new HashMap<>();
        albumListViewData = new ArrayList<>();

    }

    /**
     * The model is set on the presenter again before each request. loading is raised so that a
     * pull-to-refresh during the request is refused.
     */
    private void loadData() {
        showLoadingDialog();
        clearViewData();
        presenter.setModel(mediaModel);
        loading = true;
        presenter.albumList();
    }

    private void clearViewData() {
        albumListViewData.clear();
        photoAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dettachView();
        presenter = null;
    }

    /**
     * Hides select-all, the bottom selection bar and the transfer button. The bottom guideline at
     * 100% lets the list fill the screen where the bar would be. The adapter and listeners are set
     * up last, because they use the views bound here.
     */
    public void initView() {

        swipeRefreshLayout = findViewById(R.id.refresh);
        albumRecyleView = findViewById(R.id.photo_album_list);
        tvNoPhoto = findViewById(R.id.tv_no_photo);

        titleTV = findViewById(R.id.title_transfer);
        titleTV.setText(R.string.album);

        selectAll = findViewById(R.id.select_all_transfer);
        selectAll.setVisibility(View.GONE);
        selectBottomView = findViewById(R.id.include_bottomgroup_selected);
        selectBottomView.setVisibility(View.GONE);
        tvTransfer = findViewById(R.id.transfer);
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes()+ "(%1$s)", "0"));
        tvTransfer.setVisibility(View.GONE);
        bottomGuideline = findViewById(R.id.guide_bottom);
        bottomGuideline.setGuidelinePercent(1.0f);
        ibReturn = findViewById(R.id.back_transfer);


        setRecyleviewLayoutManager();
        setListener();
    }


    private void setRecyleviewLayoutManager() {
        layoutManager = new GridLayoutManager(mContext, 1);
        albumRecyleView.setLayoutManager(layoutManager);

        photoAlbumAdapter = new TransferPhotoAlbumAdapter(mContext, albumListViewData);
        albumRecyleView.setAdapter(photoAlbumAdapter);
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) albumRecyleView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
    }


    private void setListener() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loading) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                resetLoading(true);
                loadData();
            }
        });

        // A null tag counts as false before selectAll reads it. After changeCount updates the tag,
        // the transfer button is clickable only when not every album is selected.
        selectAll.setOnClickListener(view -> {

            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll();
            selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
            tvTransfer.setClickable(!(boolean) selectAll.getTag());
        });

        ibReturn.setOnClickListener(b -> finish());
        tvTransfer.setOnClickListener(b -> send());
    }

    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Rebuilds the selection from scratch: the new state is the opposite of the tag. With 4 albums
     * and tag false, all 4 positions are stored; with tag true, every row is cleared and the map
     * stays empty. All rows are then redrawn, and the counters are updated.
     */
    private void selectAll() {
        if (albumListViewData == null){
            return;
        }
        selectedItems.clear();
        boolean isSelectAll = !(boolean) selectAll.getTag();

        for (int i =0; i< albumListViewData.size(); i++) {
            PhotoAlbumViewData data = albumListViewData.get(i);

            data.setSelect(isSelectAll);
            if (isSelectAll) {
                selectedItems.put(i, data.getAlbumId());
            }
        }
        photoAlbumAdapter.notifyItemRangeChanged(0, albumListViewData.size());
        changeCount();
    }

    /**
     * The transfer label shows the total photo count of the selected albums, not how many albums
     * are selected. For example, albums holding 10 and 25 photos give "(35)". The tag becomes true
     * only when every album, and at least one, is selected.
     */
    private void changeCount() {
        int count = 0;
        for (Integer key : selectedItems.keySet()) {
            count += albumListViewData.get(key).getCount();
        }
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", String.valueOf(count)));
        if (albumListViewData.size() == selectedItems.size() && selectedItems.size() != 0){
            selectAll.setTag(true);
        }else {
            selectAll.setTag(false);
        }
    }

    @Override
    public void delete() {
    }

    @Override
    public void transfer() {
    }


    /**
     * The first bucket in the collection's iteration order is renamed to the "all photos" string;
     * the others keep their names. Each bucket becomes a row through the adapter, then loading
     * ends and the empty-state text is updated, even when list is null.
     */
    @Override
    public void albumList(Collection<BucketResponseData> list) {
        if (list != null) {
            boolean isAllPhotos = true;
            for (BucketResponseData dataModel : list) {

                if (isAllPhotos) {
                    isAllPhotos = false;
                    dataModel.setName(getString(R.string.photo_all_photos));
                }
                PhotoAlbumViewData photoViewData = getPhotoAlbumViewData(dataModel);
                photoAlbumAdapter.update(photoViewData);
            }

        }
        resetLoading(false);
        loading = false;
        showNoPhoto();
        stopLoadingDialog();
    }

    private PhotoAlbumViewData getPhotoAlbumViewData(BucketResponseData dataModel) {
        PhotoAlbumViewData photoAlbumViewData = new PhotoAlbumViewData();
        photoAlbumViewData.setName(dataModel.getName());
        // The thumbnail reference is passed through UrlUtil.getUri before it is stored in the view
        // data.
        photoAlbumViewData.setThumbnailUrl(UrlUtil.getUri(dataModel.getThumbnailUrl()));
        photoAlbumViewData.setCount(dataModel.getCount());
        photoAlbumViewData.setAlbumId(dataModel.getAlbumId());
        return photoAlbumViewData;
    }


    /**
     * INVISIBLE rather than GONE, so the text keeps its space in the layout when hidden.
     */
    private void showNoPhoto() {
        if (albumListViewData == null || albumListViewData.size() == 0) {
            tvNoPhoto.setVisibility(View.VISIBLE);
        } else {
            tvNoPhoto.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void list(ResponseListData data) {

    }

    /**
     * Does nothing without a selection.
     */
    private void send() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        List<TransferEntity> data = new ArrayList<>();
        for (int key : selectedItems.keySet()) {
            // one entity per selected album
            TransferEntity entity = new TransferEntity();
            // Each entity has the type "album", a single path (the album id) and, as its parent
            // node, the album name read from the row at that position. All of them go to
            // sendFolder in one call.
            entity.setFileType("album");
            List<String> paths = new ArrayList<>();
            paths.add(selectedItems.get(key));
            entity.setPaths(paths);
            entity.setParentNode(albumListViewData.get(key).getName());
            data.add(entity);
        }
        super.sendFolder(data, "album");
    }
}
