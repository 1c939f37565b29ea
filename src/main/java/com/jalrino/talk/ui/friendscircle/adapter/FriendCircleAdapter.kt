/*
 * Binds moment entries to feed rows. Each row shows the author, time, expandable text, a media
 * grid and nested comments, plus like, comment, delete and more-action controls. convert fills a
 * row from a MomentsBean and wires its handlers to like, unLike, deleteFriendCircle, the comment
 * popup and the CircleEventListener. Unfinished posts by the current account go through
 * observePublish, which saves a local draft through CircleDraftStore, observes
 * CirclePublishManager's LiveData and writes each phase back into the bean before refreshing the
 * row. observedOperations and publishObservers are keyed by account plus operation id and shared
 * with deleteFriendCircle. Async callbacks check that the UserCache account is unchanged before
 * touching the list.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalrino.common.util.ImageLoader
import com.jalrino.common.util.ToastUtils
import com.jalrino.talk.R
import com.jalrino.talk.app.AppApplication
import com.jalrino.talk.ui.account.ApiClient
import com.jalrino.talk.ui.friendscircle.activity.GenericReportActivity
import com.jalrino.talk.ui.friendscircle.entity.FirendCircleLikeUnlikeEntity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.entity.sendCommentEntity
import com.jalrino.talk.ui.friendscircle.utils.CircleDraftStore
import com.jalrino.talk.ui.friendscircle.utils.CircleEventListener
import com.jalrino.talk.ui.friendscircle.utils.CirclePublishManager
import com.jalrino.talk.ui.friendscircle.utils.FriendCircleUiHelper
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi
import com.jalrino.talk.ui.friendscircle.utils.MomentTimeFormatter
import com.jalrino.talk.ui.team.activity.UserDataActivity
import com.jalrino.talk.utils.DialogHelper
import com.jalrino.talk.utils.PopupBuilder
import com.jalrino.talk.widget.CXExpandableTextView
import com.jalrino.talk.widget.FirendCircleMoreActionsDialog
import com.netease.nim.uikit.UserCache
import com.netease.nim.uikit.common.util.sys.ClipboardUtil
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

/**
 * Rows come from BaseQuickAdapter's data list. Header views shift adapter positions, so every
 * notify call here adds headerLayoutCount to the data index.
 */
