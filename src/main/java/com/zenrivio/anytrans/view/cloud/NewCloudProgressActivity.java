/*
 * Shows cloud transfer tasks on two view-pager pages, downloads at index 0 and uploads at index 1,
 * each an expandable list with an in-progress group and a finished group. Sticky EventBus progress
 * events fill four lists, moving a task to the finished list when its state becomes succeeded and
 * refreshing counts, the floating header and the tab titles. In management mode taps select rows,
 * recorded by task id in two maps. Delete cancels or drops the selected tasks on a worker thread
 * that reads copies, then posts list removals and a message to mHandler, which resets selection
 * and views on the UI thread.
 */
package com.zenrivio.anytrans.view.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tu.loadingdialog.LoadingDailog;
import com.flyco.tablayout.SlidingTabLayout;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.CloudDownAdapter;
import com.zenrivio.anytrans.adpater.CloudUploadAdapter;
import com.zenrivio.anytrans.adpater.HomeViewPagerAdapter;
import com.zenrivio.anytrans.cache.CloudTransferProgressChacheManager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudOp;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferSessionData;
import com.zenrivio.anytrans.eventbus.CloudResultOp;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.model.connection.AndroidInternetInfo;
import com.zenrivio.anytrans.model.connection.InternetObserver;
import com.zenrivio.anytrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anytrans.presenter.PhoneTransferPresenter;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.sqlite.CloudUploadTb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.container.ControlScrollViewPager;
import com.zenrivio.anytrans.view.viewinterface.ITransferView;
import com.zenrivio.anytrans.view.window.CloudTransferClearDialog;
import com.zenrivio.anytrans.viewmodel.cloud.CloudDownTitleEntity;
import com.zenrivio.anytrans.viewmodel.cloud.CloudUploadTitleEntity;
import com.zenrivio.anytrans.viewmodel.cloud.DownType;
import com.zenrivio.anytrans.viewmodel.cloud.UploadType;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.CloudUploadProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ITransferView is implemented so the presenter can attach this activity as its view; show
 * receives the session list and ignores it.
 */
public class NewCloudProgressActivity extends BaseActivity implements ITransferView<List<TransferSessionData>> {
    private ImageButton back;
    private ImageButton select;
    private TextView title;
    private SlidingTabLayout tableLayout;
    private ControlScrollViewPager viewPager;
    private PhoneTransferPresenter presenter;
    private TextView cancel;
    private TextView selectAll;
    private TextView selectCount;
    private Group selectGroup;
    private View line;
    private LinearLayout delete;
    //上传中
    private List<CloudUploadProgressData> uploadingData = new ArrayList<>();
    //已上传
    private List<CloudUploadProgressData> uploadedData = new ArrayList<>();
    //下载中
    private List<CloudDownloadProgressData> downloadingData = new ArrayList<>();
    //已下载
    private List<CloudDownloadProgressData> downEdData = new ArrayList<>();

    /**
     * Exactly two entries, added in initData: index 0 backs the in-progress upload group and index
     * 1 the finished one. Each holds the count and the all-start flag that the floating header
     * reads.
     */
    private List<CloudUploadTitleEntity> cloudUploadTitleEntities = new ArrayList<>();

    /**
     * Same layout as the upload entities, for downloads: index 0 is downloading, index 1 is
     * downloaded.
     */
    private List<CloudDownTitleEntity> cloudDownTitleEntities = new ArrayList<>();

    private ExpandableListView downloadListView;
    private CloudDownAdapter cloudDownAdapter;

    private ExpandableListView uploadListView;
    private CloudUploadAdapter cloudUploadAdapter;
    private boolean showSelectCheckbox = false;
    /**
     * Loading dialog of the latest delete; reMoveProgress replaces it on each call and mHandler
     * dismisses it when the worker is done.
     */
    private LoadingDailog dialog;
    /**
     * Most methods act only on the pair of lists this flag picks, so it must track the visible
     * page; onPageSelected and initVp keep it in step.
     */
    private boolean whichPage = false; // 备注：false --  代表是点击的是下载页面   true--代表是点击的上传页面
    /**
     * True between changeToSelected and changeToNormal; recycleItemClick uses it to choose between
     * toggling a selection and opening or retrying a task.
     */
    private boolean whichState = false;  // 备注：false --  代表是点击的非管理模式    true -- 代表是管理模式
    private TextView noDataDownLoad;
    private TextView noDataUpLoad;
    private LinearLayout downloadHeadView;
    private LinearLayout uploadHeadView;
    /**
     * changeCount recomputes it from the map and list sizes after every selection change, so the
     * toggle follows the actual selection.
     */
    private boolean isSelectAll = false;  // 备注：false -- 默认全选    true -- 点击了全不选
    /**
     * Each selection is stored under a key not yet used in its map, and the value is the task
     * id. The "ing" map covers in-progress rows and the "ed" map covers
     * finished rows. reMoveProgress matches rows by the task id value, not by the key.
     */
    private Map<Integer, String> selectedItemsing = new HashMap<>();
    private Map<Integer, String> selectedItemsed = new HashMap<>();

