/*
 * Stand-in for the APICloud engine (no registry serves it): one JS call, with its parameters and
 * the callback that the answers go to.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** The JS callback of a call, as the host reads it; err is null on success. */
    public interface Callback {
        void onAnswer(boolean success, JSONObject ret, JSONObject err);
    }

    private final JSONObject params;
    private final Callback callback;
    private boolean deleted;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    public void success(JSONObject ret, boolean delete) {
        answer(true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        answer(false, ret, err, delete);
    }

    /** A callback answered with delete is removed: later answers go nowhere. */
    private void answer(boolean success, JSONObject ret, JSONObject err, boolean delete) {
        if (deleted) {
            return;
        }
        deleted = delete;
        callback.onAnswer(success, ret, err);
    }
}
