/*
 * Shows the folder listing of one cloud account, lets the user move through its folders and create
 * new ones, and on confirm hands the shown folder to the pending upload task, then closes.
 * Listings come from CloudClientManager.list into fileMetaDataViewDataList, which the adapter
 * reads directly, so every change to that list is followed by a notify call. Before entering a
 * folder, the current listing and its next-page token are saved in preferences under the parent
 * id, and going back restores them from there instead of fetching again. pageQuery,
 * currentParentId, pageStack, pathItemList and the breadcrumb text are shared by all navigation
 * paths and must change together.
 */
package com.zenrivio.anytrans.view.cloud;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferCloudTargetFileAdapter;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudDisplay;
import com.zenrivio.anytrans.cloud.CloudUploadTaskChache;
import com.zenrivio.anytrans.eventbus.CloudUploadTips;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.filter.CharFilter;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.explore.ExploreBaseActivity;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anytrans.widget.FileInputNameDialog;
import com.zenrivio.protocol.FileMetaData;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.PageQuery;

/**
 * Lets the user browse folders of one cloud account and pick the folder that the upload task named
 * by taskId goes to. The breadcrumb in pathTextView and pathItemList always hold one more entry than
 * pageStack, which holds the parent id of each folder entered.
 */
public class CloudUploadTargetActivity extends ExploreBaseActivity {

    private RecyclerView fileListView;
    private ImageView noselectBack;
    /**
     * Normal at the top level, Folder once inside a folder, Select when the adapter asks for
     * selection; it decides what the back key and breadcrumb taps do.
     */
    private ManagerFilePageState currentManagerFilePageState;
    private TransferCloudTargetFileAdapter managerFileAdapter;
    private GridLayoutManager layoutManager;

    private Context mContext;
    /**
     * Paging cursor for the folder being listed; replaced with a fresh instance on every folder
     * change or top refresh, so a stale next-page token is never sent for another folder.
     */
    private PageQuery pageQuery;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<FileMetaViewData> fileMetaDataViewDataList;
    /**
     * Each push is the parent id of the folder being entered, so popping gives the id of the
     * folder to return to.
     */
    private Stack<String> pageStack;
    /**
     * Set while a listing request is in flight; the swipe listener ignores new refreshes while it
     * is true.
     */
    private boolean loading = false;
    private TextView tiltleTV;
    private Guideline bottomGuideline;
    private CloudUser cloudUser;
    /**
     * Id of the folder whose contents are shown; null means the top level before any navigation,
     * which upload maps to "/".
     */
    private String currentParentId;
    private String currentFolderName;
    private TextView noData;

    private HorizontalScrollView hsView;
    private TextView pathTextView;
    /**
     * Breadcrumb entries in display order; the first is the root added by initRoot with id "/".
     */
    private LinkedList<PathItem> pathItemList;

    private TextView transferTV;
    /**
     * Key of the pending upload in CloudUploadTaskChache, passed in by the starting intent.
     */
    private String taskId;

    /**
     * One breadcrumb entry: the folder id its span navigates to and the text shown for it.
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
     * Gray applied to every breadcrumb segment through a ForegroundColorSpan.
     */
    private static final int TEXT_COLOR = Color.parseColor("#979797");

