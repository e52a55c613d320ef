package com.zenrivio.anytrans.view.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.UninstallAdapter;
import com.zenrivio.anytrans.broadcast.AppInstallReceiver;
import com.zenrivio.anytrans.cmodel.apk.CApkTModel;
import com.zenrivio.anytrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.util.SystemUtils;
import com.zenrivio.anytrans.viewmodel.manager.UninstallBean;

import java.util.ArrayList;

/**
 * Uninstalls the listed apps one at a time and moves to the next when a package removal is seen.
 */
public class UninstallActivity extends BaseActivity {
    private ListView listView;
    private UninstallAdapter uninstallAdapter;

    private AppInstallReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);
        // initData's callback uses uninstallAdapter, which initWidget creates, so the callback
        // must arrive after initWidget has run.
        initData();
        initWidget();
    }

    /**
     * Walks from the current item past packages that are no longer installed and posts an
     * uninstall request (install=false) for the first one still present. Nothing is posted when
     * the list is empty or used up.
     */
    private void checkUninstall() {
        UninstallBean uninstallBeanPre = uninstallAdapter.getCurrentUninstallItem();
        if (uninstallBeanPre == null) {
            return;
        }
        // skip items whose app is already gone
        while (uninstallBeanPre != null) {
            if (!SystemUtils.isAppExist(this, uninstallBeanPre.getPackageName())) {
                uninstallBeanPre = uninstallAdapter.getNextUninstallItem(uninstallBeanPre);
            } else {
                break;
            }
        }
        if (uninstallBeanPre == null) {
            return;
        }
        uninstallAdapter.notifyDataSetChanged();
        AppInstallOrUnInstallEventMessage eventMessage = new AppInstallOrUnInstallEventMessage();
        eventMessage.setInstall(false);
        eventMessage.setTarget(uninstallBeanPre.getPackageName());
        EventBusSendMsg.post(eventMessage);
    }

    private void initWidget() {
        listView = findViewById(R.id.list_view);
        uninstallAdapter = new UninstallAdapter(this, new ArrayList<>());
        listView.setAdapter(uninstallAdapter);
        // Only removal events trigger a check; install callbacks do nothing.
        receiver = new AppInstallReceiver(new AppInstallReceiver.CallBack() {
            @Override
            public void uninstall(Uri uri) {
                checkUninstall();
            }

            @Override
            public void install(Uri uri) {

            }
        });

        IntentFilter uninstallFilter = new IntentFilter();
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        // Package broadcasts carry package: URIs, so without this scheme the filter matches none
        // of them.
        uninstallFilter.addDataScheme("package");
        registerReceiver(receiver, uninstallFilter);
    }

    private void initData() {
        CApkTModel<UninstallBean> cApkTModel = new CApkTModel<>();
        cApkTModel.list(UninstallBean.class, (data -> {
            uninstallAdapter.setData(data);
            checkUninstall();
        }));
    }

    /**
     * Also checking on resume covers the return from the system uninstall screen even when no
     * broadcast is delivered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkUninstall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
