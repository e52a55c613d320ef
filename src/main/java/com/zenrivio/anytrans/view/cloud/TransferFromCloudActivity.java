/*
 * Browses a cloud account's folders one page at a time and lets the user pick files to send to the
 * connected device. onCreate reads the CloudUser from the intent, builds the views and lists the
 * root through CloudClientManager.list, which adds each page to fileMetaDataViewDataList. Tapping
 * a folder caches the current listing and its next-page token in SavePreference, pushes the parent
 * id onto pageStack, adds a breadcrumb segment and loads the children; going back pops the id and
 * restores the cached listing. Selections live in selectedItems, a map shared with the adapter,
 * and the transfer button hands them to SelectFilesManager.
 */
package com.zenrivio.anytrans.view.cloud;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferCloudFileAdapter;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.SelectFilesFinishedEventMessage;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.anim.LoadingDataAnim;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.anytrans.view.transfer.TransferBaseActivity;
import com.zenrivio.anytrans.view.transfer.TransferSelectData;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.PageQuery;

public class TransferFromCloudActivity extends TransferBaseActivity {
    private ImageButton backTransfer;
    private GridLayoutManager layoutManager;
    private HorizontalScrollView hsView;
    private TextView pathTextView;
    private RecyclerView fileListView;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Set while a refresh is running; the swipe listener checks it and ignores new pulls until
     * resetLoading(false) clears it.
     */
    private boolean loading;
    private TextView noData;
    private CloudUser cloudUser;
    private List<FileMetaViewData> fileMetaDataViewDataList;
    private TransferCloudFileAdapter cloudFileAdapter;
    private ManagerFilePageState currentManagerFilePageState;
    /**
     * Selected files keyed by their adapter position, so a key is only valid until the list is
     * cleared or reloaded; the adapter gets this same map instance.
     */
    private Map<Integer, FileMetaViewData> selectedItems;
    private TextView tvTransfer;
    private String currentParentId;
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    private TextView selectCount;
    private TextView selectAll;
    private ManagerViewPageState currentManagerPageState = ManagerViewPageState.Select;
    /**
     * Holds the parent id of each folder entered, so its size equals the number of breadcrumb
     * segments after the root.
     */
    private Stack<String> pageStack;
    private PopupWindow sortPopup;
    private LoadingDataAnim loadingDataAnim;

