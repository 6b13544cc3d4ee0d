package app.qualedex;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's notification hub: observers register per event name, and logEvent hands the bundle to
 * each of them on the calling thread.
 */
public class SharedExecutors {
	/**
	 * Created once at class load and shared by everything reading this field.
	 */
	public static final SharedExecutors pool = new SharedExecutors();
	public final HashMap<String, ArrayList<StateSaver>> observers = new HashMap<>();

	// An observer is added once per name, however often it registers.
	public synchronized void addObserver(StateSaver observer, String name) {
		ArrayList<StateSaver> list = observers.get(name);
		if (list == null) {
			observers.put(name, list = new ArrayList<>());
		}
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void removeObserver(StateSaver observer, String name) {
		ArrayList<StateSaver> list = observers.get(name);
		if (list != null) {
			list.remove(observer);
		}
	}

	/**
	 * Delivers to a copy of the list, so observers may register or unregister while handling it.
	 */
	public void logEvent(Bundle bundle, String name) {
		ArrayList<StateSaver> list;
		synchronized (this) {
			list = observers.get(name);
			if (list == null) {
				return;
			}
			list = new ArrayList<>(list);
		}
		for (StateSaver observer : list) {
			observer.saveState(bundle, name);
		}
	}
}
