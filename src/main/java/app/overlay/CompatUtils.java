/*
 * Thin static wrappers around platform calls. The notification manager is returned as `Object`, so
 * callers must cast it. The layer helpers always act on layer index 1, the second layer, and 17 is
 * `Gravity.CENTER`.
 */
package app.overlay;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;

public abstract class CompatUtils {
    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    public static void setLayerSize(LayerDrawable layerDrawable, int getWidth, int getHeight) {
        layerDrawable.setLayerSize(1, getWidth, getHeight);
    }

    public static void setLayerGravityCenter(LayerDrawable layerDrawable) {
        layerDrawable.setLayerGravity(1, 17);
    }
}