    // 路径列表
    private LinkedList<PathItem> pathItemList;
    // 分割符
    private static final String DIV_STR = " ▸ ";
    // 路径字体颜色
    private static final int TEXT_COLOR = Color.parseColor("#979797");
    /**
     * Carries the folder id being listed and the next-page token; a fresh instance means "start
     * from the first page".
     */
    private PageQuery pageQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, because setRecyclerViewAdapter hands the list, the
        // map and the handler it creates to the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_cloud_explorer);
        loadingDataAnim = new LoadingDataAnim();
        initData();
        initViews();
        initPopup();
        setListener();
        pageQuery = new PageQuery();
        // A null id lists the account's root.
        loadData(null);
    }

    private void initViews() {
        selectAll = findViewById(R.id.select_all_transfer);

        selectCount = findViewById(R.id.title_transfer);
        // Both counters start at "0" and changeCount keeps them in step with selectedItems.
        selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));

        hsView = (HorizontalScrollView) findViewById(R.id.path_hs);
        pathTextView = (TextView) findViewById(R.id.path_tv);

        swipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh);

        fileListView = (RecyclerView) findViewById(R.id.files_list_id);

        tvTransfer = findViewById(R.id.transfer);
        tvTransfer.setText(StringUtils.format(getString(R.string.transfer_send), "0"));

        noData = (TextView) findViewById(R.id.no_data);
        backTransfer = findViewById(R.id.back_transfer);

        // The root segment gets id "/" and the text "[/]", so the breadcrumb starts as "[/]".
        initRoot("[/]");
        setRecyclerViewAdapter();
    }

    private void initPopup() {
        View view = View.inflate(this, R.layout.manager_files_toolbar_view_popupwindow, null);
        // Size is given in pixels.
        int width = 400;
        int height = 400;
        sortPopup = new PopupWindow(view, width, height);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        // The transparent background drawable, together with outside-touchable, lets a touch
        // outside the popup close it.
        sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initData() {
        cloudUser = FastTransJson
                .fromToJson(getIntent().getStringExtra("cloudUser"),
                        CloudUser.class);
        fileMetaDataViewDataList = new ArrayList<>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Select;
        selectedItems = new HashMap<>();
        // The adapter calls this to tell the activity that selection state changed.
        notifyViewModelHandler = selectViewEvent -> nofityFromManagerFileAdpter(selectViewEvent);
        pathItemList = new LinkedList<>();
    }

    private void loadData(String id) {
        if (cloudUser == null) {
            return;
        }
        this.currentParentId = id;
        // Results come back through the callback, so this method only starts the request and shows
        // the loading animation.
        pageQuery.setFileId(id);
        showLoadingDialog();
        CloudClientManager.getInstance().list(cloudUser.getCloudUserAuth(), pageQuery, list -> {
            // The token is read from pageQuery inside the callback; when it is null there are no
            // more pages, so only pull-down reload stays enabled and pull-up load-more is turned
            // off.
            if (pageQuery.getNextPageToken() == null) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }
            if (list != null && list.size() > 0) {
                String parentId = list.get(0).getParentId();
                // Drops a late reply for a folder the user has already left: if the first item's
                // parent id is not the folder now shown, the list is not touched.
                if (parentId != null && currentParentId != null && !currentParentId.equals(parentId)) {
                    return;
                }
                for (FileMetaData fileMetaData : list) {
                    FileMetaViewData viewData = new FileMetaViewData();
                    viewData.setName(fileMetaData.getFileName());
                    viewData.setMimeType(fileMetaData.getMimeType());
                    viewData.setFileId(fileMetaData.getFileId());
                    viewData.setFolder(fileMetaData.isFolder());
                    viewData.setParentId(fileMetaData.getParentId());
                    viewData.setThumbnailUrl(fileMetaData.getThumbnailUrl());
                    viewData.setCreateTime(fileMetaData.getCreateTime());
                    viewData.setSize(fileMetaData.getSize());
                    // Items are appended rather than replacing the list, so each load-more page
                    // adds to what is already shown.
                    fileMetaDataViewDataList.add(viewData);
                }
                cloudFileAdapter.notifyDataSetChanged();
                resetLoading(false);
                checkItemsCount();
                changeCount();
                stopLoadingDialog();
            } else {
                // No items in this page: the empty hint shows only if nothing was loaded before
                // either.
                findViewById(R.id.no_data).setVisibility(fileMetaDataViewDataList.size() == 0 ? View.VISIBLE : View.GONE);
                resetLoading(false);
                checkItemsCount();
                super.stopLoadingDialog();
            }
        });
    }

    private void checkItemsCount() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.INVISIBLE);
            // An empty folder also clears any leftover selection and resets the select-all tag.
            intoFolder();
        } else {
            noData.setVisibility(View.GONE);
            selectAll.setVisibility(View.VISIBLE);
        }
    }

    private void intoFolder() {
        selectedItems.clear();
        selectAll.setTag(false);
    }

    private void transfer(List<FileMetaViewData> list) {
        if (cloudUser == null) {
            return;
        }
        TransferSelectData tdata = new TransferSelectData();
        // The list is a copy of the selected values made by the click listener, so later selection
        // changes do not affect it.
        tdata.setFileMetaViewDataList(list);
        // Each send gets a new group id, and the target is the device that is connected at that
        // moment.
        tdata.setGroupId(GenerateUniqueId.getGuid());
        tdata.setFileType("cloud");
        tdata.setDeviceId(ConnectionDeviceManager.getInstance().getCurrentDeviceId());
        tdata.setAuth(cloudUser.getCloudUserAuth());
        SelectFilesManager.getInstance().phonesSend(tdata);
        EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
    }

    private void setRecyclerViewAdapter() {
        // A grid with one column, so items are laid out as a single list.
        layoutManager = new GridLayoutManager(TransferFromCloudActivity.this, 1);
        fileListView.setLayoutManager(layoutManager);
        cloudFileAdapter = new TransferCloudFileAdapter(TransferFromCloudActivity.this,
                fileMetaDataViewDataList, selectedItems, notifyViewModelHandler);
        cloudFileAdapter.changeToSelect(true);
        cloudFileAdapter.setTransferMode(true);
        fileListView.setAdapter(cloudFileAdapter);
        ((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void initRoot(String rootName) {
        pathTextView.setText("");
        // Fills only the root segment; append adds the deeper ones.
        pathTextView.append(createSpannableString("/", rootName));
        pathItemList.addLast(new PathItem("/", rootName));
    }

    /**
     * path的显示格式化
     *
     * @param id   存储在PathItem的id
     * @param text 点击显示在路径上的文字
     * @return 根据指定参数生成的SpannableString
     */
    private SpannableString createSpannableString(String id, String text) {
        SpannableString ss = new SpannableString(text);
        // Both spans cover the whole text, so the full segment is clickable and grey.
        ss.setSpan(new MyClickableSpan(id), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 当子view改变自身的视图后 要求主activity 更新自身的视图调用此方法。以更改主Activity的状态和设置。
     *
     * @param selectViewEvent 更新的类型
     * @return 总是 true
     */
    private boolean nofityFromManagerFileAdpter(SelectViewEvent selectViewEvent) {
        // Other event types are ignored; the handler returns true in every case.
        switch (selectViewEvent.type) {
            case changeSelectedCount:
                changeCount();
                break;
            case changeToSelectPattern:
                cloudFileAdapter.changeToSelect(true);
                break;
        }

        return true;
    }

    private void changeCount() {
        // Both labels show the map size, which includes only files because folder taps never add
        // entries.
        selectCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        tvTransfer.setText(StringUtils.format(getString(R.string.transfer_send), String.valueOf(selectedItems.size())));

        if (fileMetaDataViewDataList != null && fileMetaDataViewDataList.size() > 0) {
            boolean isAllSeleted = true;
            for (int i = 0; i < fileMetaDataViewDataList.size(); ++i) {
                FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(i);
                // Folders and null entries are skipped, so a folder with three files, all
                // selected, counts as all selected.
                if (fileMetaViewData != null && !fileMetaViewData.isFolder() && !fileMetaViewData.isSelect()) {
                    isAllSeleted = false;
                    break;
                }
            }
            // Needs at least one selection, so a list that holds only folders never shows
            // "deselect all".
            if (selectedItems.size() > 0 &&
                    selectedItems != null && isAllSeleted) {
                selectAll.setTag(true);
            } else {
                selectAll.setTag(false);
            }
            // Skipped for an empty list, leaving the label as it was.
            selectAll.setText(((boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
        }
    }

    private void setListener() {
        backTransfer.setOnClickListener(v -> backToParentFolder());

        selectAll.setOnClickListener(v -> {
            // The tag is null until changeCount or intoFolder first sets it, so it is set to false
            // here before the toggle.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll.setTag(!((boolean) selectAll.getTag()));
            // The adapter applies the new state to the items and the map.
            cloudFileAdapter.selectAll((boolean) selectAll.getTag());
            selectAll.setText(((boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
        });

        pathTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Consuming the long press stops it from reaching the clickable spans.
        pathTextView.setOnLongClickListener(v -> {
                    // 阻止ClickableSpan的长按事件
                    return true;
                }
        );

        fileListView.addOnItemTouchListener(new RecyclerItemClickListener(this, fileListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch was not on an item.
                if (position < 0) {
                    return;
                }
                selectedPatternItemClick(position);
            }


            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        swipeRefreshLayout.setOnRefreshListener(direction -> {
            // Refresh is refused while a load is running.
            if (loading) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // Pull-down reloads from the first page: a new PageQuery drops the token and the old
            // items are cleared. Pull-up keeps pageQuery, so its token fetches the next page and
            // appends it.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                // Load-more is turned back on after a reload; loadData turns it off again if the
                // reply has no token.
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                pageQuery = new PageQuery();
                fileMetaDataViewDataList.clear();
                cloudFileAdapter.notifyDataSetChanged();
            }
            resetLoading(true);
            loadData(currentParentId);
        });

        tvTransfer.setOnClickListener(v -> {
            // Nothing happens when no file is selected.
            if (selectedItems.size() == 0) {
                return;
            }
            transfer(new ArrayList<>(selectedItems.values()));
        });
    }

    private void backToParentFolder() {
        // An empty stack means the root is shown, so back closes the activity.
        if (pageStack.size() == 0) {
            finish();
            return;
        }
        if (pageStack.size() > 0) {
            // The popped id is the key that saveCacheData used when this folder was entered, so
            // loadCacheData finds that listing.
            currentParentId = pageStack.pop();
            PathItem removed = pathItemList.removeLast();
            // 删除 add 前面有 3 个分割符 所以需要 + 3
            int deleteLength = removed.text.length();

            CharSequence pathText = pathTextView.getText();
            // DIV_STR " ▸ " is three characters long. Example: "[/] ▸ Docs" has length 10;
            // removing "Docs" (4) plus 3 keeps subSequence(0, 3), which is "[/]".
            pathTextView.setText(pathText.subSequence(0, pathText.length() - deleteLength - 3));
        } else {
            currentParentId = null;
        }
        // Selections are keyed by position in the folder being left, so they are cleared before
        // that list is replaced.
        setNoSeleted();
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        fileMetaDataViewDataList.clear();
        // The parent is restored from the preference cache, not fetched again.
        loadCacheData();
    }

    private void loadCacheData() {
        showLoadingDialog();
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        fileMetaDataViewDataList.clear();
        // The folder id is cleared here while the token is restored below; a pull-down reload
        // replaces pageQuery anyway.
        pageQuery.setFileId(null);
        List<FileMetaViewData> cachedList = FastTransJson.fromToListJson(
                SavePreference.getStr(this, "cloud_" + currentParentId), FileMetaViewData.class);
        if (cachedList != null && cachedList.size() > 0) {
            // The cache holds view data, so it goes straight into the list with no conversion.
            fileMetaDataViewDataList.addAll(cachedList);
            cloudFileAdapter.notifyDataSetChanged();
            resetLoading(false);
            checkItemsCount();
            changeCount();
            stopLoadingDialog();

            // An empty string saved by saveCacheData means there was no token. Example: "" gives
            // null and refresh is limited to TOP, while "abc" keeps load-more on.
            pageQuery.setNextPageToken(!SavePreference.getStr(this, "next_token_" + currentParentId).equals("") ?
                    SavePreference.getStr(this, "next_token_" + currentParentId) :
                    null);
            if (pageQuery.getNextPageToken() == null) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            } else {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            }
        } else {
            // With no cached listing, the empty hint is shown.
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
        }
    }

    private void saveCacheData(String fileId) {
        SavePreference.save(this,
                "next_token_" + fileId, pageQuery.getNextPageToken() == null ? "" : pageQuery.getNextPageToken());
        SavePreference.save(this, "cloud_" + fileId,
                FastTransJson.toJson(fileMetaDataViewDataList));
    }

    private void selectedPatternItemClick(int position) {
        // The position comes from the touch listener and indexes the same list the adapter shows.
        FileMetaViewData dataViewData = fileMetaDataViewDataList.get(position);

        if (dataViewData.isFolder()) {
            setNoSeleted();
            // The key is the parent id of the tapped folder, which is the folder being shown; the
            // same value is pushed below, so going back reads it.
            saveCacheData(dataViewData.getParentId());
            // A new query makes sure the old folder's page token is not used for the new folder.
            pageQuery = new PageQuery();
            pageStack.push(dataViewData.getParentId());
            append(dataViewData.getFileId(), dataViewData.getName());
            fileMetaDataViewDataList.clear();
            cloudFileAdapter.notifyDataSetChanged();
            // Clearing and notifying first means the old items disappear while the new folder
            // loads.
            loadData(dataViewData.getFileId());
        } else {
            boolean isSelected = dataViewData.isSelect();
            if (isSelected) {
                // Removal uses the position as the key, which matches the key put in by the branch
                // below.
                selectedItems.remove(position);
            } else {
                selectedItems.put(position, dataViewData);
            }
            // The item flag is toggled as well, because the adapter draws from each item's
            // isSelect.
            dataViewData.setSelect(!isSelected);
            cloudFileAdapter.notifyItemChanged(position);
            changeCount();
        }
    }

    /**
     * appned path
     *
     * @param id   存储在PathItem的id
     * @param text 出现在路径上的字
     */
    public void append(String id, String text) {
        // The divider comes first, which is why backToParentFolder removes three extra characters.
        pathTextView.append(DIV_STR);
        pathTextView.append(createSpannableString(id, text));
        pathItemList.addLast(new PathItem(id, text));
        // Delayed by 100 ms so the scroll runs after the longer text has been laid out and it can
        // reach the new last segment.
        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100L);
    }

    private void resetLoading(boolean loading) {
        this.loading = loading;
        // Keeps the spinner matched to the flag that the refresh listener checks.
        swipeRefreshLayout.setRefreshing(loading);
    }

    @Override
    protected void showLoadingDialog() {
        // Uses LoadingDataAnim in place of the base class's dialog.
        loadingDataAnim.show(this);
    }

    @Override
    protected void stopLoadingDialog() {
        loadingDataAnim.stop(this);
    }

    /**
     * One entry per breadcrumb segment; its text length tells backToParentFolder how much of the
     * path text to cut.
     */
    private class PathItem {
        private String id;
        private String text;

        private PathItem(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean preventBack = true;
            // The state is set to Select in initData and is not changed in this class, so back
            // moves up a folder and closes only at the root.
            switch (currentManagerFilePageState) {
                case Select:
                    backToParentFolder();
                    break;
                default:
                    preventBack = false;
                    break;
            }

            // Returning true consumes the key so the system back action does not run as well.
            return preventBack;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setNoSeleted() {
        // Clears the map and refreshes the counters through changeCount.
        updateSelectItems(true, false, null, null);
        // Item flags are reset as well, because the adapter draws selection from the item and not
        // from the map.
        for (FileMetaViewData item : fileMetaDataViewDataList) {
            item.setSelect(false);
        }
    }

    public void updateSelectItems(boolean clear, boolean isAdd, Integer position,
                                  FileMetaViewData dataViewData) {
        // clear=true ignores the other arguments; otherwise isAdd chooses between put and remove
        // for the given position.
        if (clear) {
            selectedItems.clear();
            changeCount();
        } else {
            if (isAdd) {
                selectedItems.put(position, dataViewData);
            } else {
                selectedItems.remove(position);
                for (Integer key : selectedItems.keySet()) {
                    if (fileMetaDataViewDataList.get(key).isFolder()) {
                        return;
                    }
                }
            }
        }
    }

    private class MyClickableSpan extends ClickableSpan {
        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            // Tapping any segment moves up one folder, whatever its stored id.
            backToParentFolder();
        }

        //去除下划线
        @Override
        public void updateDrawState(TextPaint ds) {
            // Path segments are drawn without the default link underline.
            ds.setUnderlineText(false);
        }
    }
}
