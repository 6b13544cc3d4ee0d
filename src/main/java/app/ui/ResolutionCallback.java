/*
 * Handles a Play services result. When the call failed and a resolution exists, it starts that
 * resolution on the stored activity with request code 135, ignoring any failure to start it.
 * Successful results need no action.
 */
package app.ui;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;

public final class ResolutionCallback implements ResultCallback {
    public final RTMColumnActivity activity;

    public ResolutionCallback(RTMColumnActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Result result) {
        Status status = (Status) result;
        if (!status.isSuccess() && status.hasResolution()) {
            try {
                status.startResolutionForResult(this.activity, 135);
            } catch (Exception e) {
            }
        }
    }
}
