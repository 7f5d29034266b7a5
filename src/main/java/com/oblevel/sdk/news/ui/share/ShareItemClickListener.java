/*
 * Click handler bound to one share item and its position; a click forwards both to the adapter's
 * item listener.
 */
package com.oblevel.sdk.news.ui.share;

import android.view.View;

public final class ShareItemClickListener implements View.OnClickListener {
    // constructor fields passed from adapter
    public final ShareAdapter host;
    public final ShareUIBean item;
    public final int index;

    public ShareItemClickListener(ShareAdapter host, ShareUIBean item, int index) {
        this.host = host;
        this.item = item;
        this.index = index;
    }

    @Override
    public final void onClick(View it) {
        // The listener is read at click time, so one set on the adapter after binding still gets
        // the click; a null listener makes the click a no-op.
        ShareAdapter.OnItemClickListener l = host.getListener();
        if (l != null) {
            l.onItemClick(item, index);
        }
    }
}
