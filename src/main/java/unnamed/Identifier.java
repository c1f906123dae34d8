/*
 * Immutable holder for a Uuid, which getId returns as given.
 */
package unnamed;

public final class Identifier {
    private final Uuid identifier;

    public Identifier(Uuid id) {
        this.identifier = id;
    }

    public final Uuid getId() {
        return this.identifier;
    }
}
