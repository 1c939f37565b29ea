// Stand-in for SelectTextHelper's com.xiaoguang.selecttext.SelectTextHelper: text selection on a
// TextView; reset() clears the selection and selectAll() selects the whole text.
package com.xiaoguang.selecttext;

import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

public class SelectTextHelper {

    private final TextView textView;

    public SelectTextHelper(TextView textView) {
        this.textView = textView;
    }

    public void reset() {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Selection.removeSelection((Spannable) text);
        }
    }

    public void selectAll() {
        if (!textView.isTextSelectable()) {
            textView.setTextIsSelectable(true);
        }
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Selection.selectAll((Spannable) text);
        }
    }
}
