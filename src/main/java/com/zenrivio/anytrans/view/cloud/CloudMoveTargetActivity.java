/*
 * Lets the user walk the folders of one cloud account and pick where the items whose ids arrive in
 * the "selected" intent extra should be moved, then posts the choice as a MoveFileMessage on the
 * event bus. Entering a folder pushes the shown folder's id onto pageStack and appends one entry
 * to pathItemList, the breadcrumb text and each list of moveFileMessage; going back removes the
 * last entry from each, so they stay in step. Listings arrive page by page from
 * CloudClientManager, with pageQuery carrying the folder id and next-page token. Before a child
 * folder is opened, the shown listing and its token are saved in SavePreference, and going back
 * restores them from there instead of asking the cloud again.
 */
package com.zenrivio.anytrans.view.cloud;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferCloudTargetFileAdapter;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudDisplay;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.MoveFileMessage;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.explore.ExploreBaseActivity;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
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
 * Pull-to-refresh from the top reloads the shown folder from the cloud, and a pull from the bottom
 * fetches its next page.
 */
public class CloudMoveTargetActivity extends ExploreBaseActivity {
    /**
     * Breadcrumb separator. Its three characters are the 3 that backToParentFolder subtracts when
     * it trims the path text.
     */
    private static final String DIV_STR = " ▸ ";
    private RecyclerView fileListView;

    private List<FileMetaViewData> fileMetaDataViewDataList;
    /**
     * True while a pull-to-refresh load runs. Any refresh gesture made meanwhile is cancelled at
     * once.
     */
    private boolean loading;
    private TransferCloudTargetFileAdapter managerFileAdapter;
    private ManagerFilePageState currentManagerFilePageState;
    private ImageView noselectBack;

    private GridLayoutManager layoutManager;

