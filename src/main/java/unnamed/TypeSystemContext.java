/*
 * Declares the type queries and conversions one type-system implementation must provide:
 * nullability, constructors and their parameters, type arguments, flexible and captured types,
 * bounds and supertypes. It holds no logic itself; callers pass values from one method to another,
 * such as a constructor from getTypeConstructor into getParameters or getSupertypes.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface TypeSystemContext extends BaseTypeSystemContext
{
  
  public boolean isSimpleClass(BasicType type);
  
  /**
   * Conversions named as... return the type in another view or null-like form as the
   * implementation decides; callers test with the matching is-method first.
   */
  public BasicType asSimpleType(NotNullType type);
  
  public boolean isClassType(TypeSimple type);
  
  public CapturedType asCapturedType(TypeSimple type);
  
  /**
   * getParameterCount gives the count that bounds the index taken by getParameter for the same
   * constructor.
   */
  public int getParameterCount(TypeConstructor constructor);
  
  public boolean isTypeParameterClass(TypeConstructor constructor);
  
  public TypeSimple getClassifierOf(TypeParameter type);
  
  public boolean isNotNullProjection(CapturedType type);
  
  public TypeParameter intersectTypes(Collection types);
  
  /**
   * getListSize on the same TypeArgumentList gives the range for this index.
   */
  public TypeArgument getArgument(TypeArgumentList arguments, int index);
  
  /**
   * makeNullable, withNullability and withMarkedNullability each take the wanted nullability as a
   * boolean and return a new type value.
   */
  public TypeParameter makeNullable(TypeParameter type, boolean nullable);
  
  public boolean isMarkedNullable(TypeParameter type);
  
  public boolean isNullableType(TypeParameter type);
  
  public boolean isFlexible(TypeParameter type);
  
  public List findCommonSupertypes(TypeSimple type, TypeConstructor constructor);
  
  public TypeArgument getTypeArgumentOf(TypeParameter type);
  
  public TypeArgument getProjectionOf(CapturedTypeConstructor constructor);
  
  public GenericParameter getParameter(TypeConstructor constructor, int index);
  
  public boolean isNothingType(TypeParameter type);
  
  public boolean isAbstractDescriptor(TypeSimple type);
  
  public TypeParameter withNullability(TypeParameter type, boolean nullable);
  
  public boolean isSpecialTypeParameter(TypeConstructor constructor);
  
  public boolean isSubclassOfUnit(TypeConstructor constructor);
  
  /**
   * argumentCount on the same type bounds this index.
   */
  public TypeArgument getArgumentAt(TypeParameter type, int index);
  
  public TypeArgumentList asArgumentList(TypeSimple type);
  
  public boolean isErrorType(TypeParameter type);
  
  public BasicType asSimpleClassifier(TypeSimple type);
  
  public boolean isPrimitiveType(TypeParameter type);
  
  public boolean isSubtypeParameter(GenericParameter parameter, TypeConstructor constructor);
  
  public int argumentCount(TypeParameter type);
  
  public boolean isInlineClass(TypeSimple type);
  
  public Variance getArgumentVariance(TypeArgument argument);
  
  public TypeSimple withMarkedNullability(TypeSimple type, boolean nullable);
  
  public boolean isMarkedDefinitelyNotNull(TypeParameter type);
  
  /**
   * These bounds take any TypeParameter, while getLowerBound and getUpperBound below take only a
   * flexible type.
   */
  public TypeSimple lowerBoundOf(TypeParameter type);
  
  public CapturedTypeConstructor getProjectionKind(CapturedType type);
  
  public TypeSimple getLowerBound(TypeFlexible type);
  
  public List getParameters(TypeConstructor constructor);
  
  public boolean isStarProjection(TypeArgument argument);
  
  /**
   * Produces a captured type tagged with the given CaptureStatus, which getCaptureStatus reads
   * back.
   */
  public TypeSimple capture(TypeSimple type, CaptureStatus status);
  
  public TypeConstructor getTypeConstructor(TypeSimple type);
  
  public TypeSimple upperBoundOf(TypeParameter type);
  
  public CapturedType unwrapCapturedType(BasicType type);
  
  public Collection getSupertypes(TypeConstructor constructor);
  
  public TypeSimple getUpperBound(TypeFlexible type);
  
  public boolean isDenotable(TypeConstructor constructor);
  
  public boolean isIntersection(CapturedType type);
  
  public boolean isSuspendFunction(TypeParameter type);
  
  public int getListSize(TypeArgumentList arguments);
  
  public boolean isUnitType(TypeSimple type);
  
  public List getUpperBounds(GenericParameter parameter);
  
  public boolean isSingleClassifierType(TypeParameter type);
  
  public boolean isDynamic(TypeParameter type);
  
  /**
   * Supplies the TypeCheckerState policy used when walking the supertypes of this type.
   */
  public TypeCheckerState.SupertypesPolicy getSupertypesPolicy(TypeSimple type);
  
  public TypeParameter getTypeOfArgument(TypeArgument argument);
  
  public Collection getSupertypeSet(TypeSimple type);
  
  public boolean isTypeVariable(TypeConstructor constructor);
  
  public TypeParameter makeDefinitelyNotNull(TypeParameter type);
  
  public boolean isNotNullTypeParameter(TypeConstructor constructor);
  
  public DynamicType asDynamicType(TypeFlexible type);
  
  public boolean isFunctionType(TypeSimple type);
  
  public NotNullType asNotNullType(TypeSimple type);
  
  public TypeArgument getArgumentOfClass(TypeSimple type, int index);
  
  /**
   * Variance is read from a declared parameter here and from a use-site argument by
   * getArgumentVariance.
   */
  public Variance getParameterVariance(GenericParameter parameter);
  
  public TypeParameter getDefaultType(CapturedType type);
  
  public CaptureStatus getCaptureStatus(CapturedType type);
  
  public boolean isAnyIntersection(TypeParameter type);
  
  /**
   * Constructors are compared through the implementation rather than with equals, so callers
   * should use this method.
   */
  public boolean areEqualConstructors(TypeConstructor first, TypeConstructor second);
  
  public boolean hasFlexibleNullability(TypeParameter type);
  
  public TypeFlexible asFlexibleType(TypeParameter type);
  
  public boolean isConstantType(TypeSimple type);
  
  public TypeConstructor getTypeConstructorOf(TypeParameter type);
  
  public GenericParameter getGenericParameter(TypeConstructor constructor);
  
  public List getSupertypesOfType(TypeParameter type);
  
  public boolean isBoundedParameter(TypeConstructor constructor);
}
