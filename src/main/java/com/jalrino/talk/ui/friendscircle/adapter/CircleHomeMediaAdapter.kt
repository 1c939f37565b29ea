/*
 * Lays out one moment's photos and videos as a media grid and opens the matching viewer when a
 * cell is tapped. Each bind sizes the poster from the screen width, loads a thumbnail or URL with
 * Glide, and shows a play badge with the duration for videos. Bound poster views are recorded by
 * adapter position. A tap on an image can then pass the full-screen viewer every cell's ImageView
 * along with all image URLs, while a tap on a video plays it through PictureSelector.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.jalrino.talk.R
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.square.DragPhotoNewActivity
import java.lang.ref.WeakReference

class CircleHomeMediaAdapter(data: List<MomentsBean.ImagesBean>?) :
    BaseQuickAdapter<MomentsBean.ImagesBean, BaseViewHolder>(R.layout.circle_home_media, data) {
    /**
     * Maps adapter position to the last poster bound there; weak references let detached views be
     * collected, and a rebind at the same position overwrites the entry.
     */
    private val posterViews = HashMap<Int, WeakReference<ImageView>>()

    override fun convert(helper: BaseViewHolder, item: MomentsBean.ImagesBean) {
        val poster = helper.getView<ImageView>(R.id.circle_home_poster)
        posterViews[helper.adapterPosition] = WeakReference(poster)
        val play = helper.getView<TextView>(R.id.circle_home_play)
        val singleMedia = data.size == 1
        // Height over width; missing or zero dimensions fall back to 0.5625 instead of dividing by
        // zero.
        val mediaRatio = if (item.width > 0 && item.height > 0) {
            item.height.toFloat() / item.width.toFloat()
        } else {
            0.5625f
        }
        // Example: 1080 px wide at density 3 gives 1080 - 216 = 864 px.
        val availableWidth = mContext.resources.displayMetrics.widthPixels -
            (72 * mContext.resources.displayMetrics.density).toInt()
        poster.layoutParams = poster.layoutParams.apply {
            // A lone item keeps its ratio clamped to 0.5..1.25, e.g. ratio 2.0 becomes 1.25,
            // giving 864 * 1.25 = 1080 px; otherwise cells are square-ish at 864 / 3 = 288 px.
            height = if (singleMedia) {
                (availableWidth * mediaRatio.coerceIn(0.5f, 1.25f)).toInt()
            } else {
                availableWidth / 3
            }
        }
        poster.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(poster)
            .load(item.thumbnail?.takeIf { it.isNotEmpty() } ?: item.url)
            .placeholder(R.drawable.circle_home_media_placeholder)
            .error(R.drawable.circle_home_media_placeholder)
            .into(poster)
        play.visibility = if (item.isVideo) View.VISIBLE else View.GONE
        // Example: 75500 ms becomes 75 s, shown as "1:15"; a negative duration shows "0:00".
        val seconds = (item.duration_ms / 1000).coerceAtLeast(0)
        play.text = "▶  ${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
        helper.itemView.contentDescription = if (item.isVideo) {
            "播放视频，${seconds}秒"
        } else {
            "查看图片"
        }
        helper.itemView.setOnClickListener {
            val activity = mContext as? Activity ?: return@setOnClickListener
            if (item.isVideo) {
                if (!item.video_url.isNullOrEmpty()) {
                    PictureSelector.create(activity).externalPictureVideo(item.video_url)
                }
            } else {
                val imageUrls = ArrayList(data.map { it.url.orEmpty() })
                // Positions with no live view reuse the tapped poster, so this list stays the same
                // length as imageUrls.
                val imageViews = ArrayList(data.indices.map { posterViews[it]?.get() ?: poster })
                // indexOf relies on item equality; -1 means the item is not in data and nothing
                // opens.
                val current = data.indexOf(item)
                if (current >= 0) {
                    DragPhotoNewActivity.start(activity, imageViews, current, imageUrls)
                }
            }
        }
    }
}
