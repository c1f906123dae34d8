/*
 * Merges the IntPair each Mergeable in a set reports into one IntPair by folding flags and
 * operands pairwise from the first; an empty set or any conflict gives null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class TriStateMerger {

    private static IntPair mergeList(List list ) {
        if ( list.isEmpty() ) {
            return null;
        }

        IntPair first = (IntPair) list.get( 0 );
        Integer flag = first.getFlag();
        Integer operand = first.getOperand();

        for ( int i = 1; i < list.size(); i++ ) {
            IntPair irregular = (IntPair) list.get( i );
            flag = mergeFlag( flag, irregular.getFlag() );
            operand = mergeOperand( operand, irregular.getOperand() );

            if ( flag == null || operand == null ) {
                return null;
            }
        }
        return new IntPair( flag, operand );
    }

    // Returns null when the two values conflict.
    private static Integer mergeOperand( Integer first, Integer other ) {
        // 0 means unset and yields to the other value: 0 and 5 give 5, 5 and 5 give 5, 5 and 7
        // conflict.
        if ( first.equals( 0 ) ) {
            return other;
        } else if ( other.equals( 0 ) || first.equals( other ) ) {
            return first;
        }
        return null;
    }

    // Returns null when the two values conflict.
    private static Integer mergeFlag( Integer first, Integer other ) {
        // 0 is neutral and equal flags agree; 2 yields to any non-zero flag except 1, while 1 and
        // 2 conflict in either order, as do two different flags neither of which is 2. E.g. (2, 3)
        // and (3, 2) give 3.
        if ( first.equals( 0 ) ) {
            return other;
        } else if ( !other.equals( 0 ) ) {
            if ( first.equals( 2 ) && !other.equals( 1 ) ) {
                return other;
            } else if ( !( other.equals( 2 ) && !first.equals( 1 ) ) && !first.equals( other ) ) {
                return null;
            }
        }
        return first;
    }

    public static IntPair merge(Set set) {
        List list = new ArrayList<>();
        for (Object sel : set) {
            list.add(((Mergeable) sel).getMergeValue());
        }

        return mergeList(list);
    }
}
