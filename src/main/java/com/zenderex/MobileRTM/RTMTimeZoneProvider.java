/*
 * Supplies Joda-Time with DateTimeZone objects that are read lazily from compiled zone files
 * stored as Android assets, one file per canonical ID under the tzdata directory. A static table
 * is filled once when the class initializes. It maps each known ID either to itself, which marks a
 * canonical ID with its own asset, or to another ID that it stands for. getZone walks the table
 * and follows an alias by calling itself on the target. Canonical IDs go to loadZone, which opens
 * the asset through openZoneStream, decodes it and overwrites the table entry with a soft
 * reference to the result. A table value therefore moves from a String to a SoftReference over
 * time, a failed load removes the entry entirely, and getAvailableIDs exposes every key, aliases
 * included.
 */
package com.zenderex.MobileRTM;

import android.content.res.AssetManager;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.DateTimeZoneBuilder;
import org.joda.time.tz.Provider;

/**
 * Serves time zones from files under tzdata/ in the app's assets. Alias IDs resolve to canonical
 * ones, and loaded zones are cached softly. getZone and getAvailableIDs lock the provider
 * instance, while zoneAliases is static and shared by every instance.
 */
public class RTMTimeZoneProvider implements Provider {

	// Maps each zone ID to its canonical ID, or to a soft-cached zone once loaded.
	public static final HashMap zoneAliases = new HashMap(640, 0.9F);
	/**
	 * AssetManager taken from the application once at construction; every zone this instance reads
	 * is opened through it, while the table it fills is the static one shared with every other
	 * instance.
	 */
	public final AssetManager assets;

	/**
	 * Reads RTMApplication.instance during construction, so that static field must already hold
	 * the application object; if it is null, getAssets throws NullPointerException and no provider
	 * is created.
	 */
	public RTMTimeZoneProvider() {
		this.assets = RTMApplication.instance.getAssets();
	}

	/**
	 * Resolves an ID by the kind of table value stored for it. An absent value means the ID is
	 * unknown. A String equal to the ID means it is canonical but not loaded. A SoftReference
	 * means it was loaded before. Any other String is an alias to follow. The result is null for
	 * unknown IDs and for IDs whose asset failed to load. The name must not be null, because
	 * equals is called on it first. For example, "Asia/Calcutta" maps to "Asia/Kolkata", so the
	 * call recurses once and then either loads tzdata/Asia/Kolkata or reuses the zone cached for
	 * it.
	 */
	@Override
	public final synchronized DateTimeZone getZone(String name) {
		// "UTC" is answered from DateTimeZone.UTC without touching the map or any asset.
		if (name.equals("UTC")) {
			// DateTimeZone.UTC is a constant held by Joda itself, so this answer needs no cache
			// entry, cannot be cleared by the garbage collector and never depends on an asset
			// file.
			return DateTimeZone.UTC;
		}
		// A single lookup decides the case. The static block writes only Strings and loadZone
		// writes only SoftReferences, so the checks below cover every kind of value those two
		// produce.
		Object o = zoneAliases.get(name);
		if (o == null) {
			// An ID that was never listed and an ID that was dropped after a failed load look the
			// same here: both yield null rather than an exception.
			return null;
		}
		// A String equal to its own key marks a canonical ID whose asset has not been read in this
		// process, so the first request for it pays for the asset read and decoding.
		if (name.equals(o)) {
			// loadZone replaces this String with a SoftReference, so the next call for the same ID
			// takes the reference branch below instead of reading the asset again.
			return loadZone(name);
		}
		// Only canonical keys ever hold references, because loadZone is reached from here only
		// with a key whose value was self-mapped or already a reference. Alias keys keep their
		// String value and are resolved again on every call.
		if (o instanceof SoftReference) {
			DateTimeZone zone = (DateTimeZone)((SoftReference)o).get();
			// get returns null once the garbage collector has cleared the soft reference, which it
			// may do when memory runs short; the entry itself stays in the map.
			if (zone != null) {
				return zone;
			}
			else {
				// A cleared reference is rebuilt from the asset, and loadZone stores a fresh
				// SoftReference under the same key, so the ID stays listed throughout the reload.
				return loadZone(name);
			}
		}
		// Any other String is an alias target. The recursion re-enters this synchronized method on
		// the same thread, which Java's reentrant monitors allow. In the static table, each target
		// maps to itself, so one hop reaches a canonical entry. If that entry was removed after a
		// failed load, the alias yields null as well. The zone is cached under the target only, so
		// a zone fetched through "US/Eastern" carries the ID "America/New_York".
		return getZone((String)o);
	}

	/**
	 * Returns HashMap's key set view, not a copy. It lists aliases and canonical IDs alike and
	 * reflects later changes, such as an ID dropped after a failed load. The provider lock covers
	 * only fetching the view, so callers iterate it without holding that lock.
	 */
	@Override
	public final synchronized Set getAvailableIDs() {
		return zoneAliases.keySet();
	}

	/**
	 * Opens the asset for name, builds a zone from it with DateTimeZoneBuilder.readFrom, and caches the zone softly
	 * under that key. It takes no lock itself; getZone calls it while holding the provider lock.
	 */
	public final DateTimeZone loadZone(String name) {
		// Declared outside the try so that the finally block can close whatever was opened,
		// including when readFrom fails part-way through the data.
		InputStream is = null;
		try {
			is = openZoneStream(name);
			// readFrom needs a DataInput. A stream that already implements it is used as it is;
			// otherwise it is wrapped in a DataInputStream over the same stream, so closing the
			// asset stream in the finally block is enough.
			final DataInput dataInput = (is instanceof DataInput) ? ((DataInput) is) : new DataInputStream(is);
			// readFrom decodes Joda's compiled binary zone format, so each asset must hold that
			// format and not tzdata source text. The second argument becomes the zone's ID, which
			// is why a zone reached through an alias is named by its canonical target.
			final DateTimeZone zi = DateTimeZoneBuilder.readFrom(dataInput, name);
			// Overwrites the self-mapped String under the same key, so the key set seen by
			// getAvailableIDs does not change on success. The map holds the zone only softly, and
			// each caller's own reference keeps it alive.
			zoneAliases.put(name, new SoftReference(zi));
			// The caller gets the freshly decoded object directly, so the result is valid even if
			// the soft reference just stored is cleared before the next lookup.
			return zi;
		}
		catch (IOException e) {
			// The IOException is handed to the current thread's group instead of being thrown, so
			// getZone callers see only the null result. What that report leads to depends on the
			// uncaught-exception handlers installed for the process. Only IOException is caught:
			// any other exception from readFrom propagates after the finally block closes the
			// stream, and the table entry is left unchanged.
			Thread currentThread = Thread.currentThread();
			currentThread.getThreadGroup().uncaughtException(currentThread, e);
			// After a failed read the ID is dropped. Later getZone calls for it return null
			// without retrying, and getAvailableIDs stops listing it. Aliases that point to it
			// stay in the map and resolve to null from then on.
			zoneAliases.remove(name);
			// The null travels back through getZone unchanged, including through an alias hop, so
			// the alias and its target both answer null from now on.
			return null;
		}
		finally {
			// is stays null when openZoneStream throws, because the assignment never happens, so
			// there is nothing to close in that case.
			if (is != null) {
				try {
					// A failure while closing is dropped on purpose. An exception thrown from
					// finally would replace the zone already being returned, or the null chosen in
					// the catch block.
					is.close();
				}
				catch (IOException e2) {}
			}
		}
	}

