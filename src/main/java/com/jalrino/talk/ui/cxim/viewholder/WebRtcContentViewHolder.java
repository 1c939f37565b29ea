/*
 * Shows a voice or video call record as a chat bubble, and lets the user call back by tapping it.
 * onBind parses the message JSON, then picks the bubble by direction and the icon by status.
 * onItemClick parses the same JSON, makes a room id, and connects through WebRtcHelper once
 * checkPermission passes. When a runtime permission is missing, the connection is made later from
 * the permission callback instead.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.WebRtcMessageContentBodyBean;
import com.jalrino.talk.config.RequestSigner;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.webrtc.helper.WebRtcHelper;
import com.jalrino.talk.widget.message.annotation.ChatItemRegister;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ChatItemRegister
public class WebRtcContentViewHolder extends NormalMessageContentViewHolder {
    @BindView(R.id.rl_receive_msg)
    RelativeLayout rl_receive_msg;
    @BindView(R.id.iv_receice_webrtc_mark)
    ImageView iv_receice_webrtc_mark;
    @BindView(R.id.tv_receive_content)
    TextView tv_receive_content;
    @BindView(R.id.rl_send_msg)
    RelativeLayout rl_send_msg;
    @BindView(R.id.tv_send_content)
    TextView tv_send_content;
    @BindView(R.id.iv_send_webrtc_mark)
    ImageView iv_send_webrtc_mark;


    /**
     * 还需要授予的权限
     */
    private List<String> mLackedPermission = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param fragment 以此fragment为上下文环境
     * @param itemView Item的view
     */
    public WebRtcContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void onBind(QueryMessageBean msgBean) {
        try {
            // Content must be a JSON object with an int status and a string content; a missing key
            // gives 0 or an empty string, so a missing status shows the audio icon.
            JSONObject jsonObject = new JSONObject(msgBean.getContent());
            int status = jsonObject.optInt("status");
            String contentData = jsonObject.optString("content");

            // The inner content string is JSON for the body bean; Gson yields null for an empty
            // string, which the ternaries below turn into empty text.
            WebRtcMessageContentBodyBean bodyBean = new Gson().fromJson(contentData, WebRtcMessageContentBodyBean.class);
            iv_receice_webrtc_mark.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.im_text_primary));
            iv_send_webrtc_mark.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.im_on_message_outgoing));
            // Direction 0 shows the incoming bubble with the bean's to text; any other value shows
            // the outgoing bubble with its from text.
            if (msgBean.getDirection() == 0) {
                //收
                rl_send_msg.setVisibility(View.GONE);
                rl_receive_msg.setVisibility(View.VISIBLE);
                rl_receive_msg.setBackgroundResource(R.drawable.im_message_incoming);
                tv_receive_content.setText(bodyBean != null ? bodyBean.getTo() : "");
                // Padding is mirrored: incoming uses 15 on the left and 10 on the right, outgoing
                // the reverse.
                tv_receive_content.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(9), ScreenUtil.dip2px(10), ScreenUtil.dip2px(9));
                if (status == 1) {
                    //视频
                    iv_receice_webrtc_mark.setImageResource(R.drawable.icon_webrtc_video_black);
                } else {
                    //音频
                    iv_receice_webrtc_mark.setImageResource(R.drawable.icon_webrtc_audio_black);
                }
            } else {
                //发
                rl_send_msg.setVisibility(View.VISIBLE);
                rl_receive_msg.setVisibility(View.GONE);
                rl_send_msg.setBackgroundResource(R.drawable.im_message_outgoing);
                tv_send_content.setText(bodyBean != null ? bodyBean.getFrom() : "");
                tv_send_content.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(9), ScreenUtil.dip2px(15), ScreenUtil.dip2px(9));
                if (status == 1) {
                    //视频
                    iv_send_webrtc_mark.setImageResource(R.drawable.icon_webrtc_video_white);
                } else {
                    //音频
                    iv_send_webrtc_mark.setImageResource(R.drawable.icon_webrtc_audio_white);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Hiding both bubbles keeps a recycled holder from still showing an earlier record
            // when this content is not valid JSON.
            rl_receive_msg.setVisibility(View.GONE);
            rl_send_msg.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onItemClick() {
        // The parent's click handling runs first; the content is then parsed again rather than
        // reusing anything from onBind.
        super.onItemClick();
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            String contentData = jsonObject.optString("content");
            int status = jsonObject.optInt("status");
            String targetId = fragment.target;
            WebRtcMessageContentBodyBean bodyBean = new Gson().fromJson(contentData, WebRtcMessageContentBodyBean.class);
            if (bodyBean != null) {
                // A new room id is made on each click and captured by the permission callback, so
                // a delayed connect uses the same room.
                final String roomId = RequestSigner.generate(12);
                // False means a permission request is pending or was refused, so the connection is
                // left to onGranted.
                if (!checkPermission(status, targetId, roomId)) {
                    return;
                }
                WebRtcHelper.getInstance().connectRoom(fragment.getActivity(), targetId, roomId, false, status == 1, 0, true, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查权限
     */
    private boolean checkPermission(int status, String targetId, String roomId) {
        // Below API 23 (Android 6.0) permissions are granted at install, so true is returned
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The list is shared across clicks, so it is emptied before being rebuilt; camera is
            // needed only when status is 1, the microphone always.
            mLackedPermission.clear();
            if (status == 1) {
                if (!PermissionUtils.isGranted(PermissionConstants.getPermissions("CAMERA"))) {
                    mLackedPermission.add("CAMERA");
                }
            }
            if (!PermissionUtils.isGranted(PermissionConstants.getPermissions("MICROPHONE"))) {
                mLackedPermission.add("MICROPHONE");
            }
            if (!mLackedPermission.isEmpty()) {
                PermissionUtils.permission(mLackedPermission.toArray(new String[mLackedPermission.size()])).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        // For video the system is asked again for both permissions, because
                        // granted may hold only what was just requested. Example: camera is
                        // already allowed and the microphone is missing, so the request is
                        // [MICROPHONE] and granted holds only microphone permissions, yet both
                        // checks pass.
                        if (status == 1) {
                            if (PermissionUtils.isGranted(PermissionConstants.getPermissions("CAMERA")) && PermissionUtils.isGranted(PermissionConstants.getPermissions("MICROPHONE"))) {
                                mLackedPermission.clear();
                                WebRtcHelper.getInstance().connectRoom(fragment.getActivity(), targetId, roomId, false, true, 0, true, true);
                            }
                        } else {
                            // For audio, granted must include every permission the microphone
                            // group maps to.
                            if (granted.containsAll(Arrays.asList(PermissionConstants.getPermissions("MICROPHONE")))) {
                                mLackedPermission.clear();
                                WebRtcHelper.getInstance().connectRoom(fragment.getActivity(), targetId, roomId, false, false, 0, true, true);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        com.blankj.utilcode.util.LogUtils.dTag("mosr", new Object[]{"onPermissionDenied"});
                        ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                    }
                }).request();
            }
            // True only when nothing was missing; after a request starts the list is normally
            // still non-empty, so the caller stops and waits for onGranted.
            return mLackedPermission.isEmpty();
        }
        return true;
    }


}