class FriendCircleAdapter(layoutResId: Int, data: List<MomentsBean>?, var mIFriendCircleCommentListener: CircleEventListener) : BaseQuickAdapter<MomentsBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Report reasons are loaded once from resources and passed to GenericReportActivity when the
     * report action is picked.
     */
    var mReportContent: Array<String> = AppApplication.getInstance().resources.getStringArray(R.array.friend_circle_report_content)
    var mWidth: Float = ScreenUtils.getScreenWidth() - AppApplication.getInstance().resources.getDimension(R.dimen.x270)
    var mPostCommentDialog: BottomSheetDialog? = null
    /**
     * Keys of the form "account:client_operation_id" for which observePublish has already started
     * a save-and-observe. add returns false for a duplicate, which stops repeated binds of the
     * same row from stacking observers.
     */
    private val observedOperations = HashSet<String>()
    /**
     * For each key, holds the LiveData and the observer attached to it, so deleteFriendCircle can
     * detach that observer when a draft is dropped.
     */
    private val publishObservers = HashMap<String, Pair<LiveData<CirclePublishManager.PublishState>, Observer<CirclePublishManager.PublishState>>>()

    /**
     * Runs for every bound row. Views are recycled, so each visibility, text and listener must be
     * set in both branches, or state from the previous item would stay on screen.
     */
    override fun convert(helper: BaseViewHolder?, c: MomentsBean?) {
        // A null item leaves the row as it was last bound.
        c ?: return
        val recyclerGallery: RecyclerView = helper!!.getView(im.mina.chat.R.id.mRecyclerView_ifc_gallery)
        val recyclerComment: RecyclerView = helper.getView(im.mina.chat.R.id.mRecyclerView_ifc_comment)
        val txtMore: TextView = helper.getView(im.mina.chat.R.id.txt_ifc_more)
        val txtLike: TextView = helper.getView(im.mina.chat.R.id.txt_ifc_like)
        val txtDetails: TextView = helper.getView(R.id.txt_ifc_see_details)
        val txtComment: TextView = helper.getView(im.mina.chat.R.id.txt_ifc_comment)
        val txtSendState: TextView = helper.getView(R.id.txt_ifc_send_state)
        val mLayoutAD: FrameLayout? = helper.getView(R.id.layout_native_ad)
        val viewLine: View? = helper.getView(R.id.view_ifc_line_ad)
        // The ad container and its divider are always hidden in this adapter.
        mLayoutAD?.visibility = View.GONE
        viewLine?.visibility = View.GONE
        // Like label rule: a count of zero or less shows the placeholder word, above 999 it is
        // capped (1500 shows "999+"), otherwise the number (42 shows "42"). Delete shows only when
        // the post's accid equals the logged-in account.
        helper.setText(im.mina.chat.R.id.txt_ifc_nick, c.name)
                .setText(im.mina.chat.R.id.txt_ifc_time, MomentTimeFormatter.format(c.create_time)).setText(im.mina.chat.R.id.txt_ifc_like, if (c.likenum <= 0) {
            "赞"
        } else {
            if (c.likenum > 999) {
                "999+"
            } else {
                c.likenum.toString()
            }
        }).setVisible(im.mina.chat.R.id.txt_ifc_delete, TextUtils.equals(c.accid, UserCache.getAccount()))
                .also { renderPublishState(c, txtSendState) }
        // A positive send state means the post is still sending, so binding starts observation.
        // observePublish returns early for other accounts, for non-LifecycleOwner contexts and for
        // keys already observed.
        if (c.getmSendState() > 0) {
            observePublish(c, false)
        }
        ImageLoader.loadAvatar(AppApplication.getInstance(), helper.getView<ImageView>(im.mina.chat.R.id.img_ifc_avatar), c.icon)
        // Items with this id get a reduced layout: no like, comment or reply list, a details link,
        // and the more label restyled as a small bordered tag. The else branch restores the more
        // label's text, size, color and background so recycled rows lose this style.
        if (c.id == -1001) {
            txtLike.visibility = View.GONE
            txtComment.visibility = View.GONE
            recyclerComment.visibility = View.GONE
            txtDetails.visibility = View.VISIBLE
            txtMore.visibility = View.VISIBLE
            txtMore.text = "广告"
            txtMore.setTextColor(AppApplication.getInstance().resources.getColor(R.color.color_aaaaaa_content_text))
            txtMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            txtMore.setBackgroundResource(R.drawable.round_rect_frame_aaaaaa_radius_6)
            txtMore.setOnClickListener(null)
            helper.getView<View>(im.mina.chat.R.id.img_ifc_avatar).setOnClickListener(null)
            helper.getView<View>(im.mina.chat.R.id.txt_ifc_delete).setOnClickListener(null)
        } else {
            txtDetails.visibility = View.GONE
            txtLike.visibility = View.VISIBLE
            txtComment.visibility = View.VISIBLE
            helper.setOnClickListener(im.mina.chat.R.id.txt_ifc_delete, object : android.view.View.OnClickListener {
                override fun onClick(v: View) {
                    DialogHelper.showMessageDialog(mContext, "提示", "确定要删除吗？", "取消", "删除", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            deleteFriendCircle(c)
                        }
                    })
                }
            }).setOnClickListener(im.mina.chat.R.id.img_ifc_avatar, object : android.view.View.OnClickListener {
                override fun onClick(v: View) {
                    if (!TextUtils.isEmpty(c.accid)) {
                        UserDataActivity.startAction(mContext, c.accid)
                    }
                }
            })
            // Own posts hide the more button and use the delete control instead.
            txtMore.visibility = if (TextUtils.equals(c.accid, UserCache.getAccount())) View.GONE else View.VISIBLE
            txtMore.text = "⋯"
            txtMore.contentDescription = "动态操作"
            txtMore.textSize = 24f
            txtMore.setTextColor(AppApplication.getInstance().resources.getColor(R.color._cbcbcb))
            txtMore.setBackgroundResource(0)
            // A tap first asks the listener to hide any open comment input, then opens the action
            // dialog. Position 0 opens the report screen with this moment's id.
            txtMore.setOnClickListener {
                mIFriendCircleCommentListener?.onHideComment(0)
                FirendCircleMoreActionsDialog(mContext)
                        .setOnItemClickListener(OnItemClickListener { _, _, position ->
                            when (position) {
                                0 -> {
                                    //"举报"
                                    GenericReportActivity.startAction(mContext as Activity, mReportContent, c.id.toString())
                                }
                            }
                        })
                        .show()
            }
        }
        var txtContent: CXExpandableTextView = helper.getView(im.mina.chat.R.id.txt_ifc_content)
        var txtExpand: TextView = helper.getView(R.id.txt_ifc_expand)
        txtExpand.visibility = View.GONE
        // The expand toggle is reset to gone and handed to the expandable view before the new text
        // is set, with a five-line limit.
        txtContent.setmExpandTextView(txtExpand)
        txtContent.setmMaxLines(5)
        txtContent.setText(c.content)
        txtContent.visibility = if (TextUtils.isEmpty(c.content)) View.GONE else View.VISIBLE
        // queryLikeID returns the current account's like id, or -1. The selected state mirrors
        // whether that like exists.
        var queryLikeID = queryLikeID(c)
        txtLike.setSelected(queryLikeID != -1)
        txtLike.setOnClickListener {
            if (txtLike.isSelected) {
                // The id is queried again at click time because like() appends a LikesBean after
                // binding, so the value captured at bind time can be stale.
                queryLikeID = queryLikeID(c)
                unLike(queryLikeID.toString(), txtLike, c)
            } else {
                // Liking sends the moment id, while unliking sends the like record's own id.
                like(c.id.toString(), txtLike, c)
            }
        }

        // A null image list binds as empty. One image gets a single column and several get three.
        val images = if (c.images == null) mutableListOf() else c.images
        val mAdapterGallery = CircleHomeMediaAdapter(images)
        recyclerGallery.layoutManager = GridLayoutManager(mContext, if (images.size > 1) 3 else 1)
        recyclerGallery.adapter = mAdapterGallery
        recyclerGallery.isNestedScrollingEnabled = false
        // Taps on empty space in the grid go to this adapter's own item click listener, using the
        // data position (adapter position minus headers).
        FriendCircleUiHelper.setOnBlankClickListener(recyclerGallery, object : android.view.View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.onItemClick(this@FriendCircleAdapter, helper.convertView, helper.adapterPosition - headerLayoutCount)
            }
        })
        // A new comment adapter is built on every bind, over this moment's replies list.
        val mAdapterComment = FriendCircleCommentAdapter(R.layout.item_friend_circle_comment, c.replies, true, c.id.toString(), helper.adapterPosition)
        recyclerComment.layoutManager = LinearLayoutManager(mContext)
        recyclerComment.adapter = mAdapterComment
        recyclerComment.visibility = if (c.replies == null || c.replies.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The guards ignore negative or out-of-range positions, a null reply list and replies
        // whose user_id is zero or less. A reply to another user starts onReplyComment with a
        // formatted prompt. Tapping your own comment does nothing.
        mAdapterComment.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                if (position < 0) return
                c.replies ?: return
                if (c.replies.size <= position) return
                if (c.replies[position].user_id <= 0) return
                if (!TextUtils.equals(c.replies[position].accid.toString(), UserCache.getAccount())) {
                    mIFriendCircleCommentListener?.onReplyComment(AppApplication.getInstance().getString(R.string.reply_comment, c.replies[position].name), c.replies[position], mAdapterComment, null)
                }
            }
        })
        // A long press switches the comment adapter into long-press mode, highlights the row and
        // opens the copy/delete popup. Returning true consumes the event. The popup's dismiss
        // listener clears both again.
        mAdapterComment.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int): Boolean {
                mAdapterComment.bLongPress = true
                if (c.replies != null && c.replies.size > position) {
                    v.setBackgroundColor(AppApplication.getInstance().resources.getColor(R.color._becbe8))
                    showCommentActions(v, c.replies[position], position, mAdapterComment)
                }
                return true
            }
        })
        // Commenting is delegated to the listener, which also gets the comment list so it can show
        // new replies.
        txtComment.setOnClickListener {
            mIFriendCircleCommentListener?.onComment(c, recyclerComment)
        }
    }

    /**
     * Ties a pending post to CirclePublishManager. It runs on bind (retry false) and from the
     * state label's click (retry true). The draft is saved first, and only a successful save
     * attaches the observer.
     */
    private fun observePublish(item: MomentsBean, retry: Boolean) {
        val account = UserCache.getAccount()
        // Only the author's own posts are observed. LiveData observation needs the context to be a
        // LifecycleOwner.
        if (!TextUtils.equals(account, item.accid)) return
        val owner = mContext as? LifecycleOwner ?: return
        // A missing operation id is generated and stored on the bean, so the key and the draft
        // stay the same across later binds.
        if (item.client_operation_id.isNullOrEmpty()) item.client_operation_id = UUID.randomUUID().toString()
        val key = "$account:${item.client_operation_id}"
        // While the manager reports an active publish for this operation, nothing is started or
        // observed.
        if (CirclePublishManager.isPublishing(account, item.client_operation_id)) return
        // Duplicate key means an observer already exists. A retry only asks the manager again with
        // retry=true, so its LiveData is reused and no second observer is added.
        if (!observedOperations.add(key)) {
            // 已在观察中，仅在重试时重新发起发布
            if (retry) CirclePublishManager.getPublishState(item, true)
            return
        }
        // The callback checks the account and the active-publish status again, since either can
        // change while the save runs.
        CircleDraftStore.saveMoment(item, account, object : CircleDraftStore.ResultCallback {
            override fun onResult(saved: Boolean) {
                if (!TextUtils.equals(account, UserCache.getAccount()) || CirclePublishManager.isPublishing(account, item.client_operation_id)) {
                    observedOperations.remove(key)
                    return
                }
                // A failed save releases the key so a later retry can start over, marks the item
                // failed (-1) and redraws its row.
                if (!saved) {
                    observedOperations.remove(key)
                    item.setmSendState(-1)
                    ToastUtils.show("本地草稿保存失败，请重试")
                    val index = data.indexOf(item)
                    if (index >= 0) notifyItemChanged(index + headerLayoutCount)
                    return
                }
                val state = CirclePublishManager.getPublishState(item, retry)
                val observer = Observer<CirclePublishManager.PublishState> { publishState ->
                    if (publishState == null || !TextUtils.equals(account, UserCache.getAccount())) return@Observer
                    if (CirclePublishManager.isPublishing(account, item.client_operation_id)) return@Observer
                    // 失败或未开始时，若 retryable 为真则结果记为 UNKNOWN
                    item.publish_safety = when (publishState.phase) {
                        CirclePublishManager.Phase.SUCCEEDED -> "SUCCEEDED"
                        CirclePublishManager.Phase.FAILED -> if (publishState.retryable) "UNKNOWN" else "FAILED"
                        CirclePublishManager.Phase.POSTING -> "POSTING"
                        else -> if (publishState.retryable) "UNKNOWN" else "UPLOADING"
                    }
                    // Send state: 0 on success (label hidden), -1 on failure (label clickable), 2
                    // for every other phase (shown as sending).
                    item.setmSendState(when (publishState.phase) {
                        CirclePublishManager.Phase.SUCCEEDED -> 0
                        CirclePublishManager.Phase.FAILED -> -1
                        else -> 2
                    })
                    publishState.images?.let { item.images = it }
                    // On success, the state's progress value is stored as the moment's id.
                    if (publishState.phase == CirclePublishManager.Phase.SUCCEEDED) item.id = publishState.progress
                    // The item may have been removed meanwhile, so a negative index skips the
                    // refresh.
                    val index = data.indexOf(item)
                    if (index >= 0) notifyItemChanged(index + headerLayoutCount)
                }
                // Stored before observe so deleteFriendCircle can always find and detach this
                // observer.
                publishObservers[key] = state to observer
                state.observe(owner, observer)
            }
        })
    }

    /**
     * Send state 0 hides the label. A negative state shows the retry text when publish_safety is
     * "FAILED" and the query text otherwise. A positive state shows the sending text. Only
     * negative states are clickable, and the click runs observePublish with retry.
     */
    private fun renderPublishState(c: MomentsBean, view: TextView) {
        view.visibility = if (c.getmSendState() == 0) View.GONE else View.VISIBLE
        // The movement method and drawables are cleared because the same TextView is reused across
        // rows.
        view.movementMethod = null
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        view.text = if (c.getmSendState() < 0) {
            if (c.publish_safety == "FAILED") "发送失败，点此重试" else "发布结果待确认，点此查询"
        } else {
            "发送中…"
        }
        view.setOnClickListener(if (c.getmSendState() < 0) View.OnClickListener { observePublish(c, true) } else null)
        // The spoken description follows the visible text.
        view.contentDescription = view.text
    }

    /**
     * Deletes only the current account's own moments. Posts without a published id are removed
     * from the local draft store, and published ones are removed on the server.
     */
    private fun deleteFriendCircle(c: MomentsBean) {
        val account = UserCache.getAccount()
        if (!TextUtils.equals(account, c.accid)) {
            ToastUtils.show("账号已变化，请返回后重新操作")
            return
        }
        // An unpublished post can be dropped only if claimExistingDraft succeeds. Otherwise a
        // publish may still be running or its result is unconfirmed, so deletion is refused.
        if (!c.hasPublishedId()) {
            if (!CirclePublishManager.claimExistingDraft(c)) {
                ToastUtils.show("发布中或结果尚未确认，请稍后点重试查询结果后再删除")
                return
            }
            val key = "$account:${c.client_operation_id}"
            // The observer is detached and the key released before the draft is deleted, so late
            // state updates cannot redraw a removed row.
            publishObservers.remove(key)?.let { (state, observer) -> state.removeObserver(observer) }
            observedOperations.remove(key)
            CircleDraftStore.deleteMoment(account, c.client_operation_id, c.local_row_id, object : CircleDraftStore.ResultCallback {
                override fun onResult(deleted: Boolean) {
                    if (!TextUtils.equals(account, UserCache.getAccount())) return
                    if (deleted) removeDeletedItem(c) else ToastUtils.show("本地草稿删除失败，请重试")
                }
            })
            return
        }
        // The result is applied only if the same account is still logged in. A missing server
        // message falls back to a generic failure toast.
        FriendsCircleApi.removeMoment(c.id.toString(), object : ApiClient.ResultCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
                if (TextUtils.equals(account, UserCache.getAccount())) removeDeletedItem(c)
            }

            override fun onFailed(code: String?, msg: String?) {
                if (TextUtils.equals(account, UserCache.getAccount())) ToastUtils.show(msg ?: "删除失败，请重试")
            }
        })
    }

    /**
     * Finds the bean in data, removes it, notifies with the header offset and then tells the
     * listener. An item already gone is ignored.
     */
    private fun removeDeletedItem(item: MomentsBean) {
        val index = data.indexOf(item)
        if (index < 0) return
        data.removeAt(index)
        notifyItemRemoved(index + headerLayoutCount)
        mIFriendCircleCommentListener.onDeleteMoment()
    }

    /**
     * Scans the likes for an entry whose accid matches the current account and returns that like's
     * id. An empty or null list, or no match, gives -1.
     */
    private fun queryLikeID(item: MomentsBean): Int {
        if (item.likes == null || item.likes.isEmpty()) {
            return -1
        }
        for (likesBean in item.likes) {
            if (TextUtils.equals(UserCache.getAccount(), likesBean.accid.toString())) {
                return likesBean.id
            }

        }
        return -1
    }

    /**
     * On success, marks the view liked, appends a local LikesBean carrying the like id from the
     * response so a later unLike can find it, increments the count and relabels using the 999+
     * cap. A failure leaves the view unchanged.
     */
    private fun like(momentId: String, mView: TextView, item: MomentsBean?) {
        FriendsCircleApi.addLike(momentId, object : ApiClient.ResultCallback<FirendCircleLikeUnlikeEntity> {
            override fun onSuccess(firendCircleLikeUnlikeEntity: FirendCircleLikeUnlikeEntity?) {
                mView.setSelected(true)
                if (item != null) {
                    var likesBeans = item.likes
                    if (likesBeans == null) {
                        likesBeans = mutableListOf()
                        item.likes = likesBeans
                    }
                    var bean = MomentsBean.LikesBean()
                    bean.create_time = System.currentTimeMillis().toString()
                    bean.user_id = UserCache.getmUserID()
                    bean.accid = UserCache.getAccount()
                    bean.id = firendCircleLikeUnlikeEntity!!.resultData.likeid
                    likesBeans.add(bean)
                    item.likenum += 1
                    val text = if (item.likenum > 999) "999+" else item.likenum.toString()
                    mView.setText(text)
                }
            }

            override fun onFailed(code: String?, msg: String?) {
            }

        })
    }

    /**
     * On success, clears the selected state, decrements the count and removes every like entry
     * whose accid matches the current account. The label then follows the same rule as in convert.
     */
    private fun unLike(likeId: String, mView: TextView, item: MomentsBean?) {
        FriendsCircleApi.removeLike(likeId, object : ApiClient.ResultCallback<FirendCircleLikeUnlikeEntity> {
            override fun onSuccess(firendCircleLikeUnlikeEntity: FirendCircleLikeUnlikeEntity?) {
                mView.setSelected(false)
                if (item != null) {
                    item.likenum -= 1
                    val likesBeans = item.likes
                    if (likesBeans != null) {
                        val iterator = likesBeans.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            // Null entries in the likes list are skipped rather than removed.
                            if (next == null) {
                                continue
                            }
                            if (TextUtils.equals(UserCache.getAccount(), next.accid)) {
                                iterator.remove()
                            }
                        }
                    }
                    val text = when {
                        item.likenum <= 0 -> {
                            "赞"
                        }
                        item.likenum > 999 -> {
                            "999+"
                        }
                        else -> {
                            item.likenum.toString()
                        }
                    }
                    mView.setText(text)
                }
            }

            override fun onFailed(code: String?, msg: String?) {
            }

        })
    }

    /**
     * Copy is always offered and delete only for the current account's own comment. The popup
     * opens above the row: the y offset is -(y143 × visible actions + y62), so an own comment
     * gives -(2·y143 + y62).
     */
    private fun showCommentActions(mView: View, reply: MomentsBean.RepliesBean?, position: Int, commentAdapter: FriendCircleCommentAdapter) {
        PopupBuilder.create().setContext(mContext).setContentView(R.layout.layout_friend_circle_comment_actions).setBackgroundDrawable(BitmapDrawable()).setFocusable(true).setOutsideTouchable(true).setSize(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT).setViewInitializer(PopupBuilder.ViewInitializer<View> { view, pos ->
            when (pos) {
                R.id.txt_lfcca_delete-> {
                    view!!.visibility = if (TextUtils.equals(reply!!.accid, UserCache.getAccount())) View.VISIBLE else View.GONE
                }
            }
        }, R.id.txt_lfcca_copy, R.id.txt_lfcca_delete)
                .setOnViewClickListener(R.id.txt_lfcca_copy, PopupBuilder.OnViewClickListener { window, _, _, _ ->

                    ClipboardUtil.clipboardCopyText(mContext, reply!!.content)
                    // Copies the reply's content to the clipboard, confirms with a toast and
                    // closes the popup.
                    ToastUtils.show("已复制")
                    window.dismiss()
                })
                .setOnViewClickListener(R.id.txt_lfcca_delete, PopupBuilder.OnViewClickListener { window, _, _, _ ->
                    if (reply != null) {
                        // Deletion uses the reply's id and its position in the comment adapter.
                        deleteComment(reply.id.toString(), position, commentAdapter)
                    }
                    window.dismiss()
                })
                .setOnHideListener(object : PopupBuilder.OnHideListener {
                    override fun onHide() {
                        // Hiding clears the row highlight. The dismiss listener also clears it and
                        // ends the comment adapter's long-press mode.
                        mView.setBackgroundColor(0)
                    }

                }).setOnDismissListener(PopupWindow.OnDismissListener {
            mView.setBackgroundColor(0)
            commentAdapter.bLongPress = false
        }).showAsDropDown(mView, 0, ((AppApplication.getInstance().resources.getDimension(R.dimen.y143) * (if (TextUtils.equals(reply!!.accid, UserCache.getAccount())) 2 else 1) + AppApplication.getInstance().resources.getDimension(R.dimen.y62)) * -1).toInt())
    }

    /**
     * Does nothing for an empty id. On success, removes the entry at position from the comment
     * adapter's data and redraws the whole list. A failure changes nothing.
     */
    private fun deleteComment(commentId: String, position: Int, commentAdapter: FriendCircleCommentAdapter) {
        if (TextUtils.isEmpty(commentId)) return
        FriendsCircleApi.removeReply(commentId, object : ApiClient.ResultCallback<Boolean> {
            override fun onSuccess(data: Boolean?) {
                commentAdapter?.data?.removeAt(position)
                commentAdapter?.notifyDataSetChanged()
            }

            override fun onFailed(code: String?, msg: String?) {
            }

        })
    }

    /**
     * Posts a reply to the moment's id. On success, appends the returned reply to item.replies
     * (creating the list when null), then refreshes and shows the comment list if it has an
     * adapter. A null item or a null result does nothing.
     */
    private fun sendComment(content: String, item: MomentsBean?, mRecyclerView: RecyclerView?) {
        if (item == null) return
        FriendsCircleApi.addReply(content, item.id.toString(), "", object : ApiClient.ResultCallback<sendCommentEntity> {
            override fun onSuccess(data: sendCommentEntity?) {
                if (data == null || data.resultData == null) {
                    return
                }
                var likes = if (item.replies != null) item.replies else {
                    mutableListOf()
                }
                likes.add(data.resultData.reply)
                item.replies = likes
                mRecyclerView?.let {
                    if (it.adapter != null) {
                        it.adapter!!.notifyDataSetChanged()
                        it.visibility = View.VISIBLE
                    }
                }
            }

            override fun onFailed(code: String?, msg: String?) {
            }

        })
    }

    /**
     * One bottom sheet is created lazily and reused for every moment. Its window gets a
     * translucent status bar, resizes for the keyboard and has no background dim.
     */
    private fun showPostCommentDialog(moment: MomentsBean?, recyclerView: RecyclerView?) {
        if (mPostCommentDialog == null) {
            mPostCommentDialog = BottomSheetDialog(mContext)
            mPostCommentDialog!!.setContentView(R.layout.layout_firend_circle_post_comment)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val window = mPostCommentDialog!!.window
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    window.setDimAmount(0.0f)
                }
            }
        }
        // Views are looked up after show() so the content view is attached.
        mPostCommentDialog!!.show()
        var send_btn = mPostCommentDialog!!.findViewById<Button>(R.id.btn_lfcpc_send)
        val edit_text = mPostCommentDialog!!.findViewById<EditText>(R.id.edt_lfcpc_comment)
        val ib_emoticon = mPostCommentDialog!!.findViewById<ImageButton>(R.id.img_lfcpc_emojy)
        edit_text!!.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Send is enabled only for text that is not blank.
                send_btn?.setEnabled(s != null && !s.isBlank())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        send_btn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The typed text goes to sendComment for this moment. The field is then cleared
                // and the sheet dismissed, without waiting for the server reply.
                sendComment(edit_text.text.toString(), moment, recyclerView)
                edit_text.setText("")
                mPostCommentDialog?.dismiss()
            }

        })
    }
}
