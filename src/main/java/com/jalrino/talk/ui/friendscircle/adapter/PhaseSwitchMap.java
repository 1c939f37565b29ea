/*
 * Lookup tables that turn a CirclePublishManager.Phase into a fixed switch case number, indexed by
 * the enum's ordinal; any phase left unset in the static block reads as 0.
 */
package com.jalrino.talk.ui.friendscircle.adapter;

import com.jalrino.talk.ui.friendscircle.utils.CirclePublishManager;

// Maps CirclePublishManager.Phase ordinals to switch case numbers.
public final class PhaseSwitchMap {
    public static final int[] PHASE_CASES = new int[CirclePublishManager.Phase.values().length];
    public static final int[] RESULT_PHASE_CASES;

    static {
        PHASE_CASES[CirclePublishManager.Phase.SUCCEEDED.ordinal()] = 1;
        PHASE_CASES[CirclePublishManager.Phase.FAILED.ordinal()] = 2;
        PHASE_CASES[CirclePublishManager.Phase.POSTING.ordinal()] = 3;
        // RESULT_PHASE_CASES leaves out POSTING, so POSTING falls to 0 here along with the other
        // unlisted phases.
        RESULT_PHASE_CASES = new int[CirclePublishManager.Phase.values().length];
        RESULT_PHASE_CASES[CirclePublishManager.Phase.SUCCEEDED.ordinal()] = 1;
        RESULT_PHASE_CASES[CirclePublishManager.Phase.FAILED.ordinal()] = 2;
    }
}
