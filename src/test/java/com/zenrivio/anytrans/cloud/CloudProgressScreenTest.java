package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.daemonservice.CloudLoadJobService;
import com.zenrivio.anytrans.daemonservice.RecordingJobScheduler;
import com.zenrivio.anytrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.view.cloud.CloudProgressActivity;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import misavik.basicmodel.CloudUserAuth;

/** The transfer progress screen: a queued cloud download is listed, paused with its button, resumed, and listed as done; once closed, the screen no longer reports network changes. */
@RunWith(RobolectricTestRunner.class)
public class CloudProgressScreenTest {

    /** The row of the named file in a group of the download list, bound as the list binds it. */
    private static View row(ExpandableListView list, int group, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        if (group >= adapter.getGroupCount()) {
            return null;
        }
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            View v = adapter.getChildView(group, i, false, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.file_name)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void downloadIsListedPausedResumedAndDone() throws Exception {
        CloudJobs.database();
        CloudUserAuth auth = CloudKit.signedIn("box");
        Store store = CloudKit.standIn("box").store;
        byte[] content = new byte[80_000];
        new Random(11).nextBytes(content);
        String name = "clip-" + System.nanoTime() + ".mp4";
        Store.Node file = store.file(store.rootId, name, content);

        ActivityController<CloudProgressActivity> controller = Robolectric.buildActivity(CloudProgressActivity.class, new Intent()).setup();
        CloudProgressActivity screen = controller.get();
        ExpandableListView list = screen.findViewById(R.id.down_list_view);
        FileMetaViewData chosen = new FileMetaViewData();
        chosen.setFileId(file.id);
        chosen.setName(name);
        chosen.setSize(content.length);
        CloudClientManager.getInstance().download(Collections.singletonList(chosen), auth);
        CloudKit.await("listed", () -> row(list, 0, name) != null, 15000);
        DownloadJob[] job = new DownloadJob[1];
        CloudKit.await(() -> {
            for (String json : CloudJobs.storedDownloads()) {
                DownloadJob j = new Gson().fromJson(json, DownloadJob.class);
                if (j.getDownloadRequest().getFileId().equals(file.id)) {
                    job[0] = j;
                    return true;
                }
            }
            return false;
        }, 15000);
        CloudDownloadTb table = new CloudDownloadTb();

        row(list, 0, name).findViewById(R.id.switch_button).performClick();
        assertEquals(2, table.query(null, job[0].getTaskId()).getState());
        View paused = row(list, 0, name);
        assertEquals(View.VISIBLE, paused.findViewById(R.id.pausing).getVisibility());

        RecordingJobScheduler.WORK.clear();
        paused.findViewById(R.id.switch_button).performClick();
        String[] queued = new String[1];
        CloudKit.await("queued again", () -> {
            for (android.app.job.JobWorkItem w : RecordingJobScheduler.WORK) {
                String work = w.getIntent().getStringExtra("download_work");
                if (work != null && work.contains(file.id)) {
                    queued[0] = work;
                    return true;
                }
            }
            return false;
        }, 15000);
        CloudJobs.run(CloudLoadJobService.class, "download_work", queued[0]);
        File saved = new File(job[0].getDownloadRequest().getSavePath());
        CloudKit.await("done", () -> saved.length() == content.length && row(list, 1, name) != null, 15000);
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        // once closed, the screen no longer reports network changes
        controller.pause().stop().destroy();
        ShadowToast.reset();
        NetWorkChangeNotifyManager.getInstance().InternetStateChanged();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
