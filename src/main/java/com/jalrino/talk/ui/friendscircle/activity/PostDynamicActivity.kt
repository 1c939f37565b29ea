/*
 * Composes and sends a circle post of text plus either several photos or a single video, keeping
 * all draft data in the CirclePostState view model so it survives recreation. initPresenter
 * obtains that state and, on first use, fills it from a saved bundle of the same account or from
 * intent media; initView wires the header, photo grid, drag support and profile fetch. Picker
 * results come back through onActivityResult and are handed to state.prepare. post() builds a
 * MomentsBean draft and either returns it to the caller or observes CirclePublishManager. render()
 * rebuilds every control from state and runs after each change, including each emission of
 * state.changed.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean
import com.selbelia.mpImSdk.Remote.ChatManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.jalrino.common.util.ToastUtils
import com.jalrino.common.base.BaseModel
import com.jalrino.common.base.BasePresenterKT
import com.jalrino.talk.R
import com.jalrino.talk.base.BaseActivity
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.adapter.PostDynamicAddPhotosAdapter
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.entity.PhotoEntity
import com.jalrino.talk.ui.friendscircle.utils.CircleProfileClient
import com.jalrino.talk.ui.friendscircle.utils.CirclePublishManager
import com.jalrino.talk.ui.friendscircle.utils.DragItemHelperCallBack
import com.jalrino.talk.ui.friendscircle.utils.RecyclerViewItemClickListener
import com.jalrino.talk.widget.MyToolbar
import com.netease.nim.uikit.UserCache
import com.netease.nim.uikit.glide.GlideEngine
import com.netease.nim.uikit.model.ToolBarOptions

/**
 * Most handlers first check that UserCache's current account still equals state.account, so a
 * session switched to another account cannot edit or send this draft.
 */
class PostDynamicActivity : BaseActivity<BasePresenterKT, BaseModel>() {
    /**
     * Read from the "doPost" extra; when true post() publishes from here, otherwise the draft goes
     * back to the caller as the activity result.
     */
    var bPost = false
    /**
     * When true, the media buttons are hidden and pickPhoto refuses; initPresenter sets it to
     * false.
     */
    var bTextOnly = false
    var edt_apd_dynamic: EditText? = null
    /**
     * Read from the intent; when true and no matching saved bundle exists, mediaList is taken from
     * the intent's "mediaList" extra.
     */
    var mLoadCacheImages = false
    /**
     * Refers to the same list object as state.photos.
     */
    var mPhotoUrls: ArrayList<PhotoEntity>? = null
    var mPostDynamicAddPhotosAdapter: PostDynamicAddPhotosAdapter? = null
    /**
     * Media waiting for preparation; initView passes it to state.prepare once and then sets it to
     * null.
     */
    var mediaList: ArrayList<LocalMedia>? = null
    private lateinit var action: android.widget.TextView
    private lateinit var note: android.widget.TextView
    private lateinit var mediaRules: android.widget.TextView
    private lateinit var videoAction: android.widget.TextView
    private lateinit var photoAction: android.view.View
    /**
     * Activity-scoped ViewModel holding text, photos, the path-to-ImagesBean map, sources, the
     * draft and the preparing, publishing and uncertain flags.
     */
    private lateinit var state: CirclePostState
    /**
     * At most one chooser or confirm dialog at a time; it is dismissed in onDestroy.
     */
    private var mediaDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * Each fetch increments this and captures the value; a callback whose captured value no longer
     * matches is dropped.
     */
    private var profileGeneration = 0
    private var profile: CircleProfileClient.Profile? = null
    private var profileLoading = false
    private var profileError: String? = null
    /**
     * The stream being observed now; observers are removed before it is replaced so two publish
     * streams never both drive the UI.
     */
    private var publishLive: androidx.lifecycle.LiveData<CirclePublishManager.PublishState>? = null
    /**
     * Assigned before super.onCreate, so it is already set whenever initPresenter runs.
     */
    private var restored: Bundle? = null

    /**
     * False while finishing, while any work is under way, or after the logged-in account has
     * changed.
     */
    private fun canChooseMedia(): Boolean = !isFinishing && !isDestroyed &&
        !state.preparing && !state.publishing && !state.uncertain && state.account == UserCache.getAccount()

