package com.zenrivio.anytrans.center;

public interface IJob {
    //enqueue the memberId of the job
    void enqueueWork(String memberId);
}
