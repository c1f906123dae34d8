/*
 * Abstract subclass of AnnotationBase that declares no members of its own.
 */
package unnamed;

public abstract class AbstractBase extends AnnotationBase {}
