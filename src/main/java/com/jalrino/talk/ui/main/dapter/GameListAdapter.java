/*
 * Binds each string item to a row whose title shows that string and whose nested RecyclerView gets
 * a four-column vertical grid. Every bound row builds its own GameListContentAdapter over ten
 * placeholder labels, so the nested grid's content does not depend on the item.
 */
package com.jalrino.talk.ui.main.dapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import im.mina.chat.R;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public GameListAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.txt_title,item);
        RecyclerView mRecyclerView=helper.getView(com.jalrino.talk.R.id.mRecyclerView);
        List<String> data=new ArrayList<>();
        // Ten labels, "icon0" through "icon9", are rebuilt on every bind.
        for (int i = 0; i <10 ; i++) {
            data.add("icon"+i);
        }

        GameListContentAdapter adapter=new GameListContentAdapter(com.jalrino.talk.R.layout.item_activity_game_list_content, data);

        // Both the layout manager and the adapter are replaced on each bind, so a recycled row
        // drops the grid it showed before.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext,4,RecyclerView.VERTICAL,false));
        mRecyclerView.setAdapter(adapter);

    }
}
