/*
 * Shared by the stand-ins in stubs/ for the outside ad SDKs (no real ad network is reached here):
 * the plain "ad" view they hand back and the main-thread callback they answer on.
 */
package stub;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class StubAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StubAds() {
    }

    /** Runs r on the main thread, after the current call returns, as an SDK's callback does. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** A view of one solid colour with the SDK's name and "AD" on it, at the size asked (px; <= 0 fills). */
    public static TextView adView(Context context, String sdkName, int color, int width, int height) {
        TextView view = new TextView(context);
        view.setText(sdkName + " AD");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Answers a load on the main thread, as an SDK does: failure when the slot or code id is blank, else load. */
    public static void answer(String id, Runnable failure, Runnable load) {
        post(() -> {
            if (isBlank(id)) {
                failure.run();
            } else {
                load.run();
            }
        });
    }

    /** Whether an SDK's slot or code id is missing: a load then calls the code's error method. */
    public static boolean isBlank(String id) {
        return id == null || id.trim().isEmpty();
    }

    /** The image URL that a plain ad of sdk for slotId gives, n-th of the request (0: its icon). */
    public static String imageUrl(String sdk, String slotId, int n) {
        return "https://ads.fenvezo.com.cn/img/" + sdk + "_" + slotId + "_" + (n == 0 ? "icon" : String.valueOf(n)) + ".png";
    }

    /** Shows ad in a dialog on its context (an Activity); onShow runs once shown, onClose when it is closed. */
    public static Dialog showDialog(View ad, Runnable onShow, Runnable onClose) {
        Dialog dialog = new Dialog(ad.getContext());
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        post(onShow);
        return dialog;
    }
}
