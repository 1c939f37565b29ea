// Stand-in for Tiny's com.zxy.tiny.core.CompressEngine (zxy Tiny 1.x): the source step of
// Tiny.getInstance().source(..).
package com.zxy.tiny.core;

import java.io.File;

public class CompressEngine {

    private final File source;

    public CompressEngine(File source) {
        this.source = source;
    }

    public FileCompressEngine asFile() {
        return new FileCompressEngine(source);
    }
}
