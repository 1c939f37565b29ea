/*
 * Shows one user's moments feed, the account in the "mAccid" extra, under a profile header, and
 * refreshes it from the server. Every load goes through userFriendCircle, started from
 * initPresenter, pull-to-refresh, the zoom header's refresh, returning from the post or details
 * screens, and later resumes. Each callback checks a request generation, the signed-in account and
 * the viewed account, and drops replies that no longer match. mData is the same list the adapter
 * shows, so it is changed in place and then the adapter is notified. When the feed is the viewer's
 * own, a placeholder item is put at position 0 and opens the post screen when tapped.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.jalrino.common.utils.ImageLoader
import com.jalrino.common.utils.ToastUtils
import com.jalrino.common.base.BaseModel
import com.jalrino.common.base.BasePresenterKT
import com.jalrino.talk.R
import com.jalrino.talk.app.AppApplication
import com.jalrino.talk.base.BaseActivity
import com.jalrino.talk.ui.account.ApiUtils
import com.jalrino.talk.ui.friendscircle.adapter.FriendCirclePreviewAdapter
import com.jalrino.talk.ui.friendscircle.entity.FriendsCircleListEntity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.utils.CircleHeaderController
import com.jalrino.talk.ui.friendscircle.utils.MomentTimeFormatter
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi
import com.jalrino.talk.widget.DownZoomRecyclerView
import com.jalrino.talk.widget.MySwipeRefreshLayout
import com.jalrino.talk.widget.MyToolbar
import com.netease.nim.uikit.UserCache
import com.netease.nim.uikit.common.ui.dialog.DialogMaker
import com.netease.nim.uikit.model.ToolBarOptions
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

import java.util.ArrayList

/**城友圈(我的)
 */
class FriendCirclePreviewActivity:BaseActivity<BasePresenterKT,BaseModel>() {

    /**
     * Built in initView around mData. Callbacks use it without an isInitialized check, except
     * onFailed and onResume.
     */
    lateinit var mFriendCirclePreviewAdapter:FriendCirclePreviewAdapter
    /**
     * The same ArrayList instance the adapter was built with, so clear/addAll here change what the
     * list shows.
     */
    lateinit var mData:ArrayList<MomentsBean>
    /**
     * Account whose moments are loaded. Compared with UserCache.getAccount() to decide whether the
     * feed is the viewer's own.
     */
    var mAccid: String? = ""
    var mNickName: String? = ""
    var mAlias: String? = ""
    var mAvatar: String? = ""

