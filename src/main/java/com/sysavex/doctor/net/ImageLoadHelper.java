/*
 * Configures the Universal Image Loader singleton once and hands out display options for the app's
 * image categories. init builds the loader configuration and initialises the library's shared
 * ImageLoader. getImageLoader calls init with the application instance if that has not yet
 * happened, so callers can skip explicit setup. Each fixed-category create method builds a fresh
 * DisplayImageOptions that shows one drawable while loading, for an empty URI and on failure; it
 * caches in memory and on disk and applies EXIF orientation. packSDCardFileName turns a local path
 * into a file URI the loader accepts.
 */
package com.sysavex.doctor.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysavex.doctor.MainApplication;
import com.sysavex.doctor.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoadHelper {
    /**
     * Non-null once the constructor has run; it serves only as the guard that makes init configure
     * the loader once.
     */
    private static ImageLoadHelper instance;
    /**
     * Set in the constructor; getImageLoader tests it to decide whether lazy initialisation is
     * needed.
     */
    private static ImageLoader imageLoader;

    private ImageLoadHelper(Context context){
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size of each image in the memory cache, so the same URL shown at
        // two sizes replaces the entry rather than duplicating it.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 of the image URI, which gives fixed-length names
        // made of hex characters.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO starts the most recently queued image first, so views just scrolled into sight load
        // before ones queued earlier.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config.build());
    }

    /**
     * Double-checked locking. The outer check avoids taking the lock on later calls, and the inner
     * check stops two threads that both saw null from building the loader twice.
     */
    public static void init(Context context){
        if(instance == null){
            synchronized (ImageLoadHelper.class) {
                if(instance == null){
                    instance = new ImageLoadHelper(context);
                }
            }
        }
    }

    /**
     * Falls back to the application object as the context when nothing has called init yet.
     */
    public static ImageLoader getImageLoader(){
        if(imageLoader == null){
            init(MainApplication.getInstance());
        }
        return imageLoader;
    }

    public static DisplayImageOptions createPastPlayImageOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_play_default)
                .showImageForEmptyUri(R.drawable.ic_play_default)
                .showImageOnFail(R.drawable.ic_play_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        return options;
    }

    public static DisplayImageOptions createCommentPersonImageOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_comment_img)
                .showImageForEmptyUri(R.drawable.ic_comment_img)
                .showImageOnFail(R.drawable.ic_comment_img)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        return options;
    }

    public static DisplayImageOptions createOnlineImageOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_online_default)
                .showImageForEmptyUri(R.drawable.ic_online_default)
                .showImageOnFail(R.drawable.ic_online_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        return options;
    }
    public static DisplayImageOptions createPostImageOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_post_default)
                .showImageForEmptyUri(R.drawable.ic_post_default)
                .showImageOnFail(R.drawable.ic_post_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        return options;
    }
    public static DisplayImageOptions createDocumentImageOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_infor_default)
                .showImageForEmptyUri(R.drawable.ic_infor_default)
                .showImageOnFail(R.drawable.ic_infor_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        return options;
    }

    public static DisplayImageOptions createSeriesCoursesImageOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_series_default)
                .showImageForEmptyUri(R.drawable.ic_series_default)
                .showImageOnFail(R.drawable.ic_series_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        return options;
    }
    /**
     * Unlike the fixed-category builders, this one sets no loading image, only the empty-URI and
     * failure drawables passed in.
     */
    public static DisplayImageOptions createCustomImageOptions(int drawble){
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888 and has no alpha, so
        // it halves bitmap memory.
        bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bmpOptions.inJustDecodeBounds = false;
        // A sample size of 4 asks BitmapFactory for a quarter of the width and height, which is
        // 1/16 of the pixels. For example, a 2000x1600 source decodes to 500x400.
        bmpOptions.inSampleSize = 4;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(drawble)
                .showImageOnFail(drawble)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .decodingOptions(bmpOptions)
                .considerExifParams(true).build();
        return options;
    }
    /**
     * 包装sdcard文件名称，含文件路径
     */
    public static String packSDCardFileName(String fullFileName){

        return "file://"+fullFileName;

    }

}
