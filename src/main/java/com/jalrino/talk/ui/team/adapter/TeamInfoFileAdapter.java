/*
 * Shows a preview strip of a team's shared files, capped at five rows. Each item is classed as
 * video, image or other file from its type code and its lowercased file extension. The class sets
 * the icon size and whether the play overlay shows. Videos and images load a thumbnail; other
 * files load an icon picked by FileIcons.disposeFileType. Every class cuts the file name to three
 * characters.
 */
package com.jalrino.talk.ui.team.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.FileUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.common.image.ImageLoader;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.team.bean.TeamShareFileEssenceBean;
import com.netease.nim.uikit.file.FileIcons;

import java.util.List;

public class TeamInfoFileAdapter extends BaseQuickAdapter<TeamShareFileEssenceBean.ResultDataBean.ListBean, BaseViewHolder> {
    public TeamInfoFileAdapter(int layoutResId, List<TeamShareFileEssenceBean.ResultDataBean.ListBean> data) {
        super(layoutResId, data);
    }


    /**
     * Read once per adapter from the application resources: x_151 sets the video and image width,
     * x_131 the file width, y_150 every height.
     */
    private int x_131 = (int) AppApplication.getInstance().getResources().getDimension(R.dimen.x131);
    private int x_151 = (int) AppApplication.getInstance().getResources().getDimension(R.dimen.x151);
    private int y_150 = (int) AppApplication.getInstance().getResources().getDimension(R.dimen.y150);

    @Override
    public int getItemCount() {
        // Caps the row count no matter how much data there is; example: 8 items give 5 rows.
        return Math.min(getData().size(), 5);
    }

    @Override
    protected void convert(BaseViewHolder holder, TeamShareFileEssenceBean.ResultDataBean.ListBean item) {
        ImageView imageView = holder.getView(R.id.iv_file_icon);


        ImageView iv_video_start = holder.getView(R.id.iv_video_start);
        TextView tv_file_name = holder.getView(R.id.tv_file_name);

        int type = item.getType();

        // Matching below uses contains, not equals, so any extension holding "mp4", "png" and so
        // on matches.
        String mType = FileUtils.getFileExtension(item.getFilename()).toLowerCase();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

        int value = 0;
        // Video is checked first, so an item with type 4 is drawn as video even when its extension
        // looks like an image.
        if (type == 4 || mType.contains("mp4") || mType.contains("3gp")) {//视频
            params.width = x_151;
            params.height = y_150;
            imageView.setLayoutParams(params);
            iv_video_start.setVisibility(View.VISIBLE);
            // Falls back to the file URL when no thumbnail is set.
            String url = !TextUtils.isEmpty(item.getThumbnail()) ? item.getThumbnail() : item.getFileurl();
            ImageLoader.loadThumbnail(AppApplication.getInstance(), imageView, url);

            // Example: "report.pdf" becomes "rep...", while "abc" is shown as is.
            tv_file_name.setText(item.getFilename().length() > 3 ? (item.getFilename().substring(0, 3) + "...") : item.getFilename());

        } else if (mType.contains("bmp") || mType.contains("gif") || mType.contains("jpg") || mType.contains("pic") || mType.contains("png") || mType.contains("tif") || type == 2) {//图片
            // Image branch, reached for image-like extensions or type 2: same size as video but
            // without the play overlay.
            params.width = x_151;
            params.height = y_150;
            imageView.setLayoutParams(params);
            iv_video_start.setVisibility(View.GONE);
            String url = !TextUtils.isEmpty(item.getThumbnail()) ? item.getThumbnail() : item.getFileurl();
            ImageLoader.loadThumbnail(AppApplication.getInstance(), imageView, url);

            tv_file_name.setText(item.getFilename().length() > 3 ? (item.getFilename().substring(0, 3) + "...") : item.getFilename());


        } else {//文件
            params.width = x_131;
            params.height = y_150;
            imageView.setLayoutParams(params);
            iv_video_start.setVisibility(View.GONE);
            value = FileIcons.disposeFileType(item.getFilename());

            // These two codes load the file URL as a remote thumbnail; any other value is loaded
            // as a drawable resource.
            if (value == -1001 || value == -1002) {
                ImageLoader.loadThumbnail(AppApplication.getInstance(), imageView, item.getFileurl());
            } else {
                ImageLoader.loadResource(AppApplication.getInstance(), imageView, value);
            }

            tv_file_name.setText(item.getFilename().length() > 3 ? (item.getFilename().substring(0, 3) + "...") : item.getFilename());

        }
    }
}
