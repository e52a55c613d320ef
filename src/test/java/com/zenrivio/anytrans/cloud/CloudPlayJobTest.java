package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrivio.anytrans.servicecenter.ServerCenterManager;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.serverlib.HttpSeriveCenter;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;

/** Opening a cloud file in the app's player: the play address is served by the app's own server, streaming from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayJobTest {

    @Test
    public void playAFileOfEachOAuthKindThroughTheAppsServer() throws Exception {
        HttpSeriveCenter phoneServer = new HttpSeriveCenter(0, data -> new ServerCenterManager().handler(data), null);
        phoneServer.start();
        try {
            for (String tag : CloudKit.OAUTH_KINDS) {
                CloudUserAuth auth = CloudKit.signedIn(tag);
                Store store = CloudKit.standIn(tag).store;
                Store.Node area = store.folder(store.rootId, "play" + System.nanoTime());
                byte[] song = new byte[120_000];
                new Random(tag.hashCode()).nextBytes(song);
                Store.Node stored = store.file(area.id, "song.mp3", song);
                FileMetaData folder = find(auth, "", area.name);
                FileMetaData file = find(auth, folder.getFileId(), "song.mp3");

                String url = CloudKit.call(c -> CloudClientManager.getInstance().getDownloadUrl(auth, file.getFileId(), "song.mp3", c::accept));
                assertTrue(tag, url.startsWith("http://127.0.0.1:8099/cloudplay?q="));
                HttpURLConnection c = (HttpURLConnection) new URL(url.replace(":8099/", ":" + phoneServer.getListeningPort() + "/")).openConnection();
                assertEquals(tag, 200, c.getResponseCode());
                assertEquals(tag, "audio/mpeg", c.getContentType());
                byte[] got;
                try (InputStream in = c.getInputStream()) {
                    got = com.zenrivio.standin.cloud.CloudStandIn.readAll(in);
                }
                assertArrayEquals(tag, song, got);

                // Gone from the cloud: the cloud's error page is not played as the file.
                store.delete(stored.id);
                c = (HttpURLConnection) new URL(url.replace(":8099/", ":" + phoneServer.getListeningPort() + "/")).openConnection();
                assertEquals(tag, 404, c.getResponseCode());
            }
        } finally {
            phoneServer.stop();
        }
    }

    private static FileMetaData find(CloudUserAuth auth, String parent, String name) {
        PageQuery q = new PageQuery();
        q.setFileId(parent);
        do {
            List<FileMetaData> page = CloudKit.call(c -> CloudClientManager.getInstance().list(auth, q, c::accept));
            for (FileMetaData f : page) {
                if (f.getFileName().equals(name)) {
                    return f;
                }
            }
        } while (!q.isPageOver());
        return null;
    }
}
