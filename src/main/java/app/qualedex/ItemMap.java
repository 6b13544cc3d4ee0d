package app.qualedex;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe map of items by their string id. contains() tests the keys, like containsKey().
 */
public class ItemMap<V> extends ConcurrentHashMap<String, V> {

	@Override
	public boolean contains(Object key) {
		return key != null && containsKey(key);
	}

	/** A null key is in no map (the app asks, e.g. for a contact without a prev_id). */
	@Override
	public boolean containsKey(Object key) {
		return key != null && super.containsKey(key);
	}

	/** Puts every entry of the map; entries with a null key or value are skipped. */
	@SuppressWarnings("unchecked")
	public void load(HashMap map) {
		if (map == null) return;
		for (Map.Entry entry : (Iterable<Map.Entry>) map.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				put(entry.getKey().toString(), (V) entry.getValue());
			}
		}
	}

	public void mergeFrom(HashMap map) {
		load(map);
	}
}
