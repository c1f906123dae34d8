/*
 * Contract for expression nodes in a ValueChain: resolving symbols through a SymbolPath,
 * collecting and listing children, visiting, and checking equivalence. Helpers gives static bodies
 * for getting the parent and accepting a visitor.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface Expression extends ValueChain {
    ResolvedSymbol resolve(SymbolPath holder);

    ProcessorHolder getSymbolTable();

    Collection collectChildren(SymbolPath symbolTable, Callback2 collection);

    Object visit(NotifierName visitor);

    boolean isEquivalentTo(Expression other);

    List getChildren();

    abstract class Helpers {

        /**
         * Always returns null.
         */
        public static ValueChain getParent(Expression thiz) {
            return null;
        }

        /**
         * Hands this expression and data to visitor.visitExpression and returns its result.
         */
        public static Object acceptVisitor(Expression thiz, ExpressionVisitor visitor, Object data) {
            return visitor.visitExpression(thiz, data);
        }
    }
}
