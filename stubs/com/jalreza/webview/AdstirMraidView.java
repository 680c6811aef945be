/*
 * Stand-in for the AdStir banner view (com.jalreza.webview), written for this project from the
 * app's callers. No real service is behind it: it fetches nothing and shows a plain grey box.
 */
package com.jalreza.webview;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/** A banner view that shows a grey box where the ad would be. */
public class AdstirMraidView extends View {

    /** Banner sizes. */
    public enum AdSize {
        Size320x50
    }

    public AdstirMraidView(Activity activity, String mediaId, int spot, AdSize adSize, int refreshSec) {
        super(activity);
        setBackgroundColor(Color.LTGRAY);
    }
}
