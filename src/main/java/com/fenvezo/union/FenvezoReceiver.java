/*
 * Routes system and app broadcasts to a notification service and handles finished downloads.
 * User-present, create and refresh-config actions each start the service with their own command in
 * the "action" extra. Connectivity change, phone state and boot completed send a restart command,
 * and other actions are ignored. A DOWNLOAD_COMPLETE is matched against the records stored under
 * "DOWNLIST" in shared preferences and checked with DownloadManager; if both allow it, an install
 * prompt for the downloaded APK is started.
 */
package com.fenvezo.union;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.fenvezo.union.util.AdHttpUtils;
import com.fenvezo.union.util.DownloadRecord;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class FenvezoReceiver extends BroadcastReceiver {
    public static final String ALARM_RECEIVER_ACTION = "com.fenvezo.notification.alarmreceiver";
    /**
     * Values written into the "action" extra of the service intents built in this class.
     */
    public static final String CMD_CREATE_NOTIFICATION = "AROI_NOTIFICATION_CREATE";
    public static final String CMD_NOTIFICATION_USER_PRESENT = "AROI_NOTIFICATION_USER_PRESENT";
    public static final String CMD_REFRESH_OTACONFIG = "CMD_REFRESH_OTACONFIG";
    public static final String CMD_SERVICE_RESTART = "AROI_NOTIFICATION_SERVICE_RESTART";
    /**
     * Every service intent here targets this class name inside the receiving app's own package.
     */
    public static final String NOTIFICATION_CLASS_NAME = "com.fenvezo.poly.NotificationService";
    public static final String NOTIFICATION_CREATE_ACTION = "com.fenvezo.notification.CREATE";
    public static final String NOTIFICATION_DELETE_ACTION = "com.fenvezo.notification.deletereceiver";
    public static final String NOTIFICATION_REFRESH_CONFIG = "com.fenvezo.notificationservice.refreshconfig";
    public static final String NOTIFICATION_SERVICE_ACTION = "com.fenvezo.poly.notificationservice";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("FenvezoReceiver:" + intent.getAction());
        // All branches of this chain return, so only a download-complete broadcast reaches the
        // code after it.
        if (!"android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
            if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                Intent serviceIntent = new Intent();
                serviceIntent.setClassName(context, NOTIFICATION_CLASS_NAME);
                serviceIntent.setAction(NOTIFICATION_SERVICE_ACTION);
                serviceIntent.putExtra("action", CMD_NOTIFICATION_USER_PRESENT);
                context.startService(serviceIntent);
                return;
            } else if (NOTIFICATION_CREATE_ACTION.equals(intent.getAction())) {
                Intent serviceIntent = new Intent();
                // setClassName(context, ...) also fixes the package to the context's, so both
                // calls aim the intent at the same component.
                serviceIntent.setPackage(context.getPackageName());
                serviceIntent.setClassName(context, NOTIFICATION_CLASS_NAME);
                serviceIntent.setAction(NOTIFICATION_SERVICE_ACTION);
                serviceIntent.putExtra("action", CMD_CREATE_NOTIFICATION);
                context.startService(serviceIntent);
                return;
            } else if (NOTIFICATION_REFRESH_CONFIG.equals(intent.getAction())) {
                Intent serviceIntent = new Intent();
                serviceIntent.setClassName(context, NOTIFICATION_CLASS_NAME);
                serviceIntent.setAction(NOTIFICATION_SERVICE_ACTION);
                serviceIntent.putExtra("action", CMD_REFRESH_OTACONFIG);
                context.startService(serviceIntent);
                return;
            } else if (!intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && !intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                    restartService(context);
                    return;
                }
                return;
            } else {
                restartService(context);
                return;
            }
        }
        // Defaults to -1 when the broadcast carries no id; the record lookup and the
        // DownloadManager query still run with that value.
        long downloadId = intent.getLongExtra("extra_download_id", -1L);
        Logger.info("receive DOWNLOAD_COMPLETE:  " + downloadId);
        JSONArray downloadList = SharedPrefsUtils.getJsonArray(context, "DOWNLIST");
        boolean found = false;
        // found turns true only when a record parses and its id equals the broadcast id; records
        // that throw JSONException while parsing are skipped.
        for (int i = 0; downloadList.length() > 0 && i < downloadList.length(); i++) {
            DownloadRecord downloadRecord = null;
            try {
                downloadRecord = new DownloadRecord(downloadList.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (downloadRecord != null && downloadRecord.getDownloadId() == downloadId) {
                found = true;
                break;
            }
        }
        // The DownloadManager status decides the install. PENDING or RUNNING means no install;
        // PAUSED or FAILED removes the download and skips the install; any other status installs
        // only if the id was found in DOWNLIST.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // Install only a download of our own that is neither pending, running, paused nor failed
        boolean install = false;
        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            cursor.getInt(cursor.getColumnIndex("reason"));
            if (!(status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING)) {
                if (status == DownloadManager.STATUS_PAUSED) {
                    downloadManager.remove(downloadId);
                } else if (status == DownloadManager.STATUS_FAILED) {
                    downloadManager.remove(downloadId);
                } else {
                    install = found;
                }
            }
        } else {
            // With no row for this id, whether to install depends only on the DOWNLIST match.
            install = found;
        }
        // The cursor is closed before the install attempt, on every path that reaches this point.
        if (cursor != null) {
            cursor.close();
        }
        if (!install) {
            return;
        }
        try {
            // Any exception thrown while resolving the file or starting the installer is printed
            // and ignored.
            Uri apkUri = Uri.fromFile(AdHttpUtils.getDownloadedFile(context, downloadId));
            Intent installIntent = new Intent("android.intent.action.VIEW");
            installIntent.addCategory("android.intent.category.DEFAULT");
            // NEW_TASK is required because the activity is started from a receiver's context, not
            // from an activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the boot, connectivity and phone-state branches; it sends the restart command to
     * the notification service.
     */
    private static void restartService(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, NOTIFICATION_CLASS_NAME);
        intent.setAction(NOTIFICATION_SERVICE_ACTION);
        intent.putExtra("action", CMD_SERVICE_RESTART);
        context.startService(intent);
    }
}
