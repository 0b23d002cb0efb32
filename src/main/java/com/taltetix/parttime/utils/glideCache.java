/*
 * Glide module that stores the image disk cache under the Android/data cache folder for this
 * package, on the path that funClass.SD卡路径 returns.
 */
package com.taltetix.parttime.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.lacc.xiaolibrary.funClass;

public class glideCache implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String path = funClass.SD卡路径() + "/Android/data/com.taltetix.parttime/cache/";
        // The size limit is 100,000,000 bytes. registerComponents below adds nothing.
        builder.setDiskCache(new DiskLruCacheFactory(path, 100*1000*1000));//100MB
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
