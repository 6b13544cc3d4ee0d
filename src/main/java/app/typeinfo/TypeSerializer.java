package app.typeinfo;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import p1.JsonToken;
import p1.f;

import u1.WritableTypeId;

import v1.l;

import w1.e_2;

/**
 * Base class for serializers that write values together with type information.
 */
public abstract class TypeSerializer
{
    /*
    /**********************************************************
    /* Contextualization
    /**********************************************************
     */

    /**
     * Returns a type serializer for values of the given property.
     * 
     * @param property Property used to contextualize this TypeSerializer
     */
    public abstract TypeSerializer forProperty(e_2 property);

    /**
     * Accessor for inclusion type in use.
     */
    public abstract JsonTypeInfo.As getTypeInclusion();

    /**
     * The name of the property that carries the type id, used only by the property-based
     * inclusions.
     */
    public abstract String getPropertyName();

    /*
    /**********************************************************
    /* Helper methods: WritableTypeId
    /**********************************************************
     */

    /**
     * Factory method for constructing {@link WritableTypeId} values
     * given a value to write typed-id for, and token for value itself.
     */
    public final WritableTypeId createWritableTypeId(Object value,
                                                     JsonToken valueShape)
    {
        // The property name is assigned only for the three property-based inclusions; the wrapper
        // inclusions leave d as constructed.
        WritableTypeId typeIdDef = new WritableTypeId(value, valueShape);
        // field e holds the inclusion code, field d the property name
        switch (getTypeInclusion()) {
            // Each inclusion maps to a distinct code in e, from 1 for WRAPPER_ARRAY to 5 for
            // EXTERNAL_PROPERTY.
            case EXTERNAL_PROPERTY:
                typeIdDef.e = 5;
                typeIdDef.d = getPropertyName();
                break;
            case PROPERTY:
                typeIdDef.e = 3;
                typeIdDef.d = getPropertyName();
                break;
            case WRAPPER_OBJECT:
                typeIdDef.e = 2;
                break;
            case EXISTING_PROPERTY:
                typeIdDef.e = 4;
                typeIdDef.d = getPropertyName();
                break;
            case WRAPPER_ARRAY:
                typeIdDef.e = 1;
                break;
            // Any other inclusion never returns from here: if l.a() returns, throw null raises
            // NullPointerException.
            default:
        		l.a();
        		throw null;
        }
        return typeIdDef;
    }

    /*
    /**********************************************************
    /* Public API
    /**********************************************************
     */

    public abstract WritableTypeId writeTypePrefix(f g,
            WritableTypeId idMetadata) ;

    public abstract WritableTypeId writeTypeSuffix(f g,
            WritableTypeId idMetadata) ;
}
