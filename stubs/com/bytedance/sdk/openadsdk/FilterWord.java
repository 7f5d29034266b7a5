/* Stand-in for the Bytedance openadsdk (com.bytedance.sdk.openadsdk); no ad network is reached. */
package com.bytedance.sdk.openadsdk;

import java.util.Collections;
import java.util.List;

/** A reason to dislike an ad. The stand-in's reasons have no second level. */
public class FilterWord {
    private final String name;

    FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasSecondOptions() {
        return false;
    }

    public List<FilterWord> getOptions() {
        return Collections.emptyList();
    }
}
