/*
 * Read-only description of a class-like declaration. It combines the classifier, modifier and
 * type-parameter views with queries for members, companion, receivers and sealed subclasses, plus
 * kind flags.
 */
package unnamed;

import java.util.Collection;

public interface ClassDescriptor2 extends ClassifierElement, ModifierOwner, TypeParameterized {
    Collection getConstructors();
    Collection getNestedClassifiers();
    ThisReceiver getThisReceiverType();
    boolean isData();
    CompanionObject getCompanionObject();
    SourceInfo getContainingSource();
    Collection getContextReceivers();
    Collection getFields();
    Collection getRecordComponents();
    ClassDescriptor2 getUnsubstitutedPrimaryConstructor();
    Collection getSealedSubclasses();
    boolean isInlineClass();
    boolean isValueClass();
    boolean isFunInterface();
    boolean isExpectClass();
    boolean isActualClass();
}
