// Stand-in for RxBinding 1.x's RxTextView under its R8-shortened name g.h.a.d.j0:
// l(TextView) = textChanges(TextView).
package g.h.a.d;

import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;

public final class j0 {
    private j0() {
    }

    public static Observable<CharSequence> l(TextView view) {
        return RxTextView.textChanges(view);
    }
}
