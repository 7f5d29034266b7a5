/*
 * Stand-in for the MSA identifier SDK's entry point (com.bun.miitmdid.core), the device's OAID
 * service: InitSdk answers at once with a supplier of the OAID in the system property
 * stub.msa.oaid, or, when that is not set, with a null supplier and 1008612 (device not supported),
 * a code after which callers expect no callback.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = System.getProperty("stub.msa.oaid", "");
        if (oaid.isEmpty()) {
            listener.OnSupport(false, null);
            return 1008612;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
