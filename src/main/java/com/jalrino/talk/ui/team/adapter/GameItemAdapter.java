/*
 * Lists apps from search results with icon, name, description and an action button. The button
 * shows a start label when the item's package is installed and a download label otherwise. The
 * install check runs again on click, so a tap launches the app if it is installed by then, or else
 * opens the download URL in X5WebViewActivity.
 */
package com.jalrino.talk.ui.team.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.common.image.ImageLoader;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.team.bean.SearchAppRes;
import com.jalrino.talk.ui.x5.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class GameItemAdapter extends BaseQuickAdapter<SearchAppRes.ResultDataEntity.DataListEntity, BaseViewHolder> {

    /**
     * Set from the constructor's context and used for package queries and starting activities.
     */
    protected Context mContext;

    public GameItemAdapter(Context context, List<SearchAppRes.ResultDataEntity.DataListEntity> data) {
        super(R.layout.adapter_game_item, data);
        this.mContext = context;
    }


    /**
     * Collects the package name of every installed package and checks whether the given name is
     * among them. The full list is fetched on each call, which happens on each bind and each
     * click. A null list counts as not installed.
     */
    private boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        if (pName.contains(uri)) {
            installed = true;
        } else {
            installed = false;
        }
        return installed;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchAppRes.ResultDataEntity.DataListEntity item) {

        ImageView iv = (ImageView) helper.getView(R.id.imageIcon);
        TextView btnText = (TextView) helper.getView(R.id.btnDownlaod);

        /** * 判断某个应用程序是否安装成功 */
        if (isAppInstalled(mContext, item.getPackageName())) {
            // Installed: open-style background with the label 启动 (start); otherwise the download
            // background and 下载 (download).
            btnText.setBackgroundResource(R.mipmap.game_open);
            btnText.setText("启动");
        } else {
            btnText.setBackgroundResource(R.mipmap.game_download);
            btnText.setText("下载");
        }

        helper.setText(R.id.textName, item.getName())
                .setText(R.id.textInfo, item.getInfo());
        ImageLoader.load(mContext, iv, item.getIconUrl());

        helper.getView(R.id.btnDownlaod).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isAppInstalled(mContext, item.getPackageName())) {
                    Intent it = mContext.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                    // getLaunchIntentForPackage returns null for a package with no launcher entry,
                    // and the tap then does nothing.
                    if (it != null) {
                        mContext.startActivity(it);
                    }
                } else {

                    //把下载对象传到 下载页面去
                    Intent intent = new Intent(mContext,X5WebViewActivity.class);
                    // The web page gets the item's download URL under the "url" extra.
                    intent.putExtra("url", item.getDownloadUrl());
                    mContext.startActivity(intent);
                }

            }
        });

    }
}
