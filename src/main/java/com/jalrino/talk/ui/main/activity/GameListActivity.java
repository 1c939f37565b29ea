/*
 * Activity that shows a vertical RecyclerView of game entries under a toolbar, fed by a
 * GameListAdapter over an in-memory list of strings.
 */
package com.jalrino.talk.ui.main.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.main.dapter.GameListAdapter;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.List;

public class GameListActivity extends BaseActivity {
    @BindView(R.id.mToolBar)
    MyToolbar mToolBar;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private GameListAdapter mGameListAdapter;
    private List<String> mGameDataList = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.act_game_list;
    }

    /**
     * Empty, because this screen has no presenter to set up.
     */
    @Override
    public void initPresenter() {

    }

    /**
     * Relies on mToolBar and mRecyclerView already being bound. It fills the list with two
     * entries, title0 and title1, before creating the adapter with item_act_game_list rows.
     */
    @Override
    public void initView() {
        ToolBarOptions toolBarOptions = new ToolBarOptions();
        setToolBar(mToolBar, toolBarOptions);
        for (int i = 0; i < 2; i++) {
            mGameDataList.add("title"+i);
        }
        mGameListAdapter = new GameListAdapter(R.layout.item_act_game_list, mGameDataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mGameListAdapter);
    }

}
