// Stand-in for Glide 4's com.bumptech.glide.Priority (com.github.bumptech.glide:glide).
package com.bumptech.glide;

public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW
}
