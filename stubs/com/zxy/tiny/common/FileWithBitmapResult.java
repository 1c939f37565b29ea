// Stand-in for Tiny's com.zxy.tiny.common.FileWithBitmapResult (zxy Tiny 1.x): the compressed
// bitmap and the file it was written to (both null when compression failed).
package com.zxy.tiny.common;

import android.graphics.Bitmap;

public class FileWithBitmapResult {
    public Bitmap bitmap;
    public String outfile;
}
