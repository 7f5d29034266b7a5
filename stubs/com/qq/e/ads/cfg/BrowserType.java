/* Stand-in for the GDT (Tencent) ad SDK, com.qq.e: where a native ad's page opens. */
package com.qq.e.ads.cfg;

public enum BrowserType {
    Inner
}
