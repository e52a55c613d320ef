/*
 * Shows the content categories supplied by ExplorePresenter and opens the transfer screen for
 * whichever one is tapped. onCreate creates the presenter and an empty exploreVMs list, sets up a
 * recycler adapter over that same list, then asks the presenter to load. Results come back through
 * showCategroy, which appends the categories and requests each one's count asynchronously;
 * showCountAsync then refreshes the matching row.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.ExploreAdapter;
import com.zenrivio.anytrans.presenter.ExplorePresenter;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.viewinterface.IExploreView;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.anytrans.viewmodel.expore.LauchExploreDetail;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UploadSelectContentActivity extends TransferBaseActivity implements IExploreView {
    private static final String TAG = TransferSelectContentActivity.class.getName();
    private Context context;
    protected ExplorePresenter presenter;
    private TextView tvCancel;

    private RecyclerView exploreRecyleView;
    private List<ExploreVM> exploreVMs;
    private ExploreAdapter exploreAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Launches the transfer screen for a tapped category.
     */
    private LauchExploreDetail lauchExploreDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_select_content_activity);

        initData();
        initFindView();
        // Runs after initFindView so the adapter exists when results arrive through showCategroy.
        this.presenter.loadData();
    }

    private void initData(){
        this.context = this;

        this.presenter = new ExplorePresenter(this);
        this.presenter.attachView(this);

        this.lauchExploreDetail = new LauchExploreDetail();
        this.exploreVMs = new ArrayList<>();
    }

    private void initFindView(){
        this.tvCancel = findViewById(R.id.tv_cancel);
        this.exploreRecyleView = findViewById(R.id.explore_recyleview);

        this.initListenner();
    }

    private void initListenner(){
        this.tvCancel.setOnClickListener(v->this.finish());

        this.setRecyclerViewAdapter();

        this.exploreRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(this.context, this.exploreRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch hit no row.
                if (position < 0) {
                    return;
                }
                ExploreVM vm = exploreVMs.get(position);

                lauchExploreDetail.lauchTransfer(context,vm);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    private void setRecyclerViewAdapter() {
        this.layoutManager = new LinearLayoutManager(this.context);
        this.exploreRecyleView.setLayoutManager(this.layoutManager);

        this.exploreAdapter = new ExploreAdapter(this.context, this.exploreVMs);
        // Change animations are turned off below so per-row count updates redraw without a
        // cross-fade.
        this.exploreRecyleView.setAdapter(this.exploreAdapter);
        ((SimpleItemAnimator) exploreRecyleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    @Override
    public void showCategroy(List<ExploreVM> categroys) {
        // Rows join the shared list before the adapter check, so they still show once an adapter
        // binds; count requests are sent only when the adapter exists.
        this.exploreVMs.addAll(categroys);
        if (this.exploreAdapter == null) {
            return;
        }

        this.exploreAdapter.notifyItemRangeInserted(0, categroys.size());

        // Each category's count is fetched separately and each result comes back through
        // showCountAsync.
        for (ExploreVM category : categroys) {
            this.presenter.getCountAsync(category);
        }
    }

    @Override
    public void showCountAsync(ExploreVM vm) {
        if(vm==null)
            return;

        // The row is found by its place in the shared list so only that row rebinds with its new
        // count.
        int index = this.exploreVMs.indexOf(vm);
        this.exploreAdapter.notifyItemChanged(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the default EventBus, then detaches from the presenter before dropping
        // it.
        EventBus.getDefault().unregister(this);
        this.presenter.dettachView();

        this.presenter = null;
    }

}
