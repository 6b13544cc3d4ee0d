/*
 * Pairs a value listener with a type resolver, keyed by the resolver's property name.
 */
package app.net;

import app.typeinfo.TypeResolver;
import binding.ValueListener;
import typeid.PropertyTypeResolver;

public final class Registration {
    public final String _key;
    public final ValueListener _listener;
    public ValueListener codec;
    public final TypeResolver _typeResolver;

    public Registration(ValueListener _listener, TypeResolver _typeResolver) {
        this._listener = _listener;
        this._typeResolver = _typeResolver;
        // The resolver must be a PropertyTypeResolver, or this cast throws ClassCastException;
        // codec stays null until assigned elsewhere.
        this._key = ((PropertyTypeResolver) _typeResolver).propertyName;
    }
}
