/*
 * Shows local photos in a four-column grid of square cells, and can collapse to four cells with a
 * "+N" label on the fourth. Tapping a selected cell saves the whole list as JSON in preferences
 * and opens the detail screen. Tapping any other cell opens an image viewer over only the image
 * entries, starting at the tapped one. Cell positions pass through the view tag, which getView
 * sets and onClick reads.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.backup.NewPhotoDetailActivity;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

/**
 * Photo cell adapter.
 */
public class FindNewPhotoAdapter extends SimpleAdapter<PhotoViewData> {

    private int imageSize;
    private GridView gridView;
    public FindNewPhotoAdapter(Context context, List<PhotoViewData> data,GridView gridView) {
        super(context, data);
        // Cell side is a quarter of the screen width less 20dp, minus 4dp; for example a 1080px
        // screen at density 3 gives (1080 - 60) / 4 - 12 = 243px.
        int sw = DensityUtils.getScreenW(context) - DensityUtils.dp2px(20);
        imageSize = sw / 4;
        imageSize = imageSize - DensityUtils.dp2px(4);
        this.gridView = gridView;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the adapter position set in getView.
        if (data.get((Integer) view.getTag()).isSelected()) {
            SavePreference.save(context, "new_photo_list", FastTransJson.toJson(data));
            context.startActivity(new Intent(context, NewPhotoDetailActivity.class));
        } else {
            List<String> imageUrls = new ArrayList<>();
            List<String> names = new ArrayList<>();
            int position = 0;
            // Only entries whose MIME type maps to image reach the viewer, so the start position
            // is counted within that filtered list: with [video, A, B] and B tapped, the urls are
            // [A, B] and position is 1.
            for (PhotoViewData d : data) {
                String type = FileClassification.getInstance().getFileTypeMedia(FileClassification.getInstance().getMimeTypeFromUrl(d.getUrl()));
                if (type != null && type.equals("image")) {
                    if (d == data.get((Integer) view.getTag())) {
                        position = imageUrls.size();
                    }
                    imageUrls.add(d.getUrl());
                    names.add(d.getName());
                }
            }
            // Logs an analytics event before the viewer opens.
            FirebaseClient.send("preview_media_preview","scene","backup");
            // The viewer animates from the grid cells' R.id.image views, matched against data.
            new Diooto(context)
                    .urls(imageUrls.toArray(new String[]{}))
                    .names(names)
                    .type(DiootoConfig.PHOTO)        //图片加载类型（图片-DiootoConfig.PHOTO，gif 图-DiootoConfig.GIF）
                    .immersive(false)                //是否沉浸式
                    .position(position)        //图片位置
                    .photoViews(gridView, R.id.image, data)
                    .setIndicator(new TextIndexIndicator()) //图片位置指示器
                    .setProgress(new DefaultCircleProgress()) //加载进度
                    .start();
        }
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // The click listener is set once per inflated cell, while the tag below is refreshed on
        // every bind so a reused cell reports its new position.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_find_new_photo, viewGroup, false);
            view.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
            view.setOnClickListener(this);
        }
        // The label shows only on the fourth cell when that entry is selected; with 10 photos it
        // reads "+6".
        view.findViewById(R.id.more_image).setVisibility(pos == 3 && data.get(pos).isSelected() ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.more_image)).setText(data.size() > 4 ? "+" + (data.size() - 4) : "");

        ((ImageView) view.findViewById(R.id.image)).setImageResource(R.mipmap.photo_default);
        // The placeholder set just above covers the cell while this loads, so a reused cell does
        // not keep its previous photo; ImageSize asks for a decode at cell size.
        String imageUrl = data.get(pos).getUrl();
        MainApplication.imageLoader.displayImage("file://" + imageUrl,  (ImageView) view.findViewById(R.id.image), new ImageSize(imageSize, imageSize));
        view.setTag(pos);
        return view;
    }

    @Override
    public int getCount() {
        // More than four entries with the fourth one selected collapse the grid to four cells;
        // otherwise every entry gets a cell.
        if (data.size() > 4 && data.get(3).isSelected()) {
            return 4;
        }
        return data.size();
    }
}
