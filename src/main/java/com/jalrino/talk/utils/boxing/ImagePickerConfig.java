package com.jalrino.talk.utils.boxing;

/**
 * The media loader the appeal screen registers with the boxing image picker
 * ({@code c.c().a(new ImagePickerConfig())}) so the picker can show thumbnails. The picker in this
 * build is a stand-in that only keeps the loader, so nothing is called on it.
 */
public class ImagePickerConfig {
}
