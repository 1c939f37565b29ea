// Stand-in for Glide 4's RoundedCorners under its R8-shortened name load.resource.bitmap.b0.
package com.bumptech.glide.load.resource.bitmap;

public class b0 extends RoundedCorners {
    public b0(int roundingRadius) {
        super(roundingRadius);
    }
}
