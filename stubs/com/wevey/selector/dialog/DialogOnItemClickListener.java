// Stand-in for the wevey selector dialogs' item listener com.wevey.selector.dialog.DialogOnItemClickListener.
package com.wevey.selector.dialog;

import android.widget.Button;

public interface DialogOnItemClickListener {
    void onItemClick(Button button, int position);
}
