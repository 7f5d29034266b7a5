/*
 * Bottom-sheet dialog offering a grid of share targets and handing the chosen one to ShareUtils.
 * The show overloads narrow a news bean, a simple bean or a share info down to website or image
 * content. initShareApp then builds the grid from getShareApps, which depends on configured app
 * ids, and wires the click handler before showing. A click checks that the target app is present:
 * if not it shows a toast and stays open, otherwise it shares and dismisses.
 */
package com.oblevel.sdk.news.ui.share

import android.app.Activity
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.SimpleNewsBean
import com.oblevel.sdk.news.utils.SdkGlobals

class ShareDialog
@JvmOverloads constructor(
        private var mActivity: Activity,
        theme: Int = R.style.ShareDialog
) : BottomSheetDialog(mActivity, theme) {

    init {
        // Android needs window features requested before setContentView, and initListener needs
        // the layout in place to find the cancel button.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.oblevel_share_dialog)
        setCanceledOnTouchOutside(true)
        window?.setGravity(Gravity.BOTTOM)
        initListener()
    }

    private fun getShareApps(): List<ShareUIBean> {
        val apps = ArrayList<ShareUIBean>()

        // Each insert goes to index 0, so later ones come first. With both ids set the order is
        // WX, WX_CIRCLE, QQ, QZONE, and with neither the list is empty.
        when {
            //有QQ的appId才显示QQ分享
            SdkGlobals.shareConfig?.qqAppId?.isNotBlank() == true -> {
                apps.add(0, ShareUIBean(ShareType.QZONE, R.string.oblevel_share_qzone, R.mipmap.oblevel_share_qzone))
                apps.add(0, ShareUIBean(ShareType.QQ, R.string.oblevel_share_qq, R.mipmap.oblevel_share_qq))
            }
        }

        when {
            //有微信的appId才显示微信分享
            SdkGlobals.shareConfig?.wxAppId?.isNotBlank() == true -> {
                apps.add(0, ShareUIBean(ShareType.WX_CIRCLE, R.string.oblevel_share_wx_circle, R.mipmap.oblevel_share_wx_circle))
                apps.add(0, ShareUIBean(ShareType.WX, R.string.oblevel_share_wx, R.mipmap.oblevel_share_wx))
            }
        }

        return apps
    }

    private fun initShareApp(shareWebsiteInfo: ShareWebsiteInfo?, shareImageInfo: ShareImageInfo?) {
        val appListView = findViewById<RecyclerView>(R.id.share_app)!!
        appListView.layoutManager = GridLayoutManager(context, 4)
        // A new adapter is built on each show, so the targets follow the share config at that
        // moment.
        val adapter = ShareAdapter(context, getShareApps())
        appListView.adapter = adapter
        adapter.listener = object : ShareAdapter.OnItemClickListener {
            override fun onItemClick(bean: ShareUIBean, position: Int) {
                when (bean.type) {
                    // The return keeps the dialog open after the toast; only a hand-off or an
                    // unmatched type reaches dismiss.
                    ShareType.QQ -> if (!ShareUtils.isSupportShareToQQ(context)) {
                        Toast.makeText(context, R.string.oblevel_qq_not_installed, Toast.LENGTH_SHORT).show()
                        return
                    } else {
                        // Exactly one info object is non-null, depending on which show overload
                        // called initShareApp.
                        ShareUtils.shareToApp(bean.type, mActivity, shareWebsiteInfo, shareImageInfo)
                    }
                    ShareType.QZONE -> if (!ShareUtils.isSupportPushToQZone(context)) {
                        Toast.makeText(context, R.string.oblevel_qq_not_installed, Toast.LENGTH_SHORT).show()
                        return
                    } else {
                        ShareUtils.shareToApp(bean.type, mActivity, shareWebsiteInfo, shareImageInfo)
                    }
                    ShareType.WX, ShareType.WX_CIRCLE -> {
                        if (!ShareUtils.isWxInstalled()) {
                            Toast.makeText(context, R.string.oblevel_wx_not_installed, Toast.LENGTH_SHORT).show()
                            return
                        } else {
                            ShareUtils.shareToApp(bean.type, mActivity, shareWebsiteInfo, shareImageInfo)
                        }
                    }
                    else -> {
                    }
                }
                dismiss()
            }
        }
    }

    private fun initListener() {
        val cancel = findViewById<TextView>(R.id.share_cancel)
        cancel?.setOnClickListener { dismiss() }
    }

    fun show(newsBean: NewsBean?) {
        // A null bean shows nothing; both bean overloads end up in show(ShareWebsiteInfo).
        if (newsBean == null)
            return
        show(newsBean.toSimpleNewsBean())
    }

    fun show(simpleNewsBean: SimpleNewsBean?) {
        if (simpleNewsBean == null)
            return
        show(ShareUtils.convertNewsBeanToShareWebsiteInfo(simpleNewsBean))
    }

    fun show(shareWebsiteInfo: ShareWebsiteInfo) {
        initShareApp(shareWebsiteInfo, null)
        show()
    }

    fun show(shareImageInfo: ShareImageInfo) {
        initShareApp(null, shareImageInfo)
        show()
    }
}
