/*
 * Drives the home explore screen: loadData pushes a fixed menu of file categories to an
 * IExploreView, getCountAsync asks a Statistical to count one category and then refreshes that
 * entry on the view, and disConnect ends the connection through a CConnectModel. No model is
 * injected, so each service object is created inside the call that needs it.
 */
package com.zenrivio.anytrans.presenter;

import android.content.Context;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.common.Statistical;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.view.viewinterface.IExploreView;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

public class ExplorePresenter<T> extends BasePresenter<T> {
    private static final String TAG = FilePresenter.class.getName();

    private IExploreView exploreView;
    private Statistical statistical;

    public ExplorePresenter(IExploreView exploreView) {
        this.exploreView = exploreView;
    }

    /**
     * Builds eight categories in fixed display order: image, audio, video, contact, documents,
     * apk, zip, files. The category strings are the keys used by getCountAsync, and the titles
     * come from string resources through the application context.
     */
    public void loadData() {
        Context context = MainApplication.getContext();
        List<ExploreVM> list = new ArrayList<>();

        ExploreVM photo = new ExploreVM();
        photo.setCategory("image");
        photo.setIconId(R.mipmap.home_photo);
        photo.setTitle(context.getString(R.string.explore_photo));
        list.add(photo);


        ExploreVM music = new ExploreVM();
        music.setCategory("audio");
        music.setIconId(R.mipmap.home_music);
        music.setTitle(context.getString(R.string.explore_music));
        list.add(music);

        ExploreVM video = new ExploreVM();
        video.setCategory("video");
        video.setIconId(R.mipmap.home_video);
        video.setTitle(context.getString(R.string.explore_video));
        list.add(video);



        ExploreVM contact = new ExploreVM();
        contact.setIconId(R.mipmap.home_contact);
        contact.setCategory("contact");
        // The contact title reuses a string resource from the category selection popup rather than
        // an explore_ string.
        contact.setTitle(context.getString(R.string.pop_select_category_contact));
        list.add(contact);

        ExploreVM document = new ExploreVM();
        document.setIconId(R.mipmap.home_document);

        // This key is the plural "documents", unlike the singular keys beside it.
        document.setCategory("documents");
        document.setTitle(context.getString(R.string.explore_document));
        list.add(document);

        ExploreVM apks = new ExploreVM();
        apks.setIconId(R.mipmap.home_app);
        apks.setCategory("apk");
        apks.setTitle(context.getString(R.string.explore_apps));
        list.add(apks);

        ExploreVM zip = new ExploreVM();
        zip.setIconId(R.mipmap.home_zip);
        zip.setCategory("zip");
        zip.setTitle(context.getString(R.string.explore_zip));
        list.add(zip);

        ExploreVM files = new ExploreVM();
        files.setIconId(R.mipmap.home_files);
        files.setCategory("files");
        files.setTitle(context.getString(R.string.explore_file));
        list.add(files);

        if (exploreView != null) {
            exploreView.showCategroy(list);
        }
    }

    /**
     * Creates a fresh Statistical on every call before requesting the count.
     */
    public void getCountAsync(ExploreVM model) {
        this.statistical = new Statistical();
        getCount(model);
    }

    private void getCount(ExploreVM model) {
        // A null count is dropped, and on success the view gets the original ExploreVM rather than
        // the count value.
        statistical.getCount(model,(count)->{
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
     * A new CConnectModel is created on each call, and no connection state is kept in this
     * presenter.
     */
    public void disConnect() {
        CConnectModel connectModel = new CConnectModel();
        connectModel.disConnect();
    }
}
