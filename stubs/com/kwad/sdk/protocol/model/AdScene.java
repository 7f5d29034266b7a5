/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk): a request for ads of one slot (posId; 0 counts as blank), adNum of them. */
package com.kwad.sdk.protocol.model;

public class AdScene {
    public final long posId;
    public int adNum = 1;

    public AdScene(long posId) {
        this.posId = posId;
    }
}
