/*
 * Shows a dislike dialog that lists every leaf feedback option in one flat list and passes the
 * option the user taps to a listener. The constructor flattens the option tree once. onCreate
 * binds the list view to an adapter over that flat list, and a tap dismisses the dialog before the
 * listener is called. The layout, list and item views are all found by resource name, and the list
 * view name used in onCreate must match the one returned by getTTDislikeListViewIds. The dialog
 * also closes whenever its window loses focus.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvezo.polyunion.util.ResourceIds;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 负反馈交互弹窗，一级和二级下的选项同时显示，选项点击后Dialog关闭。
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Flattened leaf options, built once in the constructor and read by the adapter.
     */
    final List<FilterWord> filterWords;
    /**
     * Used for every by-name resource lookup in this dialog.
     */
    private Context appContext;
    /**
     * Captured before the context is reduced to the application context, which is not an Activity.
     * onCreate uses it to pick the window type.
     */
    private final boolean inActivity;
    private OnFilterSelectListener listener;
    /**
     * Created from the constructor's context rather than appContext, so item views inflate with
     * that context.
     */
    private LayoutInflater inflater;

    public DislikeDialog(Context context, List<FilterWord> filterWords) {
        super(context, ResourceIds.getStyleId(context, "FenveZoPolyTTBannerDisLikeDialogStyle"));
        appContext = context.getApplicationContext();
        inActivity = context instanceof Activity;
        this.filterWords = flattenWords(filterWords);
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces each option that has second-level options with its children, flattened recursively,
     * and keeps leaf options in order. For example, [A{B, C{D}}, E] becomes [B, D, E]. A null list
     * gives an empty list.
     */
    private List<FilterWord> flattenWords(List<FilterWord> words) {
        List<FilterWord> flattenWords = new ArrayList<>();
        if (words != null) {
            for (FilterWord word : words) {
                if (word.hasSecondOptions()) {
                    List<FilterWord> options = word.getOptions();
                    flattenWords.addAll(flattenWords(options));
                } else {
                    flattenWords.add(word);
                }
            }
        }
        return flattenWords;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by the same resource name that getTTDislikeListViewIds reports.
        TTDislikeListView listView = findViewById(ResourceIds.getViewId(appContext, "fenvezo_poly_tt_dislike_listview"));
        listView.setAdapter(new DislikeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before notifying, so the listener runs while the dialog is already
                // closing.
                dismiss();
                if (listener != null) {
                    FilterWord word = null;
                    // If the lookup or cast fails, word stays null and the listener is still
                    // called with null.
                    try {
                        word = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable ignored) {
                    }
                    listener.onSelect(word);
                }
            }
        });

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Shown from an activity, the dialog is an ordinary window of that activity, which
            // needs no overlay permission. Otherwise it is an overlay, whose type changes from
            // Android O onwards. The type is set here in onCreate, before the window is shown,
            // and replaces any type the caller set.
            if (inActivity) {
                dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any loss of window focus closes the dialog.
        if (!hasFocus) {
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutId(appContext, "fenvezo_poly_tt_dislike_dialog_layout");
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{ResourceIds.getViewId(appContext, "fenvezo_poly_tt_dislike_listview")};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    /**
     * 用户选择回调
     */
    public interface OnFilterSelectListener {
        void onSelect(FilterWord filterWord);
    }

    class DislikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Positions map one to one onto indices of the flattened list, and getItemId reuses
            // each index as the item's id.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // A row is inflated only when there is no view to recycle. Recycled rows carry their
            // title view in the tag.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                int layoutId = ResourceIds.getLayoutId(appContext, "fenvezo_poly_tt_dislike_dialog_item_layout");
                // Inflated with no parent, so layout attributes on the item's root element are not
                // applied.
                convertView = inflater.inflate(layoutId, null);
                viewHolder.titleView = convertView.findViewById(ResourceIds.getViewId(appContext, "fenvezo_poly_tt_dislike_item_title"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            FilterWord filterWord = (FilterWord) getItem(position);
            viewHolder.titleView.setText(filterWord.getName());
            return convertView;
        }

        class ItemViewHolder {
            private TextView titleView;
        }
    }
}
