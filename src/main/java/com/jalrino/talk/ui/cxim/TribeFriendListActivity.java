/*
 * Shows the signed-in user's friend list from the chat SDK and opens a one-to-one conversation
 * when a row is tapped. initView sets up the toolbar and the list adapter before it requests
 * friends, so the callback always has an adapter to fill. A failed request shows a toast with the
 * code and message. The options menu's help item is relabelled and tinted in onPrepareOptionsMenu,
 * and selecting it starts ImContactActivity.
 */
package com.jalrino.talk.ui.cxim;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetFriendListCallBack;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.adapter.FriendListAdapter;
import com.jalrino.talk.ui.cxim.contact.activity.ImContactActivity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.List;

public class TribeFriendListActivity extends BaseActivity {
    @BindView(im.mina.chat.R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    private FriendListAdapter mFriendListAdapter;
    private MenuItem item;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_friend_list;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        setToolBar(myToolbar, options);
        // Must run before getFriendList, because the callback writes into mFriendListAdapter and
        // would hit a null adapter if it ran first.
        initRV();
        ChatManager.Instance().getFriendList(false, new GetFriendListCallBack() {
            @Override
            public void onFail(int code, String msg) {
                // For example, code 500 with msg "timeout" gives the toast text "onFail:
                // 500==timeout".
                String message = "onFail: " + code + "==" + msg;
                Toast.makeText(TribeFriendListActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<FriendBean> list) {
                // Replaces every row with the returned list rather than appending, so a repeated
                // fetch does not duplicate friends.
                mFriendListAdapter.setNewData(list);
                String message = "onSuccess: " + list.isEmpty();
            }
        });
    }

    private void initRV() {
        mFriendListAdapter = new FriendListAdapter();
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mFriendListAdapter);
        mFriendListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(TribeFriendListActivity.this, ConversationActivity.class);
                // No header is added to this adapter, so the click position indexes getData()
                // directly; the friend's uid goes in the "target" extra.
                intent.putExtra("target", ((FriendBean) mFriendListAdapter.getData().get(position)).getFriend_uid());
                intent.putExtra("convType", 0);
                TribeFriendListActivity.this.startActivity(intent);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.aa_help_menu, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 发起群聊
        if (id == R.id.action_help) {
            startActivity(ImContactActivity.class);
        }
        // Every item, including the help item, still goes on to the base handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to be shown, so the title and tint are applied again
        // after every re-inflation.
        item = menu.findItem(R.id.action_help);
        if (item != null) {
            item.setTitle("发起群聊");
            Drawable iconDrawable = item.getIcon();
            if (iconDrawable != null) {
                // mutate() gives this icon its own drawable state, so the colour filter does not
                // tint other places that share the same resource.
                iconDrawable.mutate();
                // SRC_ATOP paints the colour only over the icon's opaque pixels and keeps its
                // shape.
                iconDrawable.setColorFilter(getResources().getColor(R.color.im_text_primary), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
