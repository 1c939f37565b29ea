/*
 * Runs the final face-verification step of a phone change, then confirms it with the server. A tap
 * on the start button sets busy and starts FaceVerifier. A failed verification clears busy and
 * shows a toast. A passed verification calls confirmChange, which sends the token that verifyToken
 * pulls out of the extra handed over by the previous step. busy stays set from the tap until the
 * confirm request answers, so repeated taps in that window do nothing.
 */
package com.jalrino.talk.ui.member.activity;

import android.text.TextUtils;
import android.view.View;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.p.FaceVerifier;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.personal.activity.ChangePhoneStateActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of changing the bound phone: the user passes face verification, then the change is
 * confirmed with the verify token of the previous step (user/modifyPhone/confirm). On success the
 * new number is stored, "ModifyMobile" is posted with it and the result screen opens.
 */
public class ChangePhonePhysicalAuthActivity extends BaseActivity {

    /**
     * Raw "mToken" extra: either the plain token or the whole JSON reply of the previous step.
     * verifyToken decides which when the confirm request is sent.
     */
    private String mToken;
    /**
     * New number from the "mPhone" extra. It is stored and posted only after the server confirms
     * the change.
     */
    private String mPhone;
    /**
     * Set on the start tap. Cleared only on a face failure or on either confirm reply; onFinish
     * leaves it set while confirmChange runs.
     */
    private boolean busy;

    @Override
    public int getLayoutId() {
        return R.layout.personal_change_phone_physical_auth;
    }

    @Override
    public void initPresenter() {
        mToken = getIntent().getStringExtra("mToken");
        mPhone = getIntent().getStringExtra("mPhone");
    }

    @Override
    public void initView() {
        MyToolbar toolbar = findViewById(R.id.myToolbar);
        setToolBar(toolbar, new ToolBarOptions());
        toolbar.setNavigationIcon(R.drawable.ic_im_back);
        findViewById(R.id.personal_physical_auth_start).setOnClickListener(this::onClickStart);
    }

    private void onClickStart(View view) {
        if (busy) {
            return;
        }
        busy = true;
        // Passes a freshly built, empty InputData; no fields are set on it here.
        FaceVerifier.getInstance().startVerify(this, new WbCloudFaceVerifySdk.InputData(), new FaceVerifier.VerifyCallback() {
            @Override
            public void onFinish() {
                confirmChange();
            }

            @Override
            public void onFail(String error) {
                busy = false;
                ToastUtils.show(TextUtils.isEmpty(error) ? "人脸核验未通过" : error);
            }
        });
    }

    private void confirmChange() {
        DialogMaker.showProgressDialog(this, "", false);
        // The second argument is always an empty string here.
        UserApi.confirmPhoneModify(verifyToken(mToken), "", new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Both replies are handled through runOnUiThread because they dismiss the dialog,
                // start a screen and finish this one.
                runOnUiThread(() -> {
                    DialogMaker.dismissProgressDialog();
                    busy = false;
                    UserPrefs.setPhone(mPhone);
                    // Subscribers to "ModifyMobile" receive the new number as the event payload.
                    mRxManager.post("ModifyMobile", mPhone);
                    startActivity(ChangePhoneStateActivity.class);
                    finish();
                });
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                runOnUiThread(() -> {
                    DialogMaker.dismissProgressDialog();
                    busy = false;
                    ToastUtils.show(errorMessage);
                });
            }
        });
    }

    /**
     * The previous step hands over the reply of user/modifyPhone/first; its resultData.verifytoken
     * is the token, and a plain string is used as it is.
     */
    private static String verifyToken(String reply) {
        // A null reply, or one that does not start with "{" after trimming, is already the token.
        // For example, "abc123" is returned unchanged, while "  {…}" goes on to be parsed.
        if (reply == null || !reply.trim().startsWith("{")) {
            return reply;
        }
        try {
            // {"resultData":{"verifytoken":"t1"}} yields "t1". A reply with no resultData object,
            // or with an empty verifytoken, yields "" and falls back to the whole reply.
            JSONObject data = new JSONObject(reply).optJSONObject("resultData");
            String token = data != null ? data.optString("verifytoken") : "";
            return TextUtils.isEmpty(token) ? reply : token;
        } catch (JSONException e) {
            // Text that starts with "{" but is not valid JSON is sent as it is.
            return reply;
        }
    }
}
