package app.qualedex;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AppUtils {

    public static final boolean hasSyncFeature = true;

    public static final boolean hasNotesFeature = true;

    public static final boolean hasTagsFeature = true;

    public static final boolean hasRepeatFeature = true;

    public static final boolean hasLocationFeature = true;

    public static final boolean hasQualeDexFeature = true;

    public static final boolean hasOfflineFeature = true;

    public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static final boolean isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static final boolean isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    public static final boolean isNougatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    /**
     * Build.MODEL and Build.BRAND are null-checked before the case-insensitive prefix match.
     */
    public static final boolean isKindle = Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("KINDLE");

    public static final boolean isBlackBerry = Build.BRAND != null && Build.BRAND.toUpperCase().startsWith("BLACKBERRY");

    /**
     * Kindle is checked before BlackBerry, so a device matching both gets the Kindle store.
     */
    public static final String appStoreUrl = isKindle ? "https://www.amazon.com/gp/mas/dl/android?p=com.example.tasks" : isBlackBerry ? "http://appworld.blackberry.com/webstore/content/APP_ID" : "market://details?id=com.example.tasks";

    /**
     * Kept at 1 or more even if the runtime reports fewer processors.
     */
    private static final int NUM_PROCESSORS = Math.max(1, Runtime.getRuntime().availableProcessors());

    public static final String helpUrl = isBlackBerry ? "https://www.tasks.example/services/blackberry/help/" : "https://www.tasks.example/services/android/help/";

    public static final Integer codeZero = 0;
    public static final Integer codeOne = 1;
    public static final Integer codeTwo = 2;
    public static final Integer codeThree = 3;
    public static final Integer codeFour = 4;
    public static final Integer codeFive = 5;
    public static final Integer codeSix = 6;
    public static final Integer codeSeven = 7;
    public static final Integer codeEight = 8;
    public static final String pushType = "push";

    /**
     * The aliases share values: noneCode and offCode are 0, someCode and onCode are 1.
     */
    public static final Integer noneCode = codeZero;
    public static final Integer someCode = codeOne;
    public static final Integer offCode = codeZero;
    public static final Integer onCode = codeOne;

    public static final RingLog logger = new RingLog();

    /**
     * A missing or null value gives NaN. A Number is widened; anything else is cast to String and
     * parsed, so other types throw ClassCastException and unparseable text throws
     * NumberFormatException.
     */
    public static double getDouble(String key, HashMap map) {
        return map.get(key) != null ? map.get(key) instanceof Number ? ((Number) map.get(key)).doubleValue() : Double.valueOf((String) map.get(key)).doubleValue() : Double.NaN;
    }

    public static long getLong(String key, HashMap map) {
        // Returns 0 when the value is missing or null. Text goes through getDouble and is
        // truncated, so "3.9" gives 3.
        return map.get(key) != null ? map.get(key) instanceof Number ? ((Number) map.get(key)).longValue() : (long) getDouble(key, map) : 0;
    }

    public static String getString(String key, HashMap map) {
        return getStringOrDefault(map, key, null);
    }

    /**
     * def is returned only when the key is absent; a key mapped to null returns null. Non-strings
     * go through toString, so Integer 5 gives "5".
     */
    public static String getStringOrDefault(HashMap map, String key, String def) {
        if (!map.containsKey(key)) {
            return def;
        }
        Object obj = map.get(key);
        if (obj == null) {
            return null;
        }
        return obj instanceof String ? (String) obj : obj.toString();
    }

    /**
     * Returns null both when the key is missing and when the value is some other type.
     */
    public static ArrayList getList(String key, HashMap map) {
        return map.get(key) instanceof ArrayList ? (ArrayList) map.get(key) : null;
    }

    public static HashMap getMap(String key, HashMap map) {
        return map.get(key) instanceof HashMap ? (HashMap) map.get(key) : null;
    }

    /**
     * Returns null for a non-map element, but an index outside the list still throws.
     */
    public static HashMap getMapAt(ArrayList list, int i) {
        return list.get(i) instanceof HashMap ? (HashMap) list.get(i) : null;
    }

    /**
     * def is used only for a missing or null value; text such as "7.8" is parsed and truncated to
     * 7.
     */
    public static int getInt(HashMap map, String key, int def) {
        return map.get(key) != null ? map.get(key) instanceof Number ? ((Number) map.get(key)).intValue() : (int) getDouble(key, map) : def;
    }

    public static boolean getBoolean(String key, HashMap map) {
        if (!map.containsKey(key)) {
            return false;
        }
        Object obj = map.get(key);
        if (obj == null) return false;
        // True only for Boolean.TRUE or the string "true" in any case; "yes", 1 and every other
        // value give false.
        return ((!obj.equals(Boolean.FALSE) && (!(obj instanceof String) || !((String) obj).equalsIgnoreCase("false"))) && (obj.equals(Boolean.TRUE) || ((obj instanceof String) && ((String) obj).equalsIgnoreCase("true")))) || obj.equals(Boolean.TRUE);
    }

    public static Bundle makeBundle(Object... parts) {
        // Arguments alternate key and value, and every key must be a String. Null values and
        // unsupported types are skipped without error.
        if (parts.length % 2 != 0) throw new RuntimeException("makeBundle incorrect objects length");
        Bundle bundle = new Bundle();
        int length = parts.length;
        for (int i = 0; i < length; i += 2) {
            String str = (String) parts[i];
            Object obj = parts[i + 1];
            if (obj instanceof Boolean) {
                bundle.putBoolean(str, ((Boolean) obj));
            } else if (obj instanceof String) {
                bundle.putString(str, (String) obj);
            } else if (obj instanceof Integer) {
                bundle.putInt(str, ((Integer) obj));
            } else if (obj instanceof Double) {
                bundle.putDouble(str, ((Double) obj));
            } else if (obj instanceof Float) {
                bundle.putFloat(str, ((Float) obj));
            } else if (obj instanceof Long) {
                bundle.putLong(str, ((Long) obj));
            } else if (obj instanceof ArrayList) {
                ArrayList list = (ArrayList) obj;
                // A list is stored only when its first element is a String, so an empty list is
                // dropped.
                if (list.size() > 0 && (list.get(0) instanceof String)) {
                    bundle.putStringArrayList(str, list);
                }
            }
        }
        return bundle;
    }

    public static void logVerbose(String tag, String message) {
        logger.append(Log.VERBOSE, tag, message);
    }

    public static void logDebug(String tag, String message) {
        logger.append(Log.DEBUG, tag, message);
    }

    public static void logWarning(String tag, String message) {
        logger.append(Log.WARN, tag, message);
    }

    public static void logVerboseMessage(String tag, String message) {
        logger.append(Log.VERBOSE, tag, message);
    }

    public static void logException(String tag, String message, Exception e) {
        StringBuilder sb = new StringBuilder(message).append("\n");
        // The stack trace is rendered to text and appended to the builder so that message and
        // trace reach the log as a single ERROR entry.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        e.printStackTrace(printWriter);
        printWriter.flush();
        stringWriter.flush();
        logger.append(Log.ERROR, tag, sb.append(stringWriter.toString()).toString());
    }

    public static void log(String tag, String message, Exception e) {
        logException(tag, message, e);
    }

    public static String toStringOrNull(Object obj) {
        // Gives the four-character text "null", never a null reference, so the result can be
        // concatenated directly.
        return obj == null ? "null" : obj.toString();
    }
}
