/*
 * Shows the local audio items of one category, taken from the "category" and "name" intent extras,
 * as a one-column list. Items are fetched through ShareAudioMusicManager, turned into
 * AudioViewData, sorted and bound to the adapter, the sort popup and the play proxy, which all
 * receive the same list object. In normal mode a tap opens PlayAudioActivity at that index; in
 * select mode taps fill selectedItems (position to id), and the bottom menu resolves ids to paths
 * through idtoUlrMap to delete, rename, send, upload, share or fly-share them. onCreate must run
 * initData before initView, and initView before initSortView and loadData, because the later steps
 * read category, the presenter, the list and the adapter built by the earlier ones.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.AudioRecylerviewAdapter;
import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.eventbus.DeleteAudio;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.MusicPlayEventMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.flyshare.FlyShareModel;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.play.audio.PlayManager;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.play.PlayAudioActivity;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.anytrans.viewmodel.expore.RenameFile;
import com.zenrivio.anytrans.viewmodel.expore.audio.ShareAudioMusicManager;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anytrans.widget.ToastUIView;
import com.zenrivio.anytrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Of the IMediaView callbacks, only list has a body; delete, transfer and albumList do nothing
 * here.
 */
public class AudioActivity extends ExploreBaseActivity implements IMediaView<Collection<BucketResponseData>, List<AudioBean>> {
    private static final String TAG = AudioActivity.class.getName();
    //    audio页面显示的list
    private List<AudioViewData> listViwData;
    private AudioRecylerviewAdapter audioRecylerviewAdapter;
    private RecyclerView audioListView;
    private GridLayoutManager layoutManager;
    /**
     * Passed together with mSortKind to FileSortUtil and to the sort popup; initData sets it to
     * true and the kind to name.
     */
    private boolean mSortModel;
    private SortKind mSortKind;
    /**
     * Maps an item id, the bean id as a string, to its file path. list fills it, clearViewData
     * empties it, setRenameItem updates it, and rename, playTV and getTransList use it to turn a
     * selection into a path.
     */
    private Map<String, String> idtoUlrMap;
    //    记录当前选择模式
    private ManagerViewPageState currentManagerAudioPageState = ManagerViewPageState.Normal;
    //    记录选中的item
    private Map<Integer, String> selectedItems;
    private BubbleWithArrowPopup sortView;
    //    刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * While true, a pull to refresh is refused so that two loads do not interleave.
     */
    private boolean loading;
    private TextView tvNoMusic;
    // presenter
    protected MediaPresenter<AudioActivity> presenter;
    private AudioPlayProxy audioPlayProxy;
    /**
     * The last song reported by the player, used with songPosition so onResume can redraw that
     * row.
     */
    private AudioViewData mSong;
    private int songPosition;

    private Group noselectTopGroup;
    private Group selectTopGroup;
    private TextView selectAll;
    private TextView selectedCountTV;
    private TextView tvCancelSelectState;
    private TextView title;
    private ImageButton ibReturn;
    private ImageButton tvChangeToSelectState;
    private ImageButton sort;
    private ImageView ivArrow;
    private BottomSelectedMenuGridView gridView;
    private String category;
    private String name;

    private CheckConnectCode checkConnectCode;
    /**
     * Set when a delete removed the song that was playing; list then restarts playback at index 0
     * once the reload arrives.
     */
    private boolean deletePlaying = false;
    /**
     * Summed by getTransList from the selected sizes and read by upload right after.
     */
    private long selectFileSize = 0;

