package com.zenrivio.anytrans.model.transfer;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * The sending phone cancels or retries files of a transfer that this phone receives, over the
 * running app's HTTP server: /transfercancel, /transferretry.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferFileModelTest {
    private final Gson gson = new Gson();
    private String group;

    @Before
    public void start() throws Exception {
        DesktopSide.startServers();
        group = "g-" + System.nanoTime();
    }

    private void history(String memberId, int state) {
        TransferHistoryBean bean = new TransferHistoryBean();
        bean.setGroupId(group);
        bean.setMemberId(memberId);
        bean.setName(memberId + ".jpg");
        bean.setPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), memberId + ".jpg").getPath());
        bean.setDownloadUrl("/sdcard/" + memberId + ".jpg?category=download");
        bean.setSize(1000);
        bean.setState(state);
        SqliteClientManager.getInstance().insert(new TransferHistoryTb(), bean);
    }

    private int state(String memberId) {
        TransferHistoryBean bean = SqliteClientManager.getInstance().query(new TransferHistoryTb(), "memberId", memberId);
        return bean.getState();
    }

    @Test
    public void cancelMarksTheUnfinishedFilesCancelledAndKeepsFinishedOnes() throws Exception {
        history(group + "-running", 1);
        history(group + "-done", 5);
        history(group + "-other", 1);
        TransferCancelData cancel = new TransferCancelData();
        cancel.setGroupId(group);
        cancel.setMemberIds(Arrays.asList(group + "-running", group + "-done"));

        assertEquals(200, DesktopSide.post("/transfercancel", gson.toJson(cancel)).code);
        assertEquals(4, state(group + "-running"));
        assertEquals(5, state(group + "-done"));
        assertEquals(1, state(group + "-other"));
    }

    @Test
    public void retryQueuesOnlyKnownFailedFiles() throws Exception {
        history(group + "-failed", 3);
        TransferRetryData retry = new TransferRetryData();
        retry.setIp("127.0.0.1:9");
        retry.setDeviceId("sender");
        retry.setGroupId(group);
        assertEquals(200, DesktopSide.post("/transferretry", gson.toJson(retry)).code);

        retry.setMemberId("unknown-member");
        assertEquals(404, DesktopSide.post("/transferretry", gson.toJson(retry)).code);

        TransferRetryData noFailed = new TransferRetryData();
        noFailed.setIp("127.0.0.1:9");
        noFailed.setGroupId(group + "-none");
        assertEquals(404, DesktopSide.post("/transferretry", gson.toJson(noFailed)).code);

        TransferRetryData noAddress = new TransferRetryData();
        noAddress.setDeviceId("never-seen");
        noAddress.setGroupId(group);
        assertEquals(400, DesktopSide.post("/transferretry", gson.toJson(noAddress)).code);
    }
}
