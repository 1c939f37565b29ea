package com.jalrino.talk.ui.friendscircle.activity

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean
import com.selbelia.mpImSdk.Remote.ChatManager
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.jalrino.common.util.ImageLoader
import com.jalrino.common.util.ToastUtil
import com.jalrino.common.base.BaseModel
import com.jalrino.common.base.BasePresenterKT
import com.jalrino.talk.R
import com.jalrino.talk.app.AppApplication
import com.jalrino.talk.base.BaseActivity
import com.jalrino.talk.greendao.gen.FriendCircleListDatabaseEntityDao
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleAdapter
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleCommentAdapter
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleDetailsCommentAdapter
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.utils.CircleDraftStore
import com.jalrino.talk.ui.friendscircle.utils.CircleHeaderController
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi
import com.jalrino.talk.ui.friendscircle.utils.CircleEventListener
import com.jalrino.talk.ui.team.activity.UserDataActivity
import com.jalrino.talk.ui.x5.X5WebViewActivity
import com.jalrino.talk.utils.ErrorMessageHelper
import com.jalrino.talk.utils.KeyboardUtils
import com.jalrino.talk.widget.DownZoomRecyclerView
import com.jalrino.talk.widget.MyToolbar
import com.netease.nim.uikit.UserCache
import com.netease.nim.uikit.common.ui.dialog.DialogMaker
import com.netease.nim.uikit.common.util.string.StringUtil
import com.netease.nim.uikit.model.ToolBarOptions
import com.netease.nim.uikit.reminder.ReminderItem
import com.netease.nim.uikit.reminder.ReminderManager
import com.netease.nim.uikit.session.emoji.IEmoticonSelectedListener
import com.netease.nim.uikit.session.emoji.MoonUtil
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import kotlin.text.isBlank
import kotlinx.android.synthetic.main.activity_friend_circle.*
import kotlinx.android.synthetic.main.head_friend_circle.view.*

class FriendCircleActivity : BaseActivity<BasePresenterKT, BaseModel>(), ReminderManager.UnreadNumChangedCallback, CircleEventListener {
    private var mData: ArrayList<MomentsBean> = arrayListOf()
    lateinit var mFriendCircleAdapter: FriendCircleAdapter
    private var mLoadMoreEnable = false
    private var mPage = 1
    private var listRequestVersion = 0
    // Set after the first onResume; later resumes reload the list
    private var resumedOnce = false
    private var circlePublishingAllowed = true
    private var mAdPosition = 0
    private var bFollowEnable = false

    private var txt_hfc_notices: TextView? = null
    private var btn_right: MenuItem? = null

    private var circleHeader: CircleHeaderController? = null
    private var emptyFeedView: View? = null
    private val mAdViewPositionMap = HashMap<View, Int>()

    companion object {
        private const val REQ_FRIEND_CIRCLE_DETAILS = 0x1001
        private const val REQ_POST_NEW_FRIEND_CIRCLE = 0x1002
        private const val REQ_SKIP_POST_NEW_FRIEND_CIRCLE = 0x1003


        /** Request code the comment list uses to open a moment's details. */
        fun getRequestCode(): Int = REQ_FRIEND_CIRCLE_DETAILS

        /** Request code for opening a moment's details (same as getDetailsRequestCode). */
        fun requestCodeDetails(): Int = REQ_FRIEND_CIRCLE_DETAILS

        /** Request code for picking media before posting (same as getSkipPostRequestCode). */
        fun requestCodeSelectMedia(): Int = REQ_SKIP_POST_NEW_FRIEND_CIRCLE

        /** Request code for posting a moment (same as getPostRequestCode). */
        fun requestCodePost(): Int = REQ_POST_NEW_FRIEND_CIRCLE

        /**
         * 朋友圈详情请求码
         */
        fun getDetailsRequestCode(): Int {
            return REQ_FRIEND_CIRCLE_DETAILS
        }

        /**
         * 发表新朋友圈
         */
        fun getPostRequestCode(): Int {
            return REQ_POST_NEW_FRIEND_CIRCLE
        }

        /**
         * 选择图片后发表新朋友圈
         */
        fun getSkipPostRequestCode(): Int {
            return REQ_SKIP_POST_NEW_FRIEND_CIRCLE
        }
    }

