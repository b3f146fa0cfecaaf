/*
 * Stand-in for the APICloud engine (no registry serves it): the base of a module. The engine makes
 * it with the window's web view and calls its jsmethod_<name>(UZModuleContext) for each JS call.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected Activity mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = (Activity) webView.getContext();
    }

    public Activity context() {
        return mContext;
    }

    /** Adds the view to the current window; this window is neither framed nor scrolled. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        mWebView.addView(view, params);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mContext.startActivityForResult(intent, requestCode);
    }

    /** The host hands back here the result of an activity that this module started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