    @SuppressWarnings("deprecation")
    private fun chooseMedia() {
        if (!canChooseMedia()) return
        if (mediaDialog?.isShowing == true) return
        // With media already chosen only photos can be added; if that media is a video,
        // requestMedia(false) then asks before replacing it.
        if (realCount() > 0) return requestMedia(false)
        mediaDialog = AlertDialog.Builder(this)
            .setTitle("添加照片或视频")
            .setItems(arrayOf("照片（最多9张）", "视频（1个）")) { _, which ->
                requestMedia(which == 1)
            }
            .setNegativeButton("取消", null)
            .create()
            .also(AlertDialog::show)
    }

    /** Fetches the video settings; stale or foreign-account responses are ignored. */
    private fun loadProfile(autoVideo: Boolean = false) {
        // Only one fetch runs at a time, and none runs once the account has changed.
        if (profileLoading || isFinishing || isDestroyed || state.account != UserCache.getAccount()) return
        profileLoading = true
        profileError = null
        val generation = ++profileGeneration
        // Renders straight away so the note can show the loading text.
        render()
        CircleProfileClient.fetchProfile(object : ServerApi.ResultCallback<CircleProfileClient.Profile> {
            override fun onSuccess(value: CircleProfileClient.Profile) {
                // Drops answers for a finished activity, a newer fetch or another account.
                if (isFinishing || isDestroyed || generation != profileGeneration || state.account != UserCache.getAccount()) return
                profileLoading = false
                profile = value
                profileError = null
                render()
                // When the fetch was started by a video tap, the video picker opens once video
                // turns out to be enabled.
                if (autoVideo && value.video_enabled) requestMedia(true)
            }

            override fun onFailed(errorCode: String, errorMsg: String) {
                if (isFinishing || isDestroyed || generation != profileGeneration || state.account != UserCache.getAccount()) return
                profileLoading = false
                // Setting profileError makes the note a retry button and keeps the video button
                // enabled.
                profileError = "视频设置读取失败（${errorCode}），点击重试"
                render()
            }
        })
    }

    /**
     * Needs state.draft; retry is passed on to CirclePublishManager.getPublishState.
     */
    private fun observePublish(retry: Boolean) {
        if (state.account != UserCache.getAccount()) return
        val moment = state.draft ?: return
        // Marked as publishing before observing so render locks the input at once.
        state.publishing = true
        render()
        publishLive?.removeObservers(this)
        publishLive = CirclePublishManager.getPublishState(moment, retry).also {
            it.observe(this) { value ->
                if (value == null || state.account != UserCache.getAccount()) return@observe
                when (value.phase) {
                    CirclePublishManager.Phase.SUCCEEDED -> {
                        publishLive?.removeObservers(this)
                        setResult(RESULT_OK)
                        finish()
                    }

                    CirclePublishManager.Phase.FAILED -> {
                        state.publishing = false
                        // A retryable failure sets uncertain, so the next post() re-queries the
                        // same draft and the button shows the result-query label.
                        state.uncertain = value.retryable
                        state.error = value.message ?: "发表失败，请重试"
                        render()
                    }

                    else -> {
                        // Any other phase counts as still publishing.
                        state.publishing = true
                        render()
                    }
                }
            }
        }
    }

    private fun pickPhoto(camera: Boolean) {
        if (state.video || state.preparing || state.publishing || state.uncertain || bTextOnly) return
        // Cap = min(max_images or 9, 9) minus real photos; e.g. max_images 6 with 4 photos leaves
        // 2, and max_images 12 still caps at 9.
        val remaining = (profile?.max_images ?: 9).coerceAtMost(9) - realCount()
        if (remaining <= 0) return
        val selector = PictureSelector.create(this)
        val request = if (camera) selector.openCamera(PictureMimeType.ofImage()) else selector.openGallery(PictureMimeType.ofImage())
        request.maxSelectNum(remaining).isCamera(true).isOriginalImageControl(true)
            .imageEngine(GlideEngine.createGlideEngine()).forResult(REQ_POST_DYNAMIC_SELECT_PHOTO)
    }

