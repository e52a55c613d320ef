/*
 * Feeds the audio browsing screen through an IExploreView. loadData builds a fixed menu of audio
 * categories, getCountAsync asks a Statistical for one category's count, and list fetches a page
 * of items from an injected CMediaBaseModel. Results reach the view through callbacks, and each
 * path drops its result when the view is null. setcMediaBaseModel must be called before list,
 * otherwise list returns without doing anything.
 */
package com.zenrivio.anytrans.presenter;

import android.content.Context;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.Statistical;
import com.zenrivio.anytrans.view.viewinterface.IExploreView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

public class AudioCategoryPresenter<T> extends BasePresenter<T> {
    private static final String TAG = DocumentPresenter.class.getName();

    private IExploreView exploreView;
    /**
     * Replaced with a new instance on every getCountAsync call, so it only serves the latest count
     * request.
     */
    private Statistical statistical;


    /**
     * Stays null until setcMediaBaseModel is called; list checks for this and does nothing while
     * it is null.
     */
    private CMediaBaseModel cMediaBaseModel;

    public void setcMediaBaseModel(CMediaBaseModel cMediaBaseModel) {
        this.cMediaBaseModel = cMediaBaseModel;
    }

    public AudioCategoryPresenter(IExploreView exploreView) {
        this.exploreView = exploreView;
    }

    /**
     * Builds five categories in fixed display order: song, audio_album, singer, ring,
     * sound_recording. The category string is the key the other calls work with, and titles come
     * from string resources through the application context.
     */
    public void loadData() {
        Context context = MainApplication.getContext();
        List<ExploreVM> list = new ArrayList<>();

        ExploreVM expore = new ExploreVM();
        expore.setCategory("song");
        expore.setIconId(R.mipmap.music_01);
        expore.setTitle(context.getString(R.string.music_song));
        list.add(expore);


        ExploreVM expore2 = new ExploreVM();
        expore2.setCategory("audio_album");
        expore2.setIconId(R.mipmap.music_02);
        expore2.setTitle(context.getString(R.string.music_album));
        list.add(expore2);

        ExploreVM expore3 = new ExploreVM();
        expore3.setCategory("singer");
        expore3.setIconId(R.mipmap.music_03);
        expore3.setTitle(context.getString(R.string.music_singer));
        list.add(expore3);


        ExploreVM expore5 = new ExploreVM();
        expore5.setIconId(R.mipmap.music_05);
        expore5.setCategory("ring");
        expore5.setTitle(context.getString(R.string.music_ring));
        list.add(expore5);

        ExploreVM expore6 = new ExploreVM();
        expore6.setIconId(R.mipmap.music_06);
        expore6.setCategory("sound_recording");
        expore6.setTitle(context.getString(R.string.music_recording));
        list.add(expore6);

        if (exploreView != null) {
            exploreView.showCategroy(list);
        }
    }

    /**
     * Each call creates a fresh Statistical before asking, so an earlier request does not share
     * its counter.
     */
    public void getCountAsync(ExploreVM model) {
        this.statistical = new Statistical();
        getCount(model);
    }

    private void getCount(ExploreVM model) {
        // A null count is ignored, and the view receives the same ExploreVM passed in rather than
        // the count value.
        statistical.getCount(model, (count) -> {
            if (count == null) {
                return;
            }

            if (exploreView == null) {
                return;
            }

            exploreView.showCountAsync(model);
        });
    }

    /**
     * The request is handed to the injected model; the paged result arrives in the callback below.
     */
    public void list(PageQueryRequestModel model) {
        if (this.cMediaBaseModel == null)
            return;

        this.cMediaBaseModel.list(model, (list) -> {
            if (exploreView == null) {
                return;
            }

            // The callback's result is passed on as a raw List, so its element type is not checked
            // here.
            exploreView.list((List) list);
        });
    }

}
