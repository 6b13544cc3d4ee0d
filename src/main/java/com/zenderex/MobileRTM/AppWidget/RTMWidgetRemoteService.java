/*
 * Serves a collection app widget by giving the system a ListWidgetFactory, which builds the list's
 * RemoteViews.
 */
package com.zenderex.MobileRTM.AppWidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

import app.widget.ListWidgetFactory;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RTMWidgetRemoteService extends RemoteViewsService {
	@Override public RemoteViewsFactory onGetViewFactory(final Intent intent) {
		// A new factory is made for each bind, with the application context and the binding intent
		// passed on.
		return new ListWidgetFactory(getApplicationContext(), intent);
	}
}
