// Stand-in for the wevey selector dialogs' item listener (DialogOnItemClickListener, shortened to
// com.wevey.selector.dialog.c in the app build): a(button, position) = onItemClick.
package com.wevey.selector.dialog;

import android.widget.Button;

public interface c {
    void a(Button button, int position);
}
