/*
 * Provider whose invoke returns IntentOwner.getPendingIntentFor for the owner captured at
 * construction.
 */
package unnamed;

class OwnerSupplier2 implements Provider {
    private final IntentOwner owner;

    public OwnerSupplier2(final IntentOwner owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        return IntentOwner.getPendingIntentFor(this.owner);
    }
}
