/*
 * Lists the local documents of one category, named by the "document_category" intent extra, and
 * lets the user open, share, upload, send, rename, delete or fly-share them. onCreate wires two
 * presenters, the views, the sort popup and the listeners, then loadData asks DocumentPresenter
 * for the list. The results come back through list(), which converts each entry, hands it to
 * ManagerFileAdapter, sorts, and updates the empty state. fileMetaDataViewDataList and
 * selectedItems are single instances shared with the adapter, and the list is also shared with the
 * sort popup, so they are changed in place and never replaced. Select mode is entered and left
 * through changeToSelectUi and cancelSelect, which also set the state that routes item clicks.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zenrivio.anytrans.adpater.ManagerFileAdapter;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.document.CDocumentModel;
import com.zenrivio.anytrans.cmodel.file.CFileModel;
import com.zenrivio.anytrans.eventbus.DeletedDoc;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.flyshare.FlyShareModel;
import com.zenrivio.anytrans.presenter.DocumentPresenter;
import com.zenrivio.anytrans.presenter.FilePresenter;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.IExploreView;
import com.zenrivio.anytrans.view.viewinterface.IFileView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.anytrans.viewmodel.expore.RenameFile;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anytrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view for both presenters: DocumentPresenter drives listing, and FilePresenter drives
 * playing and deleting. IExploreView methods that are not needed here are left empty.
 */
