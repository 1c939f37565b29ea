/*
 * Shows a web page in an X5 WebView and exposes a JavaScript bridge through which trusted pages
 * ask for native actions: contact picking, tokens, profile pages, image viewing, Alipay
 * authorisation and payments. A payment request takes mLock, loads the wallet configuration, may
 * query bank cards, then opens a PayDialog whose dismissal calls releaseLock. Balance payments go
 * through balanceConsume and card payments through bankCardsConsume. The nested WebViewClient
 * decides on every page start whether the bridge is attached, keeps links not starting with http
 * out of the WebView, and cancels loads with certificate errors. The title bar, menus and sharing
 * read the current page's URL and title.
 */
package com.jalrino.talk.ui.main.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.auth.OpenAuthTask;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.common.baseapp.AppActivityStack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.imagePager.BigImagePagerActivity;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.bean.BankCardBean;
import com.jalrino.talk.callback.DialogBuilder;
import com.jalrino.talk.state.SessionHolder;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.ui.media.LinkSafety;
import com.jalrino.talk.ui.wallet.api2.MessageDialog;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.jalrino.talk.ui.member.activity.LoginActivity;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.wallet.activity.ForgetPayPswActivity;
import com.jalrino.talk.ui.wallet.activity.PayStateActivity;
import com.jalrino.talk.ui.wallet.activity.RechargeActivity;
import com.jalrino.talk.ui.wallet.activity.SMSVerifyActivity;
import com.jalrino.talk.ui.wallet.activity.StateActivity;
import com.jalrino.talk.ui.wallet.model.BankPayResponse;
import com.jalrino.talk.ui.wallet.model.PaymentModeBean;
import com.jalrino.talk.ui.wallet.model.WalletConfigResponse;
import com.jalrino.talk.ui.wallet.view.PayDialog;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.AmountUtil;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.PhysicalAuthChecker;
import com.jalrino.talk.utils.UrlUtil;
import com.jalrino.talk.widget.AlertDialogHelper;
import com.jalrino.talk.widget.PasswordDialog;
import com.jalrino.talk.widget.PayPsdInputView;
import com.jalrino.talk.x5.X5WebView;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

