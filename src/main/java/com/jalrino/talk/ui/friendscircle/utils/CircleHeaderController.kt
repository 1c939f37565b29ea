/*
 * Drives the header of a friends-circle page: it shows the owner's signature and cover image and,
 * when the page is editable and belongs to the signed-in account, lets that user edit the
 * signature or replace or reset the cover. refresh() is the entry point; it loads the signature
 * from local friend info and then the server, and loads the cover profile only for the owner.
 * Signature edits read fresh own info from ChatManager, merge the new text into remoteExt through
 * SignatureJson, and save it with UserInfoUpdater. Cover changes go through PictureSelector, then
 * handleActivityResult, a preview dialog and CircleProfileClient. Version counters and busy flags
 * drop stale callbacks, and isAccountValid rejects callbacks that arrive after the activity ends
 * or the account or token changes.
 */
package com.jalrino.talk.ui.friendscircle.utils

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean
import com.selbelia.mpImSdk.Remote.ChatManager
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.jalrino.common.util.ToastUtils
import com.jalrino.talk.R
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.api.UserInfoUpdater
import com.jalrino.talk.ui.api.UserPrefs
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum
import com.netease.nim.uikit.UserCache
import com.netease.nim.uikit.glide.GlideEngine
import java.util.UUID

internal class CircleHeaderController(
    private val activity: AppCompatActivity,
    private val header: View,
    private val owner: String,
    private val editable: Boolean
) {
    /**
     * The account and token are captured once here, so isAccountValid fails for the rest of this
     * object's life if either changes.
     */
    private val currentAccount = UserCache.getAccount().orEmpty()
    private val sessionUserId = UserPrefs.getToken()
    /**
     * Both cover views are looked up as nullable, so the header layout may omit them; every use
     * below goes through ?. calls.
     */
    private val coverImage = header.findViewById<ImageView?>(R.id.img_hfc_bg)
    private val coverPlaceholder = header.findViewById<View?>(R.id.circle_home_cover_default)
    private val signatureText: TextView = header.findViewById(R.id.circle_home_signature)
    private val editSignatureButton: View = header.findViewById(R.id.circle_home_edit_signature)

    private var currentSignature: String = ""
    private var signatureLoaded = false
    /**
     * Tags each signature request. A reply is applied only if its tag is still current, so a newer
     * refresh or a save makes older replies void.
     */
    private var requestVersion = 0
    private var signatureBusy = false
    /**
     * This is taken only from a loaded profile and is sent back on upload or reset. pickCover and
     * resetCover therefore refuse to run until coverLoaded is true.
     */
    private var coverRevision = 0L
    private var coverLoaded = false
    private var coverBusy = false
    /**
     * One counter is shared by refreshProfile, uploadCover and resetCover, so starting any of them
     * voids the callback of whichever started earlier.
     */
    private var requestCounter = 0

    init {
        editSignatureButton.visibility =
            if (editable && checkOwner()) View.VISIBLE else View.GONE
        editSignatureButton.setOnClickListener {
            // Ownership and the busy flag are checked again at click time because the account can
            // change after init, and a second dialog must not open during a save.
            if (isAccountValid() && checkOwner() && !signatureBusy) showEditSignatureDialog()
        }
        coverImage?.isLongClickable = editable && checkOwner()
        coverImage?.contentDescription = if (editable && checkOwner()) {
            "我的城友圈封面，长按可更换"
        } else {
            "城友圈封面"
        }
        if (editable && checkOwner()) {
            coverImage?.setOnLongClickListener {
                if (isAccountValid() && !coverBusy) showCoverMenu()
                // Returning true consumes the long press, so no normal click fires afterwards.
                true
            }
        }
    }

    fun refresh() {
        if (!isAccountValid()) return
        refreshSignature()
        // Only the owner can fetch a cover profile. Skipping it while a cover save is in flight
        // stops a refresh from voiding that save's callback through requestCounter.
        if (checkOwner() && !coverBusy) refreshProfile()
    }

    private fun refreshSignature() {
        // While an edit is being saved, refreshes are skipped so that server data cannot overwrite
        // the text being saved.
        if (signatureBusy) return
        val version = ++requestVersion
        // The local cache is shown only before the first load, so later refreshes don't flash
        // older cached text over a newer value.
        if (!signatureLoaded) {
            val local = ChatManager.Instance().getLocalFriendInfo(owner)
            showSignature(SignatureJson.parseSignature(local?.remoteExt))
        }
        // With an empty owner only the local lookup runs; there is no remote request.
        if (owner.isEmpty()) return
        val callback = object : GetFriendInfoCallBack {
            override fun onSuccess(friendBean: FriendBean?) {
                activity.runOnUiThread {
                    // Ignore answers that were overtaken by a newer request or an edit in progress
                    if (isAccountValid() && version == requestVersion && !signatureBusy) {
                        friendBean?.let { showSignature(SignatureJson.parseSignature(it.remoteExt)) }
                    }
                }
            }

            override fun onFail(errCode: Int, errMsg: String?) = Unit
        }
        // Your own profile is refreshed through updateMyInfo, and anyone else's comes from
        // getRemoteFriendInfo. Both report back through the same versioned callback.
        if (checkOwner()) {
            ChatManager.Instance().updateMyInfo(callback)
        } else {
            ChatManager.Instance().getRemoteFriendInfo(owner, callback)
        }
    }

    private fun showSignature(signature: String) {
        signatureLoaded = true
        currentSignature = signature
        // An empty signature is stored as empty, but the view shows a prompt to the owner and a
        // "not set" text to everyone else.
        signatureText.text = signature.ifEmpty {
            if (editable && checkOwner()) "写下你的签名" else "还没有设置签名"
        }
    }

    private fun showEditSignatureDialog() {
        val input = EditText(activity).apply {
            setText(currentSignature)
            setSelection(text.length)
            hint = "写下你的签名，最多100字"
            // The filter caps the text at 100 characters as it is typed, which matches the limit
            // given in the hint.
            filters = arrayOf(InputFilter.LengthFilter(100))
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            minLines = 2
            maxLines = 5
            setTextColor(ContextCompat.getColor(activity, R.color.im_text_primary))
            setHintTextColor(ContextCompat.getColor(activity, R.color.im_text_secondary))
        }

        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // This converts 24dp to pixels. At density 2.0 the side padding is 48px and the top
            // padding is 24px.
            val horizontal = (24 * activity.resources.displayMetrics.density).toInt()
            val vertical = horizontal / 2
            setPadding(horizontal, vertical, horizontal, 0)
            addView(input)
        }

        AlertDialog.Builder(activity)
            .setTitle("编辑签名")
            .setView(container)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存", null)
            .create()
            .also { dialog ->
                dialog.setOnShowListener {
                    // The click listener is attached after the dialog is shown and replaces the
                    // default one. Because of this, tapping Save leaves the dialog open until the
                    // save finishes.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        if (!isAccountValid() || !checkOwner() || signatureBusy) return@setOnClickListener
                        val newSignature = input.text.toString().trim()
                        // Bumping the version voids any refresh reply still in flight, so it can't
                        // overwrite the edit.
                        requestVersion++
                        signatureBusy = true
                        input.isEnabled = false
                        editSignatureButton.isEnabled = false
                        // Cancel, Save, the input and the header button stay disabled until result
                        // runs, so the user can't start or dismiss a second save meanwhile.
                        dialog.setCancelable(false)
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = false
                        // Every outcome of the save ends here on the UI thread. A null error means
                        // success, and any text is the message to show. If the account is no
                        // longer valid, the dialog is only dismissed.
                        val result = { error: String? ->
                            activity.runOnUiThread {
                                if (!isAccountValid()) {
                                    dialog.dismiss()
                                } else {
                                    signatureBusy = false
                                    editSignatureButton.isEnabled = true
                                    if (error == null) {
                                        // This is bumped again after success so that no reply with
                                        // an earlier tag can replace the saved text.
                                        requestVersion++
                                        showSignature(newSignature)
                                        dialog.dismiss()
                                        ToastUtils.show("签名已保存")
                                    } else {
                                        input.isEnabled = true
                                        dialog.setCancelable(true)
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = true
                                        ToastUtils.show(error)
                                    }
                                }
                            }
                        }
                        // The first step loads fresh own info, so the new signature is merged into
                        // the current remoteExt and not into a cached copy.
                        ChatManager.Instance().updateMyInfo(
                            object : GetFriendInfoCallBack {
                                override fun onSuccess(friendBean: FriendBean?) {
                                    activity.runOnUiThread {
                                        if (!isAccountValid()) {
                                            dialog.dismiss()
                                            return@runOnUiThread
                                        }
                                        // The reply must describe the owner, and ownership must
                                        // still hold, before anything is written.
                                        if (friendBean == null || friendBean.friend_uid != owner || !checkOwner()) {
                                            result("个人资料读取失败，请重试")
                                            return@runOnUiThread
                                        }
                                        // buildSignatureJson may throw a RuntimeException. When it
                                        // does, the save is abandoned with a retry message and
                                        // nothing is sent.
                                        val updatedRemoteExt = try {
                                            SignatureJson.buildSignatureJson(
                                                friendBean.remoteExt,
                                                newSignature
                                            )
                                        } catch (e: RuntimeException) {
                                            result("个人资料暂时无法更新，请重试")
                                            return@runOnUiThread
                                        }
                                        UserInfoUpdater.updateUserInfo(
                                            UserInfoEnum.ex,
                                            updatedRemoteExt,
                                            object : ServerApi.ResultCallback<Void> {
                                                override fun onSuccess(empty: Void?) {
                                                    // result runs before the follow-up request, so the
                                                    // dialog closes and the UI unlocks without waiting
                                                    // for it.
                                                    result(null)
                                                    if (isAccountValid()) {
                                                        // A further updateMyInfo request follows a
                                                        // successful save. Its result is ignored in both
                                                        // cases.
                                                        ChatManager.Instance().updateMyInfo(
                                                            object : GetFriendInfoCallBack {
                                                                override fun onSuccess(friend: FriendBean?) = Unit
                                                                override fun onFail(errCode: Int, errMsg: String?) = Unit
                                                            }
                                                        )
                                                    }
                                                }

                                                override fun onFailed(errCode: String?, errMsg: String?) {
                                                    result(errMsg ?: "签名保存失败，请重试")
                                                }
                                            }
                                        )
                                    }
                                }

                                override fun onFail(errCode: Int, errMsg: String?) {
                                    result(errMsg ?: "个人资料读取失败，请重试")
                                }
                            }
                        )
                    }
                }
            }
            .show()
    }

    private fun showCoverMenu() {
        AlertDialog.Builder(activity)
            .setTitle("城友圈封面")
            .setItems(arrayOf("更换封面", "恢复默认封面")) { _, which ->
                if (!canEdit() || coverBusy) return@setItems
                if (which == 0) pickCover() else resetCover()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun pickCover() {
        if (!canEdit() || coverBusy) return
        // With no profile loaded there is no coverRevision to send yet. A load is started and the
        // user is asked to try again.
        if (!coverLoaded) {
            refreshProfile()
            ToastUtils.show("正在读取封面设置，请稍后重试")
            return
        }
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .isEnableCrop(true)
            .withAspectRatio(3, 2)
            .isCompress(true)
            .forResult(REQUEST_CODE_PICK_COVER)
    }

    /**
     * Returns true for the cover request code even when the pick was cancelled or refused, so the
     * caller treats it as handled. Any other request code returns false.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE_PICK_COVER) return false
        if (editable && checkOwner() && isAccountValid() && resultCode == Activity.RESULT_OK) {
            PictureSelector.obtainMultipleResult(data)?.firstOrNull()?.let(::showCoverPreview)
        }
        return true
    }

    private fun showCoverPreview(media: com.luck.picture.lib.entity.LocalMedia) {
        if (!canEdit() || coverBusy) return
        val image = ImageView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (200 * activity.resources.displayMetrics.density).toInt()
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            contentDescription = "待保存的封面预览"
        }
        // The cropped file is preferred, then the compressed one, then the original path. This
        // matches the crop and compress options set in pickCover.
        val path = when {
            media.isCut -> media.cutPath
            media.isCompressed -> media.compressPath
            else -> media.path
        }
        Glide.with(image)
            .load(path)
            .placeholder(R.mipmap.bg_friend_circle)
            .error(R.mipmap.bg_friend_circle)
            .into(image)
        AlertDialog.Builder(activity)
            .setTitle("更换城友圈封面")
            .setView(image)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存") { _, _ -> uploadCover(media) }
            .show()
    }

    private fun uploadCover(media: com.luck.picture.lib.entity.LocalMedia) {
        if (!canEdit() || coverBusy) return
        coverBusy = true
        ToastUtils.show("正在保存封面…")
        // The request tag is taken before the call, and both callbacks act only if no later cover
        // request has started since.
        val request = ++requestCounter
        CircleProfileClient.uploadCover(
            activity,
            media,
            coverRevision,
            UUID.randomUUID().toString(),
            object : ServerApi.ResultCallback<CircleProfileClient.Profile> {
                override fun onSuccess(profile: CircleProfileClient.Profile?) {
                    if (!canEdit() || request != requestCounter) return
                    // The busy flag is cleared before the result is checked, so a null profile
                    // still unlocks the cover and reports a failure.
                    unlockCover()
                    if (profile == null) {
                        ToastUtils.show("封面保存失败，请重试")
                    } else {
                        applyProfile(profile)
                        ToastUtils.show("封面已保存")
                    }
                }

                override fun onFailed(errCode: String?, errMsg: String?) {
                    if (!canEdit() || request != requestCounter) return
                    unlockCover()
                    ToastUtils.show(errMsg ?: "封面保存失败，请重试")
                    // After a failure the profile is reloaded, so coverRevision and the image
                    // match the server again.
                    refreshProfile()
                }
            }
        )
    }

    private fun resetCover() {
        if (!canEdit() || coverBusy) return
        if (!coverLoaded) {
            refreshProfile()
            ToastUtils.show("正在读取封面设置，请稍后重试")
            return
        }
        coverBusy = true
        val request = ++requestCounter
        // An empty cover URL is sent, which applyProfile later shows as the built-in default
        // image.
        CircleProfileClient.setCover(
            "",
            coverRevision,
            UUID.randomUUID().toString(),
            object : ServerApi.ResultCallback<CircleProfileClient.Profile> {
                override fun onSuccess(profile: CircleProfileClient.Profile?) {
                    if (!canEdit() || request != requestCounter) return
                    unlockCover()
                    // A null profile on success unlocks the cover but changes nothing on screen.
                    profile?.let(::applyProfile)
                }

                override fun onFailed(errCode: String?, errMsg: String?) {
                    if (!canEdit() || request != requestCounter) return
                    unlockCover()
                    ToastUtils.show(errMsg ?: "封面恢复失败，请重试")
                    refreshProfile()
                }
            }
        )
    }

    private fun refreshProfile() {
        // A cached profile is applied at once, if there is one. The fetch after it uses its own
        // tag, and its reply replaces the cached result only if no other cover request started in
        // between.
        CircleProfileClient.getCachedProfile()?.takeIf { canEdit() }?.let(::applyProfile)
        val request = ++requestCounter
        CircleProfileClient.fetchProfile(object : ServerApi.ResultCallback<CircleProfileClient.Profile> {
            override fun onSuccess(profile: CircleProfileClient.Profile?) {
                if (canEdit() && request == requestCounter) profile?.let(::applyProfile)
            }

            override fun onFailed(errCode: String?, errMsg: String?) {
                if (canEdit() && request == requestCounter) {
                    ToastUtils.show(errMsg ?: "封面加载失败，请稍后重试")
                }
            }
        })
    }

    private fun applyProfile(profile: CircleProfileClient.Profile) {
        coverRevision = profile.cover_revision
        coverLoaded = true
        val coverUrl = profile.cover_url
        coverPlaceholder?.visibility = View.GONE
        coverImage?.let { image ->
            Glide.with(image).clear(image)
            image.setImageResource(R.mipmap.bg_friend_circle)
            if (!coverUrl.isNullOrEmpty()) {
                Glide.with(image)
                    .load(coverUrl)
                    .placeholder(R.mipmap.bg_friend_circle)
                    .error(R.mipmap.bg_friend_circle)
                    .into(image)
            }
        }
    }

    private fun unlockCover() {
        coverBusy = false
        coverImage?.isEnabled = true
    }

    private fun isAccountValid(): Boolean {
        // The activity must be alive, and both the account and the token must still equal the
        // values captured at construction.
        return !activity.isFinishing && !activity.isDestroyed &&
            currentAccount == UserCache.getAccount().orEmpty() &&
            sessionUserId == UserPrefs.getToken()
    }

    /**
     * An empty owner never counts as the current user, even when the cached account is also empty.
     */
    private fun checkOwner(): Boolean = owner.isNotEmpty() && owner == currentAccount

    private fun canEdit(): Boolean = isAccountValid() && checkOwner()

    companion object {
        const val REQUEST_CODE_PICK_COVER = 0x1014
    }
}
