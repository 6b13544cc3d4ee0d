/*
 * Handles the outcome of binding to the alert or sync service. When the bound service is still
 * alive and starting is allowed, it asks that service to run in the foreground with the
 * broadcast's extras. receiverType picks which binder and service class are expected. The
 * connected, failed and allowStart flags are shared with the BackgroundTask thread that created
 * this object: that thread polls the first two and clears allowStart when it stops waiting. Every
 * callback except onServiceDisconnected unbinds, so each binding is released after one attempt.
 */
package app.compat;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.alerts.AlertBinder;
import app.alerts.SyncBinder;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Services.RTMAlertService;
import com.zenderex.MobileRTM.Services.RTMSyncService;

import java.lang.ref.Reference;

import app.qualedex.AppUtils;

public final class ForegroundServiceConnection implements ServiceConnection {
	

	public final RTMApplication app;
	public final Bundle extras;
	
	public final int receiverType; // 0 = RTMAlertReceiver, otherwise RTMSyncReceiver
	
	/**
	 * Volatile because the callbacks write these on the main thread while another thread spins
	 * reading them.
	 */
	public volatile boolean connected;
	public volatile boolean failed;
	/**
	 * Starts true; once it is cleared, a late onServiceConnected marks the attempt failed instead
	 * of starting the service.
	 */
	public volatile boolean allowStart;
	
	
	public ForegroundServiceConnection(RTMApplication application, Bundle bundle, int i)
	{
		
		this.app = application;
		this.extras = bundle;
		
		this.receiverType = i;
		
		this.connected = false;
		this.failed = false;
		this.allowStart = true;
	}
	
	
	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder)
	{
		switch (receiverType) {
		case 0: {
			AppUtils.logVerboseMessage("RTMAlertReceiver", "onServiceConnected: " + binder + " name: " + component);
	    	if (binder instanceof AlertBinder)
			{
		    	// The binder reaches the service only through a Reference, so the service may
		    	// already be gone; a null reference or a cleared referent counts as failure.
		    	final Reference r = ((AlertBinder) binder).serviceRef;
		    	RTMAlertService service = (r == null) ? null : (RTMAlertService) r.get();
		    	if (service == null || this.allowStart == false)
		    	{
		    		AppUtils.logVerboseMessage("RTMAlertReceiver", "onServiceConnected no service or cant start: " + this.allowStart);
		    		failed = true;
		    	}
		    	else
		    	{
		    		AppUtils.logVerboseMessage("RTMAlertReceiver", "onServiceConnected had service");
		    		// connected is set before the foreground start, so the waiting thread may stop
		    		// spinning before that start has run.
		    		connected = true;
					AppUtils.logVerboseMessage("RTMAlertService", "forceForeground");
		    		// Only API 26 (O) and later take this path; on older versions the attempt is
		    		// marked connected without any start call.
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		    		{
		    			Intent intent = new Intent(service, RTMAlertService.class);
		    			intent.putExtras(this.extras);
		    			try {
		    				// startForegroundService requires the service to enter the foreground
		    				// shortly afterwards, which the notification call does; an exception
		    				// is only logged, and connected stays true.
		    				ContextCompat.startForegroundService(service, intent);
		    				service.startForegroundNotification();
						} catch (Exception e) {
							AppUtils.logException("RTMAlertService", "forceForeground crashed", e);
						}
		    		}
		    	}
			}
	    	else
	    	{
	    	    // Any other binder type counts as failure, so the waiting loop ends early.
	    	    failed = true;
	    	}
		}
        break;
        
		// Taken for every receiverType other than 0.
		default: {
			AppUtils.logVerboseMessage("RTMSyncReceiver", "onServiceConnected: " + binder + " name: " + component);
	    	if (binder instanceof SyncBinder)
			{
				final Reference serviceref = ((SyncBinder) binder).serviceRef;
				RTMSyncService service = (serviceref == null) ? null : (RTMSyncService) serviceref.get();
				if (service == null || this.allowStart == false)
				{
					AppUtils.logVerboseMessage("RTMSyncReceiver", "onServiceConnected no service or cant start: " + this.allowStart);
					this.failed = true;
				}
				else
				{
					AppUtils.logVerboseMessage("RTMSyncReceiver", "onServiceConnected had service");
					this.connected = true;
					AppUtils.logVerboseMessage("RTMSyncService", "forceForeground");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						Intent intent = new Intent(service, RTMSyncService.class);
						intent.putExtras(this.extras);
						try {
							ContextCompat.startForegroundService(service, intent);
							service.postForegroundNotification();
						} catch (Exception e) {
							AppUtils.logException("RTMSyncService", "startForegroundService threw exception", e);
						}
					}
				}
			}
	    	else
	    	{
	    	    this.failed = true;
	    	}
		}
        break;
        
		}
		
		// Reached on every path through the switch, so the binding lasts only for this single
		// callback.
		this.app.unbindService(this);
	}
	
    
    @Override
    public final void onServiceDisconnected(ComponentName component) {
		// Only logs; no flag changes, so a disconnect alone does not end the waiting loop.
		AppUtils.logVerboseMessage((receiverType == 0 ? "RTMAlertReceiver" : "RTMSyncReceiver"), "onServiceDisconnected: " + component);
    }
    
    @Override
    public final void onBindingDied(ComponentName component) {
		AppUtils.logVerboseMessage((receiverType == 0 ? "RTMAlertReceiver" : "RTMSyncReceiver"), "onBindingDied: " + component);
		// A dead binding ends the wait at once through failed and releases the binding;
		// onNullBinding below does the same for a null binder.
		this.failed = true;
		this.app.unbindService(this);
    }
    
    @Override
    public final void onNullBinding(ComponentName component) {
		AppUtils.logVerboseMessage((receiverType == 0 ? "RTMAlertReceiver" : "RTMSyncReceiver"), "onNullBinding: " + component);
		this.failed = true;
		this.app.unbindService(this);
    }
	
	
}