    /**
     * Set once any delete completes; onDestroy then posts a DeleteAudio event.
     */
    private boolean deletedAudio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audio_activity);
        initData();
        initView();
        initSortView();
        loadData(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The bounds check matters because a reload may have shortened the list since songPosition
        // was stored; only that one row is redrawn, with the "partSongUpdate" payload.
        if (mSong != null && this.listViwData != null && songPosition < this.listViwData.size()) {
            this.audioRecylerviewAdapter.notifyItemChanged(songPosition, "partSongUpdate");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayEventMessage event) {
        AudioViewData audio = event.getAudioViewData();
        if (audio != null) {
            mSong = audio;
            updateSong();
        }
    }

    /**
     * Matches the current song by URL. The matching row takes the song's play state, every other
     * row is set to STATE_IDLE, and each row is redrawn; for example, if the song's URL equals
     * item 1 of 3, item 1 gets the state, items 0 and 2 become idle, and songPosition becomes 1.
     */
    private void updateSong() {
        if (mSong == null) {
            // When no event has set a song yet, the proxy's current song is used.
            mSong = audioPlayProxy.getCurrentSong();
        }
        if (this.listViwData != null && mSong != null) {
            for (int i = 0; i < this.listViwData.size(); i++) {
                if (mSong.getUrl() != null && this.listViwData.get(i).getUrl() != null && mSong.getUrl().equals(this.listViwData.get(i).getUrl())) {
                    songPosition = i;
                    listViwData.get(i).setPlayState(mSong.getPlayState());
                } else {
                    listViwData.get(i).setPlayState(PlayManager.STATE_IDLE);
                }
                this.audioRecylerviewAdapter.notifyItemChanged(i, "partSongUpdate");
            }
        }
    }


    /**
     * Looks up the views, sets the title by category, then builds the list adapter and the
     * listeners.
     */
    private void initView() {

        audioListView = findViewById(R.id.audio_list_id);
        swipeRefreshLayout = findViewById(R.id.refresh);
        tvNoMusic = findViewById(R.id.no_data);
        tvChangeToSelectState = findViewById(R.id.select);

        ibReturn = findViewById(R.id.back);

        noselectTopGroup = findViewById(R.id.group_top_noselect);

        selectedCountTV = findViewById(R.id.selected_count);
        // The selection counter starts at zero before any item is chosen.
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));


        selectAll = findViewById(R.id.select_all);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);

        sort = findViewById(R.id.sort);
        gridView = findViewById(R.id.include_bottomgroup_selected);
        gridView.setMoveFileEnable(false);
        checkConnectCode = new CheckConnectCode(this);

        title = findViewById(R.id.title);
        title.setText(name);

        // "singer" and "audio_album" keep the name extra as the title; the other three categories
        // use fixed strings; any other value leaves the name set just above.
        switch (category) {
            case "singer":
            case "audio_album":
                title.setText(name);
                break;
            case "song":
                title.setText(R.string.music_song);
                break;
            case "sound_recording":
                title.setText(R.string.music_recording);
                break;
            case "ring":
                title.setText(R.string.music_ring);
                break;
        }

        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.GONE);

        setRecyleviewLayoutManager();
        setListener();
    }

    /**
     * Enters select mode. The bottom menu is not shown here; changeCount shows it once at least
     * one item is selected.
     */
    private void changeToSelectUi() {
        this.currentManagerAudioPageState = ManagerViewPageState.Select;
        audioRecylerviewAdapter.changeToSelect(true);
        noselectTopGroup.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
        sort.setVisibility(View.INVISIBLE);
        tvChangeToSelectState.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves select mode and restores the normal toolbar, hiding the bottom menu and clearing
     * every selection.
     */
    private void cancelSelect() {
        this.currentManagerAudioPageState = ManagerViewPageState.Normal;
        audioRecylerviewAdapter.changeToSelect(false);
        setNoSelect();
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);
        sort.setVisibility(View.VISIBLE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the selection map and each item's flag, and forces the select-all tag to false so the
     * label reads select_all.
     */
    private void setNoSelect() {
        selectedItems.clear();
        selectAll.setTag(false);
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        for (AudioViewData data : listViwData) {
            data.setSelect(false);
        }
    }


    private void initData() {
        // The presenter uses CAudioModel and later receives the delete requests built in
        // deleteAudio.
        presenter = new MediaPresenter<>(this);
        presenter.attachView(this);
        presenter.setModel(new CAudioModel());
        selectedItems = new HashMap<>();
        idtoUlrMap = new HashMap<>();
        listViwData = new ArrayList<>();
        audioPlayProxy = new AudioPlayProxy();
        // The play list is set here to the still empty list, then reset to the same list before
        // each playback starts.
        audioPlayProxy.setCurrentPlayList(this.listViwData);
        mSortKind = SortKind.name;
        mSortModel = true;
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        name = intent.getStringExtra("name");
    }

    /**
     * Clears the shown items first, so the list is empty while the fetch runs. A non-null result
     * goes through list, which sorts it, updates the views and ends the loading state.
     */
    private void loadData(boolean refresh) {
        super.showLoadingDialog();
        clearViewData();
        ShareAudioMusicManager.getInstance().detailAudioList(refresh, category, name, list -> {
            // A null result leaves the list cleared and ends the loading state.
            if (list != null) {
                this.list(list);
            } else {
                resetLoading(false);
                showNoMusic();
                super.stopLoadingDialog();
            }
        });
    }

    /**
     * An empty list also forces the page out of select mode, since there is nothing to select.
     * When there are items, the select and sort buttons come back only in normal mode.
     */
    private void showNoMusic() {
        if (this.listViwData == null || this.listViwData.size() == 0) {
            cancelSelect();
            this.tvNoMusic.setVisibility(View.VISIBLE);
            this.tvChangeToSelectState.setVisibility(View.INVISIBLE);
            this.sort.setVisibility(View.INVISIBLE);
        } else {
            this.tvNoMusic.setVisibility(View.INVISIBLE);
            if (this.currentManagerAudioPageState != ManagerViewPageState.Select) {
                this.tvChangeToSelectState.setVisibility(View.VISIBLE);
                this.sort.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The id-to-path map is cleared together with the list, so ids from an earlier load cannot
     * resolve to stale paths.
     */
    private void clearViewData() {
        this.listViwData.clear();
        this.idtoUlrMap.clear();
        audioRecylerviewAdapter.notifyDataSetChanged();
    }

    private void setRecyleviewLayoutManager() {
        layoutManager = new GridLayoutManager(this, 1);
        audioListView.setLayoutManager(layoutManager);
        // The adapter receives the presenter and a callback through which a row can start
        // selection mode.
        audioRecylerviewAdapter = new AudioRecylerviewAdapter(this, this.listViwData, presenter, this::nofityFromAudioAdpter);
        audioListView.setAdapter(audioRecylerviewAdapter);
        // 解决RecyclerView 刷新闪烁问题
        ((SimpleItemAnimator) Objects.requireNonNull(audioListView.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    /**
     * Toggles the row named by the adapter event, then switches to select mode; it always returns
     * true.
     */
    private Boolean nofityFromAudioAdpter(SelectViewEvent viewEvent) {
        selectedPatternItemClick(viewEvent.position);
        changeToSelectUi();
        return true;
    }


    private void setListener() {
        gridView.setCallBack("Music", new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                // Each menu action first sends an analytics event with the category and, where
                // given, the number of selected items.
                FirebaseClient.send("local_delete_item", new String[]{"content_type", "amount"}, new String[]{category, selectedItems.size() + ""});
                deleteAudio();
            }

            @Override
            public void rename() {
                FirebaseClient.send("local_rename_file", "content_type", category);
                Integer position = null;
                AudioViewData data = null;
                // changeCount enables rename only when exactly one item is selected, so the first
                // key of the map is that item.
                Iterator<Integer> iterator = selectedItems.keySet().iterator();
                if (iterator.hasNext()) {
                    position = iterator.next();
                    data = getData(idtoUlrMap.get(selectedItems.get(position)));
                }
                // Paths that start with "/data/" are not renamed; a snackbar with the is_ringtone
                // message is shown instead.
                if (data.getUrl().startsWith("/data/")) {
                    Snackbar.make(gridView, R.string.is_ringtone, Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // An unchanged path does nothing. Otherwise the item is looked up by its old path,
                // given the new name and path, written back by setRenameItem, both paths are
                // synced through FileUtil, and select mode ends.
                RenameFile<AudioViewData> renameFile = new RenameFile<>(gridView, selectedItems.size(), data, (data1, newName, newPath, oldPath) -> {
                    if (oldPath.equals(newPath))
                        return;
                    AudioViewData renameItem = getData(oldPath);
                    renameItem.setName(newName);
                    renameItem.setUrl(newPath);
                    setRenameItem(renameItem);
                    //sent broadcast
                    FileUtil.sync(oldPath);
                    FileUtil.sync(newPath);
                    cancelSelect();
                });
                renameFile.start();

            }

            @Override
            public void send() {
                FirebaseClient.send("local_transfer_item", new String[]{"content_type", "amount"}, new String[]{category, selectedItems.size() + ""});
                // The transfer runs only through the checkConnectCode callback, which calls
                // sendFiles.
                checkConnectCode.setTransferClick(selectedItems.size(), isResult -> sendFiles());
            }

            @Override
            public void upload() {
                FirebaseClient.send("local_upload_item", new String[]{"content_type", "amount"}, new String[]{category, selectedItems.size() + ""});
                // getTransList sums selectFileSize as a side effect, so it must run before
                // uploadFiles reads that size; the size is reset afterwards. The list is null when
                // nothing is selected.
                List<String> transList = getTransList();
                uploadFiles(transList, selectFileSize, null);
                selectFileSize = 0;
            }

            @Override
            public void cancel() {
                cancelSelect();
            }

            @Override
            public void playTV() {
                // Takes the first selected item, unticks its row and removes it from the
                // selection. HashMap.remove(-1) does nothing when the selection was empty, and the
                // method returns before the metadata is built.
                Integer position = -1;
                AudioViewData data = null;
                Iterator<Integer> iterator = selectedItems.keySet().iterator();
                if (iterator.hasNext()) {
                    position = iterator.next();
                    data = getData(idtoUlrMap.get(selectedItems.get(position)));
                    data.setSelect(false);
                    audioRecylerviewAdapter.notifyItemChanged(position, "partSongUpdate");
                }
                selectedItems.remove(position);
                if (data == null)
                    return;
                FileMetaData fileMeta = new FileMetaData();
                fileMeta.setFileName(data.getName());
                fileMeta.setFileId(data.getId());
                fileMeta.setUrl(data.getUrl());
            }

            @Override
            public void createFlyShare() {
                flyShare();
            }

            @Override
            public void share() {
                FirebaseClient.send("local_share_item", "content_type", category);
                // Collects one content URI per selected position; the result of getTransList is
                // dropped, and the call only serves to clear the selection, untick the rows and
                // hide the menu before the share sheet opens.
                ArrayList shareList = new ArrayList<>();
                for (Integer position : selectedItems.keySet()) {
                    AudioViewData data = listViwData.get(position);
                    shareList.add(getPathUri(data.getUrl()));
                }
                getTransList();
                AudioActivity.super.baseShare(shareList);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh is refused while a load runs or in select mode; the spinner is switched
            // off so it does not stay visible.
            if (!loading && ManagerViewPageState.Select != currentManagerAudioPageState) {
                resetLoading(true);
                loadData(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        audioListView.addOnItemTouchListener(new RecyclerItemClickListener(this, audioListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions, such as a touch outside any row, are ignored.
                if (position < 0) {
                    return;
                }
                if (currentManagerAudioPageState == ManagerViewPageState.Select) {
                    selectedPatternItemClick(position);
                } else {
                    noSelectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        tvCancelSelectState.setOnClickListener(v -> cancelSelect());

        selectAll.setOnClickListener(v -> {
            // 第一次进入时，需要初始化
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll();
            selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
            // The analytics event fires only when the click ended with every item selected.
            if ((boolean) selectAll.getTag()) {
                FirebaseClient.send("local_enter_action_mode", "content_type", category);
            }
        });

        ibReturn.setOnClickListener(v -> finish());

        tvChangeToSelectState.setOnClickListener(v -> {
            // The counter is refreshed from the current selection size before the mode switches.
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
            changeToSelectUi();
        });
        // The popup opens below the sort button, offset by 22 dp and 118 dp.
        sort.setOnClickListener(v -> sortView.showAsDropDown(sort, DensityUtils.dp2px(22), DensityUtils.dp2px(118)));
    }

    /**
     * DeleteAsync is given the selection map and calls delete once per selected position, then
     * complete. Each call looks up the id and removes the item by id rather than by position, so
     * earlier removals that shift the indices do not pick the wrong item. The presenter is sent
     * the id and path to delete the file.
     */
    private void deleteAudio() {
        new DeleteAsync(this, selectedItems) {

            @Override
            public void delete(int position) {
                String id = selectedItems.get(position);
                AudioViewData vData = removeViewData(id);
                if (vData == null) {
                    return;
                }
                DeleteRequestModel requestModel = new DeleteRequestModel();
                requestModel.setId(vData.getId());
                requestModel.setUrl(vData.getUrl());
                presenter.delete(requestModel);
            }

            @Override
            public void complete() {
                updateViewAferDelete();
                changeCount();
                deletedAudio = true;
            }

            @Override
            public void deleteConfirm() {
                selectedItems.size();
                listViwData.size();
            }
        }.ensureDelete();

    }

    @Override
    public void delete() {

    }

    @Override
    public void transfer() {

    }

    @Override
    public void albumList(Collection<BucketResponseData> data) {

    }

    /**
     * Finds the row by id, replaces it and redraws it, then stores the new path under the same id
     * in idtoUlrMap; the key loop works the same as a containsKey check.
     */
    private void setRenameItem(AudioViewData data) {
        for (int i = 0; i < listViwData.size(); i++) {
            if (listViwData.get(i).getId().equals(data.getId())) {
                listViwData.set(i, data);
                this.audioRecylerviewAdapter.notifyItemChanged(i);
                break;
            }
        }

        for (String key : idtoUlrMap.keySet()) {
            if (data.getId().equals(key)) {
                idtoUlrMap.put(key, data.getUrl());
                break;
            }
        }
    }

    /**
     * Keeps the guard flag and the spinner in step.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * The tag holds whether everything is selected now, so a click flips it. For example, with 4
     * items and tag false, every item is flagged and the map becomes {0..3}; changeCount then sees
     * 4 of 4 and sets the tag to true. With tag true, every flag is cleared and the map stays
     * empty.
     */
    private void selectAll() {
        if (listViwData == null) {
            return;
        }
        selectedItems.clear();
        boolean all = !(boolean) selectAll.getTag();
        for (int position = 0; position < this.listViwData.size(); position++) {
            AudioViewData data = listViwData.get(position);
            data.setSelect(all);
            if (all) {
                this.selectedItems.put(position, data.getId());
            }
        }
        this.audioRecylerviewAdapter.notifyItemRangeChanged(0, listViwData.size());
        changeCount();
    }

    private void noSelectedPatternItemClick(int position) {
        // The index must lie in 0..size-1; the row's file must still exist on disk, otherwise a
        // toast is shown and nothing plays.
        if (position < 0 || position > listViwData.size() - 1) {
            return;
        }
        AudioViewData data = listViwData.get(position);
        if (data == null) {
            return;
        }
        File file = new File(data.getUrl());
        if (!file.exists()) {
            ToastUIView.makeText(this, getResources().getString(R.string.file_not_exit), Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", category});
        // The play list is set to this page's list right before starting, so the "position" extra
        // indexes the same items the user sees.
        audioPlayProxy.setCurrentPlayList(this.listViwData);
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setClass(AudioActivity.this, PlayAudioActivity.class);
        startActivity(intent);
    }

    /**
     * Toggles one row: a selected row is removed from the map, an unselected one is added with its
     * id, and the flag is flipped to match.
     */
    private void selectedPatternItemClick(int position) {
        AudioViewData data = listViwData.get(position);
        boolean isSelect = data.isSelect();
        if (isSelect) {
            this.selectedItems.remove(position);
        } else {
            this.selectedItems.put(position, data.getId());
        }
        data.setSelect(!isSelect);
        this.audioRecylerviewAdapter.notifyItemChanged(position);
        changeCount();
    }

    /**
     * The bottom menu shows only when something is selected. If the last row was visible when the
     * menu appeared, the list scrolls to that row again.
     */
    private void changeCount() {
        if (this.selectedItems.size() == 0 || this.listViwData.size() <= 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }
        gridView.setRenameEnable(selectedItems.size() == 1);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        // The tag becomes true only when every item is selected and the list is not empty; for
        // example, 5 of 5 selected gives deselect_all, and 0 of 0 gives select_all.
        if (listViwData != null && this.selectedItems.size() == this.listViwData.size() && this.listViwData.size() > 0) {
            this.selectAll.setTag(true);
        } else {
            this.selectAll.setTag(false);
        }
        this.selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Returns the first item whose path equals aPath, or null for an empty or unknown path.
     */
    private AudioViewData getData(String aPath) {
        if (TextUtils.isEmpty(aPath)) {
            return null;
        }
        AudioViewData data = null;
        for (int i = 0; i < this.listViwData.size(); i++) {
            if (aPath.equals(this.listViwData.get(i).getUrl())) {
                data = this.listViwData.get(i);
                break;
            }
        }
        return data;
    }

    /**
     * callback list
     *
     * @param data audio list
     */

    @Override
    public void list(List<AudioBean> data) {
        if (data != null) {
            for (AudioBean bean : data) {
                if (bean.getSize() == 0) {
                    continue;
                }
                // The id is turned into a string the same way as in getAudioViewData, so map keys
                // equal item ids.
                this.idtoUlrMap.put(bean.getId() + "", bean.getUrl());
                AudioViewData viewData = getAudioViewData(bean);
                this.listViwData.add(viewData);
            }
            audioListView.getChildCount();
            data.clear();
            FileSortUtil<AudioViewData> sortUtil = new FileSortUtil<>();
            sortUtil.sort(this.mSortKind, listViwData, mSortModel);
            sortView.updateData(this.listViwData);
            this.audioRecylerviewAdapter.notifyDataSetChanged();
        }
        // Completes the restart planned by updateViewAferDelete, now that the list holds the
        // reloaded items.
        if (deletePlaying && this.listViwData.size() > 0) {
            audioPlayProxy.setCurrentPlayList(this.listViwData);
            deletePlaying = false;
            audioPlayProxy.skipPlay(0);
        }
        resetLoading(false);
        showNoMusic();
        super.stopLoadingDialog();
    }

    /**
     * Copies the bean's display fields; the selection flag and play state keep their defaults.
     */
    private AudioViewData getAudioViewData(AudioBean bean) {
        AudioViewData viewData = new AudioViewData();
        viewData.setName(bean.getName());
        viewData.setThumbnailUrl(bean.getThumbnailUrl());
        viewData.setSize(bean.getSize());
        viewData.setCreateTime(bean.getCreateTime());
        viewData.setUrl(bean.getUrl());
        viewData.setId(bean.getId() + "");
        viewData.setArtist(bean.getArtist());
        viewData.setDuration(bean.getDuration());
        return viewData;
    }

    private void updateViewAferDelete() {
        // finish does not return, so the steps below still run on an empty list and take the last
        // else branch, stopping playback.
        if (listViwData.isEmpty()) finish();
        // Playback stops and the task bar entry goes away unless a song is playing and its url is
        // still among the remaining items; when a playing song went, deletePlaying then triggers a
        // restart from index 0 once the list has reloaded.
        if (this.listViwData != null && listViwData.size() > 0 && audioPlayProxy.isPlaying()) {
            AudioViewData currentSong = audioPlayProxy.getCurrentSong();
            if (currentSong != null) {
                boolean finds = false;
                for (AudioViewData plays : listViwData) {
                    if (plays != null && Objects.equals(plays.getUrl(), currentSong.getUrl())) {
                        finds = true;
                        break;
                    }
                }
                if (!finds) {
                    audioPlayProxy.stop();
                    audioPlayProxy.removeTaskBar();
                    deletePlaying = true;
                }
            } else {
                audioPlayProxy.stop();
                audioPlayProxy.removeTaskBar();
                deletePlaying = true;
            }
        } else {
            audioPlayProxy.stop();
            audioPlayProxy.removeTaskBar();
        }
        // The selection map and counters are reset here, before the list is reloaded.
        selectedItems.clear();
        this.selectAll.setTag(false);
        this.selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        this.selectedCountTV.setText(StringUtils.format(this.getString(R.string.manager_photo_selected_count), "0"));
        audioRecylerviewAdapter.notifyDataSetChanged();
        // loadData clears listViwData in place at once; the restart runs in list when the reloaded
        // items arrive.
        loadData(true);
    }

    /**
     * Removes and returns the first item whose id equals sKey, or null when the key is empty or
     * not found.
     */
    private AudioViewData removeViewData(String sKey) {
        if (TextUtils.isEmpty(sKey)) {
            return null;
        }
        AudioViewData data = null;
        for (int i = 0; i < this.listViwData.size(); i++) {
            if (sKey.equals(this.listViwData.get(i).getId())) {
                data = this.listViwData.remove(i);
                break;
            }
        }
        return data;
    }

    // 监听Android手机的实体按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In select mode, Back leaves select mode instead of closing the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.currentManagerAudioPageState == ManagerViewPageState.Select) {
            cancelSelect();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects the selected paths and clears the selection; with nothing selected there is nothing
     * to send.
     */
    protected void sendFiles() {
        List<String> fileList = getTransList();
        if (fileList == null) return;
        super.send(fileList, "audio");
    }

    /**
     * Returns the paths of the selected items and, as it collects them, unticks each row and adds
     * its size to selectFileSize; for example, two items of 3 and 5 bytes leave it at 8. Positions
     * are used to index listViwData, so the list must still have the order it had when the items
     * were selected. The selection is emptied at the end and changeCount hides the menu.
     */
    private List<String> getTransList() {
        if (this.selectedItems == null || this.selectedItems.size() == 0) {
            return null;
        }
        selectFileSize = 0;
        List<String> fileList = new ArrayList<>();
        for (Integer position : this.selectedItems.keySet()) {
            String id = this.selectedItems.get(position);
            fileList.add(this.idtoUlrMap.get(id));

            this.listViwData.get(position).setSelect(false);
            selectFileSize += this.listViwData.get(position).getSize();
            this.audioRecylerviewAdapter.notifyItemChanged(position);
        }
        this.selectedItems.clear();
        this.changeCount();
        return fileList;
    }

    private void initSortView() {
        // Built after initView because it needs the adapter, and it shares the same list as the
        // adapter.
        sortView = new BubbleWithArrowPopup(this, mSortModel, mSortKind, this.listViwData, audioRecylerviewAdapter, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached and dropped after the base teardown.
        presenter.dettachView();
        presenter = null;

        if (deletedAudio) {
            // DeleteAudio subscribers are told only if at least one delete completed on this page.
            EventBusSendMsg.post(new DeleteAudio());
        }
    }

    @Override
    protected void flyShare() {
        if (this.selectedItems == null || this.selectedItems.size() == 0) {
            return;
        }
        if (flyShareLimit(this.selectedItems.size()))
            return;
        List<FileMetaData> flyShareList = new ArrayList<>();

        for (Integer position : this.selectedItems.keySet()) {
            AudioViewData data = this.listViwData.get(position);
            FileMetaData fileMetaData = new FileMetaData();
            fileMetaData.setFileName(data.getName());
            fileMetaData.setThumbnailUrl(data.getThumbnailUrl());
            fileMetaData.setSize(data.getSize());
            fileMetaData.setCreateTime(data.getCreateTime());
            fileMetaData.setDownloadUrl(UrlUtil.urlEncode(data.getUrl()) + "?category=download");
            flyShareList.add(fileMetaData);
        }


        FlyShareModel flyShareModel = new FlyShareModel();
        String groupId = GenerateUniqueId.getGuid();
        flyShareModel.saveFlyShare(groupId, flyShareList);
        flyShareModel.skipToFlyShareActivity(this, groupId, flyShareList);

    }

}
