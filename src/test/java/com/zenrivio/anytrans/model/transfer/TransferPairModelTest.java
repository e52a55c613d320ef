package com.zenrivio.anytrans.model.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.HotspotData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Another phone pairs with the running app over its HTTP server: /transferask, /transferanswer,
 * /getgrouptask.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferPairModelTest {
    private final Gson gson = new Gson();

    @Before
    public void start() throws Exception {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        DesktopSide.claimPorts();
        AppStart.launch(MainActivity.class, new Intent());
        DesktopSide.waitPort(8099);
    }

    private WifiConnectionData sender(String deviceId) {
        WifiConnectionData data = new WifiConnectionData();
        data.setDeviceId(deviceId);
        data.setDeviceName("Pixel of Ann");
        data.setIp("127.0.0.1:9");
        data.setPlatform("Android");
        return data;
    }

    @Test
    public void transferAskIsShownToTheUserWithTheSendersCount() throws Exception {
        TransferAsk ask = new TransferAsk();
        ask.setGroupId("group-5");
        ask.setTotalCount(3);
        ask.setTotalSize(3000);
        ask.setFileType("photo");
        ask.setWifiConnectionData(sender("ann"));
        assertEquals(200, DesktopSide.post("/transferask", gson.toJson(ask)).code);

        Intent[] shown = new Intent[1];
        DesktopSide.until(() -> {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && DialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                shown[0] = next;
            }
            return shown[0] != null;
        });
        assertEquals("transfer_ask", shown[0].getStringExtra("type"));
        assertEquals("group-5", shown[0].getStringExtra("groupId"));
        assertEquals("Pixel of Ann", shown[0].getStringExtra("deviceName"));
        assertEquals(3L, shown[0].getLongExtra("totalCount", 0));
        assertEquals("127.0.0.1:9", shown[0].getStringExtra("ip"));

        assertEquals(400, DesktopSide.post("/transferask", "{\"groupId\":\"g\"}").code);
    }

    @Test
    public void refusedAnswerIsToldToTheUser() throws Exception {
        TransferAnswer answer = new TransferAnswer();
        answer.setGroupId("group-6");
        answer.setAllow(false);
        assertEquals(200, DesktopSide.post("/transferanswer", gson.toJson(answer)).code);
        String refused = RuntimeEnvironment.getApplication().getString(R.string.remote_refuse_request);
        DesktopSide.until(() -> ShadowToast.getLatestToast() != null
                && refused.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
    }

    @Test
    public void groupTaskKeepsTheSenderAndAnswersWithThisPhone() throws Exception {
        HotspotData hotspotData = new HotspotData();
        hotspotData.setGroupId("group-7");
        hotspotData.setWifiConnectionData(sender("bob"));
        DesktopSide.Reply reply = DesktopSide.post("/getgrouptask", gson.toJson(hotspotData));
        assertEquals(200, reply.code);
        HotspotData own = gson.fromJson(reply.body, HotspotData.class);
        assertEquals("group-7", own.getGroupId());
        assertNotNull(own.getWifiConnectionData().getDeviceId());
        assertEquals(ServerConfig.getInstance().getDeviceId(), own.getWifiConnectionData().getDeviceId());
        WifiConnectionData kept = ConnectionDeviceManager.getInstance().getSendWifiData("bob");
        assertNotNull(kept);
        assertEquals("127.0.0.1:9", kept.getIp());
    }
}
