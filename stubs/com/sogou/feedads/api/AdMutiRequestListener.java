/* Stand-in for the Sogou feed ads SDK (com.sogou.feedads): the answer to a request for several ads. */
package com.sogou.feedads.api;

import java.util.List;

public interface AdMutiRequestListener {
    void onComplete(List<AdData> ads);

    void onFail(Exception e);

    void onAllSuccess(List<AdData> ads);

    void onPartSuccess(List<AdData> ads);
}
