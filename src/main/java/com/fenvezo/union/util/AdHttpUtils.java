package com.fenvezo.union.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.fenvezo.union.AdView;
import com.fenvezo.union.AppActivity;
import com.fenvezo.union.core.ClickInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/** HTTP, ad clicks, downloads and the small app facts the SDK's requests carry. */
public class AdHttpUtils {
    /** The fenvezo ad server's ad request (see the request builders in DeviceInfo). */
    public static final String AD_REQUEST_URL = "https://ads.fenvezo.com.cn/ads.shtml";

    /** POSTs an ad request; the ads of the answer, or an exception with the server's message. */
    public static JSONArray requestAds(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject(new String(http(AD_REQUEST_URL, request.toString()), "UTF-8"));
        JSONArray ads = answer.optJSONArray("ads");
        if (answer.optInt("code", -1) != 0 || ads == null || ads.length() == 0) {
            throw new Exception(answer.optString("msg", "no ad"));
        }
        return ads;
    }

    /** GETs url, or POSTs body as JSON when body is not null; the answer's bytes. */
    public static byte[] http(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** Sends a report GET; on the SDK's pool unless sync. */
    public static void sendRequest(Context context, final String url, boolean sync) {
        Runnable get = new Runnable() {
            @Override
            public void run() {
                try {
                    http(url, null);
                } catch (IOException e) {
                    Logger.info("report failed: " + url + " " + e);
                }
            }
        };
        if (sync) {
            get.run();
        } else {
            AdView.THREAD_POOL.execute(get);
        }
    }

    /** Fills the device macros of a report URL. */
    public static String buildMonitorUrl(Context context, String url) {
        return url.replace("__TS__", String.valueOf(System.currentTimeMillis()))
                .replace("__ANDROIDID__", encodeId(getAndroidId(context)));
    }

    /** Adds what was played to a video monitor URL. autoPlayFlag: 1 auto, 2 by the user. */
    public static String buildVideoMonitorUrl(String url, int videoDuration, int layoutType, int playTime, int autoPlayFlag, int beginTime, int endTime) {
        return url + (url.contains("?") ? "&" : "?") + "duration=" + videoDuration + "&layout=" + layoutType
                + "&play_time=" + playTime + "&auto_play=" + autoPlayFlag + "&begin=" + beginTime + "&end=" + endTime;
    }

    /**
     * A click on an ad: sends its click reports, then downloads its app (recorded in "DOWNLIST"
     * for FenvezoReceiver) or opens its landing page in AppActivity.
     */
    public static void handleAdClick(Context context, JSONObject clickData, ClickInfo clickInfo, String errorUrl) throws Exception {
        JSONArray clickUrls = clickData.optJSONArray("click_urls");
        for (int i = 0; clickUrls != null && i < clickUrls.length(); i++) {
            sendRequest(context, clickInfo.fillMacros(buildMonitorUrl(context, clickUrls.optString(i))), false);
        }
        if (clickData.optBoolean("app_ad")) {
            String url = clickData.optString("download_url");
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), IdEncoder.encode(url) + ".apk");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(clickData.optString("title"));
            request.setDestinationUri(Uri.fromFile(file));
            long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            JSONArray downloads = SharedPrefsUtils.getJsonArray(context, "DOWNLIST");
            downloads.put(new JSONObject().put("id", id).put("path", file.getPath()).put("url", url));
            SharedPrefsUtils.putString(context, "DOWNLIST", downloads.toString());
            return;
        }
        Intent intent = new Intent(context, AppActivity.class);
        intent.putExtra("url", clickData.optString("landing_url"));
        intent.putExtra("error_url", errorUrl);
        intent.putExtra("extra", clickData.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The file a recorded download was saved to. */
    public static File getDownloadedFile(Context context, long downloadId) {
        JSONArray downloads = SharedPrefsUtils.getJsonArray(context, "DOWNLIST");
        for (int i = 0; i < downloads.length(); i++) {
            DownloadRecord record = new DownloadRecord(downloads.optJSONObject(i));
            if (record.getDownloadId() == downloadId) {
                return new File(record.getFilePath());
            }
        }
        return null;
    }

    /** Downloads url to dirPath/fileName; false (and no file) when it fails. */
    public static boolean downloadFile(String url, String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        try {
            byte[] data = http(url, null);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            return true;
        } catch (IOException e) {
            Logger.info("download failed: " + url + " " + e);
            file.delete();
            return false;
        }
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    public static String toCacheKey(String url) {
        return IdEncoder.encode(url);
    }

    public static String encodeId(String id) {
        return IdEncoder.encode(id);
    }

    /** A manifest meta-data value as text, or "Unknown" when it is absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "Unknown" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    /** The app id given through AdView.setAppId, for when the manifest names none. */
    public static String getFallbackAppId(Context context) {
        return SharedPrefsUtils.getString(context, "APPID");
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }
}
