/*
 * Renders a chat message whose JSON content describes a file as a file bubble, and downloads and
 * opens that file when the row is tapped. onBind first resets every view to defaults, then parses
 * the content and fills in the name, the size text and the icon. It ends by calling bindDownload,
 * which reattaches the row to any download already running for the same user, IM token and remote
 * path. Tasks live in one static DownloadManager keyed by fileBindKey, so a recycled or rebound
 * holder finds the same task again. Each listener added by observeDownload ignores updates once
 * the holder is rebound, the login changes or the conversation view generation moves on.
 * onItemClick opens a local copy if one exists; otherwise it starts or joins a download and sets
 * openWhenReady so the finished file opens once.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.FileUtils;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.config.StoragePaths;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.utils.ChatAttachmentInfo;
import com.jalrino.talk.utils.GlobalContext;
import com.jalrino.talk.utils.AnimationHelper;
import com.jalrino.talk.utils.FileDownloader;
import com.jalrino.talk.utils.DownloadManager;
import com.jalrino.talk.utils.AttachmentUtils;
import com.jalrino.talk.utils.FileIconUtils;
import com.jalrino.talk.utils.AttachmentPaths;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@RegisterViewHolder
public class FileMessageContentViewHolder extends MediaMessageContentViewHolder {
    @BindView(R.id.img_start_video)
    ImageView imgStartVideo;
    @BindView(R.id.message_item_file_detail_layout)
    RelativeLayout message_item_file_detail_layout;
    @BindView(R.id.fileNameTextView)
    TextView fileNameLabel;
    @BindView(R.id.fileSizeTextView)
    TextView fileStatusLabel;

    @BindView(R.id.fileIconImageView)
    ImageView fileIcon;


    @BindView(R.id.message_item_file_transfer_progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.txt_nim_file_status)
    TextView txt_nim_file_status;

    /**
     * Task shown by this row, shared through DOWNLOADS with any other row bound to the same key;
     * null while nothing has been started or found for the bound message.
     */
    private DownloadManager.DownloadTask fileTransfer;
    /**
     * Kept so it can be removed from the task before another is added; otherwise an old listener
     * would keep repainting a reused row.
     */
    private DownloadManager.TaskListener transferListener;
    /**
     * Replaced by a new object on every bind; listeners capture it and drop callbacks once it no
     * longer matches, i.e. after a rebind or a recycle.
     */
    private Object fileBindToken;
    /**
     * Key of the form userId, newline, raw IM token, newline, remotePath; empty means no message
     * is bound.
     */
    private String fileBindKey = "";
    /**
     * Set by a tap and consumed by the first finish the listener sees, whether the download
     * succeeded or failed.
     */
    private boolean openWhenReady;
    /**
     * Conversation view generation at the time of the tap; -1 until the first tap.
     */
    private int openGeneration = -1;
    /**
     * Static so tasks outlive individual holders; recycling a row detaches only its listener, and
     * the download keeps running.
     */
    private static final DownloadManager DOWNLOADS = new DownloadManager();
    /**
     * Side and top offsets read once per holder from application resources; initDisplay uses them
     * as margins.
     */
    private int px_20 = (int) AppApplication.getInstance().getResources().getDimension(R.dimen.x20);
    private int px_27 = (int)AppApplication.getInstance().getResources().getDimension(R.dimen.x27);
    private int px_y_85 = (int)AppApplication.getInstance().getResources().getDimension(R.dimen.y85);
    /**
     * Used by renderDownload and the status methods; onBind reads them again from the item's
     * context, so these initial values only matter before the first bind.
     */
    private int colorError = AppApplication.getInstance().getResources().getColor(R.color.im_error);
    private int colorTextSecondary = AppApplication.getInstance().getResources().getColor(R.color.im_text_secondary);

    public FileMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    /**
     * 初始化展示
     */
    private void initDisplay(JSONObject jsonObject) {
        // The instanceof checks keep the casts from failing when the view sits in a
        // non-LinearLayout parent. Direction 0 is the incoming side here, so it gets px_20 on the
        // left and 0 on the right; any other value mirrors this. The bottom margin is always
        // forced to 0.
        if (mProgressBar != null && mProgressBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(message.getDirection() == 0 ? px_20 : 0,
                        layoutParams.topMargin, message.getDirection() == 0 ? 0 : px_20, 0);
                mProgressBar.setLayoutParams(layoutParams);
            }
        }
        if (txt_nim_file_status != null && txt_nim_file_status.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) txt_nim_file_status.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(message.getDirection() == 0 ? px_20 : 0, layoutParams.topMargin, message.getDirection() == 0 ? 0 : px_20, 0);
                txt_nim_file_status.setLayoutParams(layoutParams);
                // Status text is right-aligned for direction 0 and left-aligned otherwise.
                txt_nim_file_status.setGravity(message.getDirection() == 0 ? Gravity.RIGHT : Gravity.LEFT);
            }
        }
        // alertButton is pinned to the top and pushed down by px_y_85; only the side facing the
        // bubble gets px_27, and the other side keeps its current margin.
        if (alertButton != null) {
            LinearLayout.LayoutParams layoutParams = alertButton.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) alertButton.getLayoutParams()
                    : null;
            if (layoutParams != null) {
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(
                        message.getDirection() == 0 ? px_27 : layoutParams.leftMargin,
                        px_y_85,
                        message.getDirection() == 0 ? layoutParams.rightMargin : px_27,
                        layoutParams.bottomMargin);
                alertButton.setLayoutParams(layoutParams);
            }
        }

        // Runs after onBind's own choice, so it wins when parsing succeeds; onBind treats only
        // direction 1 as outgoing, while this treats every value except 0 as outgoing.
        if (message_item_file_detail_layout != null) {
            message_item_file_detail_layout.setBackgroundResource(message.getDirection() == 0 ? R.drawable.im_chat_file_incoming : R.drawable.im_chat_file_outgoing);
        }
    }

    private void loadImageView(JSONObject jsonObject) {
        fileStatusLabel.setVisibility(View.VISIBLE);
        // Replaces the status text with just the formatted size from the attachment JSON.
        String size = ChatAttachmentInfo.formatSize(AttachmentUtils.getFileSize(jsonObject));
        fileStatusLabel.setText("" + size);
    }

    @Override
    protected void onBind(QueryMessageBean message) {
        super.onBind(message);
        // The prompt view is optional in the layout; it is cleared first so a recycled row never
        // shows the previous message's prompt.
        TextView attachmentPrompt = itemView.findViewById(R.id.agent_attachment_prompt);
        if (attachmentPrompt != null) {
            attachmentPrompt.setText("");
            attachmentPrompt.setVisibility(View.GONE);
        }
        boolean isMine = message.getDirection() == 1;
        // Colours are read again from this item's context rather than the application, so the text
        // follows that context's current resources.
        colorTextSecondary = ContextCompat.getColor(itemView.getContext(), R.color.im_text_secondary);
        colorError = ContextCompat.getColor(itemView.getContext(), R.color.im_error);
        fileNameLabel.setTextColor(ContextCompat.getColor(itemView.getContext(),
                isMine ? R.color.im_on_message_outgoing : R.color.im_text_primary));
        fileStatusLabel.setTextColor(ContextCompat.getColor(itemView.getContext(),
                isMine ? R.color.im_on_message_outgoing : R.color.im_text_secondary));
        txt_nim_file_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.im_text_secondary));
        txt_nim_file_status.setText("");
        txt_nim_file_status.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        message_item_file_detail_layout.setBackgroundResource(isMine
                ? R.drawable.im_chat_file_outgoing
                : R.drawable.im_chat_file_incoming);
        message_item_file_detail_layout.setContentDescription(null);
        // The bubble and its parent copy the row's pressed and selected state, so the bubble
        // drawable reacts when the whole row is touched.
        message_item_file_detail_layout.setDuplicateParentStateEnabled(true);
        ((View) message_item_file_detail_layout.getParent()).setDuplicateParentStateEnabled(true);

        // Defaults are set before parsing so that invalid JSON leaves an "unnamed, unknown size"
        // row instead of text left over from a recycled message.
        fileNameLabel.setText(R.string.chat_file_unnamed);
        fileStatusLabel.setText(R.string.chat_size_unknown);
        fileStatusLabel.setVisibility(View.VISIBLE);
        fileIcon.setImageResource(R.mipmap.ic_file_type_unknown);
        imgStartVideo.setVisibility(View.GONE);
        // Only this constructor can throw JSONException; every later opt* call returns a default
        // instead.
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());

            if (attachmentPrompt != null) {
                // A missing or empty agentPrompt hides the prompt view.
                String agentPrompt = jsonObject.optString("agentPrompt", "");
                attachmentPrompt.setText(agentPrompt);
                attachmentPrompt.setVisibility(agentPrompt.isEmpty() ? View.GONE : View.VISIBLE);
            }

            initDisplay(jsonObject);
            String fileName = jsonObject.optString("fileName");
            // optString returns an empty string for a missing key, so the localized "unnamed"
            // label is used instead.
            if (TextUtils.isEmpty(fileName)) {
                fileName = itemView.getContext().getString(R.string.chat_file_unnamed);
            }
            fileNameLabel.setText(fileName);
            // The size text comes from describeAttachment. The content description joins the name
            // and that text with a full-width comma so screen readers read both.
            fileStatusLabel.setText(AttachmentUtils.describeAttachment(
                    itemView.getContext(), fileName, AttachmentUtils.getFileSize(jsonObject)));
            fileStatusLabel.setVisibility(View.VISIBLE);
            fileIcon.setImageResource(FileIconUtils.getFileIconRes(fileName));
            imgStartVideo.setVisibility(View.GONE);
            message_item_file_detail_layout.setContentDescription(
                    fileName + "，" + fileStatusLabel.getText());
            // The bubble always takes the maximum bubble width, however short the name is.
            ViewGroup.LayoutParams layoutParams = message_item_file_detail_layout.getLayoutParams();
            layoutParams.width = AttachmentUtils.getBubbleMaxWidth(itemView.getContext());
            message_item_file_detail_layout.setLayoutParams(layoutParams);
            // A missing remotePath becomes an empty string, which still forms a key.
            bindDownload(jsonObject.optString("remotePath"));
        } catch (JSONException e) {
            e.printStackTrace();
            if (fileTransfer != null && transferListener != null) {
                fileTransfer.removeListener(transferListener);
            }
            transferListener = null;
            fileTransfer = null;
            fileBindToken = new Object();
            fileBindKey = "";
            openWhenReady = false;
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            // A download for this row is already running, so no second one is started; the tap
            // only asks for the file to open when it finishes and repaints the progress.
            if (fileTransfer != null && !fileTransfer.isFinished()) {
                openWhenReady = true;
                // The generation is recorded so that a download finishing after the conversation
                // view was rebuilt does not open the file.
                openGeneration = fragment.getConversationViewGeneration();
                renderDownload(fileTransfer);
                return;
            }
            String path = jsonObject.optString("localPath");
            // getName keeps only the last path component, so "docs/report.pdf" becomes
            // "report.pdf"; if nothing remains, "attachment" is used.
            String fileName = new File(jsonObject.optString("fileName", "attachment")).getName();
            if (fileName.isEmpty()) {
                fileName = "attachment";
            }
            // The download target depends on the user id and the remote path, so two accounts
            // fetching the same remote file get different local paths.
            File targetFile = AttachmentPaths.buildDownloadFile(
                    new File(StoragePaths.FILE_DIR),
                    ChatManager.Instance().getUserId(),
                    jsonObject.optString("remotePath"),
                    FileDownloader.toSafeFileName(fileName));
            // localPath is used when FileUtils.isFileExists accepts it, otherwise the computed
            // target; in both cases the file is opened directly only if it is an existing regular
            // file.
            File file = FileUtils.isFileExists(path) ? new File(path) : targetFile;
            if (file.isFile()) {
                openFile(fragment.getActivity(), file);
                return;
            }
            String remotePath = jsonObject.optString("remotePath");
            openWhenReady = true;
            openGeneration = fragment.getConversationViewGeneration();
            // The lambda is how a new task gets its work: it downloads remotePath into targetFile
            // and reports into that task.
            fileTransfer = DOWNLOADS.getOrCreateTask(fileBindKey,
                    task -> startDownload(remotePath, targetFile, task));
            // Attaches this row's listener and paints the task's current state right away.
            observeDownload();
        } catch (JSONException e) {
            // Content that cannot be parsed only shows the invalid-download toast; nothing is
            // downloaded.
            ToastUtils.showToast(itemView.getContext().getString(R.string.chat_file_download_invalid));
        }
    }

    @Override
    public void onViewRecycled() {
        // Only this row's listener is detached; the shared task keeps running. Clearing the key
        // and token makes any callback already queued fail the token check.
        if (fileTransfer != null && transferListener != null) {
            fileTransfer.removeListener(transferListener);
        }
        transferListener = null;
        fileTransfer = null;
        fileBindToken = null;
        fileBindKey = "";
        openWhenReady = false;
        super.onViewRecycled();
    }
    private void bindDownload(String remotePath) {
        // The listener leaves the previous task before the holder may switch to another one.
        if (fileTransfer != null && transferListener != null) {
            fileTransfer.removeListener(transferListener);
        }
        // The user id and raw IM token are part of the key, so the same remote path under another
        // login or token is a separate task.
        String key = ChatManager.Instance().getUserId() + "\n"
                + AppPrefs.getImTokenRaw() + "\n" + remotePath;
        // The pending open and the old task are dropped only when the key changes, so rebinding
        // the same message keeps a tap's open request.
        if (!key.equals(fileBindKey)) {
            openWhenReady = false;
            fileTransfer = null;
        }
        fileBindKey = key;
        // A new token on every bind invalidates listeners from earlier binds, even when the key is
        // unchanged.
        fileBindToken = new Object();
        // Adopts a task already in DOWNLOADS for this key, for example one this row started before
        // it was recycled. When none exists and the key is unchanged, the previous fileTransfer is
        // kept.
        DownloadManager.DownloadTask task = DOWNLOADS.getTask(key);
        if (task != null) {
            fileTransfer = task;
        }
        if (fileTransfer != null) {
            observeDownload();
        }
    }

    private void observeDownload() {
        if (fileTransfer == null) {
            return;
        }
        if (transferListener != null) {
            fileTransfer.removeListener(transferListener);
        }
        // The token, user id, IM token and generation are captured now and compared when each
        // callback runs.
        Object token = fileBindToken;
        String userId = ChatManager.Instance().getUserId();
        String accessToken = AppPrefs.getImTokenRaw();
        int generation = fragment.getConversationViewGeneration();
        // Task callbacks are moved to the UI thread and passed through
        // fragment.runForViewGeneration with the generation captured at registration.
        transferListener = task -> GlobalContext.runOnUiThread(() -> fragment.runForViewGeneration(generation, () -> {
            // The update is dropped if the holder was rebound, now shows another task, or the user
            // id no longer matches ChatManager or the stored account, or the IM token has changed.
            if (fileBindToken != token || task != fileTransfer
                    || !Objects.equals(userId, ChatManager.Instance().getUserId())
                    || !Objects.equals(userId, AppPrefs.getAccount())
                    || !Objects.equals(accessToken, AppPrefs.getImTokenRaw())) {
                return;
            }
            renderDownload(task);
            if (task.isFinished()) {
                // The file opens only if the tap happened in the same generation as this listener.
                // openWhenReady is cleared on any finish, failures included, so opening needs a
                // new tap after that.
                boolean shouldOpen = openWhenReady && openGeneration == generation;
                openWhenReady = false;
                // A finished task without a file is a failed download; renderDownload has already
                // shown the reason.
                if (shouldOpen && task.getFile() != null) {
                    openFile(fragment.getActivity(), task.getFile());
                }
            }
        }));
        // Rendering right after registering shows the current state even if the task reports
        // nothing more, for example because it has already finished.
        fileTransfer.addListener(transferListener);
        renderDownload(fileTransfer);
    }

    private void renderDownload(DownloadManager.DownloadTask task) {
        boolean finished = task.isFinished();
        mProgressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        // A negative progress means the size is not yet known. It gives an indeterminate bar and
        // the "connecting" text; a progress of 42 gives a determinate bar at 42 and the progress
        // string formatted with 42.
        mProgressBar.setIndeterminate(!finished && task.getProgress() < 0);
        if (task.getProgress() >= 0) {
            mProgressBar.setProgress(task.getProgress());
        }
        txt_nim_file_status.setVisibility(View.VISIBLE);
        // Any non-empty task message is treated as an error and coloured with colorError.
        txt_nim_file_status.setTextColor(task.getMessage().isEmpty()
                ? colorTextSecondary : colorError);
        if (!finished) {
            txt_nim_file_status.setText(task.getProgress() < 0
                    ? itemView.getContext().getString(R.string.chat_file_download_connecting)
                    : itemView.getContext().getString(
                    R.string.chat_file_download_progress, task.getProgress()));
        } else if (task.getFile() != null) {
            txt_nim_file_status.setText(R.string.chat_file_download_complete);
        } else {
            String error = task.getMessage();
            // Failure codes come from startDownload's status. "timeout" and "storage" have their
            // own texts, 404 and 410 mean missing, 403 means denied, and 429 or any 5xx means
            // busy. For example "http_503" starts with "http_5" and shows busy, while the default
            // "transfer" falls through to retry.
            int resource = "timeout".equals(error) ? R.string.chat_file_download_timeout
                    : "storage".equals(error) ? R.string.chat_file_download_storage
                    : "http_404".equals(error) || "http_410".equals(error)
                    ? R.string.chat_file_download_missing
                    : "http_403".equals(error) ? R.string.chat_file_download_denied
                    : "http_429".equals(error) || error.startsWith("http_5")
                    ? R.string.chat_file_download_busy
                    : R.string.chat_file_download_retry;
            txt_nim_file_status.setText(resource);
        }
    }

    /**
     * Static so the download holds no reference to a holder; it only writes into the task, which
     * outlives the rows.
     */
    private static void startDownload(String remotePath, File target,
                                      DownloadManager.DownloadTask task) {
        long start = PerformanceLog.now();
        FileDownloader.download(remotePath, target.getParent(), target.getName(),
                new FileDownloader.DownloadCallback() {
            // Starts as "transfer" and is overwritten by onStatusChanged, or by onErrorCode for
            // codes 400 and above. The last value becomes both the failure message and the trace
            // name, e.g. 404 gives "http_404" and "file.download.http_404".
            private String status = "transfer";

            @Override public void onProgress(int value) { task.setProgress(value); }
            // The trace is recorded with 0 for failure and, in onComplete, 1 for success, both
            // timed from start.
            @Override public void onFail() { PerformanceLog.recordTrace("file.download." + status, start, 0); task.finishWithMessage(status); }
            @Override public void onComplete(File result) { PerformanceLog.recordTrace("file.download.success", start, 1); task.finishWithFile(result); }
            @Override public void onStatusChanged(String value) { status = value; }
            @Override public void onErrorCode(int responseCode) {
                // Codes below 400 leave the status unchanged.
                if (responseCode >= 400) status = "http_" + responseCode;
            }
        });
    }

    /**
     * Without a localPath, status 0 shows the failed state and status 2 shows the in-progress
     * state (downloading for direction 0, sending otherwise). Any other status shows downloaded or
     * not for incoming messages, and sent for outgoing ones. With a localPath, only the success
     * icon is shown.
     */
    private void refreshStatus(JSONObject jsonObject) {
        String localPath = jsonObject.optString("localPath");
        errorLinearLayout.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(localPath)) {
            // 文件没有被下载过
            if (message.getStatus() == 0) {
                if (alertButton != null) {
                    alertButton.setVisibility(View.VISIBLE);
                    alertButton.setTag(null);
                    alertButton.clearAnimation();
                    alertButton.setImageResource(R.drawable.nim_ic_failed);
                    alertButton.setEnabled(true);
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (txt_nim_file_status != null) {
                    txt_nim_file_status.setVisibility(View.VISIBLE);
                    txt_nim_file_status.setText(
                            message.getDirection() == 0
                                    ? "下载失败"
                                    : "发送失败");
                    txt_nim_file_status.setTextColor(colorError);
                }
            } else if (message.getStatus() == 2) {
                alertButton.setVisibility(View.VISIBLE);
                if (message.getDirection() == 0) {
                    if (alertButton != null) {
                        alertButton.setTag(null);
                        alertButton.clearAnimation();
                        alertButton.setImageResource(R.drawable.nim_ic_file_downloading);
                        alertButton.setEnabled(true);
                    }
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    if (txt_nim_file_status != null) {
                        txt_nim_file_status.setVisibility(View.VISIBLE);
                        txt_nim_file_status.setText("文件下载中");
                        txt_nim_file_status.setTextColor(colorTextSecondary);
                    }
                } else {
                    // The "sending" tag shows the spin is already running, so a repeated call does
                    // not restart the animation; every other branch clears both the tag and the
                    // animation.
                    if (alertButton != null && alertButton.getTag() == null) {
                        alertButton.setTag("sending");
                        alertButton.setImageResource(R.drawable.nim_ic_file_sending);
                        alertButton.setEnabled(false);
                        AnimationHelper.startSpinAnimation(alertButton);
                    }
                    if (txt_nim_file_status != null) {
                        txt_nim_file_status.setVisibility(View.VISIBLE);
                        txt_nim_file_status.setText("文件发送中");
                        txt_nim_file_status.setTextColor(colorTextSecondary);
                    }
                }
            } else {
                if (message.getDirection() == 0) {
                    // 文件下载状态、是否已下载
                    if (message.getIsDownloaded() == 1) {// 已下载
                        if (alertButton != null) {
                            alertButton.setTag(null);
                            alertButton.clearAnimation();
                            alertButton.setImageResource(R.drawable.nim_ic_file_success);
                            alertButton.setEnabled(false);
                        }
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    } else {// 未下载
                        if (alertButton != null) {
                            alertButton.setTag(null);
                            alertButton.clearAnimation();
                            alertButton.setImageResource(R.drawable.nim_ic_file_download);
                            alertButton.setEnabled(true);
                        }
                    }
                    if (txt_nim_file_status != null) {
                        txt_nim_file_status.setVisibility(View.VISIBLE);
                        txt_nim_file_status.setText(message.getIsDownloaded() == 1 ? "文件已下载" : "文件未下载");
                        txt_nim_file_status.setTextColor(colorTextSecondary);
                    }
                } else {// 文件发送状态
                    if (alertButton != null) {
                        alertButton.setTag(null);
                        alertButton.clearAnimation();
                        alertButton.setImageResource(R.drawable.nim_ic_file_success);
                        alertButton.setEnabled(false);
                    }
                    if (txt_nim_file_status != null) {
                        txt_nim_file_status.setVisibility(View.VISIBLE);
                        txt_nim_file_status.setText("文件已发送");
                        txt_nim_file_status.setTextColor(colorTextSecondary);
                    }
                }
            }
        } else {
            alertButton.setVisibility(View.VISIBLE);
            alertButton.setImageResource(R.drawable.nim_ic_file_success);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sets the size text, then applies the same downloaded or sent states as refreshStatus's final
     * branch; incoming labels come from string resources.
     */
    private void updateFileStatusLabel(JSONObject jsonObject) {
        if (fileStatusLabel != null) {
            fileStatusLabel.setVisibility(View.VISIBLE);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        String status;
        status = ChatAttachmentInfo.formatSize(AttachmentUtils.getFileSize(jsonObject));
        if (fileStatusLabel != null) {
            fileStatusLabel.setText("" + status);
        }
        if (message.getDirection() == 0) {
            // 文件下载状态、是否已下载
            if (message.getIsDownloaded() == 1) {// 已下载
                if (alertButton != null) {
                    alertButton.setTag(null);
                    alertButton.clearAnimation();
                    alertButton.setImageResource(R.drawable.nim_ic_file_success);
                    alertButton.setEnabled(false);
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            } else {// 未下载
                if (alertButton != null) {
                    alertButton.setTag(null);
                    alertButton.clearAnimation();
                    alertButton.setImageResource(R.drawable.nim_ic_file_download);
                    alertButton.setEnabled(true);
                }
            }
            if (txt_nim_file_status != null) {
                txt_nim_file_status.setVisibility(View.VISIBLE);
                txt_nim_file_status.setText(
                        AppApplication.getInstance().getString(message.getIsDownloaded() == 1
                                ? R.string.file_transfer_state_downloaded
                                : R.string.file_transfer_state_undownload));
                txt_nim_file_status.setTextColor(colorTextSecondary);
            }
        } else {// 文件发送状态
            if (alertButton != null) {
                alertButton.setTag(null);
                alertButton.clearAnimation();
                alertButton.setImageResource(R.drawable.nim_ic_file_success);
                alertButton.setEnabled(false);
            }
            if (txt_nim_file_status != null) {
                txt_nim_file_status.setVisibility(View.VISIBLE);
                txt_nim_file_status.setText("文件已发送");
                txt_nim_file_status.setTextColor(colorTextSecondary);
            }
        }
    }
    public void openFile(Context context, File file) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(
                        context, "im.mina.chat.fileProvider", file);
                intent.setDataAndType(contentUri, AttachmentUtils.getMimeType(file.getName()));
            } else {
                intent.setDataAndType(
                        Uri.fromFile(file), AttachmentUtils.getMimeType(file.getName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent = Intent.createChooser(intent, "请选择对应的软件打开文件！");
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            ToastUtils.showToast("无法打开文件，请先下载相关软件！");
        }
    }
}
