// Stand-in for the Kotlin Android Extensions (kotlinx.android.synthetic) accessors generated for
// layout activity_friend_circle: each property finds its view in the activity by id
// (a missing view fails at the access, as a use of the generated accessor would).
package kotlinx.android.synthetic.main.activity_friend_circle

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.jalrino.talk.R
import com.jalrino.talk.widget.DownZoomRecyclerView
import com.netease.nim.uikit.session.emoji.EmoticonPickerView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout

val Activity.btn_afc_send: View
    get() = findViewById<View>(R.id.btn_afc_send)!!

val Activity.edt_afc_comment: EditText
    get() = findViewById<EditText>(R.id.edt_afc_comment)!!

val Activity.frl_afc_moments: View
    get() = findViewById<View>(R.id.frl_afc_moments)!!

val Activity.img_afc_emojy: View
    get() = findViewById<View>(R.id.img_afc_emojy)!!

val Activity.mConstraintLayout_afc_comment: View
    get() = findViewById<View>(R.id.mConstraintLayout_afc_comment)!!

val Activity.mConstraintLayout_afc_empty: View
    get() = findViewById<View>(R.id.mConstraintLayout_afc_empty)!!

val Activity.mEmoticonPickerView_afc: EmoticonPickerView
    get() = findViewById<EmoticonPickerView>(R.id.mEmoticonPickerView_afc)!!

val Activity.mRecyclerView_afc: DownZoomRecyclerView
    get() = findViewById<DownZoomRecyclerView>(R.id.mRecyclerView_afc)!!

val Activity.mSwipeRefreshLayout_afc: SwipyRefreshLayout
    get() = findViewById<SwipyRefreshLayout>(R.id.mSwipeRefreshLayout_afc)!!
