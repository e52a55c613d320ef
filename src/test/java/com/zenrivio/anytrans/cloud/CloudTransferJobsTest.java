package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.daemonservice.CloudLoadJobService;
import com.zenrivio.anytrans.daemonservice.CloudUploadJobService;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.sqlite.CloudUploadTb;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.cloud.CloudActivity;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.taskenum.TaskStateCode;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;

/** Downloading cloud files chosen on the cloud screen to the phone and uploading phone files to a cloud folder, each kind, against the stand-ins. */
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
    public void twoFilesChosenOnTheCloudScreenAreDownloadedResumingWithRange() throws Exception {
        CloudJobs.database();
        for (String tag : CloudKit.ALL_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            CloudUser user = CloudKit.call(c -> ccm.cloudUser(auth, c::accept));
            Store store = CloudKit.standIn(tag).store;
            for (Store.Node n : store.children(store.rootId)) {
                store.delete(n.id);
            }
            Store.Node[] files = {store.file(store.rootId, "photo-" + tag + ".jpg", bytes(300_000, tag.hashCode())),
                    store.file(store.rootId, "notes-" + tag + ".txt", bytes(120_000, ~tag.hashCode()))};

            CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class,
                    new Intent().putExtra("cloudUser", FastTransJson.toJson(user))).setup().get();
            RecyclerView list = cloud.findViewById(R.id.files_list_id);
            CloudKit.await(tag, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 15000);
            cloud.findViewById(R.id.select_all).performClick();
            Touch.menu(cloud.findViewById(R.id.include_bottomgroup_selected), cloud.getString(R.string.download));

            for (Store.Node file : files) {
                DownloadJob job = CloudJobs.awaitStored(CloudJobs::storedDownloads, DownloadJob.class,
                        j -> new File(j.getDownloadRequest().getSavePath()).getName().equals(file.name));
                File saved = new File(job.getDownloadRequest().getSavePath());
                if (file == files[0]) {
                    // An earlier attempt left the first part on the phone: only the rest is asked for.
                    try (FileOutputStream out = new FileOutputStream(saved)) {
                        out.write(file.data, 0, 100_000);
                    }
                }
                CloudJobs.run(CloudLoadJobService.class, "download_work", new Gson().toJson(job));
                CloudKit.await(tag, () -> saved.length() >= file.data.length, 15000);
                Thread.sleep(50);
                assertArrayEquals(tag, file.data, Files.readAllBytes(saved.toPath()));
            }
            cloud.finish();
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

        runUpload(auth, area, local);
        CloudKit.await(tag, () -> {
            Store.Node n = store.child(area.id, local.getName());
            return n != null && n.data.length == content.length;
        }, 30000);
        assertArrayEquals(tag + " " + size, content, store.child(area.id, local.getName()).data);
        assertNotNull(tag, find(auth, target.getFileId(), local.getName()));
    }

    /** Queues the upload of a phone file into a folder of the stand-in as the app does, runs its job and returns its task id. */
    private String runUpload(CloudUserAuth auth, Store.Node area, File local) throws Exception {
        FileMetaData target = find(auth, "", area.name);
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
        return new Gson().fromJson(work[0], UploadJob.class).getTaskId();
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

    /** An upload the cloud refuses (iCloud and Dropbox failing with 500, Box with 409 as the folder holds the name) is marked failed. */
    @Test
    public void uploadsTheCloudRefusesFail() throws Exception {
        CloudJobs.database();
        CloudKit.standIn("iclouddrive").uploadError = 500;
        CloudKit.standIn("dropbox").uploadError = 500;
        try {
            for (String tag : new String[]{"iclouddrive", "box", "dropbox"}) {
                Store store = CloudKit.standIn(tag).store;
                Store.Node area = store.folder(store.rootId, "refusing" + System.nanoTime());
                File local = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "refused-" + System.nanoTime() + ".txt");
                Files.write(local.toPath(), bytes(5000, 2));
                store.file(area.id, local.getName(), new byte[1]);
                String id = runUpload(CloudKit.signedIn(tag), area, local);
                CloudKit.await(tag, () -> new CloudUploadTb().query(null, null, null, id).get(0).getState() == TaskStateCode.failed, 15000);
            }
        } finally {
            CloudKit.standIn("iclouddrive").uploadError = 0;
            CloudKit.standIn("dropbox").uploadError = 0;
        }
    }

    /** A resumed download whose size is not known asks for the rest up to the end. */
    @Test
    public void aResumedDownloadOfUnknownSizeGetsTheRest() throws Exception {
        CloudJobs.database();
        for (String tag : CloudKit.ALL_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            byte[] data = bytes(50_000, tag.hashCode());
            Store.Node file = CloudKit.standIn(tag).store.file(CloudKit.standIn(tag).store.rootId, "unsized-" + System.nanoTime() + ".bin", data);
            FileMetaData listed = find(auth, "", file.name);
            FileMetaViewData chosen = new FileMetaViewData();
            chosen.setFileId(listed.getFileId());
            chosen.setName(file.name);
            ccm.download(Collections.singletonList(chosen), auth);
            DownloadJob job = CloudJobs.awaitStored(CloudJobs::storedDownloads, DownloadJob.class,
                    j -> j.getDownloadRequest().getFileId().equals(listed.getFileId()));
            File saved = new File(job.getDownloadRequest().getSavePath());
            try (FileOutputStream out = new FileOutputStream(saved)) {
                out.write(data, 0, 20_000);
            }
            CloudJobs.run(CloudLoadJobService.class, "download_work", new Gson().toJson(job));
            CloudKit.await(tag, () -> saved.length() >= data.length, 15000);
            Thread.sleep(50);
            assertArrayEquals(tag, data, Files.readAllBytes(saved.toPath()));
        }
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
