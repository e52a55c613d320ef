/*
 * Shows cloud download and upload progress on two pages of a view pager, page 0 for downloads and
 * page 1 for uploads, each an ExpandableListView whose group 0 holds in-progress tasks and group 1
 * finished ones. Progress arrives as sticky EventBus events on the main thread: onEvent inserts
 * new tasks at the front, moves a task to the finished list when it succeeds, and otherwise
 * refreshes the adapter only when more than a second has passed. The uploadPage flag, kept in step
 * with the selected page, decides which pair of lists the header, selection, empty-state and
 * delete methods act on. Selection mode records member ids in two maps shared by both pages.
 * Deleting runs reMoveProgress, which cancels or removes the chosen tasks and then lets
 * handleMessage redraw the page and leave selection mode. onCreate must build adapters and views
 * before registering for events, and onDestroy undoes each registration.
 */
package com.zenrivio.anytrans.view.cloud;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.ViewPager;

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
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.connection.InternetObserver;
import com.zenrivio.anytrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.presenter.PhoneTransferPresenter;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.sqlite.CloudUploadTb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.StringUtils;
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
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the ITransferView for PhoneTransferPresenter, but its show callback is empty; the
 * presenter is used here only to open previews. The four progress lists below are handed to the
 * two adapters in initData and are never reassigned: every later change mutates them in place and
 * then calls notifyDataSetChanged on the matching adapter.
 */
