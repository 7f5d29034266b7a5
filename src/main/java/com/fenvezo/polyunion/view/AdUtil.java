package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.union.util.AdHttpUtils;
import com.fenvezo.union.util.DeviceInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mediation SDK's helpers: the saved poly config (per slot its track URLs and its sources, in
 * the order they are tried), the server checks, report GETs, images and small view helpers.
 */
public class AdUtil {
    /** The device facts (union getOtherSDKCheckJson) that the sdk check is posted with. */
    public static String sdkJson = "";
    /** A config pull is repeated at most this often once one has succeeded. */
    private static final long CONFIG_PULL_INTERVAL = 60 * 60 * 1000L;
    private static final String USER_INFO_URL = "https://ads.fenvezo.com.cn/report?ev=userinfo";
    private static final AtomicInteger requestIds = new AtomicInteger(1);

    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** The app, as the config was last read with it: every report URL comes from the config. */
    private static Context appContext;

    /**
     * Fills the device-id macros of a report URL: the android id and MAC address as the union SDK
     * encodes ids; the IMEI and chip id, which apps can't read, stay empty.
     */
    public static String replaceIdMacros(String url) {
        return url.replace(AdConfig.TRACK_URL_ANDROIDID, AdHttpUtils.encodeId(AdHttpUtils.getAndroidId(appContext)))
                .replace(AdConfig.TRACK_URL_MAC, AdHttpUtils.encodeId(DeviceInfo.getMacAddress(appContext)))
                .replace(AdConfig.TRACK_URL_IMEI, "").replace(AdConfig.TRACK_URL_CHIPID, "");
    }

    /** A report GET (spaces in it escaped, as Android's client does); failures are only logged. */
    public static void httpGet(Context context, String url) {
        try {
            AdHttpUtils.http(url.replace(" ", "%20"), null);
        } catch (Exception e) {
            AdLog.warn("report failed: " + url + " " + e);
        }
    }

