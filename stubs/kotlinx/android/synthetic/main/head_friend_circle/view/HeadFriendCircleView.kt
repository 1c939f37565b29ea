// Stand-in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors generated for
// layout head_friend_circle, view variant: each property finds its view inside the given view by id
// (a missing view fails at the access, as a use of the generated accessor would).
package kotlinx.android.synthetic.main.head_friend_circle.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalrino.talk.R

val View.img_hfc_avatar: ImageView
    get() = findViewById<ImageView>(R.id.img_hfc_avatar)!!

val View.img_hfc_bg: ImageView
    get() = findViewById<ImageView>(R.id.img_hfc_bg)!!

val View.txt_hfc_notices: TextView
    get() = findViewById<TextView>(R.id.txt_hfc_notices)!!
