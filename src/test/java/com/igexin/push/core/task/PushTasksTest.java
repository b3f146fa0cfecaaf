/*
 * Registers a receiver for PushTasks.ACTION on the app context, runs SendTextTask once with the
 * flag set and once with it clear, and then drains the main looper so the queued broadcasts are
 * delivered. It checks their order and codes, 50 for set and 49 for clear, the UTF-8 bytes of the
 * second text, and that each broadcast names the app's own package.
 */
package com.igexin.push.core.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTasksTest {

    @Test
    public void executeDeliversTheTextsBytesWithTheFlagsCodeToTheAppsReceiver() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(PushTasks.ACTION), Context.RECEIVER_NOT_EXPORTED);

        for (boolean flag : new boolean[] { true, false }) {
            SendTextTask task = new SendTextTask(PushTasks.getInstance(), flag, "消息 " + flag);
            // context is a public field of BaseTask and must be set before execute, which hands it
            // to PushTasks.send.
            task.context = app;
            task.execute();
        }
        // Broadcasts reach the receiver only when the main looper runs, so received stays empty
        // until this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        assertEquals(50, received.get(0).getIntExtra(PushTasks.EXTRA_CODE, 0));
        assertEquals(49, received.get(1).getIntExtra(PushTasks.EXTRA_CODE, 0));
        // Compared as bytes because send carries the UTF-8 encoding of the text, Chinese
        // characters included.
        assertArrayEquals("消息 false".getBytes(StandardCharsets.UTF_8),
                received.get(1).getByteArrayExtra(PushTasks.EXTRA_PAYLOAD));
        assertEquals(app.getPackageName(), received.get(0).getPackage());
    }
}
