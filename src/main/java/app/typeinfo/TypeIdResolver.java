package app.typeinfo;

import w1.DeserializationContext;
import w1.JavaType;

import c2.d_2;

/**
 * Maps between values or types and the string type ids written with them.
 */
public interface TypeIdResolver
{
    /**
     * The type id is derived from the runtime value alone.
     */
    public String idFromValue(Object value);

    /**
     * Method called to determine the type id for a value, given a suggested type.
     *
     * @param value Value to determine type id for.
     * @param suggestedType Suggested type of the value
     *
     * @return Type id to use
     */
    public String idFromValueAndType(Object value, Class suggestedType);

    /**
     * Method for resolving given type id into full JavaType instance.
     */
    public JavaType typeFromId(String id, DeserializationContext ctxt) throws d_2;

    public String getDescForKnownTypeIds();
}