    /**
     * Owns the profile header (mHead). onResume refreshes it, and onActivityResult offers it every
     * result first.
     */
    private var circleHeader: CircleHeaderController? = null
    /**
     * Raised by each userFriendCircle call. A callback whose captured value differs belongs to a
     * superseded request and is ignored.
     */
    private var requestGeneration = 0
    /**
     * False until the first onResume ends, so the first resume does not repeat the load started by
     * initPresenter.
     */
    private var resumedOnce = false
    private fun userFriendCircle(){
        // Captures the generation, signed-in account and requested accid. The callbacks compare
        // all three to current state. For example, two quick refreshes give generations 1 and 2. A
        // late reply to 1 then sees requestGeneration == 2 and returns.
        val mRequestGeneration = ++requestGeneration
        val mCurrentAccount = UserCache.getAccount()
        val mRequestAccid = mAccid
        FriendsCircleApi.getUserMoments(
            mRequestAccid,
            object : ApiUtils.ResultCallback<FriendsCircleListEntity?> {
                override fun onSuccess(result: FriendsCircleListEntity?) {
                    DialogMaker.dismissProgressDialog()
                    // Drops stale replies, and replies arriving after the activity is finishing or
                    // destroyed, before any view is touched.
                    if (mRequestGeneration != requestGeneration || isFinishing || isDestroyed ||
                        mCurrentAccount != UserCache.getAccount() || mRequestAccid != mAccid
                    ) {
                        return
                    }
                    if (findViewById<MySwipeRefreshLayout>(R.id.mSwipeRefreshLayout_afcp)!=null)
                        findViewById<SwipyRefreshLayout>(R.id.mSwipeRefreshLayout_afcp).isRefreshing = false
                    if (result!!.resultData !=null){
                        if (result.resultData!=null&&result.resultData.user!=null){
                            // Any user status other than "1" shows a restricted hint instead of
                            // the feed. Zoom is disabled, and the method returns without changing
                            // mData.
                            if (!TextUtils.equals("1",result.resultData.user.status.toString())){
                                findViewById<DownZoomRecyclerView>(R.id.mRecyclerView_afcp).setbEnable(false)
                                if (mFriendCirclePreviewAdapter!=null){
                                    val headView = LayoutInflater.from(this@FriendCirclePreviewActivity)
                                        .inflate(R.layout.empty_firend_circle_disable, null)
                                    if (headView!=null){
                                        val foot = headView
                                            .findViewById<TextView>(R.id.txt_efcd_hint)
                                        // The hint text depends on whether the restricted user is
                                        // the signed-in account or someone else.
                                        foot.text = if (TextUtils.equals(result.resultData.user.accid, UserCache.getAccount())) "您的城友圈功能已被禁用，无法使用！" else "该用户的城友圈功能已受限制，无法查看！"
                                        // 已有提示头布局时替换，否则添加
                                        if ((if (mFriendCirclePreviewAdapter.headerLayout != null) mFriendCirclePreviewAdapter.headerLayout!!.childCount
                                                else mFriendCirclePreviewAdapter.headerLayoutCount) < 2
                                        ) {
                                            // Index 0 of the header layout holds the profile head
                                            // added in initView. With fewer than two children the
                                            // hint is appended. Otherwise slot 1 is replaced, so
                                            // repeated loads keep one hint. For example, the first
                                            // load sees 1 child and adds; the next sees 2 and
                                            // replaces at 1.
                                            mFriendCirclePreviewAdapter.addHeaderView(headView)
                                        } else {
                                            mFriendCirclePreviewAdapter.setHeaderView(headView, 1)
                                        }
                                    }

                                }
                                return
                            }
                        }
                        if (mData == null){
                            mData = ArrayList<MomentsBean>()
                            if (mFriendCirclePreviewAdapter!=null)
                                mFriendCirclePreviewAdapter.setNewData(mData)
                        }else
                            mData.clear()

                        // Replaces the previous contents; the list was cleared just above.
                        mData.addAll(result.resultData.moments)

                        for (momentsBean in mData){
                            // Derives year and display time from create_time for grouping. A
                            // moment whose time cannot be parsed is kept with those fields unset.
                            try {
                                momentsBean.setmYear(MomentTimeFormatter.parseYear(momentsBean.create_time))
                                momentsBean.setmShowTime(MomentTimeFormatter.parseShowTime(momentsBean.create_time))
                            }catch (e: Exception){}
                        }

                        if (TextUtils.equals(mAccid,UserCache.getAccount()))
                            // For one's own feed, a placeholder dated today is put at index 0. The
                            // click handler treats that position as the post entry, so an own feed
                            // is never empty here.
                            mData.add(0, MomentsBean().setmYear(MomentTimeFormatter.currentYear()).setmShowTime(arrayOf("今天")))

                        if (mFriendCirclePreviewAdapter!=null)
                            mFriendCirclePreviewAdapter.notifyDataSetChanged()

                        // 有数据时移除提示头布局
                        if (mData.isNotEmpty() && (mFriendCirclePreviewAdapter.headerLayout?.childCount ?: 0) >= 2)
                            mFriendCirclePreviewAdapter.removeHeaderView(mFriendCirclePreviewAdapter.headerLayout!!.getChildAt(1))

                        // Only another user's feed with no moments reaches this branch. It shows a
                        // "no data" hint in header slot 1, using the same add-or-replace rule as
                        // above.
                        if ((mData == null || mData.isEmpty())
                            && mFriendCirclePreviewAdapter != null
                        ) {
                            val headView = LayoutInflater.from(this@FriendCirclePreviewActivity)
                                .inflate(R.layout.empty_firend_circle_disable, null)
                            if (headView != null) {
                                val foot = headView
                                    .findViewById<TextView>(R.id.txt_efcd_hint)
                                foot.text = "城友圈暂无数据"
                                if ((if (mFriendCirclePreviewAdapter.headerLayout != null) mFriendCirclePreviewAdapter.headerLayout!!.childCount
                                        else mFriendCirclePreviewAdapter.headerLayoutCount) < 2
                                ) {
                                    mFriendCirclePreviewAdapter.addHeaderView(headView)
                                } else {
                                    mFriendCirclePreviewAdapter.setHeaderView(headView, 1)
                                }
                            }
                        }


                    }
                }

                // Closes the progress dialog, then passes the same staleness guard as onSuccess
                // before changing anything.
                override fun onFailed(errorCode: String?, errorMsg: String?) {
                    DialogMaker.dismissProgressDialog()
                    if (mRequestGeneration != requestGeneration || isFinishing || isDestroyed ||
                        mCurrentAccount != UserCache.getAccount() || mRequestAccid != mAccid
                    ) {
                        return
                    }
                    if (this@FriendCirclePreviewActivity::mData.isInitialized)
                        mData.clear()
                    if (this@FriendCirclePreviewActivity::mFriendCirclePreviewAdapter.isInitialized)
                        // Empties the shown list so the user does not see old moments after a
                        // failed load.
                        mFriendCirclePreviewAdapter.setNewData(mData as List<MomentsBean?>)
                    // Toasts only a non-blank server message, then stops the refresh spinner.
                    if (errorMsg != null && !errorMsg.isBlank())
                        ToastUtils.showToast(errorMsg)

                    if (findViewById<MySwipeRefreshLayout>(R.id.mSwipeRefreshLayout_afcp)!=null)
                        findViewById<SwipyRefreshLayout>(R.id.mSwipeRefreshLayout_afcp).isRefreshing = false

                }
            })

    }


