/*
 * Forwards each member id to CloudLoadJobService.enqueueWork, so CenterManager.deliver can queue
 * persisted entries on that service.
 */
package com.zenrivio.anytrans.center;

import com.zenrivio.anytrans.daemonservice.CloudLoadJobService;

public class CloudDownloadJob implements IJob {
    @Override
    public void enqueueWork(String memberId) {
        CloudLoadJobService.enqueueWork(memberId);
    }
}
