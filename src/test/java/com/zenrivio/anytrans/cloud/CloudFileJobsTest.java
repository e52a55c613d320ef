package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.standin.cloud.CloudStandIn;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;

/** The cloud folder screen's jobs, through CloudClientManager and each kind's client, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudFileJobsTest {
    private final CloudClientManager ccm = CloudClientManager.getInstance();

    private static Store store(String tag) {
        return CloudKit.standIn(tag).store;
    }

    /** A fresh folder of its own in the account's root, so tests don't see each other's files. */
    private static Store.Node area(String tag, String name) {
        return store(tag).folder(store(tag).rootId, name + System.nanoTime());
    }

    /** All of a folder's entries as the app pages through them. */
    private List<FileMetaData> listAll(CloudUserAuth auth, String folderId, int[] pages) {
        PageQuery q = new PageQuery();
        q.setFileId(folderId);
        List<FileMetaData> all = new ArrayList<>();
        do {
            List<FileMetaData> page = CloudKit.call(c -> ccm.list(auth, q, c::accept));
            if (page != null) {
                all.addAll(page);
            }
            pages[0]++;
        } while (!q.isPageOver() && pages[0] < 50);
        return all;
    }

    /** The app's id of a folder that the stand-in holds: found by listing its parent as the app does. */
    private FileMetaData find(CloudUserAuth auth, String parentAppId, String name) {
        for (FileMetaData f : listAll(auth, parentAppId, new int[1])) {
            if (f.getFileName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static FileMetaViewData view(FileMetaData f) {
        FileMetaViewData v = new FileMetaViewData();
        v.setFileId(f.getFileId());
        v.setName(f.getFileName());
        v.setFolder(f.isFolder());
        v.setParentId(f.getParentId());
        return v;
    }

    @Test
    public void accountQuotaOfEachKind() {
        for (String tag : CloudKit.ALL_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            Store.Node area = area(tag, "quota");
            store(tag).file(area.id, "q.bin", new byte[4321]);
            CloudUser user = CloudKit.call(c -> ccm.cloudUser(auth, c::accept));
            assertNotNull(tag, user);
            assertEquals(tag, CloudKit.standIn(tag).email, user.getCloudUserInfo().getUserAccount());
            assertEquals(tag, store(tag).quota, user.getCloudUserInfo().getTotalSize());
            assertEquals(tag, store(tag).used(), user.getCloudUserInfo().getUsedSize());
        }
    }

    @Test
    public void browseFoldersPageByPage() {
        for (String tag : CloudKit.ALL_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            Store.Node area = area(tag, "browse");
            Set<String> expected = new HashSet<>();
            for (int i = 0; i < 503; i++) {
                store(tag).file(area.id, "f" + i + ".txt", new byte[]{(byte) i});
                expected.add("f" + i + ".txt");
            }
            store(tag).folder(area.id, "sub");
            expected.add("sub");
            FileMetaData folder = find(auth, "", area.name);
            assertNotNull(tag, folder);
            assertTrue(tag, folder.isFolder());
            int[] pages = new int[1];
            List<FileMetaData> all = listAll(auth, folder.getFileId(), pages);
            Set<String> names = new HashSet<>();
            for (FileMetaData f : all) {
                names.add(f.getFileName());
                assertEquals(tag + " " + f.getFileName(), f.getFileName().equals("sub"), f.isFolder());
            }
            assertEquals(tag, expected, names);
            assertEquals(tag, expected.size(), all.size());
            if (!tag.equals("pcloud") && !tag.equals("iclouddrive")) {
                assertTrue(tag + " pages " + pages[0], pages[0] > 1);
            }
        }
    }

    @Test
    public void createFolder() {
        for (String tag : CloudKit.ALL_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            Store.Node area = area(tag, "create");
            FileMetaData parent = find(auth, "", area.name);
            FileMetaViewData made = CloudKit.call(c -> ccm.create(auth, "New Folder", parent.getFileId(), c::accept));
            assertNotNull(tag, made);
            Store.Node n = store(tag).child(area.id, "New Folder");
            assertNotNull(tag, n);
            assertTrue(tag, n.folder);
            assertTrue(tag, made.isFolder());
            FileMetaData listed = find(auth, parent.getFileId(), "New Folder");
            assertEquals(tag, listed.getFileId(), made.getFileId());
        }
    }

    @Test
    public void metadataOfAnIdTheCloudDoesNotKnowIsNull() {
        for (String tag : new String[]{"googledrive", "onedrive", "box"}) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            assertNull(tag, CloudKit.call(c -> ccm.getMetaData(auth, null, "gone" + System.nanoTime(), false, c::accept)));
        }
    }

    @Test
    public void renameAFile() {
        for (String tag : CloudKit.OAUTH_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            Store.Node area = area(tag, "rename");
            Store.Node file = store(tag).file(area.id, "old.txt", "hello".getBytes());
            FileMetaData parent = find(auth, "", area.name);
            FileMetaData old = find(auth, parent.getFileId(), "old.txt");
            FileMetaViewData renamed = CloudKit.call(c -> ccm.rename(auth, view(old), "new.txt", c::accept));
            assertNotNull(tag, renamed);
            assertEquals(tag, "new.txt", file.name);
            assertEquals(tag, "new.txt", renamed.getName());
            assertNotNull(tag, find(auth, parent.getFileId(), "new.txt"));
        }
    }

    @Test
    public void deleteFilesAndFolders() {
        for (String tag : CloudKit.ALL_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            Store.Node area = area(tag, "delete");
            Store.Node sub = store(tag).folder(area.id, "full");
            store(tag).file(sub.id, "inner.txt", new byte[10]);
            store(tag).file(area.id, "a.txt", new byte[3]);
            Store.Node keep = store(tag).file(area.id, "keep.txt", new byte[3]);
            FileMetaData parent = find(auth, "", area.name);
            List<FileMetaViewData> chosen = new ArrayList<>();
            chosen.add(view(find(auth, parent.getFileId(), "full")));
            chosen.add(view(find(auth, parent.getFileId(), "a.txt")));
            List<FileMetaViewData> deleted = Collections.synchronizedList(new ArrayList<>());
            boolean[] done = new boolean[1];
            ccm.delete(auth, chosen, deleted::add, r -> done[0] = true);
            CloudKit.await(() -> done[0], 10000);
            assertEquals(tag, 2, deleted.size());
            assertEquals(tag, Collections.singletonList(keep), store(tag).children(area.id));
            assertNull(tag, store(tag).get(sub.id));
        }
    }

    @Test
    public void moveAFileIntoAnotherFolder() {
        for (String tag : CloudKit.OAUTH_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            Store.Node area = area(tag, "move");
            Store.Node target = store(tag).folder(area.id, "target");
            Store.Node file = store(tag).file(area.id, "m.txt", "move me".getBytes());
            FileMetaData parent = find(auth, "", area.name);
            FileMetaData targetApp = find(auth, parent.getFileId(), "target");
            FileMetaData fileApp = find(auth, parent.getFileId(), "m.txt");
            MoveResult result = CloudKit.call(c -> ccm.move(auth, Collections.singletonList(view(fileApp)),
                    targetApp.getFileId(), c::accept));
            assertNotNull(tag, result);
            assertEquals(tag, 1, result.getSuccessCount());
            assertEquals(tag, target.id, file.parent);
            assertNotNull(tag, find(auth, targetApp.getFileId(), "m.txt"));
            assertNull(tag, find(auth, parent.getFileId(), "m.txt"));
        }
    }

    @Test
    public void shareLinkOfAFile() {
        for (String tag : CloudKit.OAUTH_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            Store.Node area = area(tag, "share");
            Store.Node file = store(tag).file(area.id, "s.txt", "share me".getBytes());
            FileMetaData parent = find(auth, "", area.name);
            FileMetaData fileApp = find(auth, parent.getFileId(), "s.txt");
            String link = CloudKit.call(c -> ccm.share(auth, fileApp.getFileId(), c::accept));
            assertNotNull(tag, file.sharedLink);
            assertEquals(tag, file.sharedLink, link);
        }
    }
}
