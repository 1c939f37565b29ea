/*
 * Shows one moment and lets the user change it, keeping the local MomentsBean in step with each
 * server reply. initPresenter reads the moment id and row from the intent, then initView hides the
 * comment box and requests the moment. Each like, unlike, comment, reply and comment delete goes
 * to MomentsApi, and its success callback edits the moment in place, redraws the matching section
 * and calls report, so the activity result holds the latest action. Comments and replies share one
 * input box, and its send button is rebound each time the box opens.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrino.common.base.BaseModel
import com.jalrino.common.base.BasePresenterKT
import com.jalrino.common.utils.ToastUtils
import com.jalrino.talk.R
import com.jalrino.talk.base.BaseActivity
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.adapter.CircleHomeMediaAdapter
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleCommentAdapter
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleDetailsCommentAdapter
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleDetailsLikesAdapter
import com.jalrino.talk.ui.friendscircle.entity.CommentPaginationEntity
import com.jalrino.talk.ui.friendscircle.entity.FirendCircleLikeUnlikeEntity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.entity.sendCommentEntity
import com.jalrino.talk.ui.friendscircle.utils.MomentsApi
import com.jalrino.talk.utils.KeyboardUtils
import com.netease.nim.uikit.UserCache

/**
 * One moment with all its likes and comments ("mMomentID"; "mPostion" is its row in the caller's
 * list). Liking, commenting, replying, deleting a comment or the moment itself are reported back
 * to the caller as "mActions" (LIKE, UNLIKE, COMMENT, DELETE) with the changed "mMomentBean".
 * FriendCircleDetailsCallback fills the screen from the viewMoment reply.
 */
class FriendCircleDetailsActivity : BaseActivity<BasePresenterKT, BaseModel>() {
    /**
     * Shared moment state: the like and reply callbacks edit this object in place and do nothing
     * while it is null, and report sends it back to the caller.
     */
    var mMomentBean: MomentsBean? = null
    var btn_right: MenuItem? = null
    var mFriendCircleGalleryAdapter: CircleHomeMediaAdapter? = null
    var mFriendCircleDetailsLikesAdapter: FriendCircleDetailsLikesAdapter? = null
    var mFriendCircleDetailsCommentAdapter: FriendCircleDetailsCommentAdapter? = null
    var mMomentID: String? = null
    /**
     * Row of this moment in the caller's list, echoed back by report; -1 when the intent carries
     * none.
     */
    var mPostion = -1
    /**
     * Set to false once a comment page comes back empty.
     */
    var mLoadMoreEnable = true
    /**
     * Comment page that commentPagination requests; in this class only its failure path changes
     * it, stepping back one page.
     */
    var mPage = 1

    override fun getLayoutId(): Int = R.layout.moments_activity_friend_circle_details

    override fun initPresenter() {
        mMomentID = intent.getStringExtra("mMomentID")
        mPostion = intent.getIntExtra("mPostion", -1)
    }

    override fun initView() {
        findViewById<TextView>(R.id.txt_title)?.text = "详情"
        findViewById<View>(R.id.mConstraintLayout_afc_comment).visibility = View.GONE
        loadMoment()
    }

    private fun loadMoment() {
        val id = mMomentID
        // An empty or missing id goes through the same failure handler as a failed request, so
        // both cases end in the same handling.
        if (TextUtils.isEmpty(id)) {
            FriendCircleDetailsCallback(this).onFailed("-1", "动态不存在")
            return
        }
        MomentsApi.viewMoment(id!!, FriendCircleDetailsCallback(this))
    }

    /** The current account's like id on the moment, or -1. */
    fun queryLikeID(item: MomentsBean?): Int {
        // Returns the id of the first like whose accid matches the logged-in account; null likes
        // or no match gives -1.
        if (item?.likes == null) return -1
        for (like in item.likes) {
            if (like != null && TextUtils.equals(UserCache.getAccount(), like.accid)) return like.id
        }
        return -1
    }

    fun like(momentId: String, view: TextView) {
        MomentsApi.addLike(momentId, object : ServerApi.ResultCallback<FirendCircleLikeUnlikeEntity> {
            override fun onSuccess(result: FirendCircleLikeUnlikeEntity?) {
                // The moment is checked before isFinishing, so a like that succeeds before the
                // moment has loaded leaves the count untouched.
                val item = mMomentBean ?: return
                if (isFinishing) return
                if (item.likes == null) item.likes = mutableListOf()
                val bean = MomentsBean.LikesBean()
                // The new entry is built locally: its create time is the device clock in
                // milliseconds as text, and its id falls back to 0 when the reply carries no
                // likeid.
                bean.create_time = System.currentTimeMillis().toString()
                bean.user_id = UserCache.getmUserID()
                bean.accid = UserCache.getAccount()
                bean.id = result?.resultData?.likeid ?: 0
                item.likes.add(bean)
                item.likenum += 1
                view.isSelected = true
                showLikes(view, item)
                report("LIKE")
            }

            // On failure only the server message is shown, and nothing at all when it is empty;
            // the count and the button stay as they were.
            override fun onFailed(code: String?, errorMessage: String?) {
                if (!TextUtils.isEmpty(errorMessage)) ToastUtils.show(errorMessage)
            }
        })
    }

