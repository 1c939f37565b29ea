/*
 * Applies the result of one friends-circle feed request to the activity's shared list state
 * (mData, mPage, mLoadMoreEnable, the adapter and its footer) and to its views. Both callbacks
 * drop the result unless its version still equals activity.listRequestVersion, the account is
 * still the logged-in one and the activity is alive, so only the newest request for the current
 * user is applied. Page 1 rebuilds the list with the user's unsent posts in front and caches
 * server moments in the database, while higher pages append. A user status other than "1" disables
 * the feed.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jalrino.talk.R
import com.jalrino.talk.app.AppApplication
import com.jalrino.talk.greendao.Entity.FriendCircleListDatabaseEntity
import com.jalrino.talk.ui.account.ApiClient
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleEmptyRecommendAdapter
import com.jalrino.talk.ui.friendscircle.entity.FriendsCircleListEntity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.main.discovery.DiscoveryUpdateChecker
import com.jalrino.talk.widget.DownZoomRecyclerView
import com.jalrino.talk.widget.MySwipeRefreshLayout
import com.netease.nim.uikit.UserCache

/**
 * The version, account and page are fixed when the request is made. Page 1 is handled as a
 * refresh, and any larger page as a load-more.
 */
internal class FriendCircleListCallback(
    val activity: FriendCircleActivity,
    private val version: Int,
    private val account: String,
    private val page: Int
) : ApiClient.ResultCallback<FriendsCircleListEntity> {

    override fun onSuccess(entity: FriendsCircleListEntity?) {
        // Ignore responses to outdated requests or for another account
        if (this.version != this.activity.listRequestVersion || this.activity.isFinishing || this.activity.isDestroyed || !TextUtils.equals(this.account, UserCache.getAccount())) {
            return
        }
        // Once the check above passes, the refresh spinner stops for every outcome, including an
        // empty or missing body.
        if (this.activity.findViewById<MySwipeRefreshLayout>(R.id.mSwipeRefreshLayout_afc) != null) {
            this.activity.findViewById<MySwipeRefreshLayout>(R.id.mSwipeRefreshLayout_afc).isRefreshing = false
        }
        // With no body or result data, only a load-more page is marked failed. A page 1 result
        // leaves the list and flags as they were.
        if (entity == null || entity.getResultData() == null) {
            if (this.page > 1 && this.activity.mFriendCircleAdapter != null) {
                this.activity.mFriendCircleAdapter!!.loadMoreFail()
            }
        } else {
            // Own posts that are still being sent stay in the list
            val pendingPublished = mutableListOf<MomentsBean>()
            // These are collected before any clearing so that a page 1 refresh can put them back.
            // Any send state other than 0 counts.
            for (item in activity.mData!!) {
                if (item.getmSendState() != 0 && TextUtils.equals(item.getAccid(), UserCache.getAccount())) {
                    pendingPublished.add(item)
                }
            }
            // A null user skips this check and counts as allowed. Otherwise the status is compared
            // as text, so any value but "1" (for example 0 or 2) disables the feed.
            if (entity.getResultData()!!.getUser() != null && !entity.getResultData()!!.getUser()!!.getStatus().toString()
                    .equals("1")
            ) {
                this.activity.circlePublishingAllowed = false
                this.activity.btn_right?.setVisible(false)
                (this.activity.findViewById<View>(R.id.mRecyclerView_afc) as DownZoomRecyclerView).setbEnable(false)
                this.activity.findViewById<View>(R.id.frl_afc_moments).visibility = View.VISIBLE
                this.activity.findViewById<View>(R.id.mConstraintLayout_afc_empty).visibility = View.GONE
                // The disabled header replaces the list only while the adapter has fewer than two
                // headers.
                if (this.activity.mFriendCircleAdapter != null && this.activity.mFriendCircleAdapter!!.headerLayoutCount < 2) {
                    this.activity.mFriendCircleAdapter!!.getData().clear()
                    this.activity.mFriendCircleAdapter!!.notifyDataSetChanged()
                    this.activity.mFriendCircleAdapter!!.addHeaderView(
                        LayoutInflater.from(this.activity).inflate(R.layout.empty_firend_circle_disable, null)
                    )
                }
                // Returning here also skips markSeen and the recycler's onFinish call at the end
                // of the method.
                return
            }
            this.activity.circlePublishingAllowed = true
            this.activity.btn_right?.setVisible(true)
            if (entity.getResultData()!!.getMoments() != null) {
                // An empty page turns load-more off. mPage records this page even when it brought
                // no items.
                this.activity.mLoadMoreEnable = !entity.getResultData()!!.getMoments().isEmpty()
                this.activity.mPage = this.page
                if (!entity.getResultData()!!.getMoments().isEmpty()) {
                    // A new list is handed to the adapter so that the items added below are the
                    // ones it displays.
                    if (this.activity.mData == null) {
                        this.activity.mData = ArrayList()
                        if (this.activity.mFriendCircleAdapter != null) {
                            this.activity.mFriendCircleAdapter!!.setNewData(this.activity.mData)
                        }
                    } else if (this.page == 1) {
                        this.activity.mData!!.clear()
                    }
                    if (this.page == 1) {
                        // On refresh, the empty-feed footer left by an earlier empty first page is
                        // removed before real moments are shown.
                        if (this.activity.emptyFeedView != null) {
                            this.activity.mFriendCircleAdapter!!.removeFooterView(this.activity.emptyFeedView)
                        }
                        this.activity.findViewById<View>(R.id.frl_afc_moments).visibility = View.VISIBLE
                        this.activity.findViewById<View>(R.id.mConstraintLayout_afc_empty).visibility = View.GONE
                        if (this.activity.btn_right != null) {
                            this.activity.btn_right!!.setVisible(true)
                        }
                    }
                    if (this.page == 1) {
                        // Unsent own posts go back in first, so they stay at the top. For example,
                        // 2 pending posts and 10 server moments give 12 items. If a pending post
                        // already has a published id equal to a server moment's id, that moment is
                        // skipped and 11 remain.
                        this.activity.mData!!.addAll(pendingPublished)
                    }
                    // Skip server moments that are already shown as published local posts
                    this.activity.mData!!.addAll(entity.getResultData()!!.getMoments().filter { remote ->
                        pendingPublished.none { local -> local.getId() == remote.getId() && local.hasPublishedId() }
                    })
                    if (this.activity.mFriendCircleAdapter != null) {
                        this.activity.mFriendCircleAdapter!!.loadMoreComplete()
                        this.activity.mFriendCircleAdapter!!.notifyDataSetChanged()
                    }
                    if (this.page == 1) {
                        // Only a first page is cached, and clearPublishedCache runs before the
                        // rows are built. Each non-null moment keeps its whole bean as JSON in
                        // mFullData. Accid is set to the viewing account, not the author's.
                        this.activity.clearPublishedCache()
                        val list = mutableListOf<FriendCircleListDatabaseEntity>()
                        for (momentsBean in entity.getResultData()!!.getMoments()) {
                            if (momentsBean != null) {
                                val databaseEntity = FriendCircleListDatabaseEntity()
                                databaseEntity.setMoment_id(momentsBean.getId().toString()).setIcon(momentsBean.getIcon())
                                    .setName(momentsBean.getName()).setAccid(UserCache.getAccount()).setUser_id(momentsBean.getUser_id())
                                    .setContent(momentsBean.getContent()).setCreate_time(momentsBean.getCreate_time())
                                    .setLikeid(momentsBean.getLikeid()).setLikenum(momentsBean.getLikenum())
                                    .setLink(momentsBean.getLink()).setLink_type(momentsBean.getLink_type())
                                    .setReplynum(momentsBean.getReplynum()).setmYear(momentsBean.getmYear())
                                    .setStatus(momentsBean.getStatus()).setmFullData(Gson().toJson(momentsBean))
                                list.add(databaseEntity)
                            }
                        }
                        // insertOrReplaceInTx writes all rows in one transaction. It is skipped
                        // when every moment was null.
                        if (list.isNotEmpty()) {
                            AppApplication.getDaoSession()
                                .getFriendCircleListDatabaseEntityDao().insertOrReplaceInTx(list)
                        }
                    }
                } else if (this.page == 1 && entity.getResultData() != null && entity.getResultData()!!.getFriends() != null) {
                    this.activity.mFriendCircleAdapter!!.loadMoreEnd()
                    this.activity.clearPublishedCache()
                    if (this.activity.mFriendCircleAdapter != null) {
                        this.activity.mFriendCircleAdapter!!.getData().clear()
                        this.activity.mData!!.addAll(pendingPublished)
                        this.activity.mFriendCircleAdapter!!.notifyDataSetChanged()
                    }
                    this.activity.findViewById<View>(R.id.frl_afc_moments).visibility = View.VISIBLE
                    this.activity.findViewById<View>(R.id.mConstraintLayout_afc_empty).visibility = View.GONE
                    // The footer is built once and reused by later responses.
                    if (this.activity.emptyFeedView == null) {
                        val layout = ConstraintLayout(this.activity)
                        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        LayoutInflater.from(this.activity).inflate(R.layout.layout_friend_circle_empty, layout, true)
                        this.activity.emptyFeedView = layout
                    }
                    val emptyView = this.activity.emptyFeedView!!
                    // Removing the footer before adding it keeps it from appearing twice. It is
                    // shown only when there are no unsent own posts.
                    this.activity.mFriendCircleAdapter!!.removeFooterView(emptyView)
                    if (pendingPublished.isEmpty()) {
                        this.activity.mFriendCircleAdapter!!.addFooterView(emptyView)
                    }
                    emptyView.findViewById<View>(R.id.btn_lfce_post_dynamic)
                        .setOnClickListener(PostDynamicClickListener(this))
                    // Each response gets a new recommendation adapter. Nested scrolling is off so
                    // the inner list moves with the outer feed.
                    val adapter = FriendCircleEmptyRecommendAdapter(entity.getResultData()!!.getFriends())
                    val recyclerView = emptyView.findViewById<RecyclerView>(R.id.mRecyclerView_lfce_recommend)
                    recyclerView.layoutManager = LinearLayoutManager(this.activity)
                    recyclerView.adapter = adapter
                    recyclerView.isNestedScrollingEnabled = false
                } else if (this.page > 1 && this.activity.mFriendCircleAdapter != null) {
                    this.activity.mFriendCircleAdapter!!.loadMoreEnd()
                }
            } else if (this.page > 1 && this.activity.mFriendCircleAdapter != null) {
                this.activity.mFriendCircleAdapter!!.loadMoreFail()
            }
        }
        // The discovery marker is cleared only after a first page that returned result data and
        // was not disabled.
        if (this.page == 1 && entity != null && entity.getResultData() != null) {
            DiscoveryUpdateChecker.getInstance().markSeen(1)
        }
        (this.activity.findViewById<View>(R.id.mRecyclerView_afc) as DownZoomRecyclerView).onFinish()
    }

    override fun onFailed(code: String, errorMsg: String) {
        if (this.version != this.activity.listRequestVersion || this.activity.isFinishing || this.activity.isDestroyed || !TextUtils.equals(this.account, UserCache.getAccount())) {
            return
        }
        // On a failed first page, every item whose accid differs from this callback's account is
        // dropped. mPage returns to 0 and load-more is re-enabled, so the next request starts over.
        if (this.page == 1) {
            this.activity.mData!!.removeAll { it.getAccid() != account }
            this.activity.mPage = 0
            this.activity.mLoadMoreEnable = true
            this.activity.mFriendCircleAdapter!!.notifyDataSetChanged()
        }
        if (this.activity.findViewById<MySwipeRefreshLayout>(R.id.mSwipeRefreshLayout_afc) != null) {
            this.activity.findViewById<MySwipeRefreshLayout>(R.id.mSwipeRefreshLayout_afc).isRefreshing = false
        }
        // A failed later page is reported as a load-more failure. A failed first page just ends
        // the loading state.
        if (this.page > 1 && this.activity.mFriendCircleAdapter != null) {
            this.activity.mFriendCircleAdapter!!.loadMoreFail()
        } else if (this.page == 1) {
            this.activity.mFriendCircleAdapter!!.loadMoreComplete()
        }
        (this.activity.findViewById<View>(R.id.mRecyclerView_afc) as DownZoomRecyclerView).onFinish()
    }
}