    private fun pickVideo() {
        val limits = profile
        // With no usable profile: a failed fetch is retried with autoVideo, otherwise a toast
        // explains why.
        if (limits == null || !limits.video_enabled) {
            if (profileError != null) loadProfile(true)
            else ToastUtils.showToast(if (profileLoading) "正在读取视频设置，请稍候"
            else "服务暂未开放视频发布")
            return
        }
        // A video can only be picked when no item is chosen.
        if (realCount() > 0 || state.preparing ||
            state.publishing || state.uncertain) return
        PictureSelector.create(this).openGallery(PictureMimeType.ofVideo())
            .selectionMode(PictureConfig.SINGLE).maxSelectNum(1).isCamera(false)
            .videoMaxSecond((limits.max_video_duration_ms / 1000).toInt())
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(REQ_POST_DYNAMIC_SELECT_VIDEO)
    }

    /**
     * Leaves out the add cell, which is a PhotoEntity with an empty path.
     */
    private fun realCount(): Int = state.photos.count { !it.path.isNullOrEmpty() }

    private fun render() {
        if (isDestroyed) return
        // Drops the add cell and adds it back at the end only while more photos fit; e.g. with a
        // cap of 9, 8 photos get an add cell and 9 get none.
        state.photos.removeAll { it.path.isNullOrEmpty() }
        if (!bTextOnly && !state.video && realCount() < (profile?.max_images ?: 9).coerceAtMost(9) &&
            !state.preparing && !state.publishing && !state.uncertain) state.photos.add(PhotoEntity())
        mPostDynamicAddPhotosAdapter?.notifyDataSetChanged()
        val working = state.preparing || state.publishing || state.uncertain
        edt_apd_dynamic?.isEnabled = !working
        // Stays enabled when uncertain so the user can query the result again.
        action.isEnabled = !state.preparing && !state.publishing &&
            (state.text.trim().isNotEmpty() || realCount() > 0)
        action.text = when {
            state.publishing -> "发表中"
            state.uncertain -> "查询结果"
            else -> "发表"
        }
        mediaRules.text = "最多${(profile?.max_images ?: 9).coerceAtMost(9)}张照片，或1个视频"
        // Enabled while a video is chosen because tapping leads to the replace-video prompt.
        photoAction.isEnabled = !working && (state.video || realCount() < (profile?.max_images ?: 9).coerceAtMost(9))
        photoAction.alpha = if (photoAction.isEnabled) 1f else .45f
        // Enabled after a failed profile fetch so tapping retries it.
        videoAction.isEnabled = !working && !state.video &&
            ((profile?.video_enabled == true) || profileError != null)
        videoAction.alpha = if (videoAction.isEnabled) 1f else .45f
        // The first matching case wins, so progress and errors hide the hints below them.
        note.text = when {
            state.preparing -> "正在准备媒体…"
            state.publishing -> "正在发表，请稍候…"
            state.error.isNotEmpty() -> state.error
            state.video -> "已选择一个视频，点击海报预览，可删除后重新选择。"
            profileError != null -> profileError
            profileLoading && profile == null -> "正在读取视频设置…"
            realCount() > 0 -> "已选择 ${realCount()} 张照片，长按调整顺序；切换视频需先确认移除照片。"
            // Whole minutes and MB by integer division, e.g. 300000 ms gives 5 and 52428800 bytes
            // gives 50.
            profile?.video_enabled == true -> "最多 ${profile!!.max_images.coerceAtMost(9)} 张照片，长按调整顺序；或选择 1 个视频（最长 ${profile!!.max_video_duration_ms / 60000} 分钟、最大 ${profile!!.max_video_bytes / 1048576} MB）。"
            else -> "最多 9 张照片，长按调整顺序。视频功能暂不可用。"
        }
    }

