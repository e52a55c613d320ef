/*
 * Browses the folders of one signed-in cloud account as a paged list. From the list the user can
 * open files, enter folders, select items to rename, delete, move, share, send or download them,
 * upload local files, create folders and switch to another account. The list object in
 * fileMetaDataViewDataList and the map in selectedItems are shared with the adapter and are
 * changed in place. pageStack and the breadcrumb (pathItemList plus pathTextView) grow and shrink
 * together as folders are entered and left. loadData fetches pages through CloudClientManager, and
 * each folder's listing is cached in preferences so going back restores it without a request. The
 * page state (Normal, Folder, Select) decides toolbar visibility and what the back key does, and
 * EventBus events for moves and finished uploads patch the list.
 */
package com.zenrivio.anytrans.view.cloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferCloudFileAdapter;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudDisplay;
import com.zenrivio.anytrans.eventbus.CloudUploadItemFinished;
import com.zenrivio.anytrans.eventbus.CloudUploadTips;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.MoveFileMessage;
import com.zenrivio.anytrans.filter.CharFilter;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.device.DeviceStorage;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.play.WebPlayModel;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.connect.OnlineDevicesActivity;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.explore.CheckConnectCode;
import com.zenrivio.anytrans.view.explore.CustomToastForUpload;
import com.zenrivio.anytrans.view.explore.ExploreBaseActivity;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.anytrans.view.transfer.TransferSelectData;
import com.zenrivio.anytrans.view.transfer.UploadSelectContentActivity;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anytrans.widget.FileInputNameDialog;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.anytrans.widget.SwitchCloudPopup;
import com.zenrivio.anytrans.widget.ToastUIView;
import com.zenrivio.anytrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anytrans.widget.bottommenu.MenuGridViewData;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anytrans.widget.bubblepop.MenuData;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.PageQuery;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

/**
 * Relies on ExploreBaseActivity for the loading dialog (showLoadingDialog and stopLoadingDialog)
 * and for fromCloudActivity, which download() calls.
 */
public class CloudActivity extends ExploreBaseActivity {
    /**
     * Foreground colour applied to every breadcrumb segment by createSpannableString.
     */
    private static final int TEXT_COLOR = Color.parseColor("#979797");
    /**
     * Inserted before every breadcrumb segment except the root. backToParentFolder and backParent
     * subtract its length when trimming the path text, so the trim only lines up while append
     * writes exactly this string.
     */
    private static final String DIV_STR = " ▸ ";
    private HorizontalScrollView hsView;
    private TextView pathTextView;
    /**
     * One entry per breadcrumb segment, with the root first and the current folder last; initRoot
     * adds the root and append adds each deeper level.
     */
    private LinkedList<PathItem> pathItemList;
    private ImageButton addButton;
    private ImageButton noselectSort;
    private Group noselectTopGroup;
    private ImageView noselectBack;
    private TextView noselectTitle;
    private ImageView ivArrow;
    private Group selectTopGroup;
    private TextView selectAll;
    private TextView selectedCountTV;
    private TextView selectCancel;
    private RecyclerView fileListView;
    private TextView noData;
    private Guideline bottomGuideline;
    private BottomSelectedMenuGridView gridView;
    private CheckConnectCode checkConnectCode;

    private TransferCloudFileAdapter managerFileAdapter;
    /**
     * The same list object is handed to the adapter in setRecyclerViewAdapter, so the code clears
     * and refills it rather than replacing it. Its indexes are the positions used as keys in
     * selectedItems.
     */
    private List<FileMetaViewData> fileMetaDataViewDataList;
    /**
     * In Normal the back key falls through to the base activity, in Folder it goes up one level,
     * and in Select it clears the selection; changePageState switches between them.
     */
    private ManagerFilePageState currentManagerFilePageState;

