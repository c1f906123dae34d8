/*
 * Resolves its reflected form through Ru1.f, delegates d to that reflected object, and makes
 * invoke return get().
 */
package unnamed;

public abstract class PropertyReference0 extends bn1 implements eJ0 {
   @Override
   protected yH0 computeReflected() {
      return Ru1.f(this);
   }

   public PropertyReference0(Object receiver, Class owner, String name, String signature, int flags) {
      super(receiver, owner, name, signature, flags);
   }

   @Override
   public eJ0.a d() {
      return ((eJ0) this.getReflected()).d();
   }

   @Override
   public Object invoke() {
      return this.get();
   }
}
