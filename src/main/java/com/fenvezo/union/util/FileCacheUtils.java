package com.fenvezo.union.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class FileCacheUtils {
    /** The cache file for key, mapped to whether it is already downloaded. */
    public static HashMap<File, Boolean> getCachedFile(Context context, String key) {
        File file = new File(new File(context.getCacheDir(), "fenvezo"), key);
        HashMap<File, Boolean> result = new HashMap<>();
        result.put(file, file.isFile() && file.length() > 0);
        return result;
    }
}
