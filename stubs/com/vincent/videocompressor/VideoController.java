// Stand-in for VideoCompressor's com.vincent.videocompressor.VideoController (Vincent Woo's
// VideoCompressor; cachedFile holds the last output file). Plain stand-in: VideoCompress sets
// cachedFile before it reports success.
package com.vincent.videocompressor;

import java.io.File;

public class VideoController {
    public static volatile File cachedFile;
}
