package unnamed;

/**
 * An extension of {@link BaseEntity} that declares no members of its own.
 */
public interface Marker3 extends BaseEntity {}
