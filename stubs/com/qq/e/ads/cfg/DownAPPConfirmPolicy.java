/* Stand-in for the GDT (Tencent) ad SDK, com.qq.e: whether an app download is confirmed first. */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default, NOConfirm
}
