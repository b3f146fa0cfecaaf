package com.igexin.push.core.task;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

/**
 * Hands what the push tasks, such as SendTextTask, send to the app.
 */
public class PushTasks {

    /** The broadcast that carries a code and its payload to the app's own receivers. */
    public static final String ACTION = "com.igexin.push.core.task.SEND";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_PAYLOAD = "payload";

    private static final PushTasks instance = new PushTasks();

    public static PushTasks getInstance() {
        return instance;
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static void send(Context context, int code, byte[] payload) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
