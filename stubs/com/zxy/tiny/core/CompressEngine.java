// Stand-in for Tiny's com.zxy.tiny.core.CompressEngine (zxy Tiny 1.x): the source step of
// Tiny.getInstance().source(..); b() = asFile().
package com.zxy.tiny.core;

import java.io.File;

public class CompressEngine {

    private final File source;

    public CompressEngine(File source) {
        this.source = source;
    }

    /** asFile() */
    public FileCompressEngine b() {
        return new FileCompressEngine(source);
    }
}
