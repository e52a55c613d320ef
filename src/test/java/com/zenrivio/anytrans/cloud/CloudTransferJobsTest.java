package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.zenrivio.anytrans.daemonservice.CloudLoadJobService;
import com.zenrivio.anytrans.daemonservice.CloudUploadJobService;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;

/** Downloading cloud files to the phone and uploading phone files to a cloud folder, each kind, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudTransferJobsTest {
    private final CloudClientManager ccm = CloudClientManager.getInstance();

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    private FileMetaData find(CloudUserAuth auth, String parentAppId, String name) {
        PageQuery q = new PageQuery();
        q.setFileId(parentAppId);
        do {
            List<FileMetaData> page = CloudKit.call(c -> ccm.list(auth, q, c::accept));
            if (page != null) {
                for (FileMetaData f : page) {
                    if (f.getFileName().equals(name)) {
                        return f;
                    }
                }
            }
        } while (!q.isPageOver());
        return null;
    }

    @Test
    public void downloadToThePhoneResumingWithRange() throws Exception {
        CloudJobs.database();
        for (String tag : CloudKit.ALL_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            Store store = CloudKit.standIn(tag).store;
            Store.Node area = store.folder(store.rootId, "down" + System.nanoTime());
            byte[] content = bytes(300_000, tag.hashCode());
            store.file(area.id, "photo-" + tag + ".jpg", content);
            FileMetaData parent = find(auth, "", area.name);
            FileMetaData file = find(auth, parent.getFileId(), "photo-" + tag + ".jpg");
            FileMetaViewData chosen = new FileMetaViewData();
            chosen.setFileId(file.getFileId());
            chosen.setName(file.getFileName());
            chosen.setSize(file.getSize());
            chosen.setParentId(file.getParentId());
            ccm.download(Collections.singletonList(chosen), auth);

            DownloadJob[] job = new DownloadJob[1];
            CloudKit.await(() -> {
                for (String json : CloudJobs.storedDownloads()) {
                    DownloadJob j = new Gson().fromJson(json, DownloadJob.class);
                    if (j.getDownloadRequest().getFileId().equals(file.getFileId())) {
                        job[0] = j;
                        return true;
                    }
                }
                return false;
            }, 10000);
            File saved = new File(job[0].getDownloadRequest().getSavePath());
            assertEquals(tag, "photo-" + tag + ".jpg", saved.getName());
            // An earlier attempt left the first part on the phone: only the rest is asked for.
            try (FileOutputStream out = new FileOutputStream(saved)) {
                out.write(content, 0, 100_000);
            }
            CloudJobs.run(CloudLoadJobService.class, "download_work", new Gson().toJson(job[0]));
            CloudKit.await(tag, () -> saved.length() >= content.length, 15000);
            Thread.sleep(50);
            assertArrayEquals(tag, content, Files.readAllBytes(saved.toPath()));
        }
    }

    private void upload(String tag, int size) throws Exception {
        CloudJobs.database();
        CloudUserAuth auth = CloudKit.signedIn(tag);
        Store store = CloudKit.standIn(tag).store;
        Store.Node area = store.folder(store.rootId, "up" + System.nanoTime());
        FileMetaData target = find(auth, "", area.name);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File local = new File(dir, "clip-" + tag + "-" + size + ".mp4");
        byte[] content = bytes(size, size + tag.hashCode());
        Files.write(local.toPath(), content);

        String group = "group-" + System.nanoTime();
        List<String> paths = new ArrayList<>();
        paths.add(local.getAbsolutePath());
        CloudUploadTaskChache.getInstance().dispather(group, paths, "file");
        CloudUploadTaskChache.getInstance().uploadExcute(group, target.getFileId(), auth);

        String[] work = new String[1];
        CloudKit.await(() -> {
            for (String json : CloudJobs.storedUploads()) {
                if (json.contains(local.getName())) {
                    work[0] = json;
                    return true;
                }
            }
            return false;
        }, 10000);
        CloudJobs.run(CloudUploadJobService.class, "upload_work", work[0]);
        CloudKit.await(tag, () -> {
            Store.Node n = store.child(area.id, local.getName());
            return n != null && n.data.length == content.length;
        }, 30000);
        assertArrayEquals(tag + " " + size, content, store.child(area.id, local.getName()).data);
        assertNotNull(tag, find(auth, target.getFileId(), local.getName()));
    }

    @Test
    public void uploadInOnePieceToEachKind() throws Exception {
        for (String tag : CloudKit.ALL_KINDS) {
            upload(tag, 200_000);
        }
    }

    @Test
    public void uploadInChunks() throws Exception {
        upload("googledrive", 5 * 1024 * 1024 + 1234);
        upload("onedrive", 5 * 1024 * 1024 + 4321);
        upload("dropbox", 7 * 1024 * 1024 + 99);
        upload("box", 20 * 1024 * 1024 + 777);
    }

    @Test
    public void aDownloadTheCloudRefusesFailsAndSavesNothing() throws Exception {
        CloudJobs.database();
        CloudUserAuth auth = CloudKit.signedIn("googledrive");
        Store.Node file = CloudKit.standIn("googledrive").store.file("0", "refused-" + System.nanoTime() + ".jpg", bytes(5000, 1));
        DownloadJob job = CloudJobs.queueDownload(auth, file);
        CloudKit.standIn("googledrive").oauth.expire(auth.getAccessTokenWithoutRefresh());
        CloudJobs.run(CloudLoadJobService.class, "download_work", new Gson().toJson(job));
        CloudDownloadTb table = new CloudDownloadTb();
        CloudKit.await("failed", () -> table.query(null, job.getTaskId()).getState() == 3, 15000);
        assertEquals(0, new File(job.getDownloadRequest().getSavePath()).length());
    }
}
