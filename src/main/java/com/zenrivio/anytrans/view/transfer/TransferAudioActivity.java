/*
 * Shows the audio tracks of one category, chosen by the "category" and "name" intent extras, lets
 * the user tick tracks, and passes the picked urls to the base transfer activity's send. onCreate
 * reads the extras and gives the presenter a CAudioModel, then builds the views, then loads rows
 * through ShareAudioMusicManager, whose callback feeds list(). listViwData holds the displayed
 * rows, and selectedItems maps a row position to its url. The click, select-all, count and send
 * paths all read and write these two. The page opens in the Select state; cancelling swaps back to
 * the normal top bar, and the select button returns to Select.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.SelectCategoryAdapter;
import com.zenrivio.anytrans.adpater.TransferAudioRecylerviewAdapter;
import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SortKind;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.explore.AudioActivity;
import com.zenrivio.anytrans.view.explore.PopSwitch;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.viewmodel.expore.audio.ShareAudioMusicManager;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.protocol.BucketResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferAudioActivity extends TransferBaseActivity implements IMediaView<Collection<BucketResponseData>, List<AudioBean>> {
        private GridLayoutManager layoutManager;
        private RecyclerView audioListView;
        private TransferAudioRecylerviewAdapter audioRecylerviewAdapter;
        private Context mContext;
        private TextView selectAll;
        private TextView selectedCountTV;
        private TextView tvCancelSelectState;
        private TextView tvNoMusic;
        private ImageButton tvChangeToSelectState;
        private ImageButton sort;
        private TextView title;
        private ImageView shadow;
        private PopSwitch popSwitch;
        private SwipeRefreshLayout swipeRefreshLayout;
        private static final String TAG = AudioActivity.class.getName();
        private List<AudioViewData> listViwData;
        /**
         * Starts in Select. cancelSelect sets Normal, the only state in which pull-to-refresh
         * reloads. Row taps toggle selection in either state.
         */
        private ManagerViewPageState currentManagerAudioPageState = ManagerViewPageState.Select;
        /**
         * Read from the intent in initData. category picks the title text, and both values are
         * passed to the audio query in loadData.
         */
        private String category;
        private String name;
        /**
         * Set by resetLoading(true) when a pulled refresh starts and cleared when list() runs; the
         * first load in onCreate does not set it.
         */
        private boolean loading;
        private ICMediaModel mediaModel;
        protected MediaPresenter presenter;
        /**
         * Maps a position in listViwData to the url of the selected row there. The keys only hold
         * for the current order of the list, so every load clears the map.
         */
        private Map<Integer,String> selectedItems;
        /**
         * noselectTopGroup is the normal top bar and selectTopGroup is the selection top bar;
         * changeToSelectUi and cancelSelect each show one and hide the other.
         */
        private Group noselectTopGroup, selectTopGroup;
        private ImageButton ibReturn;
        private TextView tvTransfer;
        /**
         * Created in initView and only switched to select mode when the title is tapped.
         */
        private SelectCategoryAdapter selectCategoryAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.transfer_explore_audio_activity);
                // initData must run first because initView reads category and name and builds the
                // adapter over listViwData. loadData must follow initView because clearViewData
                // touches the labels and the adapter.
                initData();
                initView();
                loadData(false);
                changeToSelectUi();
        }

        private void initView() {
                audioListView = findViewById(R.id.audio_list_id);
                swipeRefreshLayout = findViewById(R.id.refresh);
                tvNoMusic = findViewById(R.id.no_data);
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
                title = findViewById(R.id.title);
                // The title defaults to name. The switch below replaces it with a fixed string for
                // ring, song and sound_recording, and keeps name for singer, audio_album and any
                // other value.
                title.setText(name);
                // category must be non-null here, since a switch on a null String throws
                // NullPointerException.
                switch (category) {
                        case "singer":
                        case "audio_album":
                                title.setText(name);
                                break;
                        case "ring":
                                title.setText(R.string.music_ring);
                                break;
                        case "song":
                                title.setText(R.string.music_song);
                                break;
                        case "sound_recording":
                                title.setText(R.string.music_recording);
                                break;
                        default:
                                break;
                }
                shadow = findViewById(R.id.shadow);
                selectCategoryAdapter = new SelectCategoryAdapter(mContext);
                ibReturn = findViewById(R.id.back_transfer);
                setRecyleviewLayoutManager();
                setListener();
        }

        /**
         * Enters selection mode: the adapter shows selection state and the top bar swaps from the
         * normal group to the selection group.
         */
        private void changeToSelectUi() {
                currentManagerAudioPageState = ManagerViewPageState.Select;
                audioRecylerviewAdapter.changeToSelect(true);
                noselectTopGroup.setVisibility(View.GONE);
                selectTopGroup.setVisibility(View.VISIBLE);
        }

        /**
         * Leaves selection mode without touching selectedItems, so the picks and the count are
         * kept through a cancel and a later return to Select.
         */
        private void cancelSelect() {
                currentManagerAudioPageState = ManagerViewPageState.Normal;
                audioRecylerviewAdapter.changeToSelect(false);
                noselectTopGroup.setVisibility(View.VISIBLE);
                selectTopGroup.setVisibility(View.GONE);
        }

        private void initData() {
                presenter = new MediaPresenter(this);
                presenter.attachView(this);
                mContext = this;
                mediaModel = new CAudioModel();
                // The model is set once here, before any load, and loadData does not set it again.
                presenter.setModel(mediaModel);
                selectedItems = new HashMap<>();
                listViwData = new ArrayList<>();
                Intent intent = getIntent();
                category = intent.getStringExtra("category");
                name = intent.getStringExtra("name");
        }

        /**
         * reload is passed straight through to detailAudioList; every call in this class passes
         * false.
         */
        private void loadData(boolean reload) {
                super.showLoadingDialog();
                clearViewData();
                // Rows come from ShareAudioMusicManager rather than the presenter. A null result
                // ends loading and shows the empty state; any other result is handed to list(),
                // which fills and sorts the rows.
                ShareAudioMusicManager.getInstance().detailAudioList(reload, category, name, bucketResponseDataCollection -> {
                        if (bucketResponseDataCollection == null) list(null);
                        else list(bucketResponseDataCollection);
                });
        }

        /**
         * Shows the empty-state text and hides select-all when there are no rows; INVISIBLE keeps
         * their layout space.
         */
        private void showNoMusic() {
                if (listViwData==null||listViwData.size()==0){
                        tvNoMusic.setVisibility(View.VISIBLE);
                        selectAll.setVisibility(View.INVISIBLE);
                }else {
                        tvNoMusic.setVisibility(View.INVISIBLE);
                        selectAll.setVisibility(View.VISIBLE);
                }
        }

        /**
         * Empties rows and selection, then redraws the counters and the whole list; this relies on
         * initView having created the labels and the adapter.
         */
        private void clearViewData() {
                listViwData.clear();
                selectedItems.clear();
                changeCount();
                audioRecylerviewAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                presenter.dettachView();
                // The presenter is nulled after detaching, so nothing may use it after onDestroy.
                presenter = null;
        }

        /**
         * A one-span grid works as a single-column list, and the adapter also receives the
         * presenter. Change animations are switched off so a tapped row redraws in place. The cast
         * expects the item animator to be a SimpleItemAnimator.
         */
        private void setRecyleviewLayoutManager() {
                layoutManager = new GridLayoutManager(mContext, 1);
                audioListView.setLayoutManager(layoutManager);
                audioRecylerviewAdapter = new TransferAudioRecylerviewAdapter(mContext, listViwData, presenter);
                audioListView.setAdapter(audioRecylerviewAdapter);
                ((SimpleItemAnimator) audioListView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        private void setListener() {
                swipeRefreshLayout.setOnRefreshListener(() -> {
                        // A refresh is refused while loading or in Select, and the spinner stops
                        // at once. Only in the Normal state does a pull clear the rows and reload.
                        if (loading || currentManagerAudioPageState == ManagerViewPageState.Select) {
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                        }
                        resetLoading(true);
                        loadData(false);
                });
                audioListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, audioListView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                                // A negative position means the touch missed every row. Unlike the
                                // refresh listener, a tap toggles selection whatever the page
                                // state.
                                if (position < 0) return;
                                selectedPatternItemClick(position);
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                }));
                tvCancelSelectState.setOnClickListener(view -> {
                        cancelSelect();
                });
                selectAll.setOnClickListener(view -> {
                        // The tag is a Boolean meaning every row is selected. It stays null until
                        // changeCount first sets it, so it is defaulted to false before
                        // selectAll() reads it.
                        if (selectAll.getTag() == null) selectAll.setTag(false);
                        selectAll();
                        // changeCount has already set this same text from the recomputed tag, so
                        // this line leaves the label unchanged.
                        selectAll.setText(((boolean) selectAll.getTag())?R.string.deselect_all:R.string.select_all);
                });
                ibReturn.setOnClickListener(view -> {
                        finish();
                });
                tvChangeToSelectState.setOnClickListener(view -> {
                        changeToSelectUi();
                });
                sort.setOnClickListener(view -> {

                });
                // Tapping the title puts the category adapter into select mode and opens a
                // PopSwitch anchored on the shadow view with "audio". A failure while building or
                // showing it is only logged, and the page carries on.
                title.setOnClickListener(view -> {
                        selectCategoryAdapter.changeToSelect();
                        try {
                                popSwitch = new PopSwitch(this);
                                popSwitch.showPop(shadow,"audio");
                        } catch (Exception e) {
                                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
                        }
                });
                tvTransfer.setOnClickListener(view -> {
                        send();
                });
        }

        /**
         * Keeps the loading flag and the refresh spinner in step.
         */
        private void resetLoading(boolean loading) {
                this.loading = loading;
                swipeRefreshLayout.setRefreshing(loading);
        }

        /**
         * Applies the inverse of the tag to every row and rebuilds the map from scratch. Selecting
         * puts each index in with its url, while deselecting leaves the map empty. For example,
         * with 5 rows and the tag false, all 5 go in and changeCount then sets the tag to true.
         */
        private void selectAll() {
                if (listViwData == null) return;
                selectedItems.clear();
                boolean selectState = !(boolean) selectAll.getTag();
                for (int i = 0; i < listViwData.size(); i++) {
                        AudioViewData viewData = listViwData.get(i);
                        viewData.setSelect(selectState);
                        if (selectState) selectedItems.put(i,viewData.getUrl());
                }
                audioRecylerviewAdapter.notifyItemRangeChanged(0, listViwData.size());
                changeCount();
        }

        /**
         * Toggles one row. A selected row is removed from the map by its position and an
         * unselected one is added with its url. The flag is then flipped and only that row is
         * redrawn.
         */
        private void selectedPatternItemClick(int position) {
                AudioViewData data = listViwData.get(position);
                boolean select = data.isSelect();
                if (select) selectedItems.remove(position);
                else selectedItems.put(position,data.getUrl());

                data.setSelect(!select);
                audioRecylerviewAdapter.notifyItemChanged(position);
                changeCount();
        }

        /**
         * Rewrites both counters from selectedItems.size() and recomputes the tag. The tag is true
         * only when the list is non-null, non-empty and fully picked: 3 of 3 gives true, while 2
         * of 3 or 0 of 0 gives false. It also sets the select-all text, so single-row taps update
         * the label as well.
         */
        private void changeCount() {
                selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count),String.valueOf(selectedItems.size())));
                tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes()+ "(%1$s)",String.valueOf(selectedItems.size())));
                if (listViwData != null && selectedItems.size() == listViwData.size()&&listViwData.size()>0) {
                        selectAll.setTag(true);
                } else {
                        selectAll.setTag(false);
                }
                selectAll.setText(((boolean) selectAll.getTag())?R.string.deselect_all:R.string.select_all);
        }

        @Override
        public void list(List<AudioBean> audioBeans) {
                if (audioBeans != null) {
                        for (AudioBean audioBean : audioBeans) {
                                if (audioBean.getSize()==0)continue;
                                AudioViewData audioViewData = getAudioViewData(audioBean);
                                listViwData.add(audioViewData);
                        }
                        audioBeans.clear();
                        FileSortUtil<AudioViewData> sortUtil = new FileSortUtil<>();
                        sortUtil.sort(SortKind.name,listViwData,true);
                        audioRecylerviewAdapter.notifyDataSetChanged();
                }
                resetLoading(false);
                showNoMusic();
                super.stopLoadingDialog();
        }

        /**
         * Copies the display fields of one bean. The id becomes a String by concatenation, and
         * that String form is what removeViewData compares against.
         */
        private AudioViewData getAudioViewData(AudioBean audioBean) {
                AudioViewData audioViewData = new AudioViewData();
                audioViewData.setName(audioBean.getName());
                audioViewData.setThumbnailUrl(audioBean.getThumbnailUrl());
                audioViewData.setSize(audioBean.getSize());
                audioViewData.setCreateTime(audioBean.getCreateTime());
                audioViewData.setUrl(audioBean.getUrl());
                audioViewData.setId(audioBean.getId() + "");
                return audioViewData;
        }

        @Override
        public void albumList(Collection<BucketResponseData> bucketResponseDataCollection) {
        }
        /**
         * Resets the selection and both counters to 0 and redraws every row. When no rows remain,
         * it starts a fresh load whose result arrives through list().
         */
        private void updateViewAferDelete() {
                selectedItems.clear();
                selectAll.setTag(false);
                selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
                tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes()+ "(%1$s)", "0"));
                audioRecylerviewAdapter.notifyDataSetChanged();
                if (listViwData.size() == 0) {
                        loadData(false);
                }
        }

        @Override
        public void delete() {

        }

        @Override
        public void transfer() {
        }

        /**
         * Removes the first row whose id equals the given id and returns it. An empty or null id,
         * or no match, returns null and leaves the list unchanged. Later rows shift down by one
         * position, so selectedItems keys for them no longer match until the selection is reset,
         * as updateViewAferDelete does.
         */
        private AudioViewData removeViewData(String id) {
                AudioViewData removed = null;
                if (TextUtils.isEmpty(id)) return removed;
                for (int i = 0; i < listViwData.size(); i++) {
                        AudioViewData audioViewData = listViwData.get(i);
                        if (id.equals(audioViewData.getId())) {
                                removed = listViwData.remove(i);
                                break;
                        }
                }
                return removed;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                return super.onKeyDown(keyCode, event);
        }

        /**
         * Does nothing when nothing is selected. Otherwise it sends the selected urls as they are,
         * in HashMap value order, tagged "audio".
         */
        private void send() {
                if (selectedItems==null||selectedItems.size()==0)return;
                List<String> strings = new ArrayList<>();
                strings.addAll(selectedItems.values());
                super.send(strings,"audio");
        }
}
