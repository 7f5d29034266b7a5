package com.oblevel.sdk.msa

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier

/**
 * Passes the OAID from MdidSdkHelper to updater.
 */
class MsaHelper(val updater: (oaId: String?) -> Unit) : IIdentifierListener {

    private fun directCall(context: Context): Int {
        // Returns the SDK's init code. MsaOaidProvider uses it to decide whether a callback will
        // follow.
        return MdidSdkHelper.InitSdk(context, true, this)
    }

    /** 获取Oaid */
    fun getOaid(context: Context): Int {
        return directCall(context)
    }

    /**
     * isSupport is ignored. Only a missing supplier yields null.
     */
    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
        if (supplier == null) {
            updater(null)
        } else {
            updater(supplier.oaid)
        }
    }
}
