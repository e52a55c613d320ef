/*
 * Shows a read-only grid of the newly found photos, read as a JSON list from the "new_photo_list"
 * preference and titled with their count. initData must run before initView, because the grid
 * adapter is built from the list that initData loads.
 */
package com.zenrivio.anytrans.view.backup;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.FindNewPhotoAdapter;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * 新发现照片详情
 */

public class NewPhotoDetailActivity extends BaseActivity {
    private List<PhotoViewData> photoListViewData = new ArrayList<>();
    private GridView photoGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_detail);
        initData();
        initView();
    }

    private void initData() {
        String str = SavePreference.getStr(this, "new_photo_list");
        // Parses the stored JSON into view items; a null result is replaced by an empty list and
        // the screen is closed.
        photoListViewData = FastTransJson.fromToListJson(str, PhotoViewData.class);
        if(photoListViewData == null){
            photoListViewData = new ArrayList<>();
            // finish() does not stop this method, so the loop and title below still run on the
            // empty list and set the count to "0".
            finish();
        }
        for(PhotoViewData viewData : photoListViewData){
            // Clears any stored selection flags so no photo in the grid shows as selected.
            viewData.setSelected(false);
        }
        TextView textView = (TextView) findViewById(R.id.find_new_photo_title);
        textView.setText(StringUtils.format(getString(R.string.find_new_photo), String.valueOf(photoListViewData.size())));
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener((v) -> {
            finish();
        });
        photoGridView = (GridView) findViewById(R.id.photo_grid);
        // The adapter gets the list loaded in initData, or an empty list when parsing failed.
        photoGridView.setAdapter(new FindNewPhotoAdapter(this, photoListViewData, photoGridView));
    }
}
