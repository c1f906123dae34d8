/*
 * Holds a non-null set of rollout assignments with value-based equality, hashing and string form.
 */
package unnamed;

import java.util.Set;

final class RolloutsState extends AbstractRolloutsState {
    private final Set rolloutAssignments;

    RolloutsState(Set set) {
        if (set == null) {
            throw new NullPointerException("Null rolloutAssignments");
        }
        this.rolloutAssignments = set;
    }

    @Override
    public Set getRolloutAssignments() {
        return this.rolloutAssignments;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any AbstractRolloutsState can be equal to this one, and only the assignment sets are
        // compared.
        if (obj instanceof AbstractRolloutsState) {
            return this.rolloutAssignments.equals(((AbstractRolloutsState) obj).getRolloutAssignments());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal sets give equal hashes, so this stays consistent with equals, and the XOR with
        // 1000003 only mixes the value.
        return this.rolloutAssignments.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "RolloutsState{rolloutAssignments=" + this.rolloutAssignments + "}";
    }
}
