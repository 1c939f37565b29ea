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
    final ConvListAdapter adapter;
    final List oldList;
    final List newList;
    final List oldContents;
    final List newContents;

    ConvListDiffCallback(ConvListAdapter adapter, List oldList, List newList, List oldContents, List newContents) {
        this.adapter = adapter;
        this.oldList = oldList;
        this.newList = newList;
        this.oldContents = oldContents;
        this.newContents = newContents;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Elements must be Strings, or the cast throws ClassCastException; a null old element
        // throws NullPointerException.
        return ((String) oldContents.get(oldItemPosition)).equals(newContents.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls areContentsTheSame only for pairs this method reports as the same item.
        return ((String) oldList.get(oldItemPosition)).equals(newList.get(newItemPosition));
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }
}
