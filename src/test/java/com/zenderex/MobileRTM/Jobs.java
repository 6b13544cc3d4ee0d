package com.zenderex.MobileRTM;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/** Keeps the work the app enqueues for its job services, which Robolectric's job scheduler drops. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    public static final List<JobWorkItem> work = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item);
        return super.enqueue(job, item);
    }

    /** The last work enqueued for the service. */
    public static Intent last(Class service) {
        Intent found = null;
        for (JobWorkItem item : work)
            if (item.getIntent().getComponent().getClassName().equals(service.getName()))
                found = item.getIntent();
        return found;
    }
}
