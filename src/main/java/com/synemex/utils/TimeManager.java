/*
 * Schedules and cancels one-shot android-job jobs in two slots, one for delays of up to 10 seconds
 * and one for longer delays. Each slot keeps a running flag and its job id in the prefName
 * preference file.
 */
package com.synemex.utils;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class TimeManager {
	public static void setAlarm(Context context, int second) {
		// The flag blocks a second schedule while one is pending: a repeated setAlarm(ctx, 10)
		// returns at once until cancelAlarm(ctx, 10) clears the flag.
		if (second <= 10) {
			if (PreferenceUtils.getBoolPref(context, "isPlayingNoti10sec", false)) {
				return;
			}
			PreferenceUtils.saveBoolPref(context, "isPlayingNoti10sec", true);
		} else {
			if (PreferenceUtils.getBoolPref(context, "isPlayingNoti30sec", false)) {
				return;
			}
			PreferenceUtils.saveBoolPref(context, "isPlayingNoti30sec", true);
		}
		setAlarmAfter(context, second);
	}

	/**
	 * A direct call skips the flag check and sets no flag, and the new job id overwrites the
	 * slot's stored one.
	 */
	public static void setAlarmAfter(Context context, int second) {
		// setExact takes milliseconds, so 600 becomes 600000. android-job keeps the job across
		// device reboots.
		int jobid = new JobRequest.Builder("SyncJob")
				.setExact(second * 1000)
				.build()
				.schedule();
		if (second <= 10) {
			PreferenceUtils.saveIntPref(context, "jobid10sec", jobid);
		} else {
			PreferenceUtils.saveIntPref(context, "jobid30sec", jobid);
		}
	}

	public static void cancelAlarm(Context context, int second) {
		if (second <= 10) {
			// With no stored id, the default 0 is passed to cancel.
			JobManager.instance().cancel(PreferenceUtils.getIntPref(context, "jobid10sec", 0));
			PreferenceUtils.saveBoolPref(context, "isPlayingNoti10sec", false);
		} else {
			JobManager.instance().cancel(PreferenceUtils.getIntPref(context, "jobid30sec", 0));
			JobManager.instance().cancelAll();
			PreferenceUtils.saveBoolPref(context, "isPlayingNoti30sec", false);
			// cancelAll also ended the short job, so its flag goes too.
			PreferenceUtils.saveBoolPref(context, "isPlayingNoti10sec", false);
		}
	}

}