public class DocumentDetailActivity extends ExploreBaseActivity implements IExploreView, IFileView<Collection<FileMetaData>, List<FileMetaData>> {
    DocumentPresenter documentPresenter;
    private static final String TAG = DocumentDetailActivity.class.getName();
    /**
     * Read from the intent before initData, so CDocumentModel and the list query both get it. The
     * value "zip" switches the default sort to size, the title text, the dropdown arrow and the
     * title popup.
     */
    private String documentCategory;
    private ICFileModel fileModel;
    private CMediaBaseModel cMediaBaseModel;
    /**
     * True from loadData until list() calls resetLoading(false). While true, pull-to-refresh is
     * refused.
     */
    private boolean loading;
    private Context mContext;
    private TextView noData;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    //头部
    private ImageButton ibReturn;
    private TextView title;
    private ImageView ivArrow;
    //选择按钮
    private ImageButton tvChangeToSelectState;
    private BottomSelectedMenuGridView gridView;
    private TextView tvCancelSelectState;
    private TextView selectedCountTV;
    private TextView selectAll;
    private ImageButton sort;
    /**
     * The same instance is passed to the adapter and the sort popup. It must only be cleared or
     * changed in place, never reassigned, or those holders would keep a stale list.
     */
    private List<FileMetaViewData> fileMetaDataViewDataList;
    protected FilePresenter presenter;
    private ManagerFilePageState currentManagerFilePageState;
    private ManagerViewPageState currentManagerViewPageState;
    private ManagerFileAdapter managerFileAdapter;
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    /**
     * Key is the item's position in fileMetaDataViewDataList, value is its file ID. Click
     * handling, share, send and fly share all index the list by these keys.
     */
    private Map<Integer, String> selectedItems;
    //判断顶部是否处于选择状态
    private Group noselectTopGroup, selectTopGroup;
    private BubbleWithArrowPopup sortView;
    private boolean mSortModel;
    private SortKind mSortKind;
    private CheckConnectCode checkConnectCode;
    /**
     * Running byte total filled by getTransList. Callers reset it to 0 once they have used it.
     */
    private long selectFileSize = 0;
    private Guideline guide;
    private View viewTitleBg;
    /**
     * Set as soon as any delete starts, even when the entry is not found. onDestroy then posts a
     * DeletedDoc event.
     */
    private boolean deletedDoc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. ivArrow is looked up before initData because initData may make it
        // visible. initData creates the list, map and handler that the adapter in initView needs.
        // initSortView needs that adapter, and loadData runs last, once every view exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_document_detail_activity);
        documentCategory = getIntent().getStringExtra("document_category");
        ivArrow = findViewById(R.id.iv_arrow);
        initData();
        initView();
        initSortView();
        setListener();
        loadData();
    }

    /**
     * Each load replaces the whole list. It clears what is shown, then asks for one page from 0
     * with a count of 10000, filtered by category. list() receives the result and turns loading
     * back off.
     */
    private void loadData() {
        super.showLoadingDialog();
        clearViewData();
        PageQueryRequestModel pageQueryRequestModel = new PageQueryRequestModel();
        pageQueryRequestModel.setStart("" + 0);
        pageQueryRequestModel.setCount("" + 10000);
        loading = true;
        pageQueryRequestModel.setSearchKind(documentCategory);
        documentPresenter.list(pageQueryRequestModel);
    }

    /**
     * The two presenters share this activity as their view. FilePresenter gets a CFileModel for
     * play and delete, and DocumentPresenter gets a CDocumentModel built from documentCategory for
     * listing.
     */
    private void initData() {
        presenter = new FilePresenter(this);
        presenter.attachView(this);
        fileModel = new CFileModel();
        presenter.setModel(fileModel);

        documentPresenter = new DocumentPresenter(this);
        documentPresenter.attachView(this);
        mContext = this;
        cMediaBaseModel = new CDocumentModel(documentCategory);
        documentPresenter.setcMediaBaseModel(cMediaBaseModel);

        currentManagerFilePageState = ManagerFilePageState.Normal;
        fileMetaDataViewDataList = new ArrayList<>();
        selectedItems = new HashMap<>();
        // Adapter events come back through this handler into nofityFromManagerFileAdpter.
        notifyViewModelHandler = event -> nofityFromManagerFileAdpter(event);
        // Zip archives open sorted by size and show the title arrow. Other categories sort by
        // date.
        if ("zip".equals(documentCategory)) {
            mSortKind = SortKind.size;
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            mSortKind = SortKind.date;
        }
        mSortModel = false;//默认排序正序
    }

    @Override
    public void onDestroy() {
        // Both presenters are detached and nulled after the superclass teardown, so no callback
        // may use them once this returns.
        super.onDestroy();
        documentPresenter.dettachView();
        documentPresenter = null;
        presenter.dettachView();
        presenter = null;
        if (deletedDoc) {
            EventBusSendMsg.post(new DeletedDoc());
        }
    }

    private void initView() {
        tvChangeToSelectState = findViewById(R.id.select);
        ibReturn = findViewById(R.id.back);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        selectedCountTV = findViewById(R.id.selected_count);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll = findViewById(R.id.select_all);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        sort = findViewById(R.id.sort);
        gridView = findViewById(R.id.include_bottomgroup_selected);
        gridView.setMoveFileEnable(false);
        gridView.setPlayTVEnable(false);
        checkConnectCode = new CheckConnectCode(this);
        title = findViewById(R.id.title);
        setTileName();
        noData = findViewById(R.id.no_data);
        recyclerView = findViewById(R.id.files_list_id);
        swipeRefreshLayout = findViewById(R.id.refresh);
        guide = findViewById(R.id.guide_top_group);
        viewTitleBg = findViewById(R.id.title_bg);
        setRecyclerViewAdapter();
    }

    private void setRecyclerViewAdapter() {
        //recyclerView
        layoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the shared list and selection map, so its selection marks and this
        // activity's map refer to the same objects.
        managerFileAdapter = new ManagerFileAdapter(mContext, fileMetaDataViewDataList, selectedItems, notifyViewModelHandler);
        recyclerView.setAdapter(managerFileAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setTileName() {
        // For ordinary categories the category name is formatted into the title, and the
        // background and compound drawables are removed. Zip keeps the layout's background and
        // drawables, which go with its tappable title popup.
        if (!"zip".equals(documentCategory)) {
            title.setText(StringUtils.format(getString(R.string.document_document_ex), documentCategory));
            title.setBackground(null);
            title.setCompoundDrawables(null, null, null, null);
        } else {
            title.setText(getString(R.string.document_zip));
        }
    }

    /**
     * Hides the sort button, arrow and select button while selecting. The bottom menu is shown
     * later by changeCount, once something is selected.
     */
    private void changeToSelectUi() {
        // Both state fields are always set together. The view state routes item clicks, and the
        // file state guards refresh and the empty-state check.
        currentManagerViewPageState = ManagerViewPageState.Select;
        currentManagerFilePageState = ManagerFilePageState.Select;
        managerFileAdapter.changeToSelect(true);
        noselectTopGroup.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
        sort.setVisibility(View.INVISIBLE);
        tvChangeToSelectState.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves select mode: clears both states and every selection, restores the top bar, and hides
     * the bottom menu. The arrow comes back only for zip.
     */
    private void cancelSelect() {
        currentManagerViewPageState = ManagerViewPageState.Normal;
        currentManagerFilePageState = ManagerFilePageState.Normal;
        managerFileAdapter.changeToSelect(false);
        setNoSelect();
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        if ("zip".equals(documentCategory)) {
            ivArrow.setVisibility(View.VISIBLE);
        }
        sort.setVisibility(View.VISIBLE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);
    }

    /**
     * The tag is set to false just before the text is chosen from it, so the button always reads
     * "select all" afterwards.
     */
    private void setNoSelect() {
        selectedItems.clear();
        selectAll.setTag(false);
        selectAll.setText(selectAll.getTag() == Boolean.TRUE ? R.string.deselect_all : R.string.select_all);
        for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
            fileMetaViewData.setSelect(false);
        }
    }


    private void setListener() {
        // Every action here works on selectedItems. Share, send and upload also clear the
        // selection through getTransList or sendFiles before handing off.
        gridView.setCallBack("Document", new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void share() {
                FirebaseClient.send("local_share_item", "content_type", "Document");
                ArrayList uriLists = new ArrayList<>();
                for (Integer key : selectedItems.keySet()) {
                    FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(key);
                    // Positions in the map index straight into the shared list to find each file
                    // ID.
                    uriLists.add(getPathUri(fileMetaViewData.getFileId()));
                }
                // Called here only to clear the selection marks and the selection map. Its
                // returned list is dropped, and the sizes it adds to selectFileSize are
                // cleared again.
                getTransList();
                selectFileSize = 0;
                DocumentDetailActivity.super.baseShare(uriLists);
            }

            @Override
            public void createFlyShare() {
                flyShare();
            }

            @Override
            public void cancel() {
                cancelSelect();
            }

            @Override
            public void upload() {
                FirebaseClient.send("local_upload_item", new String[]{"content_type", "amount"}, new String[]{"Document", "" + selectedItems.size()});
                // Collects the selected IDs and adds their sizes to selectFileSize before both are
                // passed to uploadFiles. This returns null when nothing is selected.
                List<String> transList = getTransList();
                uploadFiles(transList, selectFileSize, null);
                selectFileSize = 0;
            }

            @Override
            public void send() {
                FirebaseClient.send("local_transfer_item", new String[]{"content_type", "amount"}, new String[]{"Document", "" + selectedItems.size()});
                // The transfer runs only after checkConnectCode confirms, and sendFiles then reads
                // whatever is selected at that point.
                checkConnectCode.setTransferClick(selectedItems.size(), sendConfirm -> sendFiles());
            }

            @Override
            public void rename() {
                FirebaseClient.send("local_rename_file", "content_type", "Document");
                FileMetaViewData selected = null;
                // Rename is enabled only when exactly one item is selected (see changeCount), so
                // the loop leaves that single entry in selected.
                for (Integer key : selectedItems.keySet()) {
                    selected = getData(selectedItems.get(key));
                }
                RenameFile<FileMetaViewData> file = new RenameFile<>(gridView, selectedItems.size(), selected, (viewData, name, newFileId, oldFileId) -> {
                    // The callback does nothing unless the file ID changed. Otherwise the existing
                    // entry is updated in place, not reloaded.
                    if (!oldFileId.equals(newFileId)) {
                        FileMetaViewData fileMetaViewData = getData(oldFileId);
                        fileMetaViewData.setName(name);
                        // Takes the text after the last dot as the type: "a.tar.gz" gives "gz". A
                        // name with no dot gives lastIndexOf -1, so the whole name is used.
                        String extension = name.substring(name.lastIndexOf(".") + 1);
                        fileMetaViewData.setMimeType(extension);
                        fileMetaViewData.setFileId(newFileId);
                        fileMetaViewData.setSelect(false);
                        // Both the old and the new ID are passed to FileUtil.sync.
                        FileUtil.sync(oldFileId);
                        FileUtil.sync(newFileId);
                        managerFileAdapter.notifyItemChanged(fileMetaDataViewDataList.indexOf(fileMetaViewData));
                        cancelSelect();
                    }
                });
                file.start();
            }

            @Override
            public void delete() {
                FirebaseClient.send("local_delete_item", new String[]{"content_type", "amount"}, new String[]{"Document", "" + selectedItems.size()});

                // DeleteAsync gets the selection map and calls delete(i) for each entry before
                // calling complete() once.
                new DeleteAsync(DocumentDetailActivity.this, selectedItems) {
                    @Override
                    public void deleteConfirm() {
                    }

                    @Override
                    public void delete(int i) {
                        deletedDoc = true;
                        String fileId = selectedItems.get(i);
                        // The entry is removed by file ID rather than by position, and a missing
                        // entry is skipped without a delete request.
                        FileMetaViewData viewData = removeViewData(fileId);
                        if (viewData == null) {
                            return;
                        }

                        DeleteRequestModel deleteRequestModel = new DeleteRequestModel();
                        deleteRequestModel.setId(viewData.getFileId());
                        presenter.delete(deleteRequestModel);
                    }

                    @Override
                    public void complete() {
                        // Resets the selection and may reload. changeCount then hides the bottom
                        // menu, because the map is empty by then.
                        updateViewAfterDelete();
                        changeCount();
                    }
                }.ensureDelete();

            }
        });
        viewTitleBg.setOnClickListener((v) -> {
            // Only zip has the title popup, shown below the guide line with ivArrow passed along.
            // Any failure to show it is logged and ignored.
            if ("zip".equals(documentCategory)) {
                try {
                    PopSwitch switchs = new PopSwitch(this);
                    switchs.showPop(guide, documentCategory, ivArrow);
                } catch (Exception e) {
                    LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
                }
            }
        });
        ibReturn.setOnClickListener((v) -> {
            finish();
        });
        tvCancelSelectState.setOnClickListener((v) -> {
            cancelSelect();
        });
        tvChangeToSelectState.setOnClickListener((v) -> {
            // Sets the count text before switching, because changeToSelectUi does not touch it.
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
            changeToSelectUi();
        });

        selectAll.setOnClickListener((v) -> {
            // A missing tag counts as false, so the first click selects everything.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll.setTag(!(Boolean) selectAll.getTag());
            managerFileAdapter.selectAll((Boolean) selectAll.getTag());
            selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
            // The analytics event is sent only when selecting all, not when clearing.
            if ((Boolean) selectAll.getTag()) {
                FirebaseClient.send("local_enter_action_mode", "content_type", "Document");
            }
        });

        sort.setOnClickListener((v) -> {
            // Opens the sort popup under the button, offset 22dp by 118dp.
            sortView.showAsDropDown(sort, DensityUtils.dp2px(22), DensityUtils.dp2px(118));
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy <= 0 || layoutManager == null) return;
                if (loading) {
                    return;
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a load is running or while in select mode. The
                // spinner is turned off at once so it does not hang.
                if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                resetLoading(true);
                loadData();
            }
        });


        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Negative positions, such as the -1 RecyclerView reports for no item, are
                        // dropped before the list is indexed.
                        if (position < 0) {
                            return;
                        }

                        // currentManagerViewPageState stays null until the first switch to select
                        // mode, so until then a click always opens the item.
                        if (currentManagerViewPageState == ManagerViewPageState.Select) {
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
    }

    /**
     * Toggles one item and keeps the map in step: deselecting removes the position, selecting
     * stores the position with its file ID. changeCount then refreshes the menu and labels.
     */
    private void selectedPatternItemClick(int position) {
        FileMetaViewData data = fileMetaDataViewDataList.get(position);
        boolean select = data.isSelect();
        if (select) {
            selectedItems.remove(position);
        } else {
            selectedItems.put(position, data.getFileId());
        }
        data.setSelect(!select);
        managerFileAdapter.notifyItemChanged(position);

        changeCount();
    }

    private void changeCount() {
        // The bottom menu is shown only when something is selected and the list is not empty.
        if (selectedItems.size() == 0 || !(fileMetaDataViewDataList.size() > 0)) {
            gridView.setVisibility(View.GONE);
        } else {

            gridView.setVisibility(View.VISIBLE);
            // When the last item is already the last one visible, the list is scrolled to it again
            // as the menu appears.
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }
        // Rename is enabled only for exactly one selection, which the rename handler relies on.
        gridView.setRenameEnable(selectedItems.size() == 1);

        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));

        // This reads as (list not null and count differs) or list empty. With 3 of 5 selected the
        // tag is false and the label says "select all". With 5 of 5 selected it is true and says
        // "deselect all".
        if (fileMetaDataViewDataList != null && selectedItems.size() != fileMetaDataViewDataList.size() || !(fileMetaDataViewDataList.size() > 0)) {
            selectAll.setTag(false);
        } else {
            selectAll.setTag(true);
        }
        selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    private void noSelectedPatternItemClick(int position) {
        FileMetaViewData data = fileMetaDataViewDataList.get(position);
        // Outside select mode a click opens the file through FilePresenter.
        presenter.play(mContext, data);
    }

    private void updateViewAfterDelete() {
        selectedItems.clear();
        //textView-selectAll
        selectAll.setTag(false);
        selectAll.setText(selectAll.getTag() == Boolean.TRUE ? R.string.deselect_all : R.string.select_all);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));

        managerFileAdapter.notifyDataSetChanged();
        // When fewer than 12 entries remain, for example 11 after deleting one of 12, the whole
        // list is reloaded from the start.
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() < 12) {
            loadData();
        }
    }

    /* Delete the specified FileMetaViewData from FileMetaDataViewDataList by viewDataId */
    private FileMetaViewData removeViewData(String viewDataId) {
        // Returns null for an empty ID or when no entry matches. Otherwise it removes and returns
        // the first match.
        if (TextUtils.isEmpty(viewDataId)) return null;
        FileMetaViewData result = null;
        for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {
            if (viewDataId.equals(fileMetaDataViewDataList.get(i).getFileId())) {
                result = fileMetaDataViewDataList.remove(i);
                break;
            }
        }
        return result;
    }

    private void clearViewData() {
        // The adapter is notified only when there was something to clear.
        if (fileMetaDataViewDataList != null && fileMetaDataViewDataList.size() > 0) {
            fileMetaDataViewDataList.clear();
            managerFileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void delete() {

    }

    @Override
    public void list(List<FileMetaData> data) {
        // A null result adds nothing, but loading still ends and the empty state is still checked.
        if (data != null) {
            for (FileMetaData fileMetaData : data) {
                FileMetaViewData fileMetaViewData = getFileMetaViewData(fileMetaData);
                managerFileAdapter.update(fileMetaViewData);
            }
            // Empties the list the presenter passed in, once every entry has been converted.
            data.clear();
            // Both branches sort the same way, using the current kind and order.
            if ("zip".equals(documentCategory)) {
                FileSortUtil fileSortUtil = new FileSortUtil();
                fileSortUtil.sort(mSortKind, fileMetaDataViewDataList, mSortModel);
            } else {
                FileSortUtil fileSortUtil = new FileSortUtil();
                fileSortUtil.sort(mSortKind, fileMetaDataViewDataList, mSortModel);
            }
        }
        // Passes the sorted list to the sort popup, then ends loading, updates the empty state and
        // closes the dialog opened in loadData.
        sortView.updateData(fileMetaDataViewDataList);

        resetLoading(false);
        checkItemsCount();
        super.stopLoadingDialog();
    }

    private FileMetaViewData getData(String fileId) {
        // Returns the first entry whose file ID matches, or null for an empty ID or no match.
        if (TextUtils.isEmpty(fileId)) return null;
        FileMetaViewData result = null;
        for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {
            if (fileId.equals(fileMetaDataViewDataList.get(i).getFileId())) {
                result = fileMetaDataViewDataList.get(i);
                break;
            }
        }
        return result;
    }

    @Override
    public void showCategroy(List<ExploreVM> exploreVMList) {
    }

    @Override
    public void showCountAsync(ExploreVM data) {
    }

    @Override
    public void transfer() {

    }

    private void checkItemsCount() {
        // An empty list forces the page out of select mode, shows the no-data text, and hides the
        // select and sort buttons.
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            this.cancelSelect();
            noData.setVisibility(View.VISIBLE);
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
            sort.setVisibility(View.INVISIBLE);
        } else {
            // In select mode a non-empty list leaves the top bar alone, so the buttons hidden by
            // changeToSelectUi stay hidden.
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                noData.setVisibility(View.GONE);
                tvChangeToSelectState.setVisibility(View.VISIBLE);
                sort.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean nofityFromManagerFileAdpter(SelectViewEvent event) {
        // A changeToSelectPattern event selects the touched item first and then enters select
        // mode. The handler returns true for every event type.
        switch (event.type) {
            case changeSelectedCount:
                changeCount();
                break;
            case changeToSelectPattern:
                selectedPatternItemClick(event.position);
                changeToSelectUi();
                break;
        }
        return true;
    }

    /**
     * Copies only parent ID, file ID, folder flag, size, name and creation time. Everything else
     * in the view data keeps its default.
     */
    private FileMetaViewData getFileMetaViewData(FileMetaData fileMetaData) {
        FileMetaViewData data = new FileMetaViewData();
        data.setParentId(fileMetaData.getParentId());
        data.setFileId(fileMetaData.getFileId());
        data.setFolder(fileMetaData.isFolder());
        data.setSize(fileMetaData.getSize());
        data.setName(fileMetaData.getFileName());
        // seconds to milliseconds
        data.setCreateTime(fileMetaData.getCreateTime() * 1000L);
        return data;
    }

    /**
     * Keeps the flag and the refresh spinner in step.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    protected void sendFiles() {
        // The IDs are copied out before the map is cleared, because send receives the copy. The
        // marks on each selected row are cleared and redrawn.
        if (selectedItems == null || selectedItems.size() == 0) return;
        List<String> sendItems = new ArrayList<>();
        for (String s : selectedItems.values()) {
            sendItems.add(s);
        }
        for (Integer key : selectedItems.keySet()) {
            fileMetaDataViewDataList.get(key).setSelect(false);
            managerFileAdapter.notifyItemChanged(key);
        }
        selectedItems.clear();
        changeCount();
        super.send(sendItems, "other");
    }

    private List<String> getTransList() {
        // Returns null when nothing is selected. Otherwise it returns the selected IDs, adds their
        // sizes to selectFileSize, and clears the selection.
        if (selectedItems == null || selectedItems.size() == 0) return null;
        List<String> items = new ArrayList<>();
        for (Integer key : selectedItems.keySet()) {
            items.add(selectedItems.get(key));
            fileMetaDataViewDataList.get(key).setSelect(false);
            // Sizes build up across calls, and the callers reset the total to 0 afterwards.
            selectFileSize += fileMetaDataViewDataList.get(key).getSize();
            managerFileAdapter.notifyItemChanged(key);
        }
        selectedItems.clear();
        changeCount();
        return items;
    }

    private void initSortView() {
        // The popup is given the starting sort order and kind, the shared list and the adapter, so
        // it must be built after setRecyclerViewAdapter.
        sortView = new BubbleWithArrowPopup(this, mSortModel, mSortKind, fileMetaDataViewDataList, managerFileAdapter, null);
    }

    @Override
    protected void flyShare() {
        // Nothing happens with no selection, or when flyShareLimit refuses this count. The
        // selection is not cleared here.
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        if (flyShareLimit(selectedItems.size())) return;
        List<FileMetaData> list = new ArrayList<>();
        FileMetaData fileMetaData = null;
        for (Integer integer : selectedItems.keySet()) {
            FileMetaViewData data = fileMetaDataViewDataList.get(integer);
            fileMetaData = new FileMetaData();
            fileMetaData.setFileName(data.getName());
            fileMetaData.setThumbnailUrl("document");
            fileMetaData.setSize(data.getSize());
            // Converts milliseconds back to seconds, and the download URL is the URL-encoded file
            // ID plus "?category=download".
            fileMetaData.setCreateTime(data.getCreateTime() / 1000L);
            String downUrl = UrlUtil.urlEncode(data.getFileId()) + "?category=download";
            fileMetaData.setDownloadUrl(downUrl);
            list.add(fileMetaData);
        }
        FlyShareModel flyShareModel = new FlyShareModel();
        // The entries are saved under a new unique ID, and the fly share screen is opened with
        // that same ID.
        String guid = GenerateUniqueId.getGuid();
        flyShareModel.saveFlyShare(guid, list);
        flyShareModel.skipToFlyShareActivity(this, guid, list);
    }
}