    override fun initPresenter() {
        // A missing extra leaves the field null. The isEmpty check below then skips the load.
        mAccid = if (intent != null) intent.getStringExtra("mAccid") else ""
        mNickName = if (intent != null) intent.getStringExtra("mNickName") else ""
        mAlias = if (intent != null) intent.getStringExtra("mAlias") else ""
        mAvatar = if (intent != null) intent.getStringExtra("mAvatar") else ""

        // The first load starts here. With no accid, nothing is requested and the list stays
        // empty.
        if (!TextUtils.isEmpty(mAccid)){
            userFriendCircle()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_friend_circle_preview
    }

    override fun initView() {
        setToolBar(findViewById<MyToolbar>(R.id.mToolbar), ToolBarOptions())
        val mTxtTitle = findViewById<TextView>(R.id.txt_title)
        val mIsMyCircle = TextUtils.equals(mAccid, UserCache.getAccount())
        // For another user, the title is the nickname plus the alias in parentheses when one is
        // set. For example, nickname "A" with alias "B" gives "A(B)".
        mTxtTitle.text = if (!mIsMyCircle) mNickName+(if (!TextUtils.isEmpty(mAlias)) "($mAlias)" else "") else "我的城友圈"

        // Created before the adapter so both share this instance, which the callbacks then mutate.
        mData = ArrayList<MomentsBean>()
        mFriendCirclePreviewAdapter = FriendCirclePreviewAdapter(
            R.layout.item_friend_circle_preview,
            mData
        )

        val mHead = LayoutInflater.from(this).inflate(R.layout.head_friend_circle, null)
        mFriendCirclePreviewAdapter!!.addHeaderView(mHead)

        // Null-safe own-feed test used for the header text and for CircleHeaderController.
        val mIsMy = !mAccid.isNullOrEmpty() && mAccid == UserCache.getAccount()
        mHead.findViewById<TextView>(R.id.circle_home_identity).text = if (mIsMy) "我的城友圈" else mNickName ?: ""

        circleHeader = CircleHeaderController(
            this,
            mHead,
            mAccid ?: "",
            mIsMy
        )

        findViewById<DownZoomRecyclerView>(R.id.mRecyclerView_afcp).layoutManager = LinearLayoutManager(this)
        findViewById<DownZoomRecyclerView>(R.id.mRecyclerView_afcp).adapter = mFriendCirclePreviewAdapter
        findViewById<DownZoomRecyclerView>(R.id.mRecyclerView_afcp).setHasFixedSize(true)
        findViewById<DownZoomRecyclerView>(R.id.mRecyclerView_afcp).setNestedScrollingEnabled(false)
        //下拉放大布局
        findViewById<DownZoomRecyclerView>(R.id.mRecyclerView_afcp).setbEnable(false)
        val mImageView = mHead.findViewById<ImageView>(R.id.img_hfc_bg)
        findViewById<DownZoomRecyclerView>(R.id.mRecyclerView_afcp).setmImageView(mImageView)
            .setmRenovateListener(object : DownZoomRecyclerView.RenovateListener {
                // The zoom header's refresh shows a progress dialog and reloads. The load
                // callbacks dismiss that dialog.
                override fun onRenovate() {
                    //执行刷新操作
                    DialogMaker.showProgressDialog(
                        this@FriendCirclePreviewActivity,
                        "加载中...",
                        true
                    )
                    userFriendCircle() //网络请求
                }
            })
        // Lets pull-to-refresh from either direction reload the feed.
        if (findViewById<MySwipeRefreshLayout>(R.id.mSwipeRefreshLayout_afcp)!=null)
            findViewById<MySwipeRefreshLayout>(R.id.mSwipeRefreshLayout_afcp)
                .setOnRefreshListener { direction: SwipyRefreshLayoutDirection ->
                    userFriendCircle()
                }

        // Ignores positions outside mData. For one's own feed, position 0 is the placeholder and
        // opens the post screen with "doPost" set.
        mFriendCirclePreviewAdapter!!.setOnItemClickListener { adapter, v, position ->
            if (position in 0..mData.size - 1 && mData != null && mData.size > position) {
                //发布城友圈
                if (position == 0 && TextUtils.equals(mAccid, UserCache.getAccount())) {
                    val mBundle = Bundle()
                    mBundle.putBoolean("doPost", true) //是否弹出选择相机或图库
                    startActivityForResult(
                        PostDynamicActivity::class.java,
                        mBundle,
                        FriendCircleActivity.requestCodePost()
                    )
                } else {
                    // Only moments with a published id open details, passing the id and list
                    // position. Items without one do nothing when tapped.
                    if (mData[position].hasPublishedId()) {
                        val ids = mData[position].id.toString()
                        val mBundle = Bundle()
                        mBundle.putString("mMomentID", ids)
                        mBundle.putInt("mPostion", position)
                        startActivityForResult(
                            FriendCircleDetailsActivity::class.java,
                            mBundle,
                            FriendCircleActivity.requestCodeDetails()
                        )
                    }
                }
            }
        }
        // 头像
        ImageLoader.loadImage(AppApplication.getInstance(), mHead.findViewById<ImageView>(R.id.img_hfc_avatar), mAvatar)
        // Hides the notices entry in the header on this screen.
        mHead.findViewById<View>(R.id.txt_hfc_notices).visibility = View.GONE

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The header controller gets first claim on each result. If it handles the result, the
        // feed logic below is skipped.
        if (circleHeader?.handleActivityResult(requestCode, resultCode, data) == true) return
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FriendCircleActivity.requestCodeSelectMedia()) {
                // Media picked from the selector is forwarded to the post screen as a parcelable
                // list, with cached-image loading turned on.
                val selectList: MutableList<LocalMedia?> = PictureSelector.obtainMultipleResult(data)
                val mBundle = Bundle()
                mBundle.putBoolean("mLoadCacheImages", true) //是否加载缓存图片
                mBundle.putBoolean("doPost", true) //是否弹出选择相机或图库
                mBundle.putParcelableArrayList(
                    "mediaList",
                    selectList as ArrayList<LocalMedia>
                )
                startActivityForResult(
                    PostDynamicActivity::class.java,
                    mBundle,
                    FriendCircleActivity.requestCodePost()
                )
            } else if (requestCode == FriendCircleActivity.requestCodePost() || requestCode == FriendCircleActivity.requestCodeDetails()) {
                // Returning OK from posting or from details reloads the feed so new or changed
                // moments appear.
                userFriendCircle()
            }
        }
    }

    /**
     * 设置城友圈特定的Menu
     */
    var btn_right: MenuItem? = null
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the single-item menu. onPrepareOptionsMenu then hides its only item.
        menuInflater.inflate(R.menu.single_item_menu,menu)
        return true
    }
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs after each invalidateOptionsMenu in onResume, so the right button stays hidden.
        btn_right = menu.findItem(R.id.btn_right)
        btn_right?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the header and the menu on every resume, including the first.
        circleHeader?.refresh()
        invalidateOptionsMenu()
        // Reloads only on later resumes, once the adapter exists. The first load comes from
        // initPresenter.
        if (resumedOnce && this::mFriendCirclePreviewAdapter.isInitialized){
            // For another user's feed the old moments are cleared before reloading. One's own feed
            // keeps its items on screen until the reply replaces them.
            if (mAccid != UserCache.getAccount()) {
                mData.clear()
                mFriendCirclePreviewAdapter.notifyDataSetChanged()
            }
            userFriendCircle()
        }
        resumedOnce = true

    }



}
