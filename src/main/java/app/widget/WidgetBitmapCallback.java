package app.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenderex.MobileRTM.AppWidget.RTMWidgetListRemoteService;

import app.widgets.RoundedAvatarDrawable;

/**
 * Puts a loaded avatar, rounded by cornerRadius, into the icon view of a widget's RemoteViews.
 */
public final class WidgetBitmapCallback implements ImageLoader.ImageListener {
	public final float cornerRadius;
	public final RemoteViews view;
	public final int iconViewId;

	public WidgetBitmapCallback(final float cornerRadius, final RemoteViews view, final int iconViewId) {
		this.cornerRadius = cornerRadius;
		this.view = view;
		this.iconViewId = iconViewId;
	}

	@Override public final void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
		// A null bitmap leaves the tinted placeholder in place.
		final Bitmap b = response.getBitmap();
		if (b != null) {
			view.setImageViewBitmap(iconViewId, RTMWidgetListRemoteService.toBitmap(new RoundedAvatarDrawable(b, cornerRadius)));
			view.setViewVisibility(iconViewId, View.VISIBLE);
		}
	}

	@Override public final void onErrorResponse(final VolleyError error) {
		// On an error the placeholder stays.
	}
}
