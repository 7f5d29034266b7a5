/*
 * Shares a news item to QQ, QZone, WeChat chat or WeChat timeline through the Tencent SDKs, or
 * through the system send intent. initQQ and initWX must run first to fill the shared handles
 * mTencent and mIWXAPI; until then QQ calls are skipped and WeChat calls show the error toast. The
 * public shareToApp copies a ShareWebsiteInfo into a ShareContent and fetches the thumbnail on IO
 * with getBitmapAndFilePath. It then picks a per-target builder on the main thread by ShareType
 * and content type. WeChat builders get the bitmap itself, QQ builders a network URL or local file
 * path, and releaseResource frees both handles.
 */
package com.oblevel.sdk.news.ui.share

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.widget.Toast
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.oblevel.sdk.glide.GlideUtil
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.SimpleNewsBean
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.utils.LogUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ShareUtils {
    @JvmField
    var mTencent: Tencent? = null
    /**
     * Set only by initWX and used by every WeChat send and install check.
     */
    @JvmField
    var mIWXAPI: IWXAPI? = null

    /**
     * Passed as the size argument of GlideUtil.download for every thumbnail fetch.
     */
    const val THUMB_SIZE = 150

    /**
     * A missing shareConfig or qqAppId leaves mTencent unchanged. The instance is built on the
     * application context, not the calling activity.
     */
    fun initQQ(context: Context) {
        SdkGlobals.shareConfig?.qqAppId?.let {
            mTencent = Tencent.createInstance(it, context.applicationContext)
        }
    }

    /**
     * createWXAPI and then registerApp run with the same app id. A missing id leaves mIWXAPI
     * unchanged.
     */
    fun initWX(context: Context) {
        SdkGlobals.shareConfig?.wxAppId?.let {
            mIWXAPI = WXAPIFactory.createWXAPI(context, it, false)
            mIWXAPI?.registerApp(it)
        }
    }

    /**
     * When both infos are non-null, the website info is used.
     */
    fun shareToApp(
        type: ShareType,
        activity: Activity,
        shareWebsiteInfo: ShareWebsiteInfo?,
        shareImageInfo: ShareImageInfo?
    ) {
        // Field mapping used by every share method: text is the title, subtitle the description,
        // targetUrl the target link, imageUrl the network image URL and imageLocalUrl the local
        // image file path.
        if (shareWebsiteInfo != null) {
            // WEBSITE makes QQ use the default share type and sends QZone and WeChat down their
            // web-page branches.
            val shareContent = ShareContent()
            shareContent.text = shareWebsiteInfo.title
            shareContent.subtitle = shareWebsiteInfo.description
            shareContent.targetUrl = shareWebsiteInfo.url
            shareContent.imageUrl = shareWebsiteInfo.imgUrl
            shareContent.contentType = ShareContentType.WEBSITE

            val thumbUrl = shareWebsiteInfo.imgUrl
            // With no thumbnail URL the share runs at once with no image. Otherwise the download
            // and file save happen on IO first, and the share then starts on the main thread.
            if (!thumbUrl.isNullOrBlank()) {
                // The share must wait for the bitmap and saved path, so it runs only after the
                // suspend call returns on IO.
                GlobalScope.launch(Dispatchers.IO) {
                    // first is the bitmap or null, second the saved file path or null (failed
                    // download, missing storage permission or failed save).
                    val result = getBitmapAndFilePath(activity, thumbUrl)
                    shareContent.image = result.first
                    shareContent.imageLocalUrl = result.second
                    // Toasts and SDK share calls are made from the main thread, so the share is
                    // posted back there.
                    activity.runOnUiThread { shareToApp(type, activity, shareContent) }
                }
            } else {
                shareToApp(type, activity, shareContent)
            }
        } else if (shareImageInfo != null) {
            val contentType = ShareContentType.WEBSITE

            val thumbUrl = shareImageInfo.imgUrl
            val localImagePath = shareImageInfo.imgLocalUrl
        }
    }

    /**
     * Dispatch table. For example, WX_CIRCLE with WEBSITE content goes to shareWebPageWX with
     * WXSceneTimeline, and any ShareType not listed does nothing. QQ ignores contentType here
     * because shareQQFriend picks its own type.
     */
    private fun shareToApp(type: ShareType, activity: Activity, shareContent: ShareContent?) {
        if (shareContent == null) {
            Toast.makeText(activity, "分享时发生错误", Toast.LENGTH_SHORT).show()
            return
        }
        when (type) {
            ShareType.QQ -> shareQQFriend(activity, shareContent)

            ShareType.QZONE -> {
                if (shareContent.contentType == ShareContentType.IMAGE) {
                    shareImgQZone(activity, shareContent)
                } else {
                    shareQZone(activity, shareContent)
                }
            }

            ShareType.WX -> {
                if (shareContent.contentType == ShareContentType.IMAGE) {
                    shareImgWX(activity, SendMessageToWX.Req.WXSceneSession, shareContent)
                } else {
                    shareWebPageWX(activity, SendMessageToWX.Req.WXSceneSession, shareContent)
                }
            }

            ShareType.WX_CIRCLE -> {
                if (shareContent.contentType == ShareContentType.IMAGE) {
                    shareImgWX(activity, SendMessageToWX.Req.WXSceneTimeline, shareContent)
                } else {
                    shareWebPageWX(activity, SendMessageToWX.Req.WXSceneTimeline, shareContent)
                }
            }
            else -> {}
        }

    }

    /**
     * WEBSITE content is sent as the default QQ type and anything else as an image share.
     */
    private fun shareQQFriend(activity: Activity, shareContent: ShareContent?) {
        if (shareContent == null) {
            Toast.makeText(activity, "分享时发生错误", Toast.LENGTH_SHORT).show()
            return
        }

        val params = Bundle()
        val shareType = if (shareContent.contentType == ShareContentType.WEBSITE)
            QQShare.SHARE_TO_QQ_TYPE_DEFAULT else QQShare.SHARE_TO_QQ_TYPE_IMAGE
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType)

        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareContent.text)
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent.subtitle)
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareContent.targetUrl)

        var imageUrl = shareContent.imageUrl
        var imageKey = QQShare.SHARE_TO_QQ_IMAGE_URL
        // A non-blank local path wins over the network URL. After a saved thumbnail,
        // ".../images/share.png" goes under the local-path key instead of imgUrl.
        if (!shareContent.imageLocalUrl.isNullOrBlank()) {
            imageUrl = shareContent.imageLocalUrl
            imageKey = QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL
        }
        params.putString(imageKey, imageUrl)
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, shareContent.appName)

        // The listener gets the application context, so its toasts do not depend on the activity.
        mTencent?.shareToQQ(activity, params, getQQShareListener(activity.applicationContext))
    }

    /**
     * Image-and-text QZone share. Unlike shareQQFriend, the network URL is preferred and the local
     * path is used only when no URL is set.
     */
    private fun shareQZone(activity: Activity, shareContent: ShareContent) {
        val params = Bundle()
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareContent.text)
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareContent.subtitle)
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareContent.targetUrl)
        val netUrl = shareContent.imageUrl
        val localUrl = shareContent.imageLocalUrl

        // Each QZone image key takes a string list, so the single image is wrapped in a
        // one-element list. With neither value set, no image key is added.
        if (!netUrl.isNullOrBlank()) {
            val imgList = ArrayList<String>()
            imgList.add(netUrl)
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgList)
        } else if (!localUrl.isNullOrBlank()) {
            val imgList = ArrayList<String>()
            imgList.add(localUrl)
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgList)
        }

        mTencent?.shareToQzone(activity, params, getQQShareListener(activity))
    }

    /**
     * Posts through shareToQQ with the image type and the QZone auto-open flag. Only the local
     * file path is sent, so imageLocalUrl must point to a saved file.
     */
    private fun shareImgQZone(activity: Activity, shareContent: ShareContent) {
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareContent.imageLocalUrl)
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
        mTencent?.shareToQQ(activity, params, getQQShareListener(activity.applicationContext))
    }

    /**
     * A WeChat web-page message with title, description and optional thumbnail. A null mIWXAPI or
     * a false sendReq shows the error toast.
     */
    private fun shareWebPageWX(context: Context, scene: Int, shareContent: ShareContent?) {

        if (shareContent == null) {
            Toast.makeText(context, "分享时发生错误", Toast.LENGTH_SHORT).show()
            return
        }
        val webPage = WXWebpageObject()
        webPage.webpageUrl = shareContent.targetUrl
        val msg = WXMediaMessage(webPage)
        msg.title = shareContent.text
        msg.description = shareContent.subtitle
        val image = shareContent.image
        // The thumbnail is set only when the download produced a bitmap. Otherwise the page is
        // shared without one.
        if (image != null) {
            msg.setThumbImage(image)
        }

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = scene

        val isSuccess = mIWXAPI?.sendReq(req) ?: false
        if (!isSuccess) {
            Toast.makeText(context, "分享时发生错误", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Needs a loaded bitmap. A null ShareContent or a null image only shows the error toast.
     */
    private fun shareImgWX(context: Context, scene: Int, shareContent: ShareContent?) {

        val bm = shareContent?.image
        if (bm == null) {
            Toast.makeText(context, "分享时发生错误", Toast.LENGTH_SHORT).show()
            return
        }

        //初始化一个WXImageObject对象，填写图片
        val imgObj = WXImageObject(bm)
        //用WXImageObject对象初始化一个WXMediaMessage对象，填写缩略图
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        val baos = ByteArrayOutputStream()
        // The thumbnail bytes are the full bitmap as PNG. PNG ignores the quality value of 100.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        // From here on, the bitmap held in shareContent.image is recycled and must not be drawn or
        // compressed again.
        bm.recycle()
        val bytes = baos.toByteArray()
        try {
            baos.close()
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }
        msg.thumbData = bytes

        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = scene
        val isSuccess = mIWXAPI?.sendReq(req) ?: false
        if (!isSuccess) {
            Toast.makeText(context, "分享时发生错误", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds an id as the type tag plus the current time in milliseconds, for example "img" and
     * 12345 give "img12345". Two calls in the same millisecond give the same id.
     */
    private fun buildTransaction(type: String): String {
        return type + System.currentTimeMillis()
    }


    /**
     * Uses the app's external files directory when storage is mounted or not removable, with
     * "images/" appended. For example, "/x/files" gives "/x/files/images/". Otherwise, or when
     * getExternalFilesDir gives null, it returns null.
     */
    private fun getFilesPath(context: Context): String? {
        val cachePath: String? = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            || !Environment.isExternalStorageRemovable()
        ) {
            context.getExternalFilesDir(null)?.path
        } else {
            null
        }
        return cachePath?.let { "$it${File.separator}images${File.separator}" }
    }

    /**
     * A null directory returns null without writing. Every call writes to the same share.png, so
     * each save replaces the last thumbnail.
     */
    private fun saveBitmapToSDCard(bitmap: Bitmap, filePath: String?): String? {
        if (filePath == null) return null
        val fileDir = File(filePath)
        if (!fileDir.exists()) {
            // The result of mkdirs is not checked. If the directory cannot be made,
            // FileOutputStream throws and the catch below returns null.
            fileDir.mkdirs()
        }
        val saveImagePath: File = File(fileDir, "share.png")
        return try {
            val fout = FileOutputStream(saveImagePath)
            // The file gets JPEG data at quality 80. Any exception while opening, writing or
            // closing returns null instead of a path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout)
            fout.close()
            saveImagePath.path
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
            null
        }
    }

    /**
     * Frees both SDK handles but keeps the references in the fields.
     */
    fun releaseResource() {
        mTencent?.releaseResource()
        mIWXAPI?.detach()
    }

    /**
     * A null abstract becomes "". With no images the thumbnail is "", which shareToApp treats as
     * blank, so the share runs at once with no image. Title and shareUrl pass through unchanged.
     */
    fun convertNewsBeanToShareWebsiteInfo(simpleNewsBean: SimpleNewsBean): ShareWebsiteInfo {
        val title = simpleNewsBean.title

        val description = simpleNewsBean.abstract ?: ""

        val url = simpleNewsBean.shareUrl

        val thumbUrl = if (simpleNewsBean.images.isNullOrEmpty()) {
            ""
        } else {
            simpleNewsBean.images.elementAt(0)
        }

        return ShareWebsiteInfo(
            title,
            description,
            url,
            thumbUrl
        )
    }

    /**
     * Turns the GlideUtil callback into a suspend result. Download failure gives (null, null).
     * Both storage permissions give (bitmap, path), where path is null if saving failed. Without
     * them it gives (bitmap, null).
     */
    suspend fun getBitmapAndFilePath(
        activity: Activity,
        imageUrl: String
    ): Pair<Bitmap?, String?> {
        return suspendCoroutine {
            // Guards the single resume. A Continuation that is resumed twice throws, so only the
            // first callback outcome is delivered.
            val isResume = AtomicBoolean(false)
            GlideUtil.download(activity, imageUrl, THUMB_SIZE) { bitmap ->
                if (bitmap == null) {
                    if (!isResume.getAndSet(true)) {
                        it.resume(Pair(null, null))
                    }
                    return@download
                }
                // Saving needs both READ and WRITE external storage permission. With either one
                // missing, the bitmap is returned without a file.
                val isPermissionGet =
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED

                if (isPermissionGet) {
                    val filePath = getFilesPath(activity.applicationContext)
                    val bitmapPath = saveBitmapToSDCard(bitmap, filePath)
                    if (!isResume.getAndSet(true)) {
                        it.resume(Pair(bitmap, bitmapPath))
                    }
                } else if (!isResume.getAndSet(true)) {
                    it.resume(Pair(bitmap, null))
                }
            }
        }
    }


    /**
     * Static SDK check that works before initQQ has run.
     */
    fun isSupportShareToQQ(context: Context?): Boolean {
        return Tencent.isSupportShareToQQ(context)
    }

    fun isSupportPushToQZone(context: Context?): Boolean {
        return Tencent.isSupportPushToQZone(context)
    }

    /**
     * Gives false while initQQ has not created mTencent, even if QQ is installed.
     */
    fun isQQInstalled(context: Context): Boolean {
        return mTencent?.isQQInstalled(context.applicationContext) ?: false
    }

    /**
     * Gives false while initWX has not created mIWXAPI.
     */
    fun isWxInstalled(): Boolean {
        return mIWXAPI?.isWXAppInstalled ?: false
    }

    /**
     * A null bean shares nothing. Otherwise it is converted and sent through the SimpleNewsBean
     * overload.
     */
    fun shareUrl(activity: Activity, newsBean: NewsBean?) {
        if (newsBean==null){
            return
        }
        shareUrl(activity, newsBean.toSimpleNewsBean())
    }

    /**
     * Uses the system send intent instead of the Tencent SDKs. Devices matching either
     * manufacturer or brand string get a richer intent with a saved thumbnail path. All others get
     * plain text.
     */
    fun shareUrl(activity: Activity, simpleNewsBean: SimpleNewsBean?) {
        if (simpleNewsBean==null){
            return
        }
        if (DeviceInfoUtils.manufacturer == "LeMobile" || DeviceInfoUtils.brand == "LeEco") {
            val thumb = if (simpleNewsBean.images.isNullOrEmpty()) {
                ""
            } else {
                simpleNewsBean.images.elementAt(0)
            }
            // The thumbnail must be downloaded and saved before the intent is built, so the work
            // runs on IO and only the launch moves to Main.
            GlobalScope.launch(Dispatchers.IO) {
                val iconUrl = getBitmapAndFilePath(activity, thumb).second
                withContext(Dispatchers.Main) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.type = "text/plain"

                    intent.putExtra("leshareWebLinkUrl", simpleNewsBean.shareUrl)
                    intent.putExtra(Intent.EXTRA_TITLE, simpleNewsBean.title)
                    intent.putExtra(Intent.EXTRA_TEXT, simpleNewsBean.abstract ?: "")
                    // iconUrl is the saved file path, or null when the download, permission check
                    // or save failed.
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconUrl)

                    activity.startActivity(intent)
                }
            }

        } else {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.type = "text/plain"
            // Title and link joined by one space, for example title "A" and shareUrl "u" give "A
            // u".
            intent.putExtra(
                Intent.EXTRA_TEXT,
                simpleNewsBean.title + " " + simpleNewsBean.shareUrl
            )
            activity.startActivity(intent)
        }
    }


    /**
     * Maps the three QQ outcomes to cancel, success and failure toasts. On error, errorMessage is
     * also logged.
     */
    fun getQQShareListener(context: Context): IUiListener {
        return object : IUiListener {
            override fun onCancel() {
                Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show()
            }

            override fun onComplete(response: Any) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: UiError) {
                LogUtil.e("qq err= ${error.errorMessage}")
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
