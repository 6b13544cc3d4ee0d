package app.alerts;

import android.os.Binder;

import java.lang.ref.Reference;

/**
 * RTMSyncService's binder. It holds the service only weakly, so a bound client does not keep it.
 */
public final class SyncBinder extends Binder
{
    public Reference serviceRef;
}
