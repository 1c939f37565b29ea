/*
 * Binds a successfully fetched moment to the details screen, or switches the screen to an error
 * state on failure. onSuccess stores the moment on the activity first, then fills the header
 * views, wires the like, delete and comment clicks, and builds three lists: gallery, likes and
 * comments. Each list gets its own layout manager and listeners, and every helper receives this
 * callback as its FriendCircleDetailsScope, so it reaches the activity's shared fields through it.
 * onFailed hides the content and the comment area, shows the error text and toasts the message.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.jalrino.common.utils.ImageLoader
import com.jalrino.common.utils.ToastUtils
import com.jalrino.talk.R
import com.jalrino.talk.app.AppApplication
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.adapter.CircleHomeMediaAdapter
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleDetailsCommentAdapter
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleDetailsLikesAdapter
import com.jalrino.talk.ui.friendscircle.entity.FriendsCircleDetailsEntity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.utils.TimeFormatter
import com.netease.nim.uikit.UserCache

import kotlin.jvm.internal.Ref

class FriendCircleDetailsCallback(override val activity: FriendCircleDetailsActivity) : ServerApi.ResultCallback<FriendsCircleDetailsEntity>, FriendCircleDetailsScope {

    override fun onSuccess(data: FriendsCircleDetailsEntity?) {
        // With a null response or null resultData the method returns at once and leaves the views
        // as they were.
        if (data == null || data.resultData == null) return

        // Stored before any binding, since every later line and every listener built here reads
        // the moment back through activity.mMomentBean.
        activity.mMomentBean = data.resultData.moment
        if (activity.btn_right != null) {
            activity.btn_right!!.isVisible = false
        }
        // Visibility is the reverse of the delete button below: "more" shows only on other users'
        // moments, delete only on the current account's own.
        activity.findViewById<TextView>(R.id.txt_ifc_more).visibility =
            if (TextUtils.equals(activity.mMomentBean!!.accid, UserCache.getAccount())) View.GONE else View.VISIBLE
        activity.findViewById<TextView>(R.id.txt_ifc_content).text = activity.mMomentBean!!.content
        activity.findViewById<TextView>(R.id.txt_ifc_nick).text = activity.mMomentBean!!.name
        // A count of zero or less shows a fixed label instead of a number, anything above 999
        // shows "999+", and 42 shows "42".
        activity.findViewById<TextView>(R.id.txt_ifc_like).text = if (activity.mMomentBean!!.likenum <= 0) {
            "赞"
        } else if (activity.mMomentBean!!.likenum > 999) {
            "999+"
        } else {
            activity.mMomentBean!!.likenum.toString()
        }

        activity.findViewById<TextView>(R.id.txt_ifc_delete).visibility =
            if (TextUtils.equals(activity.mMomentBean!!.accid, UserCache.getAccount())) View.VISIBLE else View.GONE
        activity.findViewById<TextView>(R.id.txt_ifc_time).text = TimeFormatter.format(activity.mMomentBean!!.create_time)

        // queryLikeID returning -1 leaves the like button unselected; any other value selects it.
        // The IntRef is passed to LikeClickListener, so both share one holder rather than a copied
        // Int.
        val likeId = Ref.IntRef()
        likeId.element = activity.queryLikeID(activity.mMomentBean)
        activity.findViewById<TextView>(R.id.txt_ifc_like).isSelected = likeId.element != -1
        activity.findViewById<TextView>(R.id.txt_ifc_like).setOnClickListener(LikeClickListener(this, likeId))

        activity.findViewById<TextView>(R.id.txt_ifc_delete).setOnClickListener(DeleteClickListener(this))
        activity.findViewById<TextView>(R.id.txt_ifc_comment).setOnClickListener(CommentClickListener(this))

        ImageLoader.display(
            AppApplication.getInstance(),
            activity.findViewById<ImageView>(R.id.img_ifc_avatar),
            activity.mMomentBean!!.icon
        )

        // A null image list becomes an empty one, so the column choice and the adapter never see
        // null.
        val mData: List<MomentsBean.ImagesBean> =
            if (activity.mMomentBean!!.images == null) ArrayList() else activity.mMomentBean!!.images
        // The gallery adapter is reused across repeated successful loads, and setNewData swaps in
        // the new list; the likes and comment adapters are rebuilt each time.
        if (activity.mFriendCircleGalleryAdapter == null) {
            activity.mFriendCircleGalleryAdapter = CircleHomeMediaAdapter(mData)
        } else {
            activity.mFriendCircleGalleryAdapter!!.setNewData(mData)
        }
        // One column for a single image, two for two images, three otherwise
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_gallery).layoutManager =
            ImageGridLayoutManager(
                this,
                mData,
                activity.mContext,
                when {
                    // For example, 0 or 1 image gives 1 column, 2 images give 2, and 5 images give
                    // 3.
                    mData.size <= 1 -> 1
                    mData.size > 2 -> 3
                    else -> 2
                }
            )
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_gallery).adapter = activity.mFriendCircleGalleryAdapter
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_gallery).setHasFixedSize(true)
        // Nested scrolling is turned off on each inner list, so the outer NestedScrollView does
        // all the scrolling.
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_gallery).isNestedScrollingEnabled = false


        activity.mFriendCircleDetailsLikesAdapter =
            FriendCircleDetailsLikesAdapter(R.layout.item_friend_circle_details_likes, activity.mMomentBean!!.likes)
        val likeLayoutManager = LikesLayoutManager(this, activity.mContext, 1)
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_like).layoutManager = likeLayoutManager
        (activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_like).getTag(R.id.mRecyclerView_ifc_like) as? View.OnLayoutChangeListener)
            ?.let { activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_like).removeOnLayoutChangeListener(it) }
        // The previous load's layout-change listener is stored as a tag keyed by this
        // RecyclerView's own id and was removed just above; tagging the new one lets the next load
        // remove it, so listeners don't pile up.
        val columnSpanCountListener = ColumnSpanCountListener(this, likeLayoutManager)
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_like).setTag(R.id.mRecyclerView_ifc_like, columnSpanCountListener)
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_like).addOnLayoutChangeListener(
            columnSpanCountListener
        )
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_like).adapter = activity.mFriendCircleDetailsLikesAdapter
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_like).setHasFixedSize(true)
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_like).isNestedScrollingEnabled = false
        // The likes section shows only when the list is non-null and non-empty.
        activity.findViewById<LinearLayout>(R.id.lin_ifc_like).visibility =
            if (activity.mMomentBean!!.likes != null && !activity.mMomentBean!!.likes.isEmpty()) View.VISIBLE else View.GONE


        // The comment adapter also gets the moment id, the list position and the activity, beyond
        // the replies to show.
        activity.mFriendCircleDetailsCommentAdapter =
            FriendCircleDetailsCommentAdapter(
                R.layout.item_friend_circle_details_comment,
                activity.mMomentBean!!.replies,
                activity.mMomentID,
                activity.mPostion,
                activity
            )
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_comment).layoutManager = CommentLayoutManager(
            this,
            activity.mContext
        )
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_comment).adapter = activity.mFriendCircleDetailsCommentAdapter
        // This VISIBLE is provisional: the line at the end of the method overrides it according to
        // whether there are replies.
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_comment).visibility = View.VISIBLE
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_comment).isNestedScrollingEnabled = false
        // Tap, long-press and load-more handlers all take this callback, so they act on the same
        // stored moment and adapter.
        activity.mFriendCircleDetailsCommentAdapter!!.setOnItemClickListener(ReplyItemClickListener(this))
        activity.mFriendCircleDetailsCommentAdapter!!.setOnItemLongClickListener(CommentLongClickListener(this))
        activity.mFriendCircleDetailsCommentAdapter!!.setOnLoadMoreListener(
            LoadMoreListener(this),
            activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_comment)
        )
        // Scroll changes on the outer scroll view are routed to a listener built on this callback.
        activity.findViewById<NestedScrollView>(R.id.mNestedScrollView_afcd)
            .setOnScrollChangeListener(HideCommentOnScrollListener(this))
        // Decided last, after the adapter and listeners are in place; the divider below follows
        // the same non-null, non-empty rule.
        activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_comment).visibility =
            if (activity.mMomentBean!!.replies != null && !activity.mMomentBean!!.replies.isEmpty()) View.VISIBLE else View.GONE
        activity.findViewById<View>(R.id.view_ifc_line_one).visibility =
            if (activity.mMomentBean!!.replies != null && !activity.mMomentBean!!.replies.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Shows the error text, hides the scrollable content and the comment area, then toasts
     * errorMsg as given.
     */
    override fun onFailed(code: String?, errorMsg: String?) {
        activity.findViewById<TextView>(R.id.txt_afcd_error).visibility = View.VISIBLE
        activity.findViewById<NestedScrollView>(R.id.mNestedScrollView_afcd).visibility = View.GONE
        activity.findViewById<ConstraintLayout>(R.id.mConstraintLayout_afc_comment).visibility = View.GONE
        ToastUtils.show(errorMsg)
    }
}
