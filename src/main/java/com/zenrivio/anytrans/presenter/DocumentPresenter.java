/*
 * Feeds the document browsing screen through an IExploreView. loadData offers a fixed set of
 * document type categories, getCountAsync asks a Statistical for a category's count, and list
 * fetches a page of items from an injected CMediaBaseModel. Results reach the view through
 * callbacks, each of which drops its result when the view is null. setcMediaBaseModel must be
 * called before list, or list returns without doing anything.
 */
package com.zenrivio.anytrans.presenter;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.Statistical;
import com.zenrivio.anytrans.view.viewinterface.IExploreView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

public class DocumentPresenter<T> extends BasePresenter<T> {
    private static final String TAG = DocumentPresenter.class.getName();

    private IExploreView exploreView;
    private Statistical statistical;


    private CMediaBaseModel cMediaBaseModel;

    public void setcMediaBaseModel(CMediaBaseModel cMediaBaseModel) {
        this.cMediaBaseModel = cMediaBaseModel;
    }

    public DocumentPresenter(IExploreView exploreView) {
        this.exploreView = exploreView;
    }

    /**
     * Builds six categories in fixed order: word, excel, ppt, pdf, txt, epub. Unlike the audio
     * menu, the titles are literal strings, so they are not localized.
     */
    public void loadData() {
        MainApplication.getContext();
        List<ExploreVM> list = new ArrayList<>();


        ExploreVM expore = new ExploreVM();
        expore.setCategory("word");
        expore.setIconId(R.mipmap.documents_word);
        expore.setTitle("Word");
        list.add(expore);


        ExploreVM expore2 = new ExploreVM();
        expore2.setCategory("excel");
        expore2.setIconId(R.mipmap.documents_excel);
        expore2.setTitle("Excel");
        list.add(expore2);

        ExploreVM ppt = new ExploreVM();
        ppt.setCategory("ppt");
        ppt.setIconId(R.mipmap.documents_ppt);
        ppt.setTitle("PPT");
        list.add(ppt);

        ExploreVM pdf = new ExploreVM();
        pdf.setIconId(R.mipmap.documents_pdf);
        pdf.setCategory("pdf");
        pdf.setTitle("PDF");
        list.add(pdf);

        ExploreVM txt = new ExploreVM();
        txt.setIconId(R.mipmap.documents_txt);
        txt.setCategory("txt");
        txt.setTitle("Txt");
        list.add(txt);

        ExploreVM epub = new ExploreVM();
        // EPUB has no icon of its own and uses the generic documents_other image.
        epub.setIconId(R.mipmap.documents_other);
        epub.setCategory("epub");
        epub.setTitle("EPUB");
        list.add(epub);

        if (exploreView != null) {
            exploreView.showCategroy(list);
        }
    }

    /**
     * A new Statistical is made on each call, so only this request uses it.
     */
    public void getCountAsync(ExploreVM model) {
        this.statistical = new Statistical();
        getCount(model);
    }

    private void getCount(ExploreVM model) {
        // A null count is ignored, and the view receives the same ExploreVM passed in, not the
        // count itself.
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
     * Does nothing until setcMediaBaseModel has supplied a model.
     */
    public void list(PageQueryRequestModel model) {
        if (this.cMediaBaseModel == null)
            return;

        this.cMediaBaseModel.list(model, (list) -> {
            if (exploreView == null) {
                return;
            }

            // The result goes to the view as a raw List, so its element type is unchecked here.
            exploreView.list((List) list);
        });
    }

}
