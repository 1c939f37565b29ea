/*
 * Adds a file-sending entry to the chat input panel: clicking opens the system document picker
 * with multiple selection, and the picker's result is turned into outgoing file messages for the
 * current conversation. onActivityResult gathers the chosen URIs and snapshots the conversation's
 * type, target and pending group attachment draft. It then copies every document into private
 * cache on one shared background thread through OutgoingDocumentStore, and hops back to the main
 * thread to send each copy. The draft is consumed only after the counter of completed sends
 * reaches its limit.
 */
package com.netease.nim.uikit.session.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.agent.Notice;
import com.jalrino.talk.ui.agent.SelectionCounter;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.actions.BaseAction;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileAction extends BaseAction {

    private final Fragment fragment;
    /**
     * A single thread runs all copies in order, so two quick selections never copy at the same
     * time and one selection's files are all copied before the next one's.
     */
    private static final ExecutorService COPY_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final class CopyResult {
        final List<File> files = new ArrayList<>();
        int failed;
    }

    public FileAction(Fragment fragment) {
        super(R.drawable.icon_send_file_new, R.string.input_panel_file);
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 3
                || resultCode != android.app.Activity.RESULT_OK || data == null) {
            return;
        }
        // Only a ConversationActivity supplies the type, target and draft the send needs; any
        // other host drops the result.
        Activity activity = fragment.getActivity();
        if (!(activity instanceof ConversationActivity)) return;
        // A set removes a URI that appears both in the clip data and in getData, and a linked set
        // keeps the picker's order, so each document is sent once and in sequence.
        LinkedHashSet<Uri> uris = new LinkedHashSet<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                Uri uri = data.getClipData().getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (data.getData() != null) uris.add(data.getData());
        if (uris.isEmpty()) return;
        Context appContext = activity.getApplicationContext();
        ConversationActivity conversation = (ConversationActivity) activity;
        final int convtype = conversation.convtype;
        final String target = conversation.target;
        final Notice notice = conversation.groupAttachmentDraft();
        // The background copy can outlast the screen, so only a weak reference is kept. If the
        // activity is gone by then, the draft is simply not consumed.
        WeakReference<ConversationActivity> activityRef = new WeakReference<>(conversation);
        final Runnable consumeDraft = () -> {
            ConversationActivity current = activityRef.get();
            if (current != null && notice != null) {
                current.consumeGroupAttachmentDraft(notice);
            }
        };
        List<Uri> selected = new ArrayList<>(uris);
        // The counter is sized to the number of distinct URIs. The draft is consumed when the send
        // callbacks have brought it to that count.
        SelectionCounter pendingSelections = new SelectionCounter(selected.size());
        Runnable selectionComplete = () -> {
            if (pendingSelections.incrementUntilLimit()) {
                consumeDraft.run();
            }
        };
        ToastUtils.show("正在准备文件…");
        COPY_EXECUTOR.execute(() -> {
            CopyResult result = new CopyResult();
            // A failed copy only increments failed and the loop continues. For example, with 3
            // URIs and 1 unreadable, 2 files are sent and a toast reports 1 failure.
            for (Uri uri : selected) {
                try {
                    // Draft attachments and one-to-one agent chats are capped at 20 MB
                    result.files.add(OutgoingDocumentStore.copyDocument(appContext, uri,
                            notice == null && (convtype != 0 || !AgentOutbox.isBotId(target))
                                    ? Long.MAX_VALUE : 20971520L));
                } catch (Exception e) {
                    result.failed++;
                }
            }
            // Sending and toasts need the main thread. The type, target and notice used here were
            // captured before the copy, so later changes to the activity do not affect this batch.
            MAIN_HANDLER.post(() -> {
                for (File file : result.files) {
                    ManagementMessageSender.getInstance().sendFileWithFallback(
                            appContext, convtype, target, file, notice, selectionComplete);
                }
                if (result.failed > 0) {
                    ToastUtils.show(result.failed + " 个文件读取失败，请重试");
                }
            });
        });
    }

    @Override
    public void onClick() {
        ComponentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, makeRequestCode(3));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("无法打开系统文件选择器");
        }
    }
}
