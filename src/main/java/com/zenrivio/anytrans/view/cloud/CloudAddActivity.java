/*
 * Shows the cloud services that can be added in a three-column grid and returns the picked one to
 * the caller. initData loads the list through CloudAddPresenter and builds the adapter before
 * initView attaches it, so the order in onCreate matters. Tapping an item records its cloud tag
 * for tracking, puts it in the "cloudTag" extra with result code rc_selectcloud, and finishes.
 */
package com.zenrivio.anytrans.view.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.CloudAddAdapter;
import com.zenrivio.anytrans.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anytrans.presenter.CloudAddPresenter;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.viewmodel.cloud.CloudVM;

import java.util.ArrayList;
import java.util.List;

public class CloudAddActivity extends BaseActivity {
    private static final String TAG = CloudAddActivity.class.getName();
    private List<CloudVM> cloudVMS;
    private TextView back;
    private CloudAddPresenter presenter;
    /**
     * Used by the caller as the request code and set here as the result code on a successful pick.
     */
    public final static int rc_selectcloud = 100;
    private CloudAddAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_add_activity);
        // Must come before initView, which attaches the adapter created in listCloud; in the
        // reverse order the grid would get a null adapter.
        initData();
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        recyclerView = findViewById(R.id.cloud_list);
        setListener();
        setRecyclerViewAdapter();
    }

    private void initData() {
        presenter = new CloudAddPresenter();
        presenter.attachView(this);
        cloudVMS = new ArrayList<>();
        listCloud();
    }

    private void listCloud() {
        // Copies the presenter's list into cloudVMS, which is the list that click positions index
        // below.
        cloudVMS.addAll(presenter.loadData(this));
        adapter = new CloudAddAdapter(cloudVMS, this);
        adapter.notifyItemRangeInserted(0, cloudVMS.size());
    }

    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        // Leaving through back sets no result, so the caller receives null data.
        back.setOnClickListener(v -> finish() );
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions, from a touch that hit no item, are ignored.
                if (position < 0) {
                    return;
                }
                CloudVM cloudVM = cloudVMS.get(position);
                TrackCloudAdd.trackMap.put("cloud_type", cloudVM.getCloudTag());
                Intent data = new Intent();
                data.putExtra("cloudTag", cloudVM.getCloudTag());
                // The result code is rc_selectcloud rather than RESULT_OK, and the caller matches
                // on the request code.
                setResult(rc_selectcloud, data);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the view from the presenter and drops the reference once the activity is
        // destroyed.
        presenter.dettachView();
        presenter = null;
    }
}
