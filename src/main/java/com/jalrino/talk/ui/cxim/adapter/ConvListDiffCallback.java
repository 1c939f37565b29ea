/*
 * DiffUtil callback over two pairs of parallel lists. Item identity is compared in one pair of
 * string lists and contents in the other pair at the same indices. Each contents list must
 * therefore line up with its identity list and have the same length, since only the identity lists
 * give the sizes.
 */
package com.jalrino.talk.ui.cxim.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

class ConvListDiffCallback extends DiffUtil.Callback {
    final ConvListAdapter this$0;
    final List val$oldList;
    final List val$newList;
    final List val$oldContents;
    final List val$newContents;

    ConvListDiffCallback(ConvListAdapter this$0, List oldList, List newList, List oldContents, List newContents) {
        this.this$0 = this$0;
        this.val$oldList = oldList;
        this.val$newList = newList;
        this.val$oldContents = oldContents;
        this.val$newContents = newContents;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Elements must be Strings, or the cast throws ClassCastException; a null old element
        // throws NullPointerException.
        return ((String) val$oldContents.get(oldItemPosition)).equals(val$newContents.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls areContentsTheSame only for pairs this method reports as the same item.
        return ((String) val$oldList.get(oldItemPosition)).equals(val$newList.get(newItemPosition));
    }

    @Override
    public int getNewListSize() {
        return val$newList.size();
    }

    @Override
    public int getOldListSize() {
        return val$oldList.size();
    }
}
