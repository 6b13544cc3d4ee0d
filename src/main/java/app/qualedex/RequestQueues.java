package app.qualedex;

import android.content.Context;
import android.os.Build;

import cache.ImageCache;
import dispatch.CacheDispatcher;
import dispatch.NetworkDispatcher;
import http.HttpStack;
import image.ImageLoader;
import net.RequestQueue;
import response.ResponseDelivery;

import java.io.File;
import java.util.concurrent.PriorityBlockingQueue;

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
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized RequestQueues getInstance(final Context aContext) {
		if (RequestQueues.instance == null) {
			RequestQueues.instance = new RequestQueues(aContext);
		}
		return RequestQueues.instance;
	}

	public RequestQueues(final Context aContext) {
		// Queue has no initializer, so in a new instance this test always passes.
		if (this.queue == null) {
			/* Use the Application context */
			final Context context = aContext.getApplicationContext();
			
			// Only the application context is used, so the long-lived singleton holds no activity;
			// responses are cached under the volley folder of the cache directory.
			File cacheDir = new File(context.getCacheDir(), "volley");
			
			File fileCacheDir = cacheDir;
			HttpStack stack = new HttpStack(7);
			android.support.v4.media.q network = new android.support.v4.media.q(stack);
			this.queue = new RequestQueue(new DiskBasedCache(fileCacheDir), network);

			// stop any running dispatchers, then start new ones
			final CacheDispatcher oldCacheDispatcher = (CacheDispatcher) this.queue.cacheDispatcher;
			// Old dispatchers are stopped before new ones start, so no two threads take from the
			// same queues.
			if (oldCacheDispatcher != null) {
				oldCacheDispatcher.quit = true;
				oldCacheDispatcher.interrupt();
			}
			for (final NetworkDispatcher oldDispatcher : (NetworkDispatcher[]) this.queue.dispatchers) {
				if (oldDispatcher != null) {
					oldDispatcher.quit = true;
					oldDispatcher.interrupt();
				}
			}
			final Thread cacheDispatcher = new CacheDispatcher((PriorityBlockingQueue) this.queue.cacheQueue,
					(PriorityBlockingQueue) this.queue.networkQueue, (DiskBasedCache) this.queue.cache,
					(ResponseDelivery) this.queue.delivery);
			this.queue.cacheDispatcher = cacheDispatcher;
			cacheDispatcher.start();
			// One network thread per slot in dispatchers; the array length sets the count.
			for (int i = 0; i < ((NetworkDispatcher[]) this.queue.dispatchers).length; i++) {
				final NetworkDispatcher dispatcher = new NetworkDispatcher((PriorityBlockingQueue) this.queue.networkQueue,
						(android.support.v4.media.q) this.queue.network, (DiskBasedCache) this.queue.cache,
						(ResponseDelivery) this.queue.delivery);
				((NetworkDispatcher[]) this.queue.dispatchers)[i] = dispatcher;
				dispatcher.start();
			}
		}
		final RequestQueue requestQueue = this.queue;

		this.delivery = new ImageLoader( requestQueue, new ImageCache(12) );
	}


}
