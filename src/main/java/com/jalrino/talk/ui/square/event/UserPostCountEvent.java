package com.jalrino.talk.ui.square.event;

/** Posted on the EventBus when the square home reports how many posts the user has. */
public class UserPostCountEvent {
    private int userPostCount;

    public int getUserPostCount() {
        return userPostCount;
    }

    public void setUserPostCount(int userPostCount) {
        this.userPostCount = userPostCount;
    }
}
