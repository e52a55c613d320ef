package com.zenrivio.anytrans.daemonservice;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric's job scheduler runs no job; this one keeps the work items a JobIntentService was
 * given, so a test can run them as Android would. Named in robolectric.properties, so every test
 * shares one sandbox (and with it the servers a test started).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    public static final List<JobWorkItem> WORK = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        WORK.add(work);
        return super.enqueue(job, work);
    }
}
