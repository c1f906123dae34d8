/*
 * Drag-to-reorder for the file grid: ItemTouchHelper asks getMovementFlags which directions are
 * allowed, and each drag step over another cell calls onMove, which passes both adapter positions
 * to the adapter to reorder.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user drag a picked file to another place in the upload grid. Swiping does nothing.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final FileListAdapter adapter;

    public ItemTouchHelperCallback(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions are needed because a grid cell can move sideways as well as between
        // rows; swipe flags are 0, so no swipe starts.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so the drag carries on from
        // the target's position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
