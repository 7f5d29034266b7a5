package com.fenvezo.union.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/** The OAID from the MSA SDK: what it answered last, "" until it has (or when the device has none). */
public class OaidHelper {
    private static volatile String oaid = "";

    public static String getOaid(Context context) {
        MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                String id = supplier == null ? null : supplier.getOAID();
                oaid = id == null ? "" : id;
            }
        });
        return oaid;
    }
}
