package com.fenvezo.polyunion.view;

import android.content.Context;

import com.fenvezo.union.util.AdHttpUtils;

/**
 * The mediation app id: the one set in this process, else the one saved, else the manifest's
 * FENVEZO_POLY_APPID meta-data. Saving it also pulls the poly config for it.
 */
class AppInfo {
    private static String appId;

    static String getAppId(Context context) {
        if (AdUtil.isNotBlank(appId)) {
            return appId;
        }
        String saved = AdUtil.configPrefs(context).getString("appId", "");
        if (AdUtil.isNotBlank(saved)) {
            return saved;
        }
        String meta = AdHttpUtils.getMetaData(context, AdConfig.APPID_MANIFEST);
        return "Unknown".equals(meta) ? "" : meta;
    }

    static void cacheAppId(Context context, String id) {
        appId = id;
    }

    static void saveAppId(Context context, String id) {
        appId = id;
        AdUtil.configPrefs(context).edit().putString("appId", id).commit();
        PolyConfigLoader.fetchPolyConfig(context.getApplicationContext(), id);
    }
}
