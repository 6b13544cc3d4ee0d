package app.qualedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

public abstract class AppUtils3 {
	/**
	 * One shared mapper serves every JSON helper in this class.
	 */
	public static final ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Drains the iterator; a null iterator gives null, not an empty list.
	 */
	public static final ArrayList<String> toList(final Iterator<String> aStringIterator) {
		if ( aStringIterator == null ) return null;
		final ArrayList<String> aCollectionCopy = new ArrayList<String>();
		while ( aStringIterator.hasNext() ) aCollectionCopy.add( aStringIterator.next() );
		return aCollectionCopy;
	}
	
	@SuppressWarnings("unchecked")
	public static final ArrayList<Object> listFromJson(final String aJson) {
		// Any parsing failure returns null, so callers must check for null and cannot tell why
		// parsing failed.
		try {
			return (ArrayList<Object>) mapper.readValue( mapper.getFactory().createParser(aJson), mapper.getTypeFactory().constructType(ArrayList.class) );
		}
		catch ( final Exception e ) {
			return null;
		}
	}
	
	/**
	 * Always returns a new mutable list, even for no arguments.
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
	
	public static final byte[] gzipBytes(final byte[] uncompressedBytes) {
		ByteArrayInputStream in = null;
		ByteArrayOutputStream out = null;
		GZIPOutputStream gz = null;
		try  {
			out = new ByteArrayOutputStream();
			in = new ByteArrayInputStream(uncompressedBytes);
			// Data passes through gz into out; out holds complete gzip data only after gz is
			// closed and has written its trailer.
			gz = new GZIPOutputStream(out, 8192);
			
			byte[] buf = new byte[8192];
			int len;
			while ( ( len = in.read(buf) ) > 0 )  {
				gz.write( buf, 0, len );
			}
			
			// Closing out first does no harm because closing a ByteArrayOutputStream has no
			// effect, so gz can still write its trailer into it.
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
		// Reached only when reading or compressing threw an IOException.
		return null;
		
	}
	
	/**
	 * Only nested ArrayLists, copied recursively, and Strings are carried over; items of any other
	 * type, including null, are left out, so the copy can be shorter.
	 */
	public static final ArrayList<Object> deepCopy( final ArrayList<?> aList ) {
		final int itemCount = aList.size();
		final ArrayList<Object> copy = new ArrayList<Object>( itemCount );
		for ( int itemIndex = 0; itemIndex < itemCount; itemIndex++ ) {
			final Object anItem = aList.get(itemIndex);
			if ( anItem instanceof ArrayList ) {
				copy.add( AppUtils3.deepCopy( (ArrayList<?>)anItem ) );
			}
			else if ( anItem instanceof String ) {
				copy.add( new String( (String)anItem ) );
			}
		}
		return copy;
	}
	
	public static final void hideKeyboard(final Activity anActivity) {
		// Does nothing without an activity or a focused view.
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
		// A null listener still closes the dialog when OK is tapped.
		alertBuilder.setPositiveButton( R.string.GENERAL_OK, null );
		return alertBuilder.create();
	}
	
	/**
	 * Encode a string's bytes to UTF-8, failing back to default charsets if not.
	 */
	public static final byte[] toUtf8Bytes( final String aString ) {
		// Null is rejected up front rather than failing inside getBytes.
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
		// Margins apply only for exactly four values, in left, top, right, bottom order; other
		// lengths are ignored without error.
		if ( aMargins != null && aMargins.length == 4 ) {
			layoutParams.setMargins( aMargins[0], aMargins[1], aMargins[2], aMargins[3] );
		}
		return layoutParams;
	}

	/**
	 * convenience method for creating layout parameters with a gravity
	 */
	public static final LinearLayout.LayoutParams createLinearLayoutParams( final int aWidth, final int aHeight, final int aGravity ) {
		// Weight 0, so the view gets no share of leftover space.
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
		// This constructor takes weight before width and height, unlike the other helpers here.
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
			// A null string returns null without reaching the parser.
			return aJson != null? (HashSet) mapper.readValue( mapper.getFactory().createParser(aJson), mapper.getTypeFactory().constructType(HashSet.class) ) : null;
		}
		catch ( final Exception e ) {
			return null;
		}
	}
	
	/**
	 * Arguments alternate key and value; an odd count returns null. Keys must be Strings or the
	 * cast throws, and a repeated key keeps its last value.
	 */
	public static final HashMap<String, Object> mapOf( final Object... aKeyList ) {
		final int count = aKeyList.length;
		if ( count % 2 != 0 ) {
			return null;
		}
		final HashMap<String, Object> map = new HashMap<String, Object>( count / 2 );
		for ( int i = 0; i < count; i+=2 )  map.put( (String)aKeyList[i], aKeyList[i+1] );
		return map;
	}
	
	public static final String joinTail( final String aDelimiter, final String[] strings ) {
		final int count = strings.length;
		
		// Element 0 is always skipped: {"a","b","c"} with "," gives "b,c", and fewer than two
		// elements give an empty string.
		if ( count == 0 || 1 >= count )  return "";
		
		final StringBuilder sb = new StringBuilder( strings[1] );
		for ( int i = 2; i < count; i++ ) {
			sb.append( aDelimiter ).append( strings[i] );
		}
		return sb.toString();
	}
	
	public static final String joinCollection( final Collection<?> aCollection, final String aDelimiter ) {
		// Null or empty gives an empty string; items are joined by their toString, so [1, 2] with
		// "-" gives "1-2".
		if ( aCollection == null || aCollection.isEmpty() ) return "";
		
		final Iterator<?> iterator = aCollection.iterator();
		final StringBuilder sb = new StringBuilder( iterator.next().toString() );
		while ( iterator.hasNext() ) {
			sb.append( aDelimiter ).append( iterator.next() );
		}
		return sb.toString();
	}
	
	public static final String listToJson(final ArrayList<Object> aList) {
		String json;
		final StringWriter writer = new StringWriter();
		try {
			// Serialization failure returns null instead of throwing.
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
		// Same behavior as listOf.
		final int count = aList.length;
		if (count == 0)  return new ArrayList<Object>();
		
		final ArrayList<Object> list = new ArrayList<Object>();
		for ( int i = 0; i < count; i++ )  list.add( aList[i] );
		return list;
	}
}
