/*
 * Runs the job NotificationHelper schedules: it takes the notification stored under the job's id
 * out of NotificationHelper.pendingNotifications, loads its images on a new thread through
 * PendingNotification.handleImages, and ends the job once that call has returned.
 */
package ie.nordavex.extremepush.util;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Loads the images of the notification NotificationHelper left under the job's id, then posts it
 * again with them.
 */
public class ImageHandlerJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        // remove both finds and takes the entry, so one notification is handled at most once; a
        // missing map or id ends the job at once with false.
        final PendingNotification pn = NotificationHelper.pendingNotifications == null ? null
                : NotificationHelper.pendingNotifications.remove(params.getJobId());
        if (pn == null) {
            return false;
        }
        // JobService callbacks run on the main thread, where network calls are not allowed, so the
        // downloads get their own thread; returning true keeps the job open until jobFinished,
        // whose false asks for no reschedule.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PendingNotification.handleImages(pn, getApplicationContext());
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks for no reschedule if the system stops the job; the worker thread is not
        // interrupted.
        return false;
    }
}
