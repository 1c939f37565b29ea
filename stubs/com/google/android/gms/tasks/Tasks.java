// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks: finished tasks with a
// result or a failure.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Finished<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Finished<>(null, exception);
    }

    private static final class Finished<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        Finished(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                // A failed task throws IllegalStateException in this stub, whereas Play services
                // throws RuntimeExecutionException.
                throw new IllegalStateException("Task failed", exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            // Play services runs the listener later on the main thread, whereas this stub runs it
            // before returning.
            listener.onComplete(this);
            return this;
        }
    }
}
