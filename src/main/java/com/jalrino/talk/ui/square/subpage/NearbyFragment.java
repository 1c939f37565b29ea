/*
 * Shows posts near the device in a paged list with pull-to-refresh and load-more, and shows or
 * hides a blocking overlay from stored account status. On Android 6.0 and above, the first load
 * waits for location permission, and a grant that covers the whole location group starts the
 * request. Each request reads the last known location: GPS if that provider is enabled and has a
 * fix, otherwise the network provider, for which location updates are also registered. With no
 * location, the request ends the spinner and steps the page back without contacting the server.
 * The same generation and user-id guard used for the list drops stale replies, and onDestroyView
 * removes the location listener.
 */
package com.jalrino.talk.ui.square.subpage;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.LogUtils;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.square.adapter.SquareDynamicListAdapter;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;
import com.jalrino.talk.ui.square.bean.SquareHomeData;
import com.jalrino.talk.utils.PrefsUtils;
import com.jalrino.talk.widget.MySwipeRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @ClassName NearbyFragment
 * @Description 碰友广场-同城--Fragment
 */
public class NearbyFragment extends BaseFragment {
    public static final String TAG = NearbyFragment.class.getSimpleName();

    @BindView(R.id.recyclerview_nearby)
    RecyclerView recyclerview_nearby;
    @BindView(R.id.swipeRefreshLayout_nearby)
    MySwipeRefreshLayout swipeRefreshLayout_nearby;

