/*
 * Runs two steps on the outer ChatManager: it first calls updateMyInfo with a new
 * ChatManager$1$1$1 callback, then calls ChatManager.access$200.
 */
package com.selbelia.mpImSdk.Remote;

class ChatManager$1$1 implements Runnable {
    final /* synthetic */ ChatManager$1 this$1;

    ChatManager$1$1(ChatManager$1 outer) {
        this.this$1 = outer;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$1.this$0.updateMyInfo(new ChatManager$1$1$1(this));
        ChatManager.access$200(this.this$1.this$0);
    }
}
