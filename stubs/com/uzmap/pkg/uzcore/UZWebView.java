/*
 * Stand-in for the APICloud engine (no registry serves it): the current window of the app,
 * made by the host with its Activity, into which modules insert their views.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {

    public UZWebView(Activity activity) {
        super(activity);
        UZResourcesIDFinder.context = activity.getApplicationContext();
        activity.setContentView(this);
    }
}
