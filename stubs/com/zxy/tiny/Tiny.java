// Stand-in for Tiny's com.zxy.tiny.Tiny (zxy Tiny image compressor 1.x). Compression is real: see core.FileCompressEngine.
package com.zxy.tiny;

import com.zxy.tiny.core.CompressEngine;

import java.io.File;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public CompressEngine source(String path) {
        return new CompressEngine(path == null ? null : new File(path));
    }

    public CompressEngine source(File file) {
        return new CompressEngine(file);
    }

    /** Options for compressing to a file. */
    public static class FileCompressOptions {
        /** JPEG quality, 0 to 100. */
        public int quality = 76;
        /** Largest wanted output size in KB; 0 or less means no limit. */
        public float size;
        /** Output file path; null lets Tiny pick one. */
        public String outfile;
    }
}
