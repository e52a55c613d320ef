/*
 * Lets the user browse device storage one folder at a time, select entries and act on them:
 * delete, rename, move, send, upload, share, or open them. loadData asks FilePresenter for a
 * folder listing. list() receives the entries, turns them into FileMetaViewData in
 * fileMetaDataViewDataList and sorts them, and the adapter draws that same list. Navigation keeps
 * two records that must be pushed and popped together: pageStack holds parent ids, and
 * pathItemList holds the breadcrumb crumbs shown in mTextView. A page state of Normal, Folder or
 * Select decides what taps and Back do, and selectedItems, keyed by list index, drives the bottom
 * menu.
 */
package com.zenrivio.anytrans.view.explore;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.ManagerFileAdapter;
import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.file.CFileModel;
import com.zenrivio.anytrans.eventbus.MoveFileMessage;
import com.zenrivio.anytrans.filter.CharFilter;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.device.DeviceStorage;
import com.zenrivio.anytrans.model.device.SdcardData;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.presenter.FilePresenter;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.IFileView;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.ShareFileViewDataManager;
import com.zenrivio.anytrans.viewmodel.expore.CreateFolder;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.anytrans.viewmodel.expore.MoveFile;
import com.zenrivio.anytrans.viewmodel.expore.RenameFile;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anytrans.widget.FileInputNameDialog;
import com.zenrivio.anytrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anytrans.widget.bubblepop.MenuData;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also the IFileView attached to the presenter. Its delete and transfer callbacks are empty, and
 * list carries the folder contents.
 */
public class FilesActivity extends ExploreBaseActivity implements IFileView<Collection<FileMetaData>, List<FileMetaData>> {

    private static final String TAG = FilesActivity.class.getCanonicalName();
    protected FilePresenter presenter;
    /**
     * Gates sending: the send action passes sendFiles to its setTransferClick as the callback.
     */
    private CheckConnectCode checkConnectCode;
    private RecyclerView fileListView;
    private ICFileModel fileModel;
    private LinearLayout checkModel;
    private TextView noData;
    private BubbleWithArrowPopup addView;
    private BubbleWithArrowPopup sdcardView;
    private BubbleWithArrowPopup sortView;
    private ImageView changeModel;
    private ImageButton noselectSort;
    private Guideline guide;
    /**
     * Gray colour applied to every breadcrumb crumb by createSpannableString.
     */
    private static final int TEXT_COLOR = Color.parseColor("#979797");
    private ImageView noselectBack;
    /**
     * Folder id of the listing on screen. Null means the root listing, which loadData(null)
     * requests.
     */
    private String currentParentId;
    /**
     * GUID of the latest list request, replaced on every full or paged request.
     */
    private String currentSessionId;
    private TextView noselectTitle;
    private ImageButton addButton;

