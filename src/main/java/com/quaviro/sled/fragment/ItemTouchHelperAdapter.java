/*
 * Callback contract for moving a list item between two view holders.
 */
package com.quaviro.sled.fragment;

import androidx.recyclerview.widget.RecyclerView;

 public interface ItemTouchHelperAdapter{
    void onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromPosition, RecyclerView.ViewHolder toPosition);
}
