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
import android.widget.TextView;

import com.bytedance.sdk.dp.core.view.refresh.DPRefreshLayout;

import stub.StubAds;

/** A widget whose page is one solid colour naming its ads and its page of content; a refresh turns the page at once. */
class DPWidget implements IDPWidget {
    private final Page fragment = new Page();
    private final Runnable onRefreshFinish;

    DPWidget(String ads, Runnable onRefreshFinish) {
        this.onRefreshFinish = onRefreshFinish;
        Bundle args = new Bundle();
        args.putString("ads", ads);
        fragment.setArguments(args);
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void refresh() {
        fragment.number++;
        fragment.show();
        StubAds.post(onRefreshFinish);
    }

    /** The page holds an empty list in a DPRefreshLayout, as the app looks for one there. */
    public static class Page extends Fragment {
        private int number = 1;
        private TextView text;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout page = new FrameLayout(inflater.getContext());
            page.setBackgroundColor(0xFF2E7D6B);
            DPRefreshLayout refresh = new DPRefreshLayout(inflater.getContext());
            RecyclerView list = new RecyclerView(inflater.getContext());
            list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            refresh.addView(list);
            page.addView(refresh);
            text = new TextView(inflater.getContext());
            text.setTextColor(0xFFFFFFFF);
            page.addView(text);
            show();
            return page;
        }

        private void show() {
            if (text != null) {
                text.setText("Bytedance DP " + getArguments().getString("ads") + ", page " + number);
            }
        }
    }
}
