/*
 * Posts tasks to a main-looper Handler while it still holds its activity. release clears the queue
 * and drops the activity, after which post and postDelayed return false and queue nothing.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.os.Handler;
import android.os.Looper;

import contract.MessageHandler;

/**
 * A screen's main-thread handler. After release nothing more runs and nothing new is queued.
 */
public class MainMessageHandler implements MessageHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseActivity activity;

    public MainMessageHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean post(Runnable task) {
        // Returns false without queuing once released; otherwise it returns the Handler's own
        // result.
        return activity != null && handler.post(task);
    }

    @Override
    public boolean postDelayed(Runnable task, long delayMillis) {
        return activity != null && handler.postDelayed(task, delayMillis);
    }

    @Override
    public void runDelayed(Runnable task, long delayMillis) {
        // Same as postDelayed, but the result is dropped.
        postDelayed(task, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    @Override
    public void release() {
        // The queue is cleared before the activity is dropped, so no already-queued task runs
        // after release.
        handler.removeCallbacksAndMessages(null);
        activity = null;
    }
}
