/*
 * Keeps a button enabled only while the watched text is not blank, and checks again after every
 * edit.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

class CommentTextWatcher(private val button: Button?) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // Text of only spaces counts as blank, so "  " disables the button.
        button?.isEnabled = !s.isNullOrBlank()
    }
}