public class CloudProgressActivity extends BaseActivity implements ITransferView<List<TransferSessionData>> {
    /**
     * In-progress uploads shown as group 0 of the upload list, newest first because onEvent
     * inserts at index 0. An item leaves this list when a succeed event for it arrives or when it
     * is deleted through reMoveProgress.
     */
    private List<CloudUploadProgressData> uploadingData = new ArrayList<>();
    /**
     * Finished uploads shown as group 1, newest first. Items get here either by moving from
     * uploadingData on success or, when the first event seen for a task is already succeed, by
     * direct insertion; an equal entry already present is not added twice.
     */
    private List<CloudUploadProgressData> uploadedData = new ArrayList<>();
    /**
     * Download counterpart of uploadingData: in-progress downloads for group 0 of the download
     * list, newest first.
     */
    private List<CloudDownloadProgressData> downloadingData = new ArrayList<>();
    /**
     * Download counterpart of uploadedData: succeeded downloads for group 1, newest first. Their
     * local paths are what the clear dialog may delete from disk.
     */
    private List<CloudDownloadProgressData> downEdData = new ArrayList<>();
    /**
     * Group header models for the upload list. Index 0 is the in-progress group and index 1 the
     * finished group; that order is fixed in initData and every get(0) and get(1) in this class
     * depends on it. Each entry holds the group's count and the all-start flag read by the pinned
     * header.
     */
    private List<CloudUploadTitleEntity> cloudUploadTitleEntities = new ArrayList<>();
    /**
     * Same two-entry layout for the download list: index 0 in-progress, index 1 finished.
     */
    private List<CloudDownTitleEntity> cloudDownTitleEntities = new ArrayList<>();
    private CloudUploadAdapter cloudUploadAdapter;
    /**
     * False while page 0 (downloads) is shown, true on page 1 (uploads). Set from
     * CloudClientManager's op in initVp and on every page change; header, selection, empty-state
     * and delete code all branch on it.
     */
    private boolean uploadPage = false;
    private boolean selecting = false;//false 是正常 true 是选择 的情况
    /**
     * Mirrors the select-all label: true while it reads deselect all. The select-all button uses
     * it to choose between selectAll and deSelectAll, and changeCount recomputes it after every
     * selection change.
     */
    private boolean isSelectAll = false;
    private PhoneTransferPresenter presenter;
    private ExpandableListView downloadListView;
    private ExpandableListView uploadListView;
    private CloudDownAdapter cloudDownAdapter;
    /**
     * Loading dialog of the last delete. It stays null until reMoveProgress first runs, and
     * handleMessage does nothing while it is null.
     */
    private LoadingDailog dialog;
    /**
     * Pinned headers laid over each list. They show the title of the group the first visible row
     * belongs to and are hidden while a real group header row is at the top.
     */
    private RelativeLayout downloadHeadView, uploadHeadView;
    private ImageButton back;
    private ImageButton select;
    private TextView title;
    private SlidingTabLayout tableLayout;
    private ControlScrollViewPager viewPager;
    private TextView cancel;
    private View line;
    private TextView selectAll;
    private TextView selectCount;
    private Group selectGroup;
    private LinearLayout delete;
    /**
     * Selection maps hold member id to the same member id. selectedInProgress holds in-progress
     * items and selectedFinished holds finished ones. Both pages share them, which is why paging is
     * disabled while selecting.
     */
    private Map<String, String> selectedInProgress = new ConcurrentHashMap<>();
    private Map<String, String> selectedFinished = new ConcurrentHashMap<>();
    private TextView noDataDownLoad;
    private TextView noDataUpLoad;
    /**
     * Set to true each time an item is opened for preview from this screen; this class only sets
     * it and does not read or reset it.
     */
    public static boolean returnToCloudProgressActivity = false;
    /**
     * Time in milliseconds of the last throttled adapter refresh. Both onEvent handlers share it,
     * so a download refresh also delays the next upload refresh by up to a second.
     */
    private long refreshTime = 0;
    /**
     * Kept so that onDestroy can detach the same observer instance it attached.
     */
    private InternetObserver internetObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initData creates the adapters that initVp attaches, initView
        // finds the viewPager and tab strip that initVp configures, and checkNoData and
        // setListener use the list views initVp inflates. EventBus registration comes last because
        // a sticky event can be delivered during register, and its handler touches all of these.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cloud_progress);
        initData();
        initView();
        initVp();
        checkNoData();
        setListener();
        EventBus.getDefault().register(this);
        // The callbacks ignore the returned list; in this class the four progress lists are filled
        // only by the onEvent handlers.
        CloudClientManager.getInstance().loadHistory("0", "100000", CloudOp.download, list -> {
        });
        CloudClientManager.getInstance().loadHistory("0", "100000", CloudOp.upload, list -> {
        });
        // Shows a short toast on each network change notification, using the application context.
        internetObserver = new InternetObserver((androidInternetInfo) -> {
            String message = getString(R.string.internect_changed);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        });
        NetWorkChangeNotifyManager.getInstance().attacth(internetObserver);
    }

    private void initData() {
        // The presenter is attached to this activity and detached in onDestroy; recycleItemClick
        // uses its play method to preview a task.
        presenter = new PhoneTransferPresenter<>(this);
        presenter.attachView(this);
        //head 数据
        cloudUploadTitleEntities.add(new CloudUploadTitleEntity(0, UploadType.uploading, false));
        cloudUploadTitleEntities.add(new CloudUploadTitleEntity(0, UploadType.uploaded, false));
        //down 的head 数据
        cloudDownTitleEntities.add(new CloudDownTitleEntity(0, DownType.downing, false));
        cloudDownTitleEntities.add(new CloudDownTitleEntity(0, DownType.downed, false));
        // Upload callbacks: a long press only enters selection mode and does not select the
        // pressed row; a tap goes to recycleItemClick with isFinished true for the uploaded group;
        // checkAllStart recomputes the all-start flag; expand toggles a group and turns both its
        // row arrow and the pinned header arrow.
        cloudUploadAdapter = new CloudUploadAdapter(this, cloudUploadTitleEntities, uploadingData, uploadedData, new CloudUploadAdapter.CallBack() {
            @Override
            public void longClick(CloudUploadProgressData data) {
                changeToSelected();
            }

            @Override
            public void click(int position, UploadType type) {//点击事件
                // A negative child position is dropped here, so recycleItemClick is not called
                // with it.
                if (position < 0) {
                    return;
                }
                recycleItemClick(position, type == UploadType.uploaded);
            }

            @Override
            public void checkAllStart() {
                checkAllStopOrStart();
            }

            @Override
            public void expand(int position, View arrow) {
                changeExpanded(uploadListView, position, arrow, uploadHeadView.findViewById(R.id.arrow));
            }
        });
        // Download callbacks, built the same way as the upload ones, with DownType.downed marking
        // the finished group.
        cloudDownAdapter = new CloudDownAdapter(this, cloudDownTitleEntities, downloadingData, downEdData, new CloudDownAdapter.CallBack() {
            @Override
            public void click(int position, DownType type) {
                if (position < 0) {
                    return;
                }
                recycleItemClick(position, type == DownType.downed);
            }

            @Override
            public void longClick(CloudDownloadProgressData data) {
                changeToSelected();
            }

            @Override
            public void checkAllStart() {
                checkAllStopOrStart();
            }

            @Override
            public void expand(int position, View arrow) {
                changeExpanded(downloadListView, position, arrow, downloadHeadView.findViewById(R.id.arrow));
            }
        });
    }

    /**
     * Toggles one group of listView and animates both arrow views together over 100 ms: expanding
     * turns them from 0 to 180 degrees, collapsing turns them from 180 back to 0.
     */
    private void changeExpanded(ExpandableListView listView, int position, View icon, View arrow) {
        boolean expand;
        if (!listView.isGroupExpanded(position)) {
            //组列表未展开, 则展开
            listView.expandGroup(position);
            expand = true;
        } else {
            // 组合列表展开了，则收起
            listView.collapseGroup(position);
            expand = false;
        }
        ObjectAnimator.ofFloat(icon, "rotation", expand ? 0f : 180f, expand ? 180f : 0f).setDuration(100).start();
        ObjectAnimator.ofFloat(arrow, "rotation", expand ? 0f : 180f, expand ? 180f : 0f).setDuration(100).start();
    }

    private void setListener() {
        // Routes the toolbar back button through onKeyUp with a null event, so it behaves like the
        // hardware back key: it leaves selection mode or moves the task to the background.
        back.setOnClickListener((v) -> {
            onKeyUp(KeyEvent.KEYCODE_BACK, null);
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps CloudClientManager's op and uploadPage in step with the visible page: position
            // 0 is downloads and position 1 uploads. checkNoData then updates the shared select
            // button and empty text for the newly shown page.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        CloudClientManager.getInstance().switchCloudOp(CloudOp.download);
                        uploadPage = false;
                        break;
                    case 1:
                        CloudClientManager.getInstance().switchCloudOp(CloudOp.upload);
                        uploadPage = true;
                        break;
                    default:
                        break;
                }
                checkNoData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        select.setOnClickListener((v) -> {
            changeToSelected();
        });
        cancel.setOnClickListener((v) -> {
            changeToNormal();
        });
        selectAll.setOnClickListener((v) -> {
            if (!isSelectAll) {
                selectAll();
            } else {
                deSelectAll();
            }
        });
        // Upload deletes use a plain confirm dialog; download deletes use
        // CloudTransferClearDialog, whose answer also decides whether local files of finished
        // downloads are removed.
        delete.setOnClickListener((v) -> {
            //showDialog ,然后再删除
            if (uploadPage) {
                showDeleUpLoadData();
            } else {
                showDeleDownLoadData();
            }
        });
        downloadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // When the first visible child holds a title view (a group header row), the pinned
                // header is hidden. Otherwise the pinned header is rebuilt for flat position i.
                View view = absListView.getChildAt(0);
                if (view != null && view.findViewById(R.id.title) != null) {
                    downloadHeadView.setVisibility(View.GONE);
                } else {
                    updateDownloadHeadView(i);
                }
            }

        });

        // Same pinned-header logic as the download list, applied to the upload list and
        // uploadHeadView.
        uploadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                View view = absListView.getChildAt(0);
                if (view != null && view.findViewById(R.id.title) != null) {
                    uploadHeadView.setVisibility(View.GONE);
                } else {
                    updateUploadHeadView(i);
                }
            }
        });
    }

    /**
     * With both groups expanded, flat positions run: 0 for the in-progress group row, 1..n for its
     * children where n is downloadingData.size(), then n+1 for the finished group row. So i > n
     * selects the finished title, the count from entity 1 and a hidden task button; otherwise it
     * selects the in-progress title, entity 0 and a visible button. Example: with n = 3, i = 2
     * gives the downing title and i = 5 the downed title.
     */
    private void updateDownloadHeadView(int i) {
        // The header is hidden only when both download lists are empty.
        downloadHeadView.setVisibility(downloadingData.size() <= 0 && downEdData.size() <= 0 ? View.GONE : View.VISIBLE);
        ((TextView) downloadHeadView.findViewById(R.id.title)).
                setText(StringUtils.format(getString(i > downloadingData.size() ? R.string.cloud_transfer_downed : R.string.cloud_transfer_downing),
                        cloudDownTitleEntities.get(i > downloadingData.size() ? 1 : 0).getDownCount() + ""));
        // The all-start/all-stop button exists only for the in-progress group. Its label reads all
        // stop while the entity's allStart is true, and its selected state is the inverse of that
        // flag.
        downloadHeadView.findViewById(R.id.task_button).setVisibility(i <= downloadingData.size() ? View.VISIBLE : View.GONE);
        ((TextView) downloadHeadView.findViewById(R.id.task_button)).setText(getString(cloudDownTitleEntities.get(i > downloadingData.size() ? 1 : 0).isAllStart() ? R.string.cloud_transfer_allstop : R.string.cloud_transfer_allstart));
        downloadHeadView.findViewById(R.id.task_button).setSelected(!cloudDownTitleEntities.get(i > downloadingData.size() ? 1 : 0).isAllStart());
    }

    /**
     * Upload counterpart of updateDownloadHeadView, with n = uploadingData.size() deciding between
     * the uploading and uploaded titles.
     */
    private void updateUploadHeadView(int i) {
        uploadHeadView.setVisibility(uploadingData.size() <= 0 && uploadedData.size() <= 0 ? View.GONE : View.VISIBLE);
        ((TextView) uploadHeadView.findViewById(R.id.title)).setText(StringUtils.format(getString(i > uploadingData.size() ? R.string.cloud_transfer_uploaded : R.string.cloud_transfer_uploading),
                cloudUploadTitleEntities.get(i > uploadingData.size() ? 1 : 0).getUploadCount() + ""));
        uploadHeadView.findViewById(R.id.task_button).setVisibility(i <= uploadingData.size() ? View.VISIBLE : View.GONE);
        ((TextView) uploadHeadView.findViewById(R.id.task_button)).setText(getString(cloudUploadTitleEntities.get(i > uploadingData.size() ? 1 : 0).isAllStart() ? R.string.cloud_transfer_allstop : R.string.cloud_transfer_allstart));
        uploadHeadView.findViewById(R.id.task_button).setSelected(!cloudUploadTitleEntities.get(i > uploadingData.size() ? 1 : 0).isAllStart());
    }

    /**
     * The description names the in-progress case only when at least one in-progress item is
     * selected and the uploading list is not empty; otherwise the alternative text is used.
     * Confirming runs reMoveProgress, and cancelling leaves the selection as it is.
     */
    private void showDeleUpLoadData() {
        SetDialogView setDialogView = new SetDialogView(this);
        String desc = selectedInProgress.size() > 0 && uploadingData.size() > 0 ? getString(R.string.cloud_transfer_delete_up_des) : getString(R.string.cloud_transfer_delete_up_des_ex);
        setDialogView.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                reMoveProgress();
            }

            @Override
            public void cancel(View v) {
            }
        }, getString(R.string.cloud_transfer_delete_up),
                desc, getString(R.string.cancel), getString(R.string.delete));
    }

    private void showDeleDownLoadData() {
        // The dialog gets the number of selected in-progress tasks. Its callback passes isDelete.
        // False removes only the task records. True first deletes the local files of selected
        // finished downloads and then removes the records, or removes the records directly when no
        // finished download is selected.
        CloudTransferClearDialog clearDialog = new CloudTransferClearDialog(this, selectedInProgress.size(), isDelete -> {
            Map<Integer, String> selectedItems = getSelectedDownloadedPaths();
            if (!isDelete) {
                reMoveProgress();
            } else {
                if (selectedItems == null || selectedItems.size() == 0) {
                    reMoveProgress();
                } else {
                    // DeleteAsync receives the index-to-path map; delete(position) removes the
                    // file stored under that index, and complete() then runs reMoveProgress.
                    // deleteConfirm is left empty.
                    new DeleteAsync(CloudProgressActivity.this, selectedItems) {
                        @Override
                        public void delete(int position) {//删除的position
                            String path = selectedItems.get(position);
                            FileUtil.delete(path);
                        }

                        @Override
                        public void complete() {
                            reMoveProgress();
                        }

                        @Override
                        public void deleteConfirm() {

                        }
                    }.ensureDelete();
                }
            }
        });
    }

    /**
     * Removes the selected tasks of the current page. When the two selection maps together hold as
     * many entries as the page's two lists, it cancels all selected in-progress tasks in one call,
     * drops the stored records of the finished ones and clears both lists; otherwise it matches
     * each list item against the maps. A CloudResultOp carrying the number of cancelled
     * in-progress tasks is posted by the full path, and by the partial path when any in-progress
     * item is selected. The completion callback of syncRun hands off to handleMessage.
     */
    private void reMoveProgress() {
        // A new non-cancelable loading dialog is built on each call and stored in dialog, which
        // handleMessage later dismisses.
        dialog = new LoadingDailog.Builder(this).setMessage(getResources().getString(R.string.cloud_dialog_deleting)).setCancelable(false).setCancelOutside(false).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // uploadPage is read at call time. Selection mode hides the tab strip and calls
        // viewPager.setScroll(false), so the page that was showing when items were selected is the
        // one cleared here.
        if (!uploadPage) {
            new RxJavaUtil<String>().syncRun("",
                    (t) -> {
                        // The shortcut compares counts only. Example: 2 downloading and 3
                        // downloaded with all 5 selected takes this path. Selecting 1 downloading
                        // and 3 downloaded gives 4 against 5, so the per-item path below runs,
                        // cancelling 1 task and deleting 3 records.
                        if (selectedFinished.size() + selectedInProgress.size() == downloadingData.size() + downEdData.size()) {//把数据清理下
                            CloudClientManager.getInstance().cancelAll(CloudOp.download, selectedInProgress.values());
                            for (String memberId : selectedFinished.values()) {
                                SqliteClientManager.getInstance().delete(new CloudDownloadTb(), null, memberId);
                            }
                            downloadingData.clear();
                            downEdData.clear();
                            CloudResultOp resultOp = new CloudResultOp();
                            resultOp.setCount(selectedInProgress.size());
                            EventBusSendMsg.post(resultOp);
                        } else {
                            // Keys and values of the map are the same member id, so each list item
                            // matches at most one key and removeCount counts each cancelled task
                            // once.
                            if (selectedInProgress.size() > 0) {//解析 remove
                                List<CloudDownloadProgressData> toRemove = new ArrayList<>();
                                int removeCount = 0;
                                for (int i = 0; i < downloadingData.size(); i++) {
                                    for (String key :
                                            selectedInProgress.keySet()) {
                                        if (downloadingData.get(i).getProgressData().getMemberId().equals(selectedInProgress.get(key))) {
                                            CloudClientManager.getInstance().cancel(CloudOp.download, downloadingData.get(i).getProgressData().getMemberId());
                                            toRemove.add(downloadingData.get(i));
                                            removeCount++;
                                        }
                                    }
                                }
                                CloudResultOp resultOp = new CloudResultOp();
                                resultOp.setCount(removeCount);
                                EventBusSendMsg.post(resultOp);
                                // Matches are collected and removed after the loop so the
                                // index-based loop does not skip items as the list shrinks.
                                downloadingData.removeAll(toRemove);
                            }
                            if (selectedFinished.size() > 0) {
                                List<CloudDownloadProgressData> toRemove = new ArrayList<>();
                                for (int i = 0; i < downEdData.size(); i++) {
                                    for (String key : selectedFinished.keySet()) {
                                        String memberId = selectedFinished.get(key);
                                        if (downEdData.get(i).getProgressData().getMemberId().equals(memberId)) {
                                            // Drops the stored download record for this finished
                                            // item; the list entry itself is removed after the
                                            // loop.
                                            SqliteClientManager.getInstance().delete(new CloudDownloadTb(), null, selectedFinished.get(key));
                                            toRemove.add(downEdData.get(i));
                                        }
                                    }
                                }
                                downEdData.removeAll(toRemove);
                            }
                        }
                        // The returned string is not used; the completion callback only needs to
                        // run.
                        return "";
                    }, (out) -> {
                        // handleMessage gets the op of the page that was just cleared.
                        handleMessage(CloudOp.download);
                    }
            );
        }
        if (uploadPage) {
            new RxJavaUtil<String>().syncRun("",
                    (t) -> {
                        // Upload counterpart of the download branch: the same count shortcut,
                        // cancellation and record removal, using CloudUploadTb and the upload
                        // lists.
                        if (selectedFinished.size() + selectedInProgress.size() == uploadingData.size() + uploadedData.size()) {//把数据清理下

                            CloudClientManager.getInstance().cancelAll(CloudOp.upload, selectedInProgress.values());
                            for (String memberId : selectedFinished.values()) {
                                SqliteClientManager.getInstance().delete(new CloudUploadTb(), null, memberId);
                            }
                            uploadingData.clear();
                            uploadedData.clear();
                            CloudResultOp resultOp = new CloudResultOp();
                            resultOp.setCount(selectedInProgress.size());
                            EventBusSendMsg.post(resultOp);
                        } else {
                            if (selectedInProgress.size() > 0) {//解析 remove
                                List<CloudUploadProgressData> toRemove = new ArrayList<>();
                                int removeCount = 0;
                                for (int i = 0; i < uploadingData.size(); i++) {
                                    for (String key :
                                            selectedInProgress.keySet()) {
                                        if (uploadingData.get(i).getProgressData().getMemberId().equals(selectedInProgress.get(key))) {
                                            CloudClientManager.getInstance().cancel(CloudOp.upload, uploadingData.get(i).getProgressData().getMemberId());
                                            toRemove.add(uploadingData.get(i));
                                            removeCount++;
                                        }
                                    }
                                }
                                CloudResultOp resultOp = new CloudResultOp();
                                resultOp.setCount(removeCount);
                                EventBusSendMsg.post(resultOp);
                                uploadingData.removeAll(toRemove);
                            }
                            if (selectedFinished.size() > 0) {
                                List<CloudUploadProgressData> toRemove = new ArrayList<>();
                                for (int i = 0; i < uploadedData.size(); i++) {
                                    for (String key : selectedFinished.keySet()) {
                                        String memberId = selectedFinished.get(key);
                                        if (uploadedData.get(i).getProgressData().getMemberId().equals(memberId)) {
                                            toRemove.add(uploadedData.get(i));
                                            SqliteClientManager.getInstance().delete(new CloudUploadTb(), null, selectedFinished.get(key));
                                        }
                                    }
                                }
                                uploadedData.removeAll(toRemove);
                            }
                        }
                        return "";
                    }, (out) -> {
                        handleMessage(CloudOp.upload);
                    }
            );
        }
    }

    /**
     * Runs after a delete finishes. It does nothing until reMoveProgress has created the loading
     * dialog. It then resets selection, refreshes the adapter, redraws the pinned header as for
     * flat position 0 (the in-progress title) and dismisses the dialog. The boolean result is
     * false in every case.
     */
    public boolean handleMessage(CloudOp op) {
        switch (op) {
            case download:
                if (cloudDownAdapter != null && dialog != null) {
                    updteViewAfterRemove();
                    cloudDownAdapter.notifyDataSetChanged();
                    updateDownloadHeadView(0);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            case upload:
                if (cloudUploadAdapter != null && dialog != null) {
                    updteViewAfterRemove();
                    updateUploadHeadView(0);
                    cloudUploadAdapter.notifyDataSetChanged();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Clears both selection maps and the count, hides delete, and refreshes the current page's
     * header, group counts, tab titles and empty state. changeToNormal runs at the end in every
     * case, so the screen leaves selection mode even when items remain.
     */
    private void updteViewAfterRemove() {
        selectedInProgress.clear();
        selectedFinished.clear();
        selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        delete.setVisibility(View.GONE);
        if (!uploadPage) {
            if (downloadingData.size() + downEdData.size() <= 0) {
                changeToNormal();
            }
        }
        if (uploadPage) {
            if (uploadedData.size() + uploadingData.size() <= 0) {
                changeToNormal();
            }
        }
        if (uploadPage) {
            updateUploadHeadView(uploadListView.getFirstVisiblePosition());
            cloudUploadTitleEntities.get(0).setUploadCount(uploadingData.size());
            cloudUploadTitleEntities.get(1).setUploadCount(uploadedData.size());
        } else {
            updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
            cloudDownTitleEntities.get(0).setDownCount(downloadingData.size());
            cloudDownTitleEntities.get(1).setDownCount(downEdData.size());
        }
        // Tab titles count only the in-progress tasks of each side.
        setTableCountSize(downloadingData.size(), uploadingData.size());
        changeToNormal();
        checkNoData();
    }

    /**
     * Leaves selection mode: restores the toolbar and tab strip, re-enables paging, switches both
     * adapters back and then clears the selection through deSelectAll.
     */
    private void changeToNormal() {
        selecting = false;
        selectGroup.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        select.setVisibility(View.VISIBLE);
        tableLayout.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        viewPager.setScroll(true);
        cloudUploadAdapter.changeToSelected(selecting);
        cloudDownAdapter.changeToSelected(selecting);
        selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        deSelectAll();
    }

    /**
     * Clears both maps but resets the select flag of rows only on the current page, then resets
     * the label and count and lets changeCount settle the delete button.
     */
    private void deSelectAll() {
        selectedFinished.clear();
        selectedInProgress.clear();
        if (!uploadPage) {
            for (int i = 0; i < downloadingData.size(); i++) {
                downloadingData.get(i).setSelect(false);
            }
            for (int i = 0; i < downEdData.size(); i++) {
                downEdData.get(i).setSelect(false);
            }
            cloudDownAdapter.notifyDataSetChanged();
        }
        if (uploadPage) {
            for (int i = 0; i < uploadingData.size(); i++) {
                uploadingData.get(i).setSelect(false);
            }
            for (int i = 0; i < uploadedData.size(); i++) {
                uploadedData.get(i).setSelect(false);
            }
            cloudUploadAdapter.notifyDataSetChanged();
        }
        selectAll.setText(getText(R.string.select_all));
        selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        changeCount();
    }

    /**
     * Shows delete while either map is non-empty. Sets the label to deselect all only when the
     * current page's map sizes equal its two list sizes and the page has at least one item.
     * Example: on the download page with 2 downloading and 1 downloaded, maps of sizes 2 and 1
     * give deselect all and isSelectAll true; removing one selection gives select all again.
     */
    private void changeCount() {
        if (selectedFinished.size() == 0 && selectedInProgress.size() == 0) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }
        if (!uploadPage && selecting && selectedFinished.size() + selectedInProgress.size() < downEdData.size() + downloadingData.size()) {
            isSelectAll = false;
        }

        if (uploadPage && selecting && selectedFinished.size() + selectedInProgress.size() < uploadedData.size() + uploadingData.size()) {
            isSelectAll = false;
        }
        // Only the current page can switch the label to "deselect all", and only when its selected
        // counts match both of its groups and the page is not empty. An empty page keeps "select all".
        if ((!uploadPage && selectedFinished.size() == downEdData.size() && selectedInProgress.size() == downloadingData.size() && (downEdData.size() > 0 || downloadingData.size() > 0)) || (uploadPage && selectedFinished.size() == uploadedData.size() && (selectedInProgress.size() == uploadingData.size()) && (uploadedData.size() > 0 || uploadingData.size() > 0))) {
            selectAll.setText(getText(R.string.deselect_all));
            isSelectAll = true;
        } else {
            selectAll.setText(getText(R.string.select_all));
            isSelectAll = false;
        }
    }

    /**
     * Acts only in selection mode, on the current page: rebuilds both maps from that page's lists
     * and marks every row selected. Rows that share a member id collapse into one map entry, so
     * the count shown is the number of distinct ids. changeCount afterwards can turn the label
     * back to select all, for example when the page is empty.
     */
    private void selectAll() {
        if (!uploadPage && selecting) {//全选操作
            if (selectedFinished == null && selectedInProgress == null) {
                return;
            }
            selectedFinished.clear();
            selectedInProgress.clear();
            for (int i = 0; i < downloadingData.size(); i++) {
                CloudDownloadProgressData item = downloadingData.get(i);
                item.setSelect(true);
                selectedInProgress.put(item.getProgressData().getMemberId(), item.getProgressData().getMemberId());
            }
            cloudDownAdapter.notifyDataSetChanged();
            for (int i = 0; i < downEdData.size(); i++) {
                CloudDownloadProgressData item = downEdData.get(i);
                item.setSelect(true);
                selectedFinished.put(item.getProgressData().getMemberId(), item.getProgressData().getMemberId());
            }
            cloudDownAdapter.notifyDataSetChanged();
        }
        if (uploadPage && selecting) {
            if (selectedFinished == null && selectedInProgress == null) {
                return;
            }
            selectedFinished.clear();
            selectedInProgress.clear();
            for (int i = 0; i < uploadingData.size(); i++) {
                CloudUploadProgressData item = uploadingData.get(i);
                item.setSelect(true);
                selectedInProgress.put(item.getProgressData().getMemberId(), item.getProgressData().getMemberId());
            }
            cloudUploadAdapter.notifyDataSetChanged();
            for (int i = 0; i < uploadedData.size(); i++) {
                CloudUploadProgressData item = uploadedData.get(i);
                item.setSelect(true);
                selectedFinished.put(item.getProgressData().getMemberId(), item.getProgressData().getMemberId());
            }
            cloudUploadAdapter.notifyDataSetChanged();
        }
        selectAll.setText(getText(R.string.deselect_all));
        selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedInProgress.size() + selectedFinished.size())));
        changeCount();
    }

    /**
     * Enters selection mode without selecting anything: hides the toolbar and tab strip, calls
     * viewPager.setScroll(false) and switches both adapters into selection display.
     */
    private void changeToSelected() {
        selecting = true;
        selectGroup.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        select.setVisibility(View.GONE);
        tableLayout.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        viewPager.setScroll(false);
        cloudUploadAdapter.changeToSelected(selecting);
        cloudDownAdapter.changeToSelected(selecting);
    }

    /**
     * Builds the path map for DeleteAsync from selected finished downloads, keyed 0, 1, 2 and on
     * in list order; containsKey works on member ids because the map keys are those ids. Example:
     * downEdData [A, B, C] with B and C selected gives {0: path of B, 1: path of C}. The map is
     * empty rather than null when nothing is selected, and on an exception the entries gathered so
     * far are returned after logging.
     */
    private Map<Integer, String> getSelectedDownloadedPaths() {
        Map<Integer, String> map = new HashMap<>();
        try {
            if (downEdData != null) {
                int index = 0;
                for (CloudDownloadProgressData item : downEdData) {
                    // only the selected downloaded files
                    if (!selectedFinished.containsKey(item.getProgressData().getMemberId())) {
                        continue;
                    }
                    map.put(index, item.getProgressData().getPath());
                    index++;
                }
            }
        } catch (Exception e) {
            LogMessagerUtil.error(this.getClass(), "prepare selectedItems ex:" + e.getMessage());
        }
        return map;
    }

    /**
     * Inflates the two pages, wires their pinned headers, attaches the adapters and picks the
     * starting page. It must run after initData and initView, since it uses the adapters, the
     * viewPager and the tab strip.
     */
    private void initVp() {
        ArrayList<View> list = new ArrayList<>();
        View down = View.inflate(this, R.layout.view_cloud_down_list_layout, null);
        downloadHeadView = down.findViewById(R.id.head_view);
        // A tap on the pinned header toggles the group it shows: a visible task button means the
        // in-progress group 0, a hidden one the finished group 1. The row arrow passed in is taken
        // from the view getGroupView returns for that group.
        downloadHeadView.findViewById(R.id.bg_button).setOnClickListener((v) -> {
            int p = downloadHeadView.findViewById(R.id.task_button).getVisibility() == View.VISIBLE ? 0 : 1;
            changeExpanded(downloadListView, p, cloudDownAdapter.getGroupView(p, false, null, downloadListView).findViewById(R.id.arrow), downloadHeadView.findViewById(R.id.arrow));
        });
        // Flips the in-progress all-start flag and passes the new value to the adapter. Example:
        // with allStart false the tap sets it true and calls stopOrStartAll(true), and the redrawn
        // header then reads all stop.
        downloadHeadView.findViewById(R.id.task_button).setOnClickListener((v) -> {
            if (!cloudDownTitleEntities.get(0).isAllStart()) {
                cloudDownTitleEntities.get(0).setAllStart(true);
                cloudDownAdapter.stopOrStartAll(true);
            } else {
                cloudDownTitleEntities.get(0).setAllStart(false);
                cloudDownAdapter.stopOrStartAll(false);
            }
            updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
        });
        downloadListView = down.findViewById(R.id.down_list_view);

        downloadListView.setAdapter(cloudDownAdapter);
        // Both groups start expanded; the pinned header's flat-position arithmetic counts rows as
        // laid out this way.
        downloadListView.expandGroup(0);
        downloadListView.expandGroup(1);
        noDataDownLoad = down.findViewById(R.id.no_data);

        View upload = View.inflate(this, R.layout.view_cloud_upload_list_layout, null);
        uploadHeadView = upload.findViewById(R.id.head_view);
        uploadHeadView.findViewById(R.id.bg_button).setOnClickListener((v) -> {
            int p = uploadHeadView.findViewById(R.id.task_button).getVisibility() == View.VISIBLE ? 0 : 1;
            changeExpanded(uploadListView, p, cloudUploadAdapter.getGroupView(p, false, null, uploadListView).findViewById(R.id.arrow), uploadHeadView.findViewById(R.id.arrow));
        });
        uploadHeadView.findViewById(R.id.task_button).setOnClickListener((v) -> {
            if (!cloudUploadTitleEntities.get(0).isAllStart()) {
                cloudUploadTitleEntities.get(0).setAllStart(true);
                cloudUploadAdapter.stopOrStartAll(true);
            } else {
                cloudUploadTitleEntities.get(0).setAllStart(false);
                cloudUploadAdapter.stopOrStartAll(false);
            }
            updateUploadHeadView(uploadListView.getFirstVisiblePosition());
        });
        uploadListView = upload.findViewById(R.id.upload_list_view);
        uploadListView.setAdapter(cloudUploadAdapter);
        uploadListView.expandGroup(0);
        uploadListView.expandGroup(1);
        noDataUpLoad = upload.findViewById(R.id.no_data);
        list.add(down);
        list.add(upload);
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(list, this);
        // A limit of 2 keeps both pages attached, so each list view and its adapter persist while
        // the other page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        String[] tableTitle = new String[]{getString(R.string.cloud_transfer_download_ex), getResources().getString(R.string.upload)};
        tableLayout.setViewPager(viewPager, tableTitle);
        tableLayout.setTextUnselectColor(Color.parseColor("#666666"));
        //switch to page
        CloudOp op = CloudClientManager.getInstance().getOp();
        if (op == CloudOp.download) {
            viewPager.setCurrentItem(0);
            uploadPage = false;
        } else if (op == CloudOp.upload) {
            viewPager.setCurrentItem(1);
            uploadPage = true;
        }
    }

    /**
     * Rebuilds the tab titles on the tab strip's message queue. The branch is chosen from the two
     * sizes passed in, and a side shows a count only when its in-progress size is positive; the
     * count text itself is read from the list when the posted code runs. Example: 0 downloading
     * and 3 uploading gives the plain download title and the upload title formatted with 3.
     */
    private void setTableCountSize(int downloadSize, int uploadingSize) {
        tableLayout.post(() -> {
            if (downloadSize <= 0 && uploadingSize > 0) {
                String[] tableTitle = new String[]{getString(R.string.cloud_transfer_download_ex),
                        StringUtils.format(getString(R.string.cloud_transfer_upload), String.valueOf(uploadingData.size()))};
                tableLayout.setViewPager(viewPager, tableTitle);
            } else if (downloadSize > 0 && uploadingSize <= 0) {
                String[] tableTitle = new String[]{StringUtils.format(getString(R.string.cloud_transfer_download), String.valueOf(downloadingData.size())), getString(R.string.upload)};
                tableLayout.setViewPager(viewPager, tableTitle);
            } else if (downloadSize > 0 && uploadingSize > 0) {
                String[] tableTitle = new String[]{StringUtils.format(getString(R.string.cloud_transfer_download), String.valueOf(downloadingData.size())), StringUtils.format(getString(R.string.cloud_transfer_upload), String.valueOf(uploadingData.size()))};
                tableLayout.setViewPager(viewPager, tableTitle);
            } else if (downloadSize <= 0 && uploadingSize <= 0) {
                String[] tableTitle = new String[]{getString(R.string.cloud_transfer_download_ex), getString(R.string.upload)};
                tableLayout.setViewPager(viewPager, tableTitle);
            }
        });
    }

    /**
     * Finds the toolbar and selection-bar views. initVp and setListener rely on them, so this runs
     * before both in onCreate.
     */
    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        select = (ImageButton) findViewById(R.id.select);
        title = (TextView) findViewById(R.id.title);
        tableLayout = findViewById(R.id.tablayout);
        viewPager = (ControlScrollViewPager) findViewById(R.id.vp);

        cancel = findViewById(R.id.cancel);
        selectAll = findViewById(R.id.select_all);
        selectCount = findViewById(R.id.select_count);
        selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectGroup = findViewById(R.id.group_selected);
        line = findViewById(R.id.line);
        delete = (LinearLayout) findViewById(R.id.delete_bg);
    }

    /**
     * A relaunch of the running activity jumps, without animation, to the page of
     * CloudClientManager's current op; the pager's page listener then updates uploadPage if the
     * page changed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        CloudOp op = CloudClientManager.getInstance().getOp();
        switch (op) {
            case download:
                viewPager.setCurrentItem(0, false);
                break;
            case upload:
                viewPager.setCurrentItem(1, false);
                break;
        }
    }

    /**
     * Undoes the registrations of onCreate: detaches the presenter, marks the progress screen as
     * not shown, unregisters from EventBus and detaches the network observer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dettachView();
        CloudTransferProgressChacheManager.getInstance().setShow(false);
        EventBus.getDefault().unregister(this);
        NetWorkChangeNotifyManager.getInstance().detach(internetObserver);
    }

    /**
     * The progress cache manager is told the screen is shown only between onResume and onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CloudTransferProgressChacheManager.getInstance().setShow(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CloudTransferProgressChacheManager.getInstance().setShow(false);
    }

    /**
     * Handles every upload progress event. Membership is decided with indexOf, so it rests on the
     * equals of CloudUploadProgressData. A known task that succeeds moves from uploadingData to
     * the front of uploadedData, carrying its selection from the in-progress map to the finished
     * map. Any other state of a known task only refreshes the adapter, and only when more than a
     * second has passed. An unknown task is inserted at the front of the list that matches its
     * state, and failed and succeeded states also send a result analytics event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CloudUploadProgressData data) {
        if (uploadingData.indexOf(data) != -1) {//update
            if (data.getProgressData().getTaskEnum() == TaskEnum.failed) {
                FirebaseClient.send("cloudtask_upload_trace", "result", "0");
            }
            if (data.getProgressData().getTaskEnum() == TaskEnum.succeed) {
                //remove item and change the all stop
                FirebaseClient.send("cloudtask_upload_trace", "result", "1");
                // A duplicate succeed returns early, skipping the checkNoData at the end.
                if (uploadedData.indexOf(data) != -1) {
                    return;
                }
                uploadingData.remove(data);
                // Runs after the removal, so when the upload page is shown the all-start flag is
                // computed without the finished task.
                checkAllStopOrStart();
                if (data.getSelect()) {
                    selectedFinished.put(data.getProgressData().getMemberId(), data.getProgressData().getMemberId());
                    selectedInProgress.remove(data.getProgressData().getMemberId());
                }
                uploadedData.add(0, data);
                cloudUploadTitleEntities.get(0).setUploadCount(uploadingData.size());
                cloudUploadTitleEntities.get(1).setUploadCount(uploadedData.size());
                updateUploadHeadView(uploadListView.getFirstVisiblePosition());
                setTableCountSize(downloadingData.size(), uploadingData.size());
                cloudUploadAdapter.notifyDataSetChanged();
            } else {
                // Throttle: refresh only when more than 1000 ms have passed. Example: with
                // refreshTime 5000, an event at 5800 skips the refresh, while an event at 6001
                // refreshes and sets refreshTime to 6001.
                if (CloudProgressActivity.this.refreshTime + 1000 < System.currentTimeMillis()) {
                    CloudProgressActivity.this.refreshTime = System.currentTimeMillis();
                    //update status and result
                    cloudUploadAdapter.notifyDataSetChanged();
                }
            }
        } else {//add
            if (data.getProgressData().getTaskEnum() != TaskEnum.succeed) {
                uploadingData.add(0, data);
                // A new waiting task marks the in-progress group as started, so the header button
                // offers all stop.
                if (data.getProgressData().getTaskEnum() == TaskEnum.waiting) {
                    allUploadStart(true);
                }
                cloudUploadTitleEntities.get(0).setUploadCount(uploadingData.size());
                cloudUploadTitleEntities.get(1).setUploadCount(uploadedData.size());
                // The notify is posted to the list view's queue rather than run at once.
                uploadListView.post(() -> {
                    cloudUploadAdapter.notifyDataSetChanged();
                });
            }
            if (data.getProgressData().getTaskEnum() == TaskEnum.failed) {
                FirebaseClient.send("cloudtask_upload_trace", "result", "0");
            }
            // A first event that is already succeed goes straight into uploadedData, unless an
            // equal entry is already there.
            if (data.getProgressData().getTaskEnum() == TaskEnum.succeed) {
                FirebaseClient.send("cloudtask_upload_trace", "result", "1");
                if (uploadedData.indexOf(data) != -1) {
                    return;
                }
                uploadedData.add(0, data);
                cloudUploadTitleEntities.get(1).setUploadCount(uploadedData.size());
                updateUploadHeadView(uploadListView.getFirstVisiblePosition());
                cloudUploadAdapter.notifyDataSetChanged();
            }
        }
        checkNoData();
    }

    /**
     * Download counterpart of the upload handler, with the same membership test, move on success,
     * selection carry-over, one-second throttle and analytics results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CloudDownloadProgressData data) {
        if (downloadingData.indexOf(data) != -1) {//update
            if (data.getProgressData().getTaskEnum() == TaskEnum.failed) {
                FirebaseClient.send("cloudtask_download_trace", "result", "0");
            }
            if (data.getProgressData().getTaskEnum() == TaskEnum.succeed) {
                //remove item and change the all stop
                FirebaseClient.send("cloudtask_download_trace", "result", "1");
                if (downEdData.indexOf(data) != -1) {
                    return;
                }
                downloadingData.remove(data);
                checkAllStopOrStart();
                // The moved item keeps its selected flag, so its id moves to selectedFinished to
                // match the group it now sits in; otherwise the per-item delete path would search
                // the in-progress list for it.
                if (data.getSelect()) {
                    selectedFinished.put(data.getProgressData().getMemberId(), data.getProgressData().getMemberId());
                    selectedInProgress.remove(data.getProgressData().getMemberId());
                }
                downEdData.add(0, data);
                cloudDownTitleEntities.get(0).setDownCount(downloadingData.size());
                cloudDownTitleEntities.get(1).setDownCount(downEdData.size());
                setTableCountSize(downloadingData.size(), uploadingData.size());
                cloudDownAdapter.notifyDataSetChanged();
            } else {
                if (CloudProgressActivity.this.refreshTime + 1000 < System.currentTimeMillis()) {
                    CloudProgressActivity.this.refreshTime = System.currentTimeMillis();
                    //update status and result
                    cloudDownAdapter.notifyDataSetChanged();
                }
            }
        } else {//add
            if (data.getProgressData().getTaskEnum() != TaskEnum.succeed) {
                downloadingData.add(0, data);
                if (data.getProgressData().getTaskEnum() == TaskEnum.waiting) {
                    allDownloadStart(true);
                }
                cloudDownTitleEntities.get(0).setDownCount(downloadingData.size());
                cloudDownTitleEntities.get(1).setDownCount(downEdData.size());
                downloadListView.post(() -> {
                    cloudDownAdapter.notifyDataSetChanged();
                });
            }
            if (data.getProgressData().getTaskEnum() == TaskEnum.failed) {
                FirebaseClient.send("cloudtask_download_trace", "result", "0");
            }
            if (data.getProgressData().getTaskEnum() == TaskEnum.succeed) {
                FirebaseClient.send("cloudtask_download_trace", "result", "1");
                if (downEdData.indexOf(data) != -1) {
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
     * Only the current page's empty state is updated. The select button is shared, so it is hidden
     * when that page has no tasks.
     */
    private void checkNoData() {
        if (uploadPage) {
            if (uploadedData.size() <= 0 && uploadingData.size() <= 0) {
                select.setVisibility(View.GONE);
                noDataUpLoad.setVisibility(View.VISIBLE);
                uploadListView.setVisibility(View.GONE);
            } else {
                select.setVisibility(View.VISIBLE);
                noDataUpLoad.setVisibility(View.GONE);
                uploadListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (downEdData.size() <= 0 && downloadingData.size() <= 0) {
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


    //item 点击的处理事件
    private void recycleItemClick(int position, boolean isFinished) {
        // isFinished is true for the finished group (uploaded or downed) and false for the in-progress
        // group. In selection mode a tap toggles the item and its map entry.
        if (selecting && !uploadPage) {//修改 list 状态
            // position indexes the list of the tapped group, not the flat list. In selection mode
            // the tap flips the row's select flag and its entry in the matching map, then
            // refreshes the count. Outside selection mode it previews finished tasks, retries
            // failed in-progress ones, and also previews in-progress uploads that have not failed;
            // an in-progress download that has not failed does nothing. changeCount runs at the
            // end in every mode.
            if (isFinished) {
                CloudDownloadProgressData data = downEdData.get(position);
                boolean select = data.getSelect();
                if (select) {//判断是否选中
                    selectedFinished.remove(data.getProgressData().getMemberId());
                } else {
                    selectedFinished.put(data.getProgressData().getMemberId(), data.getProgressData().getMemberId());
                }
                data.setSelect(!select);
                cloudDownAdapter.notifyDataSetChanged();
            } else {
                CloudDownloadProgressData data = downloadingData.get(position);
                boolean select = data.getSelect();
                if (select) {//判断是否选中
                    selectedInProgress.remove(data.getProgressData().getMemberId());
                } else {
                    selectedInProgress.put(data.getProgressData().getMemberId(), data.getProgressData().getMemberId());
                }
                data.setSelect(!select);
                cloudDownAdapter.notifyDataSetChanged();
            }
            selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count),
                    String.valueOf(selectedInProgress.size() + selectedFinished.size())));
        }
        if (selecting && uploadPage) {
            if (isFinished) {
                CloudUploadProgressData data = uploadedData.get(position);
                boolean select = data.getSelect();
                if (select) {//判断是否选中
                    selectedFinished.remove(data.getProgressData().getMemberId());
                } else {
                    selectedFinished.put(data.getProgressData().getMemberId(), data.getProgressData().getMemberId());
                }
                data.setSelect(!select);
                cloudUploadAdapter.notifyDataSetChanged();
            } else {
                CloudUploadProgressData data = uploadingData.get(position);
                boolean select = data.getSelect();
                if (select) {//判断是否选中
                    selectedInProgress.remove(data.getProgressData().getMemberId());
                } else {
                    selectedInProgress.put(data.getProgressData().getMemberId(), data.getProgressData().getMemberId());
                }
                data.setSelect(!select);
                cloudUploadAdapter.notifyDataSetChanged();
            }
            selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count),
                    String.valueOf(selectedInProgress.size() + selectedFinished.size())));
        }
        if (!selecting) {//预览的操作
            if (!uploadPage && isFinished) {//预览 down list
                CloudDownloadProgressData cloudDownloadProgressData = downEdData.get(position);
                returnToCloudProgressActivity = true;
                // The file type taken from the path maps to an analytics content type: image to
                // Photo, video to Video, audio to Audio, the listed document kinds to Document and
                // anything else to File. Example: a pdf path is reported as Document.
                String type = FileClassification.getInstance().getFileTypeFromUrl(cloudDownloadProgressData.getProgressData().getPath());
                String contentType;
                switch (type) {
                    case "image":
                        contentType = "Photo";
                        break;
                    case "video":
                        contentType = "Video";
                        break;
                    case "audio":
                        contentType = "Audio";
                        break;
                    case "doc":
                    case "pdf":
                    case "ppt":
                    case "text":
                    case "book":
                    case "word":
                    case "excel":
                        contentType = "Document";
                        break;
                    default:
                        contentType = "File";
                }
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud_progress", contentType});
                presenter.play(this, cloudDownloadProgressData.getProgressData(), null);
            }
            if (!uploadPage && !isFinished) {
                CloudDownloadProgressData data = downloadingData.get(position);
                // Only a failed download is retried here; the header flag is then recomputed for
                // the current page.
                if (data.getProgressData().getTaskEnum() == TaskEnum.failed) {
                    CloudClientManager.getInstance().retry(CloudOp.download, data.getProgressData().getMemberId());
                    checkAllStopOrStart();
                }
            }

            if (uploadPage && isFinished) {//预览 upload list
                CloudUploadProgressData cloudUploadProgressData = uploadedData.get(position);
                returnToCloudProgressActivity = true;
                String type = FileClassification.getInstance().getFileTypeFromUrl(cloudUploadProgressData.getProgressData().getPath());
                String contentType;
                switch (type) {
                    case "image":
                        contentType = "Photo";
                        break;
                    case "video":
                        contentType = "Video";
                        break;
                    case "audio":
                        contentType = "Audio";
                        break;
                    case "doc":
                    case "pdf":
                    case "ppt":
                    case "text":
                    case "book":
                    case "word":
                    case "excel":
                        contentType = "Document";
                        break;
                    default:
                        contentType = "File";
                }
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud_progress", contentType});
                presenter.play(this, cloudUploadProgressData.getProgressData(), null);
            } else if (uploadPage && !isFinished) {
                CloudUploadProgressData data = uploadingData.get(position);
                // A failed upload is retried; any other in-progress upload is opened for preview
                // like a finished one.
                if (data.getProgressData().getTaskEnum() == TaskEnum.failed) {
                    CloudClientManager.getInstance().retry(CloudOp.upload, data.getProgressData().getMemberId());
                    checkAllStopOrStart();
                } else {
                    returnToCloudProgressActivity = true;
                    String type = FileClassification.getInstance().getFileTypeFromUrl(data.getProgressData().getPath());
                    String contentType;
                    switch (type) {
                        case "image":
                            contentType = "Photo";
                            break;
                        case "video":
                            contentType = "Video";
                            break;
                        case "audio":
                            contentType = "Audio";
                            break;
                        case "doc":
                        case "pdf":
                        case "ppt":
                        case "text":
                        case "book":
                        case "word":
                        case "excel":
                            contentType = "Document";
                            break;
                        default:
                            contentType = "File";
                    }
                    FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud_progress", contentType});
                    presenter.play(this, data.getProgressData(), null);
                }
            }
        }
        // Keeps the delete button and the select-all label in step after each tap.
        changeCount();
    }

    /**
     * Sets the in-progress group's all-start flag and redraws the pinned header at the current
     * scroll position.
     */
    private void allUploadStart(boolean allStart) {
        cloudUploadTitleEntities.get(0).setAllStart(allStart);
        updateUploadHeadView(uploadListView.getFirstVisiblePosition());
    }

    private void allDownloadStart(boolean allStart) {
        cloudDownTitleEntities.get(0).setAllStart(allStart);
        updateDownloadHeadView(downloadListView.getFirstVisiblePosition());
    }


    /**
     * Recomputes the current page's in-progress all-start flag from task states. allStop is true
     * when no task is paused, cancelled or failed, and any running or waiting task sets the flag
     * true inside the second loop. The flag ends false only when some task is paused, cancelled or
     * failed and none is running or waiting. Examples: [running, failed] ends true, [paused,
     * failed] ends false, and an empty list ends true.
     */
    public void checkAllStopOrStart() {
        boolean allStop = false;
        // true while no task is running or waiting
        boolean noneRunning = false;
        boolean allWaitOrSuc = false;
        if (!uploadPage) {
            allWaitOrSuc = true;
            allStop = true;
            noneRunning = true;
            for (CloudDownloadProgressData progressData : downloadingData) {
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.pause
                        || progressData.getProgressData().getTaskEnum() == TaskEnum.cancel
                        || progressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
                    allStop = false;
                    allWaitOrSuc = false;
                    break;
                }
            }
            for (CloudDownloadProgressData progressData : downloadingData) {
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.running
                        || progressData.getProgressData().getTaskEnum() == TaskEnum.waiting) {
                    allWaitOrSuc = false;
                    allDownloadStart(true);
                    cloudDownAdapter.notifyDataSetChanged();
                    noneRunning = false;
                    break;
                }
            }
        }
        if (uploadPage) {
            allWaitOrSuc = true;
            allStop = true;
            noneRunning = true;
            for (CloudUploadProgressData progressData : uploadingData) {
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.pause
                        || progressData.getProgressData().getTaskEnum() == TaskEnum.cancel
                        || progressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
                    allStop = false;
                    allWaitOrSuc = false;
                    break;
                }
            }
            for (CloudUploadProgressData progressData : uploadingData) {
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.running
                        || progressData.getProgressData().getTaskEnum() == TaskEnum.waiting) {
                    allWaitOrSuc = false;
                    allUploadStart(true);
                    cloudUploadAdapter.notifyDataSetChanged();
                    noneRunning = false;
                    break;
                }
            }
        }

        if (allStop) {
            if (uploadPage) {
                allUploadStart(true);
                cloudUploadAdapter.notifyDataSetChanged();
            } else {
                allDownloadStart(true);
                cloudDownAdapter.notifyDataSetChanged();
            }
        } else if (noneRunning) {
            if (uploadPage) {
                allUploadStart(false);
                cloudUploadAdapter.notifyDataSetChanged();
            } else {
                allDownloadStart(false);
                cloudDownAdapter.notifyDataSetChanged();
            }
        } else {
            if (allWaitOrSuc) {
                if (uploadPage) {
                    allUploadStart(true);
                    cloudUploadAdapter.notifyDataSetChanged();
                } else {
                    allDownloadStart(true);
                    cloudDownAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The back key is consumed in both states: in selection mode it returns to normal mode,
     * otherwise it moves the task to the background instead of finishing the activity. Other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selecting) {
                changeToNormal();
                selecting = false;
            } else {
                moveTaskToBack(true);
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The presenter's view callback is left empty; this screen takes its data from the EventBus
     * handlers instead.
     */
    @Override
    public void show(List<TransferSessionData> data) {
    }
}
