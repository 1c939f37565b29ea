// Stand-in for VideoCompressor's com.vincent.videocompressor.VideoController (Vincent Woo's
// VideoCompressor; f is the R8-shortened static field holding the last output file). Plain
// stand-in: VideoCompress sets f before it reports success.
package com.vincent.videocompressor;

import java.io.File;

public class VideoController {
    public static volatile File f;
}
