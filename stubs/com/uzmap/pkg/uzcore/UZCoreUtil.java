/*
 * Stand-in for the APICloud engine (no registry serves it): conversions the modules call.
 */
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;

public class UZCoreUtil {

    public static int pixToDip(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
