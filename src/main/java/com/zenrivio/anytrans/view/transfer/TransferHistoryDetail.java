/*
 * Shows the records of one past transfer session and lets the user clear them. Intent extras
 * supply the session's title, size, time, id and platform. The presenter is asked for that
 * session's records, and show() converts each returned bean into view data appended to the list
 * the adapter reads. Clear opens ClearDailog: a true result deletes each record's file before the
 * database history, and false deletes only the history. Either way the activity returns RESULT_OK
 * with the session id. A downward swipe on the background, or releasing the close button, closes
 * the screen.
 */
package com.zenrivio.anytrans.view.transfer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.DeviceResourceId;
import com.zenrivio.anytrans.adpater.TransferHistoryDetailAdapter;
import com.zenrivio.anytrans.presenter.PhoneTransferPresenter;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.viewinterface.ITransferView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.view.window.ClearDailog;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.anytrans.viewmodel.transfer.TransferSessionViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferHistoryDetail extends BaseActivity implements ITransferView<List<TransferHistoryBean>> {
    private static final String TAG = TransferHistoryDetail.class.getCanonicalName();
    private GridLayoutManager transferHistroyLayoutManager;

    private TransferHistoryDetailAdapter transferHistoryDetailAdapter;

    /**
     * The adapter is given this exact list instance, so it is cleared and appended in place, never
     * reassigned.
     */
    private List<TransferSessionViewData> transferSessionViewDatas;

    private PhoneTransferPresenter presenter;
    private ImageButton close;
    private String name;
    private String countSize;
    private String time;
    private int sessionId;
    private String platForm;
    private ImageView deviceIcon;
    private TextView tvName;
    private TextView tvCountSize;
    private TextView tvTime;
    private TextView tvClear;
    private RecyclerView transferHistoryDetailList;
    private View close_bg;
    /**
     * These are boxed Floats so that null can mean no move has been recorded yet.
     */
    private Float mStartY;
    private Float mCurPosY;
    public static final int transferHistoryDetailRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide-in animation pairs with the push_bottom_out exit set in onPause.
        overridePendingTransition(R.anim.push_bottom_in, 0);
        setContentView(R.layout.transfer_history_detail_activity);
        // Order matters. The list must exist before the adapter is built in initFindView. The
        // extras must be read before their texts and icon are set. The records are loaded last,
        // once deviceIcon and the adapter exist.
        initData();
        getExtra();
        initFindView();
        setListener();
        loadRecordData();
    }

    // initialize the data
    private void initData() {
        transferSessionViewDatas = new ArrayList<>();
        // Instantiate the presenter and attach this view
        presenter = new PhoneTransferPresenter(TransferHistoryDetail.this);
        presenter.attachView(this);
    }

    /**
     * The list is cleared first so a reload does not append duplicates. The session id goes to the
     * presenter as the album id string. A start of 0 and a count of 10000 request a single large
     * page.
     */
    private void loadRecordData() {
        deviceIcon.setImageResource(DeviceResourceId.getResourceId(platForm));
        transferSessionViewDatas.clear();// clear the current data
        PageQueryRequestModel pageQueryRequestModel = new PageQueryRequestModel();
        pageQueryRequestModel.setAlbumId(sessionId + "");
        pageQueryRequestModel.setStart("0");
        pageQueryRequestModel.setCount("10000");
        presenter.listHistroy(pageQueryRequestModel);
    }

    private void getExtra() {
        Intent intent = getIntent();// Gets the object that started this Activity
        name = intent.getStringExtra("Name");
        countSize = intent.getStringExtra("CountSize");
        time = intent.getStringExtra("Time");
        // The id is -1 when the caller passed none.
        sessionId = intent.getIntExtra("sessionId", -1);
        platForm = intent.getStringExtra("platform");
    }

    private void initFindView() {
        close = (ImageButton) findViewById(R.id.close);
        tvName = (TextView) findViewById(R.id.phone_name);
        tvName.setText(name);
        tvCountSize = (TextView) findViewById(R.id.count_size);
        tvCountSize.setText(countSize);
        tvTime = (TextView) findViewById(R.id.time);
        tvTime.setText(time);
        tvClear = (TextView) findViewById(R.id.clear);
        transferHistoryDetailList = (RecyclerView) findViewById(R.id.transfer_history_list);
        close_bg = findViewById(R.id.close_bg);
        deviceIcon = findViewById(R.id.title_icon);
        setRycyleviewLayout();
    }

    private void setRycyleviewLayout() {
        // A span count of 1 lays the records out as a single column.
        transferHistroyLayoutManager = new GridLayoutManager(this, 1);
        transferHistoryDetailList.setLayoutManager(transferHistroyLayoutManager);
        transferHistoryDetailAdapter = new TransferHistoryDetailAdapter(this, transferSessionViewDatas);
        transferHistoryDetailList.setAdapter(transferHistoryDetailAdapter);
        ((SimpleItemAnimator) transferHistoryDetailList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        // Returning true consumes every touch, and the screen closes only when the finger lifts.
        close.setOnTouchListener((View.OnTouchListener) (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                finish();
            }
            return true;
        });
        tvClear.setOnClickListener((v) -> {
            showDeleteDialog();
        });
        // Every event is consumed. The close depends on the last move position compared with the
        // down position.
        close_bg.setOnTouchListener((v, e) -> {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Gets the initial Y value of the slide
                            mStartY = e.getY();
                            break;
                        // The screen closes only for a downward drag of more than 80 pixels. A
                        // start of 100 and a last move of 200 give a difference of 100 and close
                        // it. A difference of 50, or an upward drag, becomes a click instead.
                        case MotionEvent.ACTION_UP:
                            // The end point Y value is minus the start point Y value to get the value to take care of the direction of the slide
                            if (mCurPosY != null && mCurPosY - mStartY > 0
                                    && (Math.abs(mCurPosY - mStartY) > 80)) {
                                finish();
                            } else {
                                // A tap or short drag is reported as a click, so click handling
                                // and accessibility still work.
                                v.performClick();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // record the real-time Y value of the slide
                            mCurPosY = e.getY();
                            break;
                    }
                    return true;
                }
        );
    }

    private void showDeleteDialog(){
        new ClearDailog(this, (result) -> {
            // File paths are collected before branching, but only the true branch uses them.
            Map<Integer, String> selectedItems = getUrlsByPosition();
            if (!result) {
                deleteRecord();
                return;
            }
            // Each index maps to one record's file path, which delete(index) removes with
            // FileUtil.delete. complete() then removes the database history and closes the screen.
            DeleteAsync deleteAsync=new DeleteAsync(this,selectedItems) {
                @Override
                public void delete(int index) {
                    FileUtil.delete(selectedItems.get(index));
                }

                @Override
                public void deleteConfirm() {
                }
                @Override
                public void complete() {
                    deleteRecord();
                }
            };
            deleteAsync.setAsk(false);
            deleteAsync.ensureDelete();
        });
    }

    /**
     * Deletes the session's history rows, then hands the caller the session id and a deleteFile
     * flag of "1" before finishing. Both dialog branches end here.
     */
    private void deleteRecord() {
        SqliteClientManager.getInstance().deleteHistory(String.valueOf(sessionId));
        Intent intent = new Intent();
        intent.putExtra("deleteSesion", sessionId);
        intent.putExtra("deleteFile", "1");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @NonNull
    private Map<Integer, String> getUrlsByPosition() {
        Map<Integer, String> selectedItems = new HashMap<>();
        try {
            if (null != transferSessionViewDatas) {
                int index = 0;
                for (TransferSessionViewData data : transferSessionViewDatas
                ) {
                    selectedItems.put(index, data.getUrl());
                    index++;
                }
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "prepare selectedItems ex:" + e.getMessage());
        }
        return selectedItems;
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.push_bottom_out);
        super.onPause();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The presenter is detached and released so nothing keeps a reference to the destroyed
        // activity.
        presenter.dettachView();
        presenter=null;
    }

    @Override
    public void show(List<TransferHistoryBean> datas) {
        if (transferSessionViewDatas == null) {
        } else {
            TransferSessionViewData transferSessionViewData;
            for (TransferHistoryBean d : datas
            ) {
                transferSessionViewData = new TransferSessionViewData();
                transferSessionViewData.setType(2);
                transferSessionViewData.setName(d.getName());
                transferSessionViewData.setSize(d.getSize());
                transferSessionViewData.setState(d.getState());
                transferSessionViewData.setUrl(d.getUrl());
                transferSessionViewDatas.add(transferSessionViewData);
            }
            datas.clear();
        }
        transferHistoryDetailAdapter.notifyDataSetChanged();
    }
}
