/*
 * A property descriptor that also carries a payload object, built with default flags and null
 * passed as its third base argument.
 */
package app.net;

import members.MemberInfo;
import types.BaseProperty;
import types.NameKey;
import types.PropertyFlags;
import types.TypeRef;

public final class PayloadRequest extends BaseProperty {
   public final Object payload;

   public PayloadRequest(NameKey name, TypeRef type, MemberInfo member, Object payload) {
      super(name, type, null, member, PropertyFlags.DEFAULT_FLAGS);
      this.payload = payload;
   }
}
