/*
 * Serializable holder for one media item, either an image or a video, with its size, dimensions,
 * local path and remote URLs, read and written through plain getters and setters.
 */
package com.jalrino.talk.ui.cxim.mm;

import java.io.Serializable;

public class MediaEntry implements Serializable {
  /**
   * The source identifiers start as empty strings rather than null, so code reading them before
   * they are assigned gets "" and not null.
   */
  public String sourceGid = "";
  public String sourceMessageId = "";
  
  /**
   * Starts at -1 until setFileSize is called, so a negative value means no size has been recorded.
   */
  private long fileSize = -1;
  private int height;

  private String mediaLocalPath;
  private String mediaUrl;
  private String thumbnailUrl;
  private int type;
  private int width;

  /**
   * These are the two type codes, but setType stores any int without checking it against them.
   */
  public static final int TYPE_IMAGE = 0;
  public static final int TYPE_VIDEO = 1;
  
  public long getFileSize() {
    return fileSize;
  }

  public int getHeight() {
    return height;
  }

  public String getMediaLocalPath() {
    return mediaLocalPath;
  }

  public String getMediaUrl() {
    return mediaUrl;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public int getType() {
    return type;
  }

  public int getWidth() {
    return width;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setMediaLocalPath(String mediaLocalPath) {
    this.mediaLocalPath = mediaLocalPath;
  }

  public void setMediaUrl(String mediaUrl) {
    this.mediaUrl = mediaUrl;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setWidth(int width) {
    this.width = width;
  }

}
