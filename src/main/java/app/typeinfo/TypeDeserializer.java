/*
 * Declares the contract for reading values that carry type information, plus one static helper for
 * plain scalar tokens. Subclasses return a property-specific instance from forProperty and
 * implement the four deserializeTypedFrom methods, one per value shape. deserializeScalar needs no
 * instance: it turns the parser's current token into a boxed value when the target class can hold
 * it.
 */
package app.typeinfo;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import p1.JsonParser;
import p1.JsonToken;

import w1.DeserializationContext;
import w1.JavaType;
import w1.e_2;

/**
 * Base class for deserializers that read values carrying type information.
 */
public abstract class TypeDeserializer
{
    public abstract TypeDeserializer forProperty(e_2 property);

    public abstract JsonTypeInfo.As getTypeInclusion();

    /*
    /**********************************************************
    /* Public API
    /**********************************************************
     */

    // Returns the scalar value of the current token if the target type accepts it, else null.
    public static Object deserializeScalar(JsonParser p, JavaType type)
    {
        Object retValue = null;
        Class rawClass = type.l_2;
        JsonToken token = p.t();
        if (token != null)
        {
            // token ordinals: 7 string, 8 integer, 9 floating point, 10 true, 11 false
            switch(token.ordinal())
            {
                case 7:
                    // isAssignableFrom accepts the target class or any supertype of the boxed
                    // class. So a target of Object or String takes a string token, while a target
                    // of Integer with a string token leaves the result null.
                    if (rawClass.isAssignableFrom(String.class)) retValue = p.G();
                    break;
                case 8:
                    if (rawClass.isAssignableFrom(Integer.class)) retValue = p.z();
                    break;
                case 9:
                    if (rawClass.isAssignableFrom(Double.class)) retValue = p.w();
                    break;
                case 10:
                    if (rawClass.isAssignableFrom(Boolean.class)) retValue = Boolean.TRUE;
                    break;
                case 11:
                    if (rawClass.isAssignableFrom(Boolean.class)) retValue = Boolean.FALSE;
                    break;
                default:
                    break;
            }
        }
        // Null stands for three cases: no current token, a token outside the five handled kinds,
        // or a target class that cannot hold the token's boxed type.
        return retValue;
    }

    public abstract Object deserializeTypedFromObject(JsonParser p, DeserializationContext ctxt);

    public abstract Object deserializeTypedFromArray(JsonParser p, DeserializationContext ctxt);

    public abstract Object deserializeTypedFromScalar(JsonParser p, DeserializationContext ctxt);

    public abstract Object deserializeTypedFromAny(JsonParser p, DeserializationContext ctxt);
};
