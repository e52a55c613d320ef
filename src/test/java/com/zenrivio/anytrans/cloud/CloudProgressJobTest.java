package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.job.JobWorkItem;

import com.google.gson.Gson;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.CloudLoadJobService;
import com.zenrivio.anytrans.daemonservice.CloudUploadJobService;
import com.zenrivio.anytrans.daemonservice.RecordingJobScheduler;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.sqlite.CloudUploadTb;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import misavik.basicmodel.CloudUserAuth;

/** The transfer progress screen's actions on a cloud download and a cloud upload: pause, history after a restart, retry, cancel. */
@RunWith(RobolectricTestRunner.class)
public class CloudProgressJobTest {
    private final CloudClientManager ccm = CloudClientManager.getInstance();

    @Test
    public void pauseShowInHistoryRetryAndCancel() throws Exception {
        CloudJobs.database();
        CloudUserAuth auth = CloudKit.signedIn("googledrive");
        Store store = CloudKit.standIn("googledrive").store;
        byte[] content = new byte[150_000];
        new Random(7).nextBytes(content);
        Store.Node file = store.file(store.rootId, "film-" + System.nanoTime() + ".mp4", content);
        DownloadJob job = CloudJobs.queueDownload(auth, file);
        CloudDownloadTb table = new CloudDownloadTb();

        ccm.pause(CloudOp.download, job.getTaskId());
        assertEquals(2, table.query(null, job.getTaskId()).getState());

        ServerConfig.getInstance().setAppStartTime(System.currentTimeMillis() + 1);
        List<ProgressData> history = new CloudTransferHistory().readDownload("0", "50", table);
        ProgressData paused = null;
        for (ProgressData p : history) {
            if (job.getTaskId().equals(p.getMemberId())) {
                paused = p;
            }
        }
        assertEquals(TaskEnum.pause, paused.getTaskEnum());
        assertEquals(file.name, paused.getFileName());

        ccm.retry(CloudOp.download, job.getTaskId());
        job.setRetry(true);
        CloudJobs.run(CloudLoadJobService.class, "download_work", new Gson().toJson(job));
        File saved = new File(job.getDownloadRequest().getSavePath());
        CloudKit.await(() -> saved.length() == content.length && table.query(null, job.getTaskId()).getState() == 5, 15000);
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        Store.Node other = store.file(store.rootId, "other-" + System.nanoTime() + ".mp4", new byte[10]);
        DownloadJob second = CloudJobs.queueDownload(auth, other);
        ccm.cancel(CloudOp.download, second.getTaskId());
        assertNull(table.query(null, second.getTaskId()));
    }

    /** Queues the upload of a new phone file into a cloud folder, as the upload screens do; returns its stored job. */
    private static UploadJob queueUpload(CloudUserAuth auth, String folderId, File local) {
        String group = "group-" + System.nanoTime();
        CloudUploadTaskChache.getInstance().dispather(group, Collections.singletonList(local.getAbsolutePath()), "file");
        CloudUploadTaskChache.getInstance().uploadExcute(group, folderId, auth);
        return CloudJobs.awaitStored(CloudJobs::storedUploads, UploadJob.class, j -> j.getUploadRequest().getSource().equals(local.getAbsolutePath()));
    }

    @Test
    public void uploadIsPausedShownInHistoryRetriedAndCancelled() throws Exception {
        CloudJobs.database();
        CloudUserAuth auth = CloudKit.signedIn("googledrive");
        Store store = CloudKit.standIn("googledrive").store;
        Store.Node folder = store.folder(store.rootId, "up" + System.nanoTime());
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File local = new File(dir, "talk-" + System.nanoTime() + ".mp3");
        byte[] content = new byte[70_000];
        new Random(3).nextBytes(content);
        Files.write(local.toPath(), content);
        UploadJob job = queueUpload(auth, folder.id, local);
        CloudUploadTb table = new CloudUploadTb();

        ccm.pause(CloudOp.upload, job.getTaskId());
        assertEquals(2, table.query(null, job.getTaskId()).getState());
        ServerConfig.getInstance().setAppStartTime(System.currentTimeMillis() + 1);
        ProgressData paused = null;
        for (ProgressData p : new CloudTransferHistory().readUpload("0", "50", table)) {
            if (job.getTaskId().equals(p.getMemberId())) {
                paused = p;
            }
        }
        assertEquals(TaskEnum.pause, paused.getTaskEnum());
        assertEquals(local.getName(), paused.getFileName());

        RecordingJobScheduler.WORK.clear();
        ccm.retry(CloudOp.upload, job.getTaskId());
        String[] queued = new String[1];
        CloudKit.await("queued again", () -> {
            for (JobWorkItem w : RecordingJobScheduler.WORK) {
                String work = w.getIntent().getStringExtra("upload_work");
                if (work != null && work.contains(job.getTaskId())) {
                    queued[0] = work;
                    return true;
                }
            }
            return false;
        }, 15000);
        CloudJobs.run(CloudUploadJobService.class, "upload_work", queued[0]);
        CloudKit.await("uploaded", () -> store.child(folder.id, local.getName()) != null
                && store.child(folder.id, local.getName()).data.length == content.length
                && table.query(null, job.getTaskId()).getState() == 5, 15000);
        assertArrayEquals(content, store.child(folder.id, local.getName()).data);

        File other = new File(dir, "other-" + System.nanoTime() + ".mp3");
        Files.write(other.toPath(), new byte[10]);
        UploadJob second = queueUpload(auth, folder.id, other);
        ccm.cancel(CloudOp.upload, second.getTaskId());
        assertNull(table.query(null, second.getTaskId()));
    }
}
