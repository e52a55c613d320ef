/*
 * Shows the explore categories in a one-column list above a storage bar, fed by ExplorePresenter
 * through the IExploreView callbacks. showCategroy appends the categories and sends one
 * asynchronous count request per category. Each reply reaches showCountAsync, which fills a
 * storage segment chosen by list position and refreshes that row. loadCount counts the requests
 * still open, so onResume starts no second round while one is running. Pull-to-refresh is allowed
 * only when the scroll view is at its top or bottom.
 */
package com.zenrivio.anytrans.view.explore;

import android.os.Bundle;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.ExploreAdapter;
import com.zenrivio.anytrans.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.anytrans.presenter.ExplorePresenter;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.fragment.BaseFragment;
import com.zenrivio.anytrans.view.viewinterface.IExploreView;
import com.zenrivio.anytrans.viewmodel.expore.ExploreVM;
import com.zenrivio.anytrans.viewmodel.expore.LauchExploreDetail;
import com.zenrivio.anytrans.widget.SdcardCapacityView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExploreFragment extends BaseFragment implements IExploreView {

    private final static String TAG = ExploreFragment.class.getName();
    private RecyclerView exploreRecyleView;
    private NestedScrollView scrollView;
    private GridLayoutManager layoutManager;
    private ExploreAdapter exploreAdapter;
    private List<ExploreVM> exploreVMs;
    protected ExplorePresenter presenter;
    private LauchExploreDetail lauchExploreDetail;
    /**
     * Count requests sent but not yet answered: raised once per request and lowered in
     * showCountAsync.
     */
    private AtomicInteger loadCount = new AtomicInteger(0);
    private SdcardCapacityView sdcardCapacityView;
    private TwinklingRefreshLayout twinklingRefreshLayout;


    @Override
    protected int setContentView() {
        return R.layout.explore_fragment;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadClassifyDataAgainEventMessage message) {
        // Requests a fresh count for every category even while a round is open. The counter is
        // raised for each request, so loadCount waits until they all return.
        if (presenter != null && exploreVMs != null) {
            for (ExploreVM vm : exploreVMs) {
                presenter.getCountAsync(vm);
                loadCount.incrementAndGet();
            }
        }
    }


    /**
     * The adapter is built over exploreVMs, which initData creates, so initData must already have
     * run.
     */
    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(getContext(), 1);
        exploreRecyleView.setLayoutManager(layoutManager);
        exploreAdapter = new ExploreAdapter(getContext(), exploreVMs);
        exploreRecyleView.setAdapter(exploreAdapter);
        ((SimpleItemAnimator) exploreRecyleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void initView(View parent) {
        exploreRecyleView = (RecyclerView) parent.findViewById(R.id.explore_recyleview);
        scrollView = (NestedScrollView) parent.findViewById(R.id.explore_scrollview);
        twinklingRefreshLayout = (TwinklingRefreshLayout) parent.findViewById(R.id.ex_tr);
        this.sdcardCapacityView = parent.findViewById(R.id.sdcard_capacity);
        // Total and free internal storage are set here; the per-category sizes arrive later
        // through showCountAsync.
        SdcardCapacityView.SdcardData sdcardData = sdcardCapacityView.getSdcardData();
        sdcardData.setTotalSpace((FileUtil.getTotalInternalMemorySize()));
        sdcardData.setFreeSpace(FileUtil.getAvailableInternalMemorySize());
        this.sdcardCapacityView.setData(sdcardData);

    }

    @Override
    protected void initData(View parent) {
        presenter = new ExplorePresenter(this);
        presenter.attachView(this);
        lauchExploreDetail = new LauchExploreDetail();
        exploreVMs = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener(View parent) {
        setRecyclerViewAdapter();
        setListener();
    }

    private void setListener() {
        exploreRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), exploreRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are dropped before indexing exploreVMs.
                if (position < 0) {
                    return;
                }
                ExploreVM vm = exploreVMs.get(position);
                lauchExploreDetail.lauch(getContext(), vm);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Refresh, load-more and over-scroll are on only at the top (scrollY 0) or exactly at the
        // bottom. For example, a 2000 px child in an 800 px view has them on at 0 and 1200 and off
        // in between.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //当前垂直滚动条的y坐标位置为0 即滚到了顶端
                if (!(scrollY == 0)) {
                    //获取在当前视图内的View:
                    View childView = scrollView.getChildAt(0);
                    //判断NestedScrollView的高度是否和容器高度一致，来判断是否已经到达了底部
                    if (childView.getHeight() - scrollView.getHeight() == scrollView.getScrollY()) {
                        twinklingRefreshLayout.setEnableOverScroll(true);
                        twinklingRefreshLayout.setEnableRefresh(true);
                        twinklingRefreshLayout.setEnableLoadmore(true);
                    } else {
                        twinklingRefreshLayout.setEnableOverScroll(false);
                        twinklingRefreshLayout.setEnableRefresh(false);
                        twinklingRefreshLayout.setEnableLoadmore(false);
                    }
                } else {
                    twinklingRefreshLayout.setEnableOverScroll(true);
                    twinklingRefreshLayout.setEnableRefresh(true);
                    twinklingRefreshLayout.setEnableLoadmore(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after detaching, so the reload event handler, which checks for null, sends no
        // more requests.
        presenter.dettachView();
        presenter = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.loadData();
    }


    @Override
    public void showCategroy(List<ExploreVM> data) {
        // The insert notice covers positions 0 to size-1, which fits a first load into an empty
        // list.
        exploreVMs.addAll(data);
        exploreAdapter.notifyItemRangeInserted(0, data.size());
        loadCount();
    }

    /**
     * Sends one count request per category only when none are open. With six categories the
     * counter reaches 6, and until all six replies bring it back to 0, calls from onResume do
     * nothing.
     */
    private void loadCount() {
        if (loadCount.get() != 0) {
            return;
        }
        for (ExploreVM vm : exploreVMs) {
            presenter.getCountAsync(vm);
            loadCount.incrementAndGet();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        loadCount();
    }

    @Override
    public void showCountAsync(ExploreVM vm) {
        if (vm == null) {
            return;
        }
        // indexOf uses ExploreVM equality to find the row this reply belongs to.
        int position = exploreVMs.indexOf(vm);
        SdcardCapacityView.SdcardData sdcardData = sdcardCapacityView.getSdcardData();
        // Position picks the storage segment: 0 photos, 1 audio, 2 video, 4 documents, 5 apps. Any
        // other position only refreshes its row.
        switch (position) {
            case 1:
                sdcardData.setAudioCapacity(vm.getSize());
                break;
            case 0:
                sdcardData.setPhotoCapacity(vm.getSize());
                break;
            case 2:
                sdcardData.setVideoCapacity(vm.getSize());
                break;

            case 5:
                sdcardData.setAppCapacity(vm.getSize());
                break;
            case 4:
                sdcardData.setDocumentCapacity(vm.getSize());
                break;
        }
        sdcardCapacityView.setData(sdcardData);
        exploreAdapter.notifyItemChanged(position);
        // Lowered last, so once every reply has arrived, the next loadCount call can start a new
        // round.
        loadCount.decrementAndGet();
    }


    @Override
    public void onClick(View v) {

    }

}
