/*
 * Builds debug names for objects from their class and their identity hash code in hex.
 */
package unnamed;

public abstract class ObjectToStringKt {
   public static final String toStringSafe(Continuation continuation) {
      Object result;
      if (continuation instanceof DispatchingContinuation) {
         return ((DispatchingContinuation) continuation).toString();
      } else {
         try {
            result = Outcome.of(continuation + "@" + identityHashHex(continuation));
         } catch (Throwable e) {
            result = Outcome.of(FailureFactory.createFailure(e));
         }

         // If Outcome reports that forming the string from the continuation's own toString failed,
         // the name falls back to the class name plus the identity hash.
         return (String) (Outcome.exceptionOrNull(result) != null ? continuation.getClass().getName() + "@" + identityHashHex(continuation) : result);
      }
   }

   public static final String getSimpleClassName(Object obj) {
      return obj.getClass().getSimpleName();
   }

   public static final String identityHashHex(Object obj) {
      return Integer.toHexString(System.identityHashCode(obj));
   }
}
