package com.zenrivio.anytrans.model.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.protocol.WifiConnectionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The connection routes of the running app's HTTP server (8099), as a desktop client or another
 * phone calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionModelTest {
    private final Gson gson = new Gson();

    private WifiConnectionData desktop(String deviceId, String ip) {
        WifiConnectionData data = new WifiConnectionData();
        data.setDeviceId(deviceId);
        data.setIp(ip);
        data.setDeviceName("Desk " + deviceId);
        data.setServiceId("svc-" + deviceId);
        data.setPlatform("Windows");
        return data;
    }

    @Before
    public void phoneId() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void findCheckOnlineAndAdbAnswerWithThePhonesOwnIdentity() throws Exception {
        DesktopSide.startServers();
        String ownId = ServerConfig.getInstance().getDeviceId();

        JsonObject found = JsonParser.parseString(DesktopSide.post("/findconnect", "").body).getAsJsonObject();
        assertEquals(ownId, found.get("deviceId").getAsString());
        assertEquals(ownId, found.get("token").getAsString());
        assertEquals("Android", found.get("platform").getAsString());

        WifiConnectionData adb = gson.fromJson(DesktopSide.post("/adbconnect", "").body, WifiConnectionData.class);
        assertEquals(ownId, adb.getDeviceId());
        assertNull(adb.getIp());

        assertEquals(200, JsonParser.parseString(DesktopSide.post("/checkonline", "").body).getAsJsonObject()
                .get("code").getAsInt());

        WifiConnectionData ask = desktop("d1", "127.0.0.1:9");
        ask.setOperation("popcheckView");
        WifiConnectionData popped = gson.fromJson(DesktopSide.post("/checkconnect", gson.toJson(ask)).body,
                WifiConnectionData.class);
        assertEquals(ownId, popped.getDeviceId());
        assertEquals(ServerConfig.getInstance().GetIpAndPortCombinedString(), popped.getIp());
    }

    @Test
    public void phoneConnectKeepsThePeerAndDisconnectAnswersWithTheService() throws Exception {
        DesktopSide.startServers();
        WifiConnectionData peer = desktop("peer-7", "127.0.0.1:9");
        DesktopSide.Reply reply = DesktopSide.post("/phoneconnect", gson.toJson(peer));
        assertEquals(200, reply.code);
        WifiConnectionData own = gson.fromJson(reply.body, WifiConnectionData.class);
        assertEquals(ServerConfig.getInstance().getDeviceId(), own.getDeviceId());
        assertEquals("peer-7", RemoteServerConfig.getInstance().getDeviceId());
        assertEquals("127.0.0.1:9", RemoteServerConfig.getInstance().getHost());

        JsonObject bye = JsonParser.parseString(DesktopSide.post("/disphoneconnect", gson.toJson(peer)).body)
                .getAsJsonObject();
        assertEquals(ServerConfig.getInstance().getServiceId(), bye.get("serviceId").getAsString());
    }

    @Test
    public void addDeviceListsTheDeviceAndABlankOneIsIgnored() throws Exception {
        DesktopSide.startServers();
        DesktopSide.post("/adddevice", gson.toJson(desktop("pc-42", "127.0.0.1:9")));
        WifiConnectionData added = ConnectionDeviceManager.getInstance().getDeviceByDeviceId("pc-42");
        assertNotNull(added);
        assertEquals("Desk pc-42", added.getDeviceName());
        assertTrue(added.getUpdateTime() > 0);

        DesktopSide.post("/adddevice", gson.toJson(desktop("pc-43", "")));
        assertFalse(ConnectionDeviceManager.getInstance().deviceExist("pc-43"));
    }

    @Test
    public void trustDeviceWaitsForTheUsersAnswerOnThePhone() throws Exception {
        DesktopSide.claimPorts();
        AppStart.launch(MainActivity.class, new Intent());
        DesktopSide.waitPort(8099);
        String serviceId = "svc-trust-" + System.nanoTime();
        CompletableFuture<String> answer = new CompletableFuture<>();
        Request request = new Request.Builder().url(DesktopSide.HTTP + "/trustdevice")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"serviceId\":\"" + serviceId + "\",\"deviceName\":\"Office PC\"}")).build();
        DesktopSide.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answer.complete(response.body().string());
            }
        });

        Intent[] asked = new Intent[1];
        DesktopSide.until(() -> {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && DialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                asked[0] = next;
            }
            return asked[0] != null;
        });
        assertEquals("trust_ask", asked[0].getStringExtra("type"));
        assertEquals("Office PC", asked[0].getStringExtra("deviceName"));
        Robolectric.buildActivity(DialogActivity.class, asked[0]).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();

        assertEquals("allow", JsonParser.parseString(answer.get(10, TimeUnit.SECONDS)).getAsJsonObject()
                .get("msg").getAsString());
    }
}
