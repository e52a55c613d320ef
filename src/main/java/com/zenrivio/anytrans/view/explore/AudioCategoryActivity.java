/*
 * Shows a one-column list of audio categories and passes the tapped ExploreVM to
 * LauchExploreDetail.lauchAudio. initData creates the list and the launcher, initView binds the
 * views and builds an adapter over that same list, and loadData appends the results from
 * ShareAudioMusicManager.audioCategory. A DeleteAudio event on EventBus empties the list and
 * reloads it with the refresh flag set. Tapping the title bar opens a PopSwitch popup anchored at
 * a guideline.
 */
package com.zenrivio.anytrans.view.explore;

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
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.anytrans.viewmodel.expore.LauchExploreDetail;
import com.zenrivio.anytrans.viewmodel.expore.audio.ShareAudioMusicManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioCategoryActivity extends ExploreBaseActivity {

    private static final String TAG = AudioCategoryActivity.class.getName();
    /**
     * The adapter wraps this same list object, so it is only changed in place.
     */
    private List<ExploreVM> exploreVMs;//audio category list
    private GridLayoutManager layoutManager;//recyclerview layoutmanager
    private AudioCategoryListAdapter adapter;//recyclerview adapter for category list
    private LauchExploreDetail lauchExploreDetail;//used to lauch explore detail for category click
    //for ui
    private ImageButton back;//back button
    private ImageButton select; //menu select button
    private RecyclerView categoryList;//recycler view for category list
    private TextView title;//title for top bar
    private ImageView arrow;//arrow for top bar
    private RelativeLayout titleBg;//background for whole title
    private PopSwitch popSwitch;
    private Guideline guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audiocategory_activity);
        initData();//initialize data
        initView();//initialize view
        setListenner();//set listener
        // Runs after initView because the result callback calls notifyDataSetChanged on the
        // adapter, which setRecyleviewLayoutManager creates.
        loadData(false);//loadData audio categories
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio audio){

        // The adapter is notified right after the list is cleared so that it never reports stale
        // rows while the reload is pending, and the reload only appends.
        exploreVMs.clear();
        adapter.notifyDataSetChanged();
        loadData(true);
    }

    /**
     * loading audio categories
     * */
    private void loadData(boolean isRefresh){
        // Unlike AudioAlbumActivity, this load shows no loading dialog. A null result changes
        // nothing.
        ShareAudioMusicManager.getInstance().audioCategory(isRefresh,result -> {
            if (result!=null){
                exploreVMs.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * initialize audio category data
     * */
    private void initData(){
        exploreVMs = new ArrayList<>();
        lauchExploreDetail = new LauchExploreDetail();
    }

    /**
     * initialize views
     * */
    private void initView(){
        select = findViewById(R.id.select);
        select.setVisibility(View.GONE);
        title = findViewById(R.id.title);
        title.setText(R.string.manager_category_music);
        categoryList = findViewById(R.id.audio_category_list);
        arrow = findViewById(R.id.iv_arrow);
        // The arrow is made visible here because it is handed to PopSwitch together with the
        // popup.
        arrow.setVisibility(View.VISIBLE);
        titleBg = findViewById(R.id.title_bg);
        guide = findViewById(R.id.guide_top_group);
        back = findViewById(R.id.back);
        setRecyleviewLayoutManager();
    }

    /**
     * set recyleview layoutmanager
     * */
    private void setRecyleviewLayoutManager(){
        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(this, 1);
        categoryList.setLayoutManager(layoutManager);
        adapter = new AudioCategoryListAdapter(this, exploreVMs);
        categoryList.setAdapter(adapter);
        ((SimpleItemAnimator) categoryList.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    /**
     * set listener
     * */
    private void setListenner(){
        // A new PopSwitch is built on every tap. Any exception from building or showing it is
        // caught and logged, so a failed popup leaves the activity running.
        titleBg.setOnClickListener(view -> {
            try {
                popSwitch = new PopSwitch(this);
                // The popup is anchored at the top guideline and given the "audio" key and the
                // arrow view.
                popSwitch.showPop(guide, "audio",arrow);
            }catch (Exception e){
                LogMessagerUtil.logDebug(TAG, "show popselect failed"+e.getMessage());
            }

        });
        back.setOnClickListener(view -> {
            finish();
        });
        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(this, categoryList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (position<0){
                    return;
                }
                // The position indexes exploreVMs directly, which is valid because the adapter
                // draws its rows from this same list in the same order.
                ExploreVM data = exploreVMs.get(position);
                lauchExploreDetail.lauchAudio(AudioCategoryActivity.this,data);
            }

            @Override
            public void onItemLongClick(View itemView, int position) {

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate so that a destroyed activity stops receiving
        // DeleteAudio events.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

    }
}
