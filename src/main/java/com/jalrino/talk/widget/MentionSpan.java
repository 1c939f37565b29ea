/*
 * Marks an inserted mention in message text, carrying either the mentioned user's id or the
 * mention-everyone flag, depending on which constructor built it.
 */
package com.jalrino.talk.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class MentionSpan extends ClickableSpan {
    private String userId;
    private boolean atAll;

    public MentionSpan(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAtAll() {
        return atAll;
    }

    public MentionSpan(boolean atAll) {
        this.atAll = atAll;
    }


    @Override
    public void onClick(@NonNull View widget) {

    }

    /**
     * Left empty, so the mention keeps the surrounding text's look instead of ClickableSpan's link
     * colour and underline.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
    }
 }
