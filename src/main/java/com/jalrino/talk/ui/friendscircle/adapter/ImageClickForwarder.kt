/*
 * Passes clicks from any view it is attached to through to the target image's own click handling.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.view.View
import android.widget.ImageView

internal class ImageClickForwarder(private val target: ImageView) : View.OnClickListener {
    override fun onClick(view: View?) {
        target.performClick()
    }
}
