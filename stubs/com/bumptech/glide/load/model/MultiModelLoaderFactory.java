// Stand-in for Glide 4's com.bumptech.glide.load.model.MultiModelLoaderFactory: handed to
// ModelLoaderFactory.build (no loaders are registered by this app).
package com.bumptech.glide.load.model;

public class MultiModelLoaderFactory {
}
