/*
 * Shows the replies under one moment, each as a single styled TextView reading "name 回复 target:
 * content". In list mode (bFromList) at most six rows are shown, and the sixth becomes a "查看更多 >"
 * link that opens FriendCircleDetailsActivity for mMomentID and mPostion. Name, target and content
 * each get their own ClickableSpan so their colours can be set, and the result goes through
 * MoonUtil.replaceEmoticons. A bottom-sheet dialog is built once and then reused to collect reply
 * text. SendButtonWatcher enables the send button only for non-blank input, and sendComment posts
 * the reply through MomentsApi and appends the server's returned reply to the list.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Editable
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalrino.talk.R
import com.jalrino.talk.app.AppApplication
import com.jalrino.talk.base.BaseActivity
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.activity.FriendCircleActivity
import com.jalrino.talk.ui.friendscircle.activity.FriendCircleDetailsActivity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.entity.sendCommentEntity
import com.jalrino.talk.ui.friendscircle.utils.MomentsApi
import com.netease.nim.uikit.session.emoji.MoonUtil

class FriendCircleCommentAdapter(layoutResId: Int, data: List<MomentsBean.RepliesBean>?, var bFromList: Boolean
,var mMomentID: String,var mPostion: Int
) :

    BaseQuickAdapter<MomentsBean.RepliesBean, BaseViewHolder>(layoutResId, data) {


    var mImageViews: ArrayList<ImageView>? = ArrayList()

    var bLongPress = false;

    /**
     * Example: 10 replies in list mode give 6 rows, the last being the "more" link; the details
     * screen (bFromList false) shows all 10.
     */
    override fun getItemCount(): Int {
        if (data != null && data.size > 6 && bFromList) {
            return 6;
        } else {
            return data.size
        }
    }




    /**
     * Colour helpers read from mContext resources each call.
     */
    fun getMColor222222():Int{
        return mContext.resources.getColor(R.color.im_text_primary)
    }

    fun getMColorPrimary():Int {
        return mContext.resources.getColor(R.color.im_primary)
    }

    override fun convert(helper: BaseViewHolder?, item: MomentsBean.RepliesBean?) {
        if (null == item) {
            return;
        }
        val start: Int;
        var end: Int;
        val txt_lfcc_name = helper!!.getView<TextView>(R.id.txt_lfcc_name)
        var spannableString: SpannableString? = null
        // In list mode only position 5 gets content here; positions past 5 keep spannableString
        // null and are hidden below.
        if (helper.adapterPosition>=5&& bFromList) {
            if (helper.adapterPosition == 5) {
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                txt_lfcc_name.setMovementMethod(LinkMovementMethod.getInstance())
                spannableString = SpannableString("查看更多 >")
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val mBundle = Bundle()

                        mBundle.putString("mMomentID", mMomentID)
                        // mPostion is passed so the list screen can identify which moment came
                        // back in its activity result.
                        mBundle.putInt("mPostion", mPostion)
                        (mContext as BaseActivity<*, *>).startActivityForResult(
                            FriendCircleDetailsActivity::class.java,
                            mBundle,
                            FriendCircleActivity.getRequestCode()
                        )
                    }

                    // Replaces the default link look (underline, highlight) with a plain coloured
                    // label.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        //去除超链接的下划线
                        ds.color = AppApplication.getInstance().resources.getColor(R.color.colorPrimaryDark)
                        ds.bgColor = Color.TRANSPARENT
                        ds.isUnderlineText = false
                    }
                }, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            // Without a reply target this reduces to "name: content".
            spannableString = SpannableString(
                item!!.name + (if (TextUtils.isEmpty(item!!.to_user_name)) "" else " 回复 " + item!!.to_user_name)
            + ": " + item!!.content)
            if (!TextUtils.isEmpty(item!!.name)) {
                spannableString.setSpan(AuthorNameSpan(), 0, item!!.name?.length?:0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // The 4 counts the characters of " 回复 ". Example: name "Ann" with target "Bob" gives
            // "Ann 回复 Bob: hi", so start = 3 + 4 = 7 and end = 10, which covers "Bob".
            start = (item!!.name?.length?:0) + (if (!TextUtils.isEmpty(item!!.to_user_name)) 4 else 0)
            end = start + (item!!.to_user_name?.length?:0)
            // With no target, start equals end and no target span is added.
            if (end > start) {
                spannableString.setSpan(ReplyTargetSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Skips the colon, so the content span starts just after it. With no target, end is
            // the name length, which is also where the colon sits.
            end = end + 1
            //评论内容不可点击，修改背景颜色和下滑线
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {}

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    //去除超链接的下划线
                    ds.color = mContext.resources.getColor(R.color.im_text_primary)
                    ds.bgColor = Color.TRANSPARENT
                    ds.isUnderlineText = false
                }
            }, end, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString = MoonUtil.replaceEmoticons(AppApplication.getInstance(), spannableString, 0.45f, 0)

        }




        // A null span leaves the view's previous text in place; the row is hidden below in that
        // case.
        if (null != spannableString)
            txt_lfcc_name.setText(spannableString)

        // Visibility is set on every bind because recycled holders may carry the opposite state.
        if (helper.adapterPosition > 5 && bFromList) {
                txt_lfcc_name.visibility = View.GONE;
        } else {
            txt_lfcc_name.visibility = View.VISIBLE;
        }
    }

    /**
     * Colours the author name; being a ClickableSpan lets it restyle the text through
     * updateDrawState, and its click does nothing.
     */
    class AuthorNameSpan(
    ) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            //去除超链接的下划线
            ds.color = AppApplication.getInstance().resources.getColor(R.color.colorPrimaryDark)
            ds.bgColor = Color.TRANSPARENT
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
        }
    }

    /**
     * Same styling as AuthorNameSpan, applied to the reply target's name.
     */
    class ReplyTargetSpan() : ClickableSpan() {


        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            //去除超链接的下划线
            ds.color = AppApplication.getInstance().resources.getColor(R.color.colorPrimaryDark)
            ds.bgColor = Color.TRANSPARENT
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
        }
    }


    private fun showPostCommentDialog(mHint: String, reply: MomentsBean.RepliesBean) {
        // Created lazily on first use; window flags are applied only at creation and persist
        // across later shows.
        if (null == mPostCommentDialog) {
            mPostCommentDialog = BottomSheetDialog(mContext)
            mPostCommentDialog!!.setContentView(R.layout.layout_firend_circle_post_comment)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val window =
                    mPostCommentDialog!!.window

                if (null !== window) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    window.setDimAmount(0f)
                }
            }
        }
        mPostCommentDialog!!.show()
        val btnSend =
            mPostCommentDialog!!.findViewById<Button>(R.id.btn_lfcpc_send)

        val edtComment = mPostCommentDialog!!.findViewById<EditText>(R.id.edt_lfcpc_comment)

        val imgEmojy =
            mPostCommentDialog!!.findViewById<ImageButton>(R.id.img_lfcpc_emojy)


        if (null !== edtComment) {
            if (!TextUtils.isEmpty(mHint))
                edtComment.setHint(mHint)
            edtComment!!.addTextChangedListener(
                SendButtonWatcher(
                    btnSend
                )
            )
        }

        // A new listener is set on each call, so the current reply argument is the one sent.
        btnSend!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val s = edtComment!!.text.toString()
                // Empty input does nothing and leaves the dialog open.
                if (!TextUtils.isEmpty(s)) {
                    sendComment(s,reply)


                    edtComment!!.setText("")

                    if (null != mPostCommentDialog) {
                        mPostCommentDialog!!.dismiss()
                    }
                }
            }
        })
    }




    /**
     * Shared across calls to showPostCommentDialog so the same dialog is reused.
     */
    var mPostCommentDialog: BottomSheetDialog? = null


    class SendButtonWatcher(private val sendButton: Button?) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Whitespace-only text disables the button, although the send click itself checks only
            // for empty text.
            sendButton?.isEnabled = !(s == null || s.isBlank())
        }
    }


    private fun sendComment(s:String,item: MomentsBean.RepliesBean?){
        // A null target sends nothing; the target's moment_id and user_id are sent as strings.
        if (item==null)return
        MomentsApi.addReply(s,item.moment_id.toString(),item.user_id.toString(),object :
            ServerApi.ResultCallback<sendCommentEntity> {
            override fun onSuccess(result: sendCommentEntity?) {
                if (result!=null){
                    if (result.resultData!=null){
                        // The returned reply goes to the end of data, so the inserted index is
                        // size - 1; a null result or failure leaves the list unchanged.
                        data.add(result.resultData!!.reply)
                        notifyItemInserted(data.size-1)
                    }
                }
            }

            override fun onFailed(code: String?, text: String?) {

            }
        })
    }




}
