/* Stand-in for the Bytedance DP content SDK (com.bytedance.sdk.dp); no content service is reached. */
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.dp.core.view.refresh.DPRefreshLayout;

import stub.StubAds;

/** A widget whose page is one solid colour; a refresh finishes at once. */
class DPWidget implements IDPWidget {
    private final Fragment fragment = new Page();
    private final Runnable onRefreshFinish;

    DPWidget(Runnable onRefreshFinish) {
        this.onRefreshFinish = onRefreshFinish;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void refresh() {
        StubAds.post(onRefreshFinish);
    }

    /** The page holds an empty list in a DPRefreshLayout, as the app looks for one there. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout page = new FrameLayout(inflater.getContext());
            page.setBackgroundColor(0xFF2E7D6B);
            DPRefreshLayout refresh = new DPRefreshLayout(inflater.getContext());
            RecyclerView list = new RecyclerView(inflater.getContext());
            list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            refresh.addView(list);
            page.addView(refresh);
            return page;
        }
    }
}