    @SuppressWarnings("deprecation")
    private fun requestMedia(video: Boolean) {
        if (!canChooseMedia()) return
        // When video is not available, pickVideo shows the reason or retries the fetch.
        if (video && profile?.video_enabled != true) return pickVideo()
        // True when the current media is of the other kind, e.g. 3 photos while a video is asked
        // for.
        val replaceMixed = realCount() > 0 && state.video != video
        if (!replaceMixed) {
            if (video) pickVideo() else pickPhoto(false)
            return
        }
        if (mediaDialog?.isShowing == true) return
        mediaDialog = AlertDialog.Builder(this)
            .setTitle(if (video) "改为添加视频？" else "改为添加照片？")
            .setMessage(if (video) "照片和视频不能混合发表，将移除已选照片后选择1个视频。"
            else "照片和视频不能混合发表，将移除已选视频后添加照片。")
            .setNegativeButton("保留当前内容", null)
            .setPositiveButton("移除并选择") { _, _ ->
                if (!canChooseMedia()) return@setPositiveButton
                // Clears photos, prepared entries, sources and the video flag before opening the
                // new picker.
                state.photos.clear(); state.images.clear(); state.sources.clear(); state.video = false; state.edited(); render()
                if (video) pickVideo() else pickPhoto(false)
            }
            .create()
            .also(AlertDialog::show)
    }

    override fun initPresenter() {
        bTextOnly = false
        mLoadCacheImages = intent.getBooleanExtra("mLoadCacheImages", false)
        bPost = intent.getBooleanExtra("doPost", false)
        // The provider gives back the same instance after recreation; the initialized flag keeps
        // the setup below to one time.
        state = androidx.lifecycle.ViewModelProvider(this)[CirclePostState::class.java]
        if (!state.initialized) {
            state.initialized = true
            state.account = UserCache.getAccount()
            // A saved bundle is used only if it was saved for the same account.
            restored?.takeIf { it.getString("circle_account") == state.account }?.let {
                state.text = it.getString("circle_text", "")
                // Keeps the saved client operation id, which post() copies into a new draft.
                state.operation = it.getString("circle_operation") ?: state.operation
                state.video = it.getBoolean("circle_video")
                state.draft = it.getSerializable("circle_draft") as? MomentsBean
                @Suppress("UNCHECKED_CAST")
                (it.getSerializable("circle_images") as? HashMap<String, MomentsBean.ImagesBean>)?.let(state.images::putAll)
                state.photos.addAll(it.getParcelableArrayList<PhotoEntity>("circle_photos") ?: arrayListOf<PhotoEntity>())
                // Saved sources go back into mediaList, which initView hands to state.prepare.
                mediaList = it.getParcelableArrayList("circle_sources")
            } ?: run {
                // Only used when no matching bundle was found.
                if (mLoadCacheImages) mediaList = intent.getParcelableArrayListExtra("mediaList")
            }
        }
        mPhotoUrls = state.photos
    }

    override fun getLayoutId() = R.layout.activity_post_dynamic

    override fun initView() {
        setToolBar(findViewById<MyToolbar>(R.id.mToolbar), ToolBarOptions())
        findViewById<android.widget.TextView>(R.id.txt_title).apply {
            text = "发表动态"; layoutParams = Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
        action = findViewById(R.id.circle_post_publish); action.setOnClickListener { post() }

        val postRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView_apd_photo)
        postRecyclerView.layoutManager = GridLayoutManager(this, 3)
        // The header is an adapter header, so grid positions are offset by headerLayoutCount.
        val header = LayoutInflater.from(this).inflate(R.layout.head_post_dynamic, postRecyclerView, false)
        edt_apd_dynamic = header.findViewById(R.id.edt_apd_dynamic)
        note = header.findViewById(R.id.circle_post_note)
        mediaRules = header.findViewById(R.id.circle_post_media_rules)
        videoAction = header.findViewById(R.id.circle_post_add_video)
        // Text is set before the watcher is added, so restoring it does not mark the draft edited.
        edt_apd_dynamic!!.setText(state.text)
        edt_apd_dynamic!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Skips unchanged text so equal values do not call edited().
                if (state.text != text.toString()) { state.text = text.toString(); state.edited(); render() }
            }

            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        photoAction = header.findViewById<android.view.View>(R.id.circle_post_add_photo).apply {
            visibility = if (bTextOnly) View.GONE else View.VISIBLE
            setOnClickListener { requestMedia(false) }
        }
        videoAction.visibility = if (bTextOnly) View.GONE else View.VISIBLE
        videoAction.setOnClickListener { requestMedia(true) }

