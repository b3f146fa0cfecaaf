/*
 * Reads the Google Android client id from the app's "google" feature settings when the application
 * is created and keeps it in a static field that the sign-in module reads; the activity callbacks
 * do nothing.
 */
package com.dorrobex.google;

import android.app.Activity;
import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class EasDelegate extends ApplicationDelegate {
    public static String clientID;

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        clientID=appInfo.getFeatureValue("google","android_clientID");
    }

	@Override
	public void onActivityFinish(Activity activity, AppInfo appInfo) {

	}

	@Override
	public void onActivityPause(Activity activity, AppInfo appInfo) {

	}

	@Override
	public void onActivityResume(Activity activity, AppInfo appInfo) {

	}

}
