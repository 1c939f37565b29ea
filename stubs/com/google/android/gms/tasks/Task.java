// Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks), as
// far as the Firebase messaging stand-in needs it: an already finished task (see Tasks).
// Listeners added to it are called at once on the calling thread.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
