/*
 * Shows a one-column list of audio singers or albums for the "category" extra in the intent, and
 * opens AudioActivity for the tapped entry. The adapter wraps the same list that loadData appends
 * to, so each result becomes visible after notifyDataSetChanged. A DeleteAudio event on EventBus
 * empties the list and reloads it with the refresh flag set. The activity registers with EventBus
 * in onCreate and unregisters in onDestroy.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.AudioAlbumAdapter;
import com.zenrivio.anytrans.eventbus.DeleteAudio;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.viewmodel.expore.audio.AudioCategoryData;
import com.zenrivio.anytrans.viewmodel.expore.audio.ShareAudioMusicManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioAlbumActivity extends ExploreBaseActivity {

    /**
     * The adapter holds this same list object, so it is only changed in place with clear and
     * addAll and never reassigned.
     */
    private List<AudioCategoryData > audioCategoryDatas;
    private String category;//category passed in by the intent, e.g. singer or album
    private GridLayoutManager layoutManager;//recyclerview layoutmanager
    private AudioAlbumAdapter adapter;//recyclerviewadapter
    //ui
    private ImageButton back;
    private ImageButton select;
    private RecyclerView albumList;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audioalbum_activity);
        // Order matters: initData must create the list before initView hands it to the adapter,
        // and initView must read category from the intent before loadData chooses singers or
        // albums.
        initData();//initialize data
        initView();//initialize view
        setListenner();//set Listener
        loadData(false);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio audio){
        // loadData only appends, so the list is emptied first to keep the reload from duplicating
        // rows.
        audioCategoryDatas.clear();
        loadData(true);
    }
    /**
     * initialize audio category data
     * */
    private void initData(){
        audioCategoryDatas = new ArrayList<>();
    }

    /**
     * load audio singers or albums for the current category
     * */
    private void loadData(boolean isRefresh){
        // The dialog is stopped right after the request calls return, not inside the result
        // callbacks.
        super.showLoadingDialog();
        // Only the exact value "singer" requests singers; any other value, including "audio_album"
        // or null, requests albums. Both calls also receive the category itself.
        if("singer".equals(category)){
            ShareAudioMusicManager.getInstance().audioSinger(isRefresh, result -> {
                // A null result leaves the list and the adapter unchanged.
                if (result != null){
                    audioCategoryDatas.addAll(result);
                    adapter.notifyDataSetChanged();
                }

            },category);
        }else{
            ShareAudioMusicManager.getInstance().audioAlbum(isRefresh, result -> {
                if (result != null){
                    audioCategoryDatas.addAll(result);
                    adapter.notifyDataSetChanged();
                }

            },category);
        }
        super.stopLoadingDialog();
    }
    /**
     * initialize view
     * */
    private void initView(){
        select= findViewById(R.id.select);
        select.setVisibility(View.GONE);
        // The intent must carry a "category" extra, because the switch below on a null String
        // throws a NullPointerException.
        category = getIntent().getStringExtra("category");
        title = findViewById(R.id.title);
        // The raw category is shown first and is replaced by a localized title only for "singer"
        // and "audio_album"; any other value keeps the raw text.
        title.setText(category);
        switch (category){
            case "singer":
                title.setText(getText(R.string.music_singer));
                break;
            case "audio_album":
                title.setText(getText(R.string.music_album));
                break;
                default:
        }
        back = findViewById(R.id.back);
        albumList = findViewById(R.id.audio_album_list);
        setRecyleviewLayoutManager();
    }

    /**
     * set recyclerview layoutmanager
     * */
    private void setRecyleviewLayoutManager(){
        // A span count of 1 makes the grid behave as a single-column list.
        layoutManager = new GridLayoutManager(this, 1);
        albumList.setLayoutManager(layoutManager);
        adapter = new AudioAlbumAdapter(this, audioCategoryDatas);
        albumList.setAdapter(adapter);
        ((SimpleItemAnimator) Objects.requireNonNull(albumList.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    /**
     * set event listener
     * */
    private void setListenner(){
        back.setOnClickListener(view -> finish());
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(this, albumList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Skips negative positions so that the get(position) call below cannot throw.
                if (position<0){
                    return;
                }
                Intent intent = new Intent();
                // AudioActivity receives the same category plus the tapped entry's title as
                // "name".
                intent.putExtra("category",category);
                intent.putExtra("name",audioCategoryDatas.get(position).getTitle());
                intent.setClass(AudioAlbumActivity.this,AudioActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View itemView, int position) {

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate so that events stop reaching a destroyed activity.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

    }
}
