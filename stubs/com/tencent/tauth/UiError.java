/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect) and the QQ app behind it. */
package com.tencent.tauth;

/** The stand-in's shares do not fail, so none is made. */
public class UiError {
    public String errorMessage;
}
