package app.typeinfo;

import java.io.Serializable;

/**
 * Value class pairing a type with an optional name; equality and hash code
 * depend on the type only.
 */
public final class NamedType
    implements Serializable
{
    public final Class type;

    public final int typeHash;

    public final String name;

    public NamedType(Class t, String n)
    {
        type = t;
        // The hash comes from the class name, so it agrees with equals, which compares the Class
        // itself; t must not be null.
        typeHash = t.getName().hashCode();
        // an empty name counts as no name
        name = (n == null || n.length() == 0) ? null : n;
    }

    public final boolean hasName() { return name != null; }

    @Override
    public final boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        // The name is ignored, so two instances that differ only in name are equal.
        if (o.getClass() != NamedType.class) return false;
        Class otherType = ((NamedType)o).type;
        return (type == otherType);
    }

    @Override
    public final int hashCode() { return typeHash; }

    @Override
    public final String toString()
    {
        return "[NamedType, class " + type.getName() + ", name: "
                + (name == null ? "null" : "'" + name + "'")
                + "]";
    }
}
