package com.netease.nim.uikit.contact;

import android.content.Context;

/** What happens when a contact in a contact list is tapped, long-pressed or its avatar tapped. */
public interface ContactEventListener {

    void onItemClick(Context context, String account);

    void onItemLongClick(Context context, String account);

    void onAvatarClick(Context context, String account);
}