    private HorizontalScrollView hsView;
    private TextView pathTextView;
    private SwipyRefreshLayout swipeRefreshLayout;
    private TextView noData;
    private PageQuery pageQuery;
    private Guideline bottomGuideline;
    private TextView moveTV;
    /**
     * Parent ids of the folders entered, with the folder to return to on top. Its size is the
     * depth below the root, one less than the size of pathItemList.
     */
    private Stack<String> pageStack;
    private static final int TEXT_COLOR = Color.parseColor("#979797");
    private String currentParentId;
    /**
     * The parentId, currentId and name lists gain and lose one entry together with pageStack.
     * folderId is set only when the move is confirmed.
     */
    private MoveFileMessage moveFileMessage;
    private TextView tiltleTV;
    private CloudUser cloudUser;
    /**
     * Ids of the items being moved. Folders among them cannot be opened as a target, and the
     * adapter gets the same list.
     */
    private ArrayList<String> idList;

    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_move_target);
        initData();
        initView();
        initSortView();
        pageQuery = new PageQuery();
        // A null folder id asks for the root listing, and that null becomes currentParentId.
        loadData(null);
    }

    private void initData(){

        cloudUser = FastTransJson.fromToJson(getIntent().getStringExtra("cloudUser"),CloudUser.class);
        idList = getIntent().getStringArrayListExtra("selected");
        mContext = this;
        fileMetaDataViewDataList = new ArrayList<>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Normal;
        pathItemList = new LinkedList<>();
        moveFileMessage = new MoveFileMessage();
        moveFileMessage.setCurrentId(new ArrayList<String>());
        moveFileMessage.setName(new ArrayList<String>());
        moveFileMessage.setParentId(new ArrayList<String>());

    }
    private void initView(){
        noselectBack = findViewById(R.id.back);
        tiltleTV = findViewById(R.id.title);
        tiltleTV.setText(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()));
        hsView = findViewById(R.id.path_hs);
        pathTextView = findViewById(R.id.path_tv);
        swipeRefreshLayout = findViewById(R.id.refresh);

        fileListView = findViewById(R.id.files_list_id);
        setRecyclerViewAdapter();
        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        // Puts the guideline at 100% of the parent's height. checkItemsCount does the same when
        // the list is empty.
        bottomGuideline.setGuidelinePercent(1.0f);
        moveTV = findViewById(R.id.move_file);
        // The root crumb gets the id "/", the same value moveFile sends when no folder has been
        // entered.
        initRoot(getString(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag())));
        setListener();
    }
    private void setListener(){
        noselectBack.setOnClickListener(v -> backToParentFolder());
        // Without LinkMovementMethod the ClickableSpans in the breadcrumb would not receive taps.
        pathTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes long presses on the breadcrumb, so nothing else reacts to them.
        pathTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        fileListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Skips taps with no adapter position and taps on files. It also skips folders
                // that are among the items being moved, since moving into one of them is not
                // offered.
                if(position < 0)
                    return;
                if(!fileMetaDataViewDataList.get(position).isFolder())
                    return;
                if(idList.contains(fileMetaDataViewDataList.get(position).getFileId())) {
                    return;
                }
                singleSelectItemClick(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        swipeRefreshLayout.setOnRefreshListener(direction -> {
            // Select state and an active load both block refreshing, and the spinner is turned off
            // again straight away.
            if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // A pull from the top starts over: fresh query with no token, empty list, and both
            // directions enabled again. A pull from the bottom keeps pageQuery, so the next page
            // is appended to the rows already shown.
            if(direction == SwipyRefreshLayoutDirection.TOP){
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                pageQuery = new PageQuery();
                fileMetaDataViewDataList.clear();
                managerFileAdapter.notifyDataSetChanged();
            }
            resetLoading(true);
            loadData(currentParentId);
        });
        moveTV.setOnClickListener(v -> {
            moveFile();
        });
    }

    private void setRecyclerViewAdapter() {
        // One span per row, so the grid behaves as a plain vertical list.
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);
        // The adapter holds the same list instance this activity fills and clears, which is why
        // each change is followed by notifyDataSetChanged.
        managerFileAdapter = new TransferCloudTargetFileAdapter(mContext, fileMetaDataViewDataList);
        fileListView.setAdapter(managerFileAdapter);
        managerFileAdapter.setIdList(idList);
        ((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    /**
     * Opens the tapped folder as the new current folder.
     */
    private void singleSelectItemClick(int index) {
        FileMetaViewData folder = fileMetaDataViewDataList.get(index);
        // This must run before the list is cleared and pageQuery is replaced. Otherwise the cache
        // would hold an empty list or the child's token. The key is the tapped folder's parentId,
        // meaning the folder shown now, which is also the id pushed below and popped on the way
        // back.
        saveCacheData(folder.getParentId());
        pageQuery = new PageQuery();
        moveFileMessage.getParentId().add(folder.getParentId());
        pageStack.push(folder.getParentId());
        moveFileMessage.getCurrentId().add(folder.getFileId());
        moveFileMessage.getName().add(folder.getName());
        append(folder.getFileId(),folder.getName());
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
        loadData(folder.getFileId());
        // The first step below the root switches to Folder state, so Back then goes up a level
        // instead of closing the screen.
        if(pageStack.size() == 1){
            changePageState(ManagerFilePageState.Folder);
        }
    }

    /**
     * Select only records the state. Folder falls back to Normal when no folder is entered. Only
     * Normal returns false.
     */
    private boolean changePageState(ManagerFilePageState state) {

        currentManagerFilePageState = state;
        switch (currentManagerFilePageState) {
            case Select:
                break;
            case Folder:
                intoFolder();
                break;
            case Normal:
                intoNormal();
                return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void intoFolder() {
        currentManagerFilePageState = ManagerFilePageState.Folder;
        if (pageStack.size() == 0) {
            changePageState(ManagerFilePageState.Normal);
        }
    }

    private void intoNormal() {
        setNoSeleted();
    }

    private void backToParentFolder() {
        if (pageStack.size() == 0) {
            finish();
            return;
        }

        // Leaving the last entered folder returns to Normal, which clears the selection flags, so
        // a later Back closes the activity.
        if(pageStack.size() == 1){
            changePageState(ManagerFilePageState.Normal);
        }

        if (pageStack.size() > 0) {
            currentParentId = pageStack.pop();
            // Each removal drops the last entry, mirroring the adds in singleSelectItemClick.
            moveFileMessage.getParentId().remove(moveFileMessage.getParentId().size() - 1);
            PathItem removeItem = pathItemList.removeLast();
            moveFileMessage.getName().remove(moveFileMessage.getName().size() - 1);
            moveFileMessage.getCurrentId().remove(moveFileMessage.getCurrentId().size() - 1);
            int step = removeItem.text.length();
            moveTV.setText(getString(R.string.move_to)+"\""+pathItemList.getLast().text+"\"");
            CharSequence pathText = pathTextView.getText();
            // Example: for the path "Drive ▸ Docs" (12 chars), removing "Docs" gives step 4. That
            // keeps 12 - 4 - 3 = 5 characters, "Drive".
            pathTextView.setText(pathText.subSequence(0, pathText.length() - step - 3));
        } else {
            currentParentId = null;
        }
        loadCacheData();
    }

    /**
     * Rebuilds the list for currentParentId from the JSON that saveCacheData stored, with no cloud
     * request.
     */
    private void loadCacheData(){

        super.showLoadingDialog();
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        fileMetaDataViewDataList.clear();
        // loadData sets the folder id again before any later fetch, so clearing it here does not
        // affect paging.
        pageQuery.setFileId(null);

        List<FileMetaViewData> list = FastTransJson.fromToListJson(SavePreference.getStr(this, "cloud_" + currentParentId),FileMetaViewData.class);
        if (list != null) {
            fileMetaDataViewDataList.addAll(list);
        }
        managerFileAdapter.notifyDataSetChanged();
        // An empty or missing cache shows the no-data view and returns early. The saved token is
        // not restored, and both swipe directions stay enabled.
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() <= 0) {
            this.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
            return;
        }
        resetLoading(false);
        checkItemsCount();
        super.stopLoadingDialog();
        // "next_token_" plus the folder id holds the token saved when leaving that folder. An
        // empty string stands for "no further page".
        pageQuery.setNextPageToken(!SavePreference.getStr(this, "next_token_" + currentParentId).equals("") ? SavePreference.getStr(this, "next_token_" + currentParentId) :null);
        if(pageQuery.getNextPageToken() == null){
            swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        }else{
            swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }
    }

    /**
     * A null token is stored as "", which loadCacheData turns back into null.
     */
    private void saveCacheData(String parentId){
        SavePreference.save(this, "next_token_" + parentId, pageQuery.getNextPageToken()==null ? "" :pageQuery.getNextPageToken());
        SavePreference.save(this, "cloud_" + parentId, FastTransJson.toJson(fileMetaDataViewDataList));
    }

    private boolean nofityFromManagerFileAdpter(SelectViewEvent event) {
        switch (event.type) {
            case changeToSelectPattern:
                if (currentManagerFilePageState != ManagerFilePageState.Select) {
                    changePageState(ManagerFilePageState.Select);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Records the folder being listed, which the result filter in loadCloudItems compares against.
     */
    private void loadData(String parentId){
        super.showLoadingDialog();
        if(cloudUser == null) return;
        this.currentParentId = parentId;
        pageQuery.setFileId(parentId);
        loadCloudItems();
    }
    private void loadCloudItems() {
        CloudClientManager.getInstance().list(cloudUser.getCloudUserAuth(), pageQuery, (items) -> {

            // When the query holds no next-page token once results arrive, only the pull from the
            // top remains.
            if(pageQuery.getNextPageToken() == null){
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }

            if (items == null || items.size() <= 0) {
                // The no-data view appears only when nothing has loaded at all. An empty later
                // page leaves the earlier rows visible.
                this.findViewById(R.id.no_data).setVisibility(fileMetaDataViewDataList.size() == 0 ? View.VISIBLE: View.GONE);
                resetLoading(false);
                checkItemsCount();
                super.stopLoadingDialog();
                return;
            }

            // ignore results that belong to a folder other than the current one
            String newParentId = items.get(0).getParentId();
            // A listing that arrives after the user has moved to another folder would otherwise be
            // mixed into the new folder's list. The check runs only when both ids are known.
            if(newParentId != null && currentParentId != null && !currentParentId.equals(newParentId)){
                return;
            }

            for (FileMetaData item : items) {
                fileMetaDataViewDataList.add(getFileMetaViewData(item));
            }
            // The whole list is sorted after each page, so rows from an appended page are merged
            // into order rather than left at the end.
            FileSortUtil<FileMetaViewData> fileSortUtil=new FileSortUtil<>();
            fileSortUtil.folderSort(fileMetaDataViewDataList);
            managerFileAdapter.notifyDataSetChanged();
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
        });
    }

    /**
     * For an empty list, intoFolder sets Normal at the root and Folder when inside a folder,
     * overriding a Select state.
     */
    private void checkItemsCount() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            intoFolder();
            noData.setVisibility(View.VISIBLE);
            bottomGuideline.setGuidelinePercent(1.0f);
            return;
        }
        if (currentManagerFilePageState != ManagerFilePageState.Select) {
            noData.setVisibility(View.GONE);
        }
    }

    private FileMetaViewData getFileMetaViewData(FileMetaData item) {
        FileMetaViewData viewData = new FileMetaViewData();
        viewData.setParentId(item.getParentId());
        viewData.setFileId(item.getFileId());
        viewData.setFolder(item.isFolder());
        viewData.setSize(item.getSize());
        viewData.setName(item.getFileName());
        viewData.setCreateTime(item.getCreateTime());
        viewData.setThumbnailUrl(item.getThumbnailUrl());
        return viewData;
    }

    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Back leaves Select by clearing the flags, and climbs one level in Folder. In Normal it falls
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isIntercept = true;
            switch (currentManagerFilePageState) {
                case Select:
                    setNoSeleted();
                    changePageState(ManagerFilePageState.Folder);
                    break;
                case Folder:
                    backToParentFolder();
                    break;
                case Normal:
                    isIntercept = false;
                    break;
                default:
                    break;
            }
            if (isIntercept) {
                return isIntercept;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only clears the flags. The adapter is not notified here.
     */
    private void setNoSeleted(){
        for (FileMetaViewData item:fileMetaDataViewDataList) {
            (item).setSelect(false);
        }
    }

    /**
     * Resets the breadcrumb to the single root crumb and labels the move button with the account
     * title.
     */
    public void initRoot(String title) {
        pathTextView.setText("");
        moveTV.setText(getString(R.string.move_to)+"\""+title+"\"");
        pathTextView.append(createSpannableString("/", title));
        pathItemList.addLast(new PathItem("/", title));
    }


    /**
     * Adds a tappable crumb for the entered folder and names it on the move button.
     */
    public void append(String id, String text) {
        pathTextView.append(DIV_STR);
        pathTextView.append(createSpannableString(id, text));
        pathItemList.addLast(new PathItem(id, text));
        moveTV.setText(getString(R.string.move_to)+"\""+text+"\"");
        // Posted with a delay so the scroll runs after the appended text has had a chance to be
        // laid out, keeping the newest crumb in view.
        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Both spans cover the whole title. SPAN_EXCLUSIVE_EXCLUSIVE keeps later appended text from
     * inheriting the link or colour.
     */
    private SpannableString createSpannableString(String id, String title) {
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new MyClickableSpan(id), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private class MyClickableSpan extends ClickableSpan {
        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        /**
         * Ignored in Select state. Otherwise it climbs one level per loop until the tapped crumb
         * is last. Example: with root ▸ A ▸ B shown, tapping the root runs backToParentFolder
         * twice. Tapping the current crumb runs no step and only reloads its cache.
         */
        @Override
        public void onClick(View widget) {
            if (currentManagerFilePageState == ManagerFilePageState.Select)
                return;
            // The root entry is never removed, because backToParentFolder finishes the activity
            // instead when no folder is entered, so the loop ends at the root at the latest.
            while (!pathItemList.getLast().id.equals(id)) {
                backToParentFolder();
            }
            loadCacheData();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }





    /**
     * Crumbs in breadcrumb order, the first always the root with id "/". Each text length is used
     * to trim the path text on the way back.
     */
    private LinkedList<PathItem> pathItemList;

    private class PathItem {
        private PathItem(String id, String text) {
            this.id = id;
            this.text = text;
        }

        private String id;
        private String text;
    }

    /**
     * Sends the shown folder as the destination, or "/" at the root.
     */
    private void moveFile() {
        String parentId = currentParentId != null?currentParentId : "/";
        // The "targetId" extra is compared with the chosen folder. A match shows a Snackbar and
        // keeps the screen open without posting anything.
        if(parentId.equals(getIntent().getStringExtra("targetId"))){
            Snackbar.make(fileListView,R.string.cannot_move_to_same_directory,Snackbar.LENGTH_SHORT).show();
            return;
        }

        if(cloudUser != null && cloudUser.getCloudUserAuth()!=null) {
            moveFileMessage.setFolderId(parentId);
            EventBusSendMsg.post(moveFileMessage);
        }
        // Finishes even without account auth, in which case no message is posted.
        finish();
    }

    private void initSortView() {

    }
}
