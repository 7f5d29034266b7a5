/*
 * Fetches the ad configuration for an app id over HTTP on a background thread. When the body
 * parses as a JSON object, it is stored in private shared preferences for later reads through
 * loadSavedConfig. fetchPolyConfig gates each fetch on AdUtil's pull check, an in-flight flag and
 * network availability, then records the pull and starts the worker. The worker clears the flag
 * when it ends, whether or not the request succeeded.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 配置文件拉取
 */

class PolyConfigLoader {

    /**
     * Set under the class lock but cleared by the worker thread without it. Volatile makes that
     * clear visible to the next caller, so fetches are refused only while one is running.
     */
    private static volatile boolean requesting = false;

    public static synchronized void fetchPolyConfig(final Context context, final String appId) {
        if (!AdUtil.canPullConfig(context)) {
            return;
        }
        if (requesting) {
            return;
        }

        if (!AdUtil.isNetworkConnected(context)) {
            return;
        }

        AdUtil.recordConfigPull(context, false);

        requesting = true;


        final String urlString = "https://api.config.example/api/v1/adm/Appoptimal?appId=" + appId + "&queryType=1&version=2";
        new Thread(new Runnable() {
            @Override
            public void run() {

                InputStream is = null;
                HttpURLConnection httpURLConnection = null;
                ByteArrayOutputStream baos = null;

                try {
                    baos = new ByteArrayOutputStream();
                    URL url = new URL(urlString);
                    AdUtil.prepareConnection();

                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    // Connect and read each time out after six seconds. A timeout is caught and
                    // logged, and the saved config stays as it was.
                    httpURLConnection.setConnectTimeout(6 * 1000);
                    httpURLConnection.setReadTimeout(6 * 1000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.connect();

                    AdLog.printDebugLog(httpURLConnection.getResponseCode() + " " + httpURLConnection.getRequestMethod());

                    is = httpURLConnection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }

                    //请求成功的话
                    AdLog.printDebugLog("poly config== " + baos.toString());
                    // Tabs and line breaks become spaces before trimming. Bytes are decoded with
                    // the platform default charset.
                    String resultStr = baos.toString().replaceAll("[\\t\\n\\r]", " ");
                    resultStr = resultStr.trim();
                    saveConfig(context, resultStr);

                } catch (Exception ex) {
                    AdLog.printExceptionLog(ex);
                } finally {
                    try {
                        if (is != null) is.close();
                        if (baos != null) baos.close();
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    } catch (Exception ex) {
                        AdLog.printExceptionLog(ex);
                    }
                    requesting = false;
                }
            }
        }).start();
    }

    private static void saveConfig(Context context, String data) {
        if (!AdUtil.isNotBlank(data)) {
            return;
        }
        try {
            //解析数据是否正确
            new JSONObject(data);

        } catch (Exception ex) {
            //数据不是json 放弃本次写入
            return;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE).edit();
        edit.putString("fenvezo_poly_config_new", data);
        edit.putBoolean("polyconfigissuccess",true);
        // commit writes synchronously, on the fetch worker thread.
        edit.commit();
    }

    public static String loadSavedConfig(Context context) {
        // Returns an empty string until a config has been stored.
        return context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE).getString("fenvezo_poly_config_new", "");
    }

}
