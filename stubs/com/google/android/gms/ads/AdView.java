// Stand-in for Google Mobile Ads' AdView (play-services-ads), used because that library is not served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner that never shows an ad: there is no ad network here, so each load reports
 * "no fill" to the listener, posted on the main Looper like a real asynchronous load.
 * Like a real banner it is a view group, so while empty it takes no room on screen.
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs no ad size or unit id; the real AdView throws without them.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            // The listener is read when the result arrives, so one set after loadAd still hears it.
            if (!destroyed && listener != null) {
                listener.onAdFailedToLoad(LoadAdError.NO_FILL);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void resume() {}

    public void pause() {}

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
