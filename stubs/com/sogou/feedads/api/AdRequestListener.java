/* Stand-in for the Sogou feed ads SDK (com.sogou.feedads): the answer to a request for one ad. */
package com.sogou.feedads.api;

public interface AdRequestListener {
    void onSuccess(AdData ad);

    void onFailed(Exception e);
}