    fun getMData():ArrayList<MomentsBean>{
        return mData
    }

    fun getBFollowEnable():Boolean{
        return bFollowEnable
    }
    fun getBtn_right():MenuItem?{
        return btn_right
    }
    fun setBFollowEnable(_bFollowEnable:Boolean){
        this.bFollowEnable = _bFollowEnable
    }
    fun setMData(_mData:ArrayList<MomentsBean>){
        this.mData = _mData
    }
    fun setBtn_right(_btn_right:MenuItem?){
        this.btn_right = _btn_right
    }

    // Deletes this account's cached moments that were already sent; unreadable entries go as well
    fun clearPublishedCache() {
        val dao = AppApplication.getDaoSession().friendCircleListDatabaseEntityDao
        val published = dao.queryBuilder()
            .where(FriendCircleListDatabaseEntityDao.Properties.Accid.eq(UserCache.getAccount())).list()
            .filter {
                runCatching {
                    Gson().fromJson(it.mFullData, MomentsBean::class.java).getmSendState() == 0
                }.getOrDefault(true)
            }
        if (published.isNotEmpty()) {
            dao.deleteInTx(published)
        }
    }

    override fun initView() {

        setToolBar(findViewById<MyToolbar>(R.id.mToolbar), ToolBarOptions())
        (findViewById<View>(R.id.txt_title) as TextView).text = "城友圈"
        mFriendCircleAdapter = FriendCircleAdapter(R.layout.item_friend_circle, mData, this)
        //添加头部布局
        var mHeadView = LayoutInflater.from(this).inflate(R.layout.head_friend_circle, null)
        mFriendCircleAdapter!!.addHeaderView(mHeadView)

        coverActor = UserCache.getAccount() ?: ""
        circleHeader = CircleHeaderController(this, mHeadView, coverActor, false)

        mRecyclerView_afc.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        mRecyclerView_afc.adapter = mFriendCircleAdapter
        //启用
        mRecyclerView_afc.setHasFixedSize(true)
        mRecyclerView_afc.isNestedScrollingEnabled = false
        //添加缓存
        mRecyclerView_afc.setItemViewCacheSize(10)
        //设置ViewPool
        mRecyclerView_afc.setRecycledViewPool(androidx.recyclerview.widget.RecyclerView.RecycledViewPool())
        //禁止刷新，可防止闪烁
        mRecyclerView_afc.itemAnimator = null

        mRecyclerView_afc.setbEnable(false)

        mFriendCircleAdapter!!.setOnLoadMoreListener(object :
            BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                if (mLoadMoreEnable) {
                    getFriendCircleList(mPage + 1)
                } else {
                    mFriendCircleAdapter!!.loadMoreEnd()
                }
            }
        }, mRecyclerView_afc)

        mRecyclerView_afc.setmImageView(mHeadView?.img_hfc_bg)
            .setmRenovateListener(object : DownZoomRecyclerView.RenovateListener {
                override fun onRenovate() {
                    //更新动态信息
                    DialogMaker.showProgressDialog(this@FriendCircleActivity, "加载中...", true)
                    getFriendCircleList(1)
                }
            })

        //下拉刷新
        if (mSwipeRefreshLayout_afc != null) {
            mSwipeRefreshLayout_afc.setOnRefreshListener(object :
                SwipyRefreshLayout.OnRefreshListener {
                override fun onRefresh(direction: SwipyRefreshLayoutDirection) {
                    //更新动态信息
                    getFriendCircleList(1)
                }
            })
        }

        mFriendCircleAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, _position ->
                if (_position >= 0 && mData != null && mData.size > _position) {
                    val _momentsBean = mData[_position]
                    if (_momentsBean.id != -1001) {
                        //处理点击事件
                        if (mData[_position].hasPublishedId()) {
                            val _bundle = Bundle()
                            _bundle.putString("mMomentID", mData[_position].id.toString())
                            _bundle.putInt("mPostion", _position)
                            startActivityForResult(
                                FriendCircleDetailsActivity::class.java,
                                _bundle,
                                getDetailsRequestCode()
                            )
                        }
                    } else if (mData[_position] != null) {
                        when (mData[_position].link_type) {
                            1 -> {//网页
                                val _intent = Intent(this, X5WebViewActivity::class.java)
                                _intent.putExtra("url", mData[_position].link)
                                startActivity(_intent)
                            }
                            2 -> {//用户信息
                                UserDataActivity.startAction(
                                    this,
                                    mData[_position].link,
                                    "城友圈"
                                )
                            }
                        }
                    }
                }
            }

        mFriendCircleAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, _ ->
            //处理点击事件
            when (view.id) {
                im.mina.chat.R.id.txt_ifc_comment -> {
                    showCommentLayout()
                }
            }
            false
        }

        //添加滚动监听
        mRecyclerView_afc.setOnScrollListener(object :
            androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideCommentLayout()
                }
            }

            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        if (mHeadView != null) {
            //加载个人信息
            var localFriend = ChatManager.Instance().getLocalFriendInfo(ChatManager.Instance().userId)
            var _img_hfc_avatar = mHeadView.img_hfc_avatar
            if (localFriend != null) {
                val _identity = mHeadView.findViewById<TextView>(R.id.circle_home_identity)
                _identity.text = localFriend.display_name ?: "我的城友圈"
                if (_img_hfc_avatar != null) {
                    ImageLoader.loadAvatar(AppApplication.getInstance(), _img_hfc_avatar, localFriend.avatar)

                    _img_hfc_avatar.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val bundle = Bundle()
                            bundle.putString("mAccid", UserCache.getAccount())
                            bundle.putString("mAvatar", localFriend.getAvatar())
                            startActivity(FriendCirclePreviewActivity::class.java, bundle)
                        }
                    })
                }
            } else {
                ChatManager.Instance().getRemoteFriendInfo(
                    ChatManager.Instance().userId,
                    object : GetFriendInfoCallBack {
                        override fun onSuccess(friendBean: FriendBean?) {
                            if (!coverActorValid()) return
                            val _identity = mHeadView.findViewById<TextView>(R.id.circle_home_identity)
                            _identity.text = friendBean?.display_name ?: "我的城友圈"
                            if (_img_hfc_avatar != null) {
                                ImageLoader.loadAvatar(AppApplication.getInstance(), _img_hfc_avatar, friendBean?.avatar)

                                _img_hfc_avatar.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        val bundle = Bundle()
                                        bundle.putString("mAccid", UserCache.getAccount())
                                        bundle.putString("mAvatar", friendBean?.avatar)
                                        startActivity(
                                            FriendCirclePreviewActivity::class.java,
                                            bundle
                                        )
                                    }
                                })
                            }
                        }

                        override fun onFail(errCode: Int, errMsg: String?) {
                            if (!TextUtils.isEmpty(errMsg)) {
                                ToastUtil.show(errMsg)
                            } else {
                                ToastUtil.show(
                                    ErrorMessageHelper.getInstance(this@FriendCircleActivity).getErrorMessage(
                                        errCode
                                    )
                                )
                            }
                        }
                    })
            }

            //加载信息
            txt_hfc_notices = mHeadView.txt_hfc_notices

            initNotice(ReminderManager.getInstance().friendCircleUnreadNum)
        }

        initComment()
    }

    private var coverActor = ""

    private fun coverActorValid(): Boolean =
        !isFinishing && !isDestroyed && TextUtils.equals(coverActor, UserCache.getAccount())

    /**
     * Loads page [requestedPage] of the feed. Responses of superseded requests, of another account
     * or for a closed screen are ignored.
     */
    private fun
            getFriendCircleList(requestedPage: Int = Math.max(mPage, 1)) {
        val _version = ++listRequestVersion
        val _account = UserCache.getAccount()
        FriendsCircleApi.listMoments(
            requestedPage,
            object : FriendsCircleApi.ListCallback {
                override fun onSuccess(list: List<MomentsBean>?) {
                    if (_version != listRequestVersion || isFinishing || isDestroyed || !TextUtils.equals(_account, UserCache.getAccount())) {
                        return // a newer request superseded this one, or the account/screen changed
                    }

                    mSwipeRefreshLayout_afc?.isRefreshing = false
                    DialogMaker.dismissProgressDialog()
                    mFriendCircleAdapter.loadMoreComplete()

                    val _list = list ?: emptyList()
                    mPage = requestedPage
                    if (requestedPage == 1) {
                        // keep local moments that are not sent yet, reload the published ones
                        mData.removeAll { it.hasPublishedId() }
                    }
                    mData.addAll(_list)
                    if (_list.isEmpty()) {
                        mFriendCircleAdapter.loadMoreEnd()
                        mLoadMoreEnable = false
                    } else {
                        mLoadMoreEnable = true
                    }

                    mFriendCircleAdapter.notifyDataSetChanged()

                    if (mFriendCircleAdapter.data.isEmpty()) {
                        if (emptyFeedView == null) {
                            emptyFeedView = layoutInflater.inflate(
                                R.layout.layout_circle_empty,
                                mRecyclerView_afc,
                                false
                            )
                        }
                        if (emptyFeedView?.parent == null) {
                            mFriendCircleAdapter.addFooterView(emptyFeedView)
                        }
                    } else {
                        if (emptyFeedView?.parent != null) {
                            mFriendCircleAdapter.removeFooterView(emptyFeedView)
                        }
                    }
                }

                override fun onFail(code: Int, message: String?) {
                    if (_version != listRequestVersion || isFinishing || isDestroyed || !TextUtils.equals(_account, UserCache.getAccount())) return
                    DialogMaker.dismissProgressDialog()
                    mFriendCircleAdapter.loadMoreFail()
                    mSwipeRefreshLayout_afc?.isRefreshing = false
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.show(message)
                    } else {
                        ToastUtil.show(
                            ErrorMessageHelper.getInstance(this@FriendCircleActivity).getErrorMessage(
                                code
                            )
                        )
                    }
                }
            }
        )
    }

    private fun initNotice(mCount: Int) {
        txt_hfc_notices?.let {
            it.visibility = if (mCount > 0) View.VISIBLE else View.GONE
            if (mCount > 0) {
                it.setText(
                    AppApplication.getInstance().getString(
                        R.string.friend_circle_unread_count,
                        mCount
                    )
                )
                it.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(FriendCircleNoticesActivity::class.java)
                        }
                    }
                )
            }
        }
    }

    override fun initPresenter() {
        if (mData == null) {
            mData = arrayListOf()
        }
        val account = UserCache.getAccount()
        CircleDraftStore.loadMoments(account, object : CircleDraftStore.MomentsCallback {
            override fun onLoaded(list: List<MomentsBean>, readSuccessful: Boolean) {
                if (isFinishing || isDestroyed || !TextUtils.equals(account, UserCache.getAccount())) return
                if (readSuccessful) {
                    mData.addAll(list.filter { it.accid == account })
                    if (this@FriendCircleActivity::mFriendCircleAdapter.isInitialized) {
                        mFriendCircleAdapter.notifyDataSetChanged()
                    }
                } else {
                    ToastUtil.show("本地动态读取失败，请稍后重试")
                }
                getFriendCircleList()
            }
        })
        frl_afc_moments.visibility = if (mData.isNotEmpty()) View.VISIBLE else View.GONE
        mConstraintLayout_afc_empty.visibility = View.GONE
        frl_afc_moments.visibility = View.VISIBLE
        if (ReminderManager.getInstance().friendCircleUnreadNum < 0) {
            ReminderManager.getInstance().updateFriendCircleUnreadNum(0)
        }

        registerMsgUnreadInfoObserver(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_friend_circle
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.single_item_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.btn_right -> {
                //发表朋友圈动态
                startActivityForResult(
                    PostDynamicActivity::class.java,
                    getPostRequestCode()
                )
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        btn_right = menu.findItem(R.id.btn_right)
        btn_right!!.setIcon(R.mipmap.icon_cfc_take_photo)
        btn_right!!.isVisible = circlePublishingAllowed
        btn_right!!.title = "发表动态"
        val icon: Drawable? = btn_right!!.icon
        if (icon != null) {
            icon.mutate()
            icon.setColorFilter(resources.getColor(R.color.im_text_primary), PorterDuff.Mode.SRC_ATOP)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun showCommentLayout() {
        if (Integer.valueOf(mConstraintLayout_afc_comment.visibility) == View.VISIBLE)
            return

        //显示评论框
        mConstraintLayout_afc_comment.visibility = View.VISIBLE
        edt_afc_comment.requestFocus()
        KeyboardUtils.showKeyboard(edt_afc_comment as EditText, this)

        //隐藏评论表情框
        if (mEmoticonPickerView_afc.visibility == View.VISIBLE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            mEmoticonPickerView_afc.visibility = View.GONE
        }
    }

    private fun hideCommentLayout() {
        if (mEmoticonPickerView_afc.visibility == View.VISIBLE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            mEmoticonPickerView_afc.visibility = View.GONE
        }

        mConstraintLayout_afc_comment.visibility = View.GONE
        edt_afc_comment.clearFocus()
        KeyboardUtils.hideKeyboard(edt_afc_comment as EditText, this)
    }

    //初始化评论界面
    private fun initComment() {
        edt_afc_comment.clearFocus()
        mConstraintLayout_afc_comment.visibility = View.GONE

        img_afc_emojy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mEmoticonPickerView_afc.visibility == View.VISIBLE) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    edt_afc_comment.requestFocus()
                    KeyboardUtils.showKeyboard(edt_afc_comment as EditText, this@FriendCircleActivity)
                } else {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    edt_afc_comment.clearFocus()
                    KeyboardUtils.hideKeyboard(edt_afc_comment as EditText, this@FriendCircleActivity)
                }
                mEmoticonPickerView_afc.visibility =
                    if (mEmoticonPickerView_afc.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        })

        edt_afc_comment.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (mEmoticonPickerView_afc.visibility == View.VISIBLE) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    mEmoticonPickerView_afc.visibility = View.GONE
                }

                return false
            }
        })

        mEmoticonPickerView_afc.show(object : IEmoticonSelectedListener {
            override fun onStickerSelected(categoryName: String, stickerName: String) {
            }

            override fun onEmojiSelected(key: String) {
                val inputMsg = edt_afc_comment.text as Editable
                if (key == "/DEL") {
                    edt_afc_comment.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                } else {
                    var start = edt_afc_comment.selectionStart
                    var end = edt_afc_comment.selectionEnd
                    if (start < 0) {
                        start = 0
                    }
                    inputMsg.replace(start, if (start >= 0) end else 0, key)
                }
            }
        })

        edt_afc_comment.addTextChangedListener(object : TextWatcher {
            private var lastStart = 0
            private var lastAfter = 0

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                lastStart = start
                lastAfter = count
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                btn_afc_send?.isEnabled = !s.isBlank()
                MoonUtil.replaceEmoticons(this@FriendCircleActivity, s, lastStart, lastAfter)

                var selectEnd = edt_afc_comment.selectionEnd
                edt_afc_comment.removeTextChangedListener(this)

                while (StringUtil.counterChars(s.toString()) > 5000 && selectEnd > 0) {
                    s.delete(selectEnd - 1, selectEnd)
                    selectEnd--
                }
                edt_afc_comment.setSelection(selectEnd)

                edt_afc_comment.addTextChangedListener(this)
            }

        })
    }

    private fun sendComment(content: String, item: MomentsBean?, mRecyclerView: RecyclerView?) {
        if (item == null) return

        FriendsCircleApi.addReply(
            content,
            item.id.toString(),
            "", SendCommentCallback(item, mRecyclerView)
        )
    }

    private fun replyComment(
        content: String,
        item: MomentsBean.RepliesBean?,
        mAdapter: FriendCircleCommentAdapter?
    ) {
        if (item == null) return
        FriendsCircleApi.addReply(
            content, item.moment_id.toString(), item.user_id.toString(),
            CommentSendCallback(mAdapter)
        )
    }

    override fun onResume() {
        super.onResume()
        circleHeader?.refresh()
        if (resumedOnce && this::mFriendCircleAdapter.isInitialized) {
            mData.removeAll { it.hasPublishedId() }
            mFriendCircleAdapter.notifyDataSetChanged()
            getFriendCircleList(1)
        }
        resumedOnce = true
    }

    override fun onDeleteMoment() {
        if (mFriendCircleAdapter.data.isEmpty()) {
            getFriendCircleList()
        }
    }

    override fun onComment(c: MomentsBean?, d: RecyclerView?) {
        edt_afc_comment.hint = "评论"

        showCommentLayout()

        btn_afc_send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //发送评论
                val str = edt_afc_comment.text.toString()
                if (!TextUtils.isEmpty(str)) {
                    sendComment(str, c, d)
                    edt_afc_comment.setText("")
                }

                hideCommentLayout()
            }
        })
    }

    override fun onReplyComment(
        mHint: String?,
        c: MomentsBean.RepliesBean?,
        d: FriendCircleCommentAdapter?,
        mDetailsAdapter: FriendCircleDetailsCommentAdapter?
    ) {
        if (!TextUtils.isEmpty(mHint))
            edt_afc_comment.hint = mHint

        showCommentLayout()

        btn_afc_send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //发送评论
                val str = edt_afc_comment.text.toString()
                if (!TextUtils.isEmpty(str)) {
                    replyComment(str, c, d)
                    edt_afc_comment.setText("")
                }

                hideCommentLayout()
            }
        })
    }

    override fun onHideComment(mFrom: Int) {
        hideCommentLayout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            var _momentBean: MomentsBean? = null


            when (requestCode) {
                getDetailsRequestCode() -> {
                    //从朋友圈详情页返回，处理点赞与评论
                    if (data != null && data.hasExtra("mPostion")) {
                        val _postion = data.getIntExtra("mPostion", -1)
                        if (_postion == -1) return
                        val _action = data.getStringExtra("mActions")
                        when (_action) {
                            "LIKE", "UNLIKE", "COMMENT" -> {
                                //点赞与评论处理
                                if (data.hasExtra("mMomentBean")) {
                                    val _tmpBean = data.getSerializableExtra("mMomentBean")
                                    _momentBean =
                                        if (_tmpBean is MomentsBean) _tmpBean else null
                                    if (_momentBean == null) return
                                    mFriendCircleAdapter.data[_postion] = _momentBean
                                    mFriendCircleAdapter.notifyItemChanged(_postion + mFriendCircleAdapter.headerLayoutCount)
                                }
                            }
                            "DELETE" -> {
                                //删除动态处理
                                mFriendCircleAdapter.data.removeAt(_postion)
                                mFriendCircleAdapter.notifyItemRemoved(_postion + mFriendCircleAdapter.headerLayoutCount)

                                if (mFriendCircleAdapter.data.isEmpty())
                                    getFriendCircleList()
                            }
                        }

                        return
                    }
                }

                getPostRequestCode() -> {//发表朋友圈
                    frl_afc_moments.visibility = View.VISIBLE
                    mConstraintLayout_afc_empty.visibility = View.GONE

                    if (emptyFeedView != null)
                        mFriendCircleAdapter.removeFooterView(emptyFeedView)

                    if (data != null && data.hasExtra("mMomentBean")) {
                        val _tmpBean = data.getSerializableExtra("mMomentBean")
                        _momentBean = if (_tmpBean is MomentsBean) _tmpBean else null
                        if (_momentBean == null || !TextUtils.equals(
                                _momentBean.accid,
                                UserCache.getAccount()
                            )
                        ) return
                        mFriendCircleAdapter.data.add(0, _momentBean)
                        mFriendCircleAdapter.notifyItemInserted(mFriendCircleAdapter.headerLayoutCount)
                    }
                    return
                }

                getSkipPostRequestCode() -> {
                    val _selectList = PictureSelector.obtainMultipleResult(data)

                    //跳转到发表场景
                    val _bundle = Bundle()
                    _bundle.putBoolean("mLoadCacheImages", true)
                    _bundle.putParcelableArrayList(
                        "mediaList",
                        _selectList as ArrayList<LocalMedia>
                    )
                    startActivityForResult(
                        PostDynamicActivity::class.java,
                        _bundle, getPostRequestCode()
                    )

                    return
                }
            }


        }
    }

    private fun registerMsgUnreadInfoObserver(register: Boolean) {
        if (register) {
            ReminderManager.getInstance().registerUnreadNumChangedCallback(this)
        } else {
            ReminderManager.getInstance().unregisterUnreadNumChangedCallback(this)
        }
    }

    override fun onUnreadNumChanged(item: ReminderItem?) {
        if (item != null && item.id == 4) {
            initNotice(item.unread)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        registerMsgUnreadInfoObserver(false)
    }
}
