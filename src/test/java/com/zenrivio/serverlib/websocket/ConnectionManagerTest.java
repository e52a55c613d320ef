package com.zenrivio.serverlib.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrivio.commonsharelib.CustomObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConnectionManagerTest {

    @Test
    public void clientCodesConnectAndDisconnectTheUi() throws Exception {
        List<NotifyConnectData> seen = new ArrayList<>();
        ConnectionManager manager = ConnectionManager.getInstance();
        manager.setConnectionObserver(new CustomObserver<>(seen::add));
        manager.setWebSocketServer(new WebSocketServer(0, message -> message));

        // a Windows client that retries over Wi-Fi is shown as a Wi-Fi connection; the code is echoed
        assertEquals("802", manager.handle("133:802:001"));
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).isConnect());
        assertEquals(ConnectCode.winWiFiCode, seen.get(0).getCode());

        // a beat is only echoed
        assertEquals("1", manager.handle("1"));
        assertEquals(1, seen.size());

        manager.handle(ConnectCode.disConnet);
        assertEquals(2, seen.size());
        assertFalse(seen.get(1).isConnect());
    }
}
