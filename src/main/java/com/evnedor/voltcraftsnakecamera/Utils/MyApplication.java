package com.evnedor.voltcraftsnakecamera.Utils;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the lists that the file screens share: the video rows with their thumbnails and the image
 * paths that the photo viewer steps through. Sets up the image loader for the thumbnails.
 */
public class MyApplication extends Application {
    public static List<VideoImageBean> listBean = new ArrayList<>();
    public static List<String> listImage = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
