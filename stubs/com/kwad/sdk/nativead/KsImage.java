/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk): one image of a native ad. */
package com.kwad.sdk.nativead;

public class KsImage {
    private final String imageUrl;

    public KsImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
