/*
 * Static helpers shared across the app: compile-time feature flags, device and SDK flags computed
 * once when the class loads, typed readers over loosely typed HashMap data, factories for Bundles,
 * lists and maps, gzip and UTF-8 byte helpers, layout-parameter builders, and JSON conversion.
 * Every JSON helper goes through the single ObjectMapper in mapper and returns null on failure
 * instead of throwing. The log helpers all append to the one RingLog in logger, and exception
 * stack traces are flattened into the message text.
 */
package app.qualedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenderex.MobileRTM.R;

import layout.AnchoredLayoutParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * Abstract with only static members, so callers use its fields and methods without creating an
 * instance.
 */
public abstract class AppUtils {

    public static final boolean hasSyncFeature = true;

    public static final boolean hasNotesFeature = true;

    public static final boolean hasTagsFeature = true;

    public static final boolean hasRepeatFeature = true;

    public static final boolean hasLocationFeature = true;

    public static final boolean hasQualeDexFeature = true;

    public static final boolean hasOfflineFeature = true;

    /**
     * Each SDK flag is fixed at class initialization by comparing the running API level with the
     * named release.
     */
    public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static final boolean isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static final boolean isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    public static final boolean isNougatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    /**
     * The build string is uppercased before the prefix test, so the match ignores case; a null
     * MODEL or BRAND gives false.
     */
    public static final boolean isKindle = Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("KINDLE");

    public static final boolean isBlackBerry = Build.BRAND != null && Build.BRAND.toUpperCase().startsWith("BLACKBERRY");

    /**
     * The Kindle check is tested before the BlackBerry one; any other device gets the market URI.
     */
    public static final String appStoreUrl = isKindle ? "https://www.amazon.com/gp/mas/dl/android?p=com.example.tasks" : isBlackBerry ? "http://appworld.blackberry.com/webstore/content/APP_ID" : "market://details?id=com.example.tasks";

    /**
     * Clamped to at least 1, whatever availableProcessors reports.
     */
    private static final int NUM_PROCESSORS = Math.max(1, Runtime.getRuntime().availableProcessors());

    public static final String helpUrl = isBlackBerry ? "https://www.tasks.example/services/blackberry/help/" : "https://www.tasks.example/services/android/help/";

    /**
     * Each value is boxed once here, and the aliases below reuse these objects, so noneCode and
     * offCode are the same Integer, as are someCode and onCode.
     */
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

    public static final Integer noneCode = codeZero;
    public static final Integer someCode = codeOne;
    public static final Integer offCode = codeZero;
    public static final Integer onCode = codeOne;

    public static final RingLog logger = new RingLog();

    /**
     * A missing key or null value gives NaN and a Number is widened. Any other value is cast to
     * String and parsed, so "2.5" gives 2.5. A non-String value throws ClassCastException, and
     * unparsable text throws NumberFormatException.
     */
    public static double getDouble(String key, HashMap map) {
        return map.get(key) != null ? map.get(key) instanceof Number ? ((Number) map.get(key)).doubleValue() : Double.valueOf((String) map.get(key)).doubleValue() : Double.NaN;
    }

    public static long getLong(String key, HashMap map) {
        // Non-Number values go through getDouble, and the cast truncates toward zero, so "3.9"
        // gives 3. A missing key or null value gives 0 rather than NaN.
        return map.get(key) != null ? map.get(key) instanceof Number ? ((Number) map.get(key)).longValue() : (long) getDouble(key, map) : 0;
    }

    public static String getString(String key, HashMap map) {
        return getStringOrDefault(map, key, null);
    }

    /**
     * The default applies only when the key is absent: a key mapped to null returns null.
     * Non-String values come back through toString, so 5 becomes "5".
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
     * Returns null unless the value is an ArrayList or a subclass of it, which includes the case
     * where the key is absent.
     */
    public static ArrayList getList(String key, HashMap map) {
        return map.get(key) instanceof ArrayList ? (ArrayList) map.get(key) : null;
    }

    public static HashMap getMap(String key, HashMap map) {
        return map.get(key) instanceof HashMap ? (HashMap) map.get(key) : null;
    }

    /**
     * The index must be within the list or list.get throws; an item that is not a HashMap yields
     * null.
     */
    public static HashMap getMapAt(ArrayList list, int i) {
        return list.get(i) instanceof HashMap ? (HashMap) list.get(i) : null;
    }

