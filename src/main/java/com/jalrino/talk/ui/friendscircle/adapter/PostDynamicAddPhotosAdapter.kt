/*
 * Binds photo entries into grid cells, where an entry with an empty path is a placeholder shown as
 * an add tile instead of an image. The owner supplies callbacks for remove, add, move, labels and
 * video lookup, and canEdit gates each editing action. convert and the click handlers read these
 * callbacks when they run, so they should be set before binding. Drag reordering arrives through
 * onItemMove, and a reference-keyed map from entries to their bound image views lets the photo
 * preview receive a view for every photo.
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
import com.jalrino.talk.ui.friendscircle.entity.PhotoEntity
import com.jalrino.talk.ui.friendscircle.utils.OnItemMoveListener
import com.jalrino.talk.ui.square.DragPhotoNewActivity
import java.util.IdentityHashMap

class PostDynamicAddPhotosAdapter(mData: List<PhotoEntity>?, @Suppress("UNUSED_PARAMETER") mMaxCount: Int) :
    BaseQuickAdapter<PhotoEntity, BaseViewHolder>(R.layout.adapter_post_dynamic_add_photo, mData),
    OnItemMoveListener 
{
    var onRemove: ((PhotoEntity) -> Unit)? = null
    var onAdd: (() -> Unit)? = null
    var onMoved: (() -> Unit)? = null
    var canEdit: (() -> Boolean)? = null
    var addLabel: (() -> String)? = null
    var videoPath: ((PhotoEntity) -> String?)? = null

    var mImageViews: ArrayList<ImageView> = ArrayList()
    // Keys are compared by reference, so two equal entities still keep separate views.
    private val boundImages = IdentityHashMap<PhotoEntity, ImageView>()

    fun getmRemovedData(): List<PhotoEntity> = emptyList()

    // After this, previews fall back to the clicked view until cells are bound again.
    fun clear() {
        mImageViews.clear()
        boundImages.clear()
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // A missing canEdit counts as editable; only an explicit false blocks moving.
        if (canEdit?.invoke() == false) return
        // Adapter positions include header rows, so with one header, position 3 maps to data[2].
        val from = fromPosition - headerLayoutCount
        val to = toPosition - headerLayoutCount
        if (from !in data.indices || to !in data.indices || data[from].getmPath().isNullOrEmpty()) {
            return
        }
        // Neither end may be the placeholder, so the add tile never moves.
        if (data[to].getmPath().isNullOrEmpty()) return
        // Removing and then inserting shifts the items in between, so moving 0 to 2 in [A,B,C]
        // gives [B,C,A], which matches notifyItemMoved.
        val item = data.removeAt(from)
        data.add(to, item)
        // Notification uses the raw adapter positions, not the data indexes.
        notifyItemMoved(fromPosition, toPosition)
        onMoved?.invoke()
    }

    override fun convert(helper: BaseViewHolder?, item: PhotoEntity) {
        helper ?: return
        val imageView: ImageView = helper.getView(R.id.img_add_photo)
        val deleteView: View = helper.getView(R.id.img_add_photo_delete)
        val mediaLabel: TextView = helper.getView(R.id.circle_post_media_label)
        val addTile: View = helper.getView(R.id.circle_post_add_tile)
        val addTileLabel: TextView = helper.getView(R.id.circle_post_add_tile_label)
        // Keeps the view for this item so a preview can start from every photo's view.
        // A recycled view no longer shows the item it was bound to before.
        boundImages.entries.removeAll { it.value === imageView }
        boundImages[item] = imageView
        val video = videoPath?.invoke(item)
        // An empty path marks the add-tile placeholder.
        val isPhoto = !item.getmPath().isNullOrEmpty()
        deleteView.visibility = if (isPhoto) View.VISIBLE else View.GONE
        deleteView.contentDescription = if (video.isNullOrEmpty()) "删除照片" else "删除视频"
        deleteView.setOnClickListener {
            // canEdit is checked when the click happens, not when the cell is bound.
            if (canEdit?.invoke() != false) onRemove?.invoke(item)
        }

        addTile.visibility = if (isPhoto) View.GONE else View.VISIBLE
        addTileLabel.text = addLabel?.invoke() ?: "添加照片"
        addTile.contentDescription = addTileLabel.text
        addTile.isEnabled = canEdit?.invoke() != false

        imageView.importantForAccessibility = if (isPhoto) {
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        mediaLabel.visibility = if (isPhoto && !video.isNullOrEmpty()) View.VISIBLE else View.GONE
        mediaLabel.text = if (video.isNullOrEmpty()) "" else "▶ 播放视频"
        imageView.contentDescription = when {
            !isPhoto -> "添加照片"
            video.isNullOrEmpty() -> "预览照片，长按调整顺序"
            else -> "预览视频"
        }
        if (isPhoto) {
            Glide.with(imageView).load(item.getmPath()).into(imageView)
        } else {
            // Clearing cancels any earlier Glide request on a recycled view, so it cannot later
            // fill the add cell.
            Glide.with(imageView).clear(imageView)
            imageView.setImageDrawable(null)
        }

        // The tile shares the image's click logic below, including the add branch.
        addTile.setOnClickListener(ImageClickForwarder(imageView))
        val videoUrl = video
        imageView.setOnClickListener {
            if (!isPhoto) {
                if (canEdit?.invoke() != false) onAdd?.invoke()
            } else if (!videoUrl.isNullOrEmpty()) {
                PictureSelector.create(mContext as Activity)
                    .externalPictureVideo(videoUrl)
            } else {
                // The preview index counts only real photos, so in [P1,P2,add], clicking P2 gives
                // position 1.
                val photos = data.filter { !it.getmPath().isNullOrEmpty() }
                val position = photos.indexOf(item)
                if (position >= 0) {
                    // A photo whose cell has no stored view uses the clicked view instead.
                    val views = ArrayList(photos.map { boundImages[it] ?: imageView })
                    DragPhotoNewActivity.start(
                        mContext as Activity,
                        views,
                        position,
                        ArrayList(photos.map { it.getmPath() }),
                        canEdit?.invoke() != false,
                        4098
                    )
                }
            }
        }
    }
}
