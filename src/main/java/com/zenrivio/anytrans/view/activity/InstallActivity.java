package com.zenrivio.anytrans.view.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.InstallAdapter;
import com.zenrivio.anytrans.broadcast.AppInstallReceiver;
import com.zenrivio.anytrans.cmodel.apk.CApkTModel;
import com.zenrivio.anytrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.util.SystemUtils;
import com.zenrivio.anytrans.viewmodel.manager.InstallBean;

import java.util.ArrayList;

/**
 * Installs the APKs listed under the path in the DATA extra one at a time. It moves on when an
 * install broadcast arrives or the screen resumes.
 */
public class InstallActivity extends BaseActivity {

    public static final String DATA = "data";

    private InstallAdapter installAdapter;
    private ListView listView;

    private String installPath;

    private AppInstallReceiver appInstallReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        initData();
        initWidget();
    }

    /**
     * Returns early when the adapter has no current item, for example while the list is still
     * empty.
     */
    private void checkInstall() {
        InstallBean currentInstallItem = installAdapter.getCurrentInstallItem();
        if(currentInstallItem == null)
            return;
        // Skips items whose package is already installed or whose count is above 1. Since the
        // count is incremented after selection, each item is requested at most twice.
        while (currentInstallItem != null && (SystemUtils.isAppExist(this, currentInstallItem.getPackageName()) || currentInstallItem.getInstallCount() > 1)) {
            currentInstallItem = installAdapter.getNextInstallItem(currentInstallItem);
        }
        // Every remaining item is installed or has been tried twice, so nothing is requested.
        if(currentInstallItem == null)
            return;
        installAdapter.notifyDataSetChanged();
        currentInstallItem.setInstallCount(currentInstallItem.getInstallCount()+1);

        AppInstallOrUnInstallEventMessage appInstallOrUnInstallEventMessage = new AppInstallOrUnInstallEventMessage();
        appInstallOrUnInstallEventMessage.setInstall(true);
        appInstallOrUnInstallEventMessage.setTarget(currentInstallItem.getPath());

        // The install request carries only the APK path and goes out through EventBus.
        EventBusSendMsg.post(appInstallOrUnInstallEventMessage);
    }

    private void initWidget() {
        listView = findViewById(R.id.list_view);
        installAdapter = new InstallAdapter(this, new ArrayList<>());
        listView.setAdapter(installAdapter);

        appInstallReceiver = new AppInstallReceiver(new AppInstallReceiver.CallBack() {
            @Override
            public void install(Uri packageName) {
                checkInstall();
            }

            @Override
            public void uninstall(Uri packageName) {

            }
        });

        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        installFilter.addAction("android.intent.action.PACKAGE_INSTALL");
        installFilter.addDataScheme("package");
        registerReceiver(appInstallReceiver, installFilter);

    }


    private void initData() {
        installPath = getIntent().getStringExtra(DATA);

        CApkTModel<InstallBean> cApkTModel = new CApkTModel<>();
        // The first request is made once the list has loaded.
        cApkTModel.list(installPath, data -> {
            installAdapter.setData(data);
            checkInstall();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks when the screen returns to the foreground; items whose package now exists are
        // skipped.
        checkInstall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(appInstallReceiver);
    }
}