    fun unLike(likeId: String, view: TextView) {
        MomentsApi.removeLike(likeId, object : ServerApi.ResultCallback<FirendCircleLikeUnlikeEntity> {
            override fun onSuccess(result: FirendCircleLikeUnlikeEntity?) {
                val item = mMomentBean ?: return
                if (isFinishing) return
                // The count drops by one but never below 0, e.g. 0 stays 0.
                item.likenum = Math.max(0, item.likenum - 1)
                // Removes every entry whose accid is the current account, not only the one with
                // likeId.
                item.likes?.removeAll { it != null && TextUtils.equals(UserCache.getAccount(), it.accid) }
                view.isSelected = false
                showLikes(view, item)
                report("UNLIKE")
            }

            override fun onFailed(code: String?, errorMessage: String?) {
                if (!TextUtils.isEmpty(errorMessage)) ToastUtils.show(errorMessage)
            }
        })
    }

    private fun showLikes(view: TextView, item: MomentsBean) {
        // Label: 0 or less shows the word 赞, 1 to 999 shows the number, and anything larger, e.g.
        // 1000, shows 999+.
        view.text = when {
            item.likenum <= 0 -> "赞"
            item.likenum > 999 -> "999+"
            else -> item.likenum.toString()
        }
        // The adapter gets the moment's own likes list, and the like row is hidden when that list
        // is null or empty.
        mFriendCircleDetailsLikesAdapter?.setNewData(item.likes)
        findViewById<View>(R.id.lin_ifc_like).visibility =
            if (item.likes != null && item.likes.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /** Opens the comment box for a comment on the moment. */
    fun onComment(item: MomentsBean?, list: RecyclerView?) {
        if (item == null) return
        // A comment on the moment itself sends an empty target user.
        showCommentLayout("评论") { content ->
            MomentsApi.addReply(content, item.id.toString(), "", replyCallback())
        }
    }

    /** Opens the comment box for a reply to a comment. */
    fun onReplyComment(
        hint: String?,
        reply: MomentsBean.RepliesBean?,
        adapter: FriendCircleCommentAdapter?,
        detailsAdapter: FriendCircleDetailsCommentAdapter?
    ) {
        if (reply == null) return
        // A reply targets the moment and the user of the comment being answered.
        showCommentLayout(hint) { content ->
            MomentsApi.addReply(content, reply.moment_id.toString(), reply.user_id.toString(), replyCallback())
        }
    }

    /**
     * A new callback is made for each send. It appends the reply object the server returns, and
     * nothing changes when that reply is missing.
     */
    private fun replyCallback() = object : ServerApi.ResultCallback<sendCommentEntity> {
        override fun onSuccess(result: sendCommentEntity?) {
            val reply = result?.resultData?.reply ?: return
            val item = mMomentBean ?: return
            if (isFinishing) return
            if (item.replies == null) item.replies = mutableListOf()
            item.replies.add(reply)
            mFriendCircleDetailsCommentAdapter?.setNewData(item.replies)
            showReplies(item)
            report("COMMENT")
        }

        override fun onFailed(code: String?, errorMessage: String?) {
            if (!TextUtils.isEmpty(errorMessage)) ToastUtils.show(errorMessage)
        }
    }

    private fun showReplies(item: MomentsBean) {
        val visible = if (item.replies != null && item.replies.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.mRecyclerView_ifc_comment).visibility = visible
        findViewById<View>(R.id.view_ifc_line_one).visibility = visible
    }

    private fun showCommentLayout(hint: String?, send: (String) -> Unit) {
        val input = findViewById<EditText>(R.id.edt_afc_comment)
        findViewById<View>(R.id.mConstraintLayout_afc_comment).visibility = View.VISIBLE
        // An empty hint keeps whatever hint the box had before.
        if (!TextUtils.isEmpty(hint)) input.hint = hint
        input.requestFocus()
        KeyboardUtils.showKeyboard(input, this)
        // Rebinding the listener on each open replaces the earlier send action, so only the latest
        // comment or reply target is used.
        findViewById<View>(R.id.btn_afc_send).setOnClickListener {
            val content = input.text.toString()
            // Blank text is not sent but still closes the box. Sent text keeps its surrounding
            // spaces, and the input is cleared only after a send.
            if (!TextUtils.isEmpty(content.trim())) {
                send(content)
                input.setText("")
            }
            hideCommentLayout()
        }
    }

    fun hideCommentLayout() {
        val layout = findViewById<View>(R.id.mConstraintLayout_afc_comment)
        // Returns early when the box is already hidden, so focus and keyboard are touched only on
        // a real close.
        if (layout.visibility != View.VISIBLE) return
        layout.visibility = View.GONE
        val input = findViewById<EditText>(R.id.edt_afc_comment)
        input.clearFocus()
        KeyboardUtils.hideKeyboard(input, this)
    }

    /** Copy for any comment, delete for one's own. */
    fun showCommentActions(view: View, item: MomentsBean?, position: Int, adapter: FriendCircleDetailsCommentAdapter?) {
        // position indexes the moment's replies; a missing moment, list or index opens no menu.
        val reply = item?.replies?.getOrNull(position) ?: return
        // A comment counts as the user's own when its accid equals the logged-in account; only
        // then is 删除 offered.
        val own = TextUtils.equals(reply.accid, UserCache.getAccount())
        val actions = if (own) arrayOf("复制", "删除") else arrayOf("复制")
        AlertDialog.Builder(this)
            .setItems(actions) { _, which ->
                when (actions[which]) {
                    "复制" -> {
                        val clipboard = getSystemService(CLIPBOARD_SERVICE) as android.content.ClipboardManager
                        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("comment", reply.content))
                        ToastUtils.show("已复制")
                    }
                    "删除" -> deleteComment(reply, item)
                }
            }
            .setOnDismissListener {
                // Runs on every dismiss, after a choice too: clears the row highlight (color 0)
                // and the adapter's long-press flag.
                view.setBackgroundColor(0)
                adapter?.setBLongPress(false)
            }
            .show()
    }

    private fun deleteComment(reply: MomentsBean.RepliesBean, item: MomentsBean) {
        MomentsApi.removeReply(reply.id.toString(), object : ServerApi.ResultCallback<Boolean> {
            override fun onSuccess(result: Boolean?) {
                if (isFinishing) return
                // The reply object is removed from the moment's list, and report uses COMMENT for
                // deletes just as for new comments.
                item.replies?.remove(reply)
                mFriendCircleDetailsCommentAdapter?.setNewData(item.replies)
                showReplies(item)
                report("COMMENT")
            }

            override fun onFailed(code: String?, errorMessage: String?) {
                if (!TextUtils.isEmpty(errorMessage)) ToastUtils.show(errorMessage)
            }
        })
    }

    /** Loads comment page mPage and appends it; an empty page ends loading more. */
    fun commentPagination() {
        val id = mMomentID ?: return
        // The page is captured now so the failure path steps back from the page that was actually
        // requested.
        val page = mPage
        MomentsApi.listReply(id, page, object : ServerApi.ResultCallback<CommentPaginationEntity> {
            override fun onSuccess(result: CommentPaginationEntity?) {
                val adapter = mFriendCircleDetailsCommentAdapter ?: return
                if (isFinishing) return
                val replies = result?.resultData?.replies
                // An empty or missing page ends paging: the flag goes false and the adapter shows
                // its end state.
                if (replies.isNullOrEmpty()) {
                    mLoadMoreEnable = false
                    adapter.loadMoreEnd()
                    return
                }
                // Drops replies whose ids are already shown, e.g. with ids 1 and 2 shown and a
                // page of 3 and 2, only 3 is added; then it appends in place and redraws the whole
                // list.
                val known = adapter.data.map { it?.id }.toSet()
                adapter.data.addAll(replies.filter { it.id !in known })
                adapter.notifyDataSetChanged()
                adapter.loadMoreComplete()
            }

            override fun onFailed(code: String?, errorMessage: String?) {
                // Steps back one page but not below 1, e.g. page 3 becomes 2 and page 1 stays 1.
                mPage = Math.max(1, page - 1)
                mFriendCircleDetailsCommentAdapter?.loadMoreFail()
            }
        })
    }

    fun deleteFriendCircle(momentId: String) {
        MomentsApi.removeMoment(momentId, object : ServerApi.ResultCallback<Boolean> {
            override fun onSuccess(result: Boolean?) {
                if (isFinishing) return
                // report sets the result before finish, so the caller receives DELETE.
                report("DELETE")
                finish()
            }

            override fun onFailed(code: String?, errorMessage: String?) {
                // Falls back to a fixed retry message when the server gives none.
                ToastUtils.show(if (TextUtils.isEmpty(errorMessage)) "删除失败，请重试" else errorMessage)
            }
        })
    }

    /** Sets the result the feed reads when this screen closes. */
    private fun report(action: String) {
        // A fresh Intent is made on each call, so setResult keeps only the last action; e.g. a
        // like then a comment returns COMMENT with a bean that holds both changes.
        val data = Intent()
        data.putExtra("mPostion", mPostion)
        data.putExtra("mActions", action)
        // Without a loaded moment the result carries only the row and the action.
        mMomentBean?.let { data.putExtra("mMomentBean", it) }
        setResult(RESULT_OK, data)
    }
}