        // The adapter shares state.photos, so changes to that list show after
        // notifyDataSetChanged.
        val adapter = PostDynamicAddPhotosAdapter(state.photos, 9)
        mPostDynamicAddPhotosAdapter = adapter
        adapter.apply {
            addLabel = { if (realCount() == 0) "添加照片或视频" else "添加照片" }
            onAdd = { chooseMedia() }
            onRemove = {
                if (!state.preparing && !state.publishing && !state.uncertain) {
                    // Removing the last item clears the video flag so photos can be picked again.
                    state.photos.remove(it); state.images.remove(it.path); state.edited(); if (state.photos.isEmpty()) state.video = false; render()
                }
            }
            // Looks up the video URL of an item from the prepared entry for its path.
            videoPath = { state.images[it.path]?.video_url }
            canEdit = { !state.preparing && !state.publishing && !state.uncertain }
            onMoved = { state.edited() }
            addHeaderView(header); bindToRecyclerView(postRecyclerView)
        }
        val drag = DragItemHelperCallBack()
        val itemDragAndSwipeHelper = ItemTouchHelper(drag).apply { attachToRecyclerView(postRecyclerView) }
        postRecyclerView.addOnItemTouchListener(object : RecyclerViewItemClickListener(postRecyclerView) {
            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                // Removes the header offset to get an index into adapter.data.
                val position: Int = vh.adapterPosition - adapter.headerLayoutCount
                // No reordering of a video or while work is under way; the add cell cannot be
                // dragged.
                if (state.video || state.preparing || state.publishing || state.uncertain) return
                if (position >= 0 && adapter.data.size > position &&
                    !adapter.data[position].path.isNullOrEmpty()) {
                    itemDragAndSwipeHelper.startDrag(vh)
                }
            }

            override fun onItemClick(vh: RecyclerView.ViewHolder) {}
        })
        state.changed.observe(this) { render() }
        // Shows the cached profile at once while loadProfile refreshes it.
        profile = CircleProfileClient.getCachedProfile()
        note.setOnClickListener { if (profileError != null) loadProfile(false) }
        loadProfile()
        // mediaList is read and cleared in one step so it is prepared only once; at most 1 video
        // or 9 photos are taken.
        mediaList.also { mediaList = null }?.takeIf { !state.preparing && it.isNotEmpty() }?.let {
            state.prepare(applicationContext, it.take(if (state.video) 1 else 9), state.video)
        }
        // After recreation, resumes watching a send that is still in progress, only in doPost
        // mode.
        if (state.draft != null && bPost && (state.publishing || state.uncertain)) observePublish(true)
        render()
    }

    @SuppressWarnings("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled pickers and results for another account.
        if (resultCode != RESULT_OK || state.account != UserCache.getAccount()) return
        when (requestCode) {
            REQ_POST_DYNAMIC_SELECT_PHOTO, REQ_POST_DYNAMIC_SELECT_VIDEO -> {
                val list = PictureSelector.obtainMultipleResult(data) ?: return
                val video = requestCode == REQ_POST_DYNAMIC_SELECT_VIDEO
                // Rejects results that no longer fit the state, which may have changed while the
                // picker was open.
                if (state.preparing || state.publishing || state.uncertain || (video && (profile?.video_enabled != true || realCount() > 0)) ||
                    (!video && state.video)) return
                state.photos.removeAll { it.path.isNullOrEmpty() }
                // The room left is computed again; e.g. cap 9 with 7 photos takes only the first 2
                // picked.
                val limit = (profile?.max_images ?: 9).coerceAtMost(9) - realCount()
                if (!video && limit <= 0) return render()
                state.prepare(applicationContext, list.take(if (video) 1 else limit), video)
            }

            REQ_POST_DYNAMIC_PREVIEW_PHOTO -> {
                if (state.preparing || state.publishing || state.uncertain) return
                // The preview screen returns the positions the user removed.
                val removed: ArrayList<Int> = data?.getSerializableExtra("mRemovedPostions") as? java.util.ArrayList<Int>
                    ?: return
                // Highest index first so each removal leaves the lower indexes unchanged, e.g.
                // [1,3] removes 3 then 1.
                removed.sortedDescending().forEach {
                    if (state.photos.size > it && it >= 0) state.images.remove(state.photos.removeAt(it).path)
                }
                state.edited(); render()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        restored = savedInstanceState
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Dismisses the dialog so it does not outlive the activity.
        mediaDialog?.dismiss(); mediaDialog = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putString("circle_account", state.account)
            putString("circle_text", state.text)
            putString("circle_operation", state.operation)
            putBoolean("circle_video", state.video)
            putSerializable("circle_draft", state.draft)
            putSerializable("circle_images", state.images)
            // The add cell is filtered out so only real photos are saved.
            putParcelableArrayList("circle_photos", ArrayList(state.photos.filter { !it.path.isNullOrEmpty() }))
            putParcelableArrayList("circle_sources", state.sources)
        }
        super.onSaveInstanceState(outState)
    }

    @SuppressWarnings("deprecation")
    fun post() {
        // Does nothing while preparing, while publishing or after an account switch.
        if (state.preparing || state.publishing || state.account != UserCache.getAccount()) return
        // An uncertain send is re-queried with retry instead of building a new draft.
        if (state.uncertain) return observePublish(true)
        if (state.text.trim().isEmpty() && realCount() == 0) {
            ToastUtils.showToast("写下此刻的想法，或添加照片和视频")
            return
        }
        if (realCount() > (profile?.max_images ?: 9).coerceAtMost(9)) {
            state.error = "照片数量超过服务支持的上限，请删除后重试"; return render()
        }
        val images = arrayListOf<MomentsBean.ImagesBean>()
        state.photos.filter { !it.path.isNullOrEmpty() }.forEach { item: PhotoEntity ->
            val image = state.images[item.path] ?: return
            val limits = profile
            // A video must fit the profile's size and length limits and needs video enabled.
            if (image.media_type == "video" && (limits == null || !limits.video_enabled ||
                    image.media_bytes > limits.max_video_bytes || image.duration_ms > limits.max_video_duration_ms)) {
                state.error = "视频超过服务支持的大小或时长，请重新选择"; return render()
            }
            images.add(image)
        }
        // Built once; later calls reuse the stored draft with its id and operation id unchanged.
        if (state.draft == null) {
            val chatManager: ChatManager = ChatManager.Instance()
            val localFriendInfo: FriendBean? = chatManager.getLocalFriendInfo(chatManager.userId)
            val createMomentsInfo = MomentsBean()
            createMomentsInfo.id = -1
            createMomentsInfo.user_id = UserCache.getmUserID()
            createMomentsInfo.accid = UserCache.getAccount()
            createMomentsInfo.name = localFriendInfo?.display_name ?: ""
            createMomentsInfo.icon = localFriendInfo?.avatar ?: ""
            createMomentsInfo.content = state.text.trim()
            createMomentsInfo.create_time = TimeUtils.getNowString()
            createMomentsInfo.images = images
            createMomentsInfo.client_operation_id = state.operation
            createMomentsInfo.setmSendState(1)
            state.draft = createMomentsInfo
        }
        // Without doPost, the draft goes back to the caller under "mMomentBean" and nothing is
        // sent here.
        if (!bPost) {
            state.publishing = true
            action.isEnabled = false
            return setResult(RESULT_OK, Intent().putExtra("mMomentBean", state.draft)).run { finish() }
        }
        // Passes retry as true when an earlier error message is still set.
        observePublish(state.error.isNotEmpty())
    }

    companion object {
        /**
         * Request codes that tell apart the photo picker, the video picker and the photo preview
         * in onActivityResult.
         */
        const val REQ_POST_DYNAMIC_SELECT_PHOTO = 4097
        const val REQ_POST_DYNAMIC_PREVIEW_PHOTO = 4098
        const val REQ_POST_DYNAMIC_SELECT_VIDEO = 4099
    }
}
