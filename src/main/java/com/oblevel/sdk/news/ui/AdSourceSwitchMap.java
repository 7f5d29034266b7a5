package com.oblevel.sdk.news.ui;

import com.fenvezo.polyunion.bean.AdSource;

public final class AdSourceSwitchMap {
    /**
     * Indexed by AdSource ordinal. FENVEZO, GDT, TOUTIAO and KUAISHOU map to 1-4; any other source
     * stays 0.
     */
    public static final int[] $SwitchMap$com$fenvezo$polyunion$bean$AdSource = new int[AdSource.values().length];

    static {
        $SwitchMap$com$fenvezo$polyunion$bean$AdSource[AdSource.FENVEZO.ordinal()] = 1;
        $SwitchMap$com$fenvezo$polyunion$bean$AdSource[AdSource.GDT.ordinal()] = 2;
        $SwitchMap$com$fenvezo$polyunion$bean$AdSource[AdSource.TOUTIAO.ordinal()] = 3;
        $SwitchMap$com$fenvezo$polyunion$bean$AdSource[AdSource.KUAISHOU.ordinal()] = 4;
    }
}
