/*
 * Tracks one friend search at a time and drops stale replies by a sequence number. A caller gets a
 * number from startRequest and passes it back with the outcome to finishRequest. Only the latest
 * request, while still LOADING, can change the status. resolveStatus maps a server reply to the
 * outcome to pass in.
 */
package com.jalrino.talk.ui.team;

public final class FriendSearchState {
    private Status status = Status.IDLE;
    /**
     * Advanced by each accepted start and by each reset, so any number handed out earlier stops
     * matching.
     */
    private long requestSeq;

    public enum Status {
        IDLE,
        LOADING,
        FOUND,
        EMPTY,
        ERROR
    }

    public long startRequest(String keyword) {
        if (isLoading() || isBlank(keyword)) {
            // -1 means the request was refused, because a search is already running or the keyword
            // is blank. Accepted numbers start at 1.
            return -1L;
        }
        status = Status.LOADING;
        return ++requestSeq;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public Status getStatus() {
        return status;
    }

    public void reset() {
        // Advancing the number makes the reply for the dropped search fail the match in
        // finishRequest.
        requestSeq++;
        status = Status.IDLE;
    }

    public boolean finishRequest(long requestSeq, Status completedStatus) {
        if (!isLoading() || requestSeq != this.requestSeq) {
            return false;
        }
        status = completedStatus;
        return true;
    }

    /**
     * For example, HTTP 200 with code 9001 gives EMPTY and code 0 with text gives FOUND. Code 0
     * with blank text, or HTTP 404, gives ERROR.
     */
    public static Status resolveStatus(int httpStatus,
                                boolean businessResponseFailed,
                                String remoteStatusCode,
                                String remoteStatusText) {
        if (businessResponseFailed || httpStatus < 200 || httpStatus >= 300) {
            return Status.ERROR;
        }
        if ("9001".equals(remoteStatusCode)) {
            return Status.EMPTY;
        }
        if (("0".equals(remoteStatusCode) || "200".equals(remoteStatusCode))
                && !isBlank(remoteStatusText)) {
            return Status.FOUND;
        }
        return Status.ERROR;
    }

    public static boolean isBlank(String value) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Testing both also treats a non-breaking space as blank, which isWhitespace alone
            // does not.
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }
}