    private TextView selectCancel;
    private TextView selectAll;
    private TextView selectedCountTV;
    private ManagerFileAdapter managerFileAdapter;
    private GridLayoutManager layoutManager;
    /**
     * One entry per folder level entered. Each push stores the id of the folder being left, so a
     * pop gives the folder to reload. Empty at root.
     */
    private Stack<String> pageStack;
    private ManagerFilePageState currentManagerFilePageState;
    private Group noselectTopGroup;
    private Group selectTopGroup;
    private BottomSelectedMenuGridView gridView;
    /**
     * Maps a position in fileMetaDataViewDataList to that entry's file id for each selected row.
     * The adapter is given the same map.
     */
    private Map<Integer, String> selectedItems;
    /**
     * True while a list request is outstanding. It blocks scroll paging and swipe refresh until
     * list() resets it.
     */
    private boolean loading;
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    private Guideline bottomGuideline;
    private List<FileMetaViewData> fileMetaDataViewDataList;
    /**
     * True while browsing the SD card. In this mode delete, move and new folder are refused and
     * the add button stays hidden.
     */
    private boolean isSdcardModel = false;
    /**
     * Image paths handed to the viewer by openPicture; list() resets it to null.
     */
    private List<String> photoList;
    /**
     * Running sum of entry sizes, filled by getTransList. Upload zeroes it before and after use.
     */
    private long selectFileSize = 0L;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView mTextView;
    private Context mContext;
    private HorizontalScrollView hsView;
    /**
     * Breadcrumb crumbs in screen order, root first. Each crumb's text length is used to cut it
     * back out of mTextView.
     */
    private LinkedList<PathItem> pathItemList;
    DeviceStorage deviceStorage;
    private ImageView storageModel;
    private View middleLine;
    /**
     * Sort key and order flag, passed to FileSortUtil after each listing and to the sort popup.
     */
    private SortKind mSortKind;
    private boolean mSortModel;
    private ImageView ivArrow;
    private View viewTitleBg;
    /**
     * Index that list() scrolls to after adding each entry; -1 turns this off. It is set to the
     * tapped row on open and to 0 on swipe refresh.
     */
    private int recordPosition = -1;
    private PopSwitch popSwitch;
    private List<String> parentIdList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_files_activity);
        // Order matters. initData builds the presenter, lists and maps that the initPopup
        // callbacks and the adapter in initView use. loadData(null) then needs both adapter and
        // presenter to fetch the root listing.
        initData();
        initPopup();
        initView();
        loadData(null);
    }

    private void initPopup() {
        List<MenuData> list = new ArrayList<>();
        list.add(new MenuData(getString(R.string.new_folder), R.mipmap.selectbox_newfolder));
        // The add menu has one item, so position 0 is the new-folder entry.
        addView = new BubbleWithArrowPopup(this, list, (parent, view, position, id) -> {
            if (position == 0) {
                createFolderDialog();
            }
            addView.dismiss();
        });
        // The storage popup toggles between internal storage and the SD card. Both branches drop
        // any selection, return to Normal, and reset the breadcrumb and pageStack to the root
        // crumb before loading.
        sdcardView = new BubbleWithArrowPopup(this, () -> {
            isSdcardModel = !isSdcardModel;
            if (!isSdcardModel) {
                addButton.setVisibility(View.VISIBLE);
                storageModel.setBackground(getResources().getDrawable(R.mipmap.storage_blue));
                selectedItems.clear();
                changePageState(ManagerFilePageState.Normal);
                changeCount();
                pathItemList.clear();
                pageStack.clear();
                initRoot("[/]");
                loadData(null);
            } else {
                addButton.setVisibility(View.GONE);
                storageModel.setBackground(getResources().getDrawable(R.mipmap.sd_card_blue));
                List<SdcardData> sdcardPaths = deviceStorage.getExtSDCardPaths();
                selectedItems.clear();
                changePageState(ManagerFilePageState.Normal);
                changeCount();
                // Entry 1 of getExtSDCardPaths is taken as the card. With fewer than two entries
                // the mode flag still flips, but nothing is reloaded.
                if (sdcardPaths != null && sdcardPaths.size() > 1) {
                    SdcardData sdcard = sdcardPaths.get(1);
                    pathItemList.clear();
                    pageStack.clear();
                    initRoot("[/]");
                    loadData(sdcard.getPath());
                }
            }
            // Rotates the arrow back down; the dismiss listener below runs the same reverse
            // rotation.
            start2BottomAnimate();
        });
        sdcardView.setOnDismissListener(this::start2BottomAnimate);
    }


    private void initData() {
        presenter = new FilePresenter(this);
        presenter.attachView(this);
        mContext = this;
        fileModel = new CFileModel();
        presenter.setModel((CFileModel) fileModel);
        // The singleton gets the same model instance the presenter uses, so both share it.
        ShareFileViewDataManager.getInstance().setFileModel(fileModel);
        fileMetaDataViewDataList = new ArrayList<>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Normal;
        selectedItems = new HashMap<>();
        // Adapter events come back through this handler to nofityFromManagerFileAdpter.
        notifyViewModelHandler = event -> nofityFromManagerFileAdpter(event);
        pathItemList = new LinkedList<>();
        deviceStorage = new DeviceStorage();
        // Listings start sorted by name.
        mSortKind = SortKind.name;
        mSortModel = true;
    }

    private void initView() {
        noselectBack = findViewById(R.id.back);
        noselectTitle = findViewById(R.id.title);
        noselectTitle.setText(R.string.manager_category_files);
        addButton = findViewById(R.id.add_button);
        noselectSort = findViewById(R.id.sort);
        noselectSort.setImageResource(R.mipmap.topright_icon_more);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        selectAll = findViewById(R.id.select_all);
        selectedCountTV = findViewById(R.id.selected_count);
        selectCancel = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        storageModel = findViewById(R.id.storage_model);
        changeModel = findViewById(R.id.change_model);
        middleLine = findViewById(R.id.middle_line);
        hsView = findViewById(R.id.path_hs);
        mTextView = findViewById(R.id.path_tv);
        checkModel = findViewById(R.id.check_model);
        storageModel.setBackground(getResources().getDrawable(R.mipmap.storage_blue));
        swipeRefreshLayout = findViewById(R.id.refresh);
        fileListView = findViewById(R.id.files_list_id);
        setRecyclerViewAdapter();
        gridView = findViewById(R.id.include_bottomgroup_selected);
        gridView.setMoveFileEnable(true);
        checkConnectCode = new CheckConnectCode(this);
        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        // A percent of 1 is the value changeCount uses while the bottom menu is hidden.
        bottomGuideline.setGuidelinePercent(1);
        guide = findViewById(R.id.guide_top_group);
        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        viewTitleBg = findViewById(R.id.title_bg);
        // The storage switch controls are shown only when existSDCard reports a card.
        if (!existSDCard()) {
            storageModel.setVisibility(View.GONE);
            changeModel.setVisibility(View.GONE);
            checkModel.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        } else {
            storageModel.setVisibility(View.VISIBLE);
            changeModel.setVisibility(View.VISIBLE);
            checkModel.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);
        }
        // Seeds the breadcrumb with the root crumb, whose id is "/" and label "[/]".
        initRoot("[/]");
        setListener();

    }


    private void setListener() {
        // Bottom menu actions; each one works on selectedItems.
        gridView.setCallBack("FileSystem", new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                // SD card entries can't be deleted here; a snackbar says so and nothing changes.
                if (isSdcardModel) {
                    Snackbar.make(gridView, R.string.sdcard_not_delete, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                FirebaseClient.send("local_delete_item",
                        new String[]{"content_type", "amount"},
                        new String[]{"File", "" + selectedItems.size()});

                // DeleteAsync is handed the selection. delete(position) runs per selected index:
                // it drops the row from the list by file id, then asks the presenter to delete it.
                // complete() reloads the folder and rechecks the empty state.
                new DeleteAsync(FilesActivity.this, selectedItems) {
                    @Override
                    public void delete(int position) {
                        String fileId = FilesActivity.this.selectedItems.get(position);
                        FileMetaViewData removeViewData = FilesActivity.this.removeViewData(fileId);
                        // Null when the id is no longer in the list, and then no request is sent
                        // for it.
                        if (removeViewData == null) {
                            return;
                        }
                        DeleteRequestModel deleteRequestModel = new DeleteRequestModel();
                        deleteRequestModel.setId(removeViewData.getFileId());
                        FilesActivity.this.presenter.delete(deleteRequestModel);
                    }

                    @Override
                    public void complete() {
                        FilesActivity.this.updateViewAferDelete();
                        FilesActivity.this.checkItemsCount();
                    }

                    @Override
                    public void deleteConfirm() {
                    }
                }.ensureDelete();
            }

            @Override
            public void rename() {
                FirebaseClient.send("local_rename_file", "content_type", "File");
                // Rename works on one entry only; the analytics event above is still sent for
                // larger selections.
                if (selectedItems.size() > 1) return;
                FileMetaViewData file = null;
                // Takes the first selected entry, which here is the only one.
                for (Integer position : selectedItems.keySet()) {
                    file = getData(FilesActivity.this.selectedItems.get(position));
                    break;
                }
                new RenameFile<FileMetaViewData>(gridView, selectedItems.size(), file, (file1, fileName, dstPath, srcPath) -> {
                    // RenameFile callback. Only when the path changed does the row get the new
                    // name and id. Both paths are then synced, the row is redrawn, and the page
                    // leaves selection.
                    if (!srcPath.equals(dstPath)) {
                        FileMetaViewData data = getData(srcPath);
                        data.setName(fileName);
                        data.setFileId(dstPath);
                        data.setSelect(false);
                        FileUtil.sync(srcPath);
                        FileUtil.sync(dstPath);
                        managerFileAdapter.notifyItemChanged(fileMetaDataViewDataList.indexOf(data));
                        changePageState(ManagerFilePageState.Normal);
                    }
                }).start();
            }

            @Override
            public void moveFile() {
                if (isSdcardModel) {
                    Snackbar.make(gridView, R.string.sdcard_not_move, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // The target picker starts in the current folder ("/" at root) and receives the
                // paths of selected directories as ignoreParentId. The move itself runs in onEvent
                // when a MoveFileMessage arrives.
                Intent intent = new Intent(FilesActivity.this, FileMoveTargetActivity.class);
                intent.putExtra("targetId", currentParentId == null ? "/" : currentParentId);
                List<String> ignoreParentId = new ArrayList<>();
                for (Integer item : selectedItems.keySet()) {
                    String path = selectedItems.get(item);
                    if (new File(path).isDirectory()) {
                        ignoreParentId.add(path);
                    }
                }
                intent.putExtra("ignoreParentId", ignoreParentId.toArray(new String[]{}));
                FilesActivity.this.startActivity(intent);
            }

            @Override
            public void send() {
                FirebaseClient.send("local_transfer_item",
                        new String[]{"content_type", "amount"},
                        new String[]{"File", "" + selectedItems.size()});
                // Sending goes through checkConnectCode with the selection count, and sendFiles
                // runs as its callback.
                checkConnectCode.setTransferClick(selectedItems.size(), o -> sendFiles());
            }

            @Override
            public void upload() {
                FirebaseClient.send("local_upload_item",
                        new String[]{"content_type", "amount"},
                        new String[]{"File", "" + selectedItems.size()});
                // Java evaluates arguments left to right, so getTransList fills selectFileSize
                // before it is read. For example, two files of 100 and 250 bytes pass 350. Zeroing
                // before and after keeps other sums out.
                selectFileSize = 0;
                uploadFiles(getTransList(), selectFileSize, null);
                selectFileSize = 0;
            }

            @Override
            public void cancel() {
                setNoSeleted();
                changePageState(ManagerFilePageState.Normal);
            }

            @Override
            public void share() {
                FirebaseClient.send("local_share_item", "content_type", "File");
                // URIs are built from the selected positions first, because getTransList then
                // clears the selection. Its returned list is not used here.
                ArrayList<Uri> urlList = new ArrayList<>();
                for (int position : selectedItems.keySet()) {
                    FileMetaViewData data = fileMetaDataViewDataList.get(position);
                    urlList.add(getPathUri(data.getFileId()));
                }
                getTransList();
                baseShare(urlList);
            }
        });

        // The back arrow goes up one folder, or closes the screen at root.
        noselectBack.setOnClickListener(v -> backToParentFolder());

        addButton.setOnClickListener(v -> addView.showAsDropDown(addButton, 40, DensityUtils.dp2px(26), 0));

        // sortView exists only after the first list() callback builds it in initSortView.
        noselectSort.setOnClickListener(v -> sortView.showAsDropDown(noselectSort, DensityUtils.dp2px(22), DensityUtils.dp2px(118)));

        selectCancel.setOnClickListener(v -> changePageState(ManagerFilePageState.Normal));

        // The tag holds the select-all toggle. Null is treated as false, so the first tap selects
        // all.
        selectAll.setOnClickListener(v -> {
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll.setTag(!(boolean) selectAll.getTag());
            managerFileAdapter.selectAll((Boolean) selectAll.getTag());
            selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
            if ((Boolean) selectAll.getTag()) {
                FirebaseClient.send("local_enter_action_mode", "content_type", "File");
            }
        });
        // Opens the storage chooser and rotates the arrow up; toggling or dismissing the popup
        // rotates it back.
        checkModel.setOnClickListener(v -> {
            sdcardView.showAsDropDown(checkModel, -75, DensityUtils.dp2px(26), 0);
            start2TopAnimate();
        });
        // Required for the breadcrumb's ClickableSpans to receive taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes long presses on the breadcrumb, so no further long-press
        // handling runs.
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        fileListView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A negative position means the touch hit no row.
                        if (position < 0) {
                            return;
                        }
                        // In Select a tap toggles the row; otherwise it opens the folder or file.
                        if (currentManagerFilePageState == ManagerFilePageState.Select) {
                            selectedPatternItemClick(position);
                        } else {
                            noSelectedPatternItemClick(position);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );
        fileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pages on downward scroll. When no request is in flight and the last visible row
                // reaches the item count, it asks for 100 more starting at that count. With 10
                // rows visible from index 30 of 40, 10 + 30 >= 40, so it requests start 40.
                if (dy > 0 && layoutManager != null) {
                    if (!loading) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        if ((visibleItemCount + layoutManager
                                .findFirstVisibleItemPosition()) >= totalItemCount) {
                            FileListRequestData requestData = new FileListRequestData();
                            requestData.setParentId(currentParentId);
                            requestData.setStart(String.valueOf(totalItemCount));
                            requestData.setCount("100");
                            currentSessionId = GenerateUniqueId.getGuid();
                            requestData.setSessionId(currentSessionId);
                            loading = true;
                            presenter.list(requestData);
                        }
                    }
                }
            }
        });
        // Refresh is refused while loading or selecting. Otherwise it reloads the current folder,
        // and recordPosition 0 makes list() scroll back to the top.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            recordPosition = 0;
            resetLoading(true);
            loadData(currentParentId);
        });
        // A tap on the title opens PopSwitch anchored at the top guide; a failure is only logged.
        viewTitleBg.setOnClickListener(v -> {
            try {
                popSwitch = new PopSwitch(this);
                popSwitch.showPop(guide, "files", ivArrow);
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + ex.getMessage());
            }


        });
    }

    /**
     * Runs on the main thread. The selected rows are gathered now. 300 ms later MoveFile moves
     * them into the event's folder and the selection is cleared. When MoveFile reports back,
     * jumpNewDir opens that folder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MoveFileMessage event) {
        List<FileMetaViewData> list = new ArrayList<>();
        for (Integer position : selectedItems.keySet()) {
            list.add(getData(selectedItems.get(position)));
        }
        fileListView.postDelayed(() -> {
            MoveFile<FileMetaViewData> moveFile = new MoveFile<>(this, list, event.getFolderId(), (data, dstPath) -> jumpNewDir(event.getFolderId()));
            moveFile.start();
            setNoSeleted();
            changePageState(ManagerFilePageState.Normal);
        }, 300);

    }

    /**
     * Rebuilds pageStack and the breadcrumb for folderId, then loads it; "/" loads root. Otherwise
     * it walks parents from folderId up to the external storage directory, so folderId must lie
     * below it. It then replays them top down like taps. For root R and R/A/B it pushes R and
     * shows A, then pushes R/A, shows B and loads R/A/B.
     */
    private void jumpNewDir(String folderId) {
        File thisFile = new File(folderId);
        parentIdList = new ArrayList<>();
        pageStack.clear();
        initRoot("[/]");
        if ("/".equals(folderId)) {
            loadData(null);
            return;
        }
        while (!(thisFile.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()))) {
            parentIdList.add(thisFile.getAbsolutePath());
            thisFile = thisFile.getParentFile();
        }
        for (int i = parentIdList.size() - 1; i >= 0; i--) {
            pageStack.push(new File(parentIdList.get(i)).getParent());
            append(parentIdList.get(i), new File(parentIdList.get(i)).getName());
            if (i == 0) {
                fileMetaDataViewDataList.clear();
                managerFileAdapter.notifyDataSetChanged();
                loadData(parentIdList.get(i));
                // Only a first-level target switches state here; deeper paths get Folder set
                // directly after the loop.
                if (pageStack.size() == 1) {
                    changePageState(ManagerFilePageState.Folder);
                }
            }
        }
        currentManagerFilePageState = ManagerFilePageState.Folder;
    }
    private ObjectAnimator rotateAnimation;

    /**
     * Rotates the storage arrow once from 0 to -180 degrees over 300 ms as the popup opens.
     */
    private void start2TopAnimate() {
        rotateAnimation = ObjectAnimator.ofFloat(changeModel, "rotation", 0f, -180f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);//设置动画时间
        rotateAnimation.setRepeatCount(0);//设置动画重复次数
        rotateAnimation.start();
    }

    /**
     * Reverse of start2TopAnimate, from -180 back to 0 degrees.
     */
    private void start2BottomAnimate() {
        rotateAnimation = ObjectAnimator.ofFloat(changeModel, "rotation", -180f, 0f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);//设置动画时间
        rotateAnimation.setRepeatCount(0);//设置动画重复次数
        rotateAnimation.start();
    }


    /**
     * True whenever getExtSDCardPaths has a size other than one. The SD branch of the storage
     * popup uses entry 1 as the card.
     */
    private boolean existSDCard() {
        List<SdcardData> sdcardPaths = deviceStorage.getExtSDCardPaths();
        System.out.print(sdcardPaths.size());
        if (sdcardPaths != null && sdcardPaths.size() != 1) {
            return true;
        }
        return false;
    }


    /**
     * A single-column grid over fileMetaDataViewDataList and selectedItems. Change animations are
     * off, so notifyItemChanged on a selection toggle redraws the row without the change
     * animation.
     */
    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);
        managerFileAdapter = new ManagerFileAdapter(mContext, fileMetaDataViewDataList, selectedItems, notifyViewModelHandler);
        fileListView.setAdapter(managerFileAdapter);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) fileListView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * Toggles one row. The map is updated before the row flag flips, then the row and the counter
     * are redrawn.
     */
    private void selectedPatternItemClick(int position) {
        FileMetaViewData data = fileMetaDataViewDataList.get(position);
        boolean isSelected = data.isSelect();
        if (isSelected) {
            updateSelectItems(false, false, position, null);
        } else {
            updateSelectItems(false, true, position, data.getFileId());
        }
        data.setSelect(!isSelected);
        managerFileAdapter.notifyItemChanged(position);
        changeCount();
    }

    /**
     * Redraws the counter. The bottom menu shows only when something is selected and the list is
     * not empty.
     */
    private void changeCount() {
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));

        if (selectedItems.size() == 0 || fileMetaDataViewDataList.size() <= 0) {
            bottomGuideline.setGuidelinePercent(1);
            gridView.setVisibility(View.GONE);
        } else {
            bottomGuideline.setGuidelinePercent(0.933f);
            gridView.setVisibility(View.VISIBLE);
            // If the last row was visible, it stays scrolled into view once the menu appears.
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }

        // When every row is selected, select-all reads as deselect, and each index is re-put so
        // the menu flags reflect the whole selection. The loop stops at the first folder, because
        // after that the flags are already off.
        if (fileMetaDataViewDataList != null && selectedItems.size() == fileMetaDataViewDataList.size() && fileMetaDataViewDataList.size() > 0) {
            selectAll.setTag(true);
            for (int i = 0; i < selectedItems.size(); i++) {
                FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(i);
                updateSelectItems(false, true, i, fileMetaViewData.getFileId());
                if (fileMetaViewData.isFolder()) {
                    break;
                }
            }
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Opens a row. For a folder, its parentId (the folder now shown) is pushed along with a new
     * crumb, its contents are loaded, and the first level enters Folder. For a file, images open
     * in the viewer and anything else goes to presenter.play.
     */
    private void noSelectedPatternItemClick(int position) {
        // list() scrolls to this index once the new listing arrives.
        recordPosition = position;
        FileMetaViewData data = fileMetaDataViewDataList.get(position);
        if (data.isFolder()) {
            pageStack.push(data.getParentId());
            append(data.getFileId(), data.getName());
            fileMetaDataViewDataList.clear();
            managerFileAdapter.notifyDataSetChanged();
            loadData(data.getFileId());
            if (pageStack.size() == 1) {
                changePageState(ManagerFilePageState.Folder);
            }
        } else {
            if (openPicture(data)) {
                return;
            }
            presenter.play(mContext, data);
        }
    }

    /**
     * Returns true only when the file is classed as an image and the gallery viewer was started.
     * Null, empty or other types return false, so the caller plays the file.
     */
    private boolean openPicture(FileMetaViewData data) {
        List<String> titleList = new ArrayList<>();
        String fileType = FileClassification.getInstance().getFileTypeFromUrl(data.getFileId());
        if (TextUtils.isEmpty(fileType)) {
            return false;
        }
        if ("image".equals(fileType)) {
            // The viewer gets every image of the current folder in list order, with names,
            // starting at the tapped one.
            photoList = new ArrayList<>();
            for (FileMetaViewData viewData : fileMetaDataViewDataList) {
                String fileTypeFromUrl = FileClassification.getInstance().getFileTypeFromUrl(viewData.getFileId());
                if (fileTypeFromUrl != null && fileTypeFromUrl.equals("image")) {
                    photoList.add(viewData.getFileId());
                    titleList.add(viewData.getName());
                }
            }
            // Index of the tapped image within photoList; it stays 0 if no path matches.
            int position = 0;
            for (String value : photoList) {
                if (data.getFileId().equals(value)) {
                    position = photoList.indexOf(value);
                }
            }
            Diooto diooto = new Diooto(this);
            //传入一个RecyclerView或ListView，并且要指定要加载原图的图片控件的id
            diooto.urls(photoList.toArray(new String[]{})).names(titleList).type(DiootoConfig.PHOTO)
                    .immersive(false).position(position).views(fileListView, R.id.recylerview_file_item_id, fileMetaDataViewDataList)
                    .setIndicator(new TextIndexIndicator())
                    .setProgress(new DefaultCircleProgress()).start();
            return true;

        }
        return false;
    }

    /**
     * Sets the state and runs its view changes, returning false only for Normal. intoFolder may
     * switch again to Normal when pageStack is empty.
     */
    private boolean changePageState(ManagerFilePageState state) {
        boolean isChange = true;
        currentManagerFilePageState = state;
        switch (state) {
            case Normal:
                isChange = false;
                intoNormal();
                break;
            case Select:
                intoSelect();
                break;
            case Folder:
                intoFolder();
                break;
        }
        return isChange;
    }

    @Override
    public void onDestroy() {
        // The presenter is detached and dropped after super runs.
        super.onDestroy();
        presenter.dettachView();
        presenter = null;
    }

    /**
     * Select only changes the top bar and the adapter mode; the selection itself comes from the
     * tapped row.
     */
    private void intoSelect() {
        setSelectStateLocation();
    }

    /**
     * Leaves selection for the plain folder view. At root, with pageStack empty, it falls through
     * to Normal instead.
     */
    private void intoFolder() {
        updateSelectItems(true, false, null, null);
        selectAll.setTag(false);
        selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
        managerFileAdapter.changeToSelect(false);
        currentManagerFilePageState = ManagerFilePageState.Folder;
        if (pageStack.size() == 0) {
            changePageState(ManagerFilePageState.Normal);
        } else {
            setCancelSelectStateLocation();
        }
    }

    /**
     * Clears the row flags and the map, then redraws the counter and the top bar.
     */
    private void intoNormal() {
        setNoSeleted();
        managerFileAdapter.changeToSelect(false);
        updateSelectItems(true, false, null, null);
        changeCount();
        setCancelSelectStateLocation();
    }

    /**
     * Swaps the normal title bar for the select bar and puts the adapter in select mode.
     */
    private void setSelectStateLocation() {
        managerFileAdapter.changeToSelect(true);
        noselectTopGroup.setVisibility(View.GONE);
        noselectSort.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the title bar; the add button stays hidden in SD mode.
     */
    private void setCancelSelectStateLocation() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            noselectSort.setVisibility(View.VISIBLE);
            addButton.setVisibility(isSdcardModel ? View.GONE : View.VISIBLE);
        } else {
            addButton.setVisibility(isSdcardModel ? View.GONE : View.VISIBLE);
            noselectSort.setVisibility(View.VISIBLE);
        }
        managerFileAdapter.changeToSelect(false);
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
    }

    /**
     * At root, Back closes the screen, and leaving the first level switches to Normal first. The
     * popped id becomes the folder to load. The last crumb is cut from the text together with its
     * separator: leaving "Camera" removes 6 + 3 characters.
     */
    private void backToParentFolder() {
        if (pageStack.size() == 0) {
            finish();
            return;
        }
        if (pageStack.size() == 1) {
            changePageState(ManagerFilePageState.Normal);
        }
        if (pageStack.size() > 0) {
            currentParentId = pageStack.pop();
            int length = pathItemList.removeLast().text.length();
            CharSequence text = mTextView.getText();
            mTextView.setText(text.subSequence(0, text.length() - length - 3));
        } else {
            currentParentId = null;
        }
        loadData(currentParentId);
    }

    /**
     * After deletes the selection is reset and the folder is reloaded from the presenter.
     */
    private void updateViewAferDelete() {
        updateSelectItems(true, false, null, null);
        selectAll.setTag(false);
        selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        managerFileAdapter.notifyDataSetChanged();
        loadData(currentParentId);
    }

    /**
     * Removes and returns the first row with this file id. Null or empty ids, and ids not found,
     * give null.
     */
    private FileMetaViewData removeViewData(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }
        FileMetaViewData removed = null;
        for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {
            if (fileId.equals(fileMetaDataViewDataList.get(i).getFileId())) {
                removed = fileMetaDataViewDataList.remove(i);
                break;
            }
        }
        return removed;
    }

    /**
     * Same search as removeViewData, but without removing.
     */
    private FileMetaViewData getData(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }
        FileMetaViewData found = null;
        for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {
            if (fileId.equals(fileMetaDataViewDataList.get(i).getFileId())) {
                found = fileMetaDataViewDataList.get(i);
                break;
            }
        }
        return found;
    }

    /**
     * Handles adapter events. A count change redraws the counter. A switch to select mode enters
     * Select and toggles the pressed row. Always returns true.
     */
    private boolean nofityFromManagerFileAdpter(SelectViewEvent event) {
        switch (event.type) {
            case changeSelectedCount:
                changeCount();
                break;
            case changeToSelectPattern:
                changePageState(ManagerFilePageState.Select);
                selectedPatternItemClick(event.position);
                break;
        }
        return true;
    }

    /**
     * Starts a full listing of parentId (null for root). It clears the rows, records the folder,
     * and asks for up to 10000 entries from 0 under a fresh session GUID. loading stays true until
     * list() resets it.
     */
    private void loadData(String parentId) {
        super.showLoadingDialog();
        clearViewData();
        currentParentId = parentId;
        FileListRequestData requestData = new FileListRequestData();
        requestData.setParentId(currentParentId);
        requestData.setStart("0");
        requestData.setCount("10000");
        currentSessionId = GenerateUniqueId.getGuid();
        requestData.setSessionId(currentSessionId);
        loading = true;
        presenter.list(requestData);

    }


    /**
     * Empties the shared list and redraws, so no old rows show while the new listing loads.
     */
    private void clearViewData() {
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
    }


    @Override
    public void delete() {
    }

    @Override
    public void transfer() {
    }

    /**
     * Receives a listing, and a null list just ends loading. Otherwise each non-null entry is
     * converted and handed to the adapter, which was built over fileMetaDataViewDataList. The
     * whole list is then sorted with the current key and order.
     */
    @Override
    public void list(List<FileMetaData> fileMetaDataList) {
        if (fileMetaDataList == null) {
            resetLoading(false);
            super.stopLoadingDialog();
            return;
        }

        if (fileMetaDataList != null) {
            for (FileMetaData fileMetaData : fileMetaDataList) {
                if (fileMetaData == null) {
                    continue;
                }

                FileMetaViewData fileMetaViewData = getFileMetaViewData(fileMetaData);
                photoList=null;
                managerFileAdapter.update(fileMetaViewData);
                if (recordPosition != -1) {
                    fileListView.scrollToPosition(recordPosition);
                }
            }
            // The caller's list is emptied once consumed.
            fileMetaDataList.clear();

            FileSortUtil<FileMetaViewData> fileSortUtil = new FileSortUtil<>();
            fileSortUtil.sort(mSortKind, fileMetaDataViewDataList, mSortModel);
        }
        resetLoading(false);
        checkItemsCount();
        // The sort popup is recreated around the new list here, so it exists only after the first
        // listing.
        initSortView();
        super.stopLoadingDialog();
    }

    /**
     * For an empty folder it leaves selection through intoFolder, shows the no-data text and hides
     * the menu. For a non-empty folder outside Select it hides the no-data text.
     */
    private void checkItemsCount() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            intoFolder();
            noData.setVisibility(View.VISIBLE);
            noselectSort.setVisibility(View.VISIBLE);
            bottomGuideline.setGuidelinePercent(1);
            gridView.setVisibility(View.GONE);
        } else if (currentManagerFilePageState != ManagerFilePageState.Select) {
            noData.setVisibility(View.GONE);
            noselectSort.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies id, parent id, folder flag, size, name and creation time from the protocol entry.
     */
    private FileMetaViewData getFileMetaViewData(FileMetaData fileMetaData) {
        FileMetaViewData fileMetaViewData = new FileMetaViewData();
        fileMetaViewData.setParentId(fileMetaData.getParentId());
        fileMetaViewData.setFileId(fileMetaData.getFileId());
        fileMetaViewData.setFolder(fileMetaData.isFolder());
        fileMetaViewData.setSize(fileMetaData.getSize());
        fileMetaViewData.setName(fileMetaData.getFileName());
        fileMetaViewData.setCreateTime(fileMetaData.getCreateTime());
        return fileMetaViewData;
    }

    /**
     * Keeps the loading flag and the refresh spinner in step.
     */
    private void resetLoading(boolean isLoading) {
        loading = isLoading;
        swipeRefreshLayout.setRefreshing(isLoading);
    }

    /**
     * Back depends on state. Normal falls through to the default handling. Select clears the
     * selection and goes to Folder, or to Normal at root. Folder goes up one level.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean consume = true;
            switch (currentManagerFilePageState) {
                case Normal:
                    consume = false;
                    break;
                case Select:
                    setNoSeleted();
                    changePageState(ManagerFilePageState.Folder);
                    break;
                case Folder:
                    backToParentFolder();
                    break;
            }
            if (consume) {
                return consume;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the map and every row's selected flag; rows are not redrawn here.
     */
    private void setNoSeleted() {
        updateSelectItems(true, false, null, null);
        for (FileMetaViewData viewData : fileMetaDataViewDataList) {
            viewData.setSelect(false);
        }
    }

    /**
     * Resets the breadcrumb text to one root crumb with id "/" and appends that crumb to
     * pathItemList, which it does not clear.
     */
    public void initRoot(String name) {
        mTextView.setText("");
        mTextView.append(createSpannableString("/", name));
        pathItemList.addLast(new PathItem("/", name));
    }

    /**
     * Three characters long; the "- 3" used when trimming crumbs relies on that.
     */
    private static final String DIV_STR = " ▸ ";

    /**
     * Adds a separator and a tappable crumb for folder id. After 100 ms it scrolls the path bar to
     * its right end so the new crumb shows.
     */
    public void append(String id, String str) {
        mTextView.append(DIV_STR);
        mTextView.append(createSpannableString(id, str));
        pathItemList.addLast(new PathItem(id, str));
        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * The clickable span carries the folder id the crumb returns to; both spans cover the whole
     * label.
     */
    private SpannableString createSpannableString(String id, String str) {
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new MyClickableSpan(id), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * A tap on a crumb jumps back to that folder.
     */
    private class MyClickableSpan extends ClickableSpan {
        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            // Ignored in Select. Pops crumbs, trimming each with its separator, until the tapped
            // one is last. It then pops pageStack once per removed crumb, and the final pop is the
            // folder to load. From [/] ▸ A ▸ B, tapping [/] removes two crumbs and pops twice,
            // loading the id pushed when A was entered. Tapping the last crumb removes nothing and
            // reloads the current folder.
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                int backSize = 0;
                while (pathItemList.getLast().id != id) {
                    int length = pathItemList.removeLast().text.length();
                    CharSequence text = mTextView.getText();
                    mTextView.setText(text.subSequence(0, text.length() - length - 3));
                    backSize++;
                }
                while (backSize-- > 0) {
                    currentParentId = pageStack.pop();
                }
                loadData(currentParentId);
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);    //去掉下划线
        }
    }

    /**
     * One breadcrumb: the folder id and its visible label.
     */
    private class PathItem {
        private String id;
        private String text;

        private PathItem(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /**
     * Sends the selected paths with kind "other", or nothing when the selection is empty.
     */
    protected void sendFiles() {
        List<String> fileUrlList = getTransList();
        if (fileUrlList == null) return;
        send(fileUrlList, "other");
    }

    /**
     * Returns the selected file ids and clears the selection, redrawing each row and adding its
     * size to selectFileSize. Returns null when nothing is selected, leaving selectFileSize
     * untouched.
     */
    private List<String> getTransList() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return null;
        }
        List<String> fileList = new ArrayList<>();
        for (Integer position : selectedItems.keySet()) {
            fileList.add(selectedItems.get(position));
            fileMetaDataViewDataList.get(position).setSelect(false);
            selectFileSize += fileMetaDataViewDataList.get(position).getSize();
            managerFileAdapter.notifyItemChanged(position);
        }
        updateSelectItems(true, false, null, null);
        return fileList;
    }

    /**
     * selectedItems maps an index in fileMetaDataViewDataList to that entry's file id. isAll
     * clears every entry, and key and fileId are then unused.
     */
    public void updateSelectItems(boolean isAll, boolean isSelected, Integer key, String fileId) {
        if (isAll) {
            selectedItems.clear();
            changeCount();
        } else {
            // After adding, isSelected is recomputed: true only if the added row is a file and no
            // selected row is a folder. It enables the send, upload, share and play buttons.
            if (isSelected) {
                selectedItems.put(key, fileId);
                if (!fileMetaDataViewDataList.get(key).isFolder()) {
                    for (Integer position : selectedItems.keySet()) {
                        if (fileMetaDataViewDataList.get(position).isFolder()) {
                            isSelected = false;
                            break;
                        }
                        isSelected = true;
                    }
                } else {
                    isSelected = false;
                }

            } else {
                // After removal it is true when no remaining row is a folder, including an empty
                // selection.
                selectedItems.remove(key);

                isSelected = true;
                for (Integer position : selectedItems.keySet()) {
                    if (fileMetaDataViewDataList.get(position).isFolder()) {
                        isSelected = false;
                        break;
                    }
                    isSelected = true;
                }
            }
            gridView.setSendAndUploadOrDownloadEnable(isSelected);
            gridView.setShareEnable(isSelected);
            // Rename needs exactly one selected row.
            gridView.setRenameEnable(selectedItems.size() == 1 ? true : false);
            gridView.setPlayTVEnable(isSelected);
        }
    }

    /**
     * Rebuilt after each listing from the current sort settings, list and adapter; it runs
     * changeSelect as its callback.
     */
    private void initSortView() {
        sortView = new BubbleWithArrowPopup(this, mSortModel, mSortKind, fileMetaDataViewDataList, managerFileAdapter, this::changeSelect);
    }

    /**
     * Clears the selection and enters Select with a count of zero.
     */
    private void changeSelect() {
        setNoSeleted();
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        changePageState(ManagerFilePageState.Select);
    }

    /**
     * Refused in SD mode. The name dialog applies CharFilter's two input filters. The folder is
     * created in the current folder, or in the external storage root when at root. A non-null
     * result is appended as the last row, marked as inserted and scrolled to.
     */
    private void createFolderDialog() {
        if (isSdcardModel) return;
        FileInputNameDialog.start(this, new InputFilter[]{CharFilter.newlineCharFilter(), CharFilter.newPointCharFilter()}, R.string.new_folder, "",
                R.string.new_folder,
                folderName -> {

                    CreateFolder.start(currentParentId == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : currentParentId, folderName,
                            fileMetaViewData -> {
                                if (fileMetaViewData != null) {
                                    fileMetaViewData.setInsertFolder(true);
                                    fileMetaDataViewDataList.add(fileMetaViewData);
                                    managerFileAdapter.notifyItemInserted(fileMetaDataViewDataList.size() - 1);
                                    noData.setVisibility(View.GONE);
                                    layoutManager.scrollToPosition(fileMetaDataViewDataList.size() - 1);
                                }
                            }
                    );
                    return true;
                }
        );
    }
}
