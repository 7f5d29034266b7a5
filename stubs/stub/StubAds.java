/*
 * Shared by the stand-ins in stubs/ for the outside ad SDKs (no real ad network is reached here):
 * the plain "ad" view they hand back and the main-thread callback they answer on.
 */
package stub;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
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
}
