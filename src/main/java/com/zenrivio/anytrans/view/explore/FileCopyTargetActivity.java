/*
 * Lets the user browse folders through FilePresenter and choose the folder being shown as the
 * destination of a copy, which is posted as a CopyFileMessage before the activity closes. loadData
 * sends a listing request for a parent id, and the presenter's reply arrives in list(), which
 * converts, sorts and shows the entries. Tapping a folder caches the listing on screen in
 * preferences, pushes a parent id onto pageStack and adds a clickable breadcrumb. Going back by
 * button, key or breadcrumb pops pageStack and trims the breadcrumb together, then restores the
 * listing from that cache instead of requesting it again.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferCloudTargetFileAdapter;
import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.file.CFileModel;
import com.zenrivio.anytrans.eventbus.CopyFileMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.presenter.FilePresenter;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.viewinterface.IFileView;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class FileCopyTargetActivity extends ExploreBaseActivity implements IFileView<Collection<FileMetaData>, List<FileMetaData>> {

    /**
     * Index of the folder last tapped, or -1 before any tap; used to restore the scroll position
     * when a cached listing is shown again.
     */
    private int  recordPosition  =-1;
    private GridLayoutManager layoutManager;
    private boolean loading;
    private TransferCloudTargetFileAdapter managerFileAdapter;

    /**
     * Parent ids recorded each time a folder is entered, so its size is the depth below the
     * starting listing; popping it gives the id whose cached listing should be restored.
     */
    private Stack<String> pageStack;
    private ManagerFilePageState currentManagerFilePageState;//当前会话状态
    private HorizontalScrollView hsView;

    private Context mContext;
    private RecyclerView fileListView;
    private ImageView noselectBack;
    private TextView tiltleTV;
    private SwipyRefreshLayout swipeRefreshLayout;
    private String currentParentId;
    private Guideline bottomGuideline;
    private TextView noData;
    private List<FileMetaViewData> fileMetaDataViewDataList;
    private FilePresenter presenter;
    private ICFileModel fileModel;
    private TextView mTextView;
    private static final String DIV_STR = " ▸ ";
    private static final int TEXT_COLOR = Color.parseColor("#979797");
    /**
     * Breadcrumb entries in the order shown, starting with the root entry from initRoot; each
     * entry after the root matches one pageStack push, which lets the trim code know how many
     * characters to cut.
     */
    private LinkedList<PathItem> pathItemList;
    private TextView copyTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_move_target);
        initData();
        initView();
        initSortView();
        loadData(null);
    }


    private void initData() {
        mContext = this;
        presenter = new FilePresenter<>(this);
        presenter.attachView(this);
        CFileModel model = new CFileModel();
        fileModel = model;
        presenter.setModel(model);
        fileMetaDataViewDataList =  new ArrayList<>();
        pageStack = new Stack<>();
        this.currentManagerFilePageState = ManagerFilePageState.Normal;
        pathItemList = new LinkedList<>();
    }

    private void initView() {
        noselectBack = findViewById(R.id.back);
        tiltleTV = findViewById(R.id.title);
        hsView = findViewById(R.id.path_hs);
        mTextView = findViewById(R.id.path_tv);
        swipeRefreshLayout = findViewById(R.id.refresh);
        fileListView = findViewById(R.id.files_list_id);
        setRecyclerViewAdapter();
        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        bottomGuideline.setGuidelinePercent(1.0f);
        copyTV =  findViewById(R.id.move_file);


        initRoot("[/]");
        setListener();
    }

    private void setListener() {
        noselectBack.setOnClickListener(v -> backToParentFolder());
        // LinkMovementMethod is what delivers taps to the ClickableSpan breadcrumbs; without it
        // the path text would not react to taps.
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
                // A negative position means the touch was not on an item, so nothing happens.
                if (position < 0) return;
                // Only folders can be entered; tapping a file does nothing, because the target
                // must be a folder.
                if (fileMetaDataViewDataList.get(position).isFolder()) {
                    singleSelectItemClick(position);
                } else {
                    return;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Refresh reloads the current folder only when no request is in flight and the page is not
        // in Select state; otherwise the spinner is stopped at once.
        swipeRefreshLayout.setOnRefreshListener(direction -> {
            if (!loading&&currentManagerFilePageState!=ManagerFilePageState.Select) {
                resetLoading(true);
                loadData(currentParentId);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        copyTV.setOnClickListener(v -> {
            copyFile();
        });

    }


    private void setRecyclerViewAdapter() {
        // A one-column grid behaves as a plain vertical list.
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);
        managerFileAdapter = new TransferCloudTargetFileAdapter(mContext, fileMetaDataViewDataList);
        fileListView.setAdapter(managerFileAdapter);
        ((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Caches the current listing under the tapped item's parentId, which is the folder on screen,
     * so backing out later can restore it from "local_" plus that id. The old items are cleared
     * before the child listing is requested so they never show under the new breadcrumb. At depth
     * 1 the state moves to Folder, so the back key goes up a level instead of leaving.
     */
    private void singleSelectItemClick(int position) {
        recordPosition =position;
        final FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(position);
        saveCacheData(fileMetaViewData.getParentId());

        pageStack.push(fileMetaViewData.getParentId());

        append(fileMetaViewData.getFileId(), fileMetaViewData.getName());
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
        loadData(fileMetaViewData.getFileId());
        if (pageStack.size() == 1) {
            changePageState(ManagerFilePageState.Folder);
        }
    }

    /**
     * Returns true for Folder and Select and false for Normal; both named branches also run the
     * matching state handler.
     */
    private boolean changePageState(ManagerFilePageState state) {
        currentManagerFilePageState = state;

        switch (state) {
            case Folder:
                intoFolder();
                return true;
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



    /**
     * With nothing on pageStack there is no folder to go up from, so Folder falls back to Normal,
     * which clears every selection flag.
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
     * With an empty stack the activity closes. Leaving depth 1 moves back to Normal first. The
     * breadcrumb cut removes the last crumb plus the three-character DIV_STR: for "[/] ▸ Docs", 10
     * - 4 - 3 = 3 leaves "[/]".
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
        loadCacheData();
    }

    /**
     * Rebuilds the list from the preferences entry for currentParentId with no network request. A
     * missing or empty entry leaves the list empty and shows the no-data view. A found entry
     * scrolls back to the index of the folder that was tapped to leave it.
     */
    private void loadCacheData() {

        super.showLoadingDialog();
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
        List<FileMetaViewData> cachedList = FastTransJson.fromToListJson(SavePreference.getStr(FileCopyTargetActivity.this, "local_" + currentParentId), FileMetaViewData.class);
        if (cachedList != null && !cachedList.isEmpty() && cachedList.size() > 0) {
            fileMetaDataViewDataList.addAll(cachedList);
            managerFileAdapter.notifyDataSetChanged();
            if(recordPosition!=-1){
                fileListView.scrollToPosition(recordPosition);
            }
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
            return;
        }
        findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        resetLoading(false);
        checkItemsCount();
        super.stopLoadingDialog();
    }


    private void saveCacheData(String currentId) {
        // The key is "local_" plus the id, and a later save for the same folder overwrites the
        // earlier one.
        SavePreference.save(FileCopyTargetActivity.this, "local_" + currentId, FastTransJson.toJson(fileMetaDataViewDataList));
    }


    /**
     * Switches to Select state when the event asks for select mode; other event types are ignored
     * and the result is always true.
     */
    private boolean nofityFromManagerFileAdpter(SelectViewEvent svEvent) {
        switch (svEvent.type) {
            case changeToSelectPattern:
                if (currentManagerFilePageState != ManagerFilePageState.Select) {
                    changePageState(ManagerFilePageState.Select);
                }
                break;
        }

        return true;
    }


    /**
     * Clears the list before the request so stale rows are not shown, and records parentId as the
     * current folder. A start of "0" and a count of "10000" fetch a folder in one request, up to
     * 10000 entries. loading stays true until list() or a refresh resets it, which blocks
     * overlapping refreshes.
     */
    private void loadData(String parentId) {
        super.showLoadingDialog();
        this.clearViewData();
        this.currentParentId = parentId;
        FileListRequestData requstData = new FileListRequestData();
        requstData.setParentId(currentParentId);
        requstData.setStart("0");
        requstData.setCount("10000");
        loading = true;
        this.presenter.list(requstData);
    }

    private void clearViewData() {
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
    }

    /**
     * An empty listing shows the no-data view and runs intoFolder, which drops to Normal at the
     * root. The no-data view is hidden only outside Select state.
     */
    private void checkItemsCount() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            intoFolder();
            noData.setVisibility(View.VISIBLE);
            bottomGuideline.setGuidelinePercent(1.0f);
        } else {
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                noData.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Copies the protocol fields into a fresh view object; the selection flag is left at its
     * default.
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
     * Keeps the loading flag and the refresh spinner in step, since the refresh listener reads the
     * flag.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean consume = true;
            switch (currentManagerFilePageState) {
                case Select:
                    setNoSeleted();
                    changePageState(ManagerFilePageState.Folder);
                    break;

                case Folder:
                    backToParentFolder();
                    break;


                case Normal:
                    consume = false;
                    break;
            }

            if (consume) {
                return consume;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setNoSeleted() {
        if (fileMetaDataViewDataList != null && fileMetaDataViewDataList.size() > 0) {
            for (FileMetaViewData f : fileMetaDataViewDataList) {
                f.setSelect(false);
            }
        }
    }

    /**
     * Keeps the id a breadcrumb was built from and its text, whose length decides how much of the
     * path text to cut off.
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
     * The root crumb uses id "/" and the given label, and resets any text already shown.
     */
    public void initRoot(String s) {
        mTextView.setText("");
        mTextView.append(createSpannableString("/", s));
        pathItemList.addLast(new PathItem("/", s));
    }

    /**
     * The scroll is delayed by 100 ms so the text has been laid out with the new crumb before
     * scrolling fully right to reveal it.
     */
    public void append(String id, String text) {
        mTextView.append(DIV_STR);
        mTextView.append(createSpannableString(id, text));
        pathItemList.addLast(new PathItem(id, text));

        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Removes the last crumb and the separator in front of it, using the same length arithmetic as
     * backToParentFolder.
     */
    public void backParent() {
        int length = pathItemList.removeLast().text.length();
        CharSequence text = mTextView.getText();
        mTextView.setText(text.subSequence(0, text.length() - length - 3));
    }

    /**
     * Both spans cover the whole label. SPAN_EXCLUSIVE_EXCLUSIVE stops text appended later from
     * taking on the click or the colour.
     */
    private SpannableString createSpannableString(String id, String s) {
        SpannableString ss = new SpannableString(s);
        ss.setSpan(new MyClickableSpan(id), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(TEXT_COLOR);
        ss.setSpan(span, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * A breadcrumb tap that jumps several levels at once, carrying the id of the folder it stands
     * for.
     */
    private class MyClickableSpan extends ClickableSpan {

        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            // Crumbs are trimmed from the end until the last one is the tapped one, counting each
            // removal in i. Tapping the last crumb gives i of 0 and changes nothing. Otherwise i
            // entries are popped from pageStack, and the last one popped becomes currentParentId:
            // tapping "[/]" on "[/] ▸ A ▸ B" trims two crumbs, pops twice, and restores the
            // listing cached when A was tapped.
            if (currentManagerFilePageState != ManagerFilePageState.Select) {  // if not select mode ,reback!
                int i = 0;
                while (pathItemList.getLast().id != id) {
                    backParent();
                    i++;
                }
                if (i == 0) return;

                while (i > 0) {
                    currentParentId = pageStack.pop();
                    i--;
                }
                loadCacheData();
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }


    @Override
    public void delete() {

    }

    @Override
    public void list(List<FileMetaData> listReponses) {
        // A null response only stops the loading state, so the list stays empty from loadData's
        // clear.
        if (listReponses == null) {
            resetLoading(false);
            return;
        }
        // Null entries are skipped. The rest are converted and then sorted with
        // FileSortUtil.folderSort before the adapter is told of the change.
        for (FileMetaData res : listReponses) {
            if (res == null) continue;
            fileMetaDataViewDataList.add(getFileMetaViewData(res));
        }

        new FileSortUtil<FileMetaViewData>().folderSort(fileMetaDataViewDataList);

        managerFileAdapter.notifyDataSetChanged();

        // After the first folder tap, a fresh listing starts at the top instead of keeping the
        // parent's scroll position.
        if(recordPosition !=-1){
            fileListView.scrollToPosition(0);
        }

        // This empties the list the caller passed in once its entries have been copied.
        listReponses.clear();
        resetLoading(false);
        checkItemsCount();
        initSortView();
        super.stopLoadingDialog();
    }

    private void copyFile(){
        // A null current folder means the starting listing and is sent as "/". Nothing is posted
        // when the chosen folder equals the intent's "targetId" extra, or when at that starting
        // listing the extra equals the external storage path. Otherwise the folder id goes out on
        // the event bus and the activity closes.
        String targetId = currentParentId==null?"/":currentParentId;
        if(targetId.equals(getIntent().getStringExtra("targetId"))||(currentParentId==null&&Environment.getExternalStorageDirectory().getAbsolutePath().equals(getIntent().getStringExtra("targetId")))){
            return;
        }
        CopyFileMessage copyFileMessage =  new CopyFileMessage();
        copyFileMessage.setFolderId(targetId);
        EventBusSendMsg.post(copyFileMessage);
        finish();
    }

    @Override
    public void transfer() {

    }





    private void initSortView() {
    }
}