    /**
     * Same conversion as getLong, narrowed to int, with def returned for a missing key or null
     * value; "7.8" gives 7.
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
        // The expression is true only for Boolean.TRUE or a String equal to "true" ignoring case.
        // "TRUE" gives true, while "yes", 1 and Boolean.FALSE all give false.
        return ((!obj.equals(Boolean.FALSE) && (!(obj instanceof String) || !((String) obj).equalsIgnoreCase("false"))) && (obj.equals(Boolean.TRUE) || ((obj instanceof String) && ((String) obj).equalsIgnoreCase("true")))) || obj.equals(Boolean.TRUE);
    }

    /**
     * Takes alternating key and value arguments, so makeBundle("id", 5, "done", true) stores an
     * int and a boolean. An odd count throws, and each key must be a String or the cast throws
     * ClassCastException.
     */
    public static Bundle makeBundle(Object... parts) {
        if (parts.length % 2 != 0) throw new RuntimeException("makeBundle incorrect objects length");
        Bundle bundle = new Bundle();
        int length = parts.length;
        for (int i = 0; i < length; i += 2) {
            String str = (String) parts[i];
            Object obj = parts[i + 1];
            // Null values and values of types not listed below are skipped without error.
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
                // A list is stored only when it is non-empty and its first item is a String; later
                // items are not checked, and an empty list is dropped.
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

    /**
     * Logs one ERROR-level entry made of the message, a newline and the full printed stack trace.
     */
    public static void logException(String tag, String message, Exception e) {
        StringBuilder sb = new StringBuilder(message).append("\n");
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        // The explicit flushes make sure the whole trace is in the StringWriter before it is read.
        e.printStackTrace(printWriter);
        printWriter.flush();
        stringWriter.flush();
        logger.append(Log.ERROR, tag, sb.append(stringWriter.toString()).toString());
    }

    public static void log(String tag, String message, Exception e) {
        logException(tag, message, e);
    }

    public static String toStringOrNull(Object obj) {
        // Returns the four-character string "null" rather than a null reference, so the result can
        // be concatenated or logged directly.
        return obj == null ? "null" : obj.toString();
    }

	public static final ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Drains the iterator, which is exhausted afterwards; a null iterator gives null rather than
	 * an empty list.
	 */
	public static final ArrayList<String> toList(final Iterator<String> aStringIterator) {
		if ( aStringIterator == null ) return null;
		final ArrayList<String> aCollectionCopy = new ArrayList<String>();
		while ( aStringIterator.hasNext() ) aCollectionCopy.add( aStringIterator.next() );
		return aCollectionCopy;
	}
	
	@SuppressWarnings("unchecked")
	public static final ArrayList<Object> listFromJson(final String aJson) {
		try {
			// Any parsing failure, such as malformed JSON or a top level that is not an array,
			// returns null instead of throwing.
			return (ArrayList<Object>) mapper.readValue( mapper.getFactory().createParser(aJson), mapper.getTypeFactory().constructType(ArrayList.class) );
		}
		catch ( final Exception e ) {
			return null;
		}
	}
	
	/**
	 * Each call returns a new mutable ArrayList, even with no arguments, so callers may add to the
	 * result.
	 */
	public static final ArrayList<Object> listOf( final Object... aList ) {
		final int count = aList.length;
		if (count == 0)  return new ArrayList<Object>();
		
		final ArrayList<Object> list = new ArrayList<Object>();
		for ( int i = 0; i < count; i++ )  list.add( aList[i] );
		return list;
	}
	
	public static final ArrayList<String> stringListOf( final String... aList ) {
		final int count = aList.length;
		if (count == 0)  return new ArrayList<String>();
		
		final ArrayList<String> list = new ArrayList<String>();
		for ( int i = 0; i < count; i++ )  list.add( aList[i] );
		return list;
	}
	
	/**
	 * Copies the input through an 8192-byte buffer into a GZIPOutputStream that writes into an
	 * in-memory ByteArrayOutputStream. Returns null if an IOException occurs.
	 */
	public static final byte[] gzipBytes(final byte[] uncompressedBytes) {
		ByteArrayInputStream in = null;
		ByteArrayOutputStream out = null;
		GZIPOutputStream gz = null;
		try  {
			out = new ByteArrayOutputStream();
			in = new ByteArrayInputStream(uncompressedBytes);
			gz = new GZIPOutputStream(out, 8192);
			
			byte[] buf = new byte[8192];
			int len;
			while ( ( len = in.read(buf) ) > 0 )  {
				gz.write( buf, 0, len );
			}
			
			// gz.close() writes the last deflated block and the gzip trailer into out. Closing a
			// ByteArrayOutputStream has no effect, so out still receives those bytes, and
			// toByteArray below returns the complete gzip stream.
			try {
				out.close();
				in.close();
				gz.close();
			}
			catch (final Exception anException)  {
			}
			return out.toByteArray();
		}
		catch (final IOException anException)  {
		}
		finally  {
			try {
				if ( out != null )  out.close();
				if ( in != null )  in.close();
				if ( gz != null )  gz.close();
			}
			catch (final Exception anException)  {
			}
		}
		return null;
		
	}
	
	/**
	 * Nested ArrayLists are copied recursively and Strings as new String objects. Items of any
	 * other type, null included, are not added, so ["a", 3, ["b"]] copies to ["a", ["b"]].
	 */
	public static final ArrayList<Object> deepCopy( final ArrayList<?> aList ) {
		final int itemCount = aList.size();
		final ArrayList<Object> copy = new ArrayList<Object>( itemCount );
		for ( int itemIndex = 0; itemIndex < itemCount; itemIndex++ ) {
			final Object anItem = aList.get(itemIndex);
			if ( anItem instanceof ArrayList ) {
				copy.add( AppUtils.deepCopy( (ArrayList<?>)anItem ) );
			}
			else if ( anItem instanceof String ) {
				copy.add( new String( (String)anItem ) );
			}
		}
		return copy;
	}
	
	public static final void hideKeyboard(final Activity anActivity) {
		// Does nothing for a null activity or when no view has focus, because the keyboard is
		// hidden through the focused view's window token.
		if ( anActivity != null )  {
			final View view = anActivity.getCurrentFocus();
			if ( view != null ) {
				final InputMethodManager inputMethodManager = (InputMethodManager) anActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
				inputMethodManager.hideSoftInputFromWindow( view.getWindowToken(), 0 );
			}      
		}
	}

	/** Creates a modal alert popup dialog with OK button.
	 */
	public static final AlertDialog createAlertDialog(final Context aContext, final String aTitle, final String aMessage) {
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder ( aContext );
		alertBuilder.setTitle ( aTitle );
		alertBuilder.setMessage ( aMessage );
		alertBuilder.setPositiveButton( R.string.GENERAL_OK, null );
		return alertBuilder.create();
	}
	
	/**
	 * Encode a string's bytes to UTF-8, failing back to default charsets if not.
	 */
	public static final byte[] toUtf8Bytes( final String aString ) {
		// Null input is rejected with an explicit message instead of failing inside getBytes.
		if (aString == null)  throw new IllegalArgumentException("data may not be null");
		
		byte[] bytes;
		try {
			bytes = aString.getBytes("UTF-8");
		}
		catch (final UnsupportedEncodingException e) {
			// should never happen
			bytes = aString.getBytes();
		}
		
		return bytes;
	}
	
	/**
	 * convenience method for creating layout parameters with optional margins
	 */
	public static final FrameLayout.LayoutParams createFrameLayoutParams( final int aWidth, final int aHeight, final int[] aMargins ) {
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( aWidth, aHeight );
		// Margins are applied only when exactly four values are given, in setMargins order: left,
		// top, right, bottom. A null array or one of any other length leaves the default margins.
		if ( aMargins != null && aMargins.length == 4 ) {
			layoutParams.setMargins( aMargins[0], aMargins[1], aMargins[2], aMargins[3] );
		}
		return layoutParams;
	}

	/**
	 * convenience method for creating layout parameters with a gravity
	 */
	public static final LinearLayout.LayoutParams createLinearLayoutParams( final int aWidth, final int aHeight, final int aGravity ) {
		// Weight 0 means the child takes only its own width and height and no share of leftover
		// space.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( aWidth, aHeight, 0 );
		layoutParams.gravity = aGravity;
		return layoutParams;
	}
	
	/**
	 * convenience method for creating weighted layout parameters with optional margins
	 */
	public static final LinearLayout.LayoutParams createWeightedLinearParams( final int aWidth, final int aHeight, final float aWeight, final int[] aMargins ) {
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( aWidth, aHeight, aWeight );
		if ( aMargins != null && aMargins.length == 4 ) {
			layoutParams.setMargins( aMargins[0], aMargins[1], aMargins[2], aMargins[3] );
		}
		return layoutParams;
	}
	
	/**
	 * convenience method for creating weighted layout parameters with optional margins
	 */
	public static final AnchoredLayoutParams createLayoutParams( final int aWidth, final int aHeight, final float aWeight, final int[] aMargins, final boolean aApplyInsets ) {
		// The AnchoredLayoutParams constructor takes the weight first, unlike this method's
		// parameter order.
		final AnchoredLayoutParams layoutParams = new AnchoredLayoutParams( aWeight, aWidth, aHeight );
		layoutParams.applyInsets = aApplyInsets;
		if ( aMargins != null && aMargins.length == 4 ) {
			layoutParams.setMargins( aMargins[0], aMargins[1], aMargins[2], aMargins[3] );
		}
		return layoutParams;
	}
	
	// convenience method
	@SuppressWarnings("unchecked")
	public static final HashMap<String, Object> mapFromJson( final String aJson ) {
		try {
			// Returns null on any parse failure, including JSON whose top level is not an object.
			return (HashMap<String, Object>) mapper.readValue( mapper.getFactory().createParser(aJson), mapper.getTypeFactory().constructType(HashMap.class) );
		}
		catch ( final Exception e ) {
			return null;
		}
	}
	
	// convenience method
	@SuppressWarnings("unchecked")
	public static final HashSet setFromJson( final String aJson ) {
		try {
			// A null string returns null directly; every other failure returns null through the
			// catch.
			return aJson != null? (HashSet) mapper.readValue( mapper.getFactory().createParser(aJson), mapper.getTypeFactory().constructType(HashSet.class) ) : null;
		}
		catch ( final Exception e ) {
			return null;
		}
	}
	
	public static final HashMap<String, Object> mapOf( final Object... aKeyList ) {
		final int count = aKeyList.length;
		// An odd argument count returns null rather than throwing, unlike makeBundle, and keys
		// must be Strings or the cast throws. mapOf("a", 1, "b", 2) gives {a=1, b=2}, and a
		// repeated key keeps its last value.
		if ( count % 2 != 0 ) {
			return null;
		}
		final HashMap<String, Object> map = new HashMap<String, Object>( count / 2 );
		for ( int i = 0; i < count; i+=2 )  map.put( (String)aKeyList[i], aKeyList[i+1] );
		return map;
	}
	
	public static final String joinTail( final String aDelimiter, final String[] strings ) {
		final int count = strings.length;
		
		// Skips strings[0] and joins the rest, so ["cmd", "a", "b"] with "," gives "a,b"; fewer
		// than two entries give an empty string.
		if ( count == 0 || 1 >= count )  return "";
		
		final StringBuilder sb = new StringBuilder( strings[1] );
		for ( int i = 2; i < count; i++ ) {
			sb.append( aDelimiter ).append( strings[i] );
		}
		return sb.toString();
	}
	
	/**
	 * Null or empty gives an empty string. Otherwise items are joined in iterator order, so a
	 * HashSet joins in no fixed order.
	 */
	public static final String joinCollection( final Collection<?> aCollection, final String aDelimiter ) {
		if ( aCollection == null || aCollection.isEmpty() ) return "";
		
		final Iterator<?> iterator = aCollection.iterator();
		final StringBuilder sb = new StringBuilder( iterator.next().toString() );
		while ( iterator.hasNext() ) {
			sb.append( aDelimiter ).append( iterator.next() );
		}
		return sb.toString();
	}
	
	/**
	 * Serializes through the shared mapper into a StringWriter; setToJson and objectToJson below
	 * work the same way, and all three return null if serialization fails.
	 */
	public static final String listToJson(final ArrayList<Object> aList) {
		String json;
		final StringWriter writer = new StringWriter();
		try {
			mapper.writeValue( writer, aList );
			json = writer.toString();
		}
		catch ( final Exception e ) {
			json = null;
		}
		return json;
	}
	
	// convenience method
	public static final String setToJson( final Set<?> aSmartSet ) {
		String json;
		final StringWriter writer = new StringWriter();
		try {
			mapper.writeValue( writer, aSmartSet );
			json = writer.toString();
		}
		catch ( final Exception e ) {
			json = null;
		}
		return json;
	}
	
	public static final String objectToJson(final Object aList) {
		String json;
		final StringWriter writer = new StringWriter();
		try {
			mapper.writeValue( writer, aList );
			json = writer.toString();
		}
		catch ( final Exception e ) {
			json = null;
		}
		return json;
	}
	
	/**
	 * variable argument ArrayList factory
	 * @param aList	ArrayList content items
	 * @return	ArrayList
	 */
	public static final ArrayList<Object> arrayListOf(final Object... aList) {
		final int count = aList.length;
		if (count == 0)  return new ArrayList<Object>();
		
		final ArrayList<Object> list = new ArrayList<Object>();
		for ( int i = 0; i < count; i++ )  list.add( aList[i] );
		return list;
	}
}
