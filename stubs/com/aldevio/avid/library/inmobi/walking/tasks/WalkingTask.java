/*
 * Stand-in for a part of InMobi's bundled viewability library that the first commit does not
 * hold: a piece of work that runs on the queue's executor and says when it is done.
 */
package com.aldevio.avid.library.inmobi.walking.tasks;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class WalkingTask implements Runnable {

    private CompletionListener completionListener;

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void start(ThreadPoolExecutor executor) {
        executor.execute(() -> {
            run();
            if (completionListener != null) {
                completionListener.onTaskCompleted(this);
            }
        });
    }

    public interface CompletionListener {
        void onTaskCompleted(WalkingTask task);
    }
}
