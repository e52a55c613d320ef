/*
 * Shows the photos of one album, whose id comes from the launching intent's albumId extra, in a
 * four-column grid grouped under date headers. The user picks photos here, and a chosen file path
 * is handed back to the caller. onCreate sets up data, then views, then sends the first page
 * request through MediaPresenter. The presenter answers through list, which turns each PhotoData
 * into a photo item, placed after a day header when the day changes. Scrolling to the end requests
 * further pages, and the adapter reports selection changes back through
 * nofityFromPhotoTimeLineAdpter.
 */
package com.zenrivio.anytrans.view.market.schoolmarket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.SchoolShareImageRecyclerviewAdapter;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.photo.CPhotoModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.RenderActionBar;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ResponseListData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Of the IMediaView callbacks, only list is acted on; transfer, delete and albumList have empty
 * bodies.
 */
public class SelectImageActivity extends AppCompatActivity implements IMediaView<Collection<BucketResponseData>, ResponseListData>
{
    private static final String TAG = SelectImageActivity.class.getName();
    private Context mContext;

    private TextView tvNoPhoto;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView photoTimelineListView;
    private GridLayoutManager layoutManager;
    /**
     * True while a page request is pending; it keeps scroll paging and pull-to-refresh from
     * starting another request, and list clears it in its finally block.
     */
    private boolean loading;
    //自定义
    private ICMediaModel mediaModel;
    protected MediaPresenter presenter;
    /**
     * Rows of the grid, mixing date headers (image flag false) and photo items, so its size counts
     * both kinds.
     */
    private List<PhotoViewData> photoListViewData;
    private SchoolShareImageRecyclerviewAdapter  schoolShareImageRecyclerviewAdapter;

    private ImageButton ibReturn;
    private TextView selectAll;
    private TextView selectedCountTV;

    private TextView tvTransfer;
    private String currentAlbumId;
    //key:position,value:filePath
    private Map<Integer, String> selectedItems;

