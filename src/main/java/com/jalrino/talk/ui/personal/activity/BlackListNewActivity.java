/*
 * Shows the user's blacklist and lets them remove entries. initView wires the RecyclerView and
 * listeners, and onResume calls initData, which clears the adapter and reloads the list from
 * ChatManager.getBlackList each time the screen returns to the foreground. A tap opens the user's
 * profile. A long press opens a confirm dialog that calls unblockFriend and, on success, removes
 * that FriendBean from the adapter's data in place. The adapter's data list is the only state
 * shared by these steps.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetFriendListCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.personal.adapter.BlackListNewAdapter;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.utils.ErrorMessageHelper;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.lang.reflect.Field;
import java.util.List;

public class BlackListNewActivity extends BaseActivity {

    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.black_list_recyclerview)
    RecyclerView black_list_recyclerview;
    @BindView(R.id.txt_empty)
    TextView txtEmpty;
    private BlackListNewAdapter mBlackListNewAdapter;


    @Override
    public void initView() {
        //初始化标题栏
        setToolBar(mToolbar,new ToolBarOptions());
        //条目展示
        mBlackListNewAdapter = new BlackListNewAdapter();
        // Must be set before initData runs in onResume; initView precedes it, so the adapter is
        // never null there.
        black_list_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        black_list_recyclerview.setAdapter(mBlackListNewAdapter);
        initListener();
    }

    private void initListener() {
        mBlackListNewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //跳转到用户详情
                UserDataActivity.startAction(BlackListNewActivity.this, mBlackListNewAdapter.getData().get(position).getFriend_uid());
            }
        });
        //条目长按事件
        mBlackListNewAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final BaseQuickAdapter adapter, View view, int position) {
                // Returning true consumes the long press so the click listener does not also fire
                // for the same gesture.
                BlackListNewActivity.this.showLongClick(position);
                return true;
            }
        });
    }
    private void showLongClick(int positin) {
        // The item is captured now rather than by position, so the later removal still targets the
        // right entry even if the list shifts while the request runs.
        final FriendBean friend = mBlackListNewAdapter.getData().get(positin);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定移除黑名单？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //将该用户移除出黑名单
                        ChatManager.Instance().unblockFriend(friend.getFriend_uid(), new GeneralCallback() {
                            @Override
                            public void onFail(int code, String errorMsg) {
                                // 提示一下
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtils.showToast(errorMsg);
                                } else {
                                    ToastUtils.showToast(ErrorMessageHelper.from(BlackListNewActivity.this).getMessage(code));
                                }
                            }

                            @Override
                            public void onSuccess() {
                                Toast.makeText(BlackListNewActivity.this, "移出黑名单成功", Toast.LENGTH_SHORT).show();
                                // Removes by object identity from the adapter's backing list and
                                // then refreshes the whole list.
                                mBlackListNewAdapter.getData().remove(friend);
                                mBlackListNewAdapter.notifyDataSetChanged();
                                if (mBlackListNewAdapter.getData().isEmpty()) {
                                    txtEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }
                }).create();

        // 点击空白处不能取消
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before styling because its message view and buttons exist only after
        // show(); getButton would return null earlier.
        dialog.show();
        // 通过反射修改 mAlert 中 mMessageView 的文字颜色
        try {
            // Reaches the dialog's private controller by reflection to recolour the message text.
            // Only the two reflection exceptions are caught, so the dialog keeps its default
            // colour when those fields are absent.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);//能访问私有变量
            Object mAlertController = mAlert.get(dialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(getResources().getColor(R.color.im_text_secondary));

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(getResources().getColor(R.color.defualt_color));
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.im_text_secondary));
    }


    private void initData() {
        //清空原来的数据
        if (mBlackListNewAdapter.getData()!=null) {
            // Cleared and the adapter notified at once, so no stale rows remain when the server
            // returns an empty list or the request fails.
            mBlackListNewAdapter.getData().clear();
            mBlackListNewAdapter.notifyDataSetChanged();
        }
        //如果没有数据则提示没有数据
      ChatManager.Instance().getBlackList(new GetFriendListCallBack() {
          // On failure, the server's message is preferred; a blank message falls back to text
          // looked up from the numeric code.
          @Override
          public void onFail(int code, String errorMsg) {
              //提示一下
              if (!TextUtils.isEmpty(errorMsg)) {
                  ToastUtils.showToast(errorMsg);
              } else {
                  ToastUtils.showToast(ErrorMessageHelper.from(BlackListNewActivity.this).getMessage(code));
              }
          }

          @Override
          public void onSuccess(List<FriendBean> friends) {
              if (friends.isEmpty()){
                  txtEmpty.setVisibility(View.VISIBLE);
              }else {
                  txtEmpty.setVisibility(View.GONE);
                  //数据展示
                  mBlackListNewAdapter.setNewData(friends);
              }

          }
      });
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_black_list_new;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the profile screen reflects any unblock done
        // there.
        initData();
    }
}
