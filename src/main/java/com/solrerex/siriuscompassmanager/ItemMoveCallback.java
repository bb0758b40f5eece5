package com.solrerex.siriuscompassmanager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

// Class Item Move Callback
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    // Adapter contract
    private final ItemTouchHelperContract mAdapter;

    // Constructor
    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    // Get movement flags
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Rows can be dragged only up or down; swipe flags are 0, so swiping is off.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    // On move callback
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Always returns true, so the adapter must move its item itself. Positions are adapter
        // positions at the time of the move.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    // If item is swiped
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping not allowed
    }

    // Is item view swipe enabled
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    // Is long press drag enabled
    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press drag is off, so a drag starts only when startDrag is called on the
        // ItemTouchHelper.
        return false;
    }

    // On select changed
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Check action state
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Check type of view holder
            if (viewHolder instanceof RecyclerViewAdapter.MyViewHolder) {
                // Any non-idle state marks the start of a drag for this row. On idle the holder
                // may be null, and instanceof then fails.
                RecyclerViewAdapter.MyViewHolder myViewHolder =
                        (RecyclerViewAdapter.MyViewHolder) viewHolder;
                // On row selected
                mAdapter.onRowSelected(myViewHolder);
            }

        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    // Clear view
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Called once the drag ends and the row has settled, so the adapter can undo the selection
        // styling.
        super.clearView(recyclerView, viewHolder);
        // Check type of view holder
        if (viewHolder instanceof RecyclerViewAdapter.MyViewHolder) {
            RecyclerViewAdapter.MyViewHolder myViewHolder =
                    (RecyclerViewAdapter.MyViewHolder) viewHolder;
            // On row clear
            mAdapter.onRowClear(myViewHolder);
        }
    }

    // Contract interface for ItemMoveCallback
    public interface ItemTouchHelperContract {

        /**
         * Called for each step of a drag, with adapter positions.
         */
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(RecyclerViewAdapter.MyViewHolder myViewHolder);

        void onRowClear(RecyclerViewAdapter.MyViewHolder myViewHolder);

    }
}
