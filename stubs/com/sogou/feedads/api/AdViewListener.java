/* Stand-in for the Sogou feed ads SDK (com.sogou.feedads): the callbacks of its banner, insert and splash views. */
package com.sogou.feedads.api;

public interface AdViewListener {
    void onSuccess();

    void onFailed(Exception e);

    void onAdClick();

    void onClose();
}