    private static JSONObject slotConfig(Context context, String slotId) {
        appContext = context.getApplicationContext();
        try {
            JSONArray slots = new JSONObject(PolyConfigLoader.loadSavedConfig(context)).getJSONArray("slots");
            for (int i = 0; i < slots.length(); i++) {
                if (slots.getJSONObject(i).optString("slotId").equals(slotId)) {
                    return slots.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            AdLog.debug("no poly config for " + slotId + ": " + e);
        }
        return new JSONObject();
    }

    public static String getRealReqTrackUrl(Context context, String slotId) {
        return slotConfig(context, slotId).optString("reqTrackUrl");
    }

    public static String getRealResTrackUrl(Context context, String slotId) {
        return slotConfig(context, slotId).optString("resTrackUrl");
    }

    public static String getHomeQuitTrackUrl(Context context, String slotId) {
        return slotConfig(context, slotId).optString("homeQuitUrl");
    }

    /**
     * The slot's first source whose pos id is not among tried, or null. adSize is not used: a
     * slot's sources serve its one ad type.
     */
    public static AdReportInfo selectAdSource(Context context, String slotId, int adSize, ArrayList<String> tried,
                                              int criteriaId, String sdkSearchId) {
        JSONArray sources = slotConfig(context, slotId).optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject s = sources.optJSONObject(i);
            if (tried.contains(s.optString("posId"))) {
                continue;
            }
            AdReportInfo info = new AdReportInfo(s.optString("appId"), s.optString("posId"), slotId, sdkSearchId,
                    (float) s.optDouble("price", 0), s.optInt("sourceId"), s.optString("platform"), s.optString("clickUrl"),
                    s.optString("showUrl"), s.optString("requestUrl"), s.optString("closeUrl"), s.optBoolean("download"));
            info.setCriteriaId(criteriaId);
            return info;
        }
        return null;
    }

    private static String query(String appId, String slotId, String pkg) throws Exception {
        return "?appId=" + URLEncoder.encode(String.valueOf(appId), "UTF-8") + "&slotId=" + URLEncoder.encode(String.valueOf(slotId), "UTF-8")
                + "&pkg=" + URLEncoder.encode(String.valueOf(pkg), "UTF-8");
    }

    /** Asks the criteria server for the slot's criteria id; code 0 answers it, anything else or no answer skips it. */
    static void checkCriteriaId(final Context context, final String appId, final String slotId, final String pkg,
                                final AdView.CriteriaCallback callback) {
        com.fenvezo.union.AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject r = new JSONObject(new String(AdHttpUtils.http(AdConfig.AD_CRITERIALD_SERVER + query(appId, slotId, pkg), null), "UTF-8"));
                    if (r.optInt("code", -1) == 0) {
                        callback.onCriteriaResult(r.optInt("criteriaId"), r.optString("sdksearchid"));
                        return;
                    }
                } catch (Exception e) {
                    AdLog.warn("criteria check failed: " + e);
                }
                callback.onCriteriaSkipped();
            }
        });
    }

    /**
     * The sdk check a non-fenvezo source needs before it loads: the device facts are posted with
     * the slot and source; code 0 lets it load, any other code refuses it with its action.
     */
    static void requestAdSource(final Context context, final String appId, final String slotId, final AdReportInfo info,
                                final AdView.SdkCheckCallback callback) {
        com.fenvezo.union.AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject r;
                try {
                    String url = AdConfig.AD_CHECK_SERVER + query(appId, slotId, info.getPlatform()) + "&posId=" + info.getPosId();
                    r = new JSONObject(new String(AdHttpUtils.http(url, isNotBlank(sdkJson) ? sdkJson : null), "UTF-8"));
                } catch (Exception e) {
                    callback.onNetworkFailed();
                    return;
                }
                if (r.optInt("code", -1) == 0) {
                    callback.onOtherSdkOk(r.optInt("action"));
                } else {
                    callback.onOtherSdkFailed(r.optInt("action"));
                }
            }
        });
    }

    /** Sends the device facts once the OAD SDK is set up. */
    public static void reportUserInfo(final Context context) {
        final String json = com.fenvezo.union.AdView.getOtherSDKCheckJson(context, AppInfo.getAppId(context), "", 0);
        com.fenvezo.union.AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdHttpUtils.http(USER_INFO_URL, json);
                } catch (Exception e) {
                    AdLog.warn("user info report failed: " + e);
                }
            }
        });
    }

    /** An image bundled with the SDK, under /assets/ on the class path; null when absent. */
    public static Bitmap loadResourceBitmap(String fileName) {
        InputStream in = AdUtil.class.getResourceAsStream("/assets/" + fileName);
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    /** Downloads and decodes an image; null on any failure. */
    public static Bitmap downloadBitmap(String url, long timeoutMs) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout((int) timeoutMs);
            connection.setReadTimeout((int) timeoutMs);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            AdLog.warn("image download failed: " + url + " " + e);
            return null;
        }
    }

    public static Bitmap roundCorners(Bitmap bitmap, int radiusPx) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radiusPx, radiusPx, paint);
        return out;
    }

    /** A view id for API levels without View.generateViewId. */
    public static int nextRequestId() {
        return requestIds.getAndIncrement();
    }

    static SharedPreferences configPrefs(Context context) {
        return context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
    }

    /** A pull is due until one has succeeded, then once an interval. */
    static boolean canPullConfig(Context context) {
        SharedPreferences prefs = configPrefs(context);
        return !prefs.getBoolean("polyconfigissuccess", false)
                || System.currentTimeMillis() - prefs.getLong("polyconfigpulltime", 0) > CONFIG_PULL_INTERVAL;
    }

    static void recordConfigPull(Context context, boolean success) {
        configPrefs(context).edit().putLong("polyconfigpulltime", System.currentTimeMillis())
                .putBoolean("polyconfigissuccess", success).commit();
    }

    static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** HttpURLConnection's defaults serve the config pull: nothing to set up. */
    static void prepareConnection() {
    }

    /** The skip button's background: translucent black with round ends. */
    static void applyTranslucentRoundBackground(Context context, View view) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#80000000"));
        background.setCornerRadius(13 * DeviceInfo.getDisplayMetrics(context).density);
        view.setBackgroundDrawable(background);
    }

    /** A white rounded background with a coloured edge. */
    static void applyStrokedBackground(Context context, View view, String colorHex) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        float density = DeviceInfo.getDisplayMetrics(context).density;
        background.setCornerRadius(4 * density);
        background.setStroke((int) density, Color.parseColor(colorHex));
        view.setBackgroundDrawable(background);
    }

    /** Adds view as a full-screen window over other apps. */
    static void addOverlayView(WindowManager windowManager, Context context, View view) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, android.graphics.PixelFormat.TRANSLUCENT);
        windowManager.addView(view, params);
    }
}
