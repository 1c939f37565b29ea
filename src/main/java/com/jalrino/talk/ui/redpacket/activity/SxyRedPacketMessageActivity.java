/*
 * Shows the details of a red packet message, using the data that startActivity places in Intent
 * extras. initView calls initData, which reads the message type. Type 0 builds a header and a
 * single record from the "data" extra. Type 1 builds a header and a list of entries from
 * "redPacketResultBean", together with a computed sum and the largest entry. Tapping a list entry
 * opens that user's profile. onCreate sets fade transitions on Lollipop and later, and
 * startActivity launches the screen with scene transition options so those fades can take effect.
 */
package com.jalrino.talk.ui.redpacket.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.common.util.StatusBarUtil;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.redpacket.RedPacketDetailsHeadView;
import com.jalrino.talk.ui.redpacket.adapter.FlockRedPacketDetailsAdapter;
import com.jalrino.talk.ui.redpacket.adapter.RedPacketDetailsAdapter;
import com.jalrino.talk.ui.redpacket.bean.RedPacketMessageBean;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SxyRedPacketMessageActivity extends BaseActivity{
    @BindView(R.id.rv_redpacket)
    RecyclerView rv_redpacket;
    @BindView(R.id.myToolbar)
    MyToolbar toolbar;
    @BindView(R.id.rl_redpacket_back)
    RelativeLayout rl_redpacket_back;

    private RedPacketDetailsHeadView redPacketDetailsHeadView;
    private RedPacketDetailsAdapter redPacketDetailsAdapter;

    /**
     * This is the single record shown in the type 0 case. It is set only when the "data" extra is
     * present.
     */
    private RedPacketMessageBean.ResultDataBean resultData;
    /**
     * This field is assigned only in the type 1 branch. The local variable in the sender lookup
     * has the same name and shadows it.
     */
    private RedPacketResultBean redPacketResultBean;
    /**
     * The getGroupInfo success callback fills this field, and it is read when a profile is opened.
     * It stays null until some callback succeeds.
     */
    private GroupDB targetGroupInfo;
    private QueryMessageBean targetMessage;
    private String rpContent;
    /**
     * The sender's account. It is an empty string when there is no message, and null when the
     * matching extra or its result data is missing.
     */
    private String fromAccount;

    /**
     * Adds a view in the red packet color, with the height of the status bar, as the last child of
     * the content frame. It fills the area under the immersive status bar that initView sets up.
     */
    private void addStatusBarView() {
        View statusBarView = new View(this);

        statusBarView.setBackgroundColor(getResources().getColor(R.color.red_packet));
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                              ScreenUtil.getStatusBarHeight(this));
        ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
        decorView.addView(statusBarView, layoutParam);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sxyredpacket_message;
    }

    @Override
    public void initPresenter() {

    }
    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_redpacket.setLayoutManager(linearLayoutManager);
        // setHasFixedSize is a hint that the RecyclerView's own size does not depend on its
        // adapter contents.
        rv_redpacket.setHasFixedSize(true);

        if (null != getIntent()) {
            targetMessage = (QueryMessageBean) getIntent().getSerializableExtra("message");
            rpContent = getIntent().getStringExtra("rpContent");
            if (targetMessage != null) {
                // The message type picks which extra holds the sender. Type 0 reads "data", and
                // any other type reads "redPacketResultBean".
                if (targetMessage.getType()==0){
                    if (getIntent()!=null&&getIntent().hasExtra("data")) {
                        RedPacketMessageBean redPacketMessageBean = (RedPacketMessageBean) getIntent().getSerializableExtra("data");
                        if (redPacketMessageBean!=null&&redPacketMessageBean.getResultData()!=null){
                            fromAccount = redPacketMessageBean.getResultData().getFaccid();
                        }
                    }
                }else {
                    if (getIntent()!=null&&getIntent().hasExtra("redPacketResultBean")) {
                        RedPacketResultBean redPacketResultBean = (RedPacketResultBean) getIntent().getSerializableExtra("redPacketResultBean");
                        if (redPacketResultBean!=null&&redPacketResultBean.getResultData()!=null){
                            fromAccount = redPacketResultBean.getResultData().getFaccid();
                        }
                    }
                }
            }else {
                fromAccount = "";
            }

            // The display name falls back to the raw account when there is no local friend record.
            FriendBean friend = ChatManager.Instance().getLocalFriendInfo(fromAccount);
            String name = fromAccount;
            if (friend != null) {
                name = friend.getDisplay_name();
            }
            if (null != targetMessage) {
                if (targetMessage.getType()==0){
                    // If "data" is missing, the header is built from the "money" extra instead,
                    // and the adapter gets a null list.
                    RedPacketMessageBean res = (RedPacketMessageBean) getIntent().getSerializableExtra("data");
                    if (res != null) {
                        resultData = res.getResultData();
                        List<RedPacketMessageBean.ResultDataBean> list = new ArrayList<>();
                        list.add(resultData);

                        redPacketDetailsAdapter= new RedPacketDetailsAdapter(this, list);

                        redPacketDetailsHeadView = new RedPacketDetailsHeadView(this,fromAccount,
                                                                                name,res.getResultData(),
                                                                                null, rpContent,
                                                                                null,true);
                    } else {
                        String money = getIntent().getStringExtra("money");
                        redPacketDetailsHeadView = new RedPacketDetailsHeadView(this,fromAccount,
                                                                                name,null,
                                                                                null, rpContent,
                                                                                money,true);
                        redPacketDetailsAdapter= new RedPacketDetailsAdapter(this, null);
                    }

                    // The header view is added in both type 0 cases, so the screen always shows a
                    // header even when there is no record.
                    redPacketDetailsAdapter.addHeaderView(redPacketDetailsHeadView);
                    rv_redpacket.setAdapter(redPacketDetailsAdapter);
                }else if (targetMessage.getType()==1){
                    redPacketResultBean = (RedPacketResultBean) getIntent().getSerializableExtra("redPacketResultBean");
                    if (null != redPacketResultBean) {
                        // Nothing is shown unless the result, its data and its entry list are all
                        // non-null.
                        if (redPacketResultBean != null && redPacketResultBean.getResultData()!=null&& redPacketResultBean.getResultData().getCxuserredpackagelist()!=null) {
                            //累计红包金额
                            double totalMoney = 0.00D;
                            //收到红包的最大金额
                            RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean maxBean = null;
                            List<RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean> cxuserredpackagelist = redPacketResultBean.getResultData().getCxuserredpackagelist();
                            for (RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean item : cxuserredpackagelist) {
                                totalMoney += item.getMoney();
                                // The strict less-than keeps the first entry on ties and ignores
                                // entries whose money is 0 or less. For example, moneys 1.5, 3.0
                                // and 3.0 give a total of 7.5 and pick the second entry. If every
                                // entry is 0, maxBean stays null.
                                if ((maxBean == null ? 0 : maxBean.getMoney()) < item.getMoney()) {
                                    maxBean = item;
                                }
                            }
                            // Formats the sum with exactly two decimals, so 7.5 becomes "7.50".
                            String sum = new DecimalFormat("0.00").format(totalMoney);
                            // The last argument is true only when the number of entries equals
                            // getTotalnum(). For example, 3 entries against a total of 5 gives
                            // false.
                            FlockRedPacketDetailsAdapter adapter = new FlockRedPacketDetailsAdapter(this, cxuserredpackagelist, maxBean,
                                                                                                    redPacketResultBean.getResultData().getTotalnum()
                                                                                                            != cxuserredpackagelist.size() ? false : true);
                            // The head view receives the result data, the total fee and the
                            // computed sum, and gets no single record.
                            redPacketDetailsHeadView = new RedPacketDetailsHeadView(this,fromAccount, name,null,
                                                                                    redPacketResultBean.getResultData(),
                                                                         rpContent, redPacketResultBean.getResultData().getTotalfee(),
                                                                                    sum,true);
                            adapter.addHeaderView(redPacketDetailsHeadView);
                            rv_redpacket.setAdapter(adapter);

                            // Clicks are ignored when there is no message, when the list is empty,
                            // or when the position is not a valid index into the entry list.
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    if (targetMessage == null) {
                                        return;
                                    }
                                    if (BaseUtil.isEmpty(cxuserredpackagelist)){
                                        return;
                                    }
                                    if (cxuserredpackagelist.size() <= position){
                                        return;
                                    }
                                    // Looks up the current user's member record in the
                                    // conversation's group. The fourth argument to the profile
                                    // screen is true only when that record's type is 1 or 2.
                                    GroupMemberDb groupMemberInfo = ChatManager.Instance().getGroupMemberInfo(targetMessage.getConvId(), UserCache.getAccount());
                                    // Requests the group info. The success callback only stores
                                    // the result in targetGroupInfo.
                                    ChatManager.Instance().getGroupInfo(true, targetMessage.getConvId(), new GetGroupInfoWithMemberTotalCallBack() {
                                        @Override
                                        public void onSuccess(GroupDB groupDB, int memberTotal) {
                                            targetGroupInfo= groupDB;
                                        }

                                        @Override
                                        public void onFail(int errCode, String msg) {

                                        }
                                    });
                                    // The final flag is false unless targetGroupInfo is non-null
                                    // and TeamDataCache reports isPMopen for its remote extension.
                                    UserDataActivity.startActivityForResult(SxyRedPacketMessageActivity.this,cxuserredpackagelist.get(position).getTaccid(),
                                                                            "群聊", (groupMemberInfo!=null &&(groupMemberInfo.getType()==1||groupMemberInfo.getType()==2))? true : false, targetGroupInfo != null && TeamDataCache.getInstance().isPMopen(targetGroupInfo.getRemoteExt()), 0);
                                }});
                        }
                    }
                }
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startActivity(Activity activity, QueryMessageBean message, RedPacketMessageBean sender, RedPacketResultBean result, String rpContent, String money) {
        Intent intent = null;
        // Nothing happens if the caller is null or already finishing.
        if (activity != null && !activity.isFinishing()) {
            intent = new Intent(activity, SxyRedPacketMessageActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("data", sender);
            intent.putExtra("redPacketResultBean", result);
            intent.putExtra("rpContent", rpContent);
            intent.putExtra("money", money);

            // Scene transition options are passed so the fade transitions set in onCreate run when
            // the screen opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                activity.startActivity(intent, options.toBundle());
            } else {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void initView() {
        // initData runs before the toolbar setup and needs rv_redpacket already bound.
        initData();
        //沉浸状态栏
        StatusBarUtil.setImmersiveStatusBar(this,false);
        toolbar.setBackgroundColor(getResources().getColor(R.color.red_packet));
        ToolBarOptions toolBarOptions = new ToolBarOptions();
        toolBarOptions.isNeedClose = false;
        toolBarOptions.isNeedBack = true;
        toolBarOptions.isNeedNavigate = false;
        // The toolbar's navigation listener does nothing. Closing the screen is handled by
        // rl_redpacket_back and the back key.
        setToolBar(toolbar, toolBarOptions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }});
        addStatusBarView();
        rl_redpacket_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }});
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter and exit both use the platform fade transition, lasting 300 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //允许使用transitions
            Transition slide = TransitionInflater.from(this).inflateTransition(android.R.transition.fade);
            slide.setDuration(300);
            window.setEnterTransition(slide);
            window.setExitTransition(slide);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//点击实体键返回
        // Back finishes the screen and is consumed; other keys go to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }}
