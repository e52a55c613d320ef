/*
 * Shows the documents of one category, taken from the "document_category" intent extra, as a
 * one-column list, and lets the user pick files and pass their ids to the base class send.
 * onCreate runs a fixed order: initData creates the presenters and the shared list and map,
 * initView binds the views and the adapter, setListener wires them, and loadData asks
 * DocumentPresenter for the list. The presenter answers through list, which turns each
 * FileMetaData into a row. Row clicks, select-all and adapter events all update the position-to-id
 * map selectedItems, and changeCount redraws the counters from it.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferManagerFileAdapter;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.document.CDocumentModel;
import com.zenrivio.anytrans.cmodel.file.CFileModel;
import com.zenrivio.anytrans.presenter.DocumentPresenter;
import com.zenrivio.anytrans.presenter.FilePresenter;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.viewinterface.IExploreView;
import com.zenrivio.anytrans.view.viewinterface.IFileView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferDocumentDetailActivity extends TransferBaseActivity implements IExploreView, IFileView<Collection<FileMetaData>, List<FileMetaData>> {

    private static final String TAG = TransferDocumentDetailActivity.class.getCanonicalName();
    private ImageButton tvChangeToSelectState;
    private Group noselectTopGroup, selectTopGroup;

    private TextView noData, selectAll, selectedCountTV, title, tvCancelSelectState;
    private ImageButton sort, ibReturn;
    private RecyclerView recyclerView;


    private Context mContext;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TransferManagerFileAdapter managerFileAdapter;
    private boolean loading;
    /*****************Data*********************/
    private String documentCategory;
    private ManagerViewPageState currentManagerViewPageState;
    private ManagerFilePageState currentManagerFilePageState;

    /**
     * Row data, handed to the adapter when it is built, so clearing or reading this list affects
     * what the adapter shows.
     */
    private List<FileMetaViewData> fileMetaDataViewDataList;
    /**
     * Selected rows, keyed by list position and holding the file id; shared with the adapter, and
     * its values are what send passes on.
     */
    private Map<Integer, String> selectedItems;

    private ICFileModel fileModel;
    private CMediaBaseModel cMediaBaseModel;

    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;

    private TextView tvTransfer;

    protected FilePresenter presenter;

    DocumentPresenter documentPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_explore_document_detail_activity);
        // initView must run before loadData, because setTileName inside it sets documentCategory,
        // which the request uses as its search kind.
        initData();
        initView();
        setListener();
        loadData();
        changeToSelectUi();
    }

    private void loadData() {
        showLoadingDialog();
        clearViewData();
        PageQueryRequestModel requestModel = new PageQueryRequestModel();
        requestModel.setSearchKind(documentCategory);
        documentPresenter.list(requestModel);
    }

    /**
     * Builds both presenters and their models before any view exists. The view-state handler is a
     * lambda that forwards adapter events to nofityFromManagerFileAdpter.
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
        currentManagerFilePageState = ManagerFilePageState.Select;
        fileMetaDataViewDataList = new ArrayList<>();
        selectedItems = new HashMap<>();
        notifyViewModelHandler = event -> nofityFromManagerFileAdpter(event);
    }

    /**
     * Detaches both presenters and drops the references, so a late presenter callback has no view
     * to reach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        documentPresenter.dettachView();
        documentPresenter = null;

        presenter.dettachView();
        presenter = null;
    }

    /**
     * Binds the views and resets both counters to 0. It also calls setTileName, which fills
     * documentCategory, and builds the adapter last, because the adapter needs mContext and the
     * shared list and map from initData.
     */
    private void initView() {
        tvChangeToSelectState = findViewById(R.id.select);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        selectedCountTV = findViewById(R.id.title_transfer);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll = findViewById(R.id.select_all_transfer);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        sort = findViewById(R.id.sort);

        tvTransfer = findViewById(R.id.transfer);
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes()+ "(%1$s)", "0"));
        title = findViewById(R.id.title);
        title.setCompoundDrawables(null, null, null, null);


        setTileName();
        noData = findViewById(R.id.no_data);
        recyclerView = findViewById(R.id.files_list_id);
        swipeRefreshLayout = findViewById(R.id.refresh);
        ibReturn = findViewById(R.id.back_transfer);
        setRecyclerViewAdapter();
    }

    private void setRecyclerViewAdapter() {
        // Span count 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(layoutManager);
        managerFileAdapter = new TransferManagerFileAdapter(mContext, fileMetaDataViewDataList, selectedItems, notifyViewModelHandler);
        recyclerView.setAdapter(managerFileAdapter);

        // With change animations off, notifyItemChanged on a toggled row redraws it in place
        // instead of cross-fading.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
    }


    /**
     * Reads the category from the intent. Both the title and the search kind used by loadData come
     * from this one value.
     */
    private void setTileName() {

        String category = this.getIntent().getStringExtra("document_category");
        documentCategory = category;
        title.setText(category);
    }

    /**
     * Select mode shows the select toolbar group and hides the normal one. Item clicks are routed
     * by currentManagerViewPageState, which this sets.
     */
    private void changeToSelectUi() {
        currentManagerViewPageState = ManagerViewPageState.Select;
        noselectTopGroup.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);

    }

    private void cancelSelect() {
        currentManagerViewPageState = ManagerViewPageState.Normal;
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
    }

    private void setListener() {
        ibReturn.setOnClickListener(b -> finish());
        tvCancelSelectState.setOnClickListener(v -> cancelSelect());
        tvChangeToSelectState.setOnClickListener(view -> changeToSelectUi());

        // The tag holds the current select-all state. A null tag counts as false, so the first
        // click turns it to true and selects every row. For example, null becomes false, flips to
        // true, calls selectAll(true), and the label becomes "deselect all".
        selectAll.setOnClickListener(l -> {

            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll.setTag(!((boolean) selectAll.getTag()));
            managerFileAdapter.selectAll((boolean) selectAll.getTag());
            selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        });

        sort.setOnClickListener(view -> {
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 向下滚动
                if (dy > 0 && layoutManager != null) {
                    if (!loading) {
                    }
                }
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a load is in progress or while the file page state is
                // Select, and the spinner is stopped at once.
                if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                resetLoading(true);
                loadData();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch did not map to an adapter row, so the click
                // is ignored.
                if (position < 0) {
                    return;
                }
                if (currentManagerViewPageState == ManagerViewPageState.Select) {
                    selectedPatternItemClick(position);
                } else {
                    noSelectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));


        tvTransfer.setOnClickListener(b -> send());
    }


    /**
     * Toggles one row. If the row was selected, its position is removed from selectedItems; if
     * not, its file id is stored under that position. The row's flag is then flipped, only that
     * row is redrawn, and the counters are refreshed.
     */
    private void selectedPatternItemClick(int i) {
        FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(i);

        boolean currentIsSelect = fileMetaViewData.isSelect();

        if (currentIsSelect) {
            selectedItems.remove(i);
        } else {
            selectedItems.put(i, fileMetaViewData.getFileId());
        }

        fileMetaViewData.setSelect(!currentIsSelect);
        managerFileAdapter.notifyItemChanged(i);

        changeCount();
    }


    /**
     * Redraws the selected count and the transfer label from selectedItems.size(). Select-all is
     * set to true only when the list is not empty and every row is selected, for example 3 of 3;
     * with 2 of 3, or with 0 rows, it stays false.
     */
    private void changeCount() {

        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", String.valueOf(selectedItems.size())));
        if (fileMetaDataViewDataList != null && selectedItems.size() == fileMetaDataViewDataList.size() && fileMetaDataViewDataList.size() > 0) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    private void noSelectedPatternItemClick(int i) {
        FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(i);
    }

    /**
     * Clears the selection and resets both counters to 0, then reloads the list from the
     * presenter.
     */
    private void updateViewAferDelete() {
        selectedItems.clear();
        selectAll.setTag(false);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", "0"));

        managerFileAdapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * Removes only the first row whose file id matches. Returns null for an empty id or when no
     * row matches.
     */
    private FileMetaViewData removeViewData(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        FileMetaViewData result = null;
        for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {
            if (id.equals(fileMetaDataViewDataList.get(i).getFileId())) {
                result = fileMetaDataViewDataList.remove(i);
                break;
            }
        }

        return result;
    }

    private void clearViewData() {
        // Skips the adapter refresh when there is nothing to clear.
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() <= 0) {
            return;
        }
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
    }

    /**
     * Presenter callback: converts each item and adds it through the adapter. It then empties the
     * caller's list and updates the empty-state views from fileMetaDataViewDataList. Loading ends
     * even when list is null, so the spinner and the dialog are always closed.
     */
    @Override
    public void list(List<FileMetaData> list) {
        if (list != null) {
            for (FileMetaData fileMetaData : list) {
                FileMetaViewData fileMetaViewData = getFileMetaViewData(fileMetaData);
                managerFileAdapter.update(fileMetaViewData);
            }
            list.clear();
        }

        checkItemsCount();
        resetLoading(false);
        stopLoadingDialog();
    }

    /**
     * When there are no rows, it shows the no-data text and hides select-all, but keeps its space
     * in the layout.
     */
    private void checkItemsCount() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.INVISIBLE);
        } else {
            noData.setVisibility(View.GONE);
            selectAll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void transfer() {
    }

    @Override
    public void showCountAsync(ExploreVM exploreVM) {
    }

    @Override
    public void showCategroy(List<ExploreVM> exploreVM) {
    }

    /**
     * Callback from the adapter. Only changeSelectedCount is handled, by redrawing the counters,
     * and it always returns true.
     */
    private boolean nofityFromManagerFileAdpter(SelectViewEvent event) {
        switch (event.type) {
            case changeSelectedCount:
                changeCount();
                break;
        }
        return true;
    }

    private FileMetaViewData getFileMetaViewData(FileMetaData dataModel) {
        FileMetaViewData fileMetaViewData = new FileMetaViewData();
        fileMetaViewData.setParentId(dataModel.getParentId());
        fileMetaViewData.setFileId(dataModel.getFileId());
        fileMetaViewData.setFolder(dataModel.isFolder());
        fileMetaViewData.setSize(dataModel.getSize());
        fileMetaViewData.setName(dataModel.getFileName());
        // The (long) cast makes the multiplication by 1000 run in long arithmetic, so a large int
        // timestamp does not wrap.
        fileMetaViewData.setCreateTime(dataModel.getCreateTime() * (long) 1000);
        return fileMetaViewData;
    }

    /**
     * Keeps the loading flag and the refresh spinner in step.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Does nothing when no row is selected. Otherwise it sends the selected file ids, in map
     * order, with the type "other".
     */
    private void send() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        List<String> data = new ArrayList<>();
        data.addAll(selectedItems.values());
        super.send(data, "other");
    }
}
