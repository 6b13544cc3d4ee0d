/*
 * Writes Java values as JSON through one Android JsonWriter wrapped around the given
 * BufferedWriter. encodeValue picks a JSON form by runtime type and recurses into arrays,
 * collections and maps. Registered object encoders write their members back through addInt,
 * addLong and addObject, and value encoders write scalars through writeString and writeBoolean.
 * encodeField writes one named member and applies the null policy. All calls share one writer, so
 * they must follow JSON nesting order: a name, then its value, inside an open object.
 */
package app.json.encode;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

public final class JsonDataEncoder implements ObjectEncoderContext, ValueEncoderContext
{
	public final JsonWriter writer;
	public final HashMap objectEncoders;
	public final HashMap valueEncoders;
	/**
	 * Used last, once every other type check has failed, and called with an object already opened
	 * on the writer.
	 */
	public final MapEntryEncoder fallbackEncoder;
	/**
	 * When true, a null field is left out entirely, its name included.
	 */
	public final boolean ignoreNullValues;
	public final boolean active;

	/**
	 * Writes the field name and then the int, and returns this so calls can chain on the same
	 * object.
	 */
	@Override
	public final ObjectEncoderContext addInt(final FieldDescriptor field, final int value) throws IOException
	{
		final String name = field.name;
		checkActive();
		final JsonWriter writer = this.writer;
		writer.name(name);
		checkActive();
		writer.value(value);
		return this;
	}

	@Override
	public final ObjectEncoderContext addLong(final FieldDescriptor field, final long value) throws IOException
	{
		final String name = field.name;
		checkActive();
		final JsonWriter writer = this.writer;
		writer.name(name);
		checkActive();
		writer.value(value);
		return this;
	}
	
	@Override
	public final ValueEncoderContext writeString(final String str) throws IOException
	{
		checkActive();
		writer.value(str);
		return this;
	}

	@Override
	public final ValueEncoderContext writeBoolean(final boolean b) throws IOException
	{
		checkActive();
		writer.value(b);
		return this;
	}

	@Override
	public final ObjectEncoderContext addObject(final FieldDescriptor field, final Object obj) throws IOException
	{
		String name = field.name;
		encodeField(obj, name);
		return this;
	}

	/**
	 * Type checks run in a fixed order and the first match wins: null, Number, arrays, Collection,
	 * Map, registered object encoder, registered value encoder, Enum, fallback. Strings and
	 * Booleans have no built-in case here and reach the writer only through a registered value
	 * encoder.
	 */
	public final JsonDataEncoder encodeValue(final Object obj)
	{
		try
		{
			final JsonWriter writer = this.writer;
			if (obj == null)
			{
				writer.nullValue();
				return this;
			}
			if (obj instanceof Number) 
			{
				final Number num = (Number) obj;
				writer.value(num);
				return this;
			}
			if (obj.getClass().isArray()) 
			{
				if ((obj instanceof byte[])) 
				{
					final byte[] bytes = (byte[]) obj;
					checkActive();
					// Flag 2 is Base64.NO_WRAP, so the bytes become one unbroken JSON string; for
					// example {1, 2, 3} becomes "AQID".
					String encoded = Base64.encodeToString(bytes, 2);
					writer.value(encoded);
					return this;
				}
				
				// Primitive elements are written directly and object elements recurse, so an
				// Object[] holding an int[] {1, 2} nests as [[1,2]].
				writer.beginArray();
				
				if ((obj instanceof int[])) 
				{
					final int[] arr = (int[]) obj;
					for (final int i : arr)
					{
						writer.value(i);
					}
					
				}
				else if ((obj instanceof long[])) 
				{
					final long[] arr = (long[]) obj;
					for (final long l : arr)
					{
						checkActive();
						writer.value(l);
					}
					
				}
				else if ((obj instanceof double[])) 
				{
					final double[] arr = (double[]) obj;
					for (final double d : arr)
					{
						writer.value(d);
					}
					
				}
				else if ((obj instanceof boolean[])) 
				{
					final boolean[] arr = (boolean[]) obj;
					for (final boolean b : arr)
					{
						writer.value(b);
					}
					
				}
				else if ((obj instanceof Number[])) 
				{
					final Number[] arr = (Number[]) obj;
					for (final Number num : arr)
					{
						encodeValue(num); 
					}
					
				}
				else 
				{
					final Object[] arr = (Object[]) obj;
					for (final Object o : arr) 
					{
						encodeValue(o); 
					}
				}
				writer.endArray();
				return this;
			}
			if ((obj instanceof Collection)) 
			{
				final Collection<?> ct = (Collection<?>) obj;
				writer.beginArray();
				final Iterator<?> it = ct.iterator();
				while (it.hasNext()) 
				{
					final Object o = it.next();
					encodeValue(o);
				}
				writer.endArray();
				return this;
			}
			if ((obj instanceof Map))
			{
				final Map<?, ?> map = (Map<?, ?>) obj;
				writer.beginObject();
				Iterator<?> it = map.entrySet().iterator();
				while (it.hasNext())
				{
					final Object obj1 = it.next();
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) obj1;
					Object key = entry.getKey();
					String str;
					try 
					{
						// Any key that is not a String fails this cast and is rethrown as an
						// EncodingException naming the key and its class, for example an Integer
						// key 5.
						str = (String) key;
						encodeField(entry.getValue(), str);
					}
					catch (ClassCastException ex)
					{
						String format = String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass());
						throw new EncodingException(format, ex);
					}
				}
				writer.endObject();
				return this;
			}
			
