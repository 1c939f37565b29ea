/*
 * Holds the state of a moments post being composed: its text, processed photos, media still
 * waiting to be processed, and flags for preparing, publishing and an uncertain outcome. prepare
 * hands picked media to MediaProcessor one item at a time; each result is posted to the main
 * thread, added to photos and images, and announced through changed. A generation counter, raised
 * by every prepare and by onCleared, together with an account check makes late callbacks from an
 * older run or another user do nothing. Any content change through edited drops draft and issues a
 * fresh operation id.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.luck.picture.lib.entity.LocalMedia
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.entity.PhotoEntity
import com.jalrino.talk.ui.friendscircle.utils.MediaProcessor
import com.netease.nim.uikit.UserCache

import java.util.UUID

class CirclePostState : ViewModel() {
    var account: String? = null
    val photos = ArrayList<PhotoEntity>()
    val images = HashMap<String, MomentsBean.ImagesBean>()
    val sources = ArrayList<LocalMedia>()
    /**
     * Emits the generation token of the run that changed state; observers read the other fields
     * for the details.
     */
    val changed = MutableLiveData<Int>()
    var text = ""
    var video = false
    var initialized = false
    var preparing = false
    var publishing = false
    var uncertain = false
    /**
     * Replaced whenever edited discards draft, so a changed post gets a new id.
     */
    var operation = UUID.randomUUID().toString()
    var draft: MomentsBean? = null
    var error = ""
    private val main = Handler(Looper.getMainLooper())
    private var generation = 0
    fun edited() {
        // While the outcome is uncertain, nothing is reset, so draft and operation stay as they
        // are.
        if (uncertain) return
        if (draft != null) {
            draft = null
            operation = UUID.randomUUID().toString()
        }
        error = ""
    }

    override fun onCleared() {
        generation++
    }

    fun prepare(context: Context, picked: List<LocalMedia>, isVideo: Boolean) {
        // New media is ignored while a run, a publish or an uncertain outcome is in progress, and
        // for an empty pick.
        if (preparing || publishing || uncertain || picked.isEmpty()) return
        if (account != UserCache.getAccount()) return
        sources.clear()
        sources.addAll(picked)
        video = isVideo
        preparing = true
        error = ""
        val token = ++generation
        val applicationContext = context.applicationContext
        // Processes the picked media one by one; results from a stale generation or another account are dropped
        fun step(index: Int) {
            if (token != generation || account != UserCache.getAccount()) return
            // Each success removes the processed item and calls step with the same index, so index
            // stays 0: with 3 picked, sizes go 3, 2, 1, 0, and the run ends when 0 >= 0.
            if (index >= sources.size) {
                preparing = false
                sources.clear()
                changed.value = token
                return
            }
            MediaProcessor.prepareMedia(applicationContext, sources[index], isVideo, object : ServerApi.ResultCallback<MediaProcessor.ProcessedMedia> {
                override fun onSuccess(t: MediaProcessor.ProcessedMedia) {
                    // Posting to the main looper lets changed.value be set, which LiveData allows
                    // only on the main thread.
                    main.post {
                        if (token != generation || account != UserCache.getAccount()) return@post
                        val image = t.imagesBean
                        val url = image!!.url
                        images[url] = image
                        photos.add(PhotoEntity().setPath(url))
                        edited()
                        changed.value = token
                        sources.removeAt(index)
                        step(index)
                    }
                }

                override fun onFailed(code: String, errorMsg: String) {
                    main.post {
                        if (token != generation || account != UserCache.getAccount()) return@post
                        preparing = false
                        sources.clear()
                        error = errorMsg
                        // A failure before any photo exists clears the video flag, so an empty
                        // post is not left marked as video.
                        if (photos.isEmpty()) video = false
                        changed.value = token
                    }
                }
            })
        }

        // Announced once before the first item, so observers see preparing set.
        changed.value = token
        step(0)
    }
}
