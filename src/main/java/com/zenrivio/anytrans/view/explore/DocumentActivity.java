/*
 * Lists document categories supplied by DocumentPresenter, fills in each category's count as it
 * arrives, and opens DocumentDetailActivity for a tapped category. The presenter calls back
 * showCategroy with the list and showCountAsync for each item requested with getCountAsync; the
 * adapter wraps exploreVMs. Data loads in onCreate and again in every onRestart, a DeletedDoc
 * event requests all counts again, and onDestroy detaches and nulls the presenter.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.DocumentAdapter;
import com.zenrivio.anytrans.eventbus.DeletedDoc;
import com.zenrivio.anytrans.presenter.DocumentPresenter;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.viewinterface.IExploreView;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentActivity extends ExploreBaseActivity implements IExploreView {

    private static final String TAG = DocumentActivity.class.getName();
    //top bar
    private Guideline guide;
    private ImageView ivArrow;
    private View viewTitleBg;
    private PopSwitch popSwitch;
    //recycleview
    private List<ExploreVM> exploreVMs;
    private ImageButton back;
    private RecyclerView exploreRecyleView;
    private GridLayoutManager layoutManager;
    private DocumentAdapter exploreAdapter;
    //context
    private Context context;
    protected DocumentPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and initView so that the presenter, the context and the list
        // exist when the adapter is built.
        initData();
        setContentView(R.layout.explore_document_activity);
        initView();
        setListener();
        // The dialog is stopped in showCategroy, whether or not that call adds rows.
        super.showLoadingDialog();
        presenter.loadData();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeletedDoc deletedDoc){
        // Returns early when the presenter or the list is null; onDestroy sets the presenter to
        // null.
        if (exploreVMs==null||presenter==null){
            return;
        }
        // Only the counts are refreshed; the rows stay and are updated one at a time through
        // showCountAsync.
        for (int i = 0;i<exploreVMs.size();i++){
            presenter.getCountAsync(exploreVMs.get(i));
        }
    }
    private void initData(){
        context = MainApplication.getContext();
        presenter = new DocumentPresenter(this);
        presenter.attachView(this);
        exploreVMs = new ArrayList<>();
    }
    private void initView(){
        back = findViewById(R.id.back);
        exploreRecyleView = findViewById(R.id.recyleview);
        guide = findViewById(R.id.guide_top_group);
        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        viewTitleBg = findViewById(R.id.title_bg);
        setRecyclerViewAdapter();
    }


    private void setListener(){
        viewTitleBg.setOnClickListener(v->{
            try {
                popSwitch = new PopSwitch(this);
                popSwitch.showPop(guide, "documents",ivArrow);
            }catch (Exception e){
                LogMessagerUtil.logDebug(TAG, "show popselect failed"+e.getMessage());
            }

        });
        back.setOnClickListener(v->{
            finish();
        });
        exploreRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(context, exploreRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (position<0){
                    return;
                }
                // The position indexes exploreVMs, the list that the adapter draws its rows from.
                ExploreVM exploreVM = exploreVMs.get(position);
                Intent intent = new Intent();
                intent.setClass(context,DocumentDetailActivity.class);
                // Only the category is passed on, under the key "document_category".
                intent.putExtra("document_category",exploreVM.getCategory());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View itemView, int position) {

            }
        }));
    }

    private void setRecyclerViewAdapter(){
        layoutManager = new GridLayoutManager(context,1);
        exploreRecyleView.setLayoutManager(layoutManager);
        exploreAdapter= new DocumentAdapter(context,exploreVMs);
        exploreRecyleView.setAdapter(exploreAdapter);
        ((SimpleItemAnimator) exploreRecyleView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the view before dropping the presenter, so the presenter is released from this
        // activity before the reference is cleared.
        presenter.dettachView();
        presenter = null;
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void showCategroy(List<ExploreVM> exploreVMs) {
        // Once the list has rows, later loads, such as the one from onRestart, only stop the
        // dialog. The list is therefore filled once per activity instance and never duplicated.
        if (this.exploreVMs.size() > 0){
            super.stopLoadingDialog();
            return;
        }
        this.exploreVMs.addAll(exploreVMs);
        // The list was empty before addAll, so the inserted range starts at 0. For example, 4
        // categories fill rows 0 to 3.
        exploreAdapter.notifyItemRangeInserted(0, exploreVMs.size());
        // Counts are requested only after the rows exist, so each showCountAsync has a row to
        // update.
        for (ExploreVM exploreVM:exploreVMs){
            presenter.getCountAsync(exploreVM);
        }
        super.stopLoadingDialog();
    }

    @Override
    public void showCountAsync(ExploreVM exploreVM) {
        if (exploreVM==null){
            return;
        }
        // indexOf matches by ExploreVM.equals, so the callback must return an object equal to one
        // in this list for the right row to be redrawn.
        int index = this.exploreVMs.indexOf(exploreVM);
        exploreAdapter.notifyItemChanged(index);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on every return to the activity; the guard in showCategroy keeps this from
        // adding rows a second time.
        presenter.loadData();
    }
}
