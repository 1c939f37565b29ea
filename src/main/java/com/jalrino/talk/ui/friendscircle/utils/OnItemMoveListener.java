/*
 * Callback reporting that a dragged item moved from one position to another.
 */
package com.jalrino.talk.ui.friendscircle.utils;

//拖拽抽象方法
public interface OnItemMoveListener {
    void onItemMove(int fromPosition,int toPosition);
}