    /**
     * Created on the activity's main thread without a looper argument, so its callback runs there.
     * What 0 ends a delete on the download page and 1 on the upload page. The worker posts its
     * list removals before sending the message, and both go through this queue in order, so the
     * refresh sees the trimmed lists.
     */
    private Handler mHandler = new Handler(message -> {
        switch (message.what) {
            case 0:  //下载
                // If either is missing the refresh is skipped; returning false from the callback
                // lets the Handler fall through to its own handleMessage.
                if (cloudDownAdapter == null || dialog == null) {
                    return false;
                }
                // updteViewAfterRemove runs before notifyDataSetChanged so the adapter redraws
                // with the cleared selection and new counts.
                updteViewAfterRemove();
                cloudDownAdapter.notifyDataSetChanged();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 1: //上传
                if (cloudUploadAdapter == null || dialog == null) {
                    return false;
                }
                updteViewAfterRemove();
                cloudUploadAdapter.notifyDataSetChanged();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
        return false;
    });
    /**
     * Start page read from the intent extra "op": 0 picks downloads, 1 uploads, and any other
     * value leaves the pager where it is. onKeyUp sets it to 2 when the task goes to the back.
     */
    private int op;
    /**
     * Static flag set to true right before a file is opened through presenter.play.
     */
    public static boolean returnNewCloudProgressActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cloud_progress);
        // Order matters: initData builds the adapters, initView finds the top views, initVp
        // attaches the adapters and finds the list and no-data views, and only then can
        // checkNoData and setListener touch them.
        initData();
        initView();
        initVp();
        checkNoData();
        setListener();
        // Registered only after all views exist, because greenrobot EventBus delivers stored
        // sticky events during register, and these handlers update the lists and views at once.
        EventBus.getDefault().register(this);
        // Requests download and upload history from CloudClientManager with the same two string
        // arguments; both result callbacks are empty, so nothing is done with the result here.
        CloudClientManager.getInstance().loadHistory("0", "100000", CloudOp.download, result -> {

        });
        CloudClientManager.getInstance().loadHistory("0", "100000", CloudOp.upload, result -> {

        });
        // Kept in a field so onDestroy detaches the same observer instance attached here.
        this.internetObserver = new InternetObserver(info -> handleInternetChanged(info));
        NetWorkChangeNotifyManager.getInstance().attacth(this.internetObserver);
    }

    /**
     * Every network change, whatever info holds, shows the same short toast on the application
     * context.
     */
    private void handleInternetChanged(AndroidInternetInfo info) {
        String reset = getString(R.string.internect_changed);
        Toast.makeText(getApplicationContext(), reset, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run before initVp, which hands these adapters to the list views. The adapters receive
     * the same list objects this activity later changes, so notifyDataSetChanged is enough to
     * redraw them.
     */
    private void initData() {
        presenter = new PhoneTransferPresenter(this);
        presenter.attachView(this);
        // Order matters: code elsewhere reads get(0) as the in-progress header and get(1) as the
        // finished one; each starts with count 0 and the all-start flag false.
        cloudUploadTitleEntities.add(new CloudUploadTitleEntity(0, UploadType.uploading, false));
        cloudUploadTitleEntities.add(new CloudUploadTitleEntity(0, UploadType.uploaded, false));


        cloudDownTitleEntities.add(new CloudDownTitleEntity(0, DownType.downing, false));
        cloudDownTitleEntities.add(new CloudDownTitleEntity(0, DownType.downed, false));
        cloudUploadAdapter = new CloudUploadAdapter(this, cloudUploadTitleEntities, uploadingData, uploadedData, new CloudUploadAdapter.CallBack() {
            @Override
            public void longClick(CloudUploadProgressData data) {
                // A long press on any row enters management mode without selecting that row.
                changeToSelected();
            }

            @Override
            public void click(int group, UploadType type) {
                // A negative index cannot be looked up in the lists, so the tap is dropped before
                // recycleItemClick.
                if (group < 0) {
                    return;
                }
                // isDown is true for the finished group on either page; the uploaded type maps to
                // it just as downed does below.
                recycleItemClick(group, type == UploadType.uploaded);
            }

            @Override
            public void checkAllStart() {
                checkAllStopOrStart();
            }
        });

        cloudDownAdapter = new CloudDownAdapter(this, cloudDownTitleEntities, downloadingData, downEdData, new CloudDownAdapter.CallBack() {
            @Override
            public void click(int group, DownType type) {
                if (group < 0) {
                    return;
                }
                recycleItemClick(group, type == DownType.downed);
            }

            @Override
            public void longClick(CloudDownloadProgressData data) {
                changeToSelected();
            }

            @Override
            public void checkAllStart() {
                checkAllStopOrStart();
            }
        });

    }


    private void setListener() {
        // Routed through onKeyUp so the on-screen back behaves like the hardware key: it leaves
        // management mode first, otherwise it sends the task to the back.
        back.setOnClickListener(v -> {
            onKeyUp(KeyEvent.KEYCODE_BACK, null);
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0: // 代表是下载界面
                        whichPage = false;  // 备注：如果用户点击到了下载界面，标志开关置为 false
                        break;
                    case 1:  // 代表是上传界面
                        whichPage = true; // 备注：如果用户点击到了上传界面，标志开关置为 true
                        break;
                }
                checkNoData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        select.setOnClickListener(v -> {
            changeToSelected();   //  备注：进入到管理模式
        });
        cancel.setOnClickListener(v -> {
            changeToNormal();   // 备注：退出管理模式
        });
        selectAll.setOnClickListener(v -> {
            if (!isSelectAll) {    //  备注：表示当前没有全部选中，需进行全选
                selectAll();
            } else {              // 表示当前已经全部选中，需点击进行取消所有选状态
                deSelectAll();
            }


        });
        delete.setOnClickListener(v -> {
            // Chooses the dialog by page; both end in reMoveProgress, which reads whichPage again
            // to pick the lists.
            if (whichPage){
                showDeleUpLoadData();
            }else {
                showDeleDownLoadData();
            }

        });


        downloadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Floating header: when the first visible child holds a title view it is a group
                // title row, so the floating copy is hidden; otherwise the header is redrawn for
                // firstVisibleItem, which is a flat list position.
                View child = view.getChildAt(0);
                if (child != null && child.findViewById(R.id.title) != null) { //分组标题本身可见时隐藏悬浮标题
                    downloadHeadView.setVisibility(View.GONE);
                } else {
                    updateDownloadHeadView(firstVisibleItem);
                }

            }
        });
        uploadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View child = view.getChildAt(0);
                // Same rule as the download list: a visible group title row hides the floating
                // upload header.
                if (child != null && child.findViewById(R.id.title) != null) {
                    uploadHeadView.setVisibility(View.GONE);
                } else {
                    updateUploadHeadView(firstVisibleItem);
                }

            }
        });

    }

    /**
     * Chooses between the in-progress and finished headers by comparing the flat position with the
     * downloading count. Example: with 3 downloading rows, positions 0 to 3 use entity 0 with the
     * all-start button shown, and position 4 onward uses entity 1 with the button hidden.
     */
    private void updateDownloadHeadView(int group) {
        //当group大于正在下载的数据时，显示已下载  否则显示正在下载
        if (downloadingData.size() > 0 || downEdData.size() > 0) {
            // Only ever made visible here; the scroll listener is what hides it again.
            downloadHeadView.setVisibility(View.VISIBLE);
        }
        //显示下载状态
        ((TextView) downloadHeadView.findViewById(R.id.title)).setText(String.format(this.getString(group > downloadingData.size() ? R.string.cloud_transfer_downed : R.string.cloud_transfer_downing), cloudDownTitleEntities.get(group > downloadingData.size() ? 1 : 0).getDownCount() + ""));
        //当group大于正在下载的数据时，隐藏全部按钮
        downloadHeadView.findViewById(R.id.task_button).setVisibility(group > downloadingData.size() ? View.GONE : View.VISIBLE);

        ((TextView) downloadHeadView.findViewById(R.id.task_button)).setText(this.getString(cloudDownTitleEntities.get(group > downloadingData.size() ? 1 : 0).isAllStart() ? R.string.cloud_transfer_allstop : R.string.cloud_transfer_allstart));
        // The button is marked selected while the flag is false, which is also when its text reads
        // all start.
        downloadHeadView.findViewById(R.id.task_button).setSelected(!cloudDownTitleEntities.get(group > downloadingData.size() ? 1 : 0).isAllStart());
    }

    /**
     * Mirrors updateDownloadHeadView for uploads, comparing the position with the in-progress
     * upload count to choose entity 0 or 1.
     */
    private void updateUploadHeadView(int group) {
        if (uploadingData.size() > 0 || uploadedData.size() > 0) {
            uploadHeadView.setVisibility(View.VISIBLE);
        }
        //显示上传状态
        ((TextView) uploadHeadView.findViewById(R.id.title)).setText(String.format(this.getString(group > uploadingData.size() ? R.string.cloud_transfer_uploaded : R.string.cloud_transfer_uploading), cloudUploadTitleEntities.get(group > uploadingData.size() ? 1 : 0).getUploadCount() + ""));
        //当group大于正在上传的数据时，隐藏全部按钮
        uploadHeadView.findViewById(R.id.task_button).setVisibility(group > uploadingData.size() ? View.GONE : View.VISIBLE);

        ((TextView) uploadHeadView.findViewById(R.id.task_button)).setText(this.getString(cloudUploadTitleEntities.get(group > uploadingData.size() ? 1 : 0).isAllStart() ? R.string.cloud_transfer_allstop : R.string.cloud_transfer_allstart));
        uploadHeadView.findViewById(R.id.task_button).setSelected(!cloudUploadTitleEntities.get(group > uploadingData.size() ? 1 : 0).isAllStart());
    }

    /**
     * 备注：显示删除确认弹窗
     */
    private void showDeleUpLoadData() {
        SetDialogView dialog = new SetDialogView(this);
        // Both branches confirm into reMoveProgress; only the description differs, one text when
        // in-progress uploads are selected and another when none are.
        if (selectedItemsing.size() > 0) {
            dialog.setDialog(this, new SetDialogView.CallBack() {
                @Override
                public void confirm(View v) {
                    reMoveProgress();
                }

                @Override
                public void cancel(View v) {
                }
            }, NewCloudProgressActivity.this.getResources().getString(R.string.cloud_transfer_delete_up), NewCloudProgressActivity.this.getResources().getString(R.string.cloud_transfer_delete_up_des), NewCloudProgressActivity.this.getResources().getString(R.string.cancel), NewCloudProgressActivity.this.getResources().getString(R.string.delete));
        } else {
            dialog.setDialog(this, new SetDialogView.CallBack() {
                @Override
                public void confirm(View v) {
                    reMoveProgress();
                }

                @Override
                public void cancel(View v) {
                }
            }, NewCloudProgressActivity.this.getResources().getString(R.string.cloud_transfer_delete_up), NewCloudProgressActivity.this.getResources().getString(R.string.cloud_transfer_delete_up_des_ex), NewCloudProgressActivity.this.getResources().getString(R.string.cancel), NewCloudProgressActivity.this.getResources().getString(R.string.delete));
        }
    }

    /**
     * 备注：显示删除确认弹窗
     */
    private void showDeleDownLoadData() {
        // The dialog gets the number of selected finished downloads. On confirm, the local files
        // of those downloads are deleted before the tasks are removed; on decline only the tasks
        // are removed.
        CloudTransferClearDialog customDialog = new CloudTransferClearDialog(this, selectedItemsed.size(), confirm -> {
            // This map holds the path of every selected entry in downEdData, keyed 0..n-1.
            Map<Integer, String> selectedItems = getIntegerStringMap();
            if (confirm) {
                // Nothing to delete from storage, so the tasks are removed at once without
                // starting DeleteAsync.
                if (selectedItems == null || selectedItems.size() == 0) {
                    reMoveProgress();
                    return;
                }
                // delete(i) reads i as a key of selectedItems and deletes that path; complete
                // hands over to reMoveProgress to drop the task rows.
                new DeleteAsync(NewCloudProgressActivity.this, selectedItems) {
                    @Override
                    public void delete(int i) {
                        FileUtil.delete(selectedItems.get(i));

                    }

                    @Override
                    public void deleteConfirm() {
                    }

                    @Override
                    public void complete() {
                        reMoveProgress();
                    }
                }.ensureDelete();

            } else {
                // Declining the file deletion still removes the selected tasks and leaves the
                // local files in place.
                reMoveProgress();
            }
        });
    }

    /**
     * 备注：删除选中的任务
     */
    final void reMoveProgress() {
        // Not cancelable and not dismissed by outside taps, so the user waits until mHandler
        // dismisses it after the worker finishes.
        dialog = new LoadingDailog.Builder(this)
                .setMessage(NewCloudProgressActivity.this.getResources().getString(R.string.cloud_dialog_deleting))
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        //下载页面点击到删除按钮之后，走这里
        if (!whichPage) {
            // The worker reads copies taken here on the UI thread. The lists themselves are only
            // changed on the UI thread, through mHandler.
            final List<CloudDownloadProgressData> downloadingCopy = new ArrayList<>(downloadingData);
            final List<CloudDownloadProgressData> downEdCopy = new ArrayList<>(downEdData);
            final Map<Integer, String> ingCopy = new HashMap<>(selectedItemsing);
            final Map<Integer, String> edCopy = new HashMap<>(selectedItemsed);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each in-progress row is compared with every selected task id, so the cost is
                    // rows times selections; keys are ignored and only values matter. Matched
                    // tasks are cancelled through CloudClientManager and collected for removal.
                    if (ingCopy.size() > 0) {
                        List<CloudDownloadProgressData> cloudProgress = new ArrayList<>();
                        for (int i = 0; i < downloadingCopy.size(); i++) {
                            for (Integer key : ingCopy.keySet()) {
                                if (downloadingCopy.get(i).getProgressData().getTaskId().equals(ingCopy.get(key))) {
                                    CloudClientManager.getInstance().cancel(CloudOp.download, downloadingCopy.get(i).getProgressData().getTaskId());
                                    cloudProgress.add(downloadingCopy.get(i));
                                    // One CloudResultOp is posted for each matched in-progress
                                    // row.
                                    EventBusSendMsg.post(new CloudResultOp());
                                }
                            }
                        }
                        // Posted rather than applied here because the lists are changed only on
                        // the UI thread; removeAll drops every row equal to a matched one.
                        mHandler.post(() -> downloadingData.removeAll(cloudProgress));
                    }
                    // Finished downloads are not cancelled; only their database row, looked up by
                    // task id, is deleted.
                    if (edCopy.size() > 0) {
                        List<CloudDownloadProgressData> cloudProgress = new ArrayList<>();

                        for (int i = 0; i < downEdCopy.size(); i++) {
                            for (Integer key : edCopy.keySet()) {
                                if (downEdCopy.get(i).getProgressData().getTaskId().equals(edCopy.get(key))) {
                                    // 备注：直接从数据库中移除数据
                                    SqliteClientManager.getInstance().delete(new CloudDownloadTb(), null, edCopy.get(key));
                                    cloudProgress.add(downEdCopy.get(i));
                                }
                            }
                        }
                        mHandler.post(() -> downEdData.removeAll(cloudProgress));
                    }
                    // Sent after the removal posts, so mHandler refreshes only once both lists are
                    // trimmed. It is sent even when no rows matched, which still clears the
                    // selection and dismisses the dialog.
                    mHandler.sendEmptyMessage(0);
                }
            }).start();

        }

        //上传页面点击到删除按钮之后，走这里
        if (whichPage) {
            // Upload page: the same steps as the download branch, on the upload lists, ending with
            // message 1.
            final List<CloudUploadProgressData> uploadingCopy = new ArrayList<>(uploadingData);
            final List<CloudUploadProgressData> uploadedCopy = new ArrayList<>(uploadedData);
            final Map<Integer, String> ingCopy = new HashMap<>(selectedItemsing);
            final Map<Integer, String> edCopy = new HashMap<>(selectedItemsed);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ingCopy.size() > 0) {
                        List<CloudUploadProgressData> cloudProgress = new ArrayList<>();

                        for (int i = 0; i < uploadingCopy.size(); i++) {
                            for (Integer key : ingCopy.keySet()) {
                                if (uploadingCopy.get(i).getProgressData().getTaskId().equals(ingCopy.get(key))) {
                                    // Each selected in-progress upload is cancelled by task id
                                    // before it is removed from view.
                                    CloudClientManager.getInstance().cancel(CloudOp.upload, uploadingCopy.get(i).getProgressData().getTaskId());
                                    cloudProgress.add(uploadingCopy.get(i));
                                    EventBusSendMsg.post(new CloudResultOp());
                                }
                            }
                        }
                        mHandler.post(() -> uploadingData.removeAll(cloudProgress));
                    }
                    if (edCopy.size() > 0) {
                        List<CloudUploadProgressData> cloudProgressData = new ArrayList<>();
                        for (int i = 0; i < uploadedCopy.size(); i++) {
                            for (Integer key : edCopy.keySet()) {
                                String value = edCopy.get(key);
                                if (uploadedCopy.get(i).getProgressData().getTaskId().equals(value)) {
                                    cloudProgressData.add(uploadedCopy.get(i));
                                    //备注：取消本地缓存
                                    SqliteClientManager.getInstance().delete(new CloudUploadTb(), null, edCopy.get(key));
                                }
                            }
                        }
                        mHandler.post(() -> uploadedData.removeAll(cloudProgressData));
                    }
                    // Same order as the download branch: removals first, then the refresh message.
                    mHandler.sendEmptyMessage(1);
                }
            }).start();
        }

    }

    /**
     * 备注：退出管理模式后重置部分视图
     */
    private void updteViewAfterRemove() {
        //清除数据源
        selectedItemsing.clear();
        selectedItemsed.clear();
        //还原选中文件个数  设置成default
        selectCount.setText(String.format(getString(R.string.manager_photo_selected_count), "0"));
        delete.setVisibility(View.GONE);
        //  备注：当前处在下载页面，如果已下载和正在下载都为0，则允许退出管理模式
        if (!whichPage && downloadingData.size() + downEdData.size() <= 0) {
            changeToNormal();
        }
        // 备注：当前处在上传页面，如果已上传和正在上传都为0，则允许退出管理模式
        if (whichPage && uploadedData.size() + uploadingData.size() <= 0) {
            changeToNormal();
        }
        // Header counts come from the trimmed lists; only the current page's entities are
        // recounted, since only its lists changed.
        if (whichPage) {
            cloudUploadTitleEntities.get(0).setUploadCount(uploadingData.size());
            cloudUploadTitleEntities.get(1).setUploadCount(uploadedData.size());
            updateUploadHeadView(uploadListView.getFirstVisiblePosition());
        } else {
            cloudDownTitleEntities.get(0).setDownCount(downloadingData.size());
            cloudDownTitleEntities.get(1).setDownCount(downEdData.size());
            updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
        }
        // Tab titles show the in-progress counts of both pages.
        setTableCountSize(downloadingData.size(), uploadingData.size());
        // Runs in every case, so a finished delete always leaves management mode.
        changeToNormal();   // 备注：进入到正常的非管理模式
        // checkNoData comes last so an emptied page shows its placeholder and hides the manage
        // button.
        checkNoData();
    }


    /**
     * 切换到非管理模式的样式
     */
    private void changeToNormal() {
        whichState = false;
        selectGroup.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);  // 备注：显示后退按钮
        title.setVisibility(View.VISIBLE); // 备注：显示标题
        select.setVisibility(View.VISIBLE); // 备注：显示管理按钮
        tableLayout.setVisibility(View.VISIBLE); // 备注：显示一级菜单
        line.setVisibility(View.VISIBLE); // 备注：显示线条
        viewPager.setScroll(true);    // 备注：设置可以滑动，也就是可以切换上传和下载
        cloudUploadAdapter.changeToSelected(false); // 通知上传适配器 是否进入到选择模式的Item样式
        cloudDownAdapter.changeToSelected(false); //通知下载适配器 是否进入到选择模式的Item样式
        selectCount.setText(String.format(getString(R.string.manager_photo_selected_count), "0"));
        // Clears both maps, the row flags on the current page and the counters.
        deSelectAll();
    }

    /**
     * 取消所有选中状态
     */
    private void deSelectAll() {
        selectedItemsed.clear();
        selectedItemsing.clear();
        if (!whichPage) {       // 备注：如果当前是处在下载的页面
            for (int i = 0; i < downloadingData.size(); i++) {
                downloadingData.get(i).setSelect(false);    // 备注：进行取消所有已选中状态
            }
            cloudDownAdapter.notifyDataSetChanged();
            for (int i = 0; i < downEdData.size(); i++) {
                downEdData.get(i).setSelect(false);
            }
            cloudDownAdapter.notifyDataSetChanged();
        }
        if (whichPage) {          // 备注：如果当前是处在上传的页面
            for (int i = 0; i < uploadingData.size(); i++) {
                uploadingData.get(i).setSelect(false);
            }
            cloudUploadAdapter.notifyDataSetChanged();
            for (int i = 0; i < uploadedData.size(); i++) {
                uploadedData.get(i).setSelect(false);
            }
            cloudUploadAdapter.notifyDataSetChanged();
        }
        selectAll.setText(this.getText(R.string.select_all));

        selectCount.setText(String.format(getString(R.string.manager_photo_selected_count), "0"));

        // changeCount then hides the delete button, since both maps are now empty.
        changeCount();
    }

    /**
     * 备注：重新设置取消全不选视图文字
     */
    private void changeCount() {
        if (selectedItemsed.size() == 0 && selectedItemsing.size() == 0) {   //备注：都没有选中，隐藏删除按钮
            delete.setVisibility(View.GONE);
        } else {           //备注：已选中，显示删除按钮
            delete.setVisibility(View.VISIBLE);
        }
        // A selection smaller than the current page's row total resets the toggle to select all.
        if (!whichPage && whichState && selectedItemsed.size() + selectedItemsing.size() < downEdData.size() + downloadingData.size()) {  // 备注：如果已选的总数小于所有的item数，需放到全选
            isSelectAll = false;
        }
        if (whichPage && whichState && selectedItemsed.size() + selectedItemsing.size() < uploadedData.size() + uploadingData.size()) {
            isSelectAll = false;
        }
        // The toggle becomes "deselect all" when the current page's lists are fully selected and
        // not empty. Example: 2 downloading and 3 downloaded rows, with map sizes 2 and 3, gives true.
        // When a page has no rows, the 0 == 0 match is excluded by the size > 0 check.
        if (!whichPage && selectedItemsed.size() == downEdData.size() && selectedItemsing.size() == downloadingData.size() && (downEdData.size() > 0 || downloadingData.size() > 0) || whichPage && selectedItemsed.size() == uploadedData.size() && selectedItemsing.size() == uploadingData.size() && (uploadedData.size() > 0 || uploadingData.size() > 0)) { // 备注：如果下载中的数据源和已下载数据源全等于已选数据
            selectAll.setText(this.getText(R.string.deselect_all));
            isSelectAll = true;  // 备注：点击全不选之后设置为true，也就是默认全不选
        } else {   //备注：  如果所有列表中数据和选中数据不相等
            selectAll.setText(this.getText(R.string.select_all));
            isSelectAll = false;  // 备注：点击全选之后重置为false，也就是默认全选
        }
    }

    /**
     * 备注：全选，更改视图下的文字
     */
    private void selectAll() {
        if (!whichPage && whichState) {
            if (selectedItemsed == null && selectedItemsing == null) {  // 备注：如果数据源为空，也显示为空
                return;
            }
            selectedItemsed.clear();
            selectedItemsing.clear();
            for (int i = 0; i < downloadingData.size(); i++) {
                CloudDownloadProgressData progressData = downloadingData.get(i);
                progressData.setSelect(true);
                // Key i is the row index at selection time; later removals go by task id and new
                // picks use nextFreeKey, so these keys need not stay aligned with positions.
                selectedItemsing.put(i, progressData.getProgressData().getTaskId());    // 备注：进行选中
            }
            cloudDownAdapter.notifyDataSetChanged();
            for (int i = 0; i < downEdData.size(); i++) {
                CloudDownloadProgressData progressData = downEdData.get(i);
                progressData.setSelect(true);
                selectedItemsed.put(i, progressData.getProgressData().getTaskId());
            }
            cloudDownAdapter.notifyDataSetChanged();
        }
        if (whichPage && whichState) {
            if (selectedItemsed == null && selectedItemsing == null) {
                return;
            }
            selectedItemsed.clear();
            selectedItemsing.clear();
            for (int i = 0; i < uploadingData.size(); i++) {
                CloudUploadProgressData progressData = uploadingData.get(i);
                progressData.setSelect(true);
                selectedItemsing.put(i, progressData.getProgressData().getTaskId());
            }
            cloudUploadAdapter.notifyDataSetChanged();
            for (int i = 0; i < uploadedData.size(); i++) {
                CloudUploadProgressData progressData = uploadedData.get(i);
                progressData.setSelect(true);
                selectedItemsed.put(i, progressData.getProgressData().getTaskId());
            }
            cloudUploadAdapter.notifyDataSetChanged();
        }
        selectAll.setText(this.getText(R.string.deselect_all));

        // Example: 2 downloading and 3 downloaded rows make the count 5.
        selectCount.setText(String.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItemsing.size() + selectedItemsed.size())));

        changeCount();
    }

    /**
     * 进入到管理模式
     */
    private void changeToSelected() {
        whichState = true;
        selectGroup.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        select.setVisibility(View.GONE);
        tableLayout.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        viewPager.setScroll(false);
        cloudUploadAdapter.changeToSelected(true);
        cloudDownAdapter.changeToSelected(true);
    }

    /**
     * The result is never null. Keys are 0..n-1 over the selected entries in downEdData order and
     * values are local file paths. On an exception the error is logged and whatever was collected
     * so far is returned.
     */
    @NonNull
    private Map<Integer, String> getIntegerStringMap() {
        Map<Integer, String> selectedItems = new HashMap<>();
        try {
            if (downEdData != null) {
                int pos = 0;
                for (CloudDownloadProgressData fileInfo : downEdData) {
                    if (selectedItemsed.containsValue(fileInfo.getProgressData().getTaskId())) {
                        selectedItems.put(pos++, fileInfo.getProgressData().getPath());
                    }
                }
            }
        } catch (Exception ex) {
            LogMessagerUtil.error(this.getClass(), "prepare selectedItems ex:" + ex.getMessage());
        }
        return selectedItems;
    }

    /**
     * Returns the smallest unused key not below the map's size. Example: keys {0, 2} give size 2,
     * 2 is taken, so the result is 3; keys {1} give 2. Since the result is never in use, a put
     * with it never overwrites another selection.
     */
    private static int nextFreeKey(Map<Integer, String> map) {
        int key = map.size();
        while (map.containsKey(key)) {
            key++;
        }
        return key;
    }

    /**
     * Builds the two pages, download first, so page 0 is downloads and page 1 uploads, then picks
     * the start page from the intent. It needs initView's viewPager and tableLayout and initData's
     * adapters, and runs before setListener.
     */
    private void initVp() {
        List<View> mViews = new ArrayList<>();
        View view = View.inflate(this, R.layout.view_cloud_down_list_layout, null);
        downloadHeadView = view.findViewById(R.id.head_view);
        // The header button toggles the in-progress entity's all-start flag, tells the adapter to
        // start or stop all tasks to match, then redraws the header.
        downloadHeadView.findViewById(R.id.task_button).setOnClickListener(v -> {
            if (!cloudDownTitleEntities.get(0).isAllStart()) {
                cloudDownTitleEntities.get(0).setAllStart(true);
                cloudDownAdapter.stopOrStartAll(true);
            } else {
                cloudDownTitleEntities.get(0).setAllStart(false);
                cloudDownAdapter.stopOrStartAll(false);
            }
            updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
        });
        downloadListView = view.findViewById(R.id.down_list_view);
        downloadListView.setAdapter(cloudDownAdapter);
        // Both groups are expanded so the flat positions seen by the scroll listener follow the
        // row counts used by updateDownloadHeadView.
        downloadListView.expandGroup(0);
        downloadListView.expandGroup(1);
        noDataDownLoad = view.findViewById(R.id.no_data);
        View view1 = View.inflate(this, R.layout.view_cloud_upload_list_layout, null);
        uploadHeadView = view1.findViewById(R.id.head_view);
        uploadHeadView.findViewById(R.id.task_button).setOnClickListener(v -> {
            if (!cloudUploadTitleEntities.get(0).isAllStart()) {
                cloudUploadTitleEntities.get(0).setAllStart(true);
                cloudUploadAdapter.stopOrStartAll(true);
            } else {
                cloudUploadTitleEntities.get(0).setAllStart(false);
                cloudUploadAdapter.stopOrStartAll(false);
            }
            updateUploadHeadView(uploadListView.getFirstVisiblePosition());
        });
        uploadListView = view1.findViewById(R.id.upload_list_view);
        uploadListView.setAdapter(cloudUploadAdapter);
        uploadListView.expandGroup(0);
        uploadListView.expandGroup(1);
        noDataUpLoad = view1.findViewById(R.id.no_data);
        mViews.add(view);
        mViews.add(view1);
        HomeViewPagerAdapter mAdapter = new HomeViewPagerAdapter(mViews, this);
        // A limit of 2 keeps both pages instantiated, so both list views and no-data views stay in
        // use whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        tableLayout.setViewPager(viewPager, new String[]{getString(
                R.string.cloud_transfer_download_ex), getResources().getString(R.string.upload)});
        tableLayout.setTextUnselectColor(Color.parseColor("#666666"));

        //根据是否是上传下载来选择默认展示页面
        Bundle bundle = this.getIntent().getExtras();
        // With no op extra the field keeps its previous value, 0 on first creation, so the
        // download page is shown; an op of 2 or any other value leaves the pager on page 0 with
        // whichPage false.
        if (bundle != null) {
            if (bundle.containsKey("op")) {
                op = bundle.getInt("op", 2);
            }
        }
        // whichPage is set by hand here because the page-change listener is only added later, in
        // setListener.
        if (op == 0) {
            viewPager.setCurrentItem(op);
            whichPage = false;  // 备注：代表是点击的是下载页面
        } else if (op == 1) {
            viewPager.setCurrentItem(op);
            whichPage = true;   // 备注：代表是点击的是上传页面
        }

    }

    /**
     * Posted to the tab layout, so the titles are rebuilt on a later turn of the UI queue. The
     * arguments only choose which titles carry a count; the numbers shown are read from
     * downloadingData and uploadingData when the runnable runs. Example: 0 downloads and 2 uploads
     * label only the upload tab, with 2.
     */
    private void setTableCountSize(int downSize, int upSize) {
        tableLayout.post(new Runnable() {
            @Override
            public void run() {
                if (downSize <= 0 && upSize > 0) { //只有上传
                    tableLayout.setViewPager(viewPager,
                            new String[]{getString(R.string.cloud_transfer_download_ex), String.format(getString(R.string.cloud_transfer_upload), String.valueOf(uploadingData.size()))});
                } else if (downSize > 0 && upSize <= 0) {
                    tableLayout.setViewPager(viewPager,
                            new String[]{String.format(getString(R.string.cloud_transfer_download), String.valueOf(downloadingData.size())), getString(R.string.upload)});
                } else if (downSize > 0 && upSize > 0) {
                    tableLayout.setViewPager(viewPager,
                            new String[]{String.format(getString(R.string.cloud_transfer_download), String.valueOf(downloadingData.size())), String.format(getString(R.string.cloud_transfer_upload), String.valueOf(uploadingData.size()))});
                } else if (downSize <= 0 && upSize <= 0) {
                    tableLayout.setViewPager(viewPager,
                            new String[]{getString(R.string.cloud_transfer_download_ex), getString(R.string.upload)});
                }
            }
        });
    }

    /**
     * Only looks up the top-bar views; it must run before initVp and setListener, which use
     * viewPager, tableLayout and the buttons.
     */
    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        select = (ImageButton) findViewById(R.id.select);
        title = (TextView) findViewById(R.id.title);
        tableLayout = (SlidingTabLayout) findViewById(R.id.tablayout);
        viewPager = (ControlScrollViewPager) findViewById(R.id.vp);
        cancel = (TextView) findViewById(R.id.cancel);
        selectAll = (TextView) findViewById(R.id.select_all);
        selectCount = (TextView) findViewById(R.id.select_count);
        selectCount.setText(String.format(getString(R.string.manager_photo_selected_count), "0"));
        selectGroup = findViewById(R.id.group_selected);
        line = findViewById(R.id.line);
        delete = (LinearLayout) findViewById(R.id.delete_bg);
    }

    @Override
    public void show(List<TransferSessionData> deviceEntity) {

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("op")) {
                op = bundle.getInt("op", 2);
            }
        }
        if (op == 0) {
            viewPager.setCurrentItem(op, false);
        } else if (op == 1) {
            viewPager.setCurrentItem(op, false);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dettachView();
        CloudTransferProgressChacheManager.getInstance().setShow(false);
        EventBus.getDefault().unregister(this);
        NetWorkChangeNotifyManager.getInstance().detach(this.internetObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache manager's shown flag is true only between onResume and onPause.
        CloudTransferProgressChacheManager.getInstance().setShow(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CloudTransferProgressChacheManager.getInstance().setShow(false);
    }

    /**
     * Shared by both progress handlers, so in-progress updates from uploads and downloads together
     * redraw at most once per second. Example: after a redraw at 5000 ms, an update at 6000 is
     * skipped and one at 6001 redraws.
     */
    private long time = 0;

    /**
     * 上传页面添加任务条目数据
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CloudUploadProgressData data) {
        int positionChecked = uploadingData.indexOf(data);
        //备注：表示在正在上传的数据源里找到了已经存在的数据
        if (positionChecked != -1) {
            //备注;如果此时的数据已经上传完成
            if (data.getProgressData().getTaskEnum() == TaskEnum.succeed) {
                //备注;判断一下当前的数据是否已经存在于已上传的数据源中
                int positionChecked2 = uploadedData.indexOf(data);
                // Already in the finished list: return without removing the in-progress entry.
                if (positionChecked2 != -1) {
                    return;
                }
                //只有上传的是源数据（同一个对象）的时候才能移除成功，否则移除不了，因为对象而异
                uploadingData.remove(data);
                // Rechecks the all-start flag now that one in-progress row is gone.
                checkAllStopOrStart();
                if (data.getSelect()) {
                    // A row selected while in progress stays selected after the move. It is
                    // recorded under a key not yet used in the map.
                    selectedItemsing.values().remove(data.getProgressData().getTaskId());
                    selectedItemsed.put(nextFreeKey(selectedItemsed), data.getProgressData().getTaskId());
                }
                // Inserted at index 0 so the newest finished upload is listed first.
                uploadedData.add(0, data);
                cloudUploadTitleEntities.get(0).setUploadCount(uploadingData.size());
                cloudUploadTitleEntities.get(1).setUploadCount(uploadedData.size());
                updateUploadHeadView(uploadListView.getFirstVisiblePosition());
                setTableCountSize(downloadingData.size(), uploadingData.size());
                cloudUploadAdapter.notifyDataSetChanged();
            } else {
                long current = System.currentTimeMillis();
                if (time + 1000 < current) {  //备注：间隔一秒钟同步一次
                    time = current;
                    cloudUploadAdapter.notifyDataSetChanged();
                }
            }
        } else {  //备注：在上传列表中没有找到改数据,此时应该是上传任务刚刚加进来
            // A new in-progress upload also joins at the top and may change the all-start state.
            if (data.getProgressData().getTaskEnum() != TaskEnum.succeed) {
                uploadingData.add(0, data);
                checkAllStopOrStart();
                cloudUploadTitleEntities.get(0).setUploadCount(uploadingData.size());
                cloudUploadTitleEntities.get(1).setUploadCount(uploadedData.size());
                setTableCountSize(downloadingData.size(), uploadingData.size());
                // The redraw is queued on the list view instead of made inline.
                uploadListView.post(() -> {
                    cloudUploadAdapter.notifyDataSetChanged();
                });
            }
            // Succeeded tasks first seen here go straight to the finished list, once, with no
            // selection carried over.
            if (data.getProgressData().getTaskEnum() == TaskEnum.succeed) {
                int positionChecked2 = uploadedData.indexOf(data);
                if (positionChecked2 != -1) {
                    return;
                }
                uploadedData.add(0, data);
                cloudUploadTitleEntities.get(1).setUploadCount(uploadedData.size());
                updateUploadHeadView(uploadListView.getFirstVisiblePosition());
                cloudUploadAdapter.notifyDataSetChanged();
            }
        }
        // Reached on every path except the early returns.
        checkNoData();
    }

    /**
     * 下载页面添加任务条目数据
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CloudDownloadProgressData data) {
        int positionChecked = downloadingData.indexOf(data);
        //备注;表示在正在下载数据源里找到了已经保存的数据
        if (positionChecked != -1) {
            //备注;判断此时这个下载项的数据是否完成
            if (data.getProgressData().getTaskEnum() == TaskEnum.succeed) {
                //备注;表示此时这个下载项的数据已经下载完成，判断这个数据是否已经存在于已完成的数据源中
                int positionChecked2 = downEdData.indexOf(data);
                if (positionChecked2 != -1) {
                    //备注;在已下载完成数据源中找到了这一项，不做任何操作
                    return;
                }
                // remove uses equals, so the stored row equal to this event is the one removed.
                downloadingData.remove(data);
                checkAllStopOrStart();
                //选中的话，添加到删除集合，表示在上一次的操作是选中了此项的
                if (data.getSelect()) {
                    // A row selected while downloading stays selected after the move. It is
                    // recorded under a key not yet used in the map.
                    selectedItemsing.values().remove(data.getProgressData().getTaskId());
                    selectedItemsed.put(nextFreeKey(selectedItemsed), data.getProgressData().getTaskId());
                }
                downEdData.add(0, data);
                cloudDownTitleEntities.get(0).setDownCount(downloadingData.size());
                cloudDownTitleEntities.get(1).setDownCount(downEdData.size());
                setTableCountSize(downloadingData.size(), uploadingData.size());
                cloudDownAdapter.notifyDataSetChanged();
            } else {
                long current = System.currentTimeMillis();
                if (time + 1000 < current) {  //备注：间隔一秒钟同步一次
                    time = current;
                    cloudDownAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (data.getProgressData().getTaskEnum() != TaskEnum.succeed) {
                downloadingData.add(0, data);
                checkAllStopOrStart();
                cloudDownTitleEntities.get(0).setDownCount(downloadingData.size());
                cloudDownTitleEntities.get(1).setDownCount(downEdData.size());
                setTableCountSize(downloadingData.size(), uploadingData.size());
                downloadListView.post(() -> {
                    cloudDownAdapter.notifyDataSetChanged();
                });
            }
            if (data.getProgressData().getTaskEnum() == TaskEnum.succeed) {
                int positionChecked2 = downEdData.indexOf(data);
                if (positionChecked2 != -1) {
                    return;
                }
                downEdData.add(0, data);
                cloudDownTitleEntities.get(1).setDownCount(downEdData.size());
                updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
                cloudDownAdapter.notifyDataSetChanged();
            }
        }
        checkNoData();
    }

    /**
     * Looks at the current page only: an empty page shows its placeholder, hides its list and
     * hides the manage button, and a non-empty page does the reverse.
     */
    private void checkNoData() {
        if (whichPage) {
            if (uploadedData.size() <= 0 && uploadingData.size() <= 0) {  // 表示在已上传或者在上传中都没有数据，则显示没数据提示，隐藏listView，否则显示listView
                //备注：当前已经没有数据，隐藏掉选择按钮
                select.setVisibility(View.GONE);
                noDataUpLoad.setVisibility(View.VISIBLE);
                uploadListView.setVisibility(View.GONE);
            } else {
                select.setVisibility(View.VISIBLE);
                noDataUpLoad.setVisibility(View.GONE);
                uploadListView.setVisibility(View.VISIBLE);
            }

        } else {
            if (downEdData.size() <= 0 && downloadingData.size() <= 0) {  // 表示在已下载或者在下载中都没有数据，则显示没数据提示，隐藏listView，否则显示listView
                //备注：当前已经没有数据，隐藏掉选择按钮
                select.setVisibility(View.GONE);
                noDataDownLoad.setVisibility(View.VISIBLE);
                downloadListView.setVisibility(View.GONE);
            } else {
                select.setVisibility(View.VISIBLE);
                noDataDownLoad.setVisibility(View.GONE);
                downloadListView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * group is the row index inside its own list, and isDown means the finished list on either
     * page. In management mode a tap toggles the row's selection by its task id. In normal mode
     * a finished row is opened. An in-progress row is retried if it failed; otherwise a download
     * does nothing and an upload opens its local path.
     */
    private void recycleItemClick(int group, boolean isDown) {
        if (whichState && !whichPage) {  //备注：如果当前处在管理模式，且处在下载界面
            if (isDown) {     //备注：如果所点击的数据已经下载好
                CloudDownloadProgressData progressData = downEdData.get(group);
                boolean isSelect = progressData.getSelect();
                if (isSelect) {
                    // values().remove drops one entry holding this task id, whatever its key.
                    selectedItemsed.values().remove(progressData.getProgressData().getTaskId());
                } else {
                    // New picks take a fresh key. Example: selecting A then B stores keys 0 and 1;
                    // deselecting A leaves {1: B}; selecting C then tries 1, which is taken, and
                    // uses 2.
                    selectedItemsed.put(nextFreeKey(selectedItemsed), progressData.getProgressData().getTaskId());
                }
                progressData.setSelect(!isSelect);

                cloudDownAdapter.notifyDataSetChanged();
            } else {
                CloudDownloadProgressData progressData = downloadingData.get(group);
                boolean isSelect = progressData.getSelect();
                if (isSelect) {
                    selectedItemsing.values().remove(progressData.getProgressData().getTaskId());
                } else {
                    selectedItemsing.put(nextFreeKey(selectedItemsing), progressData.getProgressData().getTaskId());
                }
                progressData.setSelect(!isSelect);

                cloudDownAdapter.notifyDataSetChanged();
            }
            // The count is the sum of both maps, shown after each toggle.
            selectCount.setText(String.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItemsing.size() + selectedItemsed.size())));
        }
        if (whichState && whichPage) {    //备注：如果当前处在管理模式，且处在上传界面
            if (isDown) {  //备注：如果所点击的数据已经上传好
                CloudUploadProgressData progressData = uploadedData.get(group);
                boolean isSelect = progressData.getSelect();
                if (isSelect) {
                    selectedItemsed.values().remove(progressData.getProgressData().getTaskId());
                } else {
                    selectedItemsed.put(nextFreeKey(selectedItemsed), progressData.getProgressData().getTaskId());
                }
                progressData.setSelect(!isSelect);
                cloudUploadAdapter.notifyDataSetChanged();
            } else {  //备注：如果所点击的数据正在上传
                CloudUploadProgressData progressData = uploadingData.get(group);
                boolean isSelect = progressData.getSelect();
                if (isSelect) {
                    selectedItemsing.values().remove(progressData.getProgressData().getTaskId());
                } else {
                    selectedItemsing.put(nextFreeKey(selectedItemsing), progressData.getProgressData().getTaskId());
                }
                progressData.setSelect(!isSelect);
                cloudUploadAdapter.notifyDataSetChanged();
            }
            selectCount.setText(String.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItemsing.size() + selectedItemsed.size())));
        }

        if (!whichState) {  //备注：非管理模式

            // Finished download: its local path is opened through the presenter.
            if (!whichPage && isDown) {
                CloudDownloadProgressData progressData = downEdData.get(group);

                returnNewCloudProgressActivity = true;

            String path=progressData.getProgressData().getPath();

                presenter.play(this, path, null);
            }
            if (!whichPage && !isDown) { //备注：如果下载的数据是下载中，且下载失败，则重试下载
                CloudDownloadProgressData progressData = downloadingData.get(group);
                // Only failed downloads are retried and other in-progress states ignore the tap;
                // after a retry the all-start state is recomputed from the current row states.
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
                    CloudClientManager.getInstance().retry(CloudOp.download, progressData.getProgressData().getTaskId());
                    checkAllStopOrStart();
                }
            }
            if (whichPage && isDown) {
                CloudUploadProgressData progressData = uploadedData.get(group);

                returnNewCloudProgressActivity = true;

                presenter.play(this, progressData.getProgressData().getPath(), null);
            } else if (whichPage && !isDown) {  //备注：如果上传的数据是上传中，且上传失败，则重试上传，否则打开文件
                CloudUploadProgressData progressData = uploadingData.get(group);
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
                    CloudClientManager.getInstance().retry(CloudOp.upload, progressData.getProgressData().getTaskId());
                    checkAllStopOrStart();
                } else {

                    returnNewCloudProgressActivity = true;

                    presenter.play(this, progressData.getProgressData().getPath(), null);
                }

            }
        }

        // Runs in both modes, so the delete button and the toggle always reflect the maps.
        changeCount();
    }

    /**
     * Recomputes the in-progress entity's all-start flag for the current page only, redrawing its
     * header and list. If any row is running or waiting while another is paused, cancelled or
     * failed, the flag is forced to true by the second scan and left there.
     */
    public void checkAllStopOrStart() {
        // isStart：没有暂停、取消或失败的任务；noneRunning：没有运行或等待中的任务
        boolean isStart = true;
        boolean noneRunning = true;
        boolean allStart = true;
        if (!whichPage) {
            for (CloudDownloadProgressData progressData : downloadingData) {
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.pause || progressData.getProgressData().getTaskEnum() == TaskEnum.cancel || progressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
                    isStart = false;
                    allStart = false;
                    break;
                }
            }
            // A running or waiting row sets the in-progress flag to true at once and stops the
            // scan.
            for (CloudDownloadProgressData progressData : downloadingData) {
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.running || progressData.getProgressData().getTaskEnum() == TaskEnum.waiting) {
                    noneRunning = false;
                    allStart = false;
                    cloudDownTitleEntities.get(0).setAllStart(true);
                    updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
                    cloudDownAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        if (whichPage) {
            for (CloudUploadProgressData progressData : uploadingData) {
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.pause || progressData.getProgressData().getTaskEnum() == TaskEnum.cancel || progressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
                    isStart = false;
                    allStart = false;
                    break;
                }
            }
            for (CloudUploadProgressData progressData : uploadingData) {
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.running || progressData.getProgressData().getTaskEnum() == TaskEnum.waiting) {
                    noneRunning = false;
                    allStart = false;
                    cloudUploadTitleEntities.get(0).setAllStart(true);
                    updateUploadHeadView(uploadListView.getFirstVisiblePosition());
                    cloudUploadAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        // No paused, cancelled or failed row means true; otherwise, with no running or waiting row
        // either, false. Example: all rows paused gives false, so the button offers all start. An
        // empty list gives true.
        if (isStart) {
            if (whichPage) {
                cloudUploadTitleEntities.get(0).setAllStart(true);
                updateUploadHeadView(uploadListView.getFirstVisiblePosition());
                cloudUploadAdapter.notifyDataSetChanged();
            } else {
                cloudDownTitleEntities.get(0).setAllStart(true);
                updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
                cloudDownAdapter.notifyDataSetChanged();
            }
        } else if (noneRunning) {
            if (whichPage) {
                cloudUploadTitleEntities.get(0).setAllStart(false);
                updateUploadHeadView(uploadListView.getFirstVisiblePosition());
                cloudUploadAdapter.notifyDataSetChanged();
            } else {
                cloudDownTitleEntities.get(0).setAllStart(false);
                updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
                cloudDownAdapter.notifyDataSetChanged();
            }
        } else if (allStart) {
            if (whichPage) {
                cloudUploadTitleEntities.get(0).setAllStart(true);
                updateUploadHeadView(uploadListView.getFirstVisiblePosition());
                cloudUploadAdapter.notifyDataSetChanged();
            } else {
                cloudDownTitleEntities.get(0).setAllStart(true);
                updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
                cloudDownAdapter.notifyDataSetChanged();
            }
        }
    }

    private InternetObserver internetObserver;

    /**
     * Handles both the back key and the on-screen back button, which passes a null event that the
     * back branch never reads. In management mode it returns to normal; otherwise the task moves
     * to the background instead of finishing, and op is set to 2 so no page is forced until a new
     * intent brings one. Only keys other than back reach the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (whichState) {
                    changeToNormal();
                    whichState = false;
                } else {
                    moveTaskToBack(true);
                    op = 2;
                }
                return false;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
