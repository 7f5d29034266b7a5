/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect) and the QQ app behind it. */
package com.tencent.connect.share;

/** Keys and values of a share to a QQ friend. */
public final class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "qq_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 2;
    public static final String SHARE_TO_QQ_TITLE = "qq_title";
    public static final String SHARE_TO_QQ_SUMMARY = "qq_summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "qq_target_url";
    public static final String SHARE_TO_QQ_IMAGE_URL = "qq_image_url";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "qq_image_local_url";
    public static final String SHARE_TO_QQ_APP_NAME = "qq_app_name";
    public static final String SHARE_TO_QQ_EXT_INT = "qq_ext_int";
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;

    private QQShare() {
    }
}
