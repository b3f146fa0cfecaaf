package com.igexin.push.base;

import android.content.Context;

/**
 * Base of a push-service task.
 */
public abstract class BaseTask {

    /** The app's Context, handed to the task before it runs. */
    public Context context;

    public BaseTask() {
    }

    public abstract void execute() throws Exception;
}
