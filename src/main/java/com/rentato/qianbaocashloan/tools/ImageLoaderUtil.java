/*
 * Holds one shared Universal-Image-Loader instance together with reusable display options and a
 * fade-in listener. getInstance builds the options once. initImageLoader must run before any
 * displayImage call, because the library requires it. Images shown with displayImageOptions fall
 * back to the bank icon for empty or failed URIs.
 */
package com.rentato.qianbaocashloan.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rentato.qianbaocashloan.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Universal-Image-Loader 封装。displayImage(url, view) 用默认选项（不缓存，验证码图片每次重新取）；
 * displayImageOptions 用于银行 logo 等，缓存到内存和磁盘。
 */
public class ImageLoaderUtil {

    private static ImageLoaderUtil instance;

    /**
     * ImageLoader.getInstance is the library's own singleton, so every user of this class shares
     * the same loader and caches.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayImageOptions;
    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private ImageLoaderUtil() {
        // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap
        // memory. EXIF orientation is honoured.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_bank)
                .showImageOnFail(R.drawable.icon_bank)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Synchronized so that two threads calling for the first time cannot build two instances.
     */
    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    public void initImageLoader(Context context) {
        // Loads run below normal thread priority and take the newest request first. Only one size
        // per image is kept in memory, and up to 50 MB (52,428,800 bytes) is cached on disk under
        // MD5-hashed file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // An already initialised loader is destroyed first, so a repeated call replaces the old
        // configuration with the new one.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }

    /**
     * 图片第一次显示时淡入
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The URI list is static, so every listener instance shares it, and it is synchronized
         * because the loader's callbacks may reach it from several threads.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first successful load of each URI fades in, over 500 ms, and later
                // loads of that URI appear at once. The cast requires the target view to be an
                // ImageView.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
