package com.zenrivio.anytrans.cmodel.cloud;

import com.zenrivio.anytrans.cloud.CloudOp;

/**
 * One page of stored cloud transfer history: the row offset, the row count and which table
 * (upload or download) to read.
 */
public class QueryCloudTransferParam {
    private String start;
    private String count;
    private CloudOp cloudOp;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public CloudOp getCloudOp() {
        return cloudOp;
    }

    public void setCloudOp(CloudOp cloudOp) {
        this.cloudOp = cloudOp;
    }
}