			Class clazz = obj.getClass();
			// The lookup uses the exact runtime class, so a subclass does not match an encoder
			// registered for its parent.
			final ObjectEncoder objEnc = (ObjectEncoder) objectEncoders.get(clazz);
			if (objEnc != null) 
			{
				// The encoder writes only the members; this method opens and closes the braces
				// around them.
				writer.beginObject();
				objEnc.encode(obj, this);
				writer.endObject();
				return this;
			}
			
			Class valueClazz = obj.getClass();
			final ValueEncoder valEnc = (ValueEncoder) valueEncoders.get(valueClazz);
			if (valEnc != null) 
			{
				valEnc.encode(obj, this);
				return this;
			}
			
			// Reached only when no encoder is registered for the enum's class, and writes name()
			// rather than the ordinal.
			if ((obj instanceof Enum)) 
			{
				final Enum enumValue = (Enum) obj;
				String name = enumValue.name();
				checkActive();
				writer.value(name);
				return this;
			}
			
			// An object is opened before delegating, the same way registered object encoders are
			// called.
			writer.beginObject();
			fallbackEncoder.encode(obj, this);
			// The fallback encoder is not expected to return normally.
			throw null;
		}
		catch (IOException ex)
		{
			// sneakyThrow lets the original IOException escape unchecked, so encodeValue needs no
			// throws clause.
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * With ignoreNullValues true, encodeField(null, "a") writes nothing; with it false, the same
	 * call writes "a":null.
	 */
	public final JsonDataEncoder encodeField(final Object obj, final String name) throws IOException
	{
		if (ignoreNullValues) 
		{
			if (obj != null)
			{
				checkActive();
				writer.name(name);
				encodeValue(obj);
			}
		}
		else
		{
			checkActive();
			writer.name(name);
			if (obj == null) 
			{
				writer.nullValue(); 
				return this;
			}

			encodeValue(obj);
		}
		
		return this;
	}
	
	/**
	 * Every write path calls this first; it throws IllegalStateException once active is false.
	 */
	public final void checkActive()
	{
		if (!active)
		{
			throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// At the call site T is inferred as RuntimeException, so no declaration is required; the
		// cast is unchecked, so the original exception object is thrown unchanged. The return type
		// only lets callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}
	
	/**
	 * The maps are stored as given, not copied, and the encoder starts active.
	 */
	public JsonDataEncoder(BufferedWriter writer, HashMap objectEncoders, HashMap valueEncoders, MapEntryEncoder fallbackEncoder, boolean ignoreNullValues)
	{
		super();
		active = true;
		this.writer = new JsonWriter(writer);
		this.objectEncoders = objectEncoders;
		this.valueEncoders = valueEncoders;
		this.fallbackEncoder = fallbackEncoder;
		this.ignoreNullValues = ignoreNullValues;
	}
}
