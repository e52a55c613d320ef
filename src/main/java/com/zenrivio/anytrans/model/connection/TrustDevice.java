/*
 * Tracks pending trust requests from clients and lets a waiting thread block until a decision
 * arrives. requst marks an id as pending with the placeholder "ignore", and change replaces it
 * with the real answer only while the id is still pending. go polls for that answer and removes
 * the entry once read. If no answer comes within about 40 seconds, go posts WaitTrustTimeOut and
 * answers "refuse".
 */
package com.zenrivio.anytrans.model.connection;

import com.zenrivio.anytrans.eventbus.EventBusSendMsg;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrustDevice {

    /**
     * 容器中：请求信任的设备及其结果
     */

    private Map<String, String> requestTrustDevices = Collections.synchronizedMap(new HashMap<>());

    /**
     * 判断客户端是否存在在请求信任队列中了
     *
     * @param id 客户端id
     * @return
     */
    public boolean requsting(String id) {

        return requestTrustDevices.containsKey(id);
    }

    /**
     * 开始请求
     *
     * @param id 客户端id
     */
    public void requst(String id) {
        // Overwrites any earlier answer for the same id, resetting it to pending.
        requestTrustDevices.put(id, "ignore");
    }

    /**
     * 处理结果
     *
     * @param id     客户端id
     * @param result 结果
     */
    public void change(String id, String result) {
        // Locking the map makes the contains-check and the put one step, so a concurrent remove in
        // go cannot slip between them and have its entry re-added.
        synchronized (requestTrustDevices) {
            if (requestTrustDevices.containsKey(id)) {
                requestTrustDevices.put(id, result);
            }
        }

    }

    /**
     * 获取请求结果，为ignore时不会返回。200ms进行一次尝试。尝试200次。
     *
     * @param id 客户端id
     * @return
     */
    public String go(String id) {
        //0.2s访问一次数据，共访问 200次。超过一直拒绝;

        String result = requestTrustDevices.get(id);
        // A null result, for an id never requested or already consumed, also passes this check, so
        // go returns null at once instead of waiting.
        if (!"ignore".equals(result)) {

            requestTrustDevices.remove(id);
            return result;
        }

        // 200 polls of 200 ms each give a wait of about 200 × 0.2 s = 40 s.
        for (int i = 0; i < 200; i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {

                e.printStackTrace();
                // Restores the interrupt flag and stops waiting; control then falls through to the
                // timeout path and the answer is "refuse".
                Thread.currentThread().interrupt();
                break;

            }
            result = requestTrustDevices.get(id);
            if (!"ignore".equals(result)) {

                requestTrustDevices.remove(id);
                return result;
            }

        }


        //超时事件，主动返回
        requestTrustDevices.remove(id);
        EventBusSendMsg.post(new WaitTrustTimeOut(id));
        return "refuse";
    }


}
