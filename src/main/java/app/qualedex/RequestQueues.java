/*
 * Lazily creates one shared Volley request queue on the application context, plus an ImageLoader
 * on that queue that uses an AppDataSync(12) as its image cache.
 */
package app.qualedex;

import android.content.Context;
import android.os.Build;

import app.tasks.AppDataSync;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class RequestQueues {
	public static RequestQueues instance;

	static {
		// values are read but not used
		final String model = Build.MODEL;
		final String release = Build.VERSION.RELEASE;
	}

	public final ImageLoader delivery;
	public RequestQueue queue;

	/**
	 * Synchronized, so concurrent first calls build a single instance; aContext matters only on
	 * the first call.
	 */
	public static synchronized RequestQueues getInstance(final Context aContext) {
		if (RequestQueues.instance == null) {
			RequestQueues.instance = new RequestQueues(aContext);
		}
		return RequestQueues.instance;
	}

	public RequestQueues(final Context aContext) {
		if (this.queue == null) {
			/* Use the Application context */
			final Context context = aContext.getApplicationContext();
			
			// The queue lives as long as the shared instance, so it must not hold on to an
			// Activity.
			this.queue = Volley.newRequestQueue(context);
		}
		final RequestQueue requestQueue = this.queue;

		this.delivery = new ImageLoader( requestQueue, new AppDataSync(12) );
	}


}
