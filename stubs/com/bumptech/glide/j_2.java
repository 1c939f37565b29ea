// Stand-in for Glide 4's RequestManager under its R8-shortened name com.bumptech.glide.j_2: every
// RequestManager is one of these.
package com.bumptech.glide;

import android.content.Context;

public class j_2 extends RequestManager {
    j_2(Context context) {
        super(context);
    }
}