    /**
     * Number of date header rows in photoListViewData; subtracting it from a row count gives the
     * number of photos, as in the next page's start offset and the all-selected check.
     */
    private long timeItemsCount = 0;
    /**
     * Day (yyyy-MM-dd) of the last photo placed; null means the next result is a fresh first page
     * that clears the grid before filling it.
     */
    private String startDay = null;
    /**
     * While this is Select, pull-to-refresh is refused.
     */
    private ManagerViewPageState currentPageState = ManagerViewPageState.Select;
    private View anim_line_view;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        RenderActionBar.NoActionBar(this);
        RenderActionBar.statusBarColor(this);
        setContentView(R.layout.transfer_explore_album_detail_activity);
        // initData must run first: initView builds the adapter from the row list and selection
        // map, and loadData needs the presenter and the refresh view.
        initData();
        initView();
        loadData();
    }

    private void initData()
    {
        this.presenter = new MediaPresenter(this);
        this.presenter.attachView(this);
        this.mContext = this;
        // Given to the presenter through setModel on every loadData.
        this.mediaModel = new CPhotoModel();

        this.selectedItems = new HashMap();
        this.photoListViewData = new ArrayList();

        // Passed unchanged into every page request, including when the intent carries no albumId
        // and this is null.
        currentAlbumId = getIntent().getStringExtra("albumId");
    }

    public void initView()
    {
        swipeRefreshLayout = findViewById(R.id.refresh);
        photoTimelineListView = findViewById(R.id.photo_list_id);
        ibReturn = findViewById(R.id.back_transfer);
        selectedCountTV = findViewById(R.id.title_transfer);
        // Starts at 0; the adapter callback rewrites it as selections change.
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        this.selectAll = findViewById(R.id.select_all_transfer);
        // Select-all stays hidden, though setListener still wires its click handler.
        this.selectAll.setVisibility(View.GONE);
        tvTransfer = findViewById(R.id.transfer);
        tvTransfer.setText(StringUtils.format(getString(R.string.share_photos) + "(%1$s)", "0"));
        tvNoPhoto = findViewById(R.id.tv_no_photo);
        anim_line_view = findViewById(R.id.anim_line_view);
        anim_line_view.setVisibility(View.INVISIBLE);
        setRecyclerViewAdapter();
        setListener();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaches this view from the presenter before the reference is dropped.
        this.presenter.dettachView();
        this.presenter = null;
    }

    private void setRecyclerViewAdapter()
    {
        // Four photos per row.
        layoutManager = new GridLayoutManager(mContext, 4);
        photoTimelineListView.setLayoutManager(layoutManager);
        // The adapter is given the row list and selection map objects that this activity also
        // reads, and it reports selection changes to nofityFromPhotoTimeLineAdpter.
        schoolShareImageRecyclerviewAdapter = new SchoolShareImageRecyclerviewAdapter(mContext, photoListViewData, selectedItems, this::nofityFromPhotoTimeLineAdpter);
        photoTimelineListView.setAdapter(schoolShareImageRecyclerviewAdapter);
        ((SimpleItemAnimator) photoTimelineListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    private void setListener()
    {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh is declined, and its spinner stopped at once, while a page is loading
                // or the page is in Select state; otherwise the spinner stays on and loadData
                // reloads from offset 0.
                if (loading || currentPageState == ManagerViewPageState.Select)
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
                else
                {
                    resetLoading(true);
                    loadData();
                }
            }
        });


        photoTimelineListView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls with no request pending can trigger the next page.
                if (dy > 0 && layoutManager != null && !loading)
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // True once the last row is on screen, that is, when the first visible
                    // position plus the visible child count reaches the total.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        PageQueryRequestModel pageQueryRequestModel = new PageQueryRequestModel();
                        pageQueryRequestModel.setAlbumId(currentAlbumId);
                        // The offset counts photos only: with 3 date headers and 20 photos,
                        // totalItemCount is 23 and start is 20.
                        pageQueryRequestModel.setStart(String.valueOf(totalItemCount - timeItemsCount));
                        pageQueryRequestModel.setCount("1000");
                        // Set before the call so scroll events arriving before the reply do not
                        // send the same request again.
                        loading = true;
                        presenter.list(pageQueryRequestModel);
                    }
                }
            }
        });

        selectAll.setOnClickListener(v ->
        {
            // The tag holds the select-all state; a missing tag counts as false, so the first
            // click selects all.
            if (selectAll.getTag() == null)
            {
                selectAll.setTag(false);
            }
            selectAll.setTag(!(boolean) selectAll.getTag());
            schoolShareImageRecyclerviewAdapter.selectAll((boolean) selectAll.getTag());
            // The label names what the next click will do.
            selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);

        });
        ibReturn.setOnClickListener(v ->
        {

            finish();

        });

        tvTransfer.setOnClickListener(v ->
        {
            send();
        });

    }

    private void clearAllViewData()
    {
        // The header counter is reset along with the rows, so counting starts again.
        photoListViewData.clear();
        timeItemsCount = 0;
        schoolShareImageRecyclerviewAdapter.notifyDataSetChanged();
    }

    private void loadData()
    {
        // Clearing startDay makes the next list result wipe the current rows, so this reloads from
        // the first page.
        startDay = null;
        presenter.setModel(this.mediaModel);
        PageQueryRequestModel pageQueryRequestModel = new PageQueryRequestModel();
        pageQueryRequestModel.setStart("0");
        pageQueryRequestModel.setCount("1000");
        pageQueryRequestModel.setAlbumId(currentAlbumId);
        loading = true;
        presenter.list(pageQueryRequestModel);
    }

    @Override
    public void transfer()
    {

    }

    @Override
    public void delete()
    {

    }

    /**
     * The presenter calls this with a page of photos; an exception while building rows is only
     * logged, and loading is cleared in every case so paging can resume.
     */
    @Override
    public void list(ResponseListData data)
    {
        try
        {
            handleListResult(data);
        }
        catch (Exception ex)
        {
            LogMessagerUtil.logDebug(TAG, "handle photo list result ex:" + ex.getMessage());
        }
        finally
        {
            loading = false;
        }
    }

    private boolean handleListResult(ResponseListData data)
    {
        // Only the first result after loadData clears the grid; later pages append.
        if (startDay == null)
        {
            clearAllViewData();
        }
        if (data != null && data.getDataList() != null)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.set2DigitYearStart(new Date(1970, 01, 01));
            List<PhotoData> dataList = data.getDataList();
            for (PhotoData photo : dataList)
            {
                // createTime is scaled by 1000 to milliseconds before formatting.
                long createTime = photo.getCreateTime() * 1000L;
                // The first photo of a fresh load gets a header added straight to the row list,
                // and the header counter restarts at 1.
                if (startDay == null)
                {
                    PhotoViewData headerData = new PhotoViewData();
                    headerData.setImage(false);
                    startDay = sdf.format(createTime);
                    headerData.setTime(startDay);
                    headerData.setId(startDay);
                    headerData.setDateAdded(photo.getCreateTime());
                    photoListViewData.add(headerData);
                    timeItemsCount = 1;
                }
                else
                {
                    String tempDay = sdf.format(createTime);
                    // A header is added whenever a photo's day differs from the previous photo's,
                    // so grouping relies on date order; a day that reappears later gets a second
                    // header. Because startDay carries over between pages, a page that continues
                    // the same day adds no header.
                    if (!tempDay.equals(startDay))
                    {
                        PhotoViewData headerData = new PhotoViewData();
                        headerData.setImage(false);
                        startDay = tempDay;
                        headerData.setTime(startDay);
                        headerData.setId(startDay);
                        headerData.setDateAdded(photo.getCreateTime());
                        schoolShareImageRecyclerviewAdapter.update(headerData);
                        timeItemsCount++;
                    }
                }
                // Each photo becomes one grid item, passed to the adapter after any header for its
                // day.
                PhotoViewData photItemData = new PhotoViewData();
                photItemData.setId(photo.getId());
                photItemData.setSize(photo.getSize());
                photItemData.setUrl(photo.getUrl());
                photItemData.setThumbnail_id(photo.getThumbnailId());
                photItemData.setThumbnail_url(photo.getThumbnailUrl());
                photItemData.setDateAdded(photo.getCreateTime());
                schoolShareImageRecyclerviewAdapter.update(photItemData);
            }
            // Empties the response's list once its items have been copied into rows.
            dataList.clear();
            // Turns off the spinner and clears loading.
            resetLoading(false);
        }
        else
        {
            // A null response or list only stops the spinner; earlier rows stay, unless this was a
            // fresh load, which already cleared them above.
            swipeRefreshLayout.setRefreshing(false);
            loading = false;
        }

        // The empty-state text shows when no rows, headers included, exist.
        if (photoListViewData.size() == 0)
        {
            tvNoPhoto.setVisibility(View.VISIBLE);
        }
        else
        {
            tvNoPhoto.setVisibility(View.INVISIBLE);
        }
        return true;
    }


    @Override
    public void albumList(Collection<BucketResponseData> datas)
    {

    }

    /**
     * Keeps the loading flag and the refresh spinner in step.
     */
    private void resetLoading(boolean loading)
    {
        this.loading = loading;
        this.swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Only changeSelectedCount is handled; every event returns true.
     */
    private boolean nofityFromPhotoTimeLineAdpter(SelectViewEvent event)
    {
        switch (event.type)
        {
            case changeSelectedCount:
            {
                if (this.selectedItems.size() != 0)
                {
                    int totalCount = this.photoListViewData.size();
                }
                // The selection map's size is the number of chosen photos, shown in the title and
                // on the share button.
                this.selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(this.selectedItems.size())));
                tvTransfer.setText(StringUtils.format(getString(R.string.share_photos) + "(%1$s)", String.valueOf(this.selectedItems.size())));
                // All photos count as selected when selections plus header rows equal the row
                // count: with 2 headers and 10 photos (12 rows), 10 selections make 12, so the tag
                // becomes true and the next select-all click deselects.
                if (this.photoListViewData != null && (selectedItems.size() + timeItemsCount) == this.photoListViewData.size())
                {
                    selectAll.setTag(true);
                }
                else
                {
                    selectAll.setTag(false);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    private void send()
    {
        // With no selection, nothing happens and the screen stays open.
        if (this.selectedItems == null || this.selectedItems.size() == 0)
        {
            return;
        }
        // Only one path is returned: the loop stops after the first key the HashMap yields, whose
        // order is not defined, and sets that path as the shareImagePath extra with result code
        // 3000.
        Set<Integer> keys = this.selectedItems.keySet();
        for (Integer key : keys)
        {
            String selectedFilePath = this.selectedItems.get(key);

            Intent intent = new Intent();
            intent.putExtra("shareImagePath", selectedFilePath);

            setResult(3000, intent);

            break;
        }
        // Finishing hands the result to the caller.
        finish();
    }

}
