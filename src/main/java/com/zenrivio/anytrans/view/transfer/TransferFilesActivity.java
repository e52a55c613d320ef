/*
 * A file browser screen that lists one folder at a time through a presenter, lets the user tick
 * files, and passes the ticked file ids to the base activity's send. loadData clears the list and
 * asks the presenter for the first 100 entries. Scrolling further asks for the next block. The
 * presenter answers through list(), which turns each FileMetaData into a FileMetaViewData, hands
 * it to the adapter, sorts folders and rebuilds the selection map. Entering a folder pushes onto
 * pageStack and adds a breadcrumb to pathItemList and the path text; going back pops both
 * together. The item list and selection map are shared by reference with the adapter, so they must
 * only be changed alongside adapter notifications.
 */
package com.zenrivio.anytrans.view.transfer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferManagerFileAdapter;
import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.file.CFileModel;
import com.zenrivio.anytrans.model.device.DeviceStorage;
import com.zenrivio.anytrans.model.device.SdcardData;
import com.zenrivio.anytrans.presenter.FilePresenter;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.explore.PopSwitch;
import com.zenrivio.anytrans.view.viewinterface.IFileView;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.ShareFileViewDataManager;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class TransferFilesActivity extends TransferBaseActivity implements IFileView<Collection<FileMetaData>, List<FileMetaData>> {

    /**
     * Tag used when logging a failure to show the PopSwitch popup.
     */
    private static final String TAG = TransferFilesActivity.class.getName();
    private Context mContext;
    private GridLayoutManager layoutManager;
    private PopupWindow sortPopup;
    /**
     * Shared with the adapter. list() fills it through managerFileAdapter.update and then sorts it
     * in place.
     */
    private List<FileMetaViewData> fileMetaDataViewDataList;
    private ManagerFilePageState currentManagerFilePageState;
    private View middleLine;
    private Guideline bottomGuideline;
    private TransferManagerFileAdapter managerFileAdapter;
    private TextView noData;

    private TextView selectCount;
    private TextView selectAll;
    private Group noselectTopGroup;
    private Group selectTopGroup;
    private ImageView noselectBack;
    private ImageButton noselectSelect;
    private TextView noselectTitle;
    private ImageButton noselectSort;
    private ImageView shadow;
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    /**
     * Maps a list position to the file id at that position. Because keys are positions, list()
     * rebuilds the map after each sort.
     */
    private Map<Integer, String> selectedItems;
    /**
     * Set true whenever a list request is sent and cleared by resetLoading in list(). While true,
     * scrolling will not request another page and swipe-to-refresh does nothing.
     */
    private boolean loading;
    private PopSwitch popSwitch;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView storageModel;
    private ImageView changeModel;
    private TextView tvInternalStorage;
    private TextView tvSDcardStorage;
    private PopupWindow sortPopupStorage;
    private ObjectAnimator rotateAnimation;
    /**
     * Folder id of the page being shown; null asks for the root of internal storage, as
     * loadData(null) does.
     */
    private String currentParentId;
    private RecyclerView fileListView;
    /**
     * Holds the parent id of each folder entered, one push per breadcrumb appended after the root
     * entry.
     */
    private Stack<String> pageStack;
    private ICFileModel fileModel;
    /**
     * A new GUID is generated for every list request and attached to it.
     */
    private String currentSessionId;
    /**
     * Breadcrumb entries in the order shown in mTextView. The first entry is always the root,
     * keyed "/".
     */
    private LinkedList<PathItem> pathItemList;
    private HorizontalScrollView hsView;
    private TextView mTextView;
    DeviceStorage deviceStorage;
    private TextView tvTransfer;
    protected FilePresenter presenter;

    /**
     * Separator written between breadcrumb segments. Its three characters are why the trimming
     * code subtracts 3 from the text length.
     */
    private static final String DIV_STR = " ▸ ";

    /**
     * Grey applied to every breadcrumb segment by createSpannableString.
     */
    private static final int TEXT_COLOR = Color.parseColor("#979797");


    /**
     * The order matters. initData creates the presenter and collections; initPopup builds the
     * popup text views that setListener wires up; initView binds the views. Only then is the root
     * requested. performClick runs the select button's listener, which clears any selection and
     * writes zero into the counters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_explore_files_activity);
        initData();
        initPopup();
        initView();
        loadData(null);
        noselectSelect.performClick();
    }


    /**
     * The presenter is attached to this view and given the CFileModel. The same model is
     * registered with the ShareFileViewDataManager singleton. The page state starts as Select,
     * which onKeyDown, refresh and breadcrumb clicks all test.
     */
    private void initData() {
        presenter = new FilePresenter<>(this);
        presenter.attachView(this);
        mContext = this;
        fileModel = new CFileModel();
        presenter.setModel((CFileModel) fileModel);
        ShareFileViewDataManager.getInstance().setFileModel(fileModel);
        fileMetaDataViewDataList = new ArrayList<FileMetaViewData>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Select;
        selectedItems = new HashMap<>();
        // Routes events raised by the adapter to nofityFromManagerFileAdpter.
        notifyViewModelHandler = (e) -> {
            return nofityFromManagerFileAdpter(e);
        };
        pathItemList = new LinkedList<>();
        deviceStorage = new DeviceStorage();
    }

    /**
     * This must run after initData, because setRecyclerViewAdapter passes the list, map and
     * handler created there, and initRoot writes into pathItemList.
     */
    private void initView() {
        noselectTitle = findViewById(R.id.title);
        noselectTitle.setText(R.string.manager_category_files);
        noselectSelect = findViewById(R.id.select);
        noselectSort = findViewById(R.id.sort);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        selectAll = findViewById(R.id.select_all_transfer);
        selectCount = findViewById(R.id.title_transfer);
        selectTopGroup = findViewById(R.id.group_top_select);
        storageModel = findViewById(R.id.storage_model);
        changeModel = findViewById(R.id.change_model);
        middleLine = findViewById(R.id.middle_line);
        hsView = findViewById(R.id.path_hs);
        mTextView = findViewById(R.id.path_tv);
        storageModel.setBackground(getResources().getDrawable(R.mipmap.storage_blue));
        swipeRefreshLayout = findViewById(R.id.refresh);
        fileListView = findViewById(R.id.files_list_id);

        // The adapter must be set before setListener adds the touch and scroll listeners that read
        // from layoutManager.
        setRecyclerViewAdapter();

        tvTransfer = findViewById(R.id.transfer);
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", "0"));
        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        // A percent of 1.0 pins the bottom guideline to the bottom edge of the layout.
        bottomGuideline.setGuidelinePercent(1.0f);
        shadow = findViewById(R.id.shadow);

        // The storage switch icons are shown only when existSDCard reports a second storage.
        if (!existSDCard()) {
            storageModel.setVisibility(View.GONE);
            changeModel.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        } else {
            storageModel.setVisibility(View.VISIBLE);
            changeModel.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);
        }

        noselectBack = findViewById(R.id.back_transfer);
        //init path
        initRoot("[/]");

        setListener();
    }

    /**
     * Both popups are 400 by 400 px. They are focusable and outside-touchable with a transparent
     * background, so a tap outside closes them. Internal storage starts out marked as selected.
     */
    private void initPopup() {
        View popupView = View.inflate(mContext, R.layout.manager_files_toolbar_view_popupwindow, null);

        sortPopup = new PopupWindow(popupView, 400, 400);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View popupStorageView = View.inflate(mContext, R.layout.manager_file_storage_view_popupwindow, null);
        tvInternalStorage = popupStorageView.findViewById(R.id.spinner_Internal_storage_inpopupwindow);
        tvInternalStorage.setSelected(true);
        tvSDcardStorage = popupStorageView.findViewById(R.id.spinner_sdk_storage_inpopupwindow);
        sortPopupStorage = new PopupWindow(popupStorageView, 400, 400);
        sortPopupStorage.setFocusable(true);
        sortPopupStorage.setOutsideTouchable(true);
        sortPopupStorage.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setListener() {
        //back
        noselectBack.setOnClickListener(v -> backToParentFolder());

        // Clears the selection and rewrites both counters from the now empty map.
        noselectSelect.setOnClickListener(v -> {
            setNoSeleted();
            selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
            tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", String.valueOf(selectedItems.size())));
        });
        noselectSort.setOnClickListener(v -> {
            sortPopup.showAsDropDown(noselectSort);
        });
        // The tag holds the current select-all state. A null tag counts as false before it is
        // flipped, so the first tap selects everything.
        selectAll.setOnClickListener(v -> {
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }

            selectAll.setTag(!(Boolean) selectAll.getTag());
            managerFileAdapter.selectAll((Boolean) selectAll.getTag());
            selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
            tvTransfer.setClickable(true);
        });
        // Opening the storage popup turns the arrow up. The popup's dismiss listener turns it back
        // down.
        storageModel.setOnClickListener(v -> {
            sortPopupStorage.showAsDropDown(storageModel);
            start2TopAnimate();

        });

        // LinkMovementMethod lets the ClickableSpans in the breadcrumb receive taps. The
        // long-click handler returns true so long presses are consumed there.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        fileListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions, such as a touch that misses every row, are ignored.
                if (position < 0) {
                    return;
                }
                selectedPatternItemClick(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        fileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging is considered only on downward scrolls, once a layout manager exists and
                // no request is in flight.
                if (dy <= 0) {
                    return;
                }
                if (layoutManager == null) {
                    return;
                }
                if (loading) {
                    return;
                }
                //load the next page once the end of the list is visible
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // A page is requested when the last visible row reaches the item count. For
                // example, with 100 items loaded, 10 on screen and the first visible at 90, 90 +
                // 10 >= 100, so a request starting at "100" for "100" entries is sent. Unlike
                // loadData, this neither clears the list nor shows the loading dialog, so results
                // are added through the adapter.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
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
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the current folder only when nothing is loading and the page
                // state is not Select. Otherwise the spinner is stopped at once.
                if (!loading && currentManagerFilePageState != ManagerFilePageState.Select) {
                    resetLoading(true);
                    loadData(currentParentId);
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Switching to internal storage resets the breadcrumb and folder stack before loading the
        // root with a null id.
        tvInternalStorage.setOnClickListener(v -> {
            sortPopupStorage.dismiss();
            setStorageState(tvInternalStorage, tvSDcardStorage);
            storageModel.setBackground(getResources().getDrawable(R.mipmap.storage_blue));
            pathItemList.clear();
            pageStack.clear();
            initRoot("[/]");
            loadData(null);
        });

        tvSDcardStorage.setOnClickListener(v -> {
            sortPopupStorage.dismiss();
            setStorageState(tvSDcardStorage, tvInternalStorage);
            storageModel.setBackground(getResources().getDrawable(R.mipmap.sd_card_blue));
            // The card path is taken from index 1, so at least two entries are needed. With fewer,
            // the popup state and icon still change but nothing is loaded.
            List<SdcardData> sdcardPaths = deviceStorage.getExtSDCardPaths();

            if (sdcardPaths != null && sdcardPaths.size() > 1) {
                SdcardData cardData = sdcardPaths.get(1);
                pathItemList.clear();
                pageStack.clear();
                initRoot("[/]");
                loadData(cardData.getPath());
            }
        });

        sortPopupStorage.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                start2BottomAnimate();
            }
        });
        // Opens the PopSwitch popup anchored at the shadow view for the "files" category. Any
        // exception is logged rather than thrown.
        noselectTitle.setOnClickListener(v -> {
            try {
                popSwitch = new PopSwitch(this);
                popSwitch.showPop(shadow, "files");
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
            }

        });
        // Sends the selected file ids.
        tvTransfer.setOnClickListener(v -> {
            send();
        });
    }

    /**
     * Turns the changeModel arrow from 0 to -180 degrees over 300 ms at a constant rate, playing
     * once.
     */
    private void start2TopAnimate() {
        //设置动画
        rotateAnimation = ObjectAnimator.ofFloat(changeModel, "rotation", 0, -180);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);
