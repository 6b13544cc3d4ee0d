package app.alerts;

import android.os.Binder;

import java.lang.ref.Reference;

/**
 * Binder of RTMAlertService. It holds the service only weakly, so a bound client does not keep it
 * alive; onBind refreshes the reference.
 */
public final class AlertBinder extends Binder
{
    public Reference serviceRef;
}
