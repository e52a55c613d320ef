package com.zenrivio.anytrans.cloud;

import android.app.Service;
import android.content.Intent;

import com.google.gson.Gson;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.sqlite.CloudUploadTb;
import com.zenrivio.anytrans.util.Base64Util;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import misavik.basicmodel.CloudUserAuth;

/**
 * Runs the transfer jobs the app queued, as Android's job scheduler would: each job row the app
 * stored is handed to its JobIntentService's onHandleWork once.
 */
public final class CloudJobs {
    private static final Set<String> RUN = new HashSet<>();

    private CloudJobs() {
    }

    /** What the app's start does for the transfer tables: opens the database and creates them. */
    public static void database() {
        com.zenrivio.anytrans.sqlite.SqliteClientManager.getInstance();
    }

    public static List<String> storedDownloads() {
        List<String> jobs = new ArrayList<>();
        new CloudDownloadTb().queryAll(null, null, false, bean -> jobs.add(Base64Util.decode(bean.getData())));
        return jobs;
    }

    public static List<String> storedUploads() {
        List<String> jobs = new ArrayList<>();
        new CloudUploadTb().queryAll(null, null, false, bean -> jobs.add(Base64Util.decode(bean.getData())));
        return jobs;
    }

    /** Waits until a job row that the app stored (rows: storedDownloads or storedUploads) matches, and returns its job. */
    public static <T> T awaitStored(Supplier<List<String>> rows, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        CloudKit.await(type.getSimpleName(), () -> {
            for (String json : rows.get()) {
                T job = new Gson().fromJson(json, type);
                if (match.test(job)) {
                    found.add(job);
                    return true;
                }
            }
            return false;
        }, 15000);
        return found.get(0);
    }

    /** Chooses a file of the stand-in's store for download, as the cloud screen does, and returns the job the app stored. */
    public static DownloadJob queueDownload(CloudUserAuth auth, Store.Node file) {
        FileMetaViewData chosen = new FileMetaViewData();
        chosen.setFileId(file.id);
        chosen.setName(file.name);
        chosen.setSize(file.data.length);
        CloudClientManager.getInstance().download(Collections.singletonList(chosen), auth);
        return awaitStored(CloudJobs::storedDownloads, DownloadJob.class, j -> j.getDownloadRequest().getFileId().equals(file.id));
    }

    public static void run(Class<? extends Service> service, String extra, String work) throws Exception {
        if (!RUN.add(work)) {
            return;
        }
        Service s = Robolectric.buildService(service).create().get();
        Method handle = service.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(s, new Intent().putExtra(extra, work));
    }
}
