package com.igexin.push.core.task;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Plays the push service: hands the task the app's context, runs it with the flag set and clear,
 * and prints what the app's receiver got. Run: mvn -B test -Dtest=PushTaskExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushTaskExample {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("received code " + intent.getIntExtra(PushTasks.EXTRA_CODE, 0) + ": "
                        + new String(intent.getByteArrayExtra(PushTasks.EXTRA_PAYLOAD), StandardCharsets.UTF_8));
            }
        }, new IntentFilter(PushTasks.ACTION), Context.RECEIVER_NOT_EXPORTED);

        for (boolean flag : new boolean[] { true, false }) {
            SendTextTask task = new SendTextTask(PushTasks.getInstance(), flag, "你好, push " + flag);
            task.context = app;
            task.execute();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
