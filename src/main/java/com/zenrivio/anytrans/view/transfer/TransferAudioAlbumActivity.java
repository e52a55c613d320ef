/*
 * Shows a single-column list of audio groups, by singer or by album according to the category in
 * the launching intent, and opens the tracks of a tapped group. onCreate builds the empty backing
 * list, reads the category, binds the adapter and then asks ShareAudioMusicManager for the groups.
 * The request's callback appends the groups and refreshes the adapter. A DeleteAudio event empties
 * the list and requests a reload. The base class registers this instance on EventBus, so its
 * selection-finished handler closes this screen too.
 */
package com.zenrivio.anytrans.view.transfer;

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

public class TransferAudioAlbumActivity extends TransferBaseActivity {
    private ImageButton back;
    private ImageButton select;
    private RecyclerView albumList;
    private TextView title;
    private String category;
    private AudioAlbumAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Rows behind the adapter, filled only by the load callbacks. They are emptied before each
     * reload, because the callbacks only append and would otherwise add duplicate groups.
     */
    private List<AudioCategoryData> audioCategoryDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audioalbum_activity);
        initData();
        initView();
        setListenner();
        // Must follow initView, since loading reads category and refreshes the adapter that
        // initView sets up.
        loadData(false);
        // TransferBaseActivity.onCreate has already registered this instance, including this
        // class's subscriber method. This check therefore skips a second register call, which
        // EventBus would reject.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base onDestroy above has already unregistered this instance, so this guard keeps the
        // call from being repeated.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio deleteAudio) {
        audioCategoryDatas.clear();
        // true marks this as a reload, unlike the initial false from onCreate.
        loadData(true);
    }

    private void initData() {
        audioCategoryDatas = new ArrayList<>();
    }

    private void loadData(boolean isReload) {
        super.showLoadingDialog();
        // Only "singer" picks the singer query. Every other category, including "audio_album",
        // falls through to the album query, and the category is passed along in both cases.
        if("singer".equals(category)){
            ShareAudioMusicManager.getInstance().audioSinger(isReload, audioCategoryDataList -> {
                if(audioCategoryDataList != null){
                    audioCategoryDatas.addAll(audioCategoryDataList);
                    adapter.notifyDataSetChanged();
                }
            },category);
        }else {
            ShareAudioMusicManager.getInstance().audioAlbum(isReload, audioCategoryDataList -> {
                if(audioCategoryDataList != null){
                    audioCategoryDatas.addAll(audioCategoryDataList);
                    adapter.notifyDataSetChanged();
                }
            },category);
        }
        super.stopLoadingDialog();
    }


    private void initView() {
        select = findViewById(R.id.select);
        select.setVisibility(View.GONE);
        // Read here because both the title below and loadData depend on it.
        category = getIntent().getStringExtra("category");
        title = findViewById(R.id.title);
        // The raw category stays as the title unless the switch matches one of its two known
        // values and swaps in a localized label. For example, "singer" becomes the music_singer
        // string.
        title.setText(category);
        switch (category){
            case "audio_album":{
                title.setText(getText(R.string.music_album));
            }break;
            case "singer":{
                title.setText(getText(R.string.music_singer));
            }break;
        }
        back = findViewById(R.id.back);
        albumList = findViewById(R.id.audio_album_list);
        setRecyleviewLayoutManager();
    }

    private void setRecyleviewLayoutManager() {
        // A span count of 1 lays the grid out as a single column.
        layoutManager = new GridLayoutManager(this, 1);
        albumList.setLayoutManager(layoutManager);
        // Must come after initData, because the adapter is built over audioCategoryDatas.
        adapter = new AudioAlbumAdapter(this, audioCategoryDatas);
        albumList.setAdapter(adapter);
        ((SimpleItemAnimator) Objects.requireNonNull(albumList.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    private void setListenner() {
        back.setOnClickListener(v -> finish());
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(this, albumList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are dropped before they are used to index the list.
                if(position < 0)return;
                Intent intent = new Intent();
                intent.putExtra("category",category);
                intent.putExtra("name",audioCategoryDatas.get(position).getTitle());
                intent.setClass(TransferAudioAlbumActivity.this,TransferAudioActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
}