	/**
	 * Maps an ID to its asset path by prefixing tzdata/ and keeps any slashes as subdirectories.
	 * "America/Argentina/Buenos_Aires" opens tzdata/America/Argentina/Buenos_Aires, while a
	 * slash-free ID such as "CET" opens tzdata/CET. The name is not checked or normalized, so it
	 * must match the stored file name exactly. The caller owns the returned stream and must close
	 * it.
	 */
	public final InputStream openZoneStream(String name) throws IOException {
		// concat builds "tzdata/Asia/Tokyo" from "Asia/Tokyo"; a null name throws
		// NullPointerException here, before any asset is touched.
		final String fileName = "tzdata/".concat(name);

		// AssetManager.open reports a missing file with an IOException of its own, which reaches
		// loadZone's catch block just as the one built below does.
		final InputStream is = assets.open(fileName);

		// The message names the full asset path; for "Europe/Paris" it reads: Resource not found:
		// "tzdata/Europe/Paris" ClassLoader: system.
		if (is == null) {
			final StringBuffer sb = new StringBuffer(40);
			sb.append("Resource not found: \"");
			sb.append(fileName);
			sb.append("\"");
			sb.append(" ClassLoader: ");
			sb.append("system");
			// Thrown as IOException so that loadZone handles it in the same catch as read errors,
			// which drops the ID from the table.
			throw new IOException(sb.toString());
		}
		return is;
	}

