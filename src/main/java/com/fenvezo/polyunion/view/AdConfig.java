/*
 * Holds compile-time constants shared by the SDK: integer codes for network type, ad source, ad
 * type, screen orientation, splash and template styles and interaction type, plus tracking
 * placeholder keys and two endpoint addresses. Because every member is a static final primitive or
 * string, Java inlines the values into the classes that read them, so a changed value only takes
 * effect in classes that are recompiled.
 */
package com.fenvezo.polyunion.view;

public class AdConfig {

    public static final String APPID_MANIFEST = "FENVEZO_POLY_APPID";

    /**
     * Network codes are not ordered by speed: wifi is 1 and unknown is 2, so compare them for
     * equality rather than by range.
     */
    public static final int NETWORK_TYPE_UNKNONW = 2;//未知
    public static final int NETWORK_TYPE_WIFI = 1;//wifi
    public static final int NETWORK_TYPE_2G = 3;//2G
    public static final int NETWORK_TYPE_3G = 4;//3G
    public static final int NETWORK_TYPE_4G = 5;//4G

    /**
     * Source codes are separate identifiers with no sequence between them; only the in-house
     * source uses 0.
     */
    public static final int SDK_SOURCE_FENVEZO = 0;//自有广告sdk
    public static final int SDK_SOURCE_KUAISHOU = 85;//快手sdk
    public static final int SDK_SOURCE_TOUTIAO = 57;//头条sdk
    public static final int SDK_SOURCE_BAIDU = 32;//百度sdk
    public static final int SDK_SOURCE_GDT = 34;//广点通sdk
    public static final int SDK_SOURCE_SOUGOU = 35;//搜狗sdk
    public static final int SDK_SOURCE_OAD = 30;

    /**
     * Ad type codes are distinct large integers and are compared only as opaque keys.
     */
    public static final int AD_TYPE_REWARDVIDEO = 20151021;//激励视频广告
    public static final int AD_TYPE_SPLASH = 20151019;//开屏广告
    public static final int AD_TYPE_FASTSPLASH = 20151029;//极速开屏广告
    public static final int AD_TYPE_INTERSTITIAL = 20151020;//插屏广告
    public static final int AD_TYPE_BANNER = 20151018;//横幅广告
    public static final int AD_TYPE_NATIVEBANNER = 20151031;//信息流横幅广告
    public static final int AD_TYPE_NATIVEINTERSTIAL = 20151030;//原生插屏广告
    public static final int AD_TYPE_NATIVEVIDEO = 20151022;//原生视频广告


    public static final int REWARD_VIDEO_SCREEN_VERTICAL = 1;//竖屏激励视频广告
    public static final int REWARD_VIDEO_SCREEN_HORIZONTAL = 2;//横屏激励视频广告

    public static final int SWITCH_INTERVAL_NORMAL = 30000;
    public static final int SWITCH_INTERVAL = 2000;

    public static final int SOUGOU_SPLASH_NORMAL = 4;
    public static final int SOUGOU_SPLASH_VERTICAL = 5;
    public static final int SOUGOU_SPLASH_DOWNLOAD_BIGIMG = 6;
    public static final int SOUGOU_SPLASH_DOWNLOAD = 7;


    /**************如下为模板调用参数**************/
    public static final int NATIVEAD_IMG_TYPE_BIGIMG = 1;//大图内容
    public static final int NATIVEAD_IMG_TYPE_SMALLIMG = 2;//小图内容
    public static final int NATIVEAD_IMG_TYPE_THREEIMG = 3;//三图内容


    /**
     * Six interstitial styles, numbered 1 to 6; AdRequestConfig defaults
     * nativeInterstialAdShowType to 1, which matches TYPE1.
     */
    public static final int NATIVE_INTERSTIALAD_TYPE1 = 1;
    public static final int NATIVE_INTERSTIALAD_TYPE2 = 2;
    public static final int NATIVE_INTERSTIALAD_TYPE3 = 3;
    public static final int NATIVE_INTERSTIALAD_TYPE4 = 4;
    public static final int NATIVE_INTERSTIALAD_TYPE5 = 5;
    public static final int NATIVE_INTERSTIALAD_TYPE6 = 6;

    /**************如下为广告跟踪参数**************/
    public static final String TRACK_URL_ANDROIDID = "androidid_sub";
    public static final String TRACK_URL_CHIPID = "chipid_sub";
    public static final String TRACK_URL_IMEI = "imei_sub";
    public static final String TRACK_URL_MAC = "mac_sub";


    /**
     * Interaction types run from 1 to 4, one code per action a native ad can take when clicked.
     */
    public static final int NATIVE_INTERACTION_TYPE_LANDINGPAGE = 1;//打开落地页
    public static final int NATIVE_INTERACTION_TYPE_DOWNLOAD = 2;//下载
    public static final int NATIVE_INTERACTION_TYPE_DEEPLINK = 3;//deeplink
    public static final int NATIVE_INTERACTION_TYPE_CALL = 4;//电话

    /**
     * Both endpoints are HTTPS addresses on the same host, one for the SDK check and one for the
     * criteria check.
     */
    public static final String AD_CHECK_SERVER = "https://ads.fenvezo.com.cn/sdkcheck.shtml";
    public static final String AD_CRITERIALD_SERVER = "https://ads.fenvezo.com.cn/sdkcriteriacheck.shtml";
}
