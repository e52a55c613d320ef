/*
 * Shows the document categories in a one-column grid and opens TransferDocumentDetailActivity for
 * the tapped one. onCreate creates a DocumentPresenter, builds the list, shows a loading dialog
 * and asks the presenter to load. showCategroy appends the returned categories, requests a count
 * for each one and closes the dialog. Each later showCountAsync redraws only the row whose count
 * arrived.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferDocumentAdapter;
import com.zenrivio.anytrans.presenter.DocumentPresenter;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.explore.DocumentActivity;
import com.zenrivio.anytrans.view.explore.PopSwitch;
import com.zenrivio.anytrans.view.viewinterface.IExploreView;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

public class TransferDocumentActivity extends TransferBaseActivity implements IExploreView {
    private static final String TAG = DocumentActivity.class.getName();
    protected DocumentPresenter presenter;
    private Context context;
    private TextView title;
    private ImageButton back;
    private ImageView shadow;
    private RecyclerView exploreRecyleView;
    private GridLayoutManager layoutManager;
    private List<ExploreVM> exploreVMs;
    private TransferDocumentAdapter exploreAdapter;
    private PopSwitch popSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context must be set before initView builds the adapter and the touch
        // listener with it, so initData comes first.
        initData();
        setContentView(R.layout.transfer_explore_document_activity);
        initView();
        setListener();
        super.showLoadingDialog();
        presenter.loadData();
    }

    private void initData() {
        context = MainApplication.getContext();
        presenter = new DocumentPresenter(this);
        presenter.attachView(this);
        exploreVMs = new ArrayList<>();
    }

    private void initView() {
        back = findViewById(R.id.back);
        title =findViewById(R.id.title);
        shadow = findViewById(R.id.shadow);
        exploreRecyleView = findViewById(R.id.recyleview);
        setRecyclerViewAdapter();
    }

    private void setListener() {
        title.setOnClickListener(v -> {
            try {
                popSwitch = new PopSwitch(TransferDocumentActivity.this);
                // The category switcher pops up anchored on the shadow view. Any failure to show
                // it is logged and otherwise ignored.
                popSwitch.showPop(shadow, "documents");
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
            }
        });
        back.setOnClickListener(v -> {
            finish();
        });
        exploreRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(context, exploreRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Taps that resolve to no row arrive as a negative position and are ignored before
                // indexing the list.
                if (pos < 0) {
                    return;
                }
                ExploreVM exploreVM = exploreVMs.get(pos);
                Intent intent = new Intent();
                intent.setClass(context, TransferDocumentDetailActivity.class);
                // The detail screen receives the category of the tapped row under the key
                // "document_category".
                intent.putExtra("document_category", exploreVM.getCategory());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int pos) {
            }
        }));
    }

    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(context, 1);
        exploreRecyleView.setLayoutManager(layoutManager);
        exploreAdapter = new TransferDocumentAdapter(context, exploreVMs);
        exploreRecyleView.setAdapter(exploreAdapter);
        ((SimpleItemAnimator) exploreRecyleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dettachView();
        // The view is detached and the reference cleared so the presenter no longer holds this
        // activity once it is destroyed.
        presenter = null;
    }

    @Override
    public void showCategroy(List<ExploreVM> exploreVMs) {
        this.exploreVMs.addAll(exploreVMs);
        // The insert range uses the size of the incoming batch starting at 0, which matches the
        // list only when it was empty before this call.
        exploreAdapter.notifyItemRangeInserted(0, exploreVMs.size());
        for (ExploreVM exploreVM : exploreVMs) {
            presenter.getCountAsync(exploreVM);
        }
        super.stopLoadingDialog();
    }

    @Override
    public void showCountAsync(ExploreVM exploreVM) {
        // Each count result is matched to its row with indexOf, so only that row is redrawn
        // instead of the whole list.
        if (exploreVM == null) {
            return;
        }

        int index = exploreVMs.indexOf(exploreVM);
        exploreAdapter.notifyItemChanged(index);
    }



}
