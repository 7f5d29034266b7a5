/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect) and the QQ app behind it. */
package com.tencent.connect.share;

/** Keys and values of a share to QZone; the text and image keys are the QQ ones. */
public final class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "qzone_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_TITLE = QQShare.SHARE_TO_QQ_TITLE;
    public static final String SHARE_TO_QQ_SUMMARY = QQShare.SHARE_TO_QQ_SUMMARY;
    public static final String SHARE_TO_QQ_TARGET_URL = QQShare.SHARE_TO_QQ_TARGET_URL;
    public static final String SHARE_TO_QQ_IMAGE_URL = QQShare.SHARE_TO_QQ_IMAGE_URL;
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL;

    private QzoneShare() {
    }
}
