/*
 * Maps a job tag to a new Job: SyncJob.TAG yields a fresh SyncJob, and any other tag yields null.
 */
package com.synemex.alarmservice;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Expose [Job] follow tag
 */

public class SynemexJobCreator implements JobCreator {
    @Override
    public Job create(final String tag) {
        Job job;
        switch (tag) {
            case SyncJob.TAG:
                job = new SyncJob();
                break;
            default:
                job = null;
                break;
        }

        return job;
    }
}
