package com.solrerex.siriuscompassmanager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by the host of the profile list. RecyclerViewAdapter calls it from a row's
 * long-click, so the drag is started by the host's ItemTouchHelper.
 */
public interface StartDragListener {
    /**
     * Called with the holder of the row that should start dragging.
     */
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
