/*
 * Stand-in for the APICloud engine (no registry serves it): the app's config, as
 * {feature: {param: value}}.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class AppInfo {

    private final JSONObject features;

    public AppInfo(JSONObject features) {
        this.features = features;
    }

    public String getFeatureValue(String feature, String param) {
        JSONObject params = features.optJSONObject(feature);
        return params == null ? null : params.optString(param, null);
    }
}
