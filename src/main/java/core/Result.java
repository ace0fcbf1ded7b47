/*
 * Wraps a thrown exception as a failure value and provides a static helper that pulls the
 * exception back out of any object. Only Failure instances carry an exception, so every other
 * value, including null, gives null from the helper.
 */
package core;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Result<T> implements Serializable {
   /**
    * Takes a plain Object rather than a Result: a Failure yields its exception, and every other
    * value yields null.
    */
   public static final Throwable exceptionOrNull(Object value) {
      Throwable exception;
      if(value instanceof Failure) {
         exception = ((Failure)value).exception;
      } else {
         exception = null;
      }

      return exception;
   }

   public static final class Failure implements Serializable {
      public final Throwable exception;

      public Failure(Throwable exception) {
         // The exception must not be null, which hashCode depends on when it calls the exception's
         // own hashCode.
         Intrinsics.checkNotNullParameter(exception, "exception");
         this.exception = exception;
      }

      @Override
      public final boolean equals(Object other) {
         // Two failures are equal when their exceptions are equal by the exception's own equals
         // method.
         return other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure)other).exception);
      }

      @Override
      public final int hashCode() {
         return this.exception.hashCode();
      }

      @Override
      public final String toString() {
         StringBuilder builder = new StringBuilder().append("Failure(");
         return builder.append(this.exception).append(')').toString();
      }
   }
}
