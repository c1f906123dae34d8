/*
 * Checks whether two type parameters denote the same type, asking a TypeComparisonContext every
 * structural question. isSameType rejects null arguments and calls areTypeParametersEqual. That
 * method accepts identical references; otherwise it compares the two classifiers with
 * areTypesEqual, or, if either classifier is missing, compares both constants' function types and
 * constant types. areTypesEqual compares argument count, nullability flags and type constructors,
 * then each argument, recursing back into areTypeParametersEqual. The shared instance holds no
 * state.
 */
package unnamed;

public final class TypeEqualityChecker {
   public static final TypeEqualityChecker instance = new TypeEqualityChecker();

   private TypeEqualityChecker() {
   }

   private final boolean areTypesEqual(TypeComparisonContext context, TypeSimple a, TypeSimple b) {
      // Every header property must match before any argument is inspected; any mismatch falls
      // through to false.
      if (context.getArgumentCount(a) == context.getArgumentCount(b) && context.isMarkedNullable(a) == context.isMarkedNullable(b) && context.isDefinitelyNotNull(a) == context.isDefinitelyNotNull(b) && context.areEqualTypeConstructors(context.getTypeConstructor(a), context.getTypeConstructor(b))) {
         // When haveIdenticalArguments is false the arguments may still be equal, so the pairwise
         // loop decides.
         if (context.haveIdenticalArguments(a, b)) {
            return true;
         }
         int argumentCount = context.getArgumentCount(a);
         // Compare the type arguments pairwise
         for (int i = 0; i < argumentCount; i++) {
            TypeArgument aArgument = context.getArgument(a, i);
            TypeArgument bArgument = context.getArgument(b, i);
            // A star projection matches only another star projection; variance and type are read
            // only for non-star arguments, so both checks run just in that case.
            if (context.isStarProjection(aArgument) != context.isStarProjection(bArgument)) {
               return false;
            }
            if (!context.isStarProjection(aArgument)) {
               if (context.getVariance(aArgument) != context.getVariance(bArgument)) {
                  return false;
               }
               TypeParameter aType = context.getType(aArgument);
               NullChecks.checkNotNull(aType);
               TypeParameter bType = context.getType(bArgument);
               NullChecks.checkNotNull(bType);
               if (!this.areTypeParametersEqual(context, aType, bType)) {
                  return false;
               }
            }
         }
         return true;
      }
      return false;
   }

   private final boolean areTypeParametersEqual(TypeComparisonContext context, TypeParameter a, TypeParameter b) {
      if (a == b) {
         return true;
      } else {
         TypeSimple aClassifier = context.getClassifierOf(a);
         TypeSimple bClassifier = context.getClassifierOf(b);
         boolean equal;
         // If either classifier is null, both sides must have constants; a missing constant on
         // either side makes the result false, and otherwise both the function types and the
         // constant types must match.
         if (aClassifier != null && bClassifier != null) {
            equal = this.areTypesEqual(context, aClassifier, bClassifier);
         } else {
            TypeFlexible aConstant = context.getConstantOf(a);
            TypeFlexible bConstant = context.getConstantOf(b);
            equal = aConstant != null && bConstant != null && this.areTypesEqual(context, context.getTypeOfFunction(aConstant), context.getTypeOfFunction(bConstant)) && this.areTypesEqual(context, context.getConstantType(aConstant), context.getConstantType(bConstant));
         }

         return equal;
      }
   }

   public final boolean isSameType(TypeComparisonContext context, TypeParameter a, TypeParameter b) {
      NullChecks.checkNotNullParameter(context, "context");
      NullChecks.checkNotNullParameter(a, "a");
      NullChecks.checkNotNullParameter(b, "b");
      return this.areTypeParametersEqual(context, a, b);
   }
}
