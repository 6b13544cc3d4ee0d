package app.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zenderex.MobileRTM.RTMApplication;

/**
 * Completion of a geofence registration: a success is remembered in
 * "set.locations.has_added_geofences", so the fences are not added again until they are removed.
 */
public final class CompletionListener implements OnCompleteListener
{
    public final int requestCode;

    public CompletionListener(int requestCode)
    {
        this.requestCode = requestCode;
    }

    @Override
    public final void onComplete(Task task)
    {
        if (task.isSuccessful())
            RTMApplication.instance.setPreference(true, "set.locations.has_added_geofences");
    }
}
