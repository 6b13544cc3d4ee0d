/*
 * Static pass-throughs to the JobInfo.Builder content-trigger settings and to the animated
 * ProgressBar.setProgress, which exist only from API level 24; AttachmentOverlayView checks
 * AppUtils.isNougatOrLater before calling setProgressAnimated.
 */
package app.overlay2;

import android.app.job.JobInfo;
import android.widget.ProgressBar;

public abstract class JobProgressHelper {
	
	public static void addTriggerUri(JobInfo.Builder builder, JobInfo.TriggerContentUri uri) {
		builder.addTriggerContentUri(uri);
	}
	
	public static void setProgressAnimated(ProgressBar progressBar, int progress) {
		progressBar.setProgress(progress, true);
	}
	
	public static void setTriggerMaxDelay(JobInfo.Builder builder, long delay) {
		builder.setTriggerContentMaxDelay(delay);
	}
	
	public static void setTriggerDelay(JobInfo.Builder builder, long delay) {
		builder.setTriggerContentUpdateDelay(delay);
	}
}