    private Context mContext;
    /**
     * Maps an adapter position to the selected entry. updateSelectItems uses these keys to look
     * back into fileMetaDataViewDataList, so a key is only meaningful while the list order it was
     * taken from is unchanged.
     */
    private Map<Integer, FileMetaViewData> selectedItems;
    DeviceStorage deviceStorage;
    /**
     * Number of items in the current delete request, captured before the selection is cleared and
     * shown as the total in the progress dialog.
     */
    private int deletingTotalCount;
    /**
     * Count of per-item delete callbacks that matched a listed entry; it is reset to 0 for each
     * delete.
     */
    private int deletedCount;
    /**
     * Sort key and direction passed both to FileSortUtil after every load and to the sort popup,
     * so both use the same ordering settings.
     */
    private SortKind mSortKind;
    private boolean mSortModel;
    private BubbleWithArrowPopup addView;
    private BubbleWithArrowPopup sortView;
    private WebPlayModel playModel;

    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    private GridLayoutManager layoutManager;
    /**
     * Guards against overlapping page requests from the scroll listener and the pull-to-refresh.
     * It is set before a request and cleared through resetLoading(false) in the list callback.
     */
    private boolean loading = false;
    private ProgressDialog movingDialog;
    /**
     * Each entry is the parent id of a folder at the moment it was entered, that is, the folder
     * being left. Popping one gives the folder to return to, and the stack depth equals the number
     * of breadcrumb segments after the root.
     */
    private Stack<String> pageStack;
    private CloudUser cloudUser;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Holds the folder id and next-page token for paging. A fresh instance is created whenever a
     * new folder, account or top refresh starts, so paging restarts from the first page.
     */
    private PageQuery pageQuery;
    /**
     * Position of the last tapped item, scrolled back into view after a cached listing is
     * restored; -1 means no position is recorded, and a refresh sets it to 0.
     */
    private int recordPosition = -1;
    /**
     * Folder currently listed, with null meaning the root. It is also the cache key suffix, the
     * upload target and the default target for a move.
     */
    private String currentParentId;
    private TextView progressCountTV;
    private AlertDialog progressDialog;
    private View progressDialogView;
    private View viewTitleBg;
    private SwitchCloudPopup switchCloudPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because the view setup reads cloudUser and builds the
        // adapter from the list, map and handler that initData creates. pageQuery must exist
        // before the first loadData(null) requests the root.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_explorer);
        initData();
        initView();
        pageQuery = new PageQuery();
        loadData(null);
    }

    private void initData() {
        // The account arrives as JSON in the "cloudUser" extra; CloudMoveTargetActivity is started
        // the same way in cloudMove.
        cloudUser = FastTransJson.fromToJson(getIntent().getStringExtra("cloudUser"), CloudUser.class);
        mContext = this;
        fileMetaDataViewDataList = new ArrayList<>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Normal;
        selectedItems = new HashMap<>();
        // The adapter reports selection changes through this handler, which routes them to
        // nofityFromManagerFileAdpter.
        notifyViewModelHandler = event -> {
            return nofityFromManagerFileAdpter(event);
        };
        pathItemList = new LinkedList<PathItem>();
        deviceStorage = new DeviceStorage();
        mSortKind = SortKind.name;
        mSortModel = true;

        List<MenuData> menuData = new ArrayList<>();
        menuData.add(new MenuData(getString(R.string.upload), R.mipmap.selectbox_upload));
        menuData.add(new MenuData(getString(R.string.new_folder), R.mipmap.selectbox_newfolder));
        // Menu positions follow the order of menuData: position 0 is upload and position 1 is new
        // folder. The popup is dismissed after either choice.
        addView = new BubbleWithArrowPopup(CloudActivity.this, menuData, (parent, view, p, id1) -> {
            switch (p) {
                case 0:
                    chooseLocalFilesUpload();
                    break;
                case 1:
                    createFolderDialog();
                    break;
            }
            addView.dismiss();
        });
    }

    private void initView() {
        noselectBack = findViewById(R.id.back);
        noselectTitle = findViewById(R.id.title);
        noselectTitle.setText(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()));
        addButton = findViewById(R.id.add_button);
        noselectSort = findViewById(R.id.sort);
        noselectSort.setImageResource(R.mipmap.topright_icon_more);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        selectAll = findViewById(R.id.select_all);
        selectedCountTV = findViewById(R.id.selected_count);
        // Starts the selected counter at "0", the same format changeCount uses later.
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectCancel = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        hsView = findViewById(R.id.path_hs);
        pathTextView = findViewById(R.id.path_tv);
        swipeRefreshLayout = findViewById(R.id.refresh);
        fileListView = findViewById(R.id.files_list_id);
        // Needs fileListView to be found first and the list, map and handler from initData to
        // exist.
        setRecyclerViewAdapter();
        gridView = findViewById(R.id.include_bottomgroup_selected);
        gridView.setMoveFileEnable(true);
        List<MenuGridViewData> data = new ArrayList<>();
        data.add(new MenuGridViewData(getString(R.string.move), R.mipmap.toolbar_move));
        gridView.setMoreMenuData(data);
        checkConnectCode = new CheckConnectCode(this);
        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        // A guideline at 1 leaves no room for the bottom menu; changeCount moves it to 0.933 while
        // something is selected.
        bottomGuideline.setGuidelinePercent(1f);
        ivArrow = findViewById(R.id.iv_arrow);
        // The arrow shows only when more than one cloud account is signed in, and setListener uses
        // its visibility to decide whether the account switcher may open.
        ivArrow.setVisibility(CloudAuth2Manager.getInstance().getUsers().size() > 1 ? View.VISIBLE : View.GONE);

        // Switching accounts empties the list, paging, stack and breadcrumb before loading the new
        // user's root. cloudUser is assigned before loadData so the request uses the new account's
        // auth, and initRoot runs after pathItemList is cleared because it only appends.
        switchCloudPopup = new SwitchCloudPopup(this, user -> {
            fileMetaDataViewDataList.clear();
            managerFileAdapter.notifyDataSetChanged();
            cloudUser = user;
            pageQuery = new PageQuery();
            pageStack.clear();
            pathItemList.clear();
            loadData(null);
            initRoot("[/]");
            noselectTitle.setText(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()));
        });
        viewTitleBg = findViewById(R.id.title_bg);
        initRoot("[/]");
        setListener();
        // Shown while a move runs in onEvent(MoveFileMessage) and dismissed either when the move
        // fails or in the next list callback in loadData.
        movingDialog = new ProgressDialog(CloudActivity.this);
        movingDialog.setCancelable(false);
        movingDialog.setTitle(R.string.cloud_files_moving_wait);
    }

    private void setListener() {
        viewTitleBg.setOnClickListener(v -> {
            // With a single account the arrow is hidden and tapping the title does nothing.
            if (ivArrow.getVisibility() != View.VISIBLE) return;
            // The active account is removed from the popup so only other accounts are offered.
            switchCloudPopup.hideCurrentUser(cloudUser);
            switchCloudPopup.showAsDropDown(findViewById(R.id.guide_top_group));
        });

        gridView.setCallBack(cloudUser.getCloudUserAuth().getCloudTag(), new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                // The actual delete only starts from the dialog's confirm callback; cancel does
                // nothing.
                new SetDialogView(CloudActivity.this).setDialog(CloudActivity.this, new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View view) {
                        cloudDelete();
                    }

                    @Override
                    public void cancel(View view) {
                    }
                }, getString(R.string.photodelete_dialog_tv_notice), getString(R.string.photodelete_dialog_tv_ensuredelete), getString(R.string.cancel), getString(R.string.delete));
            }

            @Override
            public void rename() {
                // Renaming works on a single item: more than one selection returns early, and an
                // empty map leaves item null, which also returns.
                if (selectedItems.size() > 1) {
                    return;
                }
                FileMetaViewData item = null;
                for (Integer integer : selectedItems.keySet()) {
                    item = selectedItems.get(integer);
                    if (item.isSelect()) {
                        break;
                    }
                }
                if (item == null) {
                    return;
                }
                // Maps the file type to the label sent with the analytics event; types not listed
                // keep "File".
                String sendContentType = "File";
                switch (FileClassification.getInstance().getFileTypeFromUrl(item.getName())) {
                    case "audio":
                        sendContentType = "Audio";
                        break;
                    case "video":
                        sendContentType = "Video";
                        break;
                    case "image":
                        sendContentType = "Photo";
                        break;
                    case "apkFile":
                        sendContentType = "Apk";
                        break;
                    case "contact":
                        sendContentType = "Contact";
                        break;
                }
                FirebaseClient.send("clouddriver_rename_file", " content_type", sendContentType);
                String name = item.getName();
                // The extension runs from the last dot and includes it. For example,
                // "report.final.pdf" gives ".pdf" and the dialog is prefilled with "report.final".
                // Folders and names without a dot get "", so the whole name is offered.
                String extension = "";
                int dotIndex = item.getName().lastIndexOf(".");
                if (item.isFolder() || dotIndex == -1) {
                    extension = "";
                } else {
                    extension = name.substring(dotIndex);
                }
                String finalExtension = extension;
                FileMetaViewData finalItem = item;
                FileInputNameDialog.start(CloudActivity.this, new InputFilter[]{CharFilter.newlineCharFilter(), CharFilter.newPointCharFilter()}
                        , R.string.rename, name.replace(extension, ""), R.string.rename, (text) -> {
                            // Returns false for empty text or a name that is already listed, and
                            // true once the rename request has been sent.
                            if (TextUtils.isEmpty(text)) {
                                return false;
                            }
                            // The clash check compares the new name plus the kept extension
                            // against the loaded entries only, so entries on pages not yet fetched
                            // are not checked.
                            for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
                                if ((text + finalExtension).equals(fileMetaViewData.getName())) {
                                    ToastUIView.makeText(mContext, getResources().getString(R.string.file_exists), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                            // The create time is read before the request and written back onto the
                            // list entry after the new name is applied, so the shown time is the
                            // one held before the rename.
                            long createTime = finalItem.getCreateTime();
                            CloudClientManager.getInstance().rename(cloudUser.getCloudUserAuth(), finalItem, text + finalExtension, metadata -> {
                                if (metadata != null) {
                                    // The entry is found by equality with the returned metadata.
                                    // When no entry matches, the screen is left unchanged and the
                                    // selection stays as it was.
                                    int index = fileMetaDataViewDataList.indexOf(metadata);
                                    if (index != -1) {
                                        fileListView.scrollToPosition(index);
                                        fileMetaDataViewDataList.get(index).setName(metadata.getName());
                                        fileMetaDataViewDataList.get(index).setCreateTime(createTime);
                                        // Clearing the selection and switching to Folder leaves
                                        // select mode; intoFolder turns this into Normal when the
                                        // stack is empty.
                                        setNoSeleted();
                                        changePageState(ManagerFilePageState.Folder);
                                        managerFileAdapter.notifyItemChanged(index);
                                    }
                                }
                            });
                            return true;
                        });
            }

            @Override
            public void moveFile() {
                // Only the file ids are handed to the target picker. The move itself runs later in
                // onEvent(MoveFileMessage), which uses selectedItems as they are at that time.
                if (selectedItems.size() > 0) {
                    ArrayList<String> data = new ArrayList<>();
                    for (Integer integer : selectedItems.keySet()) {
                        data.add(selectedItems.get(integer).getFileId());
                    }
                    cloudMove(data);
                }
            }

            @Override
            public void share() {
                FirebaseClient.send("clouddriver_share_item", " content_type", selectedItems.values().iterator().next().getMimeType());
                if (selectedItems.size() > 1) {
                    return;
                }
                FileMetaViewData item = null;
                for (Integer integer : selectedItems.keySet()) {
                    item = selectedItems.get(integer);
                    if (item.isSelect()) {
                        break;
                    }
                }
                if (item == null) {
                    return;
                }
                CloudClientManager.getInstance().share(cloudUser.getCloudUserAuth(), item.getFileId(), url -> {
                    TextUtils.isEmpty(url);
                });
            }

            @Override
            public void send() {
                // The content type is taken from whichever selected item the map yields first,
                // while "amount" reports the total number selected.
                FileMetaViewData fileMetaViewData = selectedItems.values().iterator().next();
                String sendContentType = "File";
                switch (FileClassification.getInstance().getFileTypeFromUrl(fileMetaViewData.getName())) {
                    case "audio":
                        sendContentType = "Audio";
                        break;
                    case "video":
                        sendContentType = "Video";
                        break;
                    case "image":
                        sendContentType = "Photo";
                        break;
                    case "apkFile":
                        sendContentType = "Apk";
                        break;
                    case "contact":
                        sendContentType = "Contact";
                        break;
                }
                FirebaseClient.send("clouddriver_transfer_item", new String[]{"content_type", "amount"}, new String[]{sendContentType, selectedItems.size() + ""});
                // The selection is cached in SelectFilesManager under a fresh group id, and that
                // same id is passed to OnlineDevicesActivity as its "groupId" extra.
                TransferSelectData transferSelectData = new TransferSelectData();
                String groupId = GenerateUniqueId.getGuid();
                transferSelectData.setGroupId(groupId);
                transferSelectData.setFileType("cloud");
                transferSelectData.setAuth(cloudUser.getCloudUserAuth());
                transferSelectData.setFileMetaViewDataList(new ArrayList<>(selectedItems.values()));
                SelectFilesManager.getInstance().localSendChache(transferSelectData);
                // Select mode is left before the device page opens, which also clears the
                // selection through intoNormal.
                changePageState(ManagerFilePageState.Normal);
                openDeviceSelectPage(groupId);
            }

            @Override
            public void download() {
                if (selectedItems != null && selectedItems.size() > 0) {
                    FirebaseClient.send("cloudtask_add_download_task", "cloud_type", cloudUser.getCloudUserInfo().getCloudTag());
                    // Tells the base activity the download comes from this screen before the
                    // download starts.
                    CloudActivity.super.fromCloudActivity(true);
                    new CustomToastForUpload(CloudActivity.this).showToast(selectedItems.size(), 0);
                    // The copy of the selected values is made before setNoSeleted clears
                    // selectedItems, so the download still receives every item.
                    downloadFile(new ArrayList<>(selectedItems.values()));
                    setNoSeleted();
                    // After the selection is cleared the counter reads 0, but the page stays in
                    // Select so the user can pick more items.
                    selectedCountTV.setText(StringUtils.format(CloudActivity.this.getString(R.string.manager_photo_selected_count),
                            String.valueOf(selectedItems.size())));
                    changePageState(ManagerFilePageState.Select);
                }
            }

            @Override
            public void cancel() {
                changePageState(ManagerFilePageState.Normal);
            }
        });
        // Goes up one folder, or finishes the activity when already at the root.
        noselectBack.setOnClickListener((v) -> {
            backToParentFolder();
        });

        addButton.setOnClickListener((v) -> {
            addView.showAsDropDown(addButton, 10, DensityUtils.dp2px(26), 0);
        });

        noselectSort.setOnClickListener((v) -> {
            // The popup is rebuilt when it has never been made or the list is empty, so it is
            // bound to the current list; initSortView also rebuilds it after each load.
            if (sortView == null || fileMetaDataViewDataList.size() == 0) {
                sortView = new BubbleWithArrowPopup(CloudActivity.this, mSortModel, mSortKind, fileMetaDataViewDataList, managerFileAdapter,
                        this::changeSelect);
            }
            sortView.showAsDropDown(noselectSort, DensityUtils.dp2px(22),
                    DensityUtils.dp2px(118));
        });

        selectCancel.setOnClickListener((v) -> {
            changePageState(ManagerFilePageState.Normal);
        });

        selectAll.setOnClickListener((v) -> {
            // A tag that was never set counts as false, so the first tap selects all. Each later
            // tap flips the flag, and the label changes to match.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll.setTag(!(Boolean) selectAll.getTag());
            managerFileAdapter.selectAll((boolean) selectAll.getTag());
            selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        });

        pathTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes a long press on the breadcrumb, so it triggers nothing further.
        pathTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        fileListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A negative position means no item lies under the touch.
                if (position < 0) {
                    return;
                }
                if (position > fileMetaDataViewDataList.size()) {
                    return;
                }
                if (currentManagerFilePageState == ManagerFilePageState.Select) {
                    selectedPatternItemClick(position);
                } else {
                    noSelectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        fileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls with a layout manager in place and no load in progress can
                // request more pages.
                if (dy <= 0) {
                    return;
                }
                if (layoutManager == null || loading) {
                    return;
                }
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // More is fetched once the last item is visible. For example, with 20 items, the
                // first visible at 12 and 8 visible, 12 + 8 >= 20 triggers the next page. When
                // paging reports no more pages, pull-up refresh is turned off by limiting the
                // direction to TOP.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    if (pageQuery.isPageOver()) {
                        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        return;
                    }
                    loading = true;
                    // Passing the query's own folder id keeps the next page in the folder being
                    // paged.
                    loadData(pageQuery.getFileId());
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(direction -> {
            // Refresh is ignored while a load runs or items are selected, and the spinner is
            // stopped straight away.
            if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // A top pull restarts paging and clears the list. A bottom pull keeps both, so
            // loadData appends the next page of currentParentId.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                this.pageQuery = new PageQuery();
                fileMetaDataViewDataList.clear();
                managerFileAdapter.notifyDataSetChanged();
            }
            this.recordPosition = 0;
            resetLoading(true);
            loadData(this.currentParentId);
        });
    }

    private void openDeviceSelectPage(String groupId) {
        // With an empty group id no device page is opened.
        if (TextUtil.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(this, OnlineDevicesActivity.class);
        intent.putExtra("groupId", groupId);
        startActivity(intent);
    }

    /**
     * Clears the select flag on each entry, shows progress and starts one delete request for a
     * copy of the selection. The selection is cleared right after the request starts.
     */
    private void cloudDelete() {
        for (Integer integer : selectedItems.keySet()) {
            selectedItems.get(integer).setSelect(false);
        }
        // The total is captured and showProgressDialog reads selectedItems.size(), so both must
        // run before the selection is cleared below.
        deletingTotalCount = selectedItems.size();
        showProgressDialog();
        deletedCount = 0;
        CloudClientManager.getInstance().delete(cloudUser.getCloudUserAuth(), new ArrayList<>(selectedItems.values()), deleted -> {
            if (deleted == null) {
                return;
            }
            // Each deleted entry is removed at its current index. Entries that are no longer
            // listed are skipped and do not advance the counter.
            int index = fileMetaDataViewDataList.indexOf(deleted);
            if (index == -1) return;
            updateDeleteProgressCount();
            fileMetaDataViewDataList.remove(deleted);
            managerFileAdapter.notifyItemRemoved(index);
        }, deleteResult -> {
            if (progressDialog != null) {
                // Nulling the count view makes updateDeleteProgressCount ignore any later per-item
                // callbacks.
                progressCountTV = null;
                try {
                    // The dialog is only dismissed while the activity is not finishing; otherwise
                    // the reference is kept.
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If the deletes emptied the list, the folder is requested again, which shows the
            // no-data view when nothing remains.
            if (managerFileAdapter.getItemCount() == 0) {
                loadData(currentParentId);
            }
        });

        // The request already holds its own copy, so clearing here does not affect it. changeCount
        // then hides the bottom menu.
        selectedItems.clear();
        selectedCountTV.setText(StringUtils.format(CloudActivity.this.getString(R.string.manager_photo_selected_count), "0"));
        changeCount();
    }

    private void showProgressDialog() {
        // Builds a non-cancelable dialog that starts at "0 of N", where N is the current selection
        // size.
        progressDialogView = View.inflate(mContext, R.layout.manager_delete_photo_progress_dialog, null);
        progressCountTV = progressDialogView.findViewById(R.id.delete_photo_process_count_id);
        progressCountTV.setText(StringUtils.format(getString(R.string.manager_photo_delete_progress), String.valueOf(0), String.valueOf(selectedItems.size())));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(progressDialogView);
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void updateDeleteProgressCount() {
        // Does nothing once the dialog's count view has been released at the end of a delete.
        if (progressCountTV == null) {
            return;
        }
        deletedCount += 1;
        progressCountTV.setText(StringUtils.format(getString(R.string.manager_photo_delete_progress), String.valueOf(deletedCount), String.valueOf(deletingTotalCount)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MoveFileMessage message) {
        // Runs on the main thread. It moves the current selection into the message's folder, then
        // rebuilds navigation so the target folder is shown. A null result counts as failure: the
        // dialog is closed and nothing else changes.
        movingDialog.show();
        CloudClientManager.getInstance().move(cloudUser.getCloudUserAuth(), new ArrayList<>(selectedItems.values()), message.getFolderId(), result -> {
            if (result == null) {
                movingDialog.dismiss();
                return;
            }
            // The source folder id comes from the last selected item with a non-null parent id, or
            // "" if none has one. The listing left after removing the moved entries is cached
            // under that id.
            String parentId = "";
            for (Integer integer : selectedItems.keySet()) {
                FileMetaViewData data = selectedItems.get(integer);
                if (data != null && data.getParentId() != null) {
                    parentId = data.getParentId();
                }
                fileMetaDataViewDataList.remove(data);
            }
            saveCacheData(parentId);
            // The stack, breadcrumb and paging are reset so the path to the target can be rebuilt
            // from the root.
            pageStack.clear();
            pathItemList.clear();
            pageQuery = new PageQuery();
            initRoot("[/]");
            // For the root target the list is reloaded from scratch and the state returns to
            // Normal.
            if ("/".equals(message.getFolderId())) {
                fileMetaDataViewDataList.clear();
                managerFileAdapter.notifyDataSetChanged();
                pageQuery = new PageQuery();
                changePageState(ManagerFilePageState.Normal);
                loadData(null);
            } else {
                // The message carries parallel lists of folder id, parent id and name from the
                // root down to the target. Each level is pushed and appended, and only the last
                // level is loaded. For a target two levels deep, the breadcrumb becomes "[/] ▸ A ▸
                // B" and B is listed.
                for (int i = 0; i < message.getCurrentId().size(); i++) {
                    pageStack.push(message.getParentId().get(i));
                    append(message.getCurrentId().get(i), message.getName().get(i));
                    if (i == message.getCurrentId().size() - 1) {
                        fileMetaDataViewDataList.clear();
                        managerFileAdapter.notifyDataSetChanged();
                        loadData(message.getCurrentId().get(i));
                        if (pageStack.size() == 1) {
                            changePageState(ManagerFilePageState.Folder);
                        }
                    }
                }
                // After navigating, the selection is cleared and the page shows in Folder state.
                setNoSeleted();
                changePageState(ManagerFilePageState.Folder);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudUploadItemFinished event) {
        // Only uploads into the folder on screen are considered. currentParentId is checked again
        // when the metadata arrives, so a folder change in between drops the result.
        if (CloudCheckUtil.compareParentId(currentParentId, event.getParentId())) {
            CloudClientManager.getInstance().getMetaData(cloudUser.getCloudUserAuth(), event.getParentId(), event.getFileId(), false, metadata -> {
                if (metadata == null) {
                    return;
                }
                Iterator<FileMetaViewData> iterator = fileMetaDataViewDataList.iterator();
                if (!CloudCheckUtil.compareParentId(currentParentId, metadata.getParentId())) {
                    return;
                }
                // An entry with the same file id is already listed, so nothing is added.
                while (iterator.hasNext()) {
                    if (iterator.next().getFileId().equals(metadata.getFileId())) {
                        return;
                    }
                }
                noData.setVisibility(View.GONE);
                // The new file is placed at the top and scrolled into view; it is not re-sorted.
                fileMetaDataViewDataList.add(0, getFileMetaViewData(metadata));
                managerFileAdapter.notifyItemInserted(0);
                fileListView.scrollToPosition(0);
            });
        }
    }

    private void cloudMove(ArrayList<String> selected) {
        Intent intent = new Intent(this, CloudMoveTargetActivity.class);
        intent.putExtra("cloudUser", FastTransJson.toJson(cloudUser));
        // A null current folder (the root) is passed as "/", the same id onEvent(MoveFileMessage)
        // treats as the root.
        intent.putExtra("targetId", currentParentId == null ? "/" : currentParentId);
        intent.putStringArrayListExtra("selected", selected);
        startActivity(intent);
    }

    private void setRecyclerViewAdapter() {
        // A one-column grid; the adapter shares the list and map objects, so in-place changes show
        // after the notify calls.
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);
        managerFileAdapter = new TransferCloudFileAdapter(mContext, fileMetaDataViewDataList, selectedItems, notifyViewModelHandler);
        fileListView.setAdapter(managerFileAdapter);
        ((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    private void selectedPatternItemClick(int position) {
        // The map is updated using the old select flag, then the flag is flipped and only that row
        // is refreshed with the partial-update payload.
        FileMetaViewData viewData = fileMetaDataViewDataList.get(position);
        boolean isSelected = viewData.isSelect();
        if (isSelected) {
            updateSelectItems(false, false, position, null);
        } else {
            updateSelectItems(false, true, position, viewData);
        }
        viewData.setSelect(!isSelected);
        managerFileAdapter.notifyItemChanged(position, "slecetAllPartUpdate");
        changeCount();
    }

    private void changeCount() {
        // Keeps the counter, bottom menu and select-all label in line with selectedItems.
        selectedCountTV.setText(StringUtils.format(CloudActivity.this.getString(R.string.manager_photo_selected_count),
                String.valueOf(selectedItems.size())));
        if (selectedItems.size() == 0 || fileMetaDataViewDataList.size() <= 0) {
            bottomGuideline.setGuidelinePercent(1F);
            gridView.setVisibility(View.GONE);
        } else {
            // With a selection the guideline makes room for the bottom menu. If the last row was
            // visible, it is scrolled back into view so the menu does not cover it.
            bottomGuideline.setGuidelinePercent(0.933F);
            gridView.setVisibility(View.VISIBLE);
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }
        // When every loaded entry is selected, the button changes to deselect-all; for example, 5
        // of 5 selected sets the tag to true. The loop re-puts entries from position 0 upward,
        // stopping after the first folder, which also refreshes the menu enable flags.
        if (fileMetaDataViewDataList != null && selectedItems.size() == fileMetaDataViewDataList.size() && fileMetaDataViewDataList.size() > 0) {
            selectAll.setTag(true);
            for (int i = 0; i < selectedItems.size(); i++) {
                FileMetaViewData viewData = fileMetaDataViewDataList.get(i);
                updateSelectItems(false, true, i, viewData);
                if (viewData.isFolder()) {
                    break;
                }
            }
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    private void noSelectedPatternItemClick(int position) {
        // Remembered so loadCacheData can scroll back to this item on return.
        this.recordPosition = position;
        FileMetaViewData viewData = fileMetaDataViewDataList.get(position);
        if (viewData.isFolder()) {
            // The current listing and its next-page token are cached under the id of the folder
            // being left. This happens before pageQuery is replaced, so the saved token belongs to
            // that folder.
            saveCacheData(viewData.getParentId());
            pageQuery = new PageQuery();
            pageStack.push(viewData.getParentId());
            append(viewData.getFileId(), viewData.getName());
            fileMetaDataViewDataList.clear();
            managerFileAdapter.notifyDataSetChanged();
            //to open folder tab
            loadData(viewData.getFileId());
            // Entering the first level below the root moves from Normal to Folder, so back goes up
            // a level instead of leaving.
            if (pageStack.size() == 1) {
                changePageState(ManagerFilePageState.Folder);
            }
        } else {
            // The row shows a waiting animation until the player's callback clears the flag and
            // posts the row refresh to the UI thread.
            viewData.setOpenPreviewAnim(true);
            managerFileAdapter.notifyItemChanged(position, "updateWaitingAnim");
            if (playModel == null) {
                playModel = new WebPlayModel();
            }
            playModel.setCallBack(() -> {
                viewData.setOpenPreviewAnim(false);
                runOnUiThread(() -> {
                    managerFileAdapter.notifyItemChanged(position, "updateWaitingAnim");
                });
            });
            playModel.play(this, fileListView, R.id.recylerview_file_item_id, cloudUser.getCloudUserAuth(), viewData, fileMetaDataViewDataList);
        }
    }

    /**
     * Stores the new state before running its setup, and returns false only for Normal and true
     * for Select and Folder.
     */
    private boolean changePageState(ManagerFilePageState state) {
        currentManagerFilePageState = state;
        boolean isConsume = true;
        switch (state) {
            case Select:
                intoSelect();
                break;
            case Folder:
                intoFolder();
                break;
            case Normal:
                intoNormal();
                isConsume = false;
                break;
        }
        return isConsume;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void intoSelect() {
        // Switches the adapter into select mode and swaps the top bar for the selection bar.
        setSelectStateLocation();
    }

    private void intoFolder() {
        //clear the data set
        updateSelectItems(true, false, null, null);
        selectAll.setTag(false);
        managerFileAdapter.changeToSelect(false);
        currentManagerFilePageState = ManagerFilePageState.Folder;
        // With an empty stack the page is at the root, so Folder is turned into Normal to keep the
        // state matching the stack depth.
        if (pageStack.size() == 0) {
            changePageState(ManagerFilePageState.Normal);
        } else {
            //back to the previous state
            setCancelSelectStateLocation();
        }
    }

    private void intoNormal() {
        // The selection is cleared, the counter and menu are refreshed and the normal top bar is
        // restored.
        setNoSeleted();
        managerFileAdapter.changeToSelect(false);
        changeCount();
        setCancelSelectStateLocation();
    }

    private void setSelectStateLocation() {
        managerFileAdapter.changeToSelect(true);
        noselectTopGroup.setVisibility(View.GONE);
        noselectSort.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the arrow's space so the title bar does not shift while selecting.
        ivArrow.setVisibility(View.INVISIBLE);
    }

    private void setCancelSelectStateLocation() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            noselectSort.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            noselectSort.setVisibility(View.VISIBLE);
        }
        managerFileAdapter.changeToSelect(false);
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        // Re-applies the rule from initView that the account arrow shows only with more than one
        // account.
        ivArrow.setVisibility(CloudAuth2Manager.getInstance().getUsers().size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void backToParentFolder() {
        // An empty stack means the root is shown, so back closes the screen. At depth 1 the state
        // drops to Normal before the pop.
        if (pageStack.size() == 0) {
            finish();
            return;
        } else if (pageStack.size() == 1) {
            changePageState(ManagerFilePageState.Normal);
        }
        if (pageStack.size() > 0) {
            // The popped id becomes the folder to show, and the last breadcrumb segment is cut
            // from the text. For a segment "B", 1 + 3 characters come off the end: the label plus
            // " ▸ ".
            currentParentId = pageStack.pop();
            PathItem item = pathItemList.removeLast();
            int length = item.text.length();
            CharSequence text = pathTextView.getText();
            text = text.subSequence(0, text.length() - length - DIV_STR.length());
            pathTextView.setText(text);
        } else {
            currentParentId = null;
        }
        // The parent's listing is restored from the preference cache rather than requested again.
        loadCacheData();
    }


    private void loadCacheData() {
        // Restores a folder from preferences without a network request. The list is refilled,
        // sorted, scrolled to the remembered row, and pull-up is allowed only when a next-page
        // token was saved.
        super.showLoadingDialog();
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        fileMetaDataViewDataList.clear();
        pageQuery.setFileId(null);

        // The cached entries are copied into the list object the adapter was built with. A
        // missing or unparsable cache gives null or empty and takes the no-data branch.
        List<FileMetaViewData> cachedList = FastTransJson.fromToListJson(SavePreference.getStr(this, "cloud_" + currentParentId), FileMetaViewData.class);
        if (cachedList != null) {
            fileMetaDataViewDataList.addAll(cachedList);
        }
        managerFileAdapter.notifyDataSetChanged();
        if (fileMetaDataViewDataList.size() > 0) {
            FileSortUtil<FileMetaViewData> fileSortUtil = new FileSortUtil<>();
            fileSortUtil.sort(mSortKind, fileMetaDataViewDataList, mSortModel);
            if (recordPosition != -1) {
                fileListView.scrollToPosition(recordPosition);
            }
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
            // A stored empty token becomes null, which limits refresh to TOP, matching how
            // saveCacheData writes a missing token.
            pageQuery.setNextPageToken(SavePreference.getStr(this, "next_token_" + currentParentId).equals("") ? null : SavePreference.getStr(this, "next_token_" + currentParentId));
            if (pageQuery.getNextPageToken() == null) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            } else {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            }
            initSortView();
        } else {
            // An empty or missing cache shows the no-data view; no request is made for the folder.
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
        }
    }

    private void saveCacheData(String parentId) {
        // Preferences hold strings, so a missing token is stored as "". The token is kept per
        // folder, under the same id as the cached listing.
        SavePreference.save(CloudActivity.this, "next_token_" + parentId, pageQuery.getNextPageToken() == null ? "" : pageQuery.getNextPageToken());
        // Stored as JSON under "cloud_" plus the folder id, the key loadCacheData reads when
        // currentParentId equals that id.
        SavePreference.save(this, "cloud_" + parentId, FastTransJson.toJson(fileMetaDataViewDataList));
    }

    private boolean nofityFromManagerFileAdpter(SelectViewEvent event) {
        // Handles events from the adapter and always returns true. A changeToSelectPattern event
        // enters Select and then toggles the item at the event's position, so that item becomes
        // the first selection.
        switch (event.type) {
            case changeSelectedCount:
                changeCount();
                break;
            case changeToSelectPattern:
                //change to select pattern and click the touched item
                changePageState(ManagerFilePageState.Select);
                selectedPatternItemClick(event.position);
                break;
        }
        return true;
    }

    private void loadData(String folderId) {
        // Requests one page for folderId and appends it to the list. folderId becomes
        // currentParentId, so later cache, upload and refresh calls refer to it.
        super.showLoadingDialog();
        if (cloudUser == null) {
            return;
        }
        this.currentParentId = folderId;
        pageQuery.setFileId(folderId);
        CloudClientManager.getInstance().list(cloudUser.getCloudUserAuth(), pageQuery, metadataList -> {
            // Without a next-page token only top refresh stays enabled.
            if (pageQuery.getNextPageToken() == null || pageQuery.getNextPageToken().equals("")) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }
            if (movingDialog.isShowing()) {
                movingDialog.dismiss();
            }
            // A reply whose first item belongs to a different folder than currentParentId is
            // dropped; this happens when the user navigated while the request was running.
            if (metadataList != null && metadataList.size() > 0) {
                String parentId = metadataList.get(0).getParentId();
                if (parentId != null) {
                    if (currentParentId != null) {
                        if (!currentParentId.equals(parentId)) {
                            return;
                        }
                    }
                }
                for (FileMetaData data : metadataList) {
                    FileMetaViewData viewData = getFileMetaViewData(data);
                    fileMetaDataViewDataList.add(viewData);
                }
                managerFileAdapter.notifyDataSetChanged();
                FileSortUtil<FileMetaViewData> fileSortUtil = new FileSortUtil<>();
                // The whole list is re-sorted after each page, so appended entries are merged into
                // the current order.
                fileSortUtil.sort(mSortKind, fileMetaDataViewDataList, mSortModel);
                resetLoading(false);
                checkItemsCount();
                initSortView();
                super.stopLoadingDialog();
            } else {
                // An empty page only shows the no-data view when nothing at all is listed, because
                // later pages may come back empty.
                findViewById(R.id.no_data).setVisibility(fileMetaDataViewDataList.size() == 0 ? View.VISIBLE : View.GONE);
                resetLoading(false);
                checkItemsCount();
                super.stopLoadingDialog();
            }
        });
    }

    private void checkItemsCount() {
        // With no entries, intoFolder clears the selection and resets the toolbar, and the bottom
        // menu is hidden. With entries, the no-data view is hidden unless items are being
        // selected.
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            intoFolder();
            noData.setVisibility(View.VISIBLE);
            noselectSort.setVisibility(View.VISIBLE);
            bottomGuideline.setGuidelinePercent(1f);
            gridView.setVisibility(View.GONE);
        } else {
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                noData.setVisibility(View.GONE);
                noselectSort.setVisibility(View.VISIBLE);
            }
        }
    }

    private FileMetaViewData getFileMetaViewData(FileMetaData data) {
        // Copies the protocol fields into a new view entry, with the protocol's file name becoming
        // the entry name; select and animation flags keep their defaults.
        FileMetaViewData viewData = new FileMetaViewData();
        viewData.setParentId(data.getParentId());
        viewData.setFileId(data.getFileId());
        viewData.setFolder(data.isFolder());
        viewData.setMimeType(data.getMimeType());
        viewData.setSize(data.getSize());
        viewData.setName(data.getFileName());
        viewData.setCreateTime(data.getCreateTime());
        viewData.setThumbnailUrl(data.getThumbnailUrl());
        return viewData;
    }

    private void resetLoading(boolean load) {
        // Keeps the loading flag and the refresh spinner in step.
        this.loading = load;
        swipeRefreshLayout.setRefreshing(this.loading);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in Folder (go up a level) and Select (clear and fall back to Folder,
        // which becomes Normal at the root); in Normal it reaches the base activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isConsume = true;
            switch (currentManagerFilePageState) {
                case Normal:
                    isConsume = false;
                    break;
                case Folder:
                    backToParentFolder();
                    break;
                case Select:
                    setNoSeleted();
                    changePageState(ManagerFilePageState.Folder);
                    break;
            }
            if (isConsume) {
                return isConsume;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setNoSeleted() {
        // Clears the map, which also refreshes the counter, then the flag on every entry; the
        // adapter is not notified here.
        updateSelectItems(true, false, null, null);
        for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
            fileMetaViewData.setSelect(false);
        }
    }

    //path
    public void initRoot(String path) {
        // Replaces the breadcrumb text with a single clickable root segment whose id is "/". It
        // only appends to pathItemList, and every caller clears that list first.
        pathTextView.setText("");
        pathTextView.append(createSpannableString("/", path));
        pathItemList.addLast(new PathItem("/", path));
    }

    public void append(String id, String text) {
        // Adds the separator, then a clickable segment carrying the folder id. The breadcrumb is
        // scrolled fully right 100 ms later so the newest segment is in view.
        pathTextView.append(DIV_STR);
        SpannableString spannableString = createSpannableString(id, text);
        pathTextView.append(spannableString);
        pathItemList.addLast(new PathItem(id, text));
        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    public void backParent() {
        // Trims only the breadcrumb; pageStack is popped separately by the caller. For example,
        // "[/] ▸ A ▸ B" becomes "[/] ▸ A".
        PathItem item = pathItemList.removeLast();
        int length = item.text.length();
        CharSequence text = pathTextView.getText();
        text = text.subSequence(0, text.length() - length - DIV_STR.length());
        pathTextView.setText(text);
    }

    private SpannableString createSpannableString(String id, String text) {
        // The whole label is made clickable, carrying the folder id, and drawn in the breadcrumb
        // colour.
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new MyClickableSpan(id), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void updateSelectItems(boolean isClear, boolean add, Integer position, FileMetaViewData data) {
        // isClear empties the map and refreshes the counter without touching the menu flags.
        // Otherwise the position is added or removed, and the remaining selection is scanned for
        // folders: send, upload and download are enabled only when no folder is selected, and
        // rename only when exactly one item is. For example, selecting a file at 2 and a folder at
        // 5 disables both; deselecting 5 re-enables both.
        boolean selectFolders = false;
        if (isClear) {
            selectedItems.clear();
            changeCount();
        } else {
            if (add) {
                selectedItems.put(position, data);
                if (fileMetaDataViewDataList.get(position).isFolder()) {
                    selectFolders = true;
                } else {
                    for (Integer integer : selectedItems.keySet()) {
                        if (fileMetaDataViewDataList.get(integer).isFolder()) {
                            selectFolders = true;
                            break;
                        }
                    }
                }
            } else {
                selectedItems.remove(position);
                for (Integer integer : selectedItems.keySet()) {
                    if (fileMetaDataViewDataList.get(integer).isFolder()) {
                        selectFolders = true;
                        break;
                    }
                }
            }
            gridView.setSendAndUploadOrDownloadEnable(!selectFolders);
            gridView.setRenameEnable(selectedItems.size() == 1);
        }
    }

    private void downloadFile(List<FileMetaViewData> downloadList) {
        // Starts the download through the manager, then posts a CloudUploadTips event carrying the
        // number of items.
        CloudClientManager.getInstance().download(downloadList, cloudUser.getCloudUserAuth());
        CloudUploadTips tips = new CloudUploadTips();
        tips.setCount(downloadList.size());
        EventBusSendMsg.post(tips);
    }

    /**
     * A breadcrumb segment that, when tapped outside select mode, returns to its folder. Segments
     * after it are trimmed one by one and counted, and the same number of stack entries are
     * popped; the last popped id becomes the folder to load. For example, tapping the root in "[/]
     * ▸ A ▸ B" trims two segments and pops twice. Tapping the current segment reloads the current
     * folder unchanged.
     */
    private class MyClickableSpan extends ClickableSpan {
        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                int i = 0;
                while (pathItemList.getLast().id != id) {
                    backParent();
                    i++;
                }
                for (; i > 0; i--) {
                    currentParentId = pageStack.pop();
                }
                fileMetaDataViewDataList.clear();
                pageQuery = new PageQuery();
                loadData(currentParentId);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Removes the underline ClickableSpan draws by default.
            ds.setUnderlineText(false);
        }
    }

    /**
     * A breadcrumb segment: the folder id and the label, whose length is used to trim the path
     * text.
     */
    private class PathItem {
        private String id;
        private String text;

        private PathItem(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    private void initSortView() {
        // Rebuilds the sort popup around the current list, adapter and sort settings, with
        // changeSelect as its callback.
        sortView = new BubbleWithArrowPopup(CloudActivity.this, mSortModel, mSortKind, fileMetaDataViewDataList, managerFileAdapter,
                this::changeSelect);
    }


    private void chooseLocalFilesUpload() {
        // Records the account and current folder (null at the root) as the upload target before
        // the local file picker opens.
        SelectFilesManager.getInstance().uploadCloudPrepare(cloudUser, currentParentId);
        Intent intent = new Intent(this, UploadSelectContentActivity.class);
        startActivity(intent);
    }

    private void changeSelect() {
        // Called from the sort popup: it logs the event and enters Select with an empty selection
        // and a zero counter.
        FirebaseClient.send("clouddriver_enter_action_mode");
        setNoSeleted();
        selectedCountTV.setText(StringUtils.format(CloudActivity.this.getString(R.string.manager_photo_selected_count),
                String.valueOf(selectedItems.size())));
        changePageState(ManagerFilePageState.Select);
    }

    private void createFolderDialog() {
        // Rejects a name already used by a loaded entry, then requests the folder in
        // currentParentId. On success the new folder is appended at the end, marked as inserted,
        // and scrolled to without re-sorting.
        FileInputNameDialog.start(this, new InputFilter[]{CharFilter.newlineCharFilter(), CharFilter.newPointCharFilter()}
                , R.string.new_folder, "", R.string.new_folder, (text) -> {
                    for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
                        if (text.equals(fileMetaViewData.getName())) {
                            ToastUIView.makeText(mContext, getResources().getString(R.string.cloud_folder_exist), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                    CloudClientManager.getInstance().create(cloudUser.getCloudUserAuth(), text, currentParentId,
                            metadata -> {
                                if (metadata != null) {
                                    metadata.setInsertFolder(true);
                                    fileMetaDataViewDataList.add(metadata);
                                    noData.setVisibility(View.GONE);
                                    managerFileAdapter.notifyItemInserted(fileMetaDataViewDataList.size() - 1);
                                    layoutManager.scrollToPosition(fileMetaDataViewDataList.size() - 1);
                                }
                            }
                    );
                    // True is returned once the request has been sent, before its result arrives.
                    return true;
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked every time the screen becomes visible, not only when it is created.
        checkReturnToCloudProgressActivity();
    }

    private void checkReturnToCloudProgressActivity() {
        // A static flag on CloudProgressActivity; it is cleared after starting that screen, so
        // each setting of the flag opens it once.
        if (CloudProgressActivity.returnToCloudProgressActivity) {
            Intent intent = new Intent(this, CloudProgressActivity.class);
            startActivity(intent);
            CloudProgressActivity.returnToCloudProgressActivity = false;
        }
    }
}