	static {
		// Each key is an ID that the provider answers to. A value equal to its key marks a
		// canonical ID backed by the asset of the same name, and any other value names the
		// canonical ID the key stands for. Every alias value must also appear as a key, or getZone
		// returns null for that alias. loadZone later replaces self-mapped values with
		// SoftReferences, which is how getZone tells loaded canonical IDs from unloaded ones.
		zoneAliases.put("Africa/Abidjan", "Africa/Abidjan");
		zoneAliases.put("Africa/Accra", "Africa/Accra");
		zoneAliases.put("Africa/Addis_Ababa", "Africa/Addis_Ababa");
		zoneAliases.put("Africa/Algiers", "Africa/Algiers");
		zoneAliases.put("Africa/Asmara", "Africa/Asmara");
		// An alias entry: getZone("Africa/Asmera") finds "Africa/Asmara", recurses once and then
		// loads or reuses the zone cached under "Africa/Asmara"; no asset named Asmera is read.
		zoneAliases.put("Africa/Asmera", "Africa/Asmara");
		zoneAliases.put("Africa/Bamako", "Africa/Bamako");
		zoneAliases.put("Africa/Bangui", "Africa/Bangui");
		zoneAliases.put("Africa/Banjul", "Africa/Banjul");
		zoneAliases.put("Africa/Bissau", "Africa/Bissau");
		zoneAliases.put("Africa/Blantyre", "Africa/Blantyre");
		zoneAliases.put("Africa/Brazzaville", "Africa/Brazzaville");
		zoneAliases.put("Africa/Bujumbura", "Africa/Bujumbura");
		zoneAliases.put("Africa/Cairo", "Africa/Cairo");
		zoneAliases.put("Africa/Casablanca", "Africa/Casablanca");
		zoneAliases.put("Africa/Ceuta", "Africa/Ceuta");
		zoneAliases.put("Africa/Conakry", "Africa/Conakry");
		zoneAliases.put("Africa/Dakar", "Africa/Dakar");
		zoneAliases.put("Africa/Dar_es_Salaam", "Africa/Dar_es_Salaam");
		zoneAliases.put("Africa/Djibouti", "Africa/Djibouti");
		zoneAliases.put("Africa/Douala", "Africa/Douala");
		zoneAliases.put("Africa/El_Aaiun", "Africa/El_Aaiun");
		zoneAliases.put("Africa/Freetown", "Africa/Freetown");
		zoneAliases.put("Africa/Gaborone", "Africa/Gaborone");
		zoneAliases.put("Africa/Harare", "Africa/Harare");
		zoneAliases.put("Africa/Johannesburg", "Africa/Johannesburg");
		zoneAliases.put("Africa/Juba", "Africa/Juba");
		zoneAliases.put("Africa/Kampala", "Africa/Kampala");
		zoneAliases.put("Africa/Khartoum", "Africa/Khartoum");
		zoneAliases.put("Africa/Kigali", "Africa/Kigali");
		zoneAliases.put("Africa/Kinshasa", "Africa/Kinshasa");
		zoneAliases.put("Africa/Lagos", "Africa/Lagos");
		zoneAliases.put("Africa/Libreville", "Africa/Libreville");
		zoneAliases.put("Africa/Lome", "Africa/Lome");
		zoneAliases.put("Africa/Luanda", "Africa/Luanda");
		zoneAliases.put("Africa/Lubumbashi", "Africa/Lubumbashi");
		zoneAliases.put("Africa/Lusaka", "Africa/Lusaka");
		zoneAliases.put("Africa/Malabo", "Africa/Malabo");
		zoneAliases.put("Africa/Maputo", "Africa/Maputo");
		zoneAliases.put("Africa/Maseru", "Africa/Maseru");
		zoneAliases.put("Africa/Mbabane", "Africa/Mbabane");
		zoneAliases.put("Africa/Mogadishu", "Africa/Mogadishu");
		zoneAliases.put("Africa/Monrovia", "Africa/Monrovia");
		zoneAliases.put("Africa/Nairobi", "Africa/Nairobi");
		zoneAliases.put("Africa/Ndjamena", "Africa/Ndjamena");
		zoneAliases.put("Africa/Niamey", "Africa/Niamey");
		zoneAliases.put("Africa/Nouakchott", "Africa/Nouakchott");
		zoneAliases.put("Africa/Ouagadougou", "Africa/Ouagadougou");
		zoneAliases.put("Africa/Porto-Novo", "Africa/Porto-Novo");
		zoneAliases.put("Africa/Sao_Tome", "Africa/Sao_Tome");
		// An alias and its target need not share any part of their names; the target only has to
		// be a key whose value is itself.
		zoneAliases.put("Africa/Timbuktu", "Africa/Bamako");
		zoneAliases.put("Africa/Tripoli", "Africa/Tripoli");
		zoneAliases.put("Africa/Tunis", "Africa/Tunis");
		zoneAliases.put("Africa/Windhoek", "Africa/Windhoek");
		zoneAliases.put("America/Adak", "America/Adak");
		zoneAliases.put("America/Anchorage", "America/Anchorage");
		zoneAliases.put("America/Anguilla", "America/Anguilla");
		zoneAliases.put("America/Antigua", "America/Antigua");
		zoneAliases.put("America/Araguaina", "America/Araguaina");
		zoneAliases.put("America/Argentina/Buenos_Aires", "America/Argentina/Buenos_Aires");
		zoneAliases.put("America/Argentina/Catamarca", "America/Argentina/Catamarca");
		zoneAliases.put("America/Argentina/ComodRivadavia", "America/Argentina/Catamarca");
		zoneAliases.put("America/Argentina/Cordoba", "America/Argentina/Cordoba");
		zoneAliases.put("America/Argentina/Jujuy", "America/Argentina/Jujuy");
		zoneAliases.put("America/Argentina/La_Rioja", "America/Argentina/La_Rioja");
		zoneAliases.put("America/Argentina/Mendoza", "America/Argentina/Mendoza");
		zoneAliases.put("America/Argentina/Rio_Gallegos", "America/Argentina/Rio_Gallegos");
		zoneAliases.put("America/Argentina/Salta", "America/Argentina/Salta");
		zoneAliases.put("America/Argentina/San_Juan", "America/Argentina/San_Juan");
		zoneAliases.put("America/Argentina/San_Luis", "America/Argentina/San_Luis");
		zoneAliases.put("America/Argentina/Tucuman", "America/Argentina/Tucuman");
		zoneAliases.put("America/Argentina/Ushuaia", "America/Argentina/Ushuaia");
		zoneAliases.put("America/Aruba", "America/Aruba");
		zoneAliases.put("America/Asuncion", "America/Asuncion");
		zoneAliases.put("America/Atikokan", "America/Atikokan");
		zoneAliases.put("America/Atka", "America/Adak");
		zoneAliases.put("America/Bahia", "America/Bahia");
		zoneAliases.put("America/Bahia_Banderas", "America/Bahia_Banderas");
		zoneAliases.put("America/Barbados", "America/Barbados");
		zoneAliases.put("America/Belem", "America/Belem");
		zoneAliases.put("America/Belize", "America/Belize");
		zoneAliases.put("America/Blanc-Sablon", "America/Blanc-Sablon");
		zoneAliases.put("America/Boa_Vista", "America/Boa_Vista");
		zoneAliases.put("America/Bogota", "America/Bogota");
		zoneAliases.put("America/Boise", "America/Boise");
		zoneAliases.put("America/Buenos_Aires", "America/Argentina/Buenos_Aires");
		zoneAliases.put("America/Cambridge_Bay", "America/Cambridge_Bay");
		zoneAliases.put("America/Campo_Grande", "America/Campo_Grande");
		zoneAliases.put("America/Cancun", "America/Cancun");
		zoneAliases.put("America/Caracas", "America/Caracas");
		zoneAliases.put("America/Catamarca", "America/Argentina/Catamarca");
		zoneAliases.put("America/Cayenne", "America/Cayenne");
		zoneAliases.put("America/Cayman", "America/Cayman");
		zoneAliases.put("America/Chicago", "America/Chicago");
		zoneAliases.put("America/Chihuahua", "America/Chihuahua");
		zoneAliases.put("America/Ciudad_Juarez", "America/Ciudad_Juarez");
		zoneAliases.put("America/Coral_Harbour", "America/Atikokan");
		zoneAliases.put("America/Cordoba", "America/Argentina/Cordoba");
		zoneAliases.put("America/Costa_Rica", "America/Costa_Rica");
		zoneAliases.put("America/Creston", "America/Creston");
		zoneAliases.put("America/Cuiaba", "America/Cuiaba");
		zoneAliases.put("America/Curacao", "America/Curacao");
		zoneAliases.put("America/Danmarkshavn", "America/Danmarkshavn");
		zoneAliases.put("America/Dawson", "America/Dawson");
		zoneAliases.put("America/Dawson_Creek", "America/Dawson_Creek");
		zoneAliases.put("America/Denver", "America/Denver");
		zoneAliases.put("America/Detroit", "America/Detroit");
		zoneAliases.put("America/Dominica", "America/Dominica");
		zoneAliases.put("America/Edmonton", "America/Edmonton");
		zoneAliases.put("America/Eirunepe", "America/Eirunepe");
		zoneAliases.put("America/El_Salvador", "America/El_Salvador");
		zoneAliases.put("America/Ensenada", "America/Tijuana");
		zoneAliases.put("America/Fort_Nelson", "America/Fort_Nelson");
		// The target is put further down the block. The order of the puts does not matter, because
		// lookups only begin after class initialization has finished. HashMap.put replaces values,
		// so a key put twice keeps its later value.
		zoneAliases.put("America/Fort_Wayne", "America/Indiana/Indianapolis");
		zoneAliases.put("America/Fortaleza", "America/Fortaleza");
		zoneAliases.put("America/Glace_Bay", "America/Glace_Bay");
		zoneAliases.put("America/Godthab", "America/Nuuk");
		zoneAliases.put("America/Goose_Bay", "America/Goose_Bay");
		zoneAliases.put("America/Grand_Turk", "America/Grand_Turk");
		zoneAliases.put("America/Grenada", "America/Grenada");
		zoneAliases.put("America/Guadeloupe", "America/Guadeloupe");
		zoneAliases.put("America/Guatemala", "America/Guatemala");
		zoneAliases.put("America/Guayaquil", "America/Guayaquil");
		zoneAliases.put("America/Guyana", "America/Guyana");
		zoneAliases.put("America/Halifax", "America/Halifax");
		zoneAliases.put("America/Havana", "America/Havana");
		zoneAliases.put("America/Hermosillo", "America/Hermosillo");
		zoneAliases.put("America/Indiana/Indianapolis", "America/Indiana/Indianapolis");
		zoneAliases.put("America/Indiana/Knox", "America/Indiana/Knox");
		zoneAliases.put("America/Indiana/Marengo", "America/Indiana/Marengo");
		zoneAliases.put("America/Indiana/Petersburg", "America/Indiana/Petersburg");
		zoneAliases.put("America/Indiana/Tell_City", "America/Indiana/Tell_City");
		zoneAliases.put("America/Indiana/Vevay", "America/Indiana/Vevay");
		zoneAliases.put("America/Indiana/Vincennes", "America/Indiana/Vincennes");
		zoneAliases.put("America/Indiana/Winamac", "America/Indiana/Winamac");
		zoneAliases.put("America/Indianapolis", "America/Indiana/Indianapolis");
		zoneAliases.put("America/Inuvik", "America/Inuvik");
		zoneAliases.put("America/Iqaluit", "America/Iqaluit");
		zoneAliases.put("America/Jamaica", "America/Jamaica");
		zoneAliases.put("America/Jujuy", "America/Argentina/Jujuy");
		zoneAliases.put("America/Juneau", "America/Juneau");
		zoneAliases.put("America/Kentucky/Louisville", "America/Kentucky/Louisville");
		zoneAliases.put("America/Kentucky/Monticello", "America/Kentucky/Monticello");
		zoneAliases.put("America/Knox_IN", "America/Indiana/Knox");
		zoneAliases.put("America/Kralendijk", "America/Kralendijk");
		zoneAliases.put("America/La_Paz", "America/La_Paz");
		zoneAliases.put("America/Lima", "America/Lima");
		zoneAliases.put("America/Los_Angeles", "America/Los_Angeles");
		zoneAliases.put("America/Louisville", "America/Kentucky/Louisville");
		zoneAliases.put("America/Lower_Princes", "America/Lower_Princes");
		zoneAliases.put("America/Maceio", "America/Maceio");
		zoneAliases.put("America/Managua", "America/Managua");
		zoneAliases.put("America/Manaus", "America/Manaus");
		zoneAliases.put("America/Marigot", "America/Marigot");
		zoneAliases.put("America/Martinique", "America/Martinique");
		zoneAliases.put("America/Matamoros", "America/Matamoros");
		zoneAliases.put("America/Mazatlan", "America/Mazatlan");
		zoneAliases.put("America/Mendoza", "America/Argentina/Mendoza");
		zoneAliases.put("America/Menominee", "America/Menominee");
		zoneAliases.put("America/Merida", "America/Merida");
		zoneAliases.put("America/Metlakatla", "America/Metlakatla");
		zoneAliases.put("America/Mexico_City", "America/Mexico_City");
		zoneAliases.put("America/Miquelon", "America/Miquelon");
		zoneAliases.put("America/Moncton", "America/Moncton");
		zoneAliases.put("America/Monterrey", "America/Monterrey");
		zoneAliases.put("America/Montevideo", "America/Montevideo");
		zoneAliases.put("America/Montreal", "America/Toronto");
		zoneAliases.put("America/Montserrat", "America/Montserrat");
		zoneAliases.put("America/Nassau", "America/Nassau");
		zoneAliases.put("America/New_York", "America/New_York");
		zoneAliases.put("America/Nipigon", "America/Toronto");
		zoneAliases.put("America/Nome", "America/Nome");
		zoneAliases.put("America/Noronha", "America/Noronha");
		zoneAliases.put("America/North_Dakota/Beulah", "America/North_Dakota/Beulah");
		zoneAliases.put("America/North_Dakota/Center", "America/North_Dakota/Center");
		zoneAliases.put("America/North_Dakota/New_Salem", "America/North_Dakota/New_Salem");
		zoneAliases.put("America/Nuuk", "America/Nuuk");
		zoneAliases.put("America/Ojinaga", "America/Ojinaga");
		zoneAliases.put("America/Panama", "America/Panama");
		zoneAliases.put("America/Pangnirtung", "America/Iqaluit");
		zoneAliases.put("America/Paramaribo", "America/Paramaribo");
		zoneAliases.put("America/Phoenix", "America/Phoenix");
		zoneAliases.put("America/Port-au-Prince", "America/Port-au-Prince");
		zoneAliases.put("America/Port_of_Spain", "America/Port_of_Spain");
		zoneAliases.put("America/Porto_Acre", "America/Rio_Branco");
		zoneAliases.put("America/Porto_Velho", "America/Porto_Velho");
		zoneAliases.put("America/Puerto_Rico", "America/Puerto_Rico");
		zoneAliases.put("America/Punta_Arenas", "America/Punta_Arenas");
		zoneAliases.put("America/Rainy_River", "America/Winnipeg");
		zoneAliases.put("America/Rankin_Inlet", "America/Rankin_Inlet");
		zoneAliases.put("America/Recife", "America/Recife");
		zoneAliases.put("America/Regina", "America/Regina");
		zoneAliases.put("America/Resolute", "America/Resolute");
		zoneAliases.put("America/Rio_Branco", "America/Rio_Branco");
		zoneAliases.put("America/Rosario", "America/Argentina/Cordoba");
		zoneAliases.put("America/Santa_Isabel", "America/Tijuana");
		zoneAliases.put("America/Santarem", "America/Santarem");
		zoneAliases.put("America/Santiago", "America/Santiago");
		zoneAliases.put("America/Santo_Domingo", "America/Santo_Domingo");
		zoneAliases.put("America/Sao_Paulo", "America/Sao_Paulo");
		zoneAliases.put("America/Scoresbysund", "America/Scoresbysund");
		zoneAliases.put("America/Shiprock", "America/Denver");
		zoneAliases.put("America/Sitka", "America/Sitka");
		zoneAliases.put("America/St_Barthelemy", "America/St_Barthelemy");
		zoneAliases.put("America/St_Johns", "America/St_Johns");
		zoneAliases.put("America/St_Kitts", "America/St_Kitts");
		zoneAliases.put("America/St_Lucia", "America/St_Lucia");
		zoneAliases.put("America/St_Thomas", "America/St_Thomas");
		zoneAliases.put("America/St_Vincent", "America/St_Vincent");
		zoneAliases.put("America/Swift_Current", "America/Swift_Current");
		zoneAliases.put("America/Tegucigalpa", "America/Tegucigalpa");
		zoneAliases.put("America/Thule", "America/Thule");
		zoneAliases.put("America/Thunder_Bay", "America/Toronto");
		zoneAliases.put("America/Tijuana", "America/Tijuana");
		zoneAliases.put("America/Toronto", "America/Toronto");
		zoneAliases.put("America/Tortola", "America/Tortola");
		zoneAliases.put("America/Vancouver", "America/Vancouver");
		zoneAliases.put("America/Virgin", "America/St_Thomas");
		zoneAliases.put("America/Whitehorse", "America/Whitehorse");
		zoneAliases.put("America/Winnipeg", "America/Winnipeg");
		zoneAliases.put("America/Yakutat", "America/Yakutat");
		zoneAliases.put("America/Yellowknife", "America/Edmonton");
		zoneAliases.put("Antarctica/Casey", "Antarctica/Casey");
		zoneAliases.put("Antarctica/Davis", "Antarctica/Davis");
		zoneAliases.put("Antarctica/DumontDUrville", "Antarctica/DumontDUrville");
		zoneAliases.put("Antarctica/Macquarie", "Antarctica/Macquarie");
		zoneAliases.put("Antarctica/Mawson", "Antarctica/Mawson");
		zoneAliases.put("Antarctica/McMurdo", "Antarctica/McMurdo");
		zoneAliases.put("Antarctica/Palmer", "Antarctica/Palmer");
		zoneAliases.put("Antarctica/Rothera", "Antarctica/Rothera");
		zoneAliases.put("Antarctica/South_Pole", "Antarctica/McMurdo");
		zoneAliases.put("Antarctica/Syowa", "Antarctica/Syowa");
		zoneAliases.put("Antarctica/Troll", "Antarctica/Troll");
		zoneAliases.put("Antarctica/Vostok", "Antarctica/Vostok");
		zoneAliases.put("Arctic/Longyearbyen", "Arctic/Longyearbyen");
		zoneAliases.put("Asia/Aden", "Asia/Aden");
		zoneAliases.put("Asia/Almaty", "Asia/Almaty");
		zoneAliases.put("Asia/Amman", "Asia/Amman");
		zoneAliases.put("Asia/Anadyr", "Asia/Anadyr");
		zoneAliases.put("Asia/Aqtau", "Asia/Aqtau");
		zoneAliases.put("Asia/Aqtobe", "Asia/Aqtobe");
		zoneAliases.put("Asia/Ashgabat", "Asia/Ashgabat");
		zoneAliases.put("Asia/Ashkhabad", "Asia/Ashgabat");
		zoneAliases.put("Asia/Atyrau", "Asia/Atyrau");
		zoneAliases.put("Asia/Baghdad", "Asia/Baghdad");
		zoneAliases.put("Asia/Bahrain", "Asia/Bahrain");
		zoneAliases.put("Asia/Baku", "Asia/Baku");
		zoneAliases.put("Asia/Bangkok", "Asia/Bangkok");
		zoneAliases.put("Asia/Barnaul", "Asia/Barnaul");
		zoneAliases.put("Asia/Beirut", "Asia/Beirut");
		zoneAliases.put("Asia/Bishkek", "Asia/Bishkek");
		zoneAliases.put("Asia/Brunei", "Asia/Brunei");
		zoneAliases.put("Asia/Calcutta", "Asia/Kolkata");
		zoneAliases.put("Asia/Chita", "Asia/Chita");
		zoneAliases.put("Asia/Choibalsan", "Asia/Choibalsan");
		zoneAliases.put("Asia/Chongqing", "Asia/Shanghai");
		zoneAliases.put("Asia/Chungking", "Asia/Shanghai");
		zoneAliases.put("Asia/Colombo", "Asia/Colombo");
		zoneAliases.put("Asia/Dacca", "Asia/Dhaka");
		zoneAliases.put("Asia/Damascus", "Asia/Damascus");
		zoneAliases.put("Asia/Dhaka", "Asia/Dhaka");
		zoneAliases.put("Asia/Dili", "Asia/Dili");
		zoneAliases.put("Asia/Dubai", "Asia/Dubai");
		zoneAliases.put("Asia/Dushanbe", "Asia/Dushanbe");
		zoneAliases.put("Asia/Famagusta", "Asia/Famagusta");
		zoneAliases.put("Asia/Gaza", "Asia/Gaza");
		zoneAliases.put("Asia/Harbin", "Asia/Shanghai");
		zoneAliases.put("Asia/Hebron", "Asia/Hebron");
		zoneAliases.put("Asia/Ho_Chi_Minh", "Asia/Ho_Chi_Minh");
		zoneAliases.put("Asia/Hong_Kong", "Asia/Hong_Kong");
		zoneAliases.put("Asia/Hovd", "Asia/Hovd");
		zoneAliases.put("Asia/Irkutsk", "Asia/Irkutsk");
		// A target can lie under a different region prefix, so this alias reads
		// tzdata/Europe/Istanbul and nothing under tzdata/Asia.
		zoneAliases.put("Asia/Istanbul", "Europe/Istanbul");
		zoneAliases.put("Asia/Jakarta", "Asia/Jakarta");
		zoneAliases.put("Asia/Jayapura", "Asia/Jayapura");
		zoneAliases.put("Asia/Jerusalem", "Asia/Jerusalem");
		zoneAliases.put("Asia/Kabul", "Asia/Kabul");
		zoneAliases.put("Asia/Kamchatka", "Asia/Kamchatka");
		zoneAliases.put("Asia/Karachi", "Asia/Karachi");
		zoneAliases.put("Asia/Kashgar", "Asia/Urumqi");
		zoneAliases.put("Asia/Kathmandu", "Asia/Kathmandu");
		zoneAliases.put("Asia/Katmandu", "Asia/Kathmandu");
		zoneAliases.put("Asia/Khandyga", "Asia/Khandyga");
		zoneAliases.put("Asia/Kolkata", "Asia/Kolkata");
		zoneAliases.put("Asia/Krasnoyarsk", "Asia/Krasnoyarsk");
		zoneAliases.put("Asia/Kuala_Lumpur", "Asia/Kuala_Lumpur");
		zoneAliases.put("Asia/Kuching", "Asia/Kuching");
		zoneAliases.put("Asia/Kuwait", "Asia/Kuwait");
		zoneAliases.put("Asia/Macao", "Asia/Macau");
		zoneAliases.put("Asia/Macau", "Asia/Macau");
		zoneAliases.put("Asia/Magadan", "Asia/Magadan");
		zoneAliases.put("Asia/Makassar", "Asia/Makassar");
		zoneAliases.put("Asia/Manila", "Asia/Manila");
		zoneAliases.put("Asia/Muscat", "Asia/Muscat");
		zoneAliases.put("Asia/Nicosia", "Asia/Nicosia");
		zoneAliases.put("Asia/Novokuznetsk", "Asia/Novokuznetsk");
		zoneAliases.put("Asia/Novosibirsk", "Asia/Novosibirsk");
		zoneAliases.put("Asia/Omsk", "Asia/Omsk");
		zoneAliases.put("Asia/Oral", "Asia/Oral");
		zoneAliases.put("Asia/Phnom_Penh", "Asia/Phnom_Penh");
		zoneAliases.put("Asia/Pontianak", "Asia/Pontianak");
		zoneAliases.put("Asia/Pyongyang", "Asia/Pyongyang");
		zoneAliases.put("Asia/Qatar", "Asia/Qatar");
		zoneAliases.put("Asia/Qostanay", "Asia/Qostanay");
		zoneAliases.put("Asia/Qyzylorda", "Asia/Qyzylorda");
		zoneAliases.put("Asia/Rangoon", "Asia/Yangon");
		zoneAliases.put("Asia/Riyadh", "Asia/Riyadh");
		zoneAliases.put("Asia/Saigon", "Asia/Ho_Chi_Minh");
		zoneAliases.put("Asia/Sakhalin", "Asia/Sakhalin");
		zoneAliases.put("Asia/Samarkand", "Asia/Samarkand");
		zoneAliases.put("Asia/Seoul", "Asia/Seoul");
		zoneAliases.put("Asia/Shanghai", "Asia/Shanghai");
		zoneAliases.put("Asia/Singapore", "Asia/Singapore");
		zoneAliases.put("Asia/Srednekolymsk", "Asia/Srednekolymsk");
		zoneAliases.put("Asia/Taipei", "Asia/Taipei");
		zoneAliases.put("Asia/Tashkent", "Asia/Tashkent");
		zoneAliases.put("Asia/Tbilisi", "Asia/Tbilisi");
		zoneAliases.put("Asia/Tehran", "Asia/Tehran");
		zoneAliases.put("Asia/Tel_Aviv", "Asia/Jerusalem");
		zoneAliases.put("Asia/Thimbu", "Asia/Thimphu");
		zoneAliases.put("Asia/Thimphu", "Asia/Thimphu");
		zoneAliases.put("Asia/Tokyo", "Asia/Tokyo");
		zoneAliases.put("Asia/Tomsk", "Asia/Tomsk");
		zoneAliases.put("Asia/Ujung_Pandang", "Asia/Makassar");
		zoneAliases.put("Asia/Ulaanbaatar", "Asia/Ulaanbaatar");
		zoneAliases.put("Asia/Ulan_Bator", "Asia/Ulaanbaatar");
		zoneAliases.put("Asia/Urumqi", "Asia/Urumqi");
		zoneAliases.put("Asia/Ust-Nera", "Asia/Ust-Nera");
		zoneAliases.put("Asia/Vientiane", "Asia/Vientiane");
		zoneAliases.put("Asia/Vladivostok", "Asia/Vladivostok");
		zoneAliases.put("Asia/Yakutsk", "Asia/Yakutsk");
		zoneAliases.put("Asia/Yangon", "Asia/Yangon");
		zoneAliases.put("Asia/Yekaterinburg", "Asia/Yekaterinburg");
		zoneAliases.put("Asia/Yerevan", "Asia/Yerevan");
		zoneAliases.put("Atlantic/Azores", "Atlantic/Azores");
		zoneAliases.put("Atlantic/Bermuda", "Atlantic/Bermuda");
		zoneAliases.put("Atlantic/Canary", "Atlantic/Canary");
		zoneAliases.put("Atlantic/Cape_Verde", "Atlantic/Cape_Verde");
		zoneAliases.put("Atlantic/Faeroe", "Atlantic/Faroe");
		zoneAliases.put("Atlantic/Faroe", "Atlantic/Faroe");
		zoneAliases.put("Atlantic/Jan_Mayen", "Europe/Oslo");
		zoneAliases.put("Atlantic/Madeira", "Atlantic/Madeira");
		zoneAliases.put("Atlantic/Reykjavik", "Atlantic/Reykjavik");
		zoneAliases.put("Atlantic/South_Georgia", "Atlantic/South_Georgia");
		zoneAliases.put("Atlantic/St_Helena", "Atlantic/St_Helena");
		zoneAliases.put("Atlantic/Stanley", "Atlantic/Stanley");
		zoneAliases.put("Australia/ACT", "Australia/Sydney");
		zoneAliases.put("Australia/Adelaide", "Australia/Adelaide");
		zoneAliases.put("Australia/Brisbane", "Australia/Brisbane");
		zoneAliases.put("Australia/Broken_Hill", "Australia/Broken_Hill");
		zoneAliases.put("Australia/Canberra", "Australia/Sydney");
		zoneAliases.put("Australia/Currie", "Australia/Hobart");
		zoneAliases.put("Australia/Darwin", "Australia/Darwin");
		zoneAliases.put("Australia/Eucla", "Australia/Eucla");
		zoneAliases.put("Australia/Hobart", "Australia/Hobart");
		zoneAliases.put("Australia/LHI", "Australia/Lord_Howe");
		zoneAliases.put("Australia/Lindeman", "Australia/Lindeman");
		zoneAliases.put("Australia/Lord_Howe", "Australia/Lord_Howe");
		zoneAliases.put("Australia/Melbourne", "Australia/Melbourne");
		zoneAliases.put("Australia/North", "Australia/Darwin");
		zoneAliases.put("Australia/NSW", "Australia/Sydney");
		zoneAliases.put("Australia/Perth", "Australia/Perth");
		zoneAliases.put("Australia/Queensland", "Australia/Brisbane");
		zoneAliases.put("Australia/South", "Australia/Adelaide");
		zoneAliases.put("Australia/Sydney", "Australia/Sydney");
		zoneAliases.put("Australia/Tasmania", "Australia/Hobart");
		zoneAliases.put("Australia/Victoria", "Australia/Melbourne");
		zoneAliases.put("Australia/West", "Australia/Perth");
		zoneAliases.put("Australia/Yancowinna", "Australia/Broken_Hill");
		zoneAliases.put("Brazil/Acre", "America/Rio_Branco");
		zoneAliases.put("Brazil/DeNoronha", "America/Noronha");
		zoneAliases.put("Brazil/East", "America/Sao_Paulo");
		zoneAliases.put("Brazil/West", "America/Manaus");
		zoneAliases.put("Canada/Atlantic", "America/Halifax");
		zoneAliases.put("Canada/Central", "America/Winnipeg");
		zoneAliases.put("Canada/Eastern", "America/Toronto");
		zoneAliases.put("Canada/Mountain", "America/Edmonton");
		zoneAliases.put("Canada/Newfoundland", "America/St_Johns");
		zoneAliases.put("Canada/Pacific", "America/Vancouver");
		zoneAliases.put("Canada/Saskatchewan", "America/Regina");
		zoneAliases.put("Canada/Yukon", "America/Whitehorse");
		// Self-mapped IDs without a region prefix are canonical as well, and their assets lie
		// directly in tzdata/, here tzdata/CET.
		zoneAliases.put("CET", "CET");
		zoneAliases.put("Chile/Continental", "America/Santiago");
		zoneAliases.put("Chile/EasterIsland", "Pacific/Easter");
		zoneAliases.put("CST6CDT", "CST6CDT");
		zoneAliases.put("Cuba", "America/Havana");
		zoneAliases.put("EET", "EET");
		zoneAliases.put("Egypt", "Africa/Cairo");
		zoneAliases.put("Eire", "Europe/Dublin");
		zoneAliases.put("EST", "EST");
		zoneAliases.put("EST5EDT", "EST5EDT");
		zoneAliases.put("Etc/GMT", "Etc/GMT");
		// Etc/GMT+0, Etc/GMT-0, Etc/GMT0 and Etc/Greenwich all collapse onto Etc/GMT, so one asset
		// and, once it is loaded, one cached zone serve all of them.
		zoneAliases.put("Etc/GMT+0", "Etc/GMT");
		// Signed IDs keep their + or - in the file name: this entry reads tzdata/Etc/GMT+1, a
		// different file from tzdata/Etc/GMT-1.
		zoneAliases.put("Etc/GMT+1", "Etc/GMT+1");
		zoneAliases.put("Etc/GMT+10", "Etc/GMT+10");
		zoneAliases.put("Etc/GMT+11", "Etc/GMT+11");
		zoneAliases.put("Etc/GMT+12", "Etc/GMT+12");
		zoneAliases.put("Etc/GMT+2", "Etc/GMT+2");
		zoneAliases.put("Etc/GMT+3", "Etc/GMT+3");
		zoneAliases.put("Etc/GMT+4", "Etc/GMT+4");
		zoneAliases.put("Etc/GMT+5", "Etc/GMT+5");
		zoneAliases.put("Etc/GMT+6", "Etc/GMT+6");
		zoneAliases.put("Etc/GMT+7", "Etc/GMT+7");
		zoneAliases.put("Etc/GMT+8", "Etc/GMT+8");
		zoneAliases.put("Etc/GMT+9", "Etc/GMT+9");
		zoneAliases.put("Etc/GMT-0", "Etc/GMT");
		zoneAliases.put("Etc/GMT-1", "Etc/GMT-1");
		zoneAliases.put("Etc/GMT-10", "Etc/GMT-10");
		zoneAliases.put("Etc/GMT-11", "Etc/GMT-11");
		zoneAliases.put("Etc/GMT-12", "Etc/GMT-12");
		zoneAliases.put("Etc/GMT-13", "Etc/GMT-13");
		zoneAliases.put("Etc/GMT-14", "Etc/GMT-14");
		zoneAliases.put("Etc/GMT-2", "Etc/GMT-2");
		zoneAliases.put("Etc/GMT-3", "Etc/GMT-3");
		zoneAliases.put("Etc/GMT-4", "Etc/GMT-4");
		zoneAliases.put("Etc/GMT-5", "Etc/GMT-5");
		zoneAliases.put("Etc/GMT-6", "Etc/GMT-6");
		zoneAliases.put("Etc/GMT-7", "Etc/GMT-7");
		zoneAliases.put("Etc/GMT-8", "Etc/GMT-8");
		zoneAliases.put("Etc/GMT-9", "Etc/GMT-9");
		zoneAliases.put("Etc/GMT0", "Etc/GMT");
		zoneAliases.put("Etc/Greenwich", "Etc/GMT");
		zoneAliases.put("Etc/UCT", "Etc/UTC");
		zoneAliases.put("Etc/Universal", "Etc/UTC");
		zoneAliases.put("Etc/UTC", "Etc/UTC");
		zoneAliases.put("Etc/Zulu", "Etc/UTC");
		zoneAliases.put("Europe/Amsterdam", "Europe/Amsterdam");
		zoneAliases.put("Europe/Andorra", "Europe/Andorra");
		zoneAliases.put("Europe/Astrakhan", "Europe/Astrakhan");
		zoneAliases.put("Europe/Athens", "Europe/Athens");
		zoneAliases.put("Europe/Belfast", "Europe/London");
		zoneAliases.put("Europe/Belgrade", "Europe/Belgrade");
		zoneAliases.put("Europe/Berlin", "Europe/Berlin");
		zoneAliases.put("Europe/Bratislava", "Europe/Bratislava");
		zoneAliases.put("Europe/Brussels", "Europe/Brussels");
		zoneAliases.put("Europe/Bucharest", "Europe/Bucharest");
		zoneAliases.put("Europe/Budapest", "Europe/Budapest");
		zoneAliases.put("Europe/Busingen", "Europe/Busingen");
		zoneAliases.put("Europe/Chisinau", "Europe/Chisinau");
		zoneAliases.put("Europe/Copenhagen", "Europe/Copenhagen");
		zoneAliases.put("Europe/Dublin", "Europe/Dublin");
		zoneAliases.put("Europe/Gibraltar", "Europe/Gibraltar");
		zoneAliases.put("Europe/Guernsey", "Europe/Guernsey");
		zoneAliases.put("Europe/Helsinki", "Europe/Helsinki");
		zoneAliases.put("Europe/Isle_of_Man", "Europe/Isle_of_Man");
		zoneAliases.put("Europe/Istanbul", "Europe/Istanbul");
		zoneAliases.put("Europe/Jersey", "Europe/Jersey");
		zoneAliases.put("Europe/Kaliningrad", "Europe/Kaliningrad");
		zoneAliases.put("Europe/Kiev", "Europe/Kyiv");
		zoneAliases.put("Europe/Kirov", "Europe/Kirov");
		zoneAliases.put("Europe/Kyiv", "Europe/Kyiv");
		zoneAliases.put("Europe/Lisbon", "Europe/Lisbon");
		zoneAliases.put("Europe/Ljubljana", "Europe/Ljubljana");
		zoneAliases.put("Europe/London", "Europe/London");
		zoneAliases.put("Europe/Luxembourg", "Europe/Luxembourg");
		zoneAliases.put("Europe/Madrid", "Europe/Madrid");
		zoneAliases.put("Europe/Malta", "Europe/Malta");
		zoneAliases.put("Europe/Mariehamn", "Europe/Mariehamn");
		zoneAliases.put("Europe/Minsk", "Europe/Minsk");
		zoneAliases.put("Europe/Monaco", "Europe/Monaco");
		zoneAliases.put("Europe/Moscow", "Europe/Moscow");
		zoneAliases.put("Europe/Nicosia", "Asia/Nicosia");
		zoneAliases.put("Europe/Oslo", "Europe/Oslo");
		zoneAliases.put("Europe/Paris", "Europe/Paris");
		zoneAliases.put("Europe/Podgorica", "Europe/Podgorica");
		zoneAliases.put("Europe/Prague", "Europe/Prague");
		zoneAliases.put("Europe/Riga", "Europe/Riga");
		zoneAliases.put("Europe/Rome", "Europe/Rome");
		zoneAliases.put("Europe/Samara", "Europe/Samara");
		zoneAliases.put("Europe/San_Marino", "Europe/San_Marino");
		zoneAliases.put("Europe/Sarajevo", "Europe/Sarajevo");
		zoneAliases.put("Europe/Saratov", "Europe/Saratov");
		zoneAliases.put("Europe/Simferopol", "Europe/Simferopol");
		zoneAliases.put("Europe/Skopje", "Europe/Skopje");
		zoneAliases.put("Europe/Sofia", "Europe/Sofia");
		zoneAliases.put("Europe/Stockholm", "Europe/Stockholm");
		zoneAliases.put("Europe/Tallinn", "Europe/Tallinn");
		zoneAliases.put("Europe/Tirane", "Europe/Tirane");
		zoneAliases.put("Europe/Tiraspol", "Europe/Chisinau");
		zoneAliases.put("Europe/Ulyanovsk", "Europe/Ulyanovsk");
		zoneAliases.put("Europe/Uzhgorod", "Europe/Kyiv");
		zoneAliases.put("Europe/Vaduz", "Europe/Vaduz");
		zoneAliases.put("Europe/Vatican", "Europe/Vatican");
		zoneAliases.put("Europe/Vienna", "Europe/Vienna");
		zoneAliases.put("Europe/Vilnius", "Europe/Vilnius");
		zoneAliases.put("Europe/Volgograd", "Europe/Volgograd");
		zoneAliases.put("Europe/Warsaw", "Europe/Warsaw");
		zoneAliases.put("Europe/Zagreb", "Europe/Zagreb");
		zoneAliases.put("Europe/Zaporozhye", "Europe/Kyiv");
		zoneAliases.put("Europe/Zurich", "Europe/Zurich");
		zoneAliases.put("GB", "Europe/London");
		zoneAliases.put("GB-Eire", "Europe/London");
		// Unlike "UTC", bare "GMT" gets no special branch in getZone; it resolves through this
		// alias to the Etc/GMT asset and therefore depends on that file being present.
		zoneAliases.put("GMT", "Etc/GMT");
		zoneAliases.put("GMT+0", "Etc/GMT");
		zoneAliases.put("GMT-0", "Etc/GMT");
		zoneAliases.put("GMT0", "Etc/GMT");
		zoneAliases.put("Greenwich", "Etc/GMT");
		zoneAliases.put("Hongkong", "Asia/Hong_Kong");
		zoneAliases.put("HST", "HST");
		zoneAliases.put("Iceland", "Atlantic/Reykjavik");
		zoneAliases.put("Indian/Antananarivo", "Indian/Antananarivo");
		zoneAliases.put("Indian/Chagos", "Indian/Chagos");
		zoneAliases.put("Indian/Christmas", "Indian/Christmas");
		zoneAliases.put("Indian/Cocos", "Indian/Cocos");
		zoneAliases.put("Indian/Comoro", "Indian/Comoro");
		zoneAliases.put("Indian/Kerguelen", "Indian/Kerguelen");
		zoneAliases.put("Indian/Mahe", "Indian/Mahe");
		zoneAliases.put("Indian/Maldives", "Indian/Maldives");
		zoneAliases.put("Indian/Mauritius", "Indian/Mauritius");
		zoneAliases.put("Indian/Mayotte", "Indian/Mayotte");
		zoneAliases.put("Indian/Reunion", "Indian/Reunion");
		zoneAliases.put("Iran", "Asia/Tehran");
		zoneAliases.put("Israel", "Asia/Jerusalem");
		zoneAliases.put("Jamaica", "America/Jamaica");
		zoneAliases.put("Japan", "Asia/Tokyo");
		zoneAliases.put("Kwajalein", "Pacific/Kwajalein");
		zoneAliases.put("Libya", "Africa/Tripoli");
		zoneAliases.put("MET", "MET");
		zoneAliases.put("Mexico/BajaNorte", "America/Tijuana");
		zoneAliases.put("Mexico/BajaSur", "America/Mazatlan");
		zoneAliases.put("Mexico/General", "America/Mexico_City");
		zoneAliases.put("MST", "MST");
		zoneAliases.put("MST7MDT", "MST7MDT");
		zoneAliases.put("Navajo", "America/Denver");
		zoneAliases.put("NZ", "Pacific/Auckland");
		zoneAliases.put("NZ-CHAT", "Pacific/Chatham");
		zoneAliases.put("Pacific/Apia", "Pacific/Apia");
		zoneAliases.put("Pacific/Auckland", "Pacific/Auckland");
		zoneAliases.put("Pacific/Bougainville", "Pacific/Bougainville");
		zoneAliases.put("Pacific/Chatham", "Pacific/Chatham");
		zoneAliases.put("Pacific/Chuuk", "Pacific/Chuuk");
		zoneAliases.put("Pacific/Easter", "Pacific/Easter");
		zoneAliases.put("Pacific/Efate", "Pacific/Efate");
		zoneAliases.put("Pacific/Enderbury", "Pacific/Kanton");
		zoneAliases.put("Pacific/Fakaofo", "Pacific/Fakaofo");
		zoneAliases.put("Pacific/Fiji", "Pacific/Fiji");
		zoneAliases.put("Pacific/Funafuti", "Pacific/Funafuti");
		zoneAliases.put("Pacific/Galapagos", "Pacific/Galapagos");
		zoneAliases.put("Pacific/Gambier", "Pacific/Gambier");
		zoneAliases.put("Pacific/Guadalcanal", "Pacific/Guadalcanal");
		zoneAliases.put("Pacific/Guam", "Pacific/Guam");
		zoneAliases.put("Pacific/Honolulu", "Pacific/Honolulu");
		zoneAliases.put("Pacific/Johnston", "Pacific/Honolulu");
		zoneAliases.put("Pacific/Kanton", "Pacific/Kanton");
		zoneAliases.put("Pacific/Kiritimati", "Pacific/Kiritimati");
		zoneAliases.put("Pacific/Kosrae", "Pacific/Kosrae");
		zoneAliases.put("Pacific/Kwajalein", "Pacific/Kwajalein");
		zoneAliases.put("Pacific/Majuro", "Pacific/Majuro");
		zoneAliases.put("Pacific/Marquesas", "Pacific/Marquesas");
		zoneAliases.put("Pacific/Midway", "Pacific/Midway");
		zoneAliases.put("Pacific/Nauru", "Pacific/Nauru");
		zoneAliases.put("Pacific/Niue", "Pacific/Niue");
		zoneAliases.put("Pacific/Norfolk", "Pacific/Norfolk");
		zoneAliases.put("Pacific/Noumea", "Pacific/Noumea");
		zoneAliases.put("Pacific/Pago_Pago", "Pacific/Pago_Pago");
		zoneAliases.put("Pacific/Palau", "Pacific/Palau");
		zoneAliases.put("Pacific/Pitcairn", "Pacific/Pitcairn");
		zoneAliases.put("Pacific/Pohnpei", "Pacific/Pohnpei");
		zoneAliases.put("Pacific/Ponape", "Pacific/Pohnpei");
		zoneAliases.put("Pacific/Port_Moresby", "Pacific/Port_Moresby");
		zoneAliases.put("Pacific/Rarotonga", "Pacific/Rarotonga");
		zoneAliases.put("Pacific/Saipan", "Pacific/Saipan");
		zoneAliases.put("Pacific/Samoa", "Pacific/Pago_Pago");
		zoneAliases.put("Pacific/Tahiti", "Pacific/Tahiti");
		zoneAliases.put("Pacific/Tarawa", "Pacific/Tarawa");
		zoneAliases.put("Pacific/Tongatapu", "Pacific/Tongatapu");
		zoneAliases.put("Pacific/Truk", "Pacific/Chuuk");
		zoneAliases.put("Pacific/Wake", "Pacific/Wake");
		zoneAliases.put("Pacific/Wallis", "Pacific/Wallis");
		zoneAliases.put("Pacific/Yap", "Pacific/Chuuk");
		zoneAliases.put("Poland", "Europe/Warsaw");
		zoneAliases.put("Portugal", "Europe/Lisbon");
		zoneAliases.put("PRC", "Asia/Shanghai");
		zoneAliases.put("PST8PDT", "PST8PDT");
		zoneAliases.put("ROC", "Asia/Taipei");
		zoneAliases.put("ROK", "Asia/Seoul");
		zoneAliases.put("Singapore", "Asia/Singapore");
		zoneAliases.put("Turkey", "Europe/Istanbul");
		zoneAliases.put("UCT", "Etc/UTC");
		zoneAliases.put("Universal", "Etc/UTC");
		zoneAliases.put("US/Alaska", "America/Anchorage");
		zoneAliases.put("US/Aleutian", "America/Adak");
		zoneAliases.put("US/Arizona", "America/Phoenix");
		zoneAliases.put("US/Central", "America/Chicago");
		zoneAliases.put("US/East-Indiana", "America/Indiana/Indianapolis");
		zoneAliases.put("US/Eastern", "America/New_York");
		zoneAliases.put("US/Hawaii", "Pacific/Honolulu");
		zoneAliases.put("US/Indiana-Starke", "America/Indiana/Knox");
		zoneAliases.put("US/Michigan", "America/Detroit");
		zoneAliases.put("US/Mountain", "America/Denver");
		zoneAliases.put("US/Pacific", "America/Los_Angeles");
		zoneAliases.put("US/Samoa", "Pacific/Pago_Pago");
		// Keys may contain hyphens or lack a slash. Only a target's name ever becomes a file path,
		// so an alias key such as "W-SU" needs no asset of its own.
		zoneAliases.put("W-SU", "Europe/Moscow");
		zoneAliases.put("WET", "WET");
		zoneAliases.put("Zulu", "Etc/UTC");
		// "UTC" is stored as an already-loaded entry so that getAvailableIDs lists it, but
		// getZone answers "UTC" before consulting the map. The other UTC names, such as "Zulu",
		// "UCT", "Universal" and "Etc/UTC", resolve to the Etc/UTC asset, not to
		// DateTimeZone.UTC.
		zoneAliases.put("UTC", new SoftReference(DateTimeZone.UTC));
	}
}
