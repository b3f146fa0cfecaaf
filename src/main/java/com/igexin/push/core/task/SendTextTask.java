/*
 * Task whose execute converts its stored text to bytes through PushTasks and sends it with the
 * task's context under a code chosen by the flag.
 */
package com.igexin.push.core.task;

import com.igexin.push.base.BaseTask;

public final class SendTextTask extends BaseTask {
    final PushTasks outer;

    /**
     * Read only in execute, where it picks the send code.
     */
    final boolean flag;

    final String text;

    public SendTextTask(PushTasks outer, boolean flag, String text) {
        super();
        this.outer = outer;
        this.flag = flag;
        this.text = text;
    }

    @Override
    public final void execute() throws Exception {
        PushTasks.getInstance();
        // code 50 when the flag is set, 49 otherwise
        PushTasks.send(context, this.flag ? 50 : 49, PushTasks.toBytes(this.text));
    }
}
