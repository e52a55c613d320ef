/*
 * Forwards each member id to CloudUploadJobService.enqueueWork, so CenterManager.deliver can queue
 * persisted entries on that service.
 */
package com.zenrivio.anytrans.center;

import com.zenrivio.anytrans.daemonservice.CloudUploadJobService;

public class CloudUploadJob implements IJob {
    @Override
    public void enqueueWork(String memberId) {
        CloudUploadJobService.enqueueWork(memberId);
    }
}
