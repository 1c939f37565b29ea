/*
 * Turns an adapter position into a displayed rank by removing header rows and adding the base
 * rank.
 */
package com.jalrino.talk.ui.cxim.adapter;

final class RankUtil {
    private RankUtil() {
    }

    static int computeRank(int baseRank, int adapterPosition, int headerLayoutCount) {
        return baseRank + adapterPosition - headerLayoutCount;
    }
}
