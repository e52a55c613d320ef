/*
 * Runs a fixed search, download and progress-notification chain through a DownloadPresenter backed
 * by an AirMediaModel. A click on the search button sends a keyword request, and the presenter
 * answers through searchResult. That method sends the first hit's page URL to searchDetail, and
 * searchDetailResult turns the first video entry into a download. Progress reports then arrive in
 * showDownloadProgess, which posts one custom notification per ProgressData and updates its bar on
 * later reports. The two maps tie each ProgressData to its RemoteViews and Notification, so the
 * first report creates them and later ones reuse them.
 */
package com.zenrivio.anytrans.view.mediadownloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.model.airmedia.AirMediaModel;
import com.zenrivio.anytrans.model.airmedia.DownloadItemData;
import com.zenrivio.anytrans.model.airmedia.KeywordSearchItem;
import com.zenrivio.anytrans.model.airmedia.KeywordSearchResultData;
import com.zenrivio.anytrans.model.airmedia.SearchDetailItem;
import com.zenrivio.anytrans.model.airmedia.SearchDetailRequestData;
import com.zenrivio.anytrans.model.airmedia.SearchDetailResultData;
import com.zenrivio.anytrans.model.airmedia.SearchRequestData;
import com.zenrivio.anytrans.model.common.IModel;
import com.zenrivio.anytrans.presenter.DownloadPresenter;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.viewinterface.IDownloaderView;
import com.zenrivio.protocol.ProgressData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDownloaderActivity extends BaseActivity implements IDownloaderView {

    private static final String TAG = MediaDownloaderActivity.class.getName();

    private DownloadPresenter presenter;

    /**
     * The model handed to the presenter in initData; the activity only keeps the reference.
     */
    private IModel downloadModel;

    private Button downloadBtn;

    private Button searchBtn;

    private NotificationManager notificationManager;
    /**
     * Holds the last notification built; the update branch reads from dataNotificationMap instead.
     */
    private Notification notification;


    /**
     * Filled on a ProgressData's first report. HashMap lookups use ProgressData's equals and
     * hashCode, so a later report reaches the same notification only if it compares equal to the
     * first.
     */
    private Map<ProgressData, RemoteViews> dataRemoteViewsMap;

    private final Map<ProgressData, Notification> dataNotificationMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_downloader_activity);

        initData();
        initView();
    }


    private void initData() {
        // The view is attached and the model set before any click can call search, so the
        // presenter has both when requests start.
        presenter = new DownloadPresenter(this);
        presenter.attachView(this);
        downloadModel = new AirMediaModel();
        presenter.setModel(downloadModel);

        dataRemoteViewsMap = new HashMap<>();

        // The notification manager comes from the application context, not the activity.
        notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void initView() {
        downloadBtn = (Button) findViewById(R.id.download);
        searchBtn = (Button) findViewById(R.id.media_search);

        setListener();
    }

    private void setListener() {
        searchBtn.setOnClickListener(v -> {
            try {
                SearchRequestData data = new SearchRequestData();
                // A fixed keyword and a cap of 20 results; the reply comes back through
                // searchResult.
                data.setKeyword("林俊杰");
                data.setLimit(20);
                presenter.search(data);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "download media ex:" + e.getMessage());
            }
        });

        downloadBtn.setOnClickListener(v -> {});
    }


    /**
     * Creates or updates one download's notification. A ProgressData not yet in the map is shown
     * fresh, unless its member id is empty, in which case nothing is posted. Any other call goes
     * to the update branch. A null data lands there too and returns at the containsKey check,
     * because the map holds no null key.
     */
    private void showTaskBar(ProgressData data) {

        if (data != null && !dataRemoteViewsMap.containsKey(data)) {
            if (TextUtils.isEmpty(data.getMemberId())) {
                return;
            }

            //show
            Context context = MainApplication.getContext();
            NotificationCompat.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a channel is required. Its id is the member id, so each download
                // gets its own low-importance channel.
                NotificationChannel notificationChannel = new NotificationChannel(data.getMemberId(), "Name", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());// 创建Notification.Builder对象
            } else {
                notificationBuilder = new NotificationCompat.Builder(context);// 创建Notification.Builder对象
            }
            RemoteViews remoteViews = new RemoteViews("com.zenrivio.anytrans", R.layout.media_downloader_linearlayout);
            dataRemoteViewsMap.put(data,remoteViews);
            // The cancel button fires a broadcast with this action; the request code and flags are
            // both 0.
            remoteViews.setOnClickPendingIntent(R.id.cancel_download,
                    PendingIntent.getBroadcast(this,0,new Intent("com.zenrivio.anytrans.broadcast.CANCELDOWNLOADER"),0));
            notification = notificationBuilder
                    .setSmallIcon(R.drawable.icon_transfer_1x) // 设置状态栏里面的图标（小图标）
                    .setContent(remoteViews)
                    .setAutoCancel(true)
                    .build();
            dataNotificationMap.put(data, notification);
            // Tag member id plus id 0 names the notification, so the update branch's notify with
            // the same pair replaces it.
            notificationManager.notify(data.getMemberId(), 0, notification);
        } else {
            //update
            if(!dataRemoteViewsMap.containsKey(data)) return;
            RemoteViews remoteViews = dataRemoteViewsMap.get(data);
            long totalSize = data.getContentLength();
            if(totalSize !=0){
                // Rounds half up to a whole percent: 2 of 3 bytes gives 66.67 + 0.5 = 67.17, cast
                // to 67.
                int progress = (int)((data.getCurrentSize() * 1.0d /totalSize)*100 + 0.5);
                System.out.println("Progress------------------------:"+progress);
                remoteViews.setProgressBar(R.id.download_taskbar_progress,100,progress,false);
            }
            else {
                System.out.println("Unkonwn Progress------------------------:");
                // A content length of 0 means the size is unknown, so the bar is shown
                // indeterminate and no division is done.
                remoteViews.setProgressBar(R.id.download_taskbar_progress, 100,0,true);
            }

            notificationManager.notify(data.getMemberId(), 0, dataNotificationMap.get(data));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaches this view from the presenter and drops the reference. This happens once
            // only, since a null presenter skips the block.
            presenter.dettachView();
            presenter = null;
        }
    }

    @Override
    public void showDownloadProgess(ProgressData data) {
        // Errors while building or posting the notification are logged and go no further.
        try{
            showTaskBar(data);
        }catch (Exception ex){
            LogMessagerUtil.logDebug(TAG,"show progress in notifycation ex:" + ex.getMessage());
        }
    }

    @Override
    public void searchResult(KeywordSearchResultData data) {
        System.out.println("aaaaaaaaaaaaaa");
        // A null or empty result ends the chain here. Otherwise only the first item's page URL is
        // used for the detail request.
        if(data == null) return;
        List<KeywordSearchItem> items = data.getItems();
        if (items == null || items.size() == 0) {
            return;
        }

        try{
            SearchDetailRequestData request = new SearchDetailRequestData();
            request.setWebpageUrl(items.get(0).getWebpageUrl());
            presenter.searchDetail(request);
        }catch (Exception ex){
            LogMessagerUtil.logDebug(TAG, "search media detail ex:" + ex.getMessage());
        }
    }

    @Override
    public void searchDetailResult(SearchDetailResultData data) {
        System.out.println("booooo");
        if(data == null) return;
        List<SearchDetailItem> video = data.getVideo();
        if(video == null || video.size() == 0) return;
        // Only the first video entry is downloaded. Its name comes from the result's title, and
        // its url and size come from the entry.
        SearchDetailItem downloadInfo = video.get(0);
        DownloadItemData itemData = new DownloadItemData();
        itemData.setName(data.getTitle());
        itemData.setUrl(downloadInfo.getUrl());
        itemData.setSize(downloadInfo.getSize());
        try{
            // Progress for this download then arrives through showDownloadProgess.
            presenter.download(itemData);
        }catch (Exception ex){
            LogMessagerUtil.logDebug(TAG, "download media ex:" + ex.getMessage());
        }

    }
}
