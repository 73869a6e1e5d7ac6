package com.evnedor.voltcraftsnakecamera.Utils;

import android.graphics.Bitmap;

/**
 * One row of the video list: the file's path and, once extracted, a frame as its thumbnail.
 */
public class VideoImageBean {
    private String path;
    private Bitmap image;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
