/*
 * Attaches the views of an inflated file-message item to the fields of a file message view holder,
 * and later detaches them. The constructor first lets the parent binding fill the inherited
 * fields, then looks up each view by id and stores it on the target. unbind nulls those fields and
 * passes on to the parent, and a second unbind call throws because the stored holder is already
 * gone.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class FileMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private FileMessageContentViewHolder holder;

    @UiThread
    public FileMessageContentViewHolder_ViewBinding(FileMessageContentViewHolder target, View source) {
        // Runs first so the inherited fields are bound before the file-specific ones.
        super(target, source);

        // Kept so unbind can reach the target; a non-null value also marks the bindings as live.
        this.holder = target;

        // A missing id or wrong view type fails here with an exception naming the field.
        target.imgStartVideo = Utils.findRequiredViewAsType(source, R.id.img_start_video, "field 'imgStartVideo'", ImageView.class);
        target.fileIcon = Utils.findRequiredViewAsType(source, R.id.fileIconImageView, "field 'fileIcon'", ImageView.class);
        target.fileNameLabel = Utils.findRequiredViewAsType(source, R.id.fileNameTextView, "field 'fileNameLabel'", TextView.class);
        // The status label field takes the view whose id is the size text view.
        target.fileStatusLabel = Utils.findRequiredViewAsType(source, R.id.fileSizeTextView, "field 'fileStatusLabel'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.message_item_file_transfer_progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.txt_nim_file_status = Utils.findRequiredViewAsType(source, R.id.txt_nim_file_status, "field 'txt_nim_file_status'", TextView.class);
        target.message_item_file_detail_layout = Utils.findRequiredViewAsType(source, R.id.message_item_file_detail_layout, "field 'message_item_file_detail_layout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        FileMessageContentViewHolder target = this.holder;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before the fields so any later unbind call hits the exception above.
            this.holder = null;

            target.imgStartVideo = null;
            target.fileIcon = null;
            target.fileNameLabel = null;
            target.fileStatusLabel = null;
            target.mProgressBar = null;
            target.txt_nim_file_status = null;
            target.message_item_file_detail_layout = null;

            // Parent bindings are released last, mirroring the constructor order.
            super.unbind();
        }
    }
}
