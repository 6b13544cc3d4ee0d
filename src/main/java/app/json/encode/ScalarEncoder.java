/*
 * Value encoder that writes its object as a JSON string or boolean, depending on kind.
 */
package app.json.encode;

import java.io.IOException;

import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

public final class ScalarEncoder implements ValueEncoder
{
	public final int kind;

	// Kind 0 writes strings, any other kind writes booleans.
	@Override
	public final void encode(final Object object, final Object valueEncoderContext) throws IOException
	{
		switch (kind)
		{
		case 0:
			final String str = (String) object;
			final ValueEncoderContext vecStr = (ValueEncoderContext) valueEncoderContext;
			vecStr.writeString(str);
			return;
		default:	
			// A non-Boolean object throws ClassCastException, and a null one throws
			// NullPointerException when unboxed for writeBoolean.
			final Boolean b = (Boolean) object;
			final ValueEncoderContext vecB = (ValueEncoderContext) valueEncoderContext;
			vecB.writeBoolean(b);
			return;
		}
	}

	public ScalarEncoder(final int a)
	{
		kind = a;
	}
}