//设置循环的次数，RESTART为重头播放，Animation.INFINITE为循环
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.start();
    }

    /**
     * Reverse of start2TopAnimate, turning the arrow from -180 back to 0 degrees.
     */
    private void start2BottomAnimate() {
        //设置动画
        rotateAnimation = ObjectAnimator.ofFloat(changeModel, "rotation", -180, 0);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);
//设置循环的次数，RESTART为重头播放，Animation.INFINITE为循环
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.start();
    }

    /**
     * Returns false for null or for exactly one reported path. Any other count, including zero,
     * returns true.
     */
    private boolean existSDCard() {
        List<SdcardData> sdCardPaths = deviceStorage.getExtSDCardPaths();
        System.out.print(sdCardPaths.size());
        if (sdCardPaths != null) {
            if ((sdCardPaths.size() == 1)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * A grid with one span lays the files out as a single vertical column. The adapter gets the
     * same list and map objects, so changes made here appear in it after a notify call.
     */
    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);
        managerFileAdapter = new TransferManagerFileAdapter(mContext, fileMetaDataViewDataList, selectedItems, notifyViewModelHandler);
        fileListView.setAdapter(managerFileAdapter);
        ((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Tapping a folder pushes the folder's parent id so that back can return to the current page.
     * It then adds a breadcrumb, drops the selection and loads the folder. Tapping a file flips
     * its selection, keyed by its position.
     */
    private void selectedPatternItemClick(int position) {
        FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(position);
        if (fileMetaViewData.isFolder()) {
            pageStack.push(fileMetaViewData.getParentId());
            append(fileMetaViewData.getFileId(), fileMetaViewData.getName());
            setNoSeleted();
            loadData(fileMetaViewData.getFileId());
        } else {
            boolean selected = fileMetaViewData.isSelect();
            if (selected) {
                selectedItems.remove(position);
            } else {
                selectedItems.put(position, fileMetaViewData.getFileId());
            }
            fileMetaViewData.setSelect(!selected);
            managerFileAdapter.notifyItemChanged(position);
            changeCount();
        }
    }

    /**
     * Redraws both counters from the map size, then recomputes the select-all label. An empty list
     * leaves the label unchanged.
     */
    private void changeCount() {
        selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", String.valueOf(selectedItems.size())));
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() <= 0) {
        } else {
            // Folders and null items are skipped, so "all selected" means every file row is
            // selected.
            boolean selectedAll = true;
            for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {
                FileMetaViewData tempData = fileMetaDataViewDataList.get(i);
                if (tempData == null) {
                    continue;
                }
                if ((tempData != null) && (!tempData.isFolder()) && (!tempData.isSelect())) {
                    selectedAll = false;
                    break;
                }
            }

            // For example, 2 folders and 3 files with all 3 files ticked gives selectedAll true
            // and a map of size 3, so the tag becomes true and the label reads deselect all.
            if ((selectedItems.size() > 0) && (null != selectedItems) && (selectedAll)) {
                selectAll.setTag(true);
            } else {
                selectAll.setTag(false);
            }
            selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        }
    }

    /**
     * Marks the first view as chosen and clears the other two.
     */
    private void setSortState(TextView select, TextView un1, TextView un2) {
        select.setSelected(true);
        un1.setSelected(false);
        un2.setSelected(false);
    }

    /**
     * Marks one storage option as chosen and clears the other.
     */
    private void setStorageState(TextView select, TextView un) {
        select.setSelected(true);
        un.setSelected(false);
    }

    /**
     * The presenter is detached and dropped when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dettachView();
        presenter = null;
    }

    private void intoSelect() {
        setSelectStateLocation();
    }


    /**
     * Resets the selection map and select-all tag without redrawing the counters.
     */
    private void intoFolder() {
        selectedItems.clear();
        selectAll.setTag(false);
    }


    /**
     * Hides the normal top bar and shows the selection bar.
     */
    private void setSelectStateLocation() {
        noselectTopGroup.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
    }

    /**
     * At the root, where the stack is empty, back closes the screen. Otherwise the popped id
     * becomes the folder to load, and the breadcrumb loses its last segment plus the 3-character
     * separator.
     */
    private void backToParentFolder() {
        try {
            if (pageStack.size() == 0) {
                finish();
                return;
            }
            if (pageStack.size() > 0) {
                currentParentId = pageStack.pop();
                int removeLength = pathItemList.removeLast().text.length();
                CharSequence content = mTextView.getText();
                // For example, "[/] ▸ Music" has 11 characters. The label "Music" has 5, so 5 + 3
                // = 8 are cut, leaving "[/]".
                mTextView.setText(content.subSequence(0, content.length() - removeLength - 3));
            } else {
                currentParentId = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogMessagerUtil.info(getClass(), "指针溢出");
        }
        setNoSeleted();
        loadData(currentParentId);
    }


    /**
     * Sets both counters to zero, redraws the list and reloads the current folder.
     */
    private void updateViewAferDelete() {
        selectedItems.clear();
        selectAll.setTag(false);
        selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", "0"));
        managerFileAdapter.notifyDataSetChanged();
        loadData(currentParentId);
    }

    /**
     * Removes the first entry whose file id matches and returns it. Returns null if the id is
     * empty or no entry matches. The adapter is not notified here.
     */
    private FileMetaViewData removeViewData(String fileID) {
        if (TextUtils.isEmpty(fileID)) {
            return null;
        }
        FileMetaViewData resultData = null;
        for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {
            if (fileID.equals(fileMetaDataViewDataList.get(i).getFileId())) {
                resultData = fileMetaDataViewDataList.remove(i);
                break;
            }
        }
        return resultData;
    }

    @Override
    public void delete() {

    }

    @Override
    public void transfer() {

    }

    /**
     * Only changeSelectedCount is acted on, by redrawing the counters. Every event returns true.
     */
    private boolean nofityFromManagerFileAdpter(SelectViewEvent selectViewEvent) {
        switch (selectViewEvent.type) {
            case changeSelectedCount:
                changeCount();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Each call shows the loading dialog, empties the list and records the folder, then asks for
     * entries 0 to 99 under a new session id. The dialog is closed at the end of list().
     */
    private void loadData(String folderId) {
        super.showLoadingDialog();
        clearViewData();
        currentParentId = folderId;
        FileListRequestData requestData = new FileListRequestData();

        requestData.setParentId(currentParentId);
        requestData.setStart("0");
        requestData.setCount("100");
        currentSessionId = GenerateUniqueId.getGuid();
        requestData.setSessionId(currentSessionId);
        loading = true;
        presenter.list(requestData);

    }

    /**
     * Empties the shared list and tells the adapter, so no stale rows are shown while the request
     * is pending.
     */
    private void clearViewData() {
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
    }

    /**
     * A null answer only clears the loading state. Otherwise every non-null entry is converted and
     * passed to the adapter, and then the shared list is sorted.
     */
    @Override
    public void list(List<FileMetaData> fileMetaDataList) {
        if (fileMetaDataList == null) {
            resetLoading(false);
            return;
        } else {
            if (fileMetaDataList != null) {
                for (FileMetaData itemData : fileMetaDataList) {
                    if (itemData == null) {
                        continue;
                    }
                    FileMetaViewData tempData = getFileMetaViewData(itemData);
                    managerFileAdapter.update(tempData);
                }
                FileSortUtil<FileMetaViewData> sortUtil = new FileSortUtil<>();
                sortUtil.folderSort(fileMetaDataViewDataList);
                // Sorting moves rows around, so the position-keyed map is rebuilt from the
                // selection flags now stored on the rows.
                selectedItems.clear();
                for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {
                    FileMetaViewData sortedData = fileMetaDataViewDataList.get(i);
                    if (sortedData != null && sortedData.isSelect()) {
                        selectedItems.put(i, sortedData.getFileId());
                    }
                }
                // The presenter's list is emptied once its entries have been copied.
                fileMetaDataList.clear();
            }
        }
        resetLoading(false);
        checkItemsCount();
        changeCount();
        super.stopLoadingDialog();

    }

    /**
     * An empty folder shows the no-data label, hides select-all and resets the selection.
     */
    private void checkItemsCount() {
        if ((fileMetaDataViewDataList == null) || (fileMetaDataViewDataList.size() == 0)) {
            noData.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.INVISIBLE);
            //重置状态
            intoFolder();
        } else {
            noData.setVisibility(View.GONE);
            selectAll.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Copies the shown fields into a new view object. The selection flag keeps its default value.
     */
    private FileMetaViewData getFileMetaViewData(FileMetaData itemData) {
        FileMetaViewData tempData = new FileMetaViewData();
        tempData.setParentId(itemData.getParentId());
        tempData.setFileId(itemData.getFileId());
        tempData.setFolder(itemData.isFolder());
        tempData.setSize(itemData.getSize());
        tempData.setName(itemData.getFileName());
        tempData.setCreateTime(itemData.getCreateTime());
        return tempData;
    }

    /**
     * Keeps the paging flag and the refresh spinner in step.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * In Select state the back key goes up one folder, or closes the screen at the root. Any other
     * state returns false for the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean intercept = true;
            switch (currentManagerFilePageState) {
                case Select:
                    backToParentFolder();
                    break;
                default:
                    intercept = false;
                    break;
            }
            return intercept;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Clears the map and counters through updateSelectItems, then unmarks every row. No adapter
     * notification is made here.
     */
    private void setNoSeleted() {
        updateSelectItems(true, false, null, null);
        for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
            fileMetaViewData.setSelect(false);
        }
    }


    /**
     * When clearAll is true, every selection is cleared and the counters are redrawn. Otherwise
     * pos is added with fileId or removed.
     */
    public void updateSelectItems(boolean clearAll, boolean add, Integer pos, String fileId) {
        if (clearAll) {
            selectedItems.clear();
            changeCount();
        } else {
            if (!add) {
                // Removes by position key. This branch does not redraw the counters.
                selectedItems.remove(pos);
                for (Integer key : selectedItems.keySet()) {
                    FileMetaViewData tempData = fileMetaDataViewDataList.get(key);
                    if (tempData.isFolder()) {
                        break;
                    }
                }
            } else {
                selectedItems.put(pos, fileId);
                FileMetaViewData tempData = fileMetaDataViewDataList.get(pos);
                if (tempData.isFolder()) {

                }
            }
        }
    }

    /**
     * Replaces the path text with the root span. pathItemList is not cleared here, so callers
     * clear it first when switching storage.
     */
    public void initRoot(String text) {
        mTextView.setText("");
        mTextView.append(createSpannableString("/", text));
        pathItemList.addLast(new PathItem("/", text));
    }

    /**
     * Adds the separator and a clickable segment, then records the entry. The scroll waits 100 ms
     * so the longer text has been laid out before scrolling to its right end.
     */
    public void append(String key, String text) {
        mTextView.append(DIV_STR);
        mTextView.append(createSpannableString(key, text));
        pathItemList.addLast(new PathItem(key, text));
        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * The whole label is clickable with this key and drawn in grey. Both spans are exclusive at
     * each end, so text appended later does not inherit them.
     */
    private SpannableString createSpannableString(String key, String text) {
        SpannableString spannableString = new SpannableString(text);
        MyClickableSpan textSpan = new MyClickableSpan(key);

        spannableString.setSpan(textSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Breadcrumb segment that jumps back to the folder whose id it holds.
     */
    private class MyClickableSpan extends ClickableSpan {
        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        /**
         * Entries after the tapped one are trimmed from the list and the text, and the number
         * removed is counted. The folder stack is then popped the same number of times. For root >
         * A > B, tapping A removes B (i = 1) and pops once, giving B's parent id, which is A, and
         * then A is loaded. When i is 0, the current folder is reloaded.
         */
        @Override
        public void onClick(View widget) {
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                int i = 0;
                while (true) {
                    if (pathItemList.getLast().id == id) {
                        break;
                    }
                    int removeLength = pathItemList.removeLast().text.length();
                    CharSequence content = mTextView.getText();
                    mTextView.setText(content.subSequence(0, content.length() - removeLength - 3));
                    i++;
                }

                while (i > 0) {
                    currentParentId = pageStack.pop();
                    i--;
                }
                loadData(currentParentId);
            }

        }

        /**
         * Removes the link underline so segments look like plain grey text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * One breadcrumb segment. The id is a folder id, or "/" for the root, and the length of text
     * decides how much is trimmed from the path when the segment is removed.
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
     * Does nothing when no file is selected. Otherwise the selected file ids, in map order, go to
     * the base send with the "other" label.
     */
    private void send() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        List<String> paths = new ArrayList<>();
        paths.addAll(selectedItems.values());

        super.send(paths, "other");
    }
}