    /**
     * Three characters long; the breadcrumb trimming subtracts this length (or a literal 3) along
     * with the segment text.
     */
    private static final String DIV_STR = " ▸ ";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_upload_target);
        // initData must run first because initView ends in initRoot, which adds to pathItemList.
        initData();
        initView();
        initSortView();
        pageQuery = new PageQuery();
        // A null file id lists the top level of the account.
        loadData(null);
    }

    private void initData() {
        cloudUser = FastTransJson.fromToJson(getIntent().getStringExtra("cloudUser"), CloudUser.class);
        taskId = getIntent().getStringExtra("taskId");
        mContext = this;
        fileMetaDataViewDataList = new ArrayList<>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Normal;
        pathItemList = new LinkedList<>();
    }

    private void initView() {
        noselectBack = (ImageView) findViewById(R.id.back);
        tiltleTV = (TextView) findViewById(R.id.title);
        tiltleTV.setText(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()));

        hsView = findViewById(R.id.path_hs);
        pathTextView = findViewById(R.id.path_tv);

        // set refresh layout and list view
        swipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.refresh);
        fileListView = (RecyclerView) findViewById(R.id.files_list_id);
        setRecyclerViewAdapter();
        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        // Percent 1.0 puts the bottom guideline at the very bottom of the layout.
        bottomGuideline.setGuidelinePercent(1.0f);

        transferTV = findViewById(R.id.transfer);

        initRoot(getString(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag())));
        setListener();
    }

    private void setListener() {

        findViewById(R.id.create_folder).setOnClickListener(v -> createFolderDialog());

        noselectBack.setOnClickListener(v -> backToParentFolder());

        pathTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Consuming the long press stops it from reaching the clickable breadcrumb spans.
        pathTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        fileListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch was not on an item; files are ignored and
                // only folders open.
                if (position < 0) return;
                if (fileMetaDataViewDataList.get(position).isFolder()) {
                    singleSelectItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // A top pull restarts paging from the first page and empties the list; a bottom pull keeps
        // pageQuery and its token, so loadData appends the next page.
        swipeRefreshLayout.setOnRefreshListener(direction -> {
            if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                pageQuery = new PageQuery();
                fileMetaDataViewDataList.clear();
                managerFileAdapter.notifyDataSetChanged();
            }
            resetLoading(true);
            loadData(currentParentId);
        });

        transferTV.setOnClickListener(v -> {
            upload();
        });
    }

    private void createFolderDialog() {
        // The name check covers only the entries loaded so far and is case-sensitive; returning
        // false stops before any create request is sent.
        FileInputNameDialog.start(this, new InputFilter[]{CharFilter.newlineCharFilter(), CharFilter.newPointCharFilter()}, R.string.new_folder, "", R.string.new_folder,
                s -> {
                    for (FileMetaViewData filedata : fileMetaDataViewDataList) {
                        if (s.equals(filedata.getName())) {
                            Toast.makeText(mContext, getResources().getString(R.string.cloud_folder_exist), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    // The new folder is appended at the end rather than re-sorted among the
                    // others, and the list scrolls to it; nothing is added if the callback gets
                    // null.
                    CloudClientManager.getInstance().create(cloudUser.getCloudUserAuth(), s, currentParentId, fileMetaData -> {
                        if (fileMetaData != null) {
                            FileMetaViewData folder = fileMetaData;
                            folder.setInsertFolder(true);
                            fileMetaDataViewDataList.add(folder);
                            noData.setVisibility(View.GONE);
                            managerFileAdapter.notifyItemInserted(fileMetaDataViewDataList.size() - 1);
                            layoutManager.scrollToPosition(fileMetaDataViewDataList.size() - 1);
                        }
                    });
                    return true;
                });
    }

    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);

        managerFileAdapter = new TransferCloudTargetFileAdapter(mContext, fileMetaDataViewDataList);
        // The grid has one column, so it lays out as a plain list; change animations are turned
        // off so item refreshes redraw without the crossfade.
        fileListView.setAdapter(managerFileAdapter);

        ((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Opens the folder at position, e.g. tapping "Photos" (parentId "r", fileId "p") at the top
     * level saves the cache under "r", pushes "r", shows "Drive ▸ Photos" and lists "p".
     */
    private void singleSelectItemClick(int position) {
        FileMetaViewData fileMetaData = fileMetaDataViewDataList.get(position);
        // Must come before pageQuery is replaced, so the saved token belongs to the folder being
        // left.
        saveCacheData(fileMetaData.getParentId());
        pageQuery = new PageQuery();
        pageStack.push(fileMetaData.getParentId());
        append(fileMetaData.getFileId(), fileMetaData.getName());
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
        loadData(fileMetaData.getFileId());
        // Only the first step below the top level changes state; deeper levels are already in
        // Folder.
        if (pageStack.size() == 1) {
            changePageState(ManagerFilePageState.Folder);
        }
    }

    /**
     * Normal clears selection and returns false; Folder may fall back to Normal when pageStack is
     * empty; Select only records the state and returns true.
     */
    private boolean changePageState(ManagerFilePageState tgtState) {

        currentManagerFilePageState = tgtState;
        boolean result = true;
        switch (tgtState) {

            case Normal:
                intoNormal();
                result = false;
                break;
            case Folder:
                intoFolder();
                break;
            default:
                break;
        }
        return result;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from checkItemsCount as well, so an empty listing at the top level ends in Normal
     * rather than Folder.
     */
    private void intoFolder() {
        currentManagerFilePageState = ManagerFilePageState.Folder;
        if (pageStack.size() == 0) {
            changePageState(ManagerFilePageState.Normal);
        }
    }

    private void intoNormal() {
        setNoSeleted();
    }

    /**
     * With nothing on pageStack the activity closes; otherwise one breadcrumb level is removed and
     * the parent listing comes from the preference cache, not the network.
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
            // After removing the segment, the new last breadcrumb names the folder shown in the
            // upload button text.
            int length = pathItemList.removeLast().text.length();
            transferTV.setText(StringUtils.format(getString(R.string.upload_to), pathItemList.getLast().text));

            CharSequence sequence = pathTextView.getText();
            // Removes the segment text plus the three-character divider, e.g. "Drive ▸ Photos"
            // (14) minus 6 minus 3 leaves "Drive".
            pathTextView.setText(sequence.subSequence(0, sequence.length() - length - 3));
        } else {
            currentParentId = null;
        }
        loadCacheData();
    }

    /**
     * Restores the listing saved by saveCacheData for currentParentId and sets the swipe
     * directions from the saved token.
     */
    private void loadCacheData() {
        super.showLoadingDialog();
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
        // The file id is set again by loadData on the next refresh, which passes currentParentId.
        pageQuery.setFileId(null);
        List<FileMetaViewData> cachedList = FastTransJson.fromToListJson(SavePreference.getStr(CloudUploadTargetActivity.this, "cloud_" + currentParentId), FileMetaViewData.class);
        // With nothing cached, the empty view is shown and paging is left as it was.
        if (cachedList == null || cachedList.size() <= 0) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
            return;
        }
        fileMetaDataViewDataList.addAll(cachedList);
        managerFileAdapter.notifyDataSetChanged();
        resetLoading(false);
        checkItemsCount();
        super.stopLoadingDialog();
        // Each level's token is stored under its own key, beside its cached list. An empty string
        // is read back as no further pages.
        pageQuery.setNextPageToken(!SavePreference.getStr(CloudUploadTargetActivity.this, "next_token_" + currentParentId).equals("") ? SavePreference.getStr(CloudUploadTargetActivity.this, "next_token_" + currentParentId) : null);
        if (pageQuery.getNextPageToken() == null) {
            swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        } else {
            swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }
    }

    /**
     * Stores the current listing as JSON and its token under keys built from parentId; a null
     * token is stored as an empty string.
     */
    private void saveCacheData(String parentId) {
        SavePreference.save(CloudUploadTargetActivity.this, "next_token_" + parentId, pageQuery.getNextPageToken() == null ? "" : pageQuery.getNextPageToken());
        SavePreference.save(CloudUploadTargetActivity.this, "cloud_" + parentId, FastTransJson.toJson(fileMetaDataViewDataList));
    }

    /**
     * Switches to Select when the adapter reports changeToSelectPattern; it returns true for every
     * event.
     */
    private boolean nofityFromManagerFileAdpter(SelectViewEvent event) {
        boolean result = true;
        switch (event.type) {

            case changeToSelectPattern:

                if (currentManagerFilePageState != ManagerFilePageState.Select) {
                    changePageState(ManagerFilePageState.Select);
                }

                break;
            default:
                break;

        }

        return result;
    }

    /**
     * Records fileId as the shown folder before the request, so loadCloudItems can drop responses
     * for another folder.
     */
    private void loadData(String fileId) {
        super.showLoadingDialog();

        if (cloudUser == null) {
            return;
        }
        currentParentId = fileId;
        pageQuery.setFileId(fileId);
        loadCloudItems();
    }

    private void loadCloudItems() {

        // The callback reads the shared pageQuery, which list is expected to have updated with the
        // next token.
        CloudClientManager.getInstance().list(cloudUser.getCloudUserAuth(), pageQuery, result -> {
            // Without a further token only the top pull stays active, so bottom pulls stop asking
            // for more pages.
            if (pageQuery.getNextPageToken() == null) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }
            // An empty page keeps entries already loaded; the empty view appears only when nothing
            // is listed.
            if (result == null || result.size() <= 0) {
                findViewById(R.id.no_data).setVisibility(fileMetaDataViewDataList.size() == 0 ? View.VISIBLE : View.GONE);

                resetLoading(false);
                checkItemsCount();
                super.stopLoadingDialog();

                return;
            }

            // A response whose first item belongs to a folder other than currentParentId is
            // dropped, which covers an answer arriving after the user moved elsewhere.
            String parentId = result.get(0).getParentId();
            if (parentId != null) {
                if (currentParentId != null) {
                    if (!currentParentId.equals(parentId)) {
                        return;
                    }
                }
            }
            for (FileMetaData fileMetaData : result) {
                fileMetaDataViewDataList.add(getFileMetaViewData(fileMetaData));
            }
            // Sorting runs over the whole list after appending, so a later page's entries are
            // merged into order with earlier ones.
            FileSortUtil<FileMetaViewData> fileSortUtil = new FileSortUtil<>();
            fileSortUtil.folderSort(fileMetaDataViewDataList);

            managerFileAdapter.notifyDataSetChanged();
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
        });
    }

    /**
     * An empty list shows the empty view and resets the guideline; in Select the empty view is
     * left as it is.
     */
    private void checkItemsCount() {

        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            intoFolder();
            noData.setVisibility(View.VISIBLE);
            bottomGuideline.setGuidelinePercent(1f);
        } else {
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                noData.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Copies the listing fields into a new view item; the select and insert-folder flags keep
     * their defaults.
     */
    private FileMetaViewData getFileMetaViewData(FileMetaData fileMetaData) {
        FileMetaViewData fileMetaViewData = new FileMetaViewData();
        fileMetaViewData.setParentId(fileMetaData.getParentId());
        fileMetaViewData.setFileId(fileMetaData.getFileId());
        fileMetaViewData.setFolder(fileMetaData.isFolder());
        fileMetaViewData.setSize(fileMetaData.getSize());
        fileMetaViewData.setName(fileMetaData.getFileName());
        fileMetaViewData.setCreateTime(fileMetaData.getCreateTime());
        fileMetaViewData.setThumbnailUrl(fileMetaData.getThumbnailUrl());
        return fileMetaViewData;
    }

    /**
     * Keeps the loading flag and the swipe spinner in step.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In Select the back key clears selection, in Folder it goes up one level, and in Normal
        // it falls through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean result = true;
            switch (currentManagerFilePageState) {
                case Select:
                    setNoSeleted();
                    changePageState(ManagerFilePageState.Folder);
                    break;
                case Folder:
                    backToParentFolder();
                    break;
                case Normal:
                    result = false;
                    break;
            }
            if (result) {
                return result;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setNoSeleted() {
        for (FileMetaViewData fileMetaData : fileMetaDataViewDataList) {
            fileMetaData.setSelect(false);
        }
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
         * Ignored while selecting; e.g. with path [/, a, b] and pageStack [r, a], tapping "a"
         * removes "b", pops once to "a" and reloads it from the network.
         */
        @Override
        public void onClick(View widget) {
            if (currentManagerFilePageState == ManagerFilePageState.Select) return;
            int offset = 0;
            // The span and its PathItem are built from the same id String in initRoot or append,
            // so the reference test matches the tapped entry; tapping the last segment pops
            // nothing and reloads the current folder.
            while (pathItemList.getLast().id != id) {
                backParent();
                offset++;
            }
            // Each removed breadcrumb level pops one pageStack entry, and the last id popped
            // becomes the folder to list.
            while (offset > 0) {
                currentParentId = pageStack.pop();
                offset--;
            }
            fileMetaDataViewDataList.clear();
            pageQuery = new PageQuery();
            loadData(currentParentId);
        }

        /**
         * Not calling super leaves out the default link color and underline, so the gray
         * ForegroundColorSpan sets the color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Resets the breadcrumb to a single root entry with id "/" and names it in the upload button.
     */
    public void initRoot(String text) {
        pathTextView.setText("");
        transferTV.setText(StringUtils.format(getString(R.string.upload_to), text));
        pathTextView.append(createSpannableString("/", text));
        pathItemList.addLast(new PathItem("/", text));
    }

    /**
     * Adds a divider and a clickable segment, then names the new folder in the upload button.
     */
    public void append(String id, String text) {
        pathTextView.append(DIV_STR);
        pathTextView.append(createSpannableString(id, text));
        pathItemList.addLast(new PathItem(id, text));
        transferTV.setText(StringUtils.format(getString(R.string.upload_to), text));

        // Scrolling waits 100 ms so the widened text has been laid out before jumping to the right
        // end.
        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Drops the last breadcrumb entry and trims its text with the divider; it does not touch
     * pageStack, which the caller pops.
     */
    public void backParent() {
        PathItem item = pathItemList.removeLast();
        int length = item.text.length();
        transferTV.setText(StringUtils.format(getString(R.string.upload_to), pathItemList.getLast().text));

        CharSequence sequence = pathTextView.getText();
        pathTextView.setText(sequence.subSequence(0, sequence.length() - length - DIV_STR.length()));
    }

    private SpannableString createSpannableString(String id, String text) {
        SpannableString spannableString = new SpannableString(text);
        MyClickableSpan clickableSpan = new MyClickableSpan(id);
        // Exclusive bounds keep the divider appended next from joining this span's click or color.
        spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(TEXT_COLOR);
        spannableString.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Starts the upload into the shown folder, posts a CloudUploadTips event with the task's send
     * count, and closes the activity.
     */
    private void upload() {

        // The count is read before uploadExcute is called.
        int sendCount = CloudUploadTaskChache.getInstance().getSendCount(taskId);

        String parentId;
        // Null means the top level, given as "/" like the root breadcrumb id.
        if (currentParentId == null) {
            parentId = "/";
        } else {
            parentId = currentParentId;
        }

        // Without a task id or credentials no upload starts, but the event is still posted and the
        // activity still finishes.
        if (!TextUtils.isEmpty(taskId) && cloudUser != null && cloudUser.getCloudUserAuth() != null) {
            CloudUploadTaskChache.getInstance().uploadExcute(taskId, parentId, cloudUser.getCloudUserAuth());
        }

        CloudUploadTips tips = new CloudUploadTips();
        tips.setCount(sendCount);
        tips.setOperation(1);
        EventBusSendMsg.post(tips);
        finish();
    }

    private void initSortView() {

    }

}
