// Stand-in for PictureSelector 2.x's com.luck.picture.lib.engine.ImageEngine: the type of the image
// loader handed to PictureSelectionModel.imageEngine(). This stand-in uses the system picker, which
// draws its own thumbnails, so it calls nothing on the engine.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
