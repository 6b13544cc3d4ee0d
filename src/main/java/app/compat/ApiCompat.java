/*
 * Static one-line forwarders that each call a single platform or Material setter on the object
 * passed in, so those calls sit in one place. None of them returns a value or checks its argument.
 */
package app.compat;

import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;

public abstract class ApiCompat {
    
    public static void disableOutlineSpotShadow(BottomAppBar bottomAppBar)
    {
        bottomAppBar.setOutlineSpotShadowColor(0);
    }

    public static void markImportantWhileForeground(JobInfo.Builder builder)
    {
        builder.setImportantWhileForeground(true);
    }

    public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest)
    {
        builder.setRequiredNetwork(networkRequest);
    }

    public static void setAccessibilityHeadingEnabled(View view)
    {
        view.setAccessibilityHeading(true);
    }

    public static void disableOutlineAmbientShadow(BottomAppBar bottomAppBar)
    {
        bottomAppBar.setOutlineAmbientShadowColor(0);
    }
    
}
