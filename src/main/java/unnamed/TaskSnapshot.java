/*
 * Immutable record of a timestamp, flags and four lists, each wrapped read-only when built.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public class TaskSnapshot {
    public final long timestamp;
    public final int flags;
    public final List items;
    public final List tags;
    public final List links;
    public final List notes;

    public TaskSnapshot(long taskId, int flags, List items, List tags, List links, List notes) {
        // The taskId argument is stored as timestamp.
        this.timestamp = taskId;
        this.flags = flags;
        // These are read-only views, so later changes to the caller's lists show through, and a
        // null list throws here.
        this.items = Collections.unmodifiableList(items);
        this.tags = Collections.unmodifiableList(tags);
        this.links = Collections.unmodifiableList(links);
        this.notes = Collections.unmodifiableList(notes);
    }
}
