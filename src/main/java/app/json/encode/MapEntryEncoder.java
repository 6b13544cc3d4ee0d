/*
 * Object encoder chosen by a numeric kind: it either writes a Map.Entry as two fields or fails
 * with an EncodingException.
 */
package app.json.encode;

import java.io.IOException;
import java.util.Map;

import encoderfields.FieldNames;
import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class MapEntryEncoder implements ObjectEncoder
{
	public final int kind;

	// Kind 1 writes a map entry as key and value fields; every other kind rejects the object.
	@Override
	public final void encode(final Object object, final Object dataEncoder) throws IOException
	{
		switch (kind)
		{
		case 0:
			// getCanonicalName returns null for anonymous and local classes, so the message may
			// end in "null".
			throw new EncodingException("Couldn't find encoder for type " + object.getClass().getCanonicalName());
		case 1:
			// A non-entry object fails this cast with ClassCastException. Key and value go through
			// the context's addObject, so their null handling follows that context.
			final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
			final ObjectEncoderContext ctx = (ObjectEncoderContext) dataEncoder;
			final Object value = entry.getKey();
			ctx.addObject(FieldNames.mapKey, value);
			ctx.addObject(FieldNames.mapValue, entry.getValue());
			return;
		default:
			throw new EncodingException("Couldn't find encoder for type " + object.getClass().getCanonicalName());
		}
	}

	public MapEntryEncoder(final int a)
	{
		kind = a;
	}
}
