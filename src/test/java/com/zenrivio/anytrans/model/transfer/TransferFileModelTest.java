package com.zenrivio.anytrans.model.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.Gson;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * The sending phone cancels or retries files of a transfer that this phone receives, over the
 * running app's HTTP server: /transfercancel, /transferretry. A cancelled file that is still
 * being uploaded to this phone stops: answered 403, or cut off where the rest is still arriving.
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

    @Test
    public void cancelStopsAFileStillUploadingAndDropsWhatArrived() throws Exception {
        String member = group + "-uploading";
        Uploads uploads = new Uploads(member);
        EventBus.getDefault().register(uploads);
        CountDownLatch cancelled = new CountDownLatch(1);
        RequestBody slow = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return 2 * 32768;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(new byte[32768]).flush();
                try {
                    cancelled.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                sink.write(new byte[32768]);
            }
        };
        Request upload = new Request.Builder().url(DesktopSide.HTTP + "/fileupload?sessionId=s9&size=65536")
                .header("filename", "cancelled.bin").header("groupid", group).header("taskid", member)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", "cancelled.bin", slow).build()).build();
        // sent once, as a desktop sends it: a client that repeated it would upload it anew
        OkHttpClient once = DesktopSide.CLIENT.newBuilder().retryOnConnectionFailure(false).build();
        try {
            CompletableFuture<Integer> reply = CompletableFuture.supplyAsync(() -> {
                try (Response response = once.newCall(upload).execute()) {
                    return response.code();
                } catch (IOException e) {
                    // the server closed the connection with the rest of the file still arriving
                    return -1;
                }
            });
            assertTrue(uploads.started.await(15, TimeUnit.SECONDS));
            TransferCancelData cancel = new TransferCancelData();
            cancel.setGroupId(group);
            cancel.setMemberIds(Arrays.asList(member));
            assertEquals(200, DesktopSide.post("/transfercancel", gson.toJson(cancel)).code);
            cancelled.countDown();

            int code = reply.get(15, TimeUnit.SECONDS);
            assertTrue("answered " + code, code == 403 || code == -1);
            try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                assertEquals(0, files.filter(f -> f.getFileName().toString().startsWith("cancelled")).count());
            }
        } finally {
            EventBus.getDefault().unregister(uploads);
        }
    }

    /** Stands where the transfer screen listens for the progress of a file this phone receives. */
    public static class Uploads {
        final String member;
        final CountDownLatch started = new CountDownLatch(1);

        Uploads(String member) {
            this.member = member;
        }

        @Subscribe
        public void onEvent(ProgressData progress) {
            if (member.equals(progress.getMemberId())) {
                started.countDown();
            }
        }
    }
}
