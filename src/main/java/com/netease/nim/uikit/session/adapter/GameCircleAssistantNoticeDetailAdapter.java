/*
 * Binds notice detail rows. Each row is a two-dimensional string array, and only its first row is
 * shown, as the title and the content.
 */
package com.netease.nim.uikit.session.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import im.mina.chat.R;

import java.util.List;

public class GameCircleAssistantNoticeDetailAdapter extends BaseQuickAdapter<String[][], BaseViewHolder> {
    public GameCircleAssistantNoticeDetailAdapter(List<String[][]> data) {
        super(R.layout.item_notice_detail, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, String[][] item) {
        try {
            //二维数组 第一个为标题 第二个为内容
            helper.setText(R.id.txt_notice_detail_title, item[0][0]);

            // If the first row has fewer than two entries, the access throws. The catch only logs
            // it, so one short array does not stop the rest of the list from binding.
            helper.setText(R.id.txt_notice_detail_content, item[0][1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
