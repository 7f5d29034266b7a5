/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk): the callbacks of an app ad's download. */
package com.kwad.sdk.nativead;

public interface KsAppDownloadListener {
    void onIdle();

    void onProgressUpdate(int progress);

    void onDownloadFinished();

    void onInstalled();
}
