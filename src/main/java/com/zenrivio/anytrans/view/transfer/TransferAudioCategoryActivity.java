/*
 * Lists music categories from ShareAudioMusicManager in a single-column list and hands a tapped
 * category to LauchExploreDetail, which opens the matching transfer screen. onCreate prepares the
 * backing list and launcher, finds the views, binds the adapter and then requests the categories.
 * The callback appends the results and refreshes the adapter. A DeleteAudio event clears the list
 * and requests a reload with the reload flag set. EventBus registration already happens in the
 * base class, and the guards here only avoid repeating it.
 */
package com.zenrivio.anytrans.view.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.AudioCategoryListAdapter;
import com.zenrivio.anytrans.eventbus.DeleteAudio;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.explore.PopSwitch;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.anytrans.viewmodel.expore.LauchExploreDetail;
import com.zenrivio.anytrans.viewmodel.expore.audio.ShareAudioMusicManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferAudioCategoryActivity extends TransferBaseActivity {
    private final static String TAG = TransferAudioCategoryActivity.class.getName();
    private ImageButton back;
    private ImageButton select;
    private RecyclerView categoryList;
    private TextView title;
    private ImageView arrow;
    private GridLayoutManager layoutManager;
    private AudioCategoryListAdapter adapter;
    /**
     * Rows shown by the adapter. loadData's callback appends to them, and they are cleared before
     * each reload so entries are not duplicated.
     */
    private List<ExploreVM> exploreVMs;
    private RelativeLayout titleBg;
    private Guideline guide;
    /**
     * Created in initData so it exists before any item click can reach it.
     */
    private LauchExploreDetail lauchExploreDetail;
    private PopSwitch popSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audiocategory_activity);
        initData();
        initView();
        setListenner();
        // false requests the initial load; the DeleteAudio handler passes true.
        loadData(false);
        // Already registered by TransferBaseActivity.onCreate, so this check normally skips the
        // register call, which EventBus would refuse for an instance that is already registered.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base onDestroy has just unregistered this instance, so the guard avoids a second
        // unregister.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio deleteAudio) {
        exploreVMs.clear();
        loadData(true);
    }

    private void loadData(boolean isReload) {
        // Unlike the album screen, no loading dialog is shown around this request.
        ShareAudioMusicManager.getInstance().audioCategory(isReload, data -> {
            // A null result leaves both the list and the adapter unchanged.
            if(data != null){
                exploreVMs.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        exploreVMs = new ArrayList<>();
        lauchExploreDetail = new LauchExploreDetail();
    }

    private void initView() {
        select = findViewById(R.id.select);
        select.setVisibility(View.GONE);
        title = findViewById(R.id.title);
        title.setText(R.string.manager_category_music);
        categoryList = findViewById(R.id.audio_category_list);
        arrow = findViewById(R.id.iv_arrow);
        // INVISIBLE hides the arrow but keeps its space in the title layout, unlike the GONE used
        // for the select button.
        arrow.setVisibility(View.INVISIBLE);
        titleBg = findViewById(R.id.title_bg);
        guide = findViewById(R.id.guide_top_group);
        back = findViewById(R.id.back);
        setRecyleviewLayoutManager();
    }

    private void setRecyleviewLayoutManager() {
        layoutManager = new GridLayoutManager(this, 1);
        categoryList.setLayoutManager(layoutManager);
        // Built over exploreVMs, so initData must have run first.
        adapter = new AudioCategoryListAdapter(this, exploreVMs);
        categoryList.setAdapter(adapter);
        ((SimpleItemAnimator) categoryList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListenner() {
        back.setOnClickListener(v -> finish());

        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(this, categoryList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are dropped before they are used to index exploreVMs.
                if(position < 0)return;
                ExploreVM exploreVM = exploreVMs.get(position);
                lauchExploreDetail.lauchTransferAudio(TransferAudioCategoryActivity.this,exploreVM);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }


}
