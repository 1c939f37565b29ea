// Stand-in for Glide 4's com.bumptech.glide.load.Options: the load options handed to a
// ModelLoader (none are set by this app).
package com.bumptech.glide.load;

public final class Options {
}
