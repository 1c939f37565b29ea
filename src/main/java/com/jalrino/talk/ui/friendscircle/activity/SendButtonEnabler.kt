/*
 * Keeps the send button enabled only while the text is neither null nor blank. The button is read
 * from the holder on every change, so a button set into it later is still updated, and a null
 * element is skipped. The other two watcher callbacks do nothing.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

import kotlin.jvm.internal.Ref

class SendButtonEnabler(private val buttonRef: Ref.ObjectRef<Button>) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        buttonRef.element?.let { button ->
            button.isEnabled = !editable.isNullOrBlank()
        }
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
