/*
 * Runs WalkingTasks one at a time in submission order. Submit queues a task and starts it when
 * none is active, and each completion callback starts the next task on a single-thread executor.
 */
package com.aldevio.avid.library.inmobi.walking.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WalkingTaskQueue implements WalkingTask.CompletionListener {
    private final ArrayDeque<WalkingTask> pendingTasks = new ArrayDeque();
    private final BlockingQueue<Runnable> workQueue;
    private final ThreadPoolExecutor executor;
    private WalkingTask activeTask = null;

    public WalkingTaskQueue() {
        this.workQueue = new LinkedBlockingQueue();
        // Core and maximum pool size are both 1, with a one-second keep-alive and an unbounded
        // work queue.
        this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, this.workQueue);
    }

    public void submit(WalkingTask task) {
        // The listener is set before queueing, so the task's completion chains to the next one.
        task.setCompletionListener(this);
        this.pendingTasks.add(task);
        if(this.activeTask == null) {
            this.runNext();
        }

    }

    private void runNext() {
        // poll returns null on an empty queue, leaving activeTask null so the next submit starts
        // right away.
        this.activeTask = this.pendingTasks.poll();
        if(this.activeTask != null) {
            this.activeTask.start(this.executor);
        }

    }

    @Override
    public void onTaskCompleted(WalkingTask task) {
        this.activeTask = null;
        this.runNext();
    }
}
