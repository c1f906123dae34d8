/*
 * Holds a Result2 as a PropertyMarker and passes the Modality to AnnotatedBase. Both arguments
 * must be non-null, which is checked only after the super call has already received annotations.
 */
package unnamed;

public final class AnnotatedProperty extends AnnotatedBase implements PropertyMarker {
    private final Result2 correspondingProperty;

    public AnnotatedProperty(Modality annotations, Result2 correspondingProperty) {
        super(annotations);
        Intrinsics.checkNotNullParameter(annotations, "annotations");
        Intrinsics.checkNotNullParameter(correspondingProperty, "correspondingProperty");
        this.correspondingProperty = correspondingProperty;
    }
}