    private SquareDynamicListAdapter mAdapter;
    private int page = 1;
    private List<SquareDynamicData.ResultDataBean.PostsBean> data = new ArrayList<>();


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_nearby;
    }

    /**
     * 判断手机权限
     */
    private boolean checkPermission() {
        // Below Android 6.0 there is no runtime permission to check, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGranted(PermissionConstants.getPermissions("LOCATION"))) {
                // "LOCATION" is added each time the group is not granted. The list is cleared only
                // in onGranted.
                mLackedPermission.add("LOCATION");
            }
            // The permission request runs asynchronously. Loading then continues from onGranted,
            // not from this method's return value.
            if (!mLackedPermission.isEmpty()) {
                PermissionUtils
                        .permission(mLackedPermission.toArray(new String[mLackedPermission.size()]))
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onDenied(List<String> deniedPermissions, List<String> neverAskAgainPermissions) {
                                LogUtils.dTag("mosr", "onPermissionDenied");
                                // Only logs and shows a toast. Nothing is loaded, and the lacked
                                // list is left as it is.
                                ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                            }

                            @Override
                            public void onGranted(List<String> grantedPermissions) {
                                // A load starts only if every permission in the location group was
                                // granted. A partial grant does nothing.
                                if (grantedPermissions.containsAll(Arrays.asList(PermissionConstants.getPermissions("LOCATION")))) {
                                    mLackedPermission.clear();
                                    requestData();
                                }
                            }
                        })
                        .request();
            }
            // Returns false while any permission is lacked, which keeps initData from loading
            // before the user answers.
            return mLackedPermission.isEmpty();
        }
        return true;
    }


    @BindView(R.id.forbit_suqre_root)
    ConstraintLayout forbit_suqre_root;
    private List<SquareHomeData.ResultDataBean.UserBean> dataList;
    private boolean squareViewAlive;
    /**
     * Bumped in initPresenter, onDestroyView and on refresh. Requests capture it so replies from
     * an older generation are dropped.
     */
    private int squareViewGeneration;
    /**
     * Permission group names still needed. It is non-empty from the moment a request is made until
     * it is granted.
     */
    private List<String> mLackedPermission = new ArrayList<>();
    /**
     * The last fix that was sent. Stored as float, so the double coordinates lose precision past
     * about seven significant digits.
     */
    private float longitude = 0;
    private float latitude = 0;

    @Override
    public void initPresenter() {
        squareViewAlive = true;
        squareViewGeneration++;
        dataList = PrefsUtils.getList(getActivity(), "fen_shen_user_info", SquareHomeData.ResultDataBean.UserBean.class);
    }

    /**
     * The location platform calls need location permission, and the platform throws
     * SecurityException without it. Either branch can return null when the provider has no cached
     * fix.
     */
    private Location getLocation(Context context) {
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, but only its cached last fix is read. No GPS updates are requested.
        if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){//判断是否开启GPS定位
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // location可能为空呀 为空的话  用基站定位
            if(location!=null){
                return location;
            }
            return getLngAndLatWithNetwork();
        }
        //以下代码为当GPS未打开的情况下执行
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                locationListener); //当前位置从移动网络获取获取当前地点
        return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }


    @Override
    protected void initView() {
        mAdapter = new SquareDynamicListAdapter(R.layout.item_common_dynamic, data, getActivity());
        recyclerview_nearby.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_nearby.setAdapter(mAdapter);
        initListener();
        initData();
    }

    private void initData() {
        // When permission is still lacked, the first page is requested from onGranted instead.
        if (!checkPermission()){
            return;
        }
        requestData();
    }

    private void initListener() {
        swipeRefreshLayout_nearby.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                page = 1;
                // Bumping the generation drops replies from pages requested before the refresh.
                squareViewGeneration++;
                data.clear();
                mAdapter.notifyDataSetChanged();
                // Load-more stays off until a reply or a missing-location result turns it back on.
                mAdapter.setEnableLoadMore(false);
                requestData();
            }
        });
        mAdapter.disableLoadMoreIfNotFullPage(recyclerview_nearby);
        mAdapter.setOnLoadMoreListener(() -> {
            // The page is raised before the request. Both the failure path and the no-location
            // path lower it again.
            page++;
            requestData();
        }, recyclerview_nearby);
    }

    /**
     * Same guard as the list uses elsewhere. It passes only for a live, added view with a live
     * activity, the matching generation and the same chat user.
     */
    private boolean isSquareRequestCurrent(int generation, String userId) {
        Activity activity = getActivity();
        return squareViewAlive
                && generation == squareViewGeneration
                && isAdded()
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && TextUtils.equals(userId, ChatManager.Instance().getUserId());
    }

    private void requestData() {
        final int generation = squareViewGeneration;
        final String userId = ChatManager.Instance().getUserId();
        if (!isSquareRequestCurrent(generation, userId)) {
            return;
        }
        // Read on every request, so each page uses the current fix rather than the one page 1
        // used.
        Location location = getLocation(getActivity());
        if (location == null) {
            swipeRefreshLayout_nearby.setRefreshing(false);
            mAdapter.setEnableLoadMore(true);
            // On a load-more with no fix, the page goes back and the adapter shows a load failure.
            // On page 1, only the spinner stops.
            if (page > 1) {
                page--;
                mAdapter.loadMoreFail();
            }
            return;
        }
        // Kept in the fields only after a fix is found. A no-location request leaves the previous
        // values.
        longitude = (float) location.getLongitude();
        latitude = (float) location.getLatitude();
        String lon = "requestData:  longitude:" + longitude + " latitude:" + latitude;
        // Asks for the "nearby" feed at the current page with this request's coordinates.
        ServerApi.getSquareDynamics(getActivity(), "nearby", page, longitude, latitude, 0, new ServerApi.ResultCallback<SquareDynamicData>() {
            @Override
            public void onSuccess(SquareDynamicData datas) {
                if (!isSquareRequestCurrent(generation, userId)) {
                    return;
                }
                swipeRefreshLayout_nearby.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
                List<SquareDynamicData.ResultDataBean.PostsBean> dataBeans = datas.getResultData().getPosts();
                // Appends to the field list. The adapter already holds that list, so setNewData
                // passes it the same instance.
                data.addAll(dataBeans);
                mAdapter.setNewData(data);
                // Fewer than 20 posts ends paging. Exactly 20 lets scrolling ask for the next
                // page.
                if (dataBeans.size() < 20) {
                    mAdapter.loadMoreEnd();
                } else {
                    mAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isSquareRequestCurrent(generation, userId)) {
                    return;
                }
                ToastUtils.show(msg);
                // Page 1 is never lowered, so a failed first load retries page 1.
                if (page > 1) {
                    page--;
                }
                swipeRefreshLayout_nearby.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
            }
        });
    }

    /**
     * 获取当前坐标
     */
    public Location getLngAndLatWithNetwork() {
        //1.首先:LocationManager
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        //2.其次:添加一个位置更新的监听方法  请求位置更新功能
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000,0,locationListener);
        //3.从网络上获取位置然后返回
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 位置监听
     */
    LocationListener locationListener = new LocationListener() {
        /**
         * 位置信息变化时触发
         */
        @Override
        public void onLocationChanged(Location arg0) {

        }

        /**
         * 定位状态变化时触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        /**
         * 定位开启时触发
         */
        @Override
        public void onProviderEnabled(String provider) {

        }

        /**
         * 定位禁用时触发
         */
        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public void onDestroyView() {
        squareViewAlive = false;
        // The generation is bumped before teardown, so replies in flight fail the guard.
        squareViewGeneration++;
        Activity activity = getActivity();
        // Removing the listener stops the location manager from holding this fragment's listener
        // after the view is gone. The step is skipped when the fragment has no activity.
        if (activity != null) {
            ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // With an empty cached list the overlay is left unchanged.
            if (dataList.isEmpty()) {
                return;
            }
            // The overlay is hidden only when status is 1 and either freeze_status is 0 or below,
            // or freeze_type is 1. Any other combination shows it.
            if ((PrefsUtils.getIntValue(getActivity(), "status") == 1) && (PrefsUtils.getIntValue(getActivity(), "freeze_status") <= 0 || PrefsUtils.getIntValue(getActivity(), "freeze_type") == 1)) {
                forbit_suqre_root.setVisibility(View.GONE);
            } else {
                forbit_suqre_root.setVisibility(View.VISIBLE);
            }
        }
    }
}
