package com.jalrino.talk.ui.personal.fragment;

/**
 * Posted 10 s after a profile load starts; it hands its request, generation and uid back to the
 * fragment, which ends the load only if it is still the current one.
 */
class ProfileTimeoutTask implements Runnable {
    final PersonalFragment fragment;
    final long request;
    final long generation;
    final String uid;

    ProfileTimeoutTask(PersonalFragment fragment, long request, long generation, String uid) {
        this.fragment = fragment;
        this.request = request;
        this.generation = generation;
        this.uid = uid;
    }

    @Override
    public void run() {
        fragment.onProfileTimeout(request, generation, uid);
    }
}
