/*
 * Carries one profile load to the fragment's worker thread. The fields fix scope, uid, start time,
 * generation, request number, the need for a remote refresh and the avatar timestamp at the time
 * the load is queued. run only forwards them to loadProfile.
 */
package com.jalrino.talk.ui.personal.fragment;

/**
 * One profile load run on the fragment's worker thread, with the values captured when it was
 * queued.
 */
class ProfileLoadTask implements Runnable {
    final PersonalFragment fragment;
    final String scope;
    final String uid;
    final long started;
    final long generation;
    final long request;
    final boolean needsRemote;
    final long avatarTs;

    ProfileLoadTask(PersonalFragment fragment, String scope, String uid, long started, long generation,
                    long request, boolean needsRemote, long avatarTs) {
        this.fragment = fragment;
        this.scope = scope;
        this.uid = uid;
        this.started = started;
        this.generation = generation;
        this.request = request;
        this.needsRemote = needsRemote;
        this.avatarTs = avatarTs;
    }

    @Override
    public void run() {
        // Changes the fragment makes after queueing cannot alter these captured values.
        fragment.loadProfile(scope, uid, started, generation, request, needsRemote, avatarTs);
    }
}
