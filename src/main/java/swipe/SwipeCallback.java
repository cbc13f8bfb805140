/*
 * Hands each finished swipe to its Listener with the holder, the direction and the adapter
 * position. onMove answers false, so a drag never reorders rows.
 */
package swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that passes each swipe to its listener; rows cannot be moved.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private final Listener listener;

    public SwipeCallback(int dragDirs, int swipeDirs, Listener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe ends, giving the listener the row's current place in
        // the adapter.
        listener.onViewHolderSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface Listener {
        void onViewHolderSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

}
