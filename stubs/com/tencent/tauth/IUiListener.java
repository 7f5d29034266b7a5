/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect) and the QQ app behind it. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
