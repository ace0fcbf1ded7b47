/*
 * An immutable pair of two values, either of which may be null. Equality, hashing and text all
 * follow both components.
 */
package core;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {
   public final A first;
   public final B second;

   public Pair(A first, B second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof Pair)) {
         return false;
      } else {
         Pair otherPair = (Pair)other;
         // Any Pair is accepted whatever its type parameters. Components are compared null-safely,
         // so (null, x) equals (null, x).
         if(!Intrinsics.areEqual(this.first, otherPair.first)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.second, otherPair.second);
         }
      }
   }

   @Override
   public final int hashCode() {
      Object value = this.first;
      int secondHash = 0;
      int firstHash;
      if(value == null) {
         firstHash = 0;
      } else {
         firstHash = value.hashCode();
      }

      value = this.second;
      if(value != null) {
         secondHash = value.hashCode();
      }

      // For example, component hashes 1 and 2 give 1 * 31 + 2 = 33. A null component counts as 0,
      // so (null, null) hashes to 0. Large values wrap around on int overflow.
      return firstHash * 31 + secondHash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder().append('(');
      builder.append(this.first).append(", ").append(this.second);
      // Produces text such as "(a, b)", printing "null" for a null component.
      return builder.append(')').toString();
   }
}
