/*
 * Full-screen pager over a shared photo list, with optional deletion and a result that reports the
 * deleted ids. initData reads the start position and candel from the intent's "bundle" extra and
 * takes the list from SharePhotoListViewDataManager. It narrows the list with PreviewImageModel
 * and finds the start photo's index again by id. Page changes keep position and the counter in
 * step. A confirmed delete records the id, passes the list and position to the presenter and drops
 * the page. Leaving through the return button, its background or the back key stores the ids as
 * JSON in the result, and onDestroy recycles bitmaps and clears the shared list.
 */
package com.zenrivio.anytrans.view.play;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.ExPhotoPreviewAdapter;
import com.zenrivio.anytrans.presenter.PhotoPreviewPresenter;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.anytrans.viewmodel.SharePhotoListViewDataManager;
import com.zenrivio.anytrans.viewmodel.manager.ImageViewData;
import com.zenrivio.anytrans.viewmodel.manager.PreviewImageModel;
import com.zenrivio.anytrans.widget.SetDialogView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends BaseActivity {
    /**
     * Used as the result code in setResult, not as a request code.
     */
    private final int normalPatternPreviewrequestcode = 0x2;
    private final int deletePreviewrequestcode = 0x3;
    /**
     * Passed with the start position to PreviewImageModel.getPreviewList when the shown list is
     * narrowed.
     */
    private final int limit = 199;
    private final static String TAG = PhotoPreviewActivity.class.getName();

    private ExPhotoPreviewAdapter photoPreviewAdapter;
    private ViewPager previewPager;
    private PhotoPreviewPresenter photoPreviewPresenter;
    /**
     * Index into photoViewDatas after narrowing, and the pager's current page; the page listener
     * and delete both read it.
     */
    private int position;

    private ImageButton lefRetrunIb;
    private View viewBg;
    private TextView tvTime;
    private ImageView deleteIV;
    private List<PhotoViewData> photoViewDatas;
    private List<ImageViewData> imageViewDatas;

    /**
     * Id of the photo opened from the full list; it stays null when position is out of range.
     */
    private String startId;

    private Intent intent;
    /**
     * Ids deleted during this preview, in order; setResult serialises them.
     */
    private List<String> deletes;

    private String candel;

    private View deleteBg;

    private View topBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_photo_preview_activity);
        // initData must run first because initView builds the adapter from imageViewDatas, and
        // update needs tvTime from initView.
        initData();
        initView();
        init_lefReturn();
        update();
    }

    private void initData() {
        // The launching intent must carry a "bundle" extra; a missing position key reads as 0.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        photoPreviewPresenter = new PhotoPreviewPresenter();
        position = bundle.getInt("position");
        candel = bundle.getString("candel");
        photoViewDatas = SharePhotoListViewDataManager.getInstance().getList();
        if(photoViewDatas !=null && photoViewDatas.size() > position){
            startId = photoViewDatas.get(position).getId();
        }

        PreviewImageModel model = new PreviewImageModel();
        photoViewDatas = model.getPreviewList(photoViewDatas,position,limit);
        // The narrowed list may not start at the same photo as the full one, so the start index is
        // found again by id.
        position = model.getRealPosition(photoViewDatas,startId);
        imageViewDatas = model.prepare(photoViewDatas);

        deletes = new ArrayList<>();
    }

    private void initView() {
        previewPager = (ViewPager) findViewById(R.id.preview_id);
        lefRetrunIb = (ImageButton) findViewById(R.id.ib_return);
        tvTime = (TextView) findViewById(R.id.tv_time);
        deleteIV = (ImageView) findViewById(R.id.delete_id);
        viewBg = findViewById(R.id.bg_ib_return);
        deleteBg = findViewById(R.id.bg_bottom);
        topBg = findViewById(R.id.bg_top);

        photoPreviewAdapter = new ExPhotoPreviewAdapter(imageViewDatas, previewPager, this, this);

        previewPager.setAdapter(photoPreviewAdapter);
        // The start page is selected after the adapter is set, so the pager opens on the tapped
        // photo.
        previewPager.setCurrentItem(position);

        fullscreen();
        deleteIV.setOnClickListener(v -> {
            ensureDelete();
        });
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps position on the shown page so that delete and the counter act on it.
                position = i;
                update();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A candel of "no" keeps the delete controls hidden. showControls checks it again so that
        // toggling the overlay never shows them.
        if ("no".equals(candel)) {
            deleteIV.setVisibility(View.INVISIBLE);
            deleteBg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows or hides the overlay. On show, the delete icon and its background appear only when
     * candel is not "no".
     */
    public void showControls(Boolean isShow) {
        if (isShow) {
            if (!"no".equals(candel)) {
                deleteIV.setVisibility(View.VISIBLE);
                deleteBg.setVisibility(View.VISIBLE);
            }
            topBg.setVisibility(View.VISIBLE);
            lefRetrunIb.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
        } else {
            deleteIV.setVisibility(View.INVISIBLE);
            deleteBg.setVisibility(View.INVISIBLE);

            topBg.setVisibility(View.INVISIBLE);
            lefRetrunIb.setVisibility(View.INVISIBLE);
            tvTime.setVisibility(View.INVISIBLE);
        }

        if ("no".equals(candel)) {
            deleteIV.setVisibility(View.INVISIBLE);
            deleteBg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks for confirmation. Confirm runs delete, and cancel restores full screen and the delete
     * icon.
     */
    private void ensureDelete() {
        SetDialogView dialog = new SetDialogView(this);
        dialog.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                delete();
            }

            @Override
            public void cancel(View view) {
                cancelDelete();
            }
        }, getString(R.string.photodelete_dialog_tv_notice), getString(R.string.photodelete_dialog_tv_ensuredelete), getString(R.string.cancel), getString(R.string.delete));
    }

    private void cancelDelete() {
        fullscreen();
        deleteIV.setVisibility(View.VISIBLE);
    }

    private void delete() {
        try{
            // The id is read before the presenter's delete runs on the same list and position.
            String id = photoViewDatas.get(position).getId();
            deletes.add(id);
            photoPreviewPresenter.delete(photoViewDatas,position);
            // A size of 1 means the photo just deleted was the only one, so the activity closes
            // instead of removing a page.
            if(imageViewDatas == null || imageViewDatas.size() == 1){
                finish();
                return;
            }
            photoPreviewAdapter.removeViewData(position);
            update();
        }catch (Exception ex){
            LogMessagerUtil.logDebug(TAG, "delete photo in preview ex:" + ex.getMessage());
        }

        // Runs after a page removal and also after a caught exception, restoring full screen and
        // the icon.
        fullscreen();
        deleteIV.setVisibility(View.VISIBLE);
    }

    private void init_lefReturn() {
        lefRetrunIb.setOnClickListener(v -> {
            setResult();
            finish();
        });
        viewBg.setOnClickListener(v -> {
            setResult();
            finish();
        });
    }

    private void setResult() {
        // Result shape: code 0x2 and extra "bundle" with key "deletesJson" holding a JSON array,
        // e.g. ["12","15"] after two deletions or [] after none.
        intent = new Intent();
        Gson gson = new Gson();
        String json = gson.toJson(deletes);
        Bundle bundle = new Bundle();
        bundle.putString("deletesJson", json);
        intent.putExtra("bundle", bundle);
        this.setResult(normalPatternPreviewrequestcode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void update() {
        // The counter shows a one-based index, e.g. position 0 of 5 photos gives "1/5". It is set
        // only when the formatted date is non-empty and splits on "#" into exactly two parts;
        // otherwise the text stays as it was.
        String date = TimeUtil.getFormatTime(photoViewDatas.get(position).getDateAdded());
        if (!TextUtils.isEmpty(date)) {
            String[] dateStr = date.split("#");
            if (dateStr != null && dateStr.length == 2) {
                tvTime.setText((position + 1) + "/" + photoViewDatas.size());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before the default back handling closes the activity, so the
            // caller still gets the deleted ids.
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Bitmaps are recycled and the shared list cleared, so the next launch must set the list
        // again.
        recyle();
        SharePhotoListViewDataManager.getInstance().setList(null);
    }

    /**
     * Recycles every bitmap not yet recycled, then empties the list. An exception is logged and
     * the rest of the loop is skipped.
     */
    private void recyle(){
        try {
            if(imageViewDatas != null){
                for(int i = 0 ;i < imageViewDatas.size();i++){
                    Bitmap bitmap = imageViewDatas.get(i).getBitmap();
                    if(bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
                imageViewDatas.clear();
            }
        }catch (Exception ex){
            LogMessagerUtil.logDebug(TAG,"recyle resouce ex:" + ex.getMessage());
        }
    }

    private void fullscreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Hides the status and navigation bars. Immersive sticky lets a swipe show them briefly
        // without leaving full screen.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
