/*
 * Shows the device's photo albums in a one-column list. The user can open an album, or enter a
 * select mode to pick albums and then send or delete them. onCreate wires a MediaPresenter to a
 * CAlbumModel, builds the views, then requests the album list, which comes back through the
 * IMediaView callbacks. albumListViewData is the list the adapter was built over, and
 * selectedItems maps a row position in it to that row's album id, so the two must be kept in step.
 * Deletion runs on an IO thread while a main-thread Handler counts finished deletions into a
 * progress dialog.
 */
package com.zenrivio.anytrans.view.explore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.PhotoAlbumAdapter;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.cmodel.photo.CAlbumModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anytrans.viewmodel.manager.PhotoAlbumViewData;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ResponseListData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoAlbumActivity extends ExploreBaseActivity implements IMediaView<Collection<BucketResponseData>, ResponseListData> {
    /**
     * Log tag for the debug messages written when the category popup or a delete fails.
     */
    private static final String TAG = PhotoAlbumActivity.class.getName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView albumRecyleView;
    private TextView tvNoPhoto;

    private ImageButton tvChangeToSelectState;

    /**
     * In Normal a tap opens an album; in Select a tap toggles the row and pull-to-refresh is
     * refused; back returns from Select to Normal.
     */
    private ManagerViewPageState currentPageState = ManagerViewPageState.Normal;

    private Context mContext;
    private GridLayoutManager layoutManager;

    private ICMediaModel mediaModel;

    private PhotoAlbumAdapter photoAlbumAdapter;
    private List<PhotoAlbumViewData> albumListViewData;
    /**
     * Row position to album id for each selected row; changeCount, send and the delete path read
     * rows of albumListViewData by these positions.
     */
    private Map<Integer, String> selectedItems;

    private Handler handler;
    /**
     * deletingTotalCount is the summed photo count of the selected albums, and deletedCount rises
     * by one per handler message; the dialog shows them as done out of total.
     */
    private int deletingTotalCount;
    private int deletedCount;

    private View progressDialogView;
    private AlertDialog progressDialog;
    private TextView progressCountTV;
    private TextView selectedCountTV;

    /**
     * True from a list request until albumList answers, so a pull-to-refresh in between does not
     * start a second request.
     */
    private boolean loading;
    private TextView selectAll;
    private TextView tvCancelSelectState;
    private ImageButton ibReturn;
    private TextView title;

    private Group selectTopGroup;
    private View shadow;
    private Guideline guide;

    private ImageView ivArrow;
    private View viewTitleBg;


    /**
     * Built anew on each tap of the title background.
     */
    private PopSwitch popSwitch;

    protected MediaPresenter presenter;
    //===================================================================
    //initalize data
    //===================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_album_activity);

        // Order matters: initData creates the presenter and lists, initView builds the adapter
        // over albumListViewData, and loadData clears through that adapter, so loadData before
        // initView would hit a null adapter.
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
        // Created on the main thread, so the callback runs there; every message, whatever its what
        // value, counts as one finished deletion.
        handler = new Handler(msg -> {
            updateDeleteProgressCount();
            return true;
        });
    }

    private void updateDeleteProgressCount() {
        // The dialog's text view is nulled when the delete stream ends, so later messages are
        // dropped without counting.
        if (progressCountTV == null) {
            return;
        }

        // Example: with 3 done out of 12, this call raises deletedCount to 4 and the text shows 4
        // and 12.
        ++deletedCount;
        progressCountTV.setText(StringUtils.format(getString(R.string.manager_photo_delete_progress), String.valueOf(deletedCount), String.valueOf(deletingTotalCount)));
    }

    //将数据发送给模型，请求图片的相册列表信息；
    private void loadData() {
        // Rows are cleared before the request, so albumList fills an empty list; the loading flag
        // holds off refresh until the answer.
        super.showLoadingDialog();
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
        // Any return from the album detail screen reloads the whole list, whatever the result
        // code.
        if (requestCode == PhotoAlbumDetailActivity.detailPhotoRequestCode) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached before the reference is dropped.
        presenter.dettachView();
        presenter = null;
    }


    @Override
    public void delete() {
        // IMediaView callback; posting to the handler moves the progress count update onto the
        // main thread.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void list(ResponseListData t) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //在选择模式，点击返回键使得页面回归普通模式
        if (keyCode == KeyEvent.KEYCODE_BACK && currentPageState == ManagerViewPageState.Select) {
            changeToNormal();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void transfer() {
    }

    @Override
    public void albumList(Collection<BucketResponseData> datas) {
        // A null collection still ends loading, stops the spinner and shows the empty state.
        if (datas != null) {
            boolean isFirst = true;
            for (BucketResponseData bucket : datas) {
                // Only the first bucket is relabelled with the all-photos string. Example: buckets
                // A, B, C become the all-photos label, B, C.
                if (isFirst) {
                    bucket.setName(getString(R.string.photo_all_photos));
                    isFirst = false;
                }
                // 转换BucketData to AlbumListViewData
                PhotoAlbumViewData photoAlbumViewData = getPhotoAlbumViewData(bucket);
                // The adapter was built over albumListViewData, and showNoPhoto below reads that
                // same list after these updates.
                photoAlbumAdapter.update(photoAlbumViewData);
            }
        }
        resetLoading(false);
        loading = false;
        showNoPhoto();
        super.stopLoadingDialog();
    }

    private PhotoAlbumViewData getPhotoAlbumViewData(BucketResponseData bucket) {
        PhotoAlbumViewData photoAlbumViewData = new PhotoAlbumViewData();
        photoAlbumViewData.setName(bucket.getName());
        // The thumbnail path goes through UrlUtil.getUri; name, count and id are copied as given.
        photoAlbumViewData.setThumbnailUrl(UrlUtil.getUri(bucket.getThumbnailUrl()));
        photoAlbumViewData.setCount(bucket.getCount());
        photoAlbumViewData.setAlbumId(bucket.getAlbumId());
        return photoAlbumViewData;
    }

    private void showNoPhoto() {
        // An empty list also hides the select button and forces Normal mode, so Select mode cannot
        // stay on over an empty screen.
        if (albumListViewData == null || albumListViewData.size() == 0) {
            this.tvNoPhoto.setVisibility(View.VISIBLE);
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
            changeToNormal();
        } else {
            this.tvNoPhoto.setVisibility(View.INVISIBLE);
        }
    }


    //========================================================
    //initialize view
    //========================================================
    public void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        albumRecyleView = (RecyclerView) findViewById(R.id.photo_album_list);
        tvNoPhoto = (TextView) findViewById(R.id.tv_no_photo);
        tvChangeToSelectState = (ImageButton) findViewById(R.id.select);
        tvChangeToSelectState.setVisibility(View.GONE);

        ibReturn = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.album);

        selectedCountTV = (TextView) findViewById(R.id.selected_count);
        // The count label starts at zero; changeCount and send rewrite it.
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll = (TextView) findViewById(R.id.select_all);

        tvCancelSelectState = (TextView) findViewById(R.id.cancel_select);

        selectTopGroup = findViewById(R.id.group_top_select);

        shadow = findViewById(R.id.shadow);

        guide = findViewById(R.id.guide_top_group);

        ivArrow = findViewById(R.id.iv_arrow);
        // The arrow belongs to the category popup opened by tapping the title background, and
        // PopSwitch rotates it.
        ivArrow.setVisibility(View.VISIBLE);

        viewTitleBg = findViewById(R.id.title_bg);

        setRecyleviewLayoutManager();
        setListener();
    }

    private void setRecyleviewLayoutManager() {
        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(mContext, 1);
        albumRecyleView.setLayoutManager(layoutManager);
        photoAlbumAdapter = new PhotoAlbumAdapter(mContext, albumListViewData);
        // The adapter holds albumListViewData itself, so list changes appear after a notify call;
        // change animations are turned off on the next line, so notifyItemChanged redraws a row
        // without a cross-fade.
        albumRecyleView.setAdapter(photoAlbumAdapter);
        ((SimpleItemAnimator) albumRecyleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refused while a load runs or in Select mode, and then the spinner is stopped at
                // once.
                if (!loading && ManagerViewPageState.Select != currentPageState) {
                    resetLoading(true);
                    loadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        albumRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, albumRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position has no row, so it is ignored.
                if (position < 0) {
                    return;
                }
                if (currentPageState == ManagerViewPageState.Select) {
                    selectedPatternItemClick(position);
                } else {
                    noSelectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        tvCancelSelectState.setOnClickListener(v -> changeToNormal());
        selectAll.setOnClickListener(v -> {
            // The tag is null until the first tap; treating it as false means the first tap
            // selects every row.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll();
            // selectAll and changeCount have updated the tag, so true here means every row is
            // selected and the button offers deselect. Example: with 4 rows, the first tap selects
            // all and shows deselect all, and a second tap clears them and shows select all; with
            // 0 rows the tag stays false.
            selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        });

        ibReturn.setOnClickListener(v -> finish());
        tvChangeToSelectState.setOnClickListener(v -> {
            changeToSelect();
        });

        viewTitleBg.setOnClickListener(v -> {
            try {
                // "image" is this screen's category, so picking it in the popup only closes the
                // popup; a failure to show it is only logged.
                popSwitch = new PopSwitch(this);
                popSwitch.showPop(guide, "image", ivArrow);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
            }
        });
    }

    private void changeToNormal() {
        currentPageState = ManagerViewPageState.Normal;
        // Both mode switches change the state, the adapter's select flag, the header views and the
        // select toolbar together.
        photoAlbumAdapter.changeToSelect(false);
        showNoselectTopViews(true);
        selectTopGroup.setVisibility(View.GONE);
    }

    private void changeToSelect() {
        currentPageState = ManagerViewPageState.Select;
        photoAlbumAdapter.changeToSelect(true);
        showNoselectTopViews(false);
        selectTopGroup.setVisibility(View.VISIBLE);
    }

    public void showNoselectTopViews(boolean isVisible) {
        if (isVisible) {
            ibReturn.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);
            // The select button is hidden in both branches.
            tvChangeToSelectState.setVisibility(View.GONE);
        } else {
            ibReturn.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
            tvChangeToSelectState.setVisibility(View.GONE);
        }
    }

    private void resetLoading(boolean loading) {
        // Keeps the loading flag and the refresh spinner in step.
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    private void selectAll() {
        if (albumListViewData == null) {
            return;
        }
        selectedItems.clear();
        // Inverts the tag: false selects every row and records each position with its album id,
        // while true deselects all and leaves the map empty.
        boolean tmpSelect = !(boolean) selectAll.getTag();
        for (int i = 0; i < albumListViewData.size(); ++i) {
            PhotoAlbumViewData curItem = albumListViewData.get(i);
            curItem.setSelect(tmpSelect);
            if (tmpSelect) {
                selectedItems.put(i, curItem.getAlbumId());
            }
        }
        photoAlbumAdapter.notifyItemRangeChanged(0, albumListViewData.size());
        changeCount();
    }

    private void changeCount() {
        int count = 0;
        for (Integer key : selectedItems.keySet()) {
            // Sums the photo counts of the selected albums, not the number of albums. Example:
            // albums with 10 and 5 photos show 15.
            count = (int) (count + albumListViewData.get(key).getCount());
        }
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(count)));
        // 全部选中时标记为已全选
        if (albumListViewData.size() == selectedItems.size() && selectedItems.size() != 0) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
    }

    private void noSelectedPatternItemClick(int position) {
        Intent intent = new Intent();
        intent.setClass(mContext, PhotoAlbumDetailActivity.class);
        // The detail screen gets the album id and name; its return triggers the reload in
        // onActivityResult.
        intent.putExtra("albumId", albumListViewData.get(position).getAlbumId());
        intent.putExtra("albumName", albumListViewData.get(position).getName());
        startActivityForResult(intent, PhotoAlbumDetailActivity.detailPhotoRequestCode);
    }

    private void selectedPatternItemClick(int position) {
        PhotoAlbumViewData curData = albumListViewData.get(position);
        boolean tmpSelect = curData.isSelect();
        // Toggles one row: a selected row's position is removed, otherwise it is added with its
        // album id; then the row's flag flips and the count is recomputed.
        if (tmpSelect) {
            selectedItems.remove(position);
        } else {
            selectedItems.put(position, curData.getAlbumId());
        }
        curData.setSelect(!tmpSelect);
        photoAlbumAdapter.notifyItemChanged(position);
        changeCount();
    }

    @SuppressLint("CheckResult")
    private void asyncDeleteFile() {
        BaseOberver observer = new BaseOberver<ProgressData>() {
            @Override
            public void onNext(ProgressData value) {
                // Only the first emission opens the dialog.
                if (progressDialog == null) {
                    showProgressDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Error and completion both close the dialog, null progressCountTV so later
                // handler messages are not counted, and restore the page.
                if (progressDialog != null) {
                    progressCountTV = null;
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                //删除完成，恢复页面。
                updateViewAferDelete();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (progressDialog != null) {
                    progressCountTV = null;
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                //删除完成，恢复页面。
                updateViewAferDelete();
            }
        };
        Observable.create((ObservableOnSubscribe<ProgressData>) emitter -> {
            try {
                // Runs on an IO thread; the total is the summed photo count of the selected rows
                // and is fixed before the single ProgressData that opens the dialog.
                deletedCount = 0;
                deletingTotalCount = 0;
                for (Integer key : selectedItems.keySet()) {
                    PhotoAlbumViewData curView = albumListViewData.get(key);
                    if (curView != null) {
                        deletingTotalCount = (int) (deletingTotalCount + curView.getCount());
                    }
                }
                emitter.onNext(new ProgressData());
                // Each selected album is removed from the list by its album id rather than by
                // position, then a folder delete request with that id goes to the presenter; a
                // failure on one album is logged and the loop moves on.
                for (Integer key : selectedItems.keySet()) {
                    try {
                        PhotoAlbumViewData curitem = removeViewData(selectedItems.get(key));
                        if (curitem == null) {
                            continue;
                        }
                        DeleteRequestModel requestItem = new DeleteRequestModel();
                        requestItem.setId(curitem.getAlbumId());
                        presenter.deleteFolder(requestItem);
                    } catch (Exception e) {
                        LogMessagerUtil.logDebug(TAG, "delete photos item failed:" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "delete photos failed:" + e.getMessage());
            } finally {

                // In finally, so completion is emitted even after an exception, and the dialog is
                // closed through onComplete.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void updateViewAferDelete() {
        // Clears the selection and the all-selected tag; the rows were already removed from the
        // list, so the whole data set is marked as changed.
        selectedItems.clear();
        selectAll.setTag(false);
        photoAlbumAdapter.notifyDataSetChanged();
        // 如果删完了之后，重新进行列表请求
        if (this.albumListViewData.size() == 0) {
            loadData();
        }

    }

    private void showProgressDialog() {
        progressDialogView = View.inflate(mContext, R.layout.manager_delete_photo_progress_dialog, null);
        progressCountTV = progressDialogView.findViewById(R.id.delete_photo_process_count_id);
        // The first text uses the number of selected albums as its total.
        progressCountTV.setText(StringUtils.format(getString(R.string.manager_photo_delete_progress), String.valueOf(0), String.valueOf(selectedItems.size())));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(progressDialogView);
        progressDialog = builder.create();
        // Not cancelable, so it stays open until the delete stream ends.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private PhotoAlbumViewData removeViewData(String key) {
        // A null or empty id returns null; otherwise the first row with a matching album id is
        // removed and returned, or null if no row matches.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        PhotoAlbumViewData result = null;
        for (int i = 0, size = this.albumListViewData.size(); i < size; ++i) {
            PhotoAlbumViewData curItem = this.albumListViewData.get(i);
            if (key.equals(curItem.getAlbumId())) {
                result = this.albumListViewData.remove(i);
                break;
            }
        }
        return result;
    }

    protected void send() {
        // With no selection, nothing is sent.
        if (selectedItems == null || selectedItems.size() == 0) {
            // 选着相册为0时
            return;
        }
        List<TransferEntity> datas = new ArrayList<>();
        Set<Integer> keys = selectedItems.keySet();
        // One TransferEntity per selected album, with type "album", the album id as its only path
        // and the album name as parent node; each sent row is then deselected and redrawn.
        for (int itemkey : keys) {
            TransferEntity tmpTransfer = new TransferEntity();
            tmpTransfer.setFileType("album");
            List<String> paths = new ArrayList<>();
            paths.add(selectedItems.get(itemkey));
            tmpTransfer.setPaths(paths);
            tmpTransfer.setParentNode(albumListViewData.get(itemkey).getName());
            datas.add(tmpTransfer);
            // 取消已选择的Item选择状态
            albumListViewData.get(itemkey).setSelect(false);
            photoAlbumAdapter.notifyItemChanged(itemkey);
        }
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        // Passes the list to ExploreBaseActivity.sendFolder with the same "album" type.
        super.sendFolder(datas, "album");
    }

}
