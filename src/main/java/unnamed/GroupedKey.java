package unnamed;

import androidx.annotation.NonNull;

public final class GroupedKey {
    private final String group;
    private final String name;
    private final int code;

    /*
     * Create a new grouping key.
     */
    public GroupedKey(@NonNull String group, @NonNull String name, int code) {
        this.name = name;
        this.group = group;
        this.code = code;
    }

    /**
     * Get the group name.
     */
    @NonNull
    public String getGroup() {
        return group;
    }

    /**
     * Get the name.
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Get the code.
     */
    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // For example ("a", "b", 7) gives "a-b-7". A hyphen inside group or name makes the parts
        // impossible to split back apart.
        return getGroup() + "-" + getName() + "-" + getCode();
    }
}
