/*
 * A Callback2 that casts its argument to SignatureKind and passes it, with the KindHandler given
 * at construction, to KindHandler.handleKind.
 */
package unnamed;

class OwnerFunction implements Callback2 {

   public OwnerFunction(KindHandler function) {
      owner = function;
   }

   @Override
   public Object invoke(Object o) {
      return KindHandler.handleKind(owner, (SignatureKind) o);
   }

   private final KindHandler owner;

}
