/*
 * Shows the teams in common as a sectioned list: type 1 entries are section titles and type 2
 * entries are team rows. Team rows look up local metadata by team id, filled by setMetadata. When
 * metadata is found, the row uses its name, shows a confirmed mark and passes its alias to the
 * avatar loader; otherwise it falls back to the server's team name with no mark. setMetadata does
 * not refresh the list, so callers must notify after it.
 */
package com.jalrino.talk.ui.team.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.team.bean.TeamSameBean;
import com.jalrino.talk.ui.team.bean.TeamSameTitleBean;
import com.jalrino.talk.ui.team.background.JoinedTeamList;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that shows the detail information of common teams
 */
public class TeamSameAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Keyed by team id; a later entry with the same id overwrites an earlier one.
     */
    private final Map<Long, JoinedTeamList.TeamEntry> metadata = new HashMap<>();

    public TeamSameAdapter(List<MultiItemEntity> data) {
        super(data);

        // Items must report these type codes from getItemType: convert casts type 1 to
        // TeamSameTitleBean and any other type to JoinTeamsBean.
        addItemType(1, R.layout.item_common_teams_section);
        addItemType(2, R.layout.item_common_teams_group);
    }

    public void setMetadata(List<JoinedTeamList.TeamEntry> teams) {
        // Clearing first means teams missing from the new list lose their metadata.
        metadata.clear();
        for (JoinedTeamList.TeamEntry team : teams) {
            metadata.put(team.bean.getTid(), team);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity data) {
        if (data.getItemType() == 1) {
            TeamSameTitleBean commonTeamsTitle = (TeamSameTitleBean) data;
            TextView title = helper.getView(R.id.common_teams_section_title);
            title.setText(commonTeamsTitle.getName());
        } else {
            TeamSameBean.ResultDataBean.JoinTeamsBean team = (TeamSameBean.ResultDataBean.JoinTeamsBean) data;

            JoinedTeamList.TeamEntry entry = metadata.get(team.getTid());

            HeadImageView imageView = helper.getView(R.id.headImage);
            ImageView ivAngleMark = helper.getView(R.id.iv_angle_mark);

            TextView name = helper.getView(R.id.textName);
            // Uses the metadata name when an entry exists, otherwise the server name, and shows 群聊
            // (group chat) when the chosen name is empty. Example: an entry with an empty name
            // shows 群聊 even if the server name is set.
            name.setText(TextUtils.isEmpty(entry == null ? team.getTname() : entry.name) ? "群聊" : (entry == null ? team.getTname() : entry.name));

            // The mark shows only when metadata exists and is confirmed. The avatar below receives
            // a null alias when no metadata exists.
            ivAngleMark.setVisibility((entry != null && entry.confirmed) ? View.VISIBLE : View.GONE);

            // avatar icon
            AvatarLoader.loadAvatar(imageView, entry == null ? null : entry.alias, String.valueOf(team.getTid()), true);
        }
    }
}
