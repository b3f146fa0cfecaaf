/*
 * Stand-in for the APICloud engine (no registry serves it): the app's resource ids by name.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    /** The app, set when the host makes its window. */
    static Context context;

    public static int getResDrawableID(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getResStringID(String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