public class WebViewFragment extends BaseFragment {
    public static  final  String TAG = WebViewFragment.class.getSimpleName();
    @BindView(R.id.webView)
    X5WebView mWebView;
    private final String mUrl = "";
    private String mData;
    /**
     * Fixed title for the bar. When it is empty, updateTitleBar, onPageFinished and share fall
     * back to the page's own title.
     */
    private String mTitle;
    private boolean go_back = true; // 是否可以返回上个界面
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.index_title)
    TextView index_title;
    @BindView(R.id.rl_back)
    RelativeLayout rl_back;
    @BindView(R.id.layoutMenu)
    RelativeLayout layoutMenu;
    /**
     * Built in init and attached again by onPageStarted whenever a page with a trusted URL starts
     * loading.
     */
    private X5WebView.JsBridge mMyjsBridge;
    /**
     * Created lazily by getmBuilder. showPayDialog checks whether it is showing before opening a
     * new pay dialog.
     */
    private DialogBuilder.Builder mBuilder;
    private long lastPressM;
    /**
     * The thread that took mLock in startPayment. releaseLock needs it because a ReentrantLock can
     * only be unlocked by the thread that holds it.
     */
    private Thread tStartPaymentThread;
    /**
     * Blocks a second startPayment while a payment flow is open. It is taken in startPayment and
     * released through releaseLock when the pay dialog closes, or when a builder dialog is already
     * showing.
     */
    private ReentrantLock mLock = new ReentrantLock();

    public WebViewFragment() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void initPresenter() {
    }

        /**
         * Bound to the looper of the thread that creates the fragment. Bridge methods post WebView
         * work through it because JavaScript bridge calls arrive on a background thread.
         */
        private Handler mHandler = new Handler();
    /**
     * Installs the custom client and builds the bridge object. initView calls it before the title
     * and load listener are set.
     */
    private void init(){
        mWebView.setWebViewClient(new X5WebViewClient());
        mMyjsBridge = new X5WebView.JsBridge(){
            /**
             * 使用支付宝授权
             */
            @JavascriptInterface
            public void AliPayAuth() {
                openAuthScheme();
            }

            public void shareToTimeline() {
                shareAll(3);
            }

            @JavascriptInterface
            public void shareMore() {
                shareAll(0);
            }

            @JavascriptInterface
            public void shareSina() {
                shareAll(1);
            }

            @JavascriptInterface
            public void shareWeixin() {
                shareAll(2);
            }

            @JavascriptInterface
            public void shareAll(int type) {
            }

            @JavascriptInterface
            public void weiShare(String shareInfo) {
            }

            /**
             * 选择联系人
             */
            @JavascriptInterface
            public void selectContact() {
                // A page can call the bridge after the fragment has detached; getActivity() is
                // then null and the request is dropped.
                if (null == getActivity()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 版本判断
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {// 检查是否有通讯录权限
                        // The grant result goes to the activity with request code 4098. This
                        // method does not open the picker after the grant, so the page has to call
                        // again.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 4098);// 申请权限
                    } else {
                        intentToContact();// 有权限直接打开通讯录
                    }
                } else {
                    intentToContact();// 无需换版本申请，直接打开通讯录
                }
            }

            @JavascriptInterface
            public void getManyValue(String requests, String response) {
            }

            /**
             * 获取token密钥
             */
            @JavascriptInterface
            public void getEncryptToken(String requestId) {
                // The token is read on the bridge thread; only the WebView call has to move to the
                // main thread.
                String encryptToken = AppPrefs.getEncryptAccid();
                mHandler.post(new Runnable() {// WebView 只能在主线程调用
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            // Both values go through escapeJsString, so no character in them can
                            // close the single-quoted JavaScript literals. A null token reaches
                            // the page as the text null.
                            mWebView.loadUrl("javascript:Velsanor.prototype.notifyEncryptToken('" + escapeJsString(requestId) + "','" + escapeJsString(encryptToken) + "')");
                        }
                    }
                });
            }
            /**
             * 获取appToken密钥
             */
            @JavascriptInterface
            public String getUserToken() {
                // A synchronous variant: the same value is returned straight to the page as the
                // result of the call.
                return AppPrefs.getEncryptAccid();
            }

            @JavascriptInterface
            public void get_uid() {
                // Only runs the login check. Its result is discarded and nothing is sent back to
                // the page.
                BaseUtil.checkLogin(getActivity());
            }

            @JavascriptInterface
            public void addFriend(String json) {
                // Rejects an empty argument and the literal text null before parsing. A profile
                // opens only when the object has a non-empty accid.
                if (!TextUtils.isEmpty(json) && !TextUtils.equals("null", json)) {
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject != null) {
                        String accid = jsonObject.getString("accid");
                        if (!TextUtils.isEmpty(accid)) {
                            UserDataActivity.startAction(getActivity(), accid, "");
                        }
                    }
                }
            }

            @JavascriptInterface
            public void cardPaySyncCallback(String amount, String orderId, String productName) {
                // Closes any open RechargeActivity first, so only the state screen and this page's
                // host remain.
                AppActivityStack.getInstance().finishActivity(RechargeActivity.class);
                // Success needs all three values. The amount is cut, not rounded, to two decimals:
                // 12.345 becomes 12.34 and 7 becomes 7.00. A non-numeric amount makes the
                // BigDecimal constructor throw NumberFormatException.
                if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productName)) {
                    StateActivity.start(getActivity(), 1, true,
                            new BigDecimal(amount).setScale(2, RoundingMode.DOWN).toString(), orderId, productName);
                } else {
                    // If any value is missing, the failure screen receives the values exactly as
                    // the page sent them.
                    StateActivity.start(getActivity(), 1, false, amount, orderId, productName);
                }
                // The host activity is closed after the state screen starts, so returning from the
                // state screen does not land on this page.
                getActivity().finish();
            }

            @JavascriptInterface
            public void playTaskAd() {
                String tag = TAG;
            }

            @JavascriptInterface
            public void playTurnTableAd() {
                String tag = TAG;
            }

            @JavascriptInterface
            public void topic_manage(String uid, String url, String xuid,String type, String switc) {
                if(BaseUtil.checkLogin(getActivity())){
                    switc.equals("1");
                }

            }
            /**
             * 下单接口
             *
             * 先查询钱包配置和银行卡信息，再弹出支付框
             */
            @JavascriptInterface
            public void startPayment(String orderid, String amount, String productname, String servicecode,String extra) {
                // All four fields and the login are checked before the lock or any network call.
                // An invalid request therefore never holds mLock.
                if (TextUtils.isEmpty(amount)) {
                    ToastUtils.show("\u8ba2\u5355\u91d1\u989d\u4e0d\u5408\u6cd5\uff01");
                    return;
                }

                if (TextUtils.isEmpty(orderid)) {
                    ToastUtils.show("");
                    return;
                }

                if (TextUtils.isEmpty(productname)) {
                    ToastUtils.show("");
                    return;
                }

                if (TextUtils.isEmpty(servicecode)) {
                    ToastUtils.show("");
                    return;
                }
                // Without login info the login screen opens and the payment request is dropped,
                // not kept for later.
                if (!MinaApi.hasLoginInfo()) {
                    LoginActivity.startAction(getActivity());
                    ToastUtils.show("");
                    return;
                }


                // 在线程执行时排除阻塞或重复支付
                if (mLock != null && mLock.isLocked()) {
                    return;
                }

                if (mLock != null) {
                    // 排它锁
                    mLock.lock();
                    // Records the bridge thread that owns the lock so that releaseLock can post
                    // the unlock back to it.
                    tStartPaymentThread = Thread.currentThread();
                }

                // On the paths that skip the bank card query, showPayDialog dismisses this
                // progress dialog. The card query path passes flag true, and showPayDialog does
                // not dismiss it there.
                DialogMaker.showProgressDialog(getActivity(), "", false);

                WalletApi.getWalletConfig(getActivity(), new MinaApi.ResultCallback<WalletConfigResponse>() {
                    @Override
                    public void onSuccess(WalletConfigResponse result) {
                        // 如果返回数据正常，查询银行卡信息
                        if (result.getResultData() != null && result.getResultData().getCxswitch() != null) {

                            WalletConfigResponse.ResultDataEntity.CxswitchEntity cxSwitch = result.getResultData().getCxswitch();
                            // Card payment is on only when the switch value is exactly 1. The
                            // fallback of 2 for a null switch turns it off, as does any other
                            // value.
                            queryUserBankCards(TextUtils.equals("1", cxSwitch != null ? cxSwitch.getBankCardSwitch() : "2"),orderid, amount, productname, servicecode,extra);
                        } else {
                            // 如果查询出错，仍然弹出支付框
                            ToastUtils.show("\u83b7\u53d6\u94f6\u884c\u5361\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                            // A new list is passed because showPayDialog inserts the balance
                            // option at index 0 and needs a list it can change.
                            showPayDialog(false,new ArrayList<>(),null,orderid, amount, productname, servicecode,extra);
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // 如果查询失败，仍然弹出支付框
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.show(code + ":" + message);
                        }
                        // A failed configuration call behaves like a missing switch: the dialog
                        // opens with the balance option only.
                        showPayDialog(false,new ArrayList<>(),null,orderid, amount, productname, servicecode,extra);
                    }
                });
            }

            /**
             * 关闭当前页
             */
            @JavascriptInterface
            public void closeCurrentWindow() {
            }
            /**
             * 查看附件大图
             */
            @JavascriptInterface
            public void openImage(String currentPath, String jsonStr) {
                // jsonStr must be an array of objects, each with a path field. For
                // [{"path":"a"},{"path":"b"}] and currentPath b the viewer starts at index 1. An
                // unknown currentPath gives -1, and any parse error is logged so that nothing
                // opens.
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    List<String> data = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        data.add(jsonArray.getJSONObject(i).getString("path"));
                    }
                    BigImagePagerActivity.startImagePagerActivity(getActivity(), data, data.indexOf(currentPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void executeEdit(String requestType, String submitType, String requestResult) {
            }

            @JavascriptInterface
            public void executeDelete(String requestType, String requestId, String submitType, String requestResult) {
            }

            @JavascriptInterface
            public void setFullscreen(String fullscreen) {
            }

            @JavascriptInterface
            public void onSubmit(String domStr) {
            }

            @JavascriptInterface
            public void executeMove(String type, String dates, String request, String response, String extra) {
            }

            @JavascriptInterface
            public String getAndroidMsg() {
                return "";
            }

            @JavascriptInterface
            public void report(String reportType, String reportContent) {
            }

            @Override
            public void onJsMessage(String message) {
            }
        };
        // At this point the bridge is registered only if the URL already loaded passes the trust
        // check. onPageStarted repeats the check for every later page.
        if (UrlUtil.isTrustedUrl(mWebView.getUrl()))
            mWebView.addJavascriptInterface(mMyjsBridge, "");
    }
    /**
     * 通信录 Contact
     */
        private void intentToContact() {
            // A phone entry is picked from the contacts. The activity starts the picker, so the
            // result reaches the activity's onActivityResult with request code 4099, not this
            // fragment.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            getActivity().startActivityForResult(intent, 4099);
        }
    /**
     *
     * @param is_pay      是否查询银行卡
     */
    private void queryUserBankCards(boolean is_pay,String orderid, String amount, String productname, String servicecode,String extra) {
        // With card payment off, the card query is skipped and the dialog opens with flag false,
        // which also closes the progress dialog.
        if (!is_pay){
            showPayDialog(false,new ArrayList<>(),null,orderid, amount, productname, servicecode,extra);
            return;
        }else {
            WalletApi.queryBankCard(getActivity(), new MinaApi.ResultCallback<BankCardBean>() {
                @Override
                public void onSuccess(BankCardBean result) {
                     // Each non-null card becomes a type 2 payment mode named after its bank. Null
                     // entries in the list are skipped.
                     List<PaymentModeBean> cardList = new ArrayList<>();
                    BankCardBean.ResultDataEntity.UserEntity bankCardResult =null;
                    if (result != null && result.getResultData() != null ) {
                        if(result.getResultData().getList() != null){
                            BankCardBean.ResultDataEntity.ListEntity cardListBean;

                            List<BankCardBean.ResultDataEntity.ListEntity> result_list = result.getResultData().getList();
                            for(int i =0;i<result_list.size();i++){
                                cardListBean = result_list.get(i) ;
                                if (cardListBean != null) {
                                    PaymentModeBean bean = new PaymentModeBean();
                                    bean.setType("2");
                                    bean.setName(cardListBean.getBankName());
                                    bean.setBankCard(cardListBean);
                                    cardList.add(bean);
                                }
                            }
                        }


                        // The user entry is passed on to the dialog as bankCardResult, and stays
                        // null when the response has none.
                        if(result.getResultData().getUser() != null){
                            bankCardResult = result.getResultData().getUser();
                        }

                    }
                    // flag is true even for an empty or null response, so the dialog still opens,
                    // then with only the balance option.
                    showPayDialog(true,cardList,bankCardResult,orderid, amount, productname, servicecode,extra);
                }
                @Override
                public void onFailed(String code, String message) {
                    // Code and message are joined with no separator, so code 500 and message error
                    // show as 500error.
                    ToastUtils.show(code + "" + message);
                    showPayDialog(true,new ArrayList<>(),null,orderid, amount, productname, servicecode,extra);
                }
            });
        }
    }

    /**
     * 显示支付弹框
     */
    private void showPayDialog(boolean flag, List<PaymentModeBean> cardList,  BankCardBean.ResultDataEntity.UserEntity bankCardResult,String orderid, String amount, String productname, String servicecode,String extra){
        // Only the paths that skip the card query close the progress dialog here.
        if (!flag){
            DialogMaker.dismissProgressDialog();
        }
        // If a builder dialog is already showing, the lock is given up and no pay dialog opens for
        // this request.
        if (getmBuilder().isShowing()) {

            releaseLock();

            return;
        }
        // The amount is divided by 100 through AmountUtil, so 1250 gives the value 12.5. The
        // dialog, the PayDialogListener and card payment use this value; balance payment from the
        // password input keeps the raw amount.
        String displayAmount = AmountUtil.divide(amount, "100");

        // The balance option, type 7, is always inserted first, ahead of any cards.
        PaymentModeBean bean = new PaymentModeBean();
        bean.setType("7");
        bean.setName("");
        bean.setBankCard(null);
        cardList.add(0,bean);


        // PayDialogListener gets the fragment, the dialog, and both the display and the raw
        // amount, which its payment callbacks read back later.
        PayDialog dialog = new PayDialog(getActivity());
        dialog.setAmount("" + displayAmount)
                .setPayModes(cardList,flag,bankCardResult)
                .setProductName(productname)
                .setPayListener(new PayDialogListener(this, orderid, displayAmount, dialog, amount, productname, extra))
                .setInputListener(new PayPsdInputView.InputListener() {
                    @Override
                    public void onPasswordCleared() {

                    }

                    @Override
                    public void onPasswordComplete(String password) {
                        // 余额支付
                        balanceConsume(orderid,password,amount,productname,extra,dialog,null);

                    }

                    @Override
                    public void onPasswordChanged(String password) {

                    }
                }).setSelectListener(new PayDialog.SelectListener() {
            @Override
            public void onSelected(PaymentModeBean item) {

                // Only an entry that carries a bank card starts a card payment. The balance entry
                // and null selections just show a toast.
                if(item != null && item.getBankCard() !=null){

                    // Card payment uses the card's bound phone and id and the divided display
                    // amount.
                    bankCardsConsume(item.getBankCard().getPhone(),orderid,item.getBankCard().getCardId(),displayAmount,productname,extra);

                }else {
                    ToastUtils.show("");
                }
            }
        });
        dialog.show();
        // The dismiss listener is where the normal flow calls releaseLock, so every way of closing
        // the pay dialog reaches it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releaseLock();// 释放锁
            }
        });
    }

    /**
     * 银行卡支付下单
     */
    private void bankCardsConsume(String phone,final String orderid, String cardId, final String amount, final String productname, String extra){

        // If checkAuth returns false, the progress dialog is closed and this call stops. When the
        // checker later reports onUnauthorized, this method runs again with the same arguments and
        // repeats the check.
        if (!PhysicalAuthChecker.getInstance().checkAuth(new PhysicalAuthChecker.AuthCallback() {
            @Override
            public void onAuthRequired() {

            }

            @Override
            public void onAuthorized() {

            }

            @Override
            public void onUnauthorized() {
                bankCardsConsume(phone,orderid,cardId,amount,productname,extra);
            }
        })){
            DialogMaker.dismissProgressDialog(); // 需要认证,关掉progressDialog
            return;
        }

        DialogMaker.showProgressDialog(getActivity(),"",false);
        // The preorder result decides the next screen. Type 1 opens its URL in X5WebViewActivity
        // with back navigation off. Type 2 opens SMS verification with the card phone, balance and
        // outside order id. Any other type does nothing. A null type would throw
        // NullPointerException in the string switch.
        WalletApi.preorderBankPay(amount, cardId, orderid, new MinaApi.ResultCallback<BankPayResponse>() {
            @Override
            public void onSuccess(BankPayResponse data) {
                if(null != data && data.getResultData()!=null){
                    BankPayResponse.ResultDataEntity result = data.getResultData();
                    switch (result.getType()){
                        case "1":
                            String url_route = result.getUrl();
                            if(!TextUtils.isEmpty(url_route)){
                                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                                intent.putExtra("data", url_route);
                                intent.putExtra("title", "");
                                intent.putExtra("go_back",false);
                                getActivity().startActivity(intent);
                            }
                            break;
                        case "2":
                            BankPayResponse.ResultDataEntity.DataEntity dataResultBean  = result.getData();
                            if(dataResultBean!=null) {
                                Intent intent = new Intent(getActivity(), SMSVerifyActivity.class);
                                intent.putExtra("PHONE", phone);
                                intent.putExtra("BALANCE", dataResultBean.getBalance());
                                intent.putExtra("OUTORDERID", dataResultBean.getOutOrderId());
                                intent.putExtra("CONSUME", true);
                                getActivity().startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }else{
                    // A null response or missing result data counts as a failed order and only
                    // shows a toast.
                    ToastUtils.show("\u8ba2\u5355\u751f\u6210\u5931\u8d25\uff01");
                }
            }

            @Override
            public void onFailed(String errorCode, String message) {
                ToastUtils.show(TextUtils.isEmpty(message) ? "\u8ba2\u5355\u751f\u6210\u5931\u8d25\uff01" :message);
                // After the toast, the error code also goes to the auth checker, with no callback.
                PhysicalAuthChecker.getInstance().checkAuth(errorCode,null);
            }
        });
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                builder.append(c);
            } else {
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    /**
     * Writes one key=>value line per entry. A bundle holding auth_code X gives the line
     * auth_code=>X followed by a newline; a null bundle gives the text null.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (String key : bundle.keySet()) {
            builder.append(key);
            builder.append("=>");
            builder.append(bundle.get(key));
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * 释放锁
     */
    private void releaseLock(){
        // Unlocks only when the locking thread is still alive and is a HandlerThread. The unlock
        // is posted to that thread's looper because ReentrantLock.unlock throws
        // IllegalMonitorStateException on any thread that does not hold the lock. Otherwise this
        // method does nothing.
        if(tStartPaymentThread != null && tStartPaymentThread.isAlive() && tStartPaymentThread instanceof HandlerThread){
            HandlerThread thread = (HandlerThread)tStartPaymentThread;
            Handler handler = new Handler(thread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the target thread because the lock may already have been
                    // released by the time the post runs.
                    if(mLock != null && mLock.isLocked()){
                        mLock.unlock();
                    }

                }
            });

        }
    }
    /**
     * 余额支付
     */
    final void balanceConsume(String orderid, String passwd, final String amount, final String productname,String extra, final PayDialog dialog, final PasswordDialog passwordDialog){
        // 显示等待进度条
        DialogMaker.showProgressDialog(getActivity(),"",false);
        // 调用余额支付接口,以及处理结果
        WalletApi.payOrder(orderid, passwd, new MinaApi.ResultCallback<Void>() {
            // On success the progress dialog and whichever dialogs were passed in are closed. The
            // success screen gets the amount exactly as the caller gave it.
            @Override
            public void onSuccess(Void data) {
                DialogMaker.dismissProgressDialog();
                if(dialog!=null){
                    dialog.dismiss();
                }

                if(passwordDialog!= null){
                    passwordDialog.dismiss();
                }

                if (getActivity() != null) {
                    PayStateActivity.start(getActivity(), true, amount, "", orderid, productname, extra);
                }
            }

            @Override
            public void onFailed(String errorCode, String message) {
                DialogMaker.dismissProgressDialog();
                // For code 10321 no dialog is closed. The alert's first button clears the entered
                // password for a retry; the second also opens ForgetPayPswActivity. Without an
                // activity the input is cleared at once.
                if(TextUtils.equals(errorCode,"10321")){ // 密码输入错误
                    if (getActivity() != null) {
                        AlertDialogHelper.getInstance().showDialog(getActivity(), "", TextUtils.isEmpty(message) ? "" :message, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if(dialog!=null){
                                    dialog.resetInput();
                                }
                                if(passwordDialog!=null){
                                    passwordDialog.clearPassword();
                                }
                            }
                        },"", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (getActivity() != null) {
                                    getActivity().startActivity(new Intent(getActivity(), ForgetPayPswActivity.class));
                                }
                                if(dialog!=null){
                                    dialog.resetInput();
                                }
                                if(passwordDialog!=null){
                                    passwordDialog.clearPassword();
                                }
                            }
                        });
                    }else{
                        if(dialog!=null){
                            dialog.resetInput();
                        }
                        if(passwordDialog!=null){
                            passwordDialog.clearPassword();
                        }
                    }
                }else{
                    // Every other failure closes both dialogs. Code 4040 shows a message dialog.
                    // Other codes show a toast with the code appended, open the failure state
                    // screen and pass the code to the auth checker.
                    if(TextUtils.equals("4040",errorCode)){
                        MessageDialog.showMessage(getActivity(),errorCode,message);
                    }else{
                        ToastUtils.show((TextUtils.isEmpty(message) ? "" : message) + errorCode);
                        if(getActivity() != null){
                            PayStateActivity.start(getActivity(), false, amount + "", "", orderid, productname, extra);
                        }
                        PhysicalAuthChecker.getInstance().checkAuth(errorCode,null);
                    }

                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                    if(passwordDialog!= null){
                        passwordDialog.dismiss();
                    }


                }
            }
        });
    }

    /**
     * 同步cookie
     */
    private void syncCookie(){
        // createInstance must come before CookieSyncManager.getInstance, which throws
        // IllegalStateException if no instance was created.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
    }

    public void updateTitleBar(WebView browser, String url) {
        // Marks the page as loaded in the shared SessionHolder. onHiddenChanged reloads only while
        // this flag is false, and onDestroyView clears it.
        SessionHolder.getInstance().setLoaded(true);
        DialogMaker.dismissProgressDialog(); // 加载完毕，关掉等待进度条

        if(TextUtils.equals(url,"")){
            if(rl_back!=null){
                rl_back.setVisibility(View.GONE);
            }
            if(index_title!=null){
                index_title.setVisibility(View.VISIBLE);
                index_title.setText(browser.getTitle());
            }
            if(title!=null){
                title.setVisibility(View.GONE);
            }
        }else{
            if(rl_back!=null){
                rl_back.setVisibility(View.VISIBLE);
            }
            if(title!=null){
                title.setVisibility(View.VISIBLE);
            }
            if(index_title!=null){
                index_title.setVisibility(View.GONE);
            }
        }

        // The page title fills the main title only when no fixed mTitle is set, the same rule
        // onPageFinished applies.
        if (title != null && browser!=null) {

            if (TextUtils.isEmpty(mTitle)) {
                title.setText(browser.getTitle());
            }
        }

    }
    /**
     * Installed in init. It decides on each navigation whether the bridge is attached, where links
     * that are not web pages go, and it refuses pages with certificate errors.
     */
    private class X5WebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (title != null && view != null && TextUtils.isEmpty(mTitle)) {
                title.setText(view.getTitle());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            // runIfSafe receives stopLoading to run. When it returns true, both bridge names are
            // removed. Otherwise a trusted URL gets the bridge and any other URL loses it, so
            // going from a trusted page to an untrusted one detaches it.
            if(LinkSafety.runIfSafe(WebViewFragment.this.getContext(), url, view::stopLoading)) {
                view.removeJavascriptInterface("");
                view.removeJavascriptInterface("android");
            }  else if (UrlUtil.isTrustedUrl(url)){
                view.addJavascriptInterface(mMyjsBridge, "");
            }else {
                view.removeJavascriptInterface("");
            }
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Every resource URL is logged at error level. Loading itself is left to the default
            // client.
            Log.e("mosr",request.getUrl().toString());
            return super.shouldInterceptRequest(view, request);
        }
        /**
         * SSL 证书错误时取消加载, webview加载时会出现空白
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel is called and proceed never is, so any certificate error ends the load.
            handler.cancel();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without a context nothing is intercepted and the WebView loads the URL itself.
            if(WebViewFragment.this.getContext() == null)
                return false;
            try {
                if (!TextUtils.isEmpty(url)) {
                    if(url.startsWith("intent://")){
                        try {
                            Intent intent = Intent.parseUri(url,	Intent.URI_INTENT_SCHEME);
                            if(intent == null){
                                return false;
                            }
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            List<ResolveInfo> resolves = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                            if (resolves == null || resolves.isEmpty()) {
                                ToastUtils.show("\u5c1a\u672a\u5b89\u88c5\u6b64\u5e94\u7528\uff01");
                            } else {
                                // A request code of -1 starts the activity without asking for a
                                // result, and only if it is not already on top.
                                getActivity().startActivityIfNeeded(intent, -1);
                            }
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    // Any URL that does not start with http ends here and returns true, so the
                    // WebView never tries to load it.
                    if ((!url.startsWith("http") && !url.startsWith("https"))) {
                        if ((!url.startsWith("")) && (!url.startsWith("https://u.wechat.com/")) && !TextUtils.equals(url.toString(),"about:blank")) {
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addCategory("android.intent.category.BROWSABLE");
                                intent.setComponent(null);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    intent.setSelector(null);
                                }
                                if (intent != null) {
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show("\u5c1a\u672a\u5b89\u88c5\u6b64\u5e94\u7528\uff01");
                            }
                        }else{
                            ToastUtils.show("");
                        }
                        return true;
                    }
                }
            }catch (Exception e){
                // Exceptions in the checks above are logged, and the URL falls through to the test
                // below.
                e.printStackTrace();
            }

            // A URL containing http anywhere, including https, is loaded in this same WebView and
            // reported as handled. Other URLs go to the default handling.
            if (url.contains("http") || url.contains("https")) {
                view.loadUrl(url);
            }else{
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    }

    @Override
    public void initView() {
        init();
        // A fixed mTitle is set right away; otherwise page titles fill the title later through
        // updateTitleBar and onPageFinished.
        if(!TextUtils.isEmpty(mTitle)){
            title.setText(mTitle);
        }
        mWebView.setmWebViewonLoadListener(new FoundWebViewListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.single_item_menu, menu);
        // Item id 1001 is the refresh entry handled in onOptionsItemSelected.
        menu.add(0, 1001, 0,"");// 添加刷新按钮

    }

    @Override
    public void onDestroyView() {
        String loaded = ""+ SessionHolder.getInstance().isLoaded();
        // Clearing the shared flag makes the next onHiddenChanged(false) load the page again.
        SessionHolder.getInstance().setLoaded(false);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The page reloads only when updateTitleBar has not yet marked it loaded. The progress
        // dialog appears 300 ms later and is closed by updateTitleBar when loading finishes.
        if(!hidden&&!SessionHolder.getInstance().isLoaded()){// 更新 webview
            mWebView.loadPage("");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogMaker.showProgressDialog(getActivity(), "", true);
                }
            },300);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1001:
                if(mWebView!=null){
                    // With a current URL the page reloads. Without one, a fresh load starts
                    // instead.
                    if(!TextUtils.isEmpty(mWebView.getUrl()))
                        mWebView.reload();
                    else{
                        mWebView.loadUrl("");
                    }
                }
                break;
            case R.id.btn_right:
                if(mWebView!=null){
                    share();
                }

                break;
        }
        // The return value comes from the superclass, even for the items handled above.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem shareItem = menu.findItem(R.id.btn_right);
        if (shareItem != null) {
            // The share item stays in the overflow menu instead of the action bar.
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            shareItem.setTitle("");
        }
    }

    @OnClick({R.id.rl_back,R.id.refresh,R.id.share,R.id.more,R.id.layoutMenu})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.rl_back:
                // Back only moves through the WebView's own history. On the first page it does
                // nothing and does not leave the screen.
                if(mWebView!=null&&mWebView.canGoBack()){
                        mWebView.goBack();
                }
                break;
            case R.id.more:
                // The more button toggles the pop-up menu. Refresh and share close it after
                // acting, and tapping the menu layout itself closes it too.
                if(layoutMenu.getVisibility() == View.GONE){
                    layoutMenu.setVisibility(View.VISIBLE);
                }else if(layoutMenu.getVisibility() == View.VISIBLE){
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.refresh:
                if(mWebView!=null){
                    if(!TextUtils.isEmpty(mWebView.getUrl())){
                        mWebView.reload();
                    }else{
                        mWebView.loadPage("");
                    }
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.share:
                if(mWebView!=null){
                    share();
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.layoutMenu:
                if(layoutMenu.getVisibility() == View.VISIBLE){
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
        }
    }
    private void share(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The page is asked for share data through Velsanor.prototype.shareInfo. The callback
            // receives the script's result as JSON text.
            mWebView.evaluateJavascript("javascript:Velsanor.prototype.shareInfo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    String link = mWebView.getUrl();
                    // The defaults come from the WebView: the link is the current URL, and the
                    // title is mTitle or else the page title.
                    String title = !TextUtils.isEmpty(mTitle)? mTitle : mWebView.getTitle();
                    String description = !TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mTitle)? mWebView.getTitle() : mTitle;
                    String from = "Mina";
                    String logo = "";
                    String shareIco = "";
                    // A page with no result returns the text null, which keeps the defaults. If an
                    // object comes back, every field is read from it, so a missing key becomes
                    // null instead of the default.
                    if (!TextUtils.isEmpty(s) && !TextUtils.equals("null",s)){
                        JSONObject jsonObject = JSON.parseObject(s);
                        if(jsonObject != null){
                            link = jsonObject.getString("link");
                            title = jsonObject.getString("title");
                            description = jsonObject.getString("desc");
                            from =jsonObject.getString("from");
                            logo = jsonObject.getString("logo");
                            shareIco = jsonObject.getString("shareIco");
                        }
                    }
                    QueryMessageBean messageBean = new QueryMessageBean();
                    // The fields are packed as JSON into a type 17 message and handed to
                    // ChooseSessionNewActivity.
                    messageBean.setContent_type(17);
                    JsonObject jsObj = new JsonObject();
                    jsObj.addProperty("cx_title", title);
                    jsObj.addProperty("cx_content", description);
                    jsObj.addProperty("cx_page_url", link);
                    jsObj.addProperty("cx_app_name", from);
                    jsObj.addProperty("cx_app_icon", logo);
                    jsObj.addProperty("cx_page_image",shareIco);
                    messageBean.setContent(jsObj.toString());
                    ChooseSessionNewActivity.startAction(getActivity(),messageBean,false);
                }
            });

        } else {
            // Before API 19 evaluateJavascript is not available, so the page is not asked. Only
            // the URL, titles and a fixed app name are shared, with no logo or image.
            String link = mWebView.getUrl();
            String title = !TextUtils.isEmpty(mTitle)? mTitle : mWebView.getTitle();
            String description = !TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mTitle)? mWebView.getTitle() : mTitle;
            QueryMessageBean messageBean = new QueryMessageBean();
            messageBean.setContent_type(17);
            JsonObject jsObj = new JsonObject();
            jsObj.addProperty("cx_title", title);
            jsObj.addProperty("cx_content", description);
            jsObj.addProperty("cx_page_url", link);
            jsObj.addProperty("cx_app_name", "Mina");
            messageBean.setContent(jsObj.toString());
            ChooseSessionNewActivity.startAction(getActivity(),messageBean,false);
        }
    }

    public DialogBuilder.Builder getmBuilder() {
        // Created on first use and then reused, so isShowing in showPayDialog always checks the
        // same builder.
        if(mBuilder == null){
            mBuilder = new DialogBuilder.Builder(getActivity());
        }
        return mBuilder;
    }

    public void openAuthScheme() {
        Map<String, String> params = new HashMap<>();
        params.put("url",
                "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init");
        // The fragment's context is read through a weak reference; other fields are reached
        // through the enclosing instance.
        WeakReference fragmentRef = new WeakReference<>(this);
        new OpenAuthTask(getActivity())
                .execute("__AliPayAuth__", OpenAuthTask.BizType.AccountAuth, params, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultCode, String memo, Bundle bundle) {
                if (mWebView == null) {// 页面已关闭
                    return;
                }
                Context context = ((WebViewFragment) fragmentRef.get()).getContext();
                // The code comes from the result bundle under auth_code. A missing bundle or key
                // gives null, which escapeJsString turns into the text null for the page.
                String authCode = bundle == null ? null : (String) bundle.get("auth_code");
                if (context != null) {
                    String message = "onResult: "
                            + String.format("",
                            Integer.valueOf(resultCode), memo, bundleToString(bundle));
                }
                // The result goes back to the page through Velsanor.prototype.AliPayAuthCallback,
                // escaped the same way as the token callback.
                String script = "javascript:Velsanor.prototype.AliPayAuthCallback('" + escapeJsString(authCode)
                        + "')";
                mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {}
                });
            }
        }, true);
    }

    public void reLoad() {
        // Does nothing when the WebView was never bound or has already been cleared.
        if (mWebView != null) {
            mWebView.reload();
        }
    }
}
