/*
 * Sends one UDP broadcast datagram with a fixed discovery payload to a given address on the
 * configured radar port, opening a new socket for each call.
 */
package com.zenrivio.anytrans.radar;

import com.zenrivio.anytrans.config.ServerConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SocketBroadcast {
    private final byte[] findDeviceData = "finddevice".getBytes();

    private final int raderPort = ServerConfig.getInstance().getRaderPort();

    public void sendBroadcast(InetAddress address) {
        // try-with-resources closes the socket after each send, even when the send fails.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            DatagramPacket dpSend = new DatagramPacket(findDeviceData, findDeviceData.length, address, raderPort);
            socket.send(dpSend);
        } catch (Exception e) {
            System.out.println("雷达发现设备失败，失败原因：" + e.getMessage());
        }
    }
}
