/*
 * A Provider whose invoke returns ValueOwner.computeValue for the owner given at construction,
 * computed again on each call.
 */
package unnamed;

class OwnerSupplier implements Provider {

   public OwnerSupplier(ValueOwner function) {
      owner = function;
   }

   @Override
   public Object invoke() {
      return ValueOwner.computeValue(owner);
   }

   private final ValueOwner owner;

}
