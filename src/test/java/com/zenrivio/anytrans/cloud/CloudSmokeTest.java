package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertEquals;

import com.zenrivio.protocol.FileMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;

@RunWith(RobolectricTestRunner.class)
public class CloudSmokeTest {
    @Test
    public void google() {
        CloudUserAuth auth = CloudKit.account("googledrive");
        CloudKit.standIn("googledrive").store.folder("0", "Docs");
        CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
        assertEquals("tester@example.com", user.getCloudUserInfo().getUserAccount());
        PageQuery q = new PageQuery();
        List<FileMetaData> list = CloudKit.call(c -> CloudClientManager.getInstance().list(auth, q, c::accept));
        assertEquals("Docs", list.get(0).getFileName());
    }
}
