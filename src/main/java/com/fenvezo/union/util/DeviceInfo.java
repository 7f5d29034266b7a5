/*
 * Gathers device, app, network and location details on Android and assembles them into the JSON ad
 * request bodies the SDK sends. The three builders, buildAdRequest, buildSimpleAdRequest and
 * buildAdRequestWithSlot, each call the other helpers: device identifiers, MAC, display metrics,
 * network state, nearby Wi-Fi hotspots and location. They also read the per-slot overrides that
 * callers store beforehand through setAdSize, setAdType and setAdCapacity. Several results are
 * held in static fields after the first lookup: device id, MAC address, display metrics, app id
 * and channel id. Later changes on the device are not seen by later calls.
 */
package com.fenvezo.union.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Holds the device id after the first successful lookup in getDeviceId. It stays empty until
     * then, and that method keeps retrying while the value fails AdHttpUtils.isNotEmpty.
     */
    private static String cachedDeviceId = "";

    /**
     * 广告位基本参数
     */
    public static HashMap<String, JSONObject> adSlotParams = new HashMap<>();

    public static ArrayList<String> slotIds = new ArrayList<>();

    public static boolean sdkFlag = false;

    /**
     * Stays null until getChannelId reads the manifest meta-data or setChannelId assigns a value.
     * While it is null, every getChannelId call reads the meta-data again.
     */
    private static String channelId;

    private static String appId;

    /**
     * When set to a value that passes AdHttpUtils.isNotEmpty, the request builders send this and
     * appPackageName in place of the values read from the installed package.
     */
    public static String appVersionName = null;
    public static String appPackageName = null;

    public static int maxRetries = 3;

    /**
     * Any value of zero or less makes the builders fall back to the versionCode from
     * PackageManager, so only a positive number overrides it.
     */
    public static int appVersionCode = 0;

    /**
     * Sent unchanged as device.screen_orientation in every request. Nothing shown here updates it,
     * so it stays 0 unless a caller assigns it.
     */
    public static int screenOrientation = 0;

    /**
     * Reads the app id from manifest meta-data once and then returns the stored copy. If
     * getMetaData returns null, the field stays null and the next call reads the meta-data again.
     */
    public static String getAppId(Context context) {
        if(appId == null)
            appId = AdHttpUtils.getMetaData(context,"FENVEZO_SDK_APP_ID");
        return appId;
    }

    /**
     * Works like getAppId, but for the channel key. The builders leave channel_id out of the
     * request when this returns the literal "Unknown".
     */
    public static String getChannelId(Context context) {
        if(channelId == null)
           channelId = AdHttpUtils.getMetaData(context,"FENVEZO_SDK_CHANNEL_ID");
        return channelId;
    }

    /**
     * Replaces the stored channel id outright, so later getChannelId calls return it instead of
     * the manifest value.
     */
    public static void setChannelId(Context context, String channelId) {
        DeviceInfo.channelId = channelId;

    }

    /**
     * Merges width and height into the slot's parameter object, creating one if the slot has none
     * yet. Keys already set by setAdType or setAdCapacity are kept, so the three setters can be
     * called in any order. The builders read these values with optInt for the matching adspaceId.
     */
    public static void setAdSize(String slotId,int width,int height) {

        JSONObject slotParams = adSlotParams.get(slotId);
        if(slotParams != null){
            try {
                slotParams.put("width",width);
                slotParams.put("height",height);
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            slotParams = new JSONObject();
            try {
                slotParams.put("width",width);
                slotParams.put("height",height);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // In the update case this stores the same object again. In the create case it is the only
        // place the new object gets registered.
        adSlotParams.put(slotId,slotParams);
    }

    /**
     * Stores the ad type under "adtype" for the slot, merged with any size or capacity already
     * stored. The builders read this key, but their size and need_render choices follow their
     * adType argument instead.
     */
    public static void setAdType(String slotId,int adType){
        JSONObject slotParams = adSlotParams.get(slotId);
        if(slotParams  != null){
            try{
                slotParams.put("adtype",adType);
            } catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            slotParams = new JSONObject();
            try{
                slotParams.put("adtype",adType);
            } catch (JSONException e){
            e.printStackTrace();
            }
        }
        adSlotParams.put(slotId,slotParams);
    }

    /**
     * Stores how many ads the slot asks for. The builders send it as adslot.capacity and use 1
     * when it is absent.
     */
    public static void setAdCapacity(String slotId,int capacity){
        JSONObject slotParams = adSlotParams.get(slotId);
        if(slotParams  != null){
            try{
                slotParams.put("capacity",capacity);
            } catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            slotParams = new JSONObject();
            try{
                slotParams.put("capacity",capacity);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        adSlotParams.put(slotId,slotParams);
    }

    /**
     * Splits a dotted version string into up to four integer parts, padding missing parts with 0.
     * For example, "10" gives major 10 and 0 elsewhere, while "8.1.0.2.7" keeps only 8, 1, 0 and
     * 2.
     */
    public static JSONObject parseVersion(String ver) {
        JSONObject jsonVer = new JSONObject();
        String[] items = ver.split("\\.");
        int[] version = {0,0,0,0};
        // A part that is not a plain integer, such as "0_r1" in "8.1.0_r1", makes parseInt throw.
        // The slot then stays 0 and the loop goes on with the next part.
        for(int i = 0;i < items.length && i < 4;i++) {
            try {
                version[i] = Integer.parseInt(items[i]);
            }catch (Exception e) {
                // This logs the platform release string, not the ver argument, even when called
                // with another string such as "1.0".
                Logger.info("version:" + Build.VERSION.RELEASE);
            }
        }
        try {
            jsonVer.put("major", version[0]);
            jsonVer.put("minor", version[1]);
            jsonVer.put("micro", version[2]);
            jsonVer.put("build", version[3]);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return jsonVer;
    }

    /**
     * Returns an object with type, cid and lac for GSM (type 0) or CDMA (type 1) phones. Any other
     * phone type, a null cell location or any exception, including a missing permission, leaves
     * the object empty. It never returns null.
     */
    public static JSONObject getCellularInfo(Context context) {
        JSONObject cellInfo = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // getCellLocation may return null, for example when no cell is registered. That case
            // falls through to the empty object.
            CellLocation cell = tm.getCellLocation();
            Logger.debug("getLocation cell:", "" + cell);
            int ctype = tm.getPhoneType();
            if (cell != null) {
                if (ctype == TelephonyManager.PHONE_TYPE_GSM) {
                    GsmCellLocation gsm = (GsmCellLocation)cell;
                    cellInfo.put("type", 0);
                    cellInfo.put("cid", gsm.getCid());
                    cellInfo.put("lac", gsm.getLac());
                } else if (ctype == TelephonyManager.PHONE_TYPE_CDMA) {
                    CdmaCellLocation cdma = (CdmaCellLocation) cell;
                    cellInfo.put("type", 1);
                    cellInfo.put("cid", cdma.getBaseStationId());
                    cellInfo.put("lac", cdma.getNetworkId());
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return cellInfo;
    }


    /**获取IMEI**/
    public static String getDeviceId(Context context) {
        // A cached id is reused only when it passes AdHttpUtils.isNotEmpty. Otherwise the full
        // lookup below runs again on each call.
        if (AdHttpUtils.isNotEmpty(cachedDeviceId))
            return cachedDeviceId;

        /**
         * 判断本机是否有多个IMEI
         */
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The id is taken from the platform first and from DeviceIdHelper second. A null from
        // either one ends up as "".
        String imei;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // No phone-state permission, or a release that keeps the id from apps.
            imei = null;
        }
        // Only a null result, not an empty string, sends the lookup on to DeviceIdHelper with
        // argument 1.
        if (imei == null)
            imei = DeviceIdHelper.getDeviceId(context.getApplicationContext(), 1);
        if (imei==null||imei.equals(""))
            imei = "";
        // A 14-character id starts a search of each phone slot for a 15-character one. The first
        // slot whose getImei result has length 15 replaces it, and the search stops there.
        if (imei!=null&&imei.length()==14){
            boolean found = false;
            try {
                // Reflection lets this call getPhoneCount and getImei(int) on the runtime
                // TelephonyManager class. On a platform without those methods,
                // NoSuchMethodException is caught and found stays false.
                Class sim = Class.forName(tm.getClass().getName());
                Method getPhoneCount = sim.getMethod("getPhoneCount");
                getPhoneCount.setAccessible(true);
                int phoneCount = (int) getPhoneCount.invoke(tm);
                Method getImei = sim.getMethod("getImei", int.class);
                getImei.setAccessible(true);
                for (int i = 0; i< phoneCount; i++) {
                    String temp = (String) getImei.invoke(tm, i);
                    if (null != temp&&!temp.equals("")&&temp.length()==15) {
                        imei = temp;
                        found = true;
                        break;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }catch (InvocationTargetException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Runs only if getImei found nothing. It repeats the slot walk with getDeviceId(int),
            // takes the first 15-character result, and otherwise keeps the 14-character id.
            if (!found) {
                try {
                    Class sim = Class.forName(tm.getClass().getName());
                    Method getPhoneCount = sim.getMethod("getPhoneCount");
                    getPhoneCount.setAccessible(true);
                    int phoneCount = (int) getPhoneCount.invoke(tm);
                    for (int i = 0; i < phoneCount; i++) {
                        // The method is looked up on TelephonyManager itself, not on the runtime
                        // subclass. It is looked up again on every pass through the loop.
                        Method getSlotDeviceId = TelephonyManager.class.getMethod("getDeviceId", int.class);
                        getSlotDeviceId.setAccessible(true);
                        String temp = (String) getSlotDeviceId.invoke(tm, i);
                        if (null != temp&&!temp.equals("")&&temp.length()==15) {
                            imei = temp;
                            break;
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }catch (InvocationTargetException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        AdHttpUtils.isNotEmpty(imei);
        // The final value is cached even when it is "" or 14 characters long. Whether the next
        // call reuses it depends on the isNotEmpty check at the top.
        cachedDeviceId = imei;
        return imei;
    }

    /**获取本机mac地址**/
    static String cachedMacAddress = null;
    /**
     * Tries up to four sources in order and stops at the first one that yields a value passing
     * AdHttpUtils.isNotEmpty. The sources are: the WifiManager connection info below API 23, the
     * "bluetooth_address" secure setting, the wlan0 sysfs file below API 24, and the wlan0 network
     * interface from API 24 on. The result is cached as soon as it is non-null, so an empty result
     * is also returned unchanged on later calls.
     */
    public static String getMacAddress(Context context) {
        if (cachedMacAddress != null)
            return cachedMacAddress;

        // Starts as "" so that, from API 23 on, the first isNotEmpty check goes straight to the
        // secure-setting source.
        String mac = "";
        /**
         * 1.sdk<23
         */
        try {
            // The WifiManager path is tried only below API 23 and only when the caller holds
            // ACCESS_WIFI_STATE. An exception there just clears mac, so the later sources still
            // get a chance.
            if (Build.VERSION.SDK_INT < 23) {
                if (AdHttpUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                    try {
                        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wInfo = wifi.getConnectionInfo();
                        mac = wInfo.getMacAddress();
                    } catch (Exception e) {
                        mac = "";
                    }
                }
            }

            // Settings.Secure.getString may return null. The nested isNotEmpty check then moves on
            // to the interface-based sources.
            if (!AdHttpUtils.isNotEmpty(mac)) {
                // 2
                mac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
                if (!AdHttpUtils.isNotEmpty(mac)) {
                    // Below API 24 the sysfs file is read; from API 24 on, the interfaces are
                    // scanned for wlan0 instead.
                    if (Build.VERSION.SDK_INT < 24) {
                        // 3
                        mac = readWlanMacFile();
                    } else {
                        // 4
                        mac = getWlanMacAddress();
                    }
                }
            }
        } catch (Exception e) {
            mac = "";
        }

        // An exception anywhere above, or a null from the last source, turns into "". That "" is
        // cached, so no later call looks again.
        mac = mac == null ? "" : mac;
        cachedMacAddress = mac;
        return mac;
    }

    /**大于23，获取wlan下的物理地址**/
    private static String getWlanMacAddress() {
        String mac = "";
        try {
            // Walks all interfaces and stops at the first one named wlan0, ignoring case. Any
            // exception, including a null enumeration given to Collections.list, is swallowed and
            // yields "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        // A wlan0 interface without a readable hardware address yields "".
                        // Interfaces listed after it are not checked.
                        return mac;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon. For example,
                        // bytes 0x0A and 0x1B give "0A:1B:" before the trailing colon is removed.
                        builder.append(String.format("%02X:", b));
                    }
                    // Only an empty byte array leaves nothing to trim. In that case the method
                    // returns "".
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
        }
        return mac;
    }

    /**读取本地的wlan0文件，获取mac地址**/
    private static String readWlanMacFile() {
        String macAddress = "";
        // Reads only the first line of the file. A missing or unreadable file makes this return
        // "", and try-with-resources closes the reader on every path.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            macAddress = bufferedReader.readLine();
        } catch (Exception e) {
            macAddress = "";
        }
        // readLine returns null for an empty file, so this keeps the method from ever returning
        // null.
        if(macAddress == null)
            macAddress = "";
        return macAddress;
    }

    /** 将得到的int类型的IP转换为String类型 **/
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * Returns the first address on any interface that is neither loopback nor link-local. This may
     * be an IPv6 address if one comes before an IPv4 address. It returns null when none is found
     * or when listing the interfaces throws SocketException.
     */
    private static String getLocalIpAddress() {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // Interfaces and addresses are checked in the order the platform lists
                        // them, so on a device with several networks the result depends on that
                        // order.
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            return inetAddress.getHostAddress();
                        }

                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    /**
     * 获取IP地址
     **/
    public static String getIpAddress(Context context) {
        //获取wifi服务
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //判断wifi是否开启
        String ipAddress = null;
        // When Wi-Fi is enabled, the address comes only from WifiInfo, even if it is 0 because
        // Wi-Fi is not connected. The interface scan is used only when Wi-Fi is off.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            ipAddress = intToIp(ip);
        } else {
            ipAddress = getLocalIpAddress();
            // No address at all (offline) reads as the zero address, as Wi-Fi without one does.
            if (ipAddress == null) {
                ipAddress = intToIp(0);
            }
        }

        String[] strings = ipAddress.split("\\.");
        ipAddress = "";
        for(String string : strings){
            // Parts of three or more characters are left as they are.
            if(string.length() == 1){
                string = "00" + string;
            } else if(string.length() == 2){
                string = "0" + string;
            }
            ipAddress = ipAddress + string + ".";
        }
        // Removes the single dot added after the last part. This works because split always
        // returns at least one element, so at least one dot was added.
        ipAddress = ipAddress.substring(0,ipAddress.length() - 1);

        return ipAddress;
    }

    /** The mobile network type; unknown without the phone-state permission that recent releases ask for it. */
    private static int getNetworkType(TelephonyManager telephonyManager) {
        // On a SecurityException this returns NETWORK_TYPE_UNKNOWN. Both callers then treat the
        // network as matching none of the listed mobile types.
        try {
            return telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * 获取联网方式
     * @param context
     * @return
     */
    public static int getNetworkCategory(Context context) {
        // Returns 4 for Wi-Fi, 1, 2 or 3 for the mobile type groups listed below, and 0 in every
        // other case. Those other cases include no active network, no ACCESS_NETWORK_STATE
        // permission, other connection types, and mobile types outside the lists.
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int telephonyType = getNetworkType(telephonyManager);
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        // Without ACCESS_NETWORK_STATE the active network is never queried, so networkInfo stays
        // null and the method returns 0.
        if (AdHttpUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE))
            networkInfo = cm.getActiveNetworkInfo();
        // A network counts only if it is both available and connected. A network that is still
        // connecting gives 0.
        boolean isAvailable = (networkInfo!=null&&networkInfo.isAvailable() && networkInfo.isConnected());
        if (isAvailable) {
            int connectedType = networkInfo.getType();
            if (connectedType == ConnectivityManager.TYPE_WIFI) {
                return 4;
            }else if (connectedType == ConnectivityManager.TYPE_MOBILE) {
                // The mobile types are placed in these groups the same way as in
                // getNetworkInfo. The two switches must be changed together.
                switch (telephonyType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 3;
                }
            }
        }
        // Also reached by a mobile connection whose type is NETWORK_TYPE_UNKNOWN, which is what
        // getNetworkType returns when permission is denied.
        return 0;
    }

    /**获取网络信息**/
    public static JSONObject getNetworkInfo(Context context) throws JSONException {
        // Always contains "ip" and "wifis". "type" is added only for a connected network, and
        // "imsi" only when the platform returns one. Any JSONException from put is thrown to the
        // caller, where the builders' catch drops the rest of the request.
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int telephonyType = getNetworkType(telephonyManager);
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike getNetworkCategory, this queries the active network without first checking
        // ACCESS_NETWORK_STATE.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        JSONObject network = new JSONObject();
        network.put("ip", getIpAddress(context));

        // When there is no connected network, the "type" key is left out entirely instead of being
        // set to a default value.
        if (networkInfo!=null&&networkInfo.isAvailable() && networkInfo.isConnected()) {// 检查网络
            int connectedType = networkInfo.getType();
            if (connectedType == ConnectivityManager.TYPE_WIFI) {
                network.put("type", 1);
            }
            else if (connectedType == ConnectivityManager.TYPE_MOBILE) { // 检查网络模式
                // The codes differ from getNetworkCategory: here Wi-Fi is 1, the three mobile
                // groups are 3, 4 and 5, and any other mobile type or other connection type is 2.
                switch (telephonyType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        network.put("type", 3);
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        network.put("type", 4);
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        network.put("type", 5);
                        break;
                    default:
                        network.put("type", 2);
                        break;
                }
            }else {
                network.put("type", 2);
            }
        }

        // The IMSI key is added only when the platform returns a value, and without the phone-state
        // permission it gives none.
        String imsi;
        // getSubscriberId needs phone-state permission. The SecurityException is caught here so
        // that a denial cannot abort the whole network object.
        try {
            imsi = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            imsi = null;
        }
        if (imsi != null)
            network.put("imsi",imsi);
        // getCellularInfo is called twice, so the cell location is read twice. The stored object
        // comes from the second call and may be empty.
        if (getCellularInfo(context) != null)
            network.put("cellular", getCellularInfo(context));

            // The hotspot array is always added, even when empty, for example when Wi-Fi is off or
            // ACCESS_WIFI_STATE is missing.
            network.put("wifis", getWifiScanResults(context));
            return network;
        }

    /**
     * Filled by the first getDisplayMetrics call and never refreshed, so a later rotation or
     * display change does not show up in the builders' screen_size or density.
     */
    private static DisplayMetrics cachedDisplayMetrics = null;

    /**
     * The builders call this three times per request. Thanks to the cache, only the first call
     * ever in the process queries the WindowManager.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (cachedDisplayMetrics == null) {
            cachedDisplayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            wm.getDefaultDisplay().getMetrics(cachedDisplayMetrics);
        }
        return cachedDisplayMetrics;
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, with halves going up. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5, and 16 dp at density 2.75 gives 44.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Measures again on every call, unlike getDisplayMetrics.
     */
    public static DisplayMetrics createDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Returns at most five visible hotspots, strongest first, each with a lowercase BSSID and the
     * absolute RSSI. The array is empty without ACCESS_WIFI_STATE, when Wi-Fi is off, or after any
     * exception, which is logged.
     */
    public static JSONArray getWifiScanResults(Context context) {
        JSONArray result = new JSONArray();
        try {
            if ((AdHttpUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE))) {
                WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiMgr.isWifiEnabled()) {
                    List<ScanResult> scanResults = wifiMgr.getScanResults();
                    // 按信号强度从强到弱排序
                    Collections.sort(scanResults, new Comparator<ScanResult>() {
                        @Override
                        public int compare(ScanResult lhs, ScanResult rhs) {
                            return compareByLevel(lhs, rhs);
                        }

                        public int compareByLevel(ScanResult lhs, ScanResult rhs) {
                            // Sorts in descending order of level. For example, -40 dBm comes
                            // before -70 dBm because -70 - (-40) is negative. The subtraction
                            // cannot overflow for dBm-sized values.
                            return rhs.level - lhs.level;
                        }
                    });

                    // Only the first five of the sorted results are sent, so weaker hotspots are
                    // dropped.
                    for (int i = 0; i < scanResults.size() && i < 5; i++) {
                        ScanResult hotspot = scanResults.get(i);
                        String address = hotspot.BSSID.toLowerCase();
                        JSONObject wifi = new JSONObject();
                        wifi.put("mac", address);
                        // Level is negative in dBm, so -45 is sent as 45. A smaller rssi here
                        // means a stronger signal.
                        wifi.put("rssi", Math.abs(hotspot.level));

                        result.put(wifi);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * 地理位置信息
     * @param context
     * @return
     */
    public static JSONObject getLocationInfo(Context context){
        // Takes the location from the LocationHelper singleton built on the application context.
        // The result depends on what that helper has available when this runs.
        LocationHelper locationManager = LocationHelper.getInstance(context.getApplicationContext());
        Location location = locationManager.getLocation();
        try{
            // A null location is logged but not treated as an error. The method still returns an
            // object, with 0 for both coordinates.
            if (location == null)
                Logger.info("\u4e0d\u80fd\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f");

            // The timestamp is the time this object is built, not the time the location was
            // measured.
            return new JSONObject()
                    .put("type",1) // 坐标系类型
                    .put("longitude", location == null ? 0 : location.getLongitude())
                    .put("latitude", location == null ? 0 : location.getLatitude())
                    .put("timestamp",System.currentTimeMillis())
                    .put("source",1);
        }
        catch(Exception e){
            // Returns an empty object if a put throws, for example for a non-finite coordinate, so
            // that the request is still sent without geo data.
            return new JSONObject();
        }
    }

    /**广告请求参数**/
    public static JSONObject buildAdRequest(Context context,int adType,String appId,String adspaceId) {
        // Fills the request in order: media, device, network, client, geo and adslots. The
        // catch-all logs and returns whatever was added before the failure. For example, if
        // getPackageInfo throws, the request is returned empty, and if getNetworkInfo throws, only
        // media and device are present.
        JSONObject mRequestJSON = new JSONObject();
        // Width and height are raw pixels of the cached metrics. They are sent as
        // device.screen_size and then divided by density for the slot's default size.
        int width = getDisplayMetrics(context).widthPixels;
        int height = getDisplayMetrics(context).heightPixels;
        float density = getDisplayMetrics(context).density;

        try{
            // 媒体信息
            JSONObject media = new JSONObject();
            /**　应用id　**/
            media.put("id", appId);
            // 设置渠道号
            String channelId = getChannelId(context);
            // The literal string "Unknown" marks a missing channel. Such a value, and a null one,
            // is left out of the request, because JSONObject.put with a null value removes the
            // key.
            if (!"Unknown".equals(channelId))
                media.put("channel_id", channelId);
            //　媒体类型
            media.put("type", 1);
            JSONObject app = new JSONObject();
            //　应用包名

            String pkgName =  DeviceInfo.appPackageName;
            // The static appPackageName overrides the context's package name when it passes
            // AdHttpUtils.isNotEmpty. getPackageInfo below still uses the real package name.
            if (!AdHttpUtils.isNotEmpty(pkgName)) {
                pkgName = context.getPackageName();
            }

            app.put("package_name", pkgName);
            //　app版本 Version Name
            PackageManager pm = context.getPackageManager();
            PackageInfo pi =  pm.getPackageInfo(context.getPackageName(), 0);
            // The same override rule as for the package name applies to the version name. The
            // version code instead uses its own rule, where any value of zero or less falls back.
            String versionId = DeviceInfo.appVersionName;
            if (!AdHttpUtils.isNotEmpty(versionId)) {
                versionId = pi.versionName;
            }
            app.put("version_id", versionId);
            // app版本 Version Code ID
            int vCode = DeviceInfo.appVersionCode;
            if (vCode <= 0) {
                vCode = pi.versionCode;
            }
            app.put("versioncode_id", vCode);
            media.put("app", app);
            JSONObject browser = new JSONObject();
            String ua = AdHttpUtils.getUserAgent(context);
            browser.put("user_agent", ua);
            media.put("browser", browser);
            mRequestJSON.put("media", media);


            // 设备
            JSONObject device = new JSONObject();
            // device ids
            JSONArray jaid = new JSONArray();
            // The raw id goes through IdEncoder before it is sent. The type-1 entry is left out
            // when the encoded value is null or empty, while the other id entries below are always
            // added, even when their values are empty.
            String imei = getDeviceId(context);
            imei = IdEncoder.encode(imei);
            if (imei != null && !imei.equals("")){
                JSONObject jimei = new JSONObject();
                jimei.put("type", 1);
                jimei.put("id", imei);
                jaid.put(jimei);
            }

            //　Mac地址
            String mac = getMacAddress(context);
            // Added even when getMacAddress returned "", so the MAC entry is always present in the
            // ids array.
            JSONObject jmac = new JSONObject();
            jmac.put("type", 2);
            jmac.put("id", mac);
            jaid.put(jmac);

            //device_id 中 Android_ID
            String androidID = AdHttpUtils.getAndroidId(context);
            JSONObject jandroid = new JSONObject();
            jandroid.put("type", 4);
            jandroid.put("id", androidID);
            jaid.put(jandroid);

            //device_id 中 AAID
            String aaid = AaidHelper.getAaid(context);
            JSONObject jaaid = new JSONObject();
            jaaid.put("type", 6);
            jaaid.put("id", aaid);
            jaid.put(jaaid);

            //device_id 中 os_api_level
            JSONObject osapi = new JSONObject();
            osapi.put("type", 8);
            osapi.put("id", Build.VERSION.SDK_INT);
            jaid.put(osapi);
            //device_id 中 dn (Device Username)
            JSONObject jdn = new JSONObject();
            jdn.put("type", 9);
            jdn.put("id", AdHttpUtils.getDeviceName());
            jaid.put(jdn);

            //device_id 中 OAID
            JSONObject oaid = new JSONObject();
            oaid.put("type", 11);
            oaid.put("id", OaidHelper.getOaid(context));
            jaid.put(oaid);

            //device_id 中 ae2
            JSONObject ae2 = new JSONObject();
            ae2.put("type", 13);
            ae2.put("id", AdHttpUtils.encodeId(AdHttpUtils.getAndroidId(context)));
            jaid.put(ae2);

            //device_id 中 idfa
            JSONObject idfa = new JSONObject();
            idfa.put("type", 14);
            idfa.put("id", ExtraIdHelper.getIdfa());
            jaid.put(idfa);

            //device_id 中 mdid
            JSONObject mdid = new JSONObject();
            mdid.put("type", 15);
            mdid.put("id", ExtraIdHelper.getMdid());
            jaid.put(mdid);

            //device_id 中 androidid
            JSONObject androidid = new JSONObject();
            androidid.put("type", 16);
            androidid.put("id", ExtraIdHelper.getAndroidId());
            jaid.put(androidid);

            // JSONObject.put returns the same object, which lets these calls chain. The os_version
            // comes from parseVersion on the platform release string.
            device.put("type", 1) //设备类型
                    .put("ids", jaid)
                    .put("os_type",1) // 操作系统类型
                    .put("os_version", parseVersion(Build.VERSION.RELEASE)) // 系统版本 -------------
                    .put("brand", Build.BRAND) // 设备厂商--------------
                    .put("model", Build.MODEL) // 设备型号
                    .put("screen_size",new JSONObject() // 设备分辨率
                            .put("width", width)
                            .put("height", height))
                    .put("screen_density", density) // 设备密度
                    .put("screen_orientation",screenOrientation); // 屏幕方向

            mRequestJSON.put("device", device);

            // 网络
            mRequestJSON.put("network", getNetworkInfo(context));

            // 客户端信息
            JSONObject client = new JSONObject();
            client.put("type",1) // 客户端类型
                    .put("version", parseVersion("1.0")) // 客户端版本号
                    .put("deeplink",1); // 是否支持deeplink
            mRequestJSON.put("client", client);

            // 地理位置信息
            mRequestJSON.put("geo",getLocationInfo(context));

            // 广告位信息
            JSONArray adslots = new JSONArray();
            // Each builder sends exactly one ad slot, built from the adspaceId argument and any
            // overrides stored for it.
            JSONObject adslot = new JSONObject();
            adslot.put("id", adspaceId);

            // Filled only by setAdSize, setAdType or setAdCapacity. A slot that was never
            // configured gets null here and uses the defaults below.
            JSONObject slotParams = DeviceInfo.adSlotParams.get(adspaceId);

            // 宽和高根据默认参数和广告类型设置
            int adWidth = (int)(width / density);
            // Converts the screen to dp as the default slot size. For example, 1080 x 2340 px at
            // density 2.75 gives 392 x 850, since the cast truncates 850.9.
            int adHeight = (int)(height / density);

            JSONArray mats = new JSONArray();
            // The styles array stays empty in this builder, and capacity defaults to 1 unless the
            // slot parameters set it.
            int capacity = 1;
            // When parameters exist, each missing key falls back on its own. For example, a slot
            // with only capacity 3 keeps the screen-based dp size and sends capacity 3.
            if(slotParams != null) {
                //　如果不定制，则按照设备尺寸传递
                // 定制了广告位，则传递定制参数
                adWidth = slotParams.optInt("width",adWidth);
                adHeight = slotParams.optInt("height",adHeight);
                int nAdType = slotParams.optInt("adtype",273);
                capacity = slotParams.optInt("capacity",1);
            } else {
                //　没有定制参数，那么先根据广告类型设置
                if (adType == 1) {
                    // Only unconfigured slots of ad type 1 get the fixed 800 x 120 size. A
                    // configured slot keeps its own or the screen-based size, even for type 1.
                    adWidth = 800;
                    adHeight = 120;
                }
            }

            //　按照广告类型设置
            if (adType == 1) {
                // Ad type 1 is sent with need_render 1. Every other type gets need_render 0, with
                // the same size, styles and capacity keys.
                adslot.put("size", new JSONObject() // 广告尺寸
                        .put("width", adWidth)
                        .put("height", adHeight)
                )
                        .put("styles",mats)  // 支持的广告类型
                        .put("capacity",capacity)
                        .put("need_render",1);
            }
            else {
                adslot.put("size", new JSONObject() // 广告尺寸
                        .put("width", adWidth)
                        .put("height", adHeight)
                ).put("styles",mats)  // 支持的广告类型
                        .put("capacity",capacity)
                        .put("need_render",0);
            }
            adslots.put(adslot);
            mRequestJSON.put("adslots", adslots);
        }catch (Exception e) {
            // Any exception is only logged at debug level. The caller gets the partially filled
            // request rather than an error.
            Logger.debug("core","params"+e.toString());
        }
        return mRequestJSON;
    }

    /**
     * Builds the same media, device, network, client and geo sections as buildAdRequest, but takes
     * no ad type. The slot therefore never gets the 800 x 120 default and always has need_render
     * 0. Slot overrides for width, height and capacity still apply, while a stored adtype is
     * ignored.
     */
    public static JSONObject buildSimpleAdRequest(Context context,String appId,String adspaceId) {
        JSONObject mRequestJSON = new JSONObject();
        int width = getDisplayMetrics(context).widthPixels;
        int height = getDisplayMetrics(context).heightPixels;
        float density = getDisplayMetrics(context).density;

        try{
            // 媒体信息
            JSONObject media = new JSONObject();
            /**　应用id　**/
            media.put("id", appId);
            // 设置渠道号
            String channelId = getChannelId(context);
            if (!"Unknown".equals(channelId))
                media.put("channel_id", channelId);
            //　媒体类型
            media.put("type", 1);
            JSONObject app = new JSONObject();
            //　应用包名

            String pkgName =  DeviceInfo.appPackageName;
            if (!AdHttpUtils.isNotEmpty(pkgName)) {
                pkgName = context.getPackageName();
            }

            app.put("package_name", pkgName);
            //　app版本 Version Name
            PackageManager pm = context.getPackageManager();
            PackageInfo pi =  pm.getPackageInfo(context.getPackageName(), 0);
            String versionId = DeviceInfo.appVersionName;
            if (!AdHttpUtils.isNotEmpty(versionId)) {
                versionId = pi.versionName;
            }
            app.put("version_id", versionId);
            // app版本 Version Code ID
            int vCode = DeviceInfo.appVersionCode;
            if (vCode <= 0) {
                vCode = pi.versionCode;
            }
            app.put("versioncode_id", vCode);
            media.put("app", app);
            JSONObject browser = new JSONObject();
            String ua = AdHttpUtils.getUserAgent(context);
            browser.put("user_agent", ua);
            media.put("browser", browser);
            mRequestJSON.put("media", media);


            // 设备
            JSONObject device = new JSONObject();
            // device ids
            JSONArray jaid = new JSONArray();
            String imei = getDeviceId(context);
            imei = IdEncoder.encode(imei);
            if (imei != null && !imei.equals("")){
                JSONObject jimei = new JSONObject();
                jimei.put("type", 1);
                jimei.put("id", imei);
                jaid.put(jimei);
            }

            //　Mac地址
            String mac = getMacAddress(context);
            JSONObject jmac = new JSONObject();
            jmac.put("type", 2);
            jmac.put("id", mac);
            jaid.put(jmac);

            //device_id 中 Android_ID
            String androidID = AdHttpUtils.getAndroidId(context);
            JSONObject jandroid = new JSONObject();
            jandroid.put("type", 4);
            jandroid.put("id", androidID);
            jaid.put(jandroid);

            //device_id 中 AAID
            String aaid = AaidHelper.getAaid(context);
            JSONObject jaaid = new JSONObject();
            jaaid.put("type", 6);
            jaaid.put("id", aaid);
            jaid.put(jaaid);

            //device_id 中 os_api_level
            JSONObject osapi = new JSONObject();
            osapi.put("type", 8);
            osapi.put("id", Build.VERSION.SDK_INT);
            jaid.put(osapi);
            //device_id 中 dn (Device Username)
            JSONObject jdn = new JSONObject();
            jdn.put("type", 9);
            jdn.put("id", AdHttpUtils.getDeviceName());
            jaid.put(jdn);

            //device_id 中 OAID
            JSONObject oaid = new JSONObject();
            oaid.put("type", 11);
            oaid.put("id", OaidHelper.getOaid(context));
            jaid.put(oaid);

            //device_id 中 ae2
            JSONObject ae2 = new JSONObject();
            ae2.put("type", 13);
            ae2.put("id", AdHttpUtils.encodeId(AdHttpUtils.getAndroidId(context)));
            jaid.put(ae2);

            //device_id 中 idfa
            JSONObject idfa = new JSONObject();
            idfa.put("type", 14);
            idfa.put("id", ExtraIdHelper.getIdfa());
            jaid.put(idfa);

            //device_id 中 mdid
            JSONObject mdid = new JSONObject();
            mdid.put("type", 15);
            mdid.put("id", ExtraIdHelper.getMdid());
            jaid.put(mdid);

            //device_id 中 androidid
            JSONObject androidid = new JSONObject();
            androidid.put("type", 16);
            androidid.put("id", ExtraIdHelper.getAndroidId());
            jaid.put(androidid);

            device.put("type", 1) //设备类型
                    .put("ids", jaid)
                    .put("os_type",1) // 操作系统类型
                    .put("os_version", parseVersion(Build.VERSION.RELEASE)) // 系统版本 -------------
                    .put("brand", Build.BRAND) // 设备厂商--------------
                    .put("model", Build.MODEL) // 设备型号
                    .put("screen_size",new JSONObject() // 设备分辨率
                            .put("width", width)
                            .put("height", height))
                    .put("screen_density", density) // 设备密度
                    .put("screen_orientation",screenOrientation); // 屏幕方向

            mRequestJSON.put("device", device);

            // 网络
            mRequestJSON.put("network", getNetworkInfo(context));

            // 客户端信息
            JSONObject client = new JSONObject();
            client.put("type",1) // 客户端类型
                    .put("version", parseVersion("1.0")) // 客户端版本号
                    .put("deeplink",1); // 是否支持deeplink
            mRequestJSON.put("client", client);

            // 地理位置信息
            mRequestJSON.put("geo",getLocationInfo(context));

            // 广告位信息
            JSONArray adslots = new JSONArray();
            JSONObject adslot = new JSONObject();
            adslot.put("id", adspaceId);

            JSONObject slotParams = DeviceInfo.adSlotParams.get(adspaceId);

            // 宽和高根据默认参数设置
            int adWidth = (int)(width / density);
            int adHeight = (int)(height / density);

            JSONArray mats = new JSONArray();
            int capacity = 1;
            // Without slot parameters, the size is the screen in dp and capacity is 1.
            if(slotParams != null) {
                //　如果不定制，则按照设备尺寸传递
                // 定制了广告位，则传递定制参数
                adWidth = slotParams.optInt("width",adWidth);
                adHeight = slotParams.optInt("height",adHeight);
                capacity = slotParams.optInt("capacity",1);
            }

            // need_render is always 0 here, whatever type a caller stored with setAdType.
            adslot.put("size", new JSONObject() // 广告尺寸
                    .put("width", adWidth)
                    .put("height", adHeight)
            ).put("styles",mats)  // 支持的广告类型
                    .put("capacity",capacity)
                    .put("need_render",0);
            adslots.put(adslot);
            mRequestJSON.put("adslots", adslots);
        }catch (Exception e) {
            Logger.debug("core","params"+e.toString());
        }
        return mRequestJSON;
    }

    /**
     * Differs from buildAdRequest in two ways. The media id is read from manifest meta-data
     * instead of a parameter, and deployId is added as an extra id entry of type 7. If getAppId
     * returns "Unknown", AdHttpUtils.getFallbackAppId is used when it is non-null and non-empty;
     * otherwise media has no id.
     */
    public static JSONObject buildAdRequestWithSlot(Context context, String deployId, int adType, String adspaceId){
        JSONObject mRequestJSON = new JSONObject();
        int width = getDisplayMetrics(context).widthPixels;
        int height = getDisplayMetrics(context).heightPixels;
        float density = getDisplayMetrics(context).density;

        // The app id lookups below call getAppId and getFallbackAppId up to twice each. getAppId
        // caches its result, so only the fallback is read twice.
        try{
            // 媒体信息
            JSONObject media = new JSONObject();
            /**　应用id　**/
            if (!"Unknown".equals(getAppId(context)))
                media.put("id", getAppId(context));
            else if (AdHttpUtils.getFallbackAppId(context) != null && !"".equals(AdHttpUtils.getFallbackAppId(context)))
                media.put("id",AdHttpUtils.getFallbackAppId(context));
            // 设置渠道号
            String channelId = getChannelId(context);
            if (!"Unknown".equals(channelId))
                media.put("channel_id", channelId);
            //　媒体类型
            media.put("type", 1);
            JSONObject app = new JSONObject();
            //　应用包名

            String pkgName =  DeviceInfo.appPackageName;
            if (!AdHttpUtils.isNotEmpty(pkgName)) {
                pkgName = context.getPackageName();
            }

            app.put("package_name", pkgName);
            //　app版本 Version Name
            PackageManager pm = context.getPackageManager();
            PackageInfo pi =  pm.getPackageInfo(context.getPackageName(), 0);
            String versionId = DeviceInfo.appVersionName;
            if (!AdHttpUtils.isNotEmpty(versionId)) {
                versionId = pi.versionName;
            }
            app.put("version_id", versionId);

            // app版本 Version Code ID
            int vCode = DeviceInfo.appVersionCode;
            if (vCode <= 0) {
                vCode = pi.versionCode;
            }
            app.put("versioncode_id", vCode);

            media.put("app", app);
            JSONObject browser = new JSONObject();
            String ua = AdHttpUtils.getUserAgent(context);
            browser.put("user_agent", ua);
            media.put("browser", browser);
            mRequestJSON.put("media", media);

            // 设备
            JSONObject device = new JSONObject();
            // device ids
            JSONArray jaid = new JSONArray();
            String imei = getDeviceId(context);
            imei = IdEncoder.encode(imei);
            if (imei != null && !imei.equals("")){
                JSONObject jimei = new JSONObject();
                jimei.put("type", 1);
                jimei.put("id", imei);
                jaid.put(jimei);
            }

            //　Mac地址
            String mac = getMacAddress(context);
            JSONObject jmac = new JSONObject();
            jmac.put("type", 2);
            jmac.put("id", mac);
            jaid.put(jmac);

            //device_id 中 Android_ID
            String androidID = AdHttpUtils.getAndroidId(context);
            JSONObject jandroid = new JSONObject();
            jandroid.put("type", 4);
            jandroid.put("id", androidID);
            jaid.put(jandroid);

            //device_id 中 AAID
            String aaid = AaidHelper.getAaid(context);
            JSONObject jaaid = new JSONObject();
            jaaid.put("type", 6);
            jaaid.put("id", aaid);
            jaid.put(jaaid);

            //device_id 中 广告部署id
            JSONObject job = new JSONObject();
            // Added even when deployId is null or empty. With a null id, put leaves the entry as
            // just {"type":7}.
            job.put("type", 7);
            job.put("id", deployId);
            jaid.put(job);

            //device_id 中 os_api_level
            JSONObject osapi = new JSONObject();
            osapi.put("type", 8);
            osapi.put("id", Build.VERSION.SDK_INT);
            jaid.put(osapi);

            //device_id 中 dn (Device Username)
            JSONObject jdn = new JSONObject();
            jdn.put("type", 9);
            jdn.put("id", AdHttpUtils.getDeviceName());
            jaid.put(jdn);

            //device_id 中 OAID
            JSONObject oaid = new JSONObject();
            oaid.put("type", 11);
            oaid.put("id", OaidHelper.getOaid(context));
            jaid.put(oaid);

            //device_id 中 ae2
            JSONObject ae2 = new JSONObject();
            ae2.put("type", 13);
            ae2.put("id", AdHttpUtils.encodeId(AdHttpUtils.getAndroidId(context)));
            jaid.put(ae2);

          //device_id 中 idfa
            JSONObject idfa = new JSONObject();
            idfa.put("type", 14);
            idfa.put("id", ExtraIdHelper.getIdfa());
            jaid.put(idfa);

            //device_id 中 mdid
            JSONObject mdid = new JSONObject();
            mdid.put("type", 15);
            mdid.put("id", ExtraIdHelper.getMdid());
            jaid.put(mdid);

            //device_id 中 androidid
            JSONObject androidid = new JSONObject();
            androidid.put("type", 16);
            androidid.put("id", ExtraIdHelper.getAndroidId());
            jaid.put(androidid);

            device.put("type", 1) //设备类型
                    .put("ids", jaid)
                    .put("os_type",1) // 操作系统类型
                    .put("os_version", parseVersion(Build.VERSION.RELEASE)) // 系统版本 -------------
                    .put("brand", Build.BRAND) // 设备厂商--------------
                    .put("model", Build.MODEL) // 设备型号
                    .put("screen_size",new JSONObject() // 设备分辨率
                            .put("width", width)
                            .put("height", height))
                    .put("screen_density", density) // 设备密度
                    .put("screen_orientation",screenOrientation); // 屏幕方向

            mRequestJSON.put("device", device);

            // 网络
            mRequestJSON.put("network", getNetworkInfo(context));

            // 客户端信息
            JSONObject client = new JSONObject();
            client.put("type",1) // 客户端类型
                    .put("version", parseVersion("1.0")) // 客户端版本号
                    .put("deeplink",1); // 是否支持deeplink
            mRequestJSON.put("client", client);

            // 地理位置信息
            mRequestJSON.put("geo",getLocationInfo(context));

            // 广告位信息
            JSONArray adslots = new JSONArray();
            JSONObject adslot = new JSONObject();
            adslot.put("id", adspaceId);

            // From here on, the slot logic is the same as in buildAdRequest, including the 800 x
            // 120 default and need_render 1 for ad type 1 when the slot has no stored parameters.
            JSONObject slotParams = DeviceInfo.adSlotParams.get(adspaceId);

            // 宽和高根据默认参数和广告类型设置
            int adWidth = (int)(width / density);
            int adHeight = (int)(height / density);

            JSONArray mats = new JSONArray();
            int capacity = 1;
            if(slotParams != null) {
                //　如果不定制，则按照设备尺寸传递
                // 定制了广告位，则传递定制参数
                adWidth = slotParams.optInt("width",adWidth);
                adHeight = slotParams.optInt("height",adHeight);
                int nAdType = slotParams.optInt("adtype",273);
                capacity = slotParams.optInt("capacity",1);
            } else {
                //　没有定制参数，那么先根据广告类型设置
                if (adType == 1) {
                    adWidth = 800;
                    adHeight = 120;
                }
            }

            //　按照广告类型设置
            if (adType == 1) {
                adslot.put("size", new JSONObject() // 广告尺寸
                        .put("width", adWidth)
                        .put("height", adHeight)
                )
                        .put("styles",mats)  // 支持的广告类型
                        .put("capacity",capacity)
                        .put("need_render",1);
            }
            else {
                adslot.put("size", new JSONObject() // 广告尺寸
                        .put("width", adWidth)
                        .put("height", adHeight)
                ).put("styles",mats)  // 支持的广告类型
                        .put("capacity",capacity)
                        .put("need_render",0);
            }
            adslots.put(adslot);
            mRequestJSON.put("adslots", adslots);
        }catch (Exception e) {
            Logger.debug("core","params"+e.toString());
        }
        return mRequestJSON;
    }
    /**
     * Returns the connected network's SSID without its surrounding quotes, for example "\"Home\""
     * becomes "Home". Any SSID not wrapped in quotes, a missing WifiManager or WifiInfo, or an
     * exception gives "".
     */
    public static String getWifiSsid(Context context) {
        String ssid = "";
        try {
            WifiManager wifimanage = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
            if (wifimanage == null) {
                return ssid;
            }
            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
            if ((wifiinfo == null)) {
                return ssid;
            }
            String rawSsid = wifiinfo.getSSID();
            // The length check needs more than two characters, so a quoted empty name "\"\"" gives
            // "" rather than an empty substring.
            if (rawSsid.length() > 2 && rawSsid.charAt(0) == '"' && rawSsid.charAt(rawSsid.length() - 1) == '"') {
                ssid = rawSsid.substring(1, rawSsid.length() - 1);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ssid;
    }

    /**
     * Returns the BSSID as WifiInfo reports it, without changing case. Only a missing WifiManager
     * or an exception, which is logged, makes this return "".
     */
    public static String getWifiBssid(Context context) {
        String bssid = "";
        try {
            WifiManager wifimanage = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
            if (wifimanage == null) {
                return bssid;
            }
            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
            // A null WifiInfo throws here. The exception is caught and logged, and the method
            // returns "".
            bssid = wifiinfo.getBSSID();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return bssid;
    }
}
