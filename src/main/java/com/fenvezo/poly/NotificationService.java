/*
 * An Android service whose work is chosen by the string extra "action" of each start intent. The
 * refresh command fetches the OTA splash config on AdView's shared thread pool, stores it under
 * "OTA_CONFIG" and downloads each listed back image. The create and user-present commands post the
 * app's notification, and any other command only keeps the service running. A null intent, which
 * the system sends when it recreates a sticky service, counts as the restart command.
 */
package com.fenvezo.poly;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.fenvezo.union.AdView;
import com.fenvezo.union.FenvezoReceiver;
import com.fenvezo.union.util.AdHttpUtils;
import com.fenvezo.union.util.FileCacheUtils;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.SharedPrefsUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fenvezo SDK's service that FenvezoReceiver and AdView.preLoad start; the intent's "action"
 * extra is the command: refresh the OTA splash config (and its back images), show the app's
 * notification (on create and when the user unlocks), or just be (re)started.
 */
public class NotificationService extends Service {
    /** Answers the OTA splash config JSON that AdView.getOTASplashConfig gives. */
    public static final String OTA_CONFIG_URL = "https://ads.fenvezo.com.cn/otaconfig.shtml";
    private static final String CHANNEL_ID = "fenvezo";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates the service after START_STICKY, so the
        // command falls back to the restart command instead of reading an extra from null.
        String command = intent == null ? FenvezoReceiver.CMD_SERVICE_RESTART : intent.getStringExtra("action");
        Logger.debug("NotificationService: " + command);
        if (FenvezoReceiver.CMD_REFRESH_OTACONFIG.equals(command)) {
            refreshOTAConfig(getApplicationContext());
        } else if (FenvezoReceiver.CMD_CREATE_NOTIFICATION.equals(command)
                || FenvezoReceiver.CMD_NOTIFICATION_USER_PRESENT.equals(command)) {
            showNotification();
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling here
        // again with a null intent.
        return START_STICKY;
    }

    private static void refreshOTAConfig(final Context context) {
        AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = OTA_CONFIG_URL + "?" + AdView.getOtherDspReqparams(context, "", context.getPackageName());
                    String config = new String(AdHttpUtils.http(url, null), "UTF-8");
                    // The config is saved only after this path parses, so a malformed or
                    // incomplete reply throws first and the previously saved config stays.
                    JSONArray list = new JSONObject(config).getJSONObject("result").getJSONObject("config").getJSONArray("otaLaunchList");
                    SharedPrefsUtils.putString(context, "OTA_CONFIG", config);
                    for (int i = 0; i < list.length(); i++) {
                        String backImg = list.getJSONObject(i).optString("backImg");
                        if (AdHttpUtils.isNotEmpty(backImg)) {
                            // The URL's cache key picks the file location, and
                            // AdView.getOTAbackImg repeats this lookup for the same URL, so both
                            // refer to one file; the first key of the returned map is the target.
                            File file = FileCacheUtils.getCachedFile(context, AdHttpUtils.toCacheKey(backImg)).keySet().iterator().next();
                            AdHttpUtils.downloadFile(backImg, file.getParent(), file.getName());
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the fetch, the parse or a download ends the whole refresh,
                    // including the images not yet fetched, and is only logged.
                    Logger.info("OTA config refresh failed: " + e);
                }
            }
        });
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        Notification.Builder builder;
        // Notification channels exist from API 26 and a builder there needs a channel id; creating
        // the channel on each call keeps the existing one with that id.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // A tap opens the app's launcher activity; FLAG_UPDATE_CURRENT refreshes any earlier
        // pending intent that has request code 0.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(label)
                .setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        // The fixed id 1 makes each call replace the same notification rather than add another.
        manager.notify(1, builder.build());
    }
}
